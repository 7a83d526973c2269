/*
 * Account binding result that can be passed in a Parcel.
 */
package com.norletia.picqas.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BindResult implements Parcelable {

    public String url;
    public String mobile;
    public String loginname;
    public String token;
    public boolean ismobilebind;
    public boolean is_login;
    public String userid;
    public String jid;

    @Override
    public String toString() {
        return "BindResult [url=" + url + ", mobile=" + mobile
                + ", loginname=" + loginname + ", token=" + token
                + ", ismobilebind=" + ismobilebind + ", is_login=" + is_login
                + ", userid=" + userid + ", jid=" + jid + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes booleans as one byte each (1 or 0), and the constructor reads them back as nonzero.
     * The field order here must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(mobile);
        dest.writeString(loginname);
        dest.writeString(token);
        dest.writeByte((byte) (ismobilebind ? 1 : 0));
        dest.writeByte((byte) (is_login ? 1 : 0));
        dest.writeString(userid);
        dest.writeString(jid);
    }

    public static final Creator<BindResult> CREATOR = new Creator<BindResult>() {
        @Override
        public BindResult createFromParcel(Parcel source) {
            return new BindResult(source);
        }

        @Override
        public BindResult[] newArray(int size) {
            return new BindResult[size];
        }
    };


    /**
     * Default constructor for JSON parsing and direct building.
     */
    public BindResult() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    protected BindResult(Parcel in) {
        this.url = in.readString();
        this.mobile = in.readString();
        this.loginname = in.readString();
        this.token = in.readString();
        this.ismobilebind = in.readByte() != 0;
        this.is_login = in.readByte() != 0;
        this.userid = in.readString();
        this.jid = in.readString();
    }
}
