/*
 * Wraps ElementParser for parsing and validating input streams, and issues HTTP HEAD requests
 * whose header fields are printed to standard output.
 */
package com.norletia.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class NetUtils {
    static public ElementParser.Element[] parseElements(InputStream is){
        ElementParser xmlParser = new ElementParser();
        // The parser's elements are returned only when parse reports 0; any other result gives
        // null.
        if(xmlParser.parse(is) == 0){
            return xmlParser.getElements();
        }
        return null;
    }

    static public boolean isValidStream(InputStream is){
        ElementParser xmlParser = new ElementParser();
        return xmlParser.isValid(is);
    }

    static public InputStream fetchHeaders(String uri) {
        URL url = null;
        try {
            // A malformed URI is printed and returns null before any connection is made.
            url = new URL(uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        try {
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            // HEAD asks only for headers, so no response body is transferred.
            connection.setRequestMethod("HEAD");
            connection.connect();
            Map<String, List<String>> headFields = connection.getHeaderFields();
            // Prints each header name with its list of values; IOException during connect or
            // reading is printed and swallowed.
            for(String key : headFields.keySet()){
                List list = headFields.get(key);

                System.out.println(key + ":" +  list.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
