/*
 * Holds one local search hit: a conversation and how many of its messages matched. The no-argument
 * constructor leaves the conversation null and the count 0, to be filled through the setters.
 */
package com.norletia.im.mo;

import com.norletia.im.core.message.conversation.ABCConversation;

/**
 * One conversation found by a local search, with the number of its messages that match.
 */
public class ABCSearchConversationResult {
    private ABCConversation conversation;
    /**
     * Count of matching messages within this one conversation, not across the whole search.
     */
    private int matchCount;

    public ABCSearchConversationResult() {
    }

    public ABCSearchConversationResult(ABCConversation conversation, int matchCount) {
        this.conversation = conversation;
        this.matchCount = matchCount;
    }

    public ABCConversation getConversation() {
        return conversation;
    }

    public void setConversation(ABCConversation conversation) {
        this.conversation = conversation;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }
}
