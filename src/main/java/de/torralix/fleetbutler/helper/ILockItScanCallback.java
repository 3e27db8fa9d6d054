package de.torralix.fleetbutler.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

/**
 * Looks through the scan results for the i-Lock-it lock with the given identifier (its address or
 * its advertised name). The first match stops the scan and opens the GATT connection of the
 * helper's callback.
 */
public class ILockItScanCallback extends ScanCallback {

    private final String mDeviceIdentifier;
    private final ILockItConnectionHelper mHelper;
    final Handler mConnectHandler = new Handler(Looper.getMainLooper());

    public ILockItScanCallback(String deviceIdentifier, ILockItConnectionHelper helper) {
        mDeviceIdentifier = deviceIdentifier;
        mHelper = helper;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        if (result == null || result.getDevice() == null || mDeviceIdentifier == null) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        String deviceName = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
        if (!mDeviceIdentifier.equalsIgnoreCase(device.getAddress()) && !mDeviceIdentifier.equals(deviceName)) {
            return;
        }
        mHelper.log("Device found");
        stopScan();
        if (mHelper.getMGattCallback() == null) {
            mHelper.log("No GATT callback to connect with");
            return;
        }
        // As for the other locks, the connection is opened on the main thread shortly after the
        // scan stopped.
        mConnectHandler.postDelayed(() ->
                device.connectGatt(mHelper.getMContext(), false, mHelper.getMGattCallback(), BluetoothDevice.TRANSPORT_LE), 500);
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        mHelper.log("Scan failed: " + errorCode);
    }

    private void stopScan() {
        BluetoothAdapter bluetoothAdapter = mHelper.getMBluetoothAdapter();
        BluetoothLeScanner scanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(this);
        }
    }
}
