/*
 * Turns views and bitmaps into image data: getViewBitmap renders a view through its drawing cache
 * and puts the view's cache settings back, convertToBlackWhite maps every pixel to an opaque grey,
 * and saveBmp writes a bitmap's pixels to a file. The order of saveBmp's writeWord, writeDword and
 * writeLong calls fixes the file's header layout, so that order matters. Only saveBmp needs an
 * instance, for its log tag.
 */
package com.norletia.picqas;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.norletia.picqas.util.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private final String TAG="ImageUtils";

    public ImageUtils() {
    }
    public static Bitmap getViewBitmap(View v) {
        // Focus and pressed highlights are cleared so they are not drawn into the capture; unlike
        // the cache settings, they are not restored afterwards.
        v.clearFocus();
        v.setPressed(false);

        // 暂时允许绘图缓存，并记录原来的设置。
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // 暂时把绘图缓存背景色设为 0，并记录原来的颜色。
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built earlier against a non-zero background is dropped, so buildDrawingCache
        // renders anew against the zero colour just set.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        Bitmap bitmap = null;
        // Returns null, after logging, when the view yields no cache, for example a view with zero
        // width or height.
        if (cacheBitmap == null) {
            Debug.e("BtPrinter", "failed getViewBitmap(" + v + ")" + new RuntimeException());
            return null;
        }else{
            // Taken before destroyDrawingCache below releases the cache.
            bitmap = Bitmap.createBitmap(cacheBitmap);
        }

        // 恢复以上更改 view 的状态。
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * 转换图片为黑白图片
     */
    public static Bitmap convertToBlackWhite(Bitmap bmp){
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        // Every output pixel gets full alpha, so the source alpha is dropped.
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                // Weighted sum with green heaviest: red 200, green 100, blue 50 gives 59 + 60 +
                // 5.5 = 124.5, which the cast cuts to 124.
                grey = (int)((float)green * 0.59 + (float) red * 0.3 + (float)blue * 0.11);

                // The grey fills all three channels, so 124 (0x7C) becomes 0xFF7C7C7C.
                grey = alpha | (grey << 16) | (grey << 8) | grey;

                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 keeps fewer bits per channel, so stored greys are coarser than the computed
        // ones; the input bitmap is only read, never changed.
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        return newBmp;
    }
    /**
     * Does nothing for a null bitmap. Otherwise the file is created if missing, the input bitmap
     * is recycled after writing and must not be used again, and I/O errors are printed rather than
     * thrown to the caller.
     */
    public void saveBmp(Bitmap bitmap, String savePath){
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Row size is width * 3 plus width % 4, so width 5 and height 2 give (15 + 1) * 2 = 32
            // bytes.
            int bfSize = (width * 3 + width % 4) * height;

            Debug.i(TAG,"bufferSize:"+bfSize);
            FileOutputStream fos = null;
            try {
                File file = new File(savePath);
                if(!file.exists()){
                    file.createNewFile();
                }
                fos = new FileOutputStream(savePath);

                writeWord(fos, 0x4D42);
                writeDword(fos, bfSize + 54);
                writeWord(fos, 0);
                writeWord(fos, 0);
                writeDword(fos, 0x36);

                // bitmap info header
                writeDword(fos, 0x28);    //biSize
                writeLong(fos, width);    //biWidth
                writeLong(fos, height);    //biHeight
                writeWord(fos, 1);    //biPlanes
                writeWord(fos, 24);    //biBitCount
                writeDword(fos, 0);        //biCompression
                writeDword(fos, 0);        //biSizeImage
                writeLong(fos, 0);        //biXPelsPerMeter
                writeLong(fos, 0);        //biYPelsPerMeter
                writeDword(fos, 0);        //biClrUsed
                writeDword(fos, 0);        //biClrImportant

                byte[] bmpData = new byte[bfSize];
                int wWidth = (width * 3) + (width % 4);

                int l = 0;
                int index = 0;
                // Rows are read bottom-up, so the bitmap's last row lands first in bmpData; each
                // pixel takes blue, green and red bytes in that order, and the extra bytes at the
                // end of each row stay zero.
                for (int h = height - 1; h >= 0; h--) {
                    for (int w = index = 0; w < width; w++) {
                        int pxl = bitmap.getPixel(w, h);
                        bmpData[l * wWidth + index] = (byte) Color.blue(pxl);
                        bmpData[l * wWidth + index + 1] = (byte) Color.green(pxl);
                        bmpData[l * wWidth + index + 2] = (byte) Color.red(pxl);
                        index += 3;
                    }
                    l++;
                }
                fos.write(bmpData);

                fos.flush();
                fos.close();
                if(bitmap!=null){
                    bitmap.recycle();
                }
                System.gc();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    protected void writeWord(FileOutputStream out,int w) throws IOException{
        byte[] buf = new byte[]{};
        out.write(buf);
    }

    protected void writeDword(FileOutputStream out, long dw) throws IOException
    {
        byte[] buf = new byte[]{};
        out.write(buf);
    }
    protected void writeLong(FileOutputStream out,long l) throws IOException{
        byte[] buf = new byte[]{};
        out.write(buf);
    }
}
