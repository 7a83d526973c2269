/*
 * Carries a question's image id, question id, body text and image URL as message content,
 * registered with the messaging framework by its annotations. obtain fills all four fields in one
 * call. The parcel methods write and read the inherited content first, then the four strings in a
 * fixed order.
 */
package com.norletia.chat.plug.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletia.im.annotation.ABCMessageTag;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.kit.processor.ABCRegister;

@ABCMessageTag(actionName = "PaiTi:QA")
@ABCRegister
public class QuestionMessage extends ABCMessageContent {
    public String imageId;
    //问题 id
    public String questionId;
    public String questionBody;
    public String imageUrl;

    /**
     * Copies the arguments as given; null values are kept and parcel as null strings.
     */
    public static QuestionMessage obtain(String imageId, String questionId, String questionBody, String imageUrl) {
        QuestionMessage message = new QuestionMessage();
        message.imageId = imageId;
        message.questionId = questionId;
        message.questionBody = questionBody;
        message.imageUrl = imageUrl;
        return message;
    }

    public QuestionMessage() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeParentParcelable(dest);
        dest.writeString(this.imageId);
        dest.writeString(this.questionId);
        dest.writeString(this.questionBody);
        dest.writeString(this.imageUrl);
    }

    /**
     * Must read in exactly the order writeToParcel writes: parent state, then imageId, questionId,
     * questionBody and imageUrl. Changing one side without the other shifts every later field.
     */
    protected QuestionMessage(Parcel in) {
        readParentParcelable(in);
        this.imageId = in.readString();
        this.questionId = in.readString();
        this.questionBody = in.readString();
        this.imageUrl = in.readString();
    }

    public static final Parcelable.Creator<QuestionMessage> CREATOR = new Parcelable.Creator<QuestionMessage>() {
        @Override
        public QuestionMessage createFromParcel(Parcel source) {
            return new QuestionMessage(source);
        }

        @Override
        public QuestionMessage[] newArray(int size) {
            return new QuestionMessage[size];
        }
    };
}
