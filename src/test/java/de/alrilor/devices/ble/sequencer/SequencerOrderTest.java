/*
 * Drives the Manager against a Robolectric shadow GATT whose callback only logs what is sent. The
 * test itself acknowledges each operation by calling the manager's GATT callback methods. The log
 * interleaves outgoing writes and subscriptions with the values steps hand on, so each assertion
 * pins how far the queue has advanced. The second test shows that a step that fails, or cannot
 * start, blocks every later step.
 */
package de.alrilor.devices.ble.sequencer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Manager against a GATT link that only records what is sent: the test plays the device and
 * decides when each operation is acknowledged and when a value changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SequencerOrderTest {

    private static final UUID SERVICE = UUID.fromString("0000aa00-0000-1000-8000-00805f9b34fb");
    private static final UUID IN = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb");
    private static final UUID OUT = UUID.fromString("0000aa02-0000-1000-8000-00805f9b34fb");
    private static final UUID OTHER = UUID.fromString("0000aa03-0000-1000-8000-00805f9b34fb");

    /** What went over the air, and what the steps handed to their callbacks, in order. */
    private final List<String> log = new ArrayList<>();
    /**
     * JUnit builds a fresh instance for each test method, so each test starts with an empty queue
     * and an empty log.
     */
    private final Manager manager = new Manager(null);
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic in;
    private BluetoothGattCharacteristic out;
    private BluetoothGattCharacteristic other;

    @Before
    public void link() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        in = characteristic(service, IN, BluetoothGattCharacteristic.PROPERTY_WRITE);
        out = characteristic(service, OUT, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // Notify writes this descriptor to subscribe, and the shadow reports that write as
        // "subscribe".
        out.addDescriptor(new BluetoothGattDescriptor(Notify.CLIENT_CHARACTERISTIC_CONFIGURATION, BluetoothGattDescriptor.PERMISSION_WRITE));
        // Notifies but has no descriptor; it is used only for changes that must not satisfy a step
        // waiting on OUT.
        other = characteristic(service, OTHER, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:99"));
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        // Registered on the shadow, not on the manager: entries mark operations as they are
        // issued, and the manager learns they completed only through the test's explicit calls.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                log.add("write " + Arrays.toString(shadowGatt.getLatestWrittenBytes()));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                log.add("subscribe");
            }
        });
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(out);
        // Makes the service known on the GATT, so steps can look up their characteristics by UUID.
        gatt.discoverServices();
    }

    @Test
    public void stepsRunStrictlyInOrderAndWaitForTheirAnswer() {
        manager.enqueue(gatt, new Notify(SERVICE, OUT).with(this::got));
        manager.enqueue(gatt, new Write(SERVICE, IN, new byte[]{1}));
        manager.enqueue(gatt, new ExpectChange(OUT).with(this::got));
        manager.enqueue(gatt, new Write(SERVICE, IN, new byte[]{2}));
        manager.enqueue(gatt, new Read(SERVICE, OUT).with(this::got));
        manager.enqueue(gatt, new Eventually().with((g, b) -> log.add("done")));
        // Only the first step has started; every later step waits for it to be acknowledged.
        assertEquals(List.of("subscribe"), log);

        // A write acknowledged for another characteristic does not finish the subscription.
        manager.onCharacteristicWrite(gatt, in, BluetoothGatt.GATT_SUCCESS);
        assertEquals(List.of("subscribe"), log);
        manager.onDescriptorWrite(gatt, out.getDescriptor(Notify.CLIENT_CHARACTERISTIC_CONFIGURATION), BluetoothGatt.GATT_SUCCESS);
        assertEquals(List.of("subscribe", "write [1]"), log);

        // The second write waits until the expected change has come: a change of another
        // characteristic is not it.
        manager.onCharacteristicWrite(gatt, in, BluetoothGatt.GATT_SUCCESS);
        change(other, 9);
        assertEquals(List.of("subscribe", "write [1]"), log);
        change(out, 5);
        // The subscription and the expectation both get the change, then the second write goes out.
        assertEquals(List.of("subscribe", "write [1]", "got [5]", "got [5]", "write [2]"), log);

        // Acknowledging write [2] starts the read. The read reports what the characteristic holds
        // when it is acknowledged, here [7], and then the final step runs.
        manager.onCharacteristicWrite(gatt, in, BluetoothGatt.GATT_SUCCESS);
        out.setValue(new byte[]{7});
        manager.onCharacteristicRead(gatt, out, BluetoothGatt.GATT_SUCCESS);
        assertEquals(List.of("subscribe", "write [1]", "got [5]", "got [5]", "write [2]", "got [7]", "done"), log);
    }

    @Test
    public void aFailedStepHoldsBackEverythingAfterIt() {
        manager.enqueue(gatt, new Write(SERVICE, IN, new byte[]{1}).with(this::got));
        manager.enqueue(gatt, new Write(SERVICE, IN, new byte[]{2}));
        // The first write fails, so its callback never logs and the second write is never sent.
        manager.onCharacteristicWrite(gatt, in, BluetoothGatt.GATT_FAILURE);
        // Neither this enqueue nor the change below moves the stalled queue on.
        manager.enqueue(gatt, new Eventually().with((g, b) -> log.add("done")));
        change(out, 5);
        assertEquals(List.of("write [1]"), log);

        // A step that cannot start (no such characteristic on the device) holds the queue too.
        manager.clear();
        log.clear();
        // A random UUID is not in the service, so this write cannot be issued.
        manager.enqueue(gatt, new Write(SERVICE, UUID.randomUUID(), new byte[]{3}));
        manager.enqueue(gatt, new Write(SERVICE, IN, new byte[]{4}));
        // An acknowledgement for IN does not count for the stuck step, so write [4] never goes
        // out.
        manager.onCharacteristicWrite(gatt, in, BluetoothGatt.GATT_SUCCESS);
        assertEquals(List.of(), log);
    }

    private void got(BluetoothGatt gatt, byte[] value) {
        log.add("got " + Arrays.toString(value));
    }

    /**
     * setValue and the two-argument onCharacteristicChanged carry no value themselves, so the
     * value is put on the characteristic first for the manager to read from there.
     */
    @SuppressWarnings("deprecation")
    private void change(BluetoothGattCharacteristic characteristic, int value) {
        characteristic.setValue(new byte[]{(byte) value});
        manager.onCharacteristicChanged(gatt, characteristic);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

}
