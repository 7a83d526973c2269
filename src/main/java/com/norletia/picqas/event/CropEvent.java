/*
 * Bundles a cropped Bitmap with its saved Uri and file path; the constructor takes them in bitmap,
 * Uri, path order, which differs from the field order.
 */
package com.norletia.picqas.event;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Share Fragment
 */

public class CropEvent {
    public Uri savedUri;
    public String path;
    public Bitmap bitmap;

    public CropEvent(Bitmap bitmap,Uri savedUri,String path){
        this.bitmap = bitmap;
        this.savedUri = savedUri;
        this.path = path;
    }
}
