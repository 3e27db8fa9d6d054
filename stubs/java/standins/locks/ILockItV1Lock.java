// Stand-in for an i-Lock-it v1 bike lock: authenticates by its fixed device secret.
package standins.locks;

import java.util.Arrays;
import java.util.UUID;

public class ILockItV1Lock extends ILockItLock {

    public static final UUID CONTROL_SERVICE = UUID.fromString("3c6479b6-0001-4c35-820d-19f634dc60cf");
    public static final UUID ACTIVATE = UUID.fromString("3c6479b6-0002-4c35-820d-19f634dc60cf");
    public static final UUID AUTHENTICATION = UUID.fromString("3c6479b6-0003-4c35-820d-19f634dc60cf");
    public static final UUID STATE = UUID.fromString("3c6479b6-0004-4c35-820d-19f634dc60cf");

    private final byte[] secret;

    public ILockItV1Lock(String address, byte[] secret, boolean locked, int batteryPercent) {
        super(address, CONTROL_SERVICE, ACTIVATE, AUTHENTICATION, STATE, locked, batteryPercent);
        this.secret = secret.clone();
    }

    @Override
    protected boolean isAuthentic(byte[] value) {
        return Arrays.equals(secret, value);
    }

}
