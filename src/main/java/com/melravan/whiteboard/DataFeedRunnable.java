/*
 * Copies the bytes last received from the pen into the draw fragment's packet buffer, then hands
 * every whole 6-byte packet to DrawFragment2.parsePenData. Any leftover bytes move to the front of
 * the buffer so the next run can complete them. In data mode 1 the whole received array is
 * payload. In data mode 0 only arrays whose first byte has its top bit clear are used, and that
 * first byte gives the payload length. The buffer and its fill count live on the owner's
 * drawFragment and carry over from one run to the next.
 */
package com.melravan.whiteboard;

import yf.ble.smart.yfblesmartpen.protocol.PenProtocol;

final class DataFeedRunnable implements Runnable {
    final DrawHost owner;

    DataFeedRunnable(DrawHost drawHost) {
        this.owner = drawHost;
    }

    @Override
    public final void run() {
        if (DrawFragment2.receivedData != null && DrawFragment2.receivedData.length > 0) {
            int i;
            int i2;
            if (PenProtocol.dataMode == 1) {
                // The copy is capped by the free space left in packetBuffer, and bytes beyond it
                // are dropped. Example: a 64-byte buffer holding 60 bytes takes only 4 of 10
                // received bytes.
                int length = Math.min(DrawFragment2.receivedData.length,
                        this.owner.drawFragment.packetBuffer.length - this.owner.drawFragment.packetBufferLength);
                for (i = 0; i < length; i++) {
                    this.owner.drawFragment.packetBuffer[this.owner.drawFragment.packetBufferLength + i] = DrawFragment2.receivedData[i];
                }
				System.out.println();
				
                this.owner.drawFragment.packetBufferLength = length + this.owner.drawFragment.packetBufferLength;
				
                // trimPacketBuffer runs before whole packets are counted, so the count uses
                // whatever length it leaves.
                this.owner.drawFragment.trimPacketBuffer();
				
                // Hand over whole 6-byte packets and keep the remainder at the buffer start
                if (this.owner.drawFragment.packetBufferLength >= 6) {
                    // Example: packetBufferLength 14 hands on 12 bytes, moves bytes 12 and 13 to the
                    // front and leaves packetBufferLength at 2.
                    i2 = this.owner.drawFragment.packetBufferLength - this.owner.drawFragment.packetBufferLength % 6;
                    DrawFragment2.parsePenData(this.owner.drawFragment, this.owner.drawFragment.packetBuffer, i2);
                    i = 0;
                    while (i < this.owner.drawFragment.packetBufferLength % 6) {
                        this.owner.drawFragment.packetBuffer[i] = this.owner.drawFragment.packetBuffer[i2 + i];
                        i++;
                    }
                    this.owner.drawFragment.packetBufferLength %= 6;
                }
            } else if (PenProtocol.dataMode == 0 && (DrawFragment2.receivedData[0] & 128) == 0) {
                // The first byte holds the payload length
                i = Math.min(DrawFragment2.receivedData[0], DrawFragment2.receivedData.length - 1);
                i = Math.min(i, this.owner.drawFragment.packetBuffer.length - this.owner.drawFragment.packetBufferLength);
				
                for (i2 = 0; i2 < i; i2++) {
                    this.owner.drawFragment.packetBuffer[this.owner.drawFragment.packetBufferLength + i2] = DrawFragment2.receivedData[i2 + 1];
                }
				System.out.println();
				
                this.owner.drawFragment.packetBufferLength += i;
                this.owner.drawFragment.trimPacketBuffer();
                if (this.owner.drawFragment.packetBufferLength >= 6) {
                    // Same split as in mode 1: 13 buffered bytes parse 12 and keep 1.
                    i2 = this.owner.drawFragment.packetBufferLength - this.owner.drawFragment.packetBufferLength % 6;
					
                    DrawFragment2.parsePenData(this.owner.drawFragment, this.owner.drawFragment.packetBuffer, i2);
                    for (i = 0; i < this.owner.drawFragment.packetBufferLength % 6; i++) {
                        this.owner.drawFragment.packetBuffer[i] = this.owner.drawFragment.packetBuffer[i2 + i];
                    }
					
                    this.owner.drawFragment.packetBufferLength %= 6;
                }
            }
        }
    }
}
