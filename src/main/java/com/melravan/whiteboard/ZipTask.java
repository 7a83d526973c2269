/*
 * Runs as an AsyncTask in three stages: onPreExecute turns on the fragment's loading state,
 * doInBackground writes the zip off the main thread and returns its absolute path or null after
 * any IOException, and onPostExecute turns loading off, then either shows a failure toast or hands
 * the path back and finishes the fragment. The fragment is touched only in the two main-thread
 * stages.
 */
package com.melravan.whiteboard;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melravan.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the finished recording (record file, audio, screenshot and, when there is one, the
 * question image) into params[0] + ".zip" beside the record file. On success DrawFragment2
 * finishes with RESULT_OK and the zip's path in the extra "zip".
 */
final class ZipTask extends AsyncTask<String, Void, String> {
    final DrawFragment2 fragment;

    ZipTask(DrawFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.setLoading(true);
    }

    @Override
    protected String doInBackground(String... params) {
        // No argument or a null one falls back to "zip", so execute() alone writes zip.zip.
        String name = params.length > 0 && params[0] != null ? params[0] : "zip";
        String[] paths = {Utils.getWBFilePath(), Utils.getMp3FilePath(),
                Utils.getScreenShotFilePath(), Utils.getQimgFilePath()};
        // The zip goes into the record file's directory, so paths[0] must be non-null: new
        // File(null) throws NullPointerException, not an IOException.
        File zip = new File(new File(paths[0]).getParentFile(), name + ".zip");
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                File file = path == null ? null : new File(path);
                // Null or missing files are skipped, so a recording without a question image still
                // zips.
                if (file == null || !file.isFile()) {
                    continue;
                }
                // Entries are named by file name alone; two inputs with the same name make
                // putNextEntry throw a ZipException, and the task returns null.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
            out.close();
            // Closing inside the try makes a failure while finishing the zip a failed result;
            // clearing out keeps the finally from closing it twice.
            out = null;
            return zip.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String zipPath) {
        fragment.setLoading(false);
        if (zipPath == null) {
            Toast.makeText(fragment, "打包失败", Toast.LENGTH_LONG).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("zip", zipPath);
        fragment.setResult(Activity.RESULT_OK, data);
        fragment.finish();
    }
}
