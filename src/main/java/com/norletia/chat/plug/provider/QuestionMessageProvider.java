/*
 * Shows a question message as a row with an image and a detail text view. newView inflates one
 * layout for both directions and caches the two views. bindView then loads the image and makes the
 * detail view report clicks.
 */
package com.norletia.chat.plug.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletia.chat.plug.message.QuestionMessage;
import com.norletia.im.kit.processor.ABCRegister;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.messages.ABCMessageListStyle;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.plug.provider.IMessageProvider;
import com.norletia.imkit.views.ABCShapeImageView;
import com.norletia.picqas.R;

@ABCProvider(messageContent = QuestionMessage.class)
@ABCRegister
public class QuestionMessageProvider extends IMessageProvider<QuestionMessage> {


    private TextView tvLookDetail;
    private ABCShapeImageView imageView;

    @Override
    public void bindView(int position, final QuestionMessage messageContent, final ABCUIMessage message) {
        if (imageLoader != null) {
            imageLoader.loadImage(imageView, messageContent.imageUrl, 1.0F);
        }


        // Only the detail text is clickable, and a tap reaches the message listener as an ordinary
        // message click.
        tvLookDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgListener != null) {
                    msgListener.onMessageClick(message);
                }
            }
        });
    }

    /**
     * The side flag is ignored, so sent and received questions share one layout.
     */
    @Override
    public View newView(final ViewGroup viewGroup, boolean bool) {

        final View contentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_question, viewGroup, false);
        tvLookDetail = (TextView) contentView.findViewById(R.id.tv_look_detail);
        imageView = (ABCShapeImageView) contentView.findViewById(R.id.iv_img);
        return contentView;
    }

    /**
     * Left empty, so list style settings have no effect on this row.
     */
    @Override
    public void applyStyle(ABCMessageListStyle messageListStyle) {

    }
}
