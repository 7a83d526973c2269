package com.norletia.im.util;

import android.os.Parcel;

import com.norletia.im.mo.ABCUserInfo;

import java.io.Serializable;

/**
 * Null-safe parcel helpers for message content. Each read consumes the value the matching write
 * put at the same position.
 */
public class ABCParcelUtils {

    private ABCParcelUtils() {
    }

    public static void writeToParcel(Parcel out, String value) {
        out.writeString(value);
    }

    public static String readFromParcel(Parcel in) {
        return in.readString();
    }

    /**
     * Written as a Serializable, so a subclass of ABCUserInfo is read back as that subclass.
     */
    public static void writeToParcel(Parcel out, ABCUserInfo userInfo) {
        out.writeSerializable(userInfo);
    }

    /**
     * Returns null when null was written or the value read is not a {@code clazz}.
     */
    public static <T extends ABCUserInfo> T readFromParcel(Parcel in, Class<T> clazz) {
        Serializable value = in.readSerializable();
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }
}
