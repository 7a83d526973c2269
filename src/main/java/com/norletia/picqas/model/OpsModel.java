/*
 * Holds one prize record that can pass between Android components as a Parcelable and names the
 * ops table it is stored in. writeToParcel writes six fields, and createFromParcel reads them back
 * in the same order: id, type, image URL, URL, text, timestamp. Columns gives the column names, a
 * sort order and the URI built from TABLE_NAME.
 */
package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class OpsModel implements Parcelable{
    public static final class Columns {
        public static final Uri URI = Uri
                .parse("content://com.norletia.picqas/" + OpsModel.TABLE_NAME);
        public static final String _ID = "_id";
        public static final String PRIZE_ID = "prize_id";
        public static final String PRIZE_TYPE = "prize_type";
        public static final String PRIZE_URL = "prize_url";
        public static final String PRIZE_TEXT = "prize_text";
        public static final String PRIZE_IMAGE_URL = "image_url";
        public static final String TIMESTAMP = "timestamp";
        /**
         * Puts the newest rows first by sorting the timestamp column in descending order.
         */
        public static final String SORT_ORDER = TIMESTAMP + " DESC";
    }

    public static final String TABLE_NAME = "ops";

    /**
     * Uses the raw Creator type, so createFromParcel returns Object and callers cast the result to
     * OpsModel.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            OpsModel opsModel = new OpsModel();
            opsModel.prizeId = source.readString();
            opsModel.prizeType = source.readInt();
            opsModel.prizeImageUrl = source.readString();
            opsModel.prizeUrl = source.readString();
            opsModel.prizeText = source.readString();
            opsModel.prizeTimeStamp = source.readLong();
            return opsModel;
        }

        @Override
        public Object[] newArray(int size) {
            return new OpsModel[size];
        }
    };

    public String prizeId;
    public int prizeType;
    public String prizeUrl;
    public String prizeText;
    public String prizeImageUrl;
    public long prizeTimeStamp;


    /**
     * Returns 0 because no file descriptors are written, so no special content flags apply.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * prizeImageUrl is written before prizeUrl, unlike the order of the field declarations;
     * createFromParcel uses the same order, and changing only one side would swap the two URLs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prizeId);
        dest.writeInt(this.prizeType);
        dest.writeString(this.prizeImageUrl);
        dest.writeString(this.prizeUrl);
        dest.writeString(this.prizeText);
        dest.writeLong(this.prizeTimeStamp);
    }
}
