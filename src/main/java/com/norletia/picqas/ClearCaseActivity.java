/*
 * Shows the combined size of the internal and external cache directories. The clear button runs a
 * ClearTask, which empties the image loader's memory cache on the UI thread, then its disk cache,
 * the image_cache table and both directories in the background. It then re-enables the button,
 * shows the new size and shows a toast.
 */
package com.norletia.picqas;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norletia.base.BaseFragmentActivity;
import com.norletia.picqas.data.ImageCacheData;
import com.norletia.util.AppUtils;
import com.norletia.util.FileUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Settings → "清除缓存". Shows how much the app's cache directories hold (the image loader's disk
 * cache lives there as well) and clears them on request, together with the image loader's memory
 * cache and the cached answers of the image_cache table.
 */
public class ClearCaseActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView mCacheSizeTv;
    private Button mClearBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);
        mTitleTv.setText("清除缓存");
        mCacheSizeTv = (TextView) findViewById(R.id.tv_cache_size);
        mClearBtn = (Button) findViewById(R.id.btn_clear_cache);
        mClearBtn.setOnClickListener(this);
        // The size is measured once on the UI thread when the page opens.
        showCacheSize();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clear_cache) {
            // The button stays disabled until onPostExecute, so a tap during the clear cannot
            // start a second task.
            mClearBtn.setEnabled(false);
            new ClearTask().execute();
        }
    }

    private void showCacheSize() {
        // getExternalCacheDir returns null when external storage is not available, and getDirSize
        // counts null as 0 bytes.
        long size = getDirSize(getCacheDir()) + getDirSize(getExternalCacheDir());
        mCacheSizeTv.setText(Formatter.formatFileSize(this, size));
    }

    private static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The recursion sums files at every depth, e.g. a 3 KB file plus a folder holding
                // 2 KB gives 5 KB.
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes what a directory holds but keeps the directory itself.
     */
    private static void clearDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils2.deleteRecursive(child);
            }
        }
    }

    private class ClearTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The memory cache is cleared on the UI thread, where the image loader uses it.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This is skipped when the image loader was never initialized, as in onPreExecute.
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearDiskCache();
            }
            // Deletes the cached answers stored in the image_cache table along with the files.
            ImageCacheData.deleteAll(ClearCaseActivity.this);
            clearDir(getCacheDir());
            clearDir(getExternalCacheDir());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the activity is finishing, the button stays disabled and no size or toast is
            // shown.
            if (isFinishing()) {
                return;
            }
            mClearBtn.setEnabled(true);
            // The size is measured again after clearing, so files that could not be deleted still
            // count.
            showCacheSize();
            AppUtils.showTextToast(ClearCaseActivity.this, "缓存已清除");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
