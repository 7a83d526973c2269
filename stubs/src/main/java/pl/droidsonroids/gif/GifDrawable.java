/* Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (its native decoder does not
 * load here). Shows the first frame only: BitmapFactory decodes a GIF to its first frame, which is
 * drawn as a BitmapDrawable. No animation. */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

    /** Decodes the file at filePath; throws IOException when it cannot be read or decoded. */
    public GifDrawable(String filePath) throws IOException {
        super(null, decodeFile(filePath));
    }

    /** Decodes the given bytes; throws IOException when they are not a decodable image. */
    public GifDrawable(byte[] bytes) throws IOException {
        super(null, decodeBytes(bytes));
    }

    private static Bitmap decodeFile(String filePath) throws IOException {
        if (filePath == null) {
            throw new IOException("No file path");
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + filePath);
        }
        return bitmap;
    }

    private static Bitmap decodeBytes(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            throw new IOException("No image data");
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("Cannot decode image data");
        }
        return bitmap;
    }
}
