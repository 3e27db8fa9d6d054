/*
 * Runs GATT operations one at a time: sequences wait in a FIFO queue and at most one is current.
 * Each GATT callback passes its result to the current sequence and then calls process, which
 * finishes that sequence if it reports done and starts the next one. Sequences that ask for change
 * notifications also join a separate list and receive every characteristic change, even after they
 * stop being current. clear drops the queue, the current sequence and all listeners.
 */
package de.alrilor.devices.ble.sequencer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import de.alrilor.devices.common.LogListener;

import java.util.LinkedList;
import java.util.Queue;

public class Manager {

    private final Queue<Sequence> sequences = new LinkedList<>();
    /**
     * Entries are removed only by clear, so a listener keeps receiving changes for the rest of the
     * connection.
     */
    private final LinkedList<Sequence> sequencesWithChangeListener = new LinkedList<>();
    private final LogListener logListener;
    private Sequence currentSequence;

    public Manager(LogListener logListener) {
        this.logListener = logListener;
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (currentSequence != null) {
            // A failed status is only logged and not passed on, so the sequence stays current
            // unless it already reports itself finished.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                currentSequence.onCharacteristicWrite(gatt, characteristic);
            } else {
                log("Failed write (status " + status + ") on sequence " + currentSequence.getDescription());
            }
        }
        process(gatt);
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (currentSequence != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                currentSequence.onCharacteristicRead(gatt, characteristic);
            } else {
                log("Failed read (status " + status + ") on sequence " + currentSequence.getDescription());
            }
        }
        process(gatt);
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (currentSequence != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                currentSequence.onDescriptorWrite(gatt, descriptor);
            } else {
                log("Failed descriptor write (status " + status + ") on sequence " + currentSequence.getDescription());
            }
        }
        process(gatt);
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The loop runs over a copy, so a listener whose work adds to or clears the list does not
        // disturb the iteration.
        for (Sequence sequence : new LinkedList<>(sequencesWithChangeListener)) {
            sequence.onCharacteristicChanged(gatt, characteristic);
        }
        // Calling process after a change lets a sequence that was waiting for that change finish
        // and the next one start.
        process(gatt);
    }

    public void clear() {
        currentSequence = null;
        sequencesWithChangeListener.clear();
        sequences.clear();
    }

    public void enqueue(BluetoothGatt gatt, Sequence sequence) {
        synchronized (this) {
            sequences.add(sequence);
        }
        log("Enqueued " + sequence.getDescription());
        process(gatt);
    }

    /**
     * A busy current sequence blocks the queue, and only when the slot is empty does the next
     * sequence start.
     */
    private synchronized void process(BluetoothGatt gatt) {
        tryFinishCurrentSequence(gatt);
        if (currentSequence != null) {
            return;
        }
        if (!sequences.isEmpty()) {
            executeNextSequence(gatt);
        }
    }

    private void executeNextSequence(BluetoothGatt gatt) {
        // The queue is known to be non-empty here, and the null check covers a null that enqueue
        // added, which LinkedList accepts.
        currentSequence = sequences.remove();

        if (currentSequence == null) {
            return;
        }

        // The sequence is registered before execute, so a change that arrives right after it
        // starts still reaches it.
        if (currentSequence.requestsChangeListener()) {
            sequencesWithChangeListener.add(currentSequence);
        }

        if (currentSequence.execute(gatt)) {
            log("Started " + currentSequence.getDescription());
            // A sequence that is already finished once execute returns is closed here at once.
            tryFinishCurrentSequence(gatt);
        } else {
            // After a failed start the sequence stays current, so the queue waits until it reports
            // finished or clear runs.
            log("Failed to start " + currentSequence.getDescription());
        }
    }

    private void tryFinishCurrentSequence(BluetoothGatt gatt) {
        if (currentSequence != null && currentSequence.isFinished()) {
            // finished runs before the slot is freed, while currentSequence still points at this
            // sequence.
            currentSequence.finished(gatt);
            log("Finished " + currentSequence.getDescription());
            currentSequence = null;
        }
    }

    private void log(String message) {
        if (logListener != null) {
            logListener.log(message);
        }
    }

}
