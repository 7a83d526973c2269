/*
 * Shows image cells from a list of strings in one of two modes chosen at construction. In
 * IMAGE_SDCARD mode each string is a local file path, decoded at reduced size and squared by
 * Utils. While fewer than four paths exist, one extra cell with the add drawable follows them. In
 * IMAGE_URL mode each string is a URL loaded through AppUtils, and there is no extra cell.
 * getCount and getView must agree on when the add cell exists, and setImagePaths swaps the list
 * and redraws.
 */
package com.norletia.picqas.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norletia.picqas.EDUApplication;
import com.norletia.picqas.R;
import com.norletia.picqas.util.Utils;
import com.norletia.util.AppUtils;

import java.util.ArrayList;

public class CircleUploadImageAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<String> mSelectPath;
    /**
     * Mode values for the constructor's image argument; any other value gets a count of list size
     * in getCount, but getView sets no image for it.
     */
    public static final int IMAGE_SDCARD = 1000;
    public static final int IMAGE_URL = 1001;
    /**
     * Fixed at construction and compared against the two mode constants on every getCount and
     * getView call.
     */
    int loadImage = 0;

    public CircleUploadImageAdapter(Context context, ArrayList<String> list, int image) {
        inflater = LayoutInflater.from(context);
        mSelectPath = list;
        loadImage = image;
    }

    @Override
    public int getCount() {
        //显示的数组内容
        int getCount = 1;
        // In IMAGE_SDCARD mode a null list gives one cell and fewer than 4 paths give size + 1. For
        // example, 0 paths give 1 cell and 3 paths give 4 cells.
        if (loadImage == IMAGE_SDCARD) {
            if (mSelectPath != null) {
                if (mSelectPath != null && mSelectPath.size() < 4) {
                    getCount = mSelectPath.size() + 1;
                } else {
                    getCount = mSelectPath.size();
                }
            }
            return getCount;
        } else {
            // URL mode counts only the strings, with no add cell, and calls size() without a null
            // check, so it needs a non-null list.
            return mSelectPath.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 更新拍照
     */
    public void setImagePaths(ArrayList<String> list) {
        // The passed list itself is kept, and notifyDataSetChanged makes the view call getCount
        // and getView again, so the add cell appears or disappears with the new size.
        this.mSelectPath = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.circle_upload_image_item, null);
            holder.checkView = (ImageView) convertView.findViewById(R.id.checkView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置内容
        if (loadImage == IMAGE_SDCARD) {
            // The add cell is the position one past the last path, and only while there are fewer
            // than 4 paths; for example, with 2 paths position 2 shows circle_add_image. With a
            // null list, getCount gives one cell, and it takes this branch.
            if (mSelectPath == null || (mSelectPath.size() < 4 && position == mSelectPath.size())) {
                holder.checkView.setBackgroundResource(R.drawable.circle_add_image);

            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and half height, a quarter of the pixels,
                // before the bitmap goes to Utils.centerSquareScaleBitmap with 100.
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(mSelectPath.get(position), options);
                Bitmap resizeImage = Utils.centerSquareScaleBitmap(bitmap, 100);
                holder.checkView.setImageBitmap(resizeImage);
            }
        } else if (loadImage == IMAGE_URL) {
            String url = mSelectPath.get(position);
            // "v1" is appended to every URL, so the address passed to AppUtils.loadImageIfChanged
            // differs from the stored string.
            url = url + "v1";
            AppUtils.loadImageIfChanged(url, holder.checkView, EDUApplication.options2);
        }
        return convertView;
    }

    /**
     * Stored as the row's tag so that a recycled row reuses its ImageView lookup.
     */
    class ViewHolder {
        ImageView checkView;
    }
}
