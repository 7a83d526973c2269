package com.melravan.wb20.service;

import com.xxb2.protobuf.WBProtocol.WBCmdPoint;

import java.io.Serializable;

/**
 * A recorded point with its pen state, as handed to playback in batches: state 0 is pen down, a
 * positive state a move and -1 pen up.
 */
public final class PointEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public int state;
    public WBCmdPoint point;

    public PointEntry(int state, WBCmdPoint point) {
        this.state = state;
        this.point = point;
    }
}
