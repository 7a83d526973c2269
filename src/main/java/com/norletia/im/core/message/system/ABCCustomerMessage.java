/*
 * Customer-service message content holding ids for app, customer, store and seller, a support
 * flag, an int timestamp, flags and a text body. The fields are public and are also wrapped by
 * getters and setters, and the all-arguments constructor fills every one. Its parcel carries only
 * these nine fields with no parent block, and getSearchableWord exposes the content text for
 * search.
 */
package com.norletia.im.core.message.system;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMessageContent;

@ABCMessageTag(actionName = "ABC:Customer",flag = 0)
public class ABCCustomerMessage extends ABCMessageContent {

    public long id;
    public long customerAppID;
    public long customerID;
    public long storeID;
    public long sellerID;
    public boolean isSupport;
    /**
     * This is a 32-bit int, unlike the long timestamps in ABCMessage, so it cannot hold
     * millisecond epoch values.
     */
    public int timestamp;
    /**
     * It shares its name with writeToParcel's flags parameter, which shadows this field inside
     * that method.
     */
    public int flags;
    public String content;

    /**
     * The arguments map one-to-one onto the public fields in declaration order.
     */
    public ABCCustomerMessage(long id, long customerAppID, long customerID, long storeID, long sellerID, boolean isSupport, int timestamp, int flags, String content) {
        this.id = id;
        this.customerAppID = customerAppID;
        this.customerID = customerID;
        this.storeID = storeID;
        this.sellerID = sellerID;
        this.isSupport = isSupport;
        this.timestamp = timestamp;
        this.flags = flags;
        this.content = content;
    }

    public ABCCustomerMessage() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCustomerAppID() {
        return customerAppID;
    }

    public void setCustomerAppID(long customerAppID) {
        this.customerAppID = customerAppID;
    }

    public long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(long customerID) {
        this.customerID = customerID;
    }

    public long getStoreID() {
        return storeID;
    }

    public void setStoreID(long storeID) {
        this.storeID = storeID;
    }

    public long getSellerID() {
        return sellerID;
    }

    public void setSellerID(long sellerID) {
        this.sellerID = sellerID;
    }

    public boolean getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This writes this.flags, the field, and the flags parameter is not used. The nine values
        // go out in field order and must be read back in that same order.
        dest.writeLong(this.id);
        dest.writeLong(this.customerAppID);
        dest.writeLong(this.customerID);
        dest.writeLong(this.storeID);
        dest.writeLong(this.sellerID);
        // The boolean travels as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.isSupport ? (byte) 1 : (byte) 0);
        dest.writeInt(this.timestamp);
        dest.writeInt(this.flags);
        dest.writeString(this.content);
    }

    /**
     * Each read mirrors a write in writeToParcel, so a new field must be inserted at the same
     * position on both sides.
     */
    protected ABCCustomerMessage(Parcel in) {
        this.id = in.readLong();
        this.customerAppID = in.readLong();
        this.customerID = in.readLong();
        this.storeID = in.readLong();
        this.sellerID = in.readLong();
        this.isSupport = in.readByte() != 0;
        this.timestamp = in.readInt();
        this.flags = in.readInt();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<ABCCustomerMessage> CREATOR = new Parcelable.Creator<ABCCustomerMessage>() {
        @Override
        public ABCCustomerMessage createFromParcel(Parcel source) {
            return new ABCCustomerMessage(source);
        }

        @Override
        public ABCCustomerMessage[] newArray(int size) {
            return new ABCCustomerMessage[size];
        }
    };

    /**
     * Search sees the content text, and a null content yields null.
     */
    @Override
    public String getSearchableWord() {
        return content;
    }

}
