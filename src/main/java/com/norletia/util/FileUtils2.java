/*
 * Static helpers for app file storage: copying raw resources and assets into internal or external
 * storage, checking and creating directories, building paths, creating named files in fixed
 * subfolders, copying and deleting files, and reporting free space. Two external roots coexist.
 * getExternalPath builds Android/data/<package>/files/, while getAppExternalPath,
 * ensureExternalDir and deleteUploadFolder use one fixed folder name under Android/data. The
 * context-based external helpers throw IllegalStateException when storage is unavailable, whereas
 * ensureExternalDir just returns false. The create methods ensure their subfolder, then create an
 * empty file, printing and swallowing IOException, so a File object comes back even when creation
 * failed.
 */
package com.norletia.util;

import android.content.Context;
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

public class FileUtils2 {

    /**
     * Opens the raw resource and hands the stream to copyStreamToExternal, which resolves the name
     * under the package-named external folder.
     */
    public static void copyRawToExternal(final Context context,
                                         final int rawResId, final String externalPath) throws FileNotFoundException {
        final InputStream input = context.getResources().openRawResource(rawResId);
        copyStreamToExternal(context, input, externalPath);
    }

    public static void copyRawToInternal(final Context context,
                                         final int rawResId, final String internalPath) throws FileNotFoundException {
        final InputStream input = context.getResources().openRawResource(rawResId);
        copyStreamToInternal(context, input, internalPath);
    }

    public static void copyAssetToExternal(final Context context,
                                           final String assetName, final String externalPath) throws IOException {
        final InputStream input = context.getAssets().open(assetName);
        copyStreamToExternal(context, input, externalPath);
    }


    /**
     * Opens the asset and writes it below getFilesDir(); the asset name and the target path are
     * independent.
     */
    public static void copyAssetToInternal(final Context context,
                                           final String assetName, final String internalPath) throws IOException {
        final InputStream input = context.getAssets().open(assetName);
        copyStreamToInternal(context, input, internalPath);
    }

    private static void copyStreamToInternal(final Context context,
                                             final InputStream input, final String internalPath) throws FileNotFoundException {
        // internalPath is relative to getFilesDir(). FileOutputStream does not create missing
        // parent folders, so a path into a nonexistent subfolder throws FileNotFoundException.
        final File storeFile = new File(context.getFilesDir(), internalPath);
        final FileOutputStream output = new FileOutputStream(storeFile);

        IoUtils.copyStream(input, output);
    }

    /**
     * Copies a file from the input stream to an external storage location,
     * which can be private to the package of your context. This requires write
     * permission export, read permission export on external storage.
     *
     * @param context
     * @param input
     * @param defaultName
     * @throws java.io.FileNotFoundException
     */
    public static void copyStreamToExternal(final Context context,
                                            final InputStream input, final String defaultName) throws FileNotFoundException {
        // Storage that is absent or read-only fails with an unchecked IllegalStateException before
        // any file is opened.
        if (!isExternalWritable()) {
            throw new IllegalStateException("External Storage is not writeable.");
        }

        // defaultName is taken relative to Android/data/<package>/files/.
        final String externalPath = getExternalPath(context, defaultName);
        final FileOutputStream output = new FileOutputStream(externalPath);

        IoUtils.copyStream(input, output);
    }

    /**
     * Check if a file exists, which is located in a path relative to the
     * package-specific directory in external storage.
     *
     * @param context
     * @param path    Filename relative to the base directory
     * @return
     */
    public static boolean isExternalFile(final Context context,
                                         final String path) {
        // Read-only media still pass this check; only storage that is neither mounted nor mounted
        // read-only throws.
        if (!isExternalReadable()) {
            throw new IllegalStateException("External Storage is not readable.");
        }
        final String fullPath = getExternalPath(context, path);

        File file = new File(fullPath);
        return file.exists() && file.isFile();
    }

    /**
     * Returns false whenever external storage is unreadable, even for a path in internal storage.
     * isRegularFile performs the same file check without that gate.
     */
    public static boolean isExistingFile(final String path) {
        boolean result = false;
        if (isExternalReadable()) {
            File file = new File(path);
            result = file.exists() && file.isFile();
        }
        return result;
    }

    public static boolean isRegularFile(final String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Check if a directory exists, which is located in a path relative to
     * the package-specific directory in external storage.
     *
     * @param context
     * @param path    Directory relative to the base directory.
     * @return
     */
    public static boolean isExternalDirectory(final Context context,
                                              final String path) {
        if (!isExternalReadable()) {
            throw new IllegalStateException("External Storage is not readable.");
        }
        final String fullPath = getExternalPath(context, path);

        File file = new File(fullPath);
        return file.exists() && file.isDirectory();
    }

    /**
     * Returns true at once for an existing directory, otherwise creates the full chain. The result
     * of mkdirs is false when nothing could be created.
     */
    public static boolean ensureExternalDirectory(final Context context,
                                                  final String path) {
        if (isExternalDirectory(context, path)) {
            return true;
        }

        if (!isExternalWritable()) {
            throw new IllegalStateException("External Storage is not writeable.");
        }

        final String fullPath = getExternalPath(context, path);
        final File file = new File(fullPath);

        return file.mkdirs();
    }

    public static InputStream openExternalStream(final Context context, final String path)
            throws FileNotFoundException {
        // No storage-state check here; a missing file surfaces as FileNotFoundException from
        // FileInputStream.
        final String fullPath = getExternalPath(context, path);
        return new FileInputStream(fullPath);
    }

    public static String[] listExternalFiles(final Context context, final String path)
            throws FileNotFoundException {
        final String fullPath = getExternalPath(context, path);
        final File dir = new File(fullPath);
        // File.list returns null when the path is not a directory or cannot be read, so callers
        // must handle null as well as an empty array.
        return dir.list();
    }

    public static String[] listFilteredFiles(final Context context, final String path,
                                             final FilenameFilter filter) throws FileNotFoundException {
        final String fullPath = getExternalPath(context, path);
        final File dir = new File(fullPath);
        return dir.list(filter);
    }

    /**
     * Plain concatenation with no separator added, so path should start with a slash; for example,
     * "/" yields the files directory followed by a slash.
     */
    public static String getFilesPath(final Context context, final String path) {
        return context.getFilesDir().getAbsolutePath() + path;
    }

    /**
     * Example: for package a.b and path "x.txt" this gives <external
     * root>/Android/data/a.b/files/x.txt.
     */
    public static String getExternalPath(final Context context, final String path) {
        return Environment.getExternalStorageDirectory()
                + "/Android/data/" + context.getApplicationInfo().packageName + "/files/" + path;
    }

    public static String getAppExternalPath(final String path) {
        return Environment.getExternalStorageDirectory()
                + "/Android/data/ShiTiBao/files/" + path;
    }


    /**
     * A random UUID makes each call's name distinct; the file is created empty in the fixed temp
     * folder.
     */
    public static File createTempFile(String suffix) {
        ensureExternalDir("temp");
        String filename = getAppExternalPath("temp") + File.separatorChar + UUID.randomUUID() + suffix;
        File file = new File(filename);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Shared with lastPath: both hold the values from the most recent createUuidTempFile or
     * createUuidTempFileFresh call, and are empty strings before either runs.
     */
    private static String lastUuid = "";
    public static String getLastUuid(){
        return lastUuid;
    }

    public static File createWeiboPicFile(String suffix) {
        ensureExternalDir("temp");
        // The name is fixed, so each call returns the same path. If the file already exists,
        // createNewFile leaves it and its contents untouched.
        String filename = getAppExternalPath("temp") + File.separatorChar + "weibo_pic" + suffix;
        File file = new File(filename);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createWeiboWithPicFile(String suffix) {
        ensureExternalDir("temp");
        String filename = getAppExternalPath("temp") + File.separatorChar + "weibo_with_pic" + suffix;
        File file = new File(filename);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createHonorPicFile(String suffix){
        ensureExternalDir("temp");
        String filename = getAppExternalPath("temp") + File.separatorChar + "honor_pic" + suffix;
        File file = new File(filename);

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }

    public static File createUuidTempFile(String suffix) {
        ensureExternalDir("temp");
        // The upper-case UUID and the resulting path are recorded in lastUuid and lastPath before
        // the file is created, so getLastPath reports the path even if creation fails.
        lastUuid = UUID.randomUUID().toString().toUpperCase();
        lastPath = getAppExternalPath("temp") + File.separatorChar + lastUuid + suffix;


        File file = new File(lastPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    private static String lastPath = "";
    public static String getLastPath(){
        return lastPath;
    }
    /**
     * Runs the same steps as createUuidTempFile, updating lastUuid and lastPath the same way.
     */
    public static File createUuidTempFileFresh(String suffix) {
        ensureExternalDir("temp");
        lastUuid = UUID.randomUUID().toString().toUpperCase();
        lastPath = getAppExternalPath("temp") + File.separatorChar + lastUuid + suffix;


        File file = new File(lastPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createCameraFile(String suffix) {
        ensureExternalDir("camera");
        String filename = getAppExternalPath("camera") + File.separatorChar + UUID.randomUUID().toString() + suffix;
        File file = new File(filename);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createUploadFile(String name) {
        ensureExternalDir("upload_file");
        // name is used as given; an existing file with that name is kept rather than replaced.
        String filename = getAppExternalPath("upload_file") + File.separatorChar + name;
        File file = new File(filename);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Returns the full path only when something exists there, else null. It ensures the upload
     * folder exists as a side effect.
     */
    public static String getUploadFileIfExists(String name) {
        ensureExternalDir("upload_file");
        String filename = getAppExternalPath("upload_file") + File.separatorChar + name;
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        return filename;
    }


    public static boolean isExternalWritable() {
        final String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; MEDIA_MOUNTED_READ_ONLY is readable but not writable.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns true when the folder already exists or mkdirs succeeds, and false when storage is
     * not mounted or creation fails.
     */
    public static boolean ensureExternalDir( String name) {
        boolean result = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/Android/data/ShiTiBao/files/" + name);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    public static boolean isExternalReadable() {
        final String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED)
                || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    /**
     * The input is opened first. If the output cannot be opened, the input is closed and the
     * exception rethrown; otherwise the finally block closes both.
     */
    public static void copyFile(File from, File to) throws IOException {
        InputStream input = new FileInputStream(from);
        FileOutputStream output;
        try {
            output = new FileOutputStream(to);
        } catch (FileNotFoundException e) {
            IoUtils.closeQuietly(input);
            throw e;
        }
        try {
            IoUtils.copy(input, output);
        } finally {
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(output);
        }
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete. It stops at the first
     * failure and returns false, possibly leaving part of the tree removed; an unlistable
     * directory also returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children == null) {
                return false;
            }
            for (String child : children) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public static long getExternalFreeSpace(){
        final String SDCARD = Environment.MEDIA_MOUNTED;

        if(SDCARD.equals(Environment.getExternalStorageState())){

            //得到Root的路径
            File sdcardDir = Environment.getExternalStorageDirectory();
            //创建一个StatFs的对象
            StatFs sf = new StatFs(sdcardDir.getPath());
            //获取区块的大小
            long blockSize = sf.getBlockSize();
            //获取可用区块的大小
            long availCount = sf.getAvailableBlocks();

            // Free bytes = available blocks × block size, multiplied as longs; for example, 1000
            // blocks of 4096 bytes give 4,096,000. Unmounted storage returns -1.
            return availCount * blockSize;

        } else {

            return -1;
        }
    }

    /**
     * Same formula as getExternalFreeSpace, applied to the partition holding
     * Environment.getDataDirectory().
     */
    public static long getInternalFreeSpace(){
        //得到Root的路径
        File sdcardDir = Environment.getDataDirectory();
        //创建一个StatFs的对象
        StatFs sf = new StatFs(sdcardDir.getPath());
        //获取区块的大小
        long blockSize = sf.getBlockSize();
        //获取可用区块的大小
        long availCount = sf.getAvailableBlocks();
        return availCount * blockSize;

    }
    public static long getFileSize(String fileName) {
        File file = new File(fileName);
        // File.length gives 0 for a missing file, so 0 does not distinguish empty from absent.
        return file.length();
    }

    /**
     * Ignores null and missing files; the delete result is discarded.
     */
    public static void deleteFileIfExists(File file) {
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Removes the whole fixed upload folder and its contents; it does nothing when the folder is
     * absent.
     */
    public static void deleteUploadFolder() {
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/ShiTiBao/files/upload_file");
        if (folder.exists()) {
            deleteRecursive(folder);
        }
    }
}
