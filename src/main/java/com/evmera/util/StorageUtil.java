/*
 * File helpers for app storage. They copy raw resources and assets into the internal files dir or
 * into the package's files dir on external storage, check and create paths there, and make new
 * files under fixed subfolders of a second external tree built from a hard-coded folder name.
 * Writes go through openOrClose and StreamUtil.copyQuietly, which closes both streams when the
 * copy ends. The UUID-named creators record the last UUID and path in static fields. getLastUuid
 * and getLastPath read these fields back; they are shared by the whole process and are not
 * synchronized.
 */
package com.evmera.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class StorageUtil
{
    /**
     * Empty until a UUID-named file is created; each such call overwrites both fields.
     */
    private static String lastUuid = "";
    private static String lastPath = "";

    /**
     * Copies to the package files path on external storage. When storage is not mounted, it closes
     * the resource stream and throws IllegalStateException.
     */
    public static void copyRawResource(Context context, int resId, String destFile)
            throws FileNotFoundException
    {
        Resources r = context.getResources();
        InputStream is = r.openRawResource(resId);
        writeStreamToExternal(context, is, destFile);
    }

    public static void copyRawToInternal(Context context, int resId, String destFile)
            throws FileNotFoundException
    {
        Resources r = context.getResources();
        InputStream is = r.openRawResource(resId);
        writeStreamToInternal(context, is, destFile);
    }

    public static void copyAssetToExternal(Context context, String srcFile, String destFile)
            throws IOException
    {
        // The asset stream is handed to the writer, which owns it and closes it.
        InputStream is = context.getAssets().open(srcFile);
        writeStreamToExternal(context, is, destFile);
    }

    public static void copyAssetToInternal(Context context, String srcFile, String destFile)
            throws IOException
    {
        InputStream is = context.getAssets().open(srcFile);
        writeStreamToInternal(context, is, destFile);
    }

    private static void writeStreamToInternal(Context context, InputStream is, String destFile)
            throws FileNotFoundException
    {
        // destFile is resolved under getFilesDir. The success flag from copyQuietly is not passed
        // on, so a failed copy leaves a partial file and reports no error.
        FileOutputStream fos = openOrClose(new File(context.getFilesDir(), destFile), is);
        StreamUtil.copyQuietly(is, fos);
    }

    /**
     * Opens the target for writing; when it can't be opened, the source is closed before the
     * FileNotFoundException is thrown on.
     */
    private static FileOutputStream openOrClose(File target, InputStream source)
            throws FileNotFoundException
    {
        try {
            return new FileOutputStream(target);
        } catch (FileNotFoundException e) {
            StreamUtil.closeQuietly(source);
            throw e;
        }
    }

    public static void writeStreamToExternal(Context context, InputStream is, String destFile)
            throws FileNotFoundException
    {
        // Checked before anything is opened. The stream is closed here because no writer will take
        // it.
        if (!isExternalMounted())
        {
            StreamUtil.closeQuietly(is);
            throw new IllegalStateException("External Storage is not writeable.");
        }

        // Parent folders are not created here. A missing folder makes openOrClose close the stream
        // and throw FileNotFoundException.
        String destPath = getExternalPath(context, destFile);
        FileOutputStream fos = openOrClose(new File(destPath), is);
        StreamUtil.copyQuietly(is, fos);
    }

    public static boolean externalFileExists(Context context, String destFile)
    {
        // Throws when storage is unreadable, while externalPathExists returns false in that case.
        if (!isExternalReadable())
        {
            throw new IllegalStateException("External Storage is not readable.");
        }

        String destPath = getExternalPath(context, destFile);
        File file = new File(destPath);
        return file.exists() && file.isFile();
    }

    public static boolean externalPathExists(String destPath) {
        // Only regular files count; a directory at the path gives false.
        if (!isExternalReadable()) {
            return false;
        }

        File file = new File(destPath);
        return file.exists() && file.isFile();
    }

    public static boolean fileExists(String destPath) {

        File file = new File(destPath);
        return file.exists() && file.isFile();
    }

    public static boolean externalDirExists(Context context, String destFile)
    {
        if (!isExternalReadable())
        {
            throw new IllegalStateException("External Storage is not readable.");
        }

        String destPath = getExternalPath(context, destFile);
        File file = new File(destPath);
        return file.exists() && file.isDirectory();
    }

    public static boolean ensureExternalDir(Context context, String dir)
    {
        // The existence check comes first, so a folder that is already there succeeds even on
        // read-only storage. Creating a folder needs MEDIA_MOUNTED.
        if (externalDirExists(context, dir))
            return true;
        if (!isExternalMounted())
        {
            throw new IllegalStateException("External Storage is not writeable.");
        }

        String destPath = getExternalPath(context, dir);
        File file = new File(destPath);
        // mkdirs returns false if the folder could not be made, and also if it already exists by
        // this point.
        return file.mkdirs();
    }

    public static InputStream openExternalFile(Context context, String path)
            throws FileNotFoundException
    {
        String destPath = getExternalPath(context, path);
        // No storage-state check is done. A missing file shows up as FileNotFoundException.
        return new FileInputStream(destPath);
    }

    public static String[] listExternalFiles(Context context, String dir)
            throws FileNotFoundException
    {
        String destPath = getExternalPath(context, dir);
        // File.list returns null when the path is not a directory or cannot be read.
        return new File(destPath).list();
    }

    public static String[] listExternalFilesFiltered(
            Context context, String dir, FilenameFilter filter)
            throws FileNotFoundException
    {
        String destPath = getExternalPath(context, dir);
        return new File(destPath).list(filter);
    }

    public static String getInternalPath(Context context, String path)
    {
        // Plain concatenation with no separator added, so path should begin with "/". For example,
        // "a.txt" gives ".../filesa.txt".
        return context.getFilesDir().getAbsolutePath() + path;
    }

    public static String getExternalPath(Context context, String path)
    {

        String packagePath = "/Android/data/"+context.getApplicationInfo().packageName;
        String filesPath = "/files";

        // Example: package com.x and path "a/b.png" give <external
        // root>/Android/data/com.x/files/a/b.png. The folder itself is not created here.
        return Environment.getExternalStorageDirectory() + packagePath +filesPath+ "/" + path;
    }

    public static String getAppExternalPath(String path){
        // Uses a fixed folder name instead of the package name. ensureAppDir and deleteUploadFile
        // build the same tree by hand, so all three must agree if the name changes.
        String packagePath = "/Android/data/ShiTiBao";
        String filesPath = "/files";
        return Environment.getExternalStorageDirectory() + packagePath + filesPath + "/" + path;
    }

    public static File createTempFile(String suffix) {
        // The result of ensureAppDir is ignored. If storage is missing, createNewFile fails, the
        // trace is printed, and a File that does not exist is still returned, so callers should
        // check exists().
        ensureAppDir("temp");
        String f = getAppExternalPath("temp") + File.separatorChar  + UUID.randomUUID() + suffix;
        File file = new File(f);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static String getLastUuid() {
        return lastUuid;
    }

    public static File createWeiboPicFile(String suffix) {
        ensureAppDir("temp");
        // Uses a fixed name, so every call returns the same file. createNewFile leaves an existing
        // file and its contents in place.
        String f = getAppExternalPath("temp") + File.separatorChar + "weibo_pic" + suffix;
        File file = new File(f);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    public static File createWeiboWithPicFile(String suffix) {
        ensureAppDir("temp");
        String f = getAppExternalPath("temp") + File.separatorChar + "weibo_with_pic" + suffix;
        File file = new File(f);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    public static File createHonorPicFile(String suffix) {
        ensureAppDir("temp");
        String f = getAppExternalPath("temp") + File.separatorChar + "honor_pic" + suffix;
        File file = new File(f);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createUuidTempFile(String suffix) {
        ensureAppDir("temp");
        // The uppercased UUID and the path are stored before the file is created, so they are set
        // even if creation fails.
        lastUuid = UUID.randomUUID().toString().toUpperCase();
        String f = getAppExternalPath("temp") + File.separatorChar  + lastUuid + suffix;
        lastPath = f;
        File file = new File(f);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    public static String getLastPath() {
        return lastPath;
    }
    public static File createUuidPathFile(String suffix) {
        ensureAppDir("temp");
        lastUuid = UUID.randomUUID().toString().toUpperCase();
        String f = getAppExternalPath("temp") + File.separatorChar + lastUuid + suffix;
        lastPath = f;
        File file = new File(f);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createCameraFile(String suffix) {
        ensureAppDir("camera");
        // Placed under the camera subfolder. The UUID is kept lowercase here, unlike the
        // uppercased names above.
        String f = getAppExternalPath("camera") + File.separatorChar + UUID.randomUUID().toString() + suffix;
        File file = new File(f);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    public static File createUploadFile(String filename) {
        ensureAppDir("upload_file");
        // filename is used as given. An existing file with that name is kept, not truncated.
        String f = getAppExternalPath("upload_file") + File.separatorChar + filename;
        File file = new File(f);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    public static String getUploadFileIfExists(String filename) {
        // Creates the folder as a side effect even though it only looks up. Returns the full path
        // if the file is present, otherwise null.
        ensureAppDir("upload_file");
        String f = getAppExternalPath("upload_file") + File.separatorChar + filename;
        File file = new File(f);
        if (!file.exists()) {
            return null;
        }
        return f;
    }

    public static boolean isExternalMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean ensureAppDir(String dir){
        // Returns true if the folder exists or was made, and false if storage is not mounted or
        // mkdirs fails.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String authdir = "/Android/data/ShiTiBao/files/"+ dir;
            File root = new File(Environment.getExternalStorageDirectory() + authdir);
            if (!root.exists()) {
                if (root.mkdirs()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalReadable()
    {
        String state = Environment.getExternalStorageState();
        return (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
    }

    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        FileInputStream is = new FileInputStream(sourceFile);
        // If the target can't be opened, openOrClose closes is before throwing. After this point,
        // the finally block closes both streams.
        FileOutputStream os = openOrClose(targetFile, is);
        try {
            StreamUtil.copy(is, os);
        } finally {
            StreamUtil.closeQuietly(is);
            StreamUtil.closeQuietly(os);
        }
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        // Depth-first: children are deleted first because File.delete fails on a non-empty
        // directory. The first failure stops the walk and returns false, leaving the remaining
        // entries in place.
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children == null)
                return false;
            for (String child : children) {
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            }
        }

        return fileOrDirectory.delete();
    }

    public static long getExternalAvailableBytes() {
        String sdcard = Environment.MEDIA_MOUNTED;
        long blockSize = 0;
        long blocks = 0;
        if (sdcard.equals(Environment.getExternalStorageState())) {// 先判断SD卡是否已挂载
            File sdcardDir = Environment.getExternalStorageDirectory();// 取得sdcard文件路径
            StatFs sf = new StatFs(sdcardDir.getPath());// StatFs是文件系统支持单值而且粗糙的统计；所有的大小都是以字节为单位。
            blockSize = sf.getBlockSize();// 返回文件系统中一个块的字节数
            blocks = sf.getAvailableBlocks();// 返回可用块的数量
            // Example: 4096-byte blocks times 1,000 free blocks gives 4,096,000 bytes. Both
            // factors are held as long, so the product does not overflow int.
            return blocks * blockSize;
        } else {
            // -1 marks unmounted storage, which keeps it distinct from zero free space.
            return -1;
        }
    }

    public static long getRootAvailableBytes() {
        // Measures the system partition returned by getRootDirectory, not the app's data
        // partition.
        StatFs statFs = new StatFs(Environment.getRootDirectory().getPath());
        long blkSize = statFs.getBlockSize();
        long blockCount = statFs.getAvailableBlocks();
        return blkSize * blockCount;
    }

    public static long getFileLength(String path){
        // File.length returns 0 for a missing file, so a missing file and an empty one look the
        // same.
        return new File(path).length();
    }
    public static void deleteIfExists(File file) {
        if (file != null && file.exists()) {
            // The result of delete is ignored.
            file.delete();
        }
    }
    public static void deleteUploadFile() {
        // File.delete does not remove a non-empty directory, so this works only when upload_file
        // is empty or is a plain file. deleteRecursive removes a whole tree.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/ShiTiBao/files/upload_file");
        if (file.exists()) {
            file.delete();
        }
    }
}
