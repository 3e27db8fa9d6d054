/*
 * Checks the Omni packages against frames built by the frame helper. Requests must serialize to
 * exactly the expected bytes. BasePackage.fromWire must pick the response class by the command
 * byte and decode its payload, and must return null for any malformed or non-response frame.
 */
package de.alrilor.devices.ble.omni.packages;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Omni wire format: [0xA5][key][command][n][n payload bytes][XOR of all bytes before].
 */
public class OmniPackagesTest {

    @Test
    public void requestsAreFramedWithKeyCommandLengthAndChecksum() {
        // KeyRequest goes out with key 0, so for "ok" the frame is A5 00 11 02 6F 6B B2, where the
        // last byte is A5^00^11^02^6F^6B.
        assertArrayEquals(frame(0, 0x11, 'o', 'k'), new KeyRequest("ok").toWire());
        assertArrayEquals(frame(0x37, 0x31), new StatusRequest((byte) 0x37).toWire());
        // Code and Unix time, each big-endian.
        assertArrayEquals(frame(0xC4, 0x21, 0x01, 0x02, 0x03, 0x04, 0x65, 0x43, 0x21, 0xF0),
                new UnlockRequest((byte) 0xC4, 0x01020304, 0x654321F0).toWire());
    }

    @Test
    public void responsesAreDecodedByCommand() {
        assertEquals((byte) 0x9B, ((KeyResponse) BasePackage.fromWire(frame(0, 0x12, 0x9B))).getKey());

        StatusResponse open = (StatusResponse) BasePackage.fromWire(frame(7, 0x32, 1, 0x0F, 0x6E));
        assertTrue(open.isUnlocked());
        // Bytes 0x0F 0x6E read big-endian give 3950 mV, which is 3.95 V.
        assertEquals(3.95f, open.getBatteryVoltage(), 0.0001f);
        // The millivolts are unsigned.
        StatusResponse shut = (StatusResponse) BasePackage.fromWire(frame(7, 0x32, 0, 0x9C, 0x40));
        assertFalse(shut.isUnlocked());
        // 0x9C40 is 40000 mV, which is 40 V; read as a signed short it would be -25536.
        assertEquals(40f, shut.getBatteryVoltage(), 0.0001f);

        assertTrue(((UnlockResponse) BasePackage.fromWire(frame(7, 0x22, 1))).isUnlocked());
        assertFalse(((UnlockResponse) BasePackage.fromWire(frame(7, 0x22, 0))).isUnlocked());
        assertTrue(((LockResponse) BasePackage.fromWire(frame(7, 0x42, 1))).isLocked());
        assertFalse(((LockResponse) BasePackage.fromWire(frame(7, 0x42, 0))).isLocked());
    }

    @Test
    public void anythingButExactlyOneValidLockPackageIsRejected() {
        byte[] good = frame(7, 0x22, 1);
        byte[] badChecksum = good.clone();
        badChecksum[badChecksum.length - 1] ^= 0x01;
        byte[] badStart = good.clone();
        badStart[0] = 0x5A;
        // The checksum is also flipped by A5^5A so the XOR still matches, which leaves the start
        // byte as the only fault in this frame.
        badStart[badStart.length - 1] ^= (byte) (0xA5 ^ 0x5A);

        assertNull(BasePackage.fromWire(badChecksum));
        assertNull(BasePackage.fromWire(badStart));
        assertNull(BasePackage.fromWire(Arrays.copyOf(good, good.length + 1)));
        assertNull(BasePackage.fromWire(Arrays.copyOf(good, good.length - 1)));
        // A status frame with two payload bytes instead of the three that decode above.
        assertNull(BasePackage.fromWire(frame(7, 0x32, 1, 0x0F)));
        // 0x31 is the status request's command, and a request frame must not decode as a response.
        assertNull(BasePackage.fromWire(frame(7, 0x31)));
        assertNull(BasePackage.fromWire(new byte[0]));
        assertNull(BasePackage.fromWire(null));
    }

    private static byte[] frame(int key, int command, int... payload) {
        // Four header bytes plus one checksum byte. The checksum slot starts at zero, so the loop
        // below leaves it holding the XOR of every byte before it.
        byte[] wire = new byte[payload.length + 5];
        wire[0] = (byte) 0xA5;
        wire[1] = (byte) key;
        wire[2] = (byte) command;
        wire[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            wire[4 + i] = (byte) payload[i];
        }
        for (int i = 0; i < wire.length - 1; i++) {
            wire[wire.length - 1] ^= wire[i];
        }
        return wire;
    }

}
