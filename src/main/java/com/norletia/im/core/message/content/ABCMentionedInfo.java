/*
 * Holds which users a message mentions: a type code and a list of user ids, and it can be passed
 * through a Parcel. isMentionedMe checks this record against the current user id from ABCIMClient.
 * writeToParcel and the Parcel constructor must use the same field order: type first, then the
 * list.
 */
package com.norletia.im.core.message.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norletia.im.core.im.ABCIMClient;

import java.util.List;

/**
 * the information for mention message
 */
public class ABCMentionedInfo implements Parcelable {

    /**
     * The default of 2 never survives, because both shown constructors assign type. A value of 1
     * makes isMentionedMe true whatever the list holds.
     */
    private int type = 2;
    private List<String> userIdList;

    public ABCMentionedInfo(int type, List<String> userIdList) {
        this.type = type;
        this.userIdList = userIdList;
    }


    public static ABCMentionedInfo obtain(int type, List<String> userIdList) {
        return new ABCMentionedInfo(type, userIdList);

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }

    /**
     * True when the type is 1 or the current user's id is in the user id list.
     */
    public boolean isMentionedMe() {
        if (type == 1)
            return true;
        if (userIdList != null) {
            for (String id : userIdList) {
                // Null or empty ids are skipped. The current uid is fetched again for each id, and
                // a null uid matches no id, because equals(null) is false.
                if (!TextUtils.isEmpty(id) && id.equals(ABCIMClient.getInstance().getCurUid())) {
                    return true;
                }
            }
        }

        return false;
    }

    protected ABCMentionedInfo(Parcel in) {
        this.type = in.readInt();
        // Reads the list that writeStringList wrote right after the type int. A null list written
        // there comes back as null.
        this.userIdList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ABCMentionedInfo> CREATOR = new Creator<ABCMentionedInfo>() {
        @Override
        public ABCMentionedInfo createFromParcel(Parcel in) {
            return new ABCMentionedInfo(in);
        }

        @Override
        public ABCMentionedInfo[] newArray(int size) {
            return new ABCMentionedInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeStringList(this.userIdList);
    }

}
