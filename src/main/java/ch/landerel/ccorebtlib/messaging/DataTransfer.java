package ch.landerel.ccorebtlib.messaging;

import java.util.Arrays;

/**
 * One frame of a file the car sends. Frames carry no header, only the type byte.
 *
 * <ul>
 *     <li>Byte 0: {@link MessageType#DATA_TRANSFER}</li>
 *     <li>Bytes 1 - 2: Index of the frame, big endian, from 0</li>
 *     <li>Bytes 3 - 4: Number of frames, big endian</li>
 *     <li>Bytes 5 - end: Data</li>
 * </ul>
 */
public class DataTransfer {

    public static final int HEADER_LENGTH = 5;

    public final int index;
    public final int count;
    public final byte[] data;

    public DataTransfer(byte[] raw) {
        if (raw.length < HEADER_LENGTH) {
            this.index = 0;
            this.count = 0;
            this.data = new byte[0];
            return;
        }
        this.index = ((raw[1] & 0xFF) << 8) | (raw[2] & 0xFF);
        this.count = ((raw[3] & 0xFF) << 8) | (raw[4] & 0xFF);
        this.data = Arrays.copyOfRange(raw, HEADER_LENGTH, raw.length);
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * True for the last frame, and for a malformed frame that announces no frames.
     */
    public boolean isLast() {
        return index + 1 >= count;
    }
}
