/*
 * Plain text message content. obtain sets the push data and the body text, and the parcel round
 * trip writes the parent block followed by the text string. getSearchableWord hands the body text
 * to search, and toString prints only the text.
 */
package com.norletia.im.core.message.plug;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMessageContent;

@ABCMessageTag(actionName = "ABC:Text")
public class ABCTextMessage extends ABCMessageContent {

    public String text;

    public ABCTextMessage() {
    }

    public static ABCTextMessage obtain(String text, String pushData, String extra) {
        ABCTextMessage abcTextMessage = new ABCTextMessage();
        abcTextMessage.setPushData(pushData, extra);
        abcTextMessage.text = text;
        return abcTextMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.writeParentParcelable(dest);
        dest.writeString(this.text);
    }

    /**
     * Parent fields must be read before text to match the order that writeToParcel writes them in.
     */
    protected ABCTextMessage(Parcel in) {
        super();
        this.readParentParcelable(in);
        this.text = in.readString();
    }

    public static final Parcelable.Creator<ABCTextMessage> CREATOR = new Parcelable.Creator<ABCTextMessage>() {
        @Override
        public ABCTextMessage createFromParcel(Parcel source) {
            return new ABCTextMessage(source);
        }

        @Override
        public ABCTextMessage[] newArray(int size) {
            return new ABCTextMessage[size];
        }
    };

    /**
     * Returns the raw body, so a null text yields a null searchable word.
     */
    @Override
    public String getSearchableWord() {
        return text;
    }

    @Override
    public String toString() {
        // Push data and other parent fields are left out, so text "hi" prints as
        // ABCTextMessage{text='hi'}.
        return "ABCTextMessage{" +
                "text='" + text + '\'' +
                '}';
    }
}
