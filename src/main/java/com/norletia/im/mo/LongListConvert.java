/*
 * Converts between a list of long ids and one comma-separated string for a greenDAO column. Both
 * directions pass null through as null, so a null column and an empty list stay distinct.
 */
package com.norletia.im.mo;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of ids as one TEXT column, comma separated: [1, 22, 3] is "1,22,3" and an empty
 * list is "".
 */
public class LongListConvert implements PropertyConverter<List<Long>, String> {

    @Override
    public List<Long> convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        List<Long> list = new ArrayList<Long>();
        if (!TextUtils.isEmpty(databaseValue)) {
            for (String item : databaseValue.split(",")) {
                // Trimming lets "1, 2" parse, and blank pieces such as the middle one of "1,,2"
                // are skipped; a non-numeric piece makes Long.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(item.trim())) {
                    list.add(Long.valueOf(item.trim()));
                }
            }
        }
        return list;
    }

    @Override
    public String convertToDatabaseValue(List<Long> entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Long id : entityProperty) {
            // Null elements are dropped, so [1, null, 2] is stored as "1,2" and reads back as two
            // ids.
            if (id == null) {
                continue;
            }
            // A comma goes only between written ids, so the string never starts or ends with one.
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id.longValue());
        }
        return builder.toString();
    }
}
