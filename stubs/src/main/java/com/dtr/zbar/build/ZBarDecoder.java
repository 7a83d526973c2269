/* Stand-in for the ZBar JNI decoder com.dtr.zbar.build.ZBarDecoder (not served; the original needs
 * libzbar .so). Decoding is handed on to the served ZXing core 3.3.0. */
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ZBarDecoder {

    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZBarDecoder() {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    /**
     * Decodes a code inside the rectangle (x, y, cw, ch) of a YUV (NV21 / planar Y first) frame of
     * size w x h. Returns the decoded text, or null when nothing is found or the rectangle does not
     * fit the frame.
     */
    public String decodeCrop(byte[] yuv, int w, int h, int x, int y, int cw, int ch) {
        if (yuv == null || w <= 0 || h <= 0 || cw <= 0 || ch <= 0) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source =
                    new PlanarYUVLuminanceSource(yuv, w, h, x, y, cw, ch, false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result != null ? result.getText() : null;
        } catch (ReaderException e) {
            return null;
        } catch (IllegalArgumentException e) {
            // Crop rectangle outside the frame.
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            // Buffer shorter than w * h.
            return null;
        } finally {
            mReader.reset();
        }
    }
}
