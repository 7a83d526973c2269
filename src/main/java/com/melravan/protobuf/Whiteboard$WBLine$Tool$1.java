/*
 * Maps a wire number to a Tool constant through Tool.valueOf(int), so any number outside 0 to 5
 * gives null.
 */
package com.melravan.protobuf;

import com.google.protobuf.Internal;

class Whiteboard$WBLine$Tool$1 implements Internal.EnumLiteMap<Whiteboard$WBLine$Tool> {
    Whiteboard$WBLine$Tool$1() {
    }

    public Whiteboard$WBLine$Tool findValueByNumber(int number) {
        return Whiteboard$WBLine$Tool.valueOf(number);
    }
}
