/*
 * Carries a board id; the constructor stores the given string unchanged, including null.
 */
package com.norletia.picqas.event;

/**
 * wb close events
 *
 */
public class CloseWb {
    public String boardId;

    public CloseWb(String data) {
        this.boardId = data;
    }
}
