package de.alrilor.devices.ble.i_lockit_v2;

import android.bluetooth.BluetoothGatt;
import android.util.Base64;

import de.alrilor.devices.ble.i_lockit_common.ILockitGattCallback;
import de.alrilor.devices.ble.sequencer.Eventually;
import de.alrilor.devices.ble.sequencer.Notify;
import de.alrilor.devices.ble.sequencer.Read;
import de.alrilor.devices.ble.sequencer.Write;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * i-Lock-it v2: instead of sending a fixed secret, it answers the challenge the lock hands out on
 * each connection with HMAC-SHA256(key, seed + challenge), cut to its first 16 bytes. Commands and
 * state values are the same as in v1.
 */
public class GattCallback extends ILockitGattCallback {

    private static final String MAC_ALGORITHM = "HmacSHA256";
    private static final int RESPONSE_LENGTH = 16;

    private final byte[] key;
    private final byte[] seed;

    protected GattCallback(String key, String seed) {
        // The key comes Base64 encoded, like the v1 device secret; the seed is used as text.
        this.key = Base64.decode(key, Base64.DEFAULT);
        this.seed = seed.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void setLockState(boolean lock) {
        if (lock) {
            enqueue(new Write(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.ACTIVATE_LOCK_CHARACTERISTICS, new byte[]{0x02}).annotate("Write lock command"));
        } else {
            enqueue(new Write(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.ACTIVATE_LOCK_CHARACTERISTICS, new byte[]{0x01}).annotate("Write unlock command"));
        }
    }

    @Override
    protected void initialize(BluetoothGatt gatt) {
        // Everything else waits for the answer to the challenge, so it is queued from there.
        enqueue(gatt, new Read(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.LOCK_CHALLENGE_CHARACTERISTICS).with(this::authenticate).annotate("Read challenge"));
    }

    private void authenticate(BluetoothGatt gatt, byte[] challenge) {
        enqueue(gatt, new Write(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.LOCK_AUTHENTICATION_CHARACTERISTICS, getChallengeResponse(challenge)).annotate("Write challenge response"));

        enqueue(gatt, new Read(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.LOCK_STATE_CHARACTERISTICS).with(this::interpretLockState).annotate("Read initial lock state"));
        enqueue(gatt, new Read(UUIDS.LOCK_BATTERY_SERVICE, UUIDS.LOCK_BATTERY_LEVEL_CHARACTERISTICS).with(this::interpretBatteryLevel).annotate("Read initial battery level"));

        enqueue(gatt, new Notify(UUIDS.LOCK_CONTROL_SERVICE, UUIDS.LOCK_STATE_CHARACTERISTICS).with(this::interpretLockState).annotate("Listen for lock state updates"));
        enqueue(gatt, new Notify(UUIDS.LOCK_BATTERY_SERVICE, UUIDS.LOCK_BATTERY_LEVEL_CHARACTERISTICS).with(this::interpretBatteryLevel).annotate("Listen for battery level updates"));

        enqueue(gatt, new Eventually().with((g, b) -> connectionReady(g)));
    }

    private byte[] getChallengeResponse(byte[] challenge) {
        try {
            Mac mac = Mac.getInstance(MAC_ALGORITHM);
            mac.init(new SecretKeySpec(key, MAC_ALGORITHM));
            mac.update(seed);
            mac.update(challenge);
            return Arrays.copyOf(mac.doFinal(), RESPONSE_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HmacSHA256 is not available", e);
        }
    }

}
