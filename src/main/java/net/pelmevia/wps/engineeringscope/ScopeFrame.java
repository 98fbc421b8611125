/*
 * One frame of a device's scope server: 1028 bytes, little-endian. A 4-byte header (the number of
 * samples per channel, then the number of channels, two shorts) is followed by 1024 bytes of
 * 32-bit samples, channel after channel in the order the channels were requested. With two
 * channels a frame holds 128 samples of each; the bytes after the last channel's samples are
 * padding.
 */
package net.pelmevia.wps.engineeringscope;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ScopeFrame {

    public static final int SIZE = 1028;
    private static final int HEADER = 4;

    private final int numberOfSamples;
    private final List<ByteBuffer> channelBufferList = new ArrayList<>();

    public ScopeFrame(byte[] frame) {
        ByteBuffer header = ByteBuffer.wrap(frame, 0, HEADER).order(ByteOrder.LITTLE_ENDIAN);
        numberOfSamples = header.getShort();
        int channels = header.getShort();
        for (int channel = 0; channel < channels; channel++) {
            int offset = HEADER + channel * numberOfSamples * Integer.BYTES;
            channelBufferList.add(ByteBuffer.wrap(frame, offset, numberOfSamples * Integer.BYTES).slice()
                    .order(ByteOrder.LITTLE_ENDIAN));
        }
    }

    /**
     * One buffer per channel, positioned at its first sample.
     */
    public List<ByteBuffer> getChannelBufferList() {
        return channelBufferList;
    }

    public int getNumberOfSamples() {
        return numberOfSamples;
    }
}
