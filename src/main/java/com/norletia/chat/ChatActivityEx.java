/*
 * Chat screen built on ABCChatActivity that decides what happens when a message bubble is tapped
 * and how chat images and avatars are drawn. Taps on image messages ask the IM client for every
 * image message in the current conversation and open ImagePagerActivity at the tapped one. Taps on
 * question messages open QuestionDetailActivity. The Glide-based image loader sizes pictures from
 * imageWidth, which onCreate reads from the image_max_width dimension, so the loader depends on
 * onCreate having run first.
 */
package com.norletia.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norletia.chat.plug.message.QuestionMessage;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.listener.ABCResultCallback;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.im.core.message.conversation.ABCConversation;
import com.norletia.im.core.message.plug.ABCImageMessage;
import com.norletia.im.core.message.system.ABCMessage;
import com.norletia.im.core.message.type.ABCSendStatus;
import com.norletia.im.mo.ABCIUser;
import com.norletia.im.util.ABCErrorCode;
import com.norletia.imkit.commons.ABCImageLoader;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.picqas.QuestionDetailActivity;
import com.norletia.picqas.R;
import com.norletia.picqas.activity.ImagePagerActivity;
import com.norletia.picqas.model.Problem;
import com.norletia.picqas.util.Utils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChatActivityEx extends ABCChatActivity {

    /**
     * Maximum pixel width for chat images; the loader uses it both as the Glide override width and
     * as the base for the minimum height.
     */
    private int imageWidth;

    /**
     * Passes the conversation under the "ABCConversation" extra key, so the base activity can read
     * it back from the intent.
     */
    public static void startMessageActivity(Context context, ABCConversation conversation) {
        Intent i = new Intent(context, ChatActivityEx.class);
        i.putExtra("ABCConversation", conversation);
        // a new task is only needed when starting from outside an activity
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        imageWidth = getResources().getDimensionPixelOffset(R.dimen.image_max_width);
    }


    @Override
    protected void onItemMessageClick(ABCUIMessage message) {
        ABCMessage msg = message.getMessage();
        if (msg != null) {
            ABCMessageContent content = msg.getMessageContent();
            if (content instanceof ABCImageMessage) {
                startToImagePreview(msg.getMessageId());
            } else if(content instanceof QuestionMessage){
                QuestionMessage questionMessage = (QuestionMessage) content;
                // Builds a Problem from the question's id, image id and image URL, because the
                // detail screen is started with a Problem rather than with the message.
                Problem problem=new Problem();
                problem.qid=questionMessage.questionId;
                problem.imgUuid=questionMessage.imageId;
                problem.img_url=questionMessage.imageUrl;
                // The detail screen is not opened when Utils.isFastDoubleClick returns true, which
                // keeps quick repeated taps from stacking duplicate screens.
                if(!Utils.isFastDoubleClick()){
                    QuestionDetailActivity.startResultActivity(problem,this);
                }

            }
        }
    }

    private void startToImagePreview(final Long messageId) {
        // The lookup is asynchronous and filtered by the object name "ABC:Image", so the pager
        // shows every image message in this conversation, in the order the client returns them.
        ABCIMClient.getInstance().getMessageForObjName(conversation.getConversationType(),
                conversation.getConversationId(), "ABC:Image",
                new ABCResultCallback<List<ABCMessage>>() {
                    @Override
                    public void onSuccess(List<ABCMessage> abcMessages) {
                        // The pager only opens when the conversation holds at least one image
                        // message.
                        if (abcMessages != null && abcMessages.size() > 0) {
                            int curPosition = 0;
                            String[] urls = new String[abcMessages.size()];
                            for (int i = 0; i < abcMessages.size(); ++i) {
                                // This cast relies on every message returned for "ABC:Image"
                                // carrying ABCImageMessage content.
                                ABCImageMessage msg = (ABCImageMessage) abcMessages.get(i)
                                        .getMessageContent();
                                // equals compares the Long values, whereas == would compare boxed
                                // references. For example, if the tapped id matches the third
                                // returned message, curPosition becomes 2. If no id matches, the
                                // pager starts at index 0.
                                if (abcMessages.get(i).getMessageId().equals(messageId)) {
                                    curPosition = i;
                                }
                                urls[i] = msg.getUrl();
                            }
                            Intent intent = new Intent(ChatActivityEx.this, ImagePagerActivity.class);

                            // The pager receives the URL array and the start index under these two
                            // keys.
                            intent.putExtra("image_urls", urls);

                            intent.putExtra("image_index", curPosition);

                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(ABCErrorCode abcErrorCode) {

                    }
                });
    }

    @Override
    protected void onItemMessageLongClick(final ABCUIMessage message) {

        ABCMessage msg = message.getMessage();
        if (msg != null) {
            if (msg.getSendStatus() == ABCSendStatus.SENT && msg.getSender() == ABCIMClient
                    .getInstance().getCurUid()) {
            }
        }
    }


    private void delMsg(ABCMessage msg) {
        ABCIMClient.getInstance().removeMessage(new ABCResultCallback<Long[]>() {
            @Override
            public void onSuccess(Long[] longs) {

            }

            @Override
            public void onError(ABCErrorCode abcErrorCode) {

            }
        }, msg.getMessageId());
    }


    private void reCallMsg(ABCMessage msg) {
        // Asks the IM client to recall the given message; the Boolean result and any error are not
        // acted on here.
        ABCIMClient.getInstance().reCallMsg(msg, new ABCResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(ABCErrorCode abcErrorCode) {

            }
        });
    }


    @Override
    protected void showLoading() {

    }

    @Override
    protected void dismissLoading() {

    }


    @Override
    protected ABCImageLoader getImageLoader() {
        // A new loader object is created on each call. It reads imageWidth when loadImage runs,
        // not when the loader is created.
        return new ABCImageLoader() {
            @Override
            public void loadImage(ImageView targetView, String url, float saleRate) {
                if (!TextUtils.isEmpty(url)) {
                    int maxWidth = imageWidth;
                    // A ratio of zero would make maxWidth / saleRate infinite, and NaN would
                    // propagate, so both fall back to 1. Float.compare treats NaN as equal to NaN,
                    // which is why this test can detect it. For example, with imageWidth 600 and
                    // saleRate 1.5 the height is 400; with saleRate 0 the image is 600 by 600.
                    if (Float.compare(saleRate, 0) == 0 || Float.compare(saleRate, Float.NaN) == 0) {
                        saleRate = 1f;
                    }
                    targetView.setMinimumHeight((int) (maxWidth / saleRate));
                    // fitCenter scales the image to fit within the maxWidth-by-height box. A color
                    // placeholder shows while the image loads, and a not-found drawable shows if
                    // the load fails.
                    Glide.with(targetView.getContext()).load(url).fitCenter().error(R.drawable.abc_picture_not_found).placeholder(R.color.abc_msg_date_text_color).override(maxWidth, (int) (maxWidth / saleRate)).into(targetView);
                }
            }

            @Override
            public void loadAvatarImage(CircleImageView targetView, ABCIUser user) {
                // Avatars load with no size override, placeholder or error image.
                Glide.with(targetView.getContext()).load(user.getAvatarUrl()).into(targetView);
            }
        };
    }


    @Override
    public void onFail(int i) {

    }
}
