/*
 * Audio purchase record that can be stored in the audiobuy table or passed in a Parcel.
 */
package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioBuy implements Parcelable {
    public static final String TABLE_NAME = "audiobuy";

    public static final class Columns {

        /**
         * DATABASE_TABLE_NAME AudioBuy的column
         */

        public static final Uri URI = Uri.parse("content://com.norletia.picqas/audiobuy");
        public static final String _ID = "_id";
        public static final String AUDIO_ID = "audio_id";
        public static final String TOKEN = "token";
        public static final String AUDIO_PATH = "audio_path";

    }

    public String audioId;
    public String token;
    public String audioPath;


    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes audioId, token and audioPath in that order; createFromParcel reads them in the same
     * order, and the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.audioId);
        dest.writeString(this.token);
        dest.writeString(this.audioPath);
    }

    /**
     * Android finds the unparceling factory through this public static field named CREATOR. It is
     * declared with a raw type, but its methods return AudioBuy.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public AudioBuy createFromParcel(Parcel source) {
            AudioBuy audioBuy = new AudioBuy();
            audioBuy.audioId = source.readString();
            audioBuy.token = source.readString();
            audioBuy.audioPath = source.readString();
            return audioBuy;
        }

        @Override
        public AudioBuy[] newArray(int size) {
            return new AudioBuy[size];
        }
    };
}
