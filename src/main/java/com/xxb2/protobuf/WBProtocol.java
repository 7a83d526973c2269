package com.xxb2.protobuf;

import java.io.Serializable;

/**
 * Messages of the wb20 whiteboard protocol. Only the point command is used: the board builds one
 * per touch and the record file stores them.
 */
public final class WBProtocol {

    private WBProtocol() {
    }

    /**
     * One pen point: x and y on the board and the time in milliseconds since recording started.
     * Immutable; build it with newBuilder(). Serializable, because playback passes points inside
     * Bundles.
     */
    public static final class WBCmdPoint implements Serializable {
        private static final long serialVersionUID = 1L;

        private final float x;
        private final float y;
        private final int timestamp;

        private WBCmdPoint(Builder builder) {
            this.x = builder.x;
            this.y = builder.y;
            this.timestamp = builder.timestamp;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private float x;
            private float y;
            private int timestamp;

            private Builder() {
            }

            public Builder setX(float value) {
                this.x = value;
                return this;
            }

            public Builder setY(float value) {
                this.y = value;
                return this;
            }

            public Builder setTimestamp(int value) {
                this.timestamp = value;
                return this;
            }

            public WBCmdPoint build() {
                return new WBCmdPoint(this);
            }
        }
    }
}
