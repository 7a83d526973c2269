/*
 * Holds request parameters as string pairs in a map and renders them as a sorted query string.
 * Before a byte value is stored, an oversized image is shrunk by re-encoding the separately
 * supplied bitmap field. setBitmap must therefore be called before putBytes whenever the data may
 * exceed 400 KB.
 */
package com.tencent.weibo.sdk.android.network;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParams2 {  
    private Map<String, String> params = new HashMap<String, String>();  
    public Bitmap bitmap=null;
    public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
    public Map<String, String> getParams() {  
        return params;  
    }  
  
    public void setParams(Map<String, String> params) {  
        this.params = params;  
    }  
  
    public void put(String key, String value) {  
        params.put(key, value);  
    }  
  
    public void putBytes(String name, byte[] value) {  
    	// Integer division floors the size in KB, so 409,599 bytes counts as 399 KB and is stored
    	// unchanged.
    	if ( (value.length/1024) > 400 ){//如果图片的大小超过了400K，就缩小图片的体积
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		// Scaling each side by 1/sqrt(scale) shrinks the pixel area by about 1/scale. For
    		// example, 1,638,400 bytes gives 1600 KB, so scale is 4.0 and each side is halved.
    		double scale = (value.length/1024) / 400.0 ;
    		// The replacement bytes come from the bitmap field, not from value.
    		scaleBitmap(bitmap, (double)bitmap.getWidth() / Math.sqrt(scale), (double)bitmap.getHeight() / Math.sqrt(scale) )
    				.compress(Bitmap.CompressFormat.JPEG, 100, baos);//（0 - 100）压缩文件
    		value = baos.toByteArray();
    	}
        StringBuffer temp = new StringBuffer();  
        // Each byte becomes one char. A Java cast of a negative byte sign-extends it, so 0x80
        // becomes U+FF80.
        for(int i = 0;i<value.length;i++){  
            temp.append((char)value[i]);  
        }  
        Log.d("buffer=======", temp.toString());
        params.put(name, temp.toString());  
    }  
  
    public void putObject(String name,Object obj){  
        params.put(name, obj.toString());  
    }  

    @Override
    public String toString() {  
        // Keys are copied so they can be sorted without touching the map.
        List<String> k = new ArrayList<String>();  
        for (String s : params.keySet()){  
            k.add(s);  
        }  
        // 按键名升序排列
        Collections.sort(k, new Comparator<String>() {  
              
            @Override  
                public int compare(String o1, String o2) {  
                    return compareStrings(o1, o2);  
                }  
              
            public int compareStrings(String o1,String o2){  
                // The result is only the sign of compareTo, so the order matches natural String
                // order.
                return o1.compareTo(o2) > 0? 1 : (o1.compareTo(o2) < 0 ? -1 : 0);  
            }  
        });  
        StringBuffer url = new StringBuffer();  
        for (String s : k) {  
            if(!s.equals("pic")){//图片参数不参与拼接
            // Every kept pair ends with "&", so {b=2, a=1, pic=x} yields "a=1&b=2&".
            url.append(s).append("=").append(params.get(s)).append("&");
            }
        }  
        Log.d("p-----",url.toString() );
      //去掉换行符(\n)和回车符(\r)
        return url.toString().replaceAll("\n", "").replaceAll("\r", "");  
    }  
  
    public Bitmap scaleBitmap(Bitmap bitmap, double scalex, double scaley) {  
        float width = bitmap.getWidth();  
        float height = bitmap.getHeight();  
        Matrix matrix = new Matrix();  
        // scalex and scaley are target pixel sizes; dividing them by the current size gives the
        // matrix factors.
        matrix.postScale((float) scalex/ width, (float) scaley / height);  
        // 得到新的图片  
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);  
    }  
  
}
