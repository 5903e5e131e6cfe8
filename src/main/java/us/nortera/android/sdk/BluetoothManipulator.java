/*
 * Runs a classic Bluetooth discovery and turns its broadcasts into scanning-listener events.
 * startDiscovery registers one shared receiver and records the context it registered on. The
 * receiver then reports the start and each new address once per scan as a Die, and ends the scan
 * on the finished broadcast. scanContext doubles as the scan-running flag. Every access to it and
 * to foundAddresses holds the class lock, which the receiver takes too, so all scanning
 * notifications run under that lock.
 */
package us.nortera.android.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The radio's side of the SDK: the service a die is opened on, and the classic discovery that
 * finds dice.
 */
public class BluetoothManipulator {

    /**
     * Serial Port Profile, the service the connector opens on a die.
     */
    public static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothManipulator() {
    }

    // the context of the scan in progress, null while there is none
    private static Context scanContext;
    // addresses found in this scan, so that each die is reported once
    private static final Set<String> foundAddresses = new HashSet<>();

    /**
     * Returns early when scanContext is null. A broadcast delivered after the scan has ended
     * therefore reports no die and does not unregister a second time.
     */
    private static final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (BluetoothManipulator.class) {
                if (scanContext == null) {
                    return;
                }
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    DiceControllerNotifier.notifyScanStarted();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A broadcast without an RSSI extra yields Short.MIN_VALUE.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Set.add returns false for an address already seen, so a device found twice
                    // in one scan yields one Die; a broadcast without a device is skipped.
                    if (device != null && foundAddresses.add(device.getAddress())) {
                        DiceControllerNotifier.notifyNewDie(new Die(device, rssi));
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    endDiscovery();
                }
            }
        }
    };

    /**
     * Starts a classic discovery; the scanning listeners hear of its start, each die and its end,
     * or of its failure when there is no adapter, it is off, or it refuses to discover.
     */
    static synchronized void startDiscovery(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            DiceControllerNotifier.notifyScanFailed();
            return;
        }
        // Cleared on every start, so a die found in an earlier scan is reported again.
        foundAddresses.clear();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before discovery starts, so the started broadcast is not
        // missed. If the adapter refuses, the registration is undone and only onScanFailed fires,
        // never onScanFinished.
        context.registerReceiver(discoveryReceiver, filter);
        scanContext = context;
        if (!adapter.startDiscovery()) {
            context.unregisterReceiver(discoveryReceiver);
            scanContext = null;
            DiceControllerNotifier.notifyScanFailed();
        }
    }

    /**
     * Stops the discovery in progress, if any, and reports its end.
     */
    static synchronized void stopDiscovery() {
        if (scanContext != null) {
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            endDiscovery();
        }
    }

    /**
     * Needs scanContext to be non-null and the class lock to be held; both callers ensure this. It
     * unregisters from the very context that registered.
     */
    private static void endDiscovery() {
        scanContext.unregisterReceiver(discoveryReceiver);
        scanContext = null;
        DiceControllerNotifier.notifyScanFinished();
    }
}
