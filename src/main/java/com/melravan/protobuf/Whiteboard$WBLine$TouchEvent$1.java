/*
 * Maps a wire number to a TouchEvent constant through TouchEvent.valueOf(int), returning null for
 * numbers outside 0 to 3.
 */
package com.melravan.protobuf;

import com.google.protobuf.Internal;

class Whiteboard$WBLine$TouchEvent$1 implements Internal.EnumLiteMap<Whiteboard$WBLine$TouchEvent> {
    Whiteboard$WBLine$TouchEvent$1() {
    }

    public Whiteboard$WBLine$TouchEvent findValueByNumber(int number) {
        return Whiteboard$WBLine$TouchEvent.valueOf(number);
    }
}
