// Stand-in for an i-Lock-it v2 bike lock: hands out a challenge per connection and expects
// HMAC-SHA256(key, seed + challenge), first 16 bytes, as the answer.
package standins.locks;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ILockItV2Lock extends ILockItLock {

    public static final UUID CONTROL_SERVICE = UUID.fromString("49478296-0001-4923-a54d-b8927bd9d98d");
    public static final UUID ACTIVATE = UUID.fromString("49478296-0002-4923-a54d-b8927bd9d98d");
    public static final UUID CHALLENGE = UUID.fromString("49478296-0003-4923-a54d-b8927bd9d98d");
    public static final UUID AUTHENTICATION = UUID.fromString("49478296-0004-4923-a54d-b8927bd9d98d");
    public static final UUID STATE = UUID.fromString("49478296-0005-4923-a54d-b8927bd9d98d");

    private final byte[] key;
    private final byte[] seed;
    private final BluetoothGattCharacteristic challenge;
    private final Random random = new Random();

    public ILockItV2Lock(String address, byte[] key, String seed, boolean locked, int batteryPercent) {
        super(address, CONTROL_SERVICE, ACTIVATE, AUTHENTICATION, STATE, locked, batteryPercent);
        this.key = key.clone();
        this.seed = seed.getBytes(StandardCharsets.UTF_8);
        this.challenge = addCharacteristic(getServices().get(0), CHALLENGE, BluetoothGattCharacteristic.PROPERTY_READ);
    }

    @Override
    protected void onConnected() {
        super.onConnected();
        byte[] fresh = new byte[8];
        random.nextBytes(fresh);
        update(challenge, fresh);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected boolean isAuthentic(byte[] value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            mac.update(seed);
            mac.update(challenge.getValue());
            return MessageDigest.isEqual(Arrays.copyOf(mac.doFinal(), 16), value);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

}
