package com.norletia.imkit.commons;

import android.widget.ImageView;

import com.norletia.im.mo.ABCIUser;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Loads the pictures of the chat list; the chat screen supplies it.
 */
public interface ABCImageLoader {

    /**
     * @param scale width divided by height of the picture, for sizing the view before it loads
     */
    void loadImage(ImageView imageView, String url, float scale);

    void loadAvatarImage(CircleImageView avatarView, ABCIUser user);
}
