/*
 * A Gson String adapter that writes null as JSON null but reads JSON null as "", so strings read
 * through it never come back null.
 */
package com.norletia.im.core.im;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 读取 JSON 时将 null 字符串转换为空字符串
 */
public class StringNullAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        if (value == null) {
            out.nullValue();
        }else{
            out.value(value);
        }
    }

    @Override
    public String read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL){
            in.nextNull();
            return "";
        }
        // nextString also accepts a number token and returns its text, but throws for booleans,
        // arrays and objects.
        return in.nextString();
    }
}
