/*
 * Stands in for the car's Bluetooth box ("c.core"), a device that is not rebuilt: the device side
 * of the car library's GATT protocol, as the library's BLEConfig, messaging and memdump classes
 * define it. It advertises (service UUID, name, manufacturer data), hosts the box's service, takes
 * the session setup and the ready handshake, and answers each request from the car state it keeps:
 * login, logout, end reservation, vehicle data (memdump version 8), the ECDH key exchange with
 * AES-GCM encryption afterwards, and the transfer of its log file.
 *
 * It is plain Android code: a test puts it behind Robolectric's Bluetooth shadows by handing the
 * stack the callback link() returns (see the library's tests).
 */
package standins.landerel;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import standins.GattRelay;
import standins.GattRelay.Outbox;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CarBox {

    public static final UUID SERVICE = UUID.fromString("6c616e64-0001-4c2e-8c6f-72652d627431");
    public static final UUID STATUS_APP = UUID.fromString("6c616e64-0002-4c2e-8c6f-72652d627431");
    public static final UUID STATUS_CCORE_BT = UUID.fromString("6c616e64-0003-4c2e-8c6f-72652d627431");
    public static final UUID COMMAND_TO_VEHICLE = UUID.fromString("6c616e64-0004-4c2e-8c6f-72652d627431");
    public static final UUID COMMAND_TO_VEHICLE_READY = UUID.fromString("6c616e64-0005-4c2e-8c6f-72652d627431");
    public static final UUID COMMAND_FROM_VEHICLE = UUID.fromString("6c616e64-0006-4c2e-8c6f-72652d627431");
    public static final UUID COMMAND_FROM_VEHICLE_READY = UUID.fromString("6c616e64-0007-4c2e-8c6f-72652d627431");
    public static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int REMOTE_FUNCTION = 0x10;
    private static final int REMOTE_FUNCTION_ANSWER = 0x11;
    private static final int VEHICLE_DATA = 0x20;
    private static final int VEHICLE_DATA_RESPONSE = 0x21;
    private static final int START_FILE_TRANSFER = 0x40;
    private static final int DATA_TRANSFER = 0x41;
    private static final int LOGIN = 0x01;
    private static final int LOGOUT = 0x02;
    private static final int END_RES = 0x03;
    private static final int GROUP_PUBLIC_KEY = 0x07;
    private static final int FRAME_SIZE = 160;

    // The car's state; tests and the start script set it directly.
    public final String address;
    public final String name;
    public final int organisationId;
    public final int vehicleId;
    public final int serialNumber;
    /** Firmware version in the advertisement: 4 and up exchange keys and encrypt. */
    public final int version;
    public boolean loggedIn;
    public boolean ignitionOn;
    public boolean keyInCar = true;
    public boolean chargeCablePlugged;
    public boolean reservationEnded;
    /** The reservation the box accepts a login for; null accepts any. */
    public Integer reservationId;
    public int fuelLevel = 76;
    public long mileageKm = 48210;
    public double latitude = 47.3769;
    public double longitude = 8.5417;
    public int fuelCardPin = 4711;
    /** Bit 0-2: fuel cards 1-3 present; bit 4-6: they have a PIN. */
    public int fuelCards = 0x11;
    public byte[] logFile = "c.core log\n".getBytes(StandardCharsets.UTF_8);
    /** A box that has hung takes messages but never confirms them. */
    public boolean confirmsMessages = true;
    /** A faulty box: its public key is not a point of the curve, or its next encrypted answers have a flipped byte. */
    public boolean sendsUnusableKey;
    public int tamperedAnswers;

    // What the box saw, for tests.
    public final List<Integer> receivedTypes = new ArrayList<>();
    public int encryptedMessagesReceived;

    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Outbox outbox = new Outbox();
    private final Deque<byte[]> outgoing = new ArrayDeque<>();
    private final SecureRandom random = new SecureRandom();
    private final BluetoothGattCharacteristic statusCCoreBT;
    private final BluetoothGattCharacteristic commandToVehicle;
    private final BluetoothGattCharacteristic commandToVehicleReady;
    private final BluetoothGattCharacteristic commandFromVehicle;
    private final BluetoothGattCharacteristic commandFromVehicleReady;
    private BluetoothGatt gatt;
    private BluetoothGattCallback client;
    private byte[] incoming;
    private boolean answerShown;
    private byte[] sharedSecret;
    private long loginMileage;
    private long loginTime;
    private int loginReservation;
    private String loginUser = "";

    public CarBox(String address, String name, int organisationId, int vehicleId, int serialNumber, int version) {
        this.address = address;
        this.name = name;
        this.organisationId = organisationId;
        this.vehicleId = vehicleId;
        this.serialNumber = serialNumber;
        this.version = version;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        add(service, STATUS_APP, BluetoothGattCharacteristic.PROPERTY_WRITE);
        statusCCoreBT = add(service, STATUS_CCORE_BT, BluetoothGattCharacteristic.PROPERTY_READ);
        commandToVehicle = add(service, COMMAND_TO_VEHICLE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        commandToVehicleReady = add(service, COMMAND_TO_VEHICLE_READY, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        commandFromVehicle = add(service, COMMAND_FROM_VEHICLE, BluetoothGattCharacteristic.PROPERTY_READ);
        commandFromVehicleReady = add(service, COMMAND_FROM_VEHICLE_READY, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        resetSession();
    }

    public String getAddress() {
        return address;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    public List<BluetoothGattCharacteristic> getNotifyingCharacteristics() {
        List<BluetoothGattCharacteristic> notifying = new ArrayList<>();
        for (BluetoothGattCharacteristic characteristic : services.get(0).getCharacteristics()) {
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                notifying.add(characteristic);
            }
        }
        return notifying;
    }

    /** True once a key exchange has given this connection a shared secret. */
    public boolean isEncrypting() {
        return sharedSecret != null;
    }

    /**
     * The advertisement: flags, the service UUID, the complete name and the manufacturer data
     * (company id, flags, serial, vehicle, organisation, version; big endian).
     */
    public byte[] advertisement() {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2);
        ad.write(0x01);
        ad.write(0x06);
        ad.write(17);
        ad.write(0x07);
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        ad.write(uuid.array(), 0, 16);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ad.write(nameBytes.length + 1);
        ad.write(0x09);
        ad.write(nameBytes, 0, nameBytes.length);
        ByteBuffer data = ByteBuffer.allocate(13);
        data.put((byte) 0x4C).put((byte) 0x43).put((byte) 0);
        data.put((byte) (serialNumber >>> 16)).put((byte) (serialNumber >>> 8)).put((byte) serialNumber);
        data.putInt(vehicleId);
        data.putShort((short) organisationId);
        data.put((byte) version);
        ad.write(14);
        ad.write(0xFF);
        ad.write(data.array(), 0, 13);
        return ad.toByteArray();
    }

    /**
     * Takes a new GATT client. Returns the callback the stack must call instead of the client's.
     */
    public BluetoothGattCallback link(BluetoothGatt gatt, BluetoothGattCallback client) {
        this.gatt = gatt;
        this.client = client;
        return new Link(client);
    }

    private BluetoothGattCharacteristic add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    @SuppressWarnings("deprecation")
    private void resetSession() {
        statusCCoreBT.setValue(new byte[] {1});
        commandToVehicle.setValue(new byte[0]);
        commandToVehicleReady.setValue(new byte[] {0});
        commandFromVehicle.setValue(new byte[] {0});
        commandFromVehicleReady.setValue(new byte[] {0});
        for (BluetoothGattCharacteristic characteristic : getNotifyingCharacteristics()) {
            characteristic.getDescriptor(CLIENT_CONFIGURATION).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        incoming = null;
        outgoing.clear();
        answerShown = false;
        sharedSecret = null;
    }

    // region GATT

    private void onWrite(UUID uuid, byte[] value) {
        if (uuid.equals(COMMAND_TO_VEHICLE)) {
            incoming = value;
        } else if (uuid.equals(COMMAND_TO_VEHICLE_READY) && Arrays.equals(value, new byte[] {1}) && incoming != null && confirmsMessages) {
            byte[] message = incoming;
            incoming = null;
            // The message is taken: confirm, then answer.
            notifyValue(commandToVehicleReady, new byte[] {0});
            outgoing.addAll(process(message));
            showNextAnswer();
        } else if (uuid.equals(COMMAND_FROM_VEHICLE_READY) && Arrays.equals(value, new byte[] {0})) {
            answerShown = false;
            showNextAnswer();
        }
    }

    /** One answer at a time: the next one waits until the app has reset the ready flag. */
    @SuppressWarnings("deprecation")
    private void showNextAnswer() {
        if (answerShown || outgoing.isEmpty()) {
            return;
        }
        answerShown = true;
        commandFromVehicle.setValue(outgoing.poll());
        notifyValue(commandFromVehicleReady, new byte[] {1});
    }

    @SuppressWarnings("deprecation")
    private void notifyValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        BluetoothGattDescriptor configuration = characteristic.getDescriptor(CLIENT_CONFIGURATION);
        if (client == null || configuration == null
                || !Arrays.equals(configuration.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return;
        }
        BluetoothGatt gatt = this.gatt;
        BluetoothGattCallback client = this.client;
        byte[] sent = value.clone();
        outbox.deliver(() -> client.onCharacteristicChanged(gatt, characteristic, sent));
    }

    private final class Link extends GattRelay {

        Link(BluetoothGattCallback app) {
            super(app, outbox);
        }

        @Override
        protected boolean connectionChanged(int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED || newState == BluetoothProfile.STATE_DISCONNECTED) {
                resetSession();
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                client = null;
            }
            return true;
        }

        @Override
        protected int written(UUID characteristic, byte[] value, int status) {
            onWrite(characteristic, value);
            return status;
        }
    }

    // endregion

    // region Messages

    private List<byte[]> process(byte[] raw) {
        byte[] message = decrypt(raw);
        int type = message[0] & 0xFF;
        receivedTypes.add(type);
        List<byte[]> answers = new ArrayList<>();
        switch (type) {
            case REMOTE_FUNCTION:
                answers.add(encrypt(remoteFunction(message)));
                break;
            case VEHICLE_DATA:
                answers.add(vehicleData(message));
                break;
            case START_FILE_TRANSFER:
                answers.add(encrypt(header(START_FILE_TRANSFER, message, new byte[] {1, 0}, Arrays.copyOfRange(message, 16, 20))));
                int count = Math.max(1, (logFile.length + FRAME_SIZE - 1) / FRAME_SIZE);
                for (int i = 0; i < count; i++) {
                    byte[] chunk = Arrays.copyOfRange(logFile, i * FRAME_SIZE, Math.min(logFile.length, (i + 1) * FRAME_SIZE));
                    byte[] frame = new byte[5 + chunk.length];
                    frame[0] = (byte) DATA_TRANSFER;
                    frame[1] = (byte) (i >>> 8);
                    frame[2] = (byte) i;
                    frame[3] = (byte) (count >>> 8);
                    frame[4] = (byte) count;
                    System.arraycopy(chunk, 0, frame, 5, chunk.length);
                    answers.add(encrypt(frame));
                }
                break;
            default:
                break;
        }
        return answers;
    }

    /** Login, logout and end reservation, with the result codes of the box. */
    private byte[] remoteFunction(byte[] message) {
        int function = message[20] & 0xFF;
        byte[] parameters = message.length > 35 ? Arrays.copyOfRange(message, 35, message.length) : new byte[0];
        int result;
        if (function == LOGIN) {
            int reservation = parameters.length >= 4 ? ByteBuffer.wrap(parameters, 0, 4).getInt() : 0;
            if (loggedIn) {
                result = 0x24;
            } else if (ignitionOn) {
                result = 0x20;
            } else if (reservationEnded || (reservationId != null && reservationId != reservation)) {
                result = 0x25;
            } else {
                loggedIn = true;
                loginMileage = mileageKm;
                loginTime = System.currentTimeMillis() / 1000L;
                loginReservation = reservation;
                loginUser = new String(parameters, Math.min(4, parameters.length), Math.max(0, parameters.length - 4), StandardCharsets.UTF_8);
                result = 0x00;
            }
        } else if (function == LOGOUT) {
            if (!loggedIn) {
                result = 0x24;
            } else if (ignitionOn) {
                result = 0x25;
            } else if (!keyInCar) {
                result = 0x2A;
            } else {
                loggedIn = false;
                result = 0x00;
            }
        } else if (function == END_RES) {
            if (reservationEnded) {
                result = 0x27;
            } else if (!keyInCar) {
                result = 0x24;
            } else if (ignitionOn) {
                result = 0x25;
            } else {
                loggedIn = false;
                reservationEnded = true;
                result = 0x00;
            }
        } else {
            result = 0xFF;
        }
        byte[] body = new byte[20];
        System.arraycopy(message, 16, body, 0, 4);
        body[4] = (byte) function;
        body[19] = (byte) result;
        return header(REMOTE_FUNCTION_ANSWER, message, body, null);
    }

    /** Answers the requested groups with a memdump of version 8; a public key starts the encryption. */
    private byte[] vehicleData(byte[] message) {
        int groupCount = message[20] & 0xFF;
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < groupCount; i++) {
            groups.add(message[21 + i] & 0xFF);
        }
        int offset = 21 + groupCount;
        int sendLength = ((message[offset] & 0xFF) << 8) | (message[offset + 1] & 0xFF);
        byte[] remoteKey = null;
        int position = offset + 2;
        while (position + 3 <= offset + 2 + sendLength) {
            int group = message[position] & 0xFF;
            int length = (message[position + 1] & 0xFF) | ((message[position + 2] & 0xFF) << 8);
            if (group == GROUP_PUBLIC_KEY && length == 64) {
                remoteKey = Arrays.copyOfRange(message, position + 3, position + 3 + 64);
            }
            position += 3 + length;
        }

        ByteBuffer memdump = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        memdump.putShort((short) 8);
        byte[] newSecret = null;
        for (int group : groups) {
            if (group == GROUP_PUBLIC_KEY) {
                if (remoteKey == null) {
                    continue;
                }
                byte[][] exchange = keyExchange(remoteKey);
                if (exchange == null) {
                    continue;
                }
                newSecret = sendsUnusableKey ? null : exchange[1];
                putGroup(memdump, group, sendsUnusableKey ? new byte[64] : exchange[0]);
            } else {
                byte[] body = group(group);
                if (body != null) {
                    putGroup(memdump, group, body);
                }
            }
        }
        byte[] data = Arrays.copyOf(memdump.array(), memdump.position());
        byte[] body = new byte[8 + data.length];
        System.arraycopy(message, 16, body, 0, 4);
        ByteBuffer.wrap(body, 4, 4).putInt(data.length);
        System.arraycopy(data, 0, body, 8, data.length);
        byte[] answer = header(VEHICLE_DATA_RESPONSE, message, body, null);
        if (newSecret != null) {
            // The answer that carries the box's key goes in clear; encryption starts after it.
            sharedSecret = newSecret;
            return answer;
        }
        return encrypt(answer);
    }

    private byte[] group(int group) {
        ByteBuffer body = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        int ignition = ignitionOn ? 2 : 1;
        int charge = chargeCablePlugged ? 3 : 1;
        switch (group) {
            case 0x01:
                body.put((byte) (loggedIn ? 1 : 0)).put((byte) fuelLevel).putInt((int) (mileageKm - loginMileage)).put((byte) 0);
                break;
            case 0x02:
                body.put((byte) ignition).put((byte) charge).put((byte) (keyInCar ? 1 : 0)).put((byte) fuelCards).putShort((short) fuelCardPin);
                break;
            case 0x03:
                body.put((byte) (keyInCar ? 1 : 0)).put((byte) fuelCards).putShort((short) fuelCardPin);
                break;
            case 0x04:
                putPosition(body);
                break;
            case 0x05:
                body.put((byte) fuelLevel).put((byte) 0xFF).putInt((int) mileageKm).put((byte) 0)
                        .put((byte) ignition).put((byte) charge)
                        .put((byte) (loggedIn ? 1 : 0)).put((byte) (loggedIn ? 1 : 0)).put((byte) 0).put((byte) 0)
                        .put((byte) (loggedIn ? 2 : 1)).put((byte) 0)
                        .put((byte) 2).put((byte) 24).put((byte) 1).put((byte) 3)
                        .put((byte) 1);
                putPosition(body);
                break;
            case 0x06:
                if (!loggedIn) {
                    return null;
                }
                byte[] user = Arrays.copyOf(loginUser.getBytes(StandardCharsets.UTF_8), 8);
                body.putInt((int) loginTime).put((byte) 8).put(user).putShort((short) 1000)
                        .putInt(loginReservation).putInt((int) (mileageKm - loginMileage)).put((byte) 0).put((byte) 1);
                break;
            case 0x08:
                body.put((byte) (loggedIn ? 1 : 0));
                break;
            default:
                return null;
        }
        return Arrays.copyOf(body.array(), body.position());
    }

    private void putPosition(ByteBuffer body) {
        body.putInt((int) (System.currentTimeMillis() / 1000L))
                .putInt((int) Math.round(latitude * 1e7))
                .putInt((int) Math.round(longitude * 1e7));
    }

    private static void putGroup(ByteBuffer memdump, int group, byte[] body) {
        memdump.put((byte) group).putShort((short) body.length).put(body);
    }

    /** Header of an answer: type, the request's index, organisation and vehicle; then the body. */
    private byte[] header(int type, byte[] request, byte[] body, byte[] extra) {
        byte[] result = new byte[16 + body.length + (extra != null ? extra.length : 0)];
        result[0] = (byte) type;
        result[3] = request[3];
        result[4] = request[4];
        result[5] = (byte) ((organisationId >>> 8) & 0x7F);
        result[6] = (byte) organisationId;
        result[9] = (byte) ((vehicleId >>> 16) & 0x0F);
        result[10] = (byte) (vehicleId >>> 8);
        result[11] = (byte) vehicleId;
        if (extra != null) {
            System.arraycopy(extra, 0, result, 16, extra.length);
            System.arraycopy(body, 0, result, 16 + extra.length, body.length);
        } else {
            System.arraycopy(body, 0, result, 16, body.length);
        }
        return result;
    }

    // endregion

    // region Crypto (P-256 ECDH; AES-256-GCM with key SHA-256(secret), as the library's MessageCrypto)

    /** Returns {box public key x|y, shared secret}, or null for an unusable key. */
    private byte[][] keyExchange(byte[] remote) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair keyPair = generator.generateKeyPair();
            ECPublicKey own = (ECPublicKey) keyPair.getPublic();
            PublicKey remoteKey = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(
                    new ECPoint(new BigInteger(1, Arrays.copyOfRange(remote, 0, 32)), new BigInteger(1, Arrays.copyOfRange(remote, 32, 64))),
                    own.getParams()));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(remoteKey, true);
            byte[] key = new byte[64];
            System.arraycopy(fixed(own.getW().getAffineX()), 0, key, 0, 32);
            System.arraycopy(fixed(own.getW().getAffineY()), 0, key, 32, 32);
            return new byte[][] {key, agreement.generateSecret()};
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static byte[] fixed(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] result = new byte[32];
        int length = Math.min(32, bytes.length);
        System.arraycopy(bytes, bytes.length - length, result, 32 - length, length);
        return result;
    }

    private int headerLength(byte[] data) {
        return (data[0] & 0xFF) == DATA_TRANSFER ? 1 : Math.min(16, data.length);
    }

    private byte[] encrypt(byte[] plain) {
        if (sharedSecret == null) {
            return plain;
        }
        try {
            byte[] key = sha256(sharedSecret);
            int headerLength = headerLength(plain);
            byte[] header = Arrays.copyOf(plain, headerLength);
            if (headerLength == 16) {
                System.arraycopy(sha256(key), 28, header, 12, 4);
            }
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            cipher.updateAAD(header);
            byte[] body = cipher.doFinal(plain, headerLength, plain.length - headerLength);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(header, 0, header.length);
            out.write(iv, 0, iv.length);
            out.write(body, 0, body.length);
            byte[] sealed = out.toByteArray();
            if (tamperedAnswers > 0) {
                tamperedAnswers--;
                sealed[sealed.length - 1] ^= 1;
            }
            return sealed;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] decrypt(byte[] data) {
        if (sharedSecret == null || data.length < 16 + 12 + 16) {
            return data;
        }
        try {
            byte[] key = sha256(sharedSecret);
            byte[] header = Arrays.copyOf(data, 16);
            if (!Arrays.equals(Arrays.copyOfRange(header, 12, 16), Arrays.copyOfRange(sha256(key), 28, 32))) {
                return data;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 16, 12));
            cipher.updateAAD(header);
            byte[] body = cipher.doFinal(data, 28, data.length - 28);
            encryptedMessagesReceived++;
            byte[] plain = new byte[16 + body.length];
            System.arraycopy(header, 0, plain, 0, 12);
            System.arraycopy(body, 0, plain, 16, body.length);
            return plain;
        } catch (GeneralSecurityException e) {
            return data;
        }
    }

    private static byte[] sha256(byte[] data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    // endregion
}
