package com.norletia.imkit.listener;

/**
 * Hears clicks on the sender avatars of the chat list.
 */
public interface ABCOnUserAvatarListener<MESSAGE> {

    void onAvatarClick(MESSAGE message);

    /**
     * @return true when the long click was consumed
     */
    boolean onAvatarLongClick(MESSAGE message);
}
