package com.norletia.im.core.handler;

/**
 * Keeps the sync keys that tell the server which messages the client already has: one for the
 * user's own messages and one per group.
 */
public interface SyncKeyHandler {

    boolean setSyncKey(long syncKey);

    boolean putGroupSyncKey(String groupId, long key);
}
