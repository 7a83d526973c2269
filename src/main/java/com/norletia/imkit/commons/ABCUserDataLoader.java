package com.norletia.imkit.commons;

import com.norletia.im.mo.ABCIUser;

/**
 * Gives the user to show for a message sender, e.g. from a cache of fresher user data.
 */
public interface ABCUserDataLoader {

    /**
     * @param uid  the sender's id
     * @param user the user info the message carries, may be null
     * @return the user to show
     */
    ABCIUser getUserInfoData(String uid, ABCIUser user);
}
