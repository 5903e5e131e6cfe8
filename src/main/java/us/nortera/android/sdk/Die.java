package us.nortera.android.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import us.nortera.android.sdk.protocol.payload.storage.record.PStorageRecordDescription;
import us.nortera.android.sdk.responsedata.HardwareVersion;
import us.nortera.android.sdk.responsedata.SoftwareVersion;

/**
 * Model class representing a single Dice
 */
public class Die {

    /**
     * Identity is the Bluetooth address. equals, hashCode and toString all read it from btDevice,
     * so a Die should not be used before a device is set.
     */
    private static final String TAG = Die.class.getSimpleName();
    private BluetoothDevice btDevice;
    //deprecated
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    // basic information for each dice
    private Integer faceCount = null;
    private Integer ledCount = null;
    private SoftwareVersion softwareVersion = null;
    private HardwareVersion hardwareVersion = null;
    private short rssi;
    private Integer fps = null;
    private Integer status = null;
    private Long model = null;
    private String uid = null;
    private boolean kill = false;

    /**
     * Gets the the signal strength for this Die.
     *
     * @return the signal strength
     */
    public short getRSSI() {
        return rssi;
    }

    @Deprecated
    public boolean isKill() {
        return kill;
    }

    @Deprecated
    public void setKill(boolean kill) {
        this.kill = kill;
    }

    /**
     * Public, mutable and an unsynchronized HashMap. Threads sharing a Die must coordinate access
     * themselves.
     */
    public final Map<Integer, PStorageRecordDescription> valueDescriptions = new HashMap<>();

    @Deprecated
    Die(BluetoothDevice bluetoothDev, short rssi) {
        btDevice = bluetoothDev;
        this.rssi = rssi;
    }

    /**
     * Get the Bluetooth address of a Die. This corresponds to the {@link BluetoothDevice} address.
     *
     * @return the bluetooth address
     */
    public String getAddress() {
        return btDevice.getAddress();
    }

    /**
     * Get the Bluetooth device associated with this Die.
     *
     * @return the associated bluetooth device
     */
    @Deprecated
    public BluetoothDevice getDevice() {
        return btDevice;
    }

    /**
     * Associates a BluetoothSocket with this Die.
     *
     * @param socket the socket to associate with this Die.
     */
    @Deprecated
    public void setSocket(BluetoothSocket socket) {
        // A null socket is ignored and leaves the current socket and streams in place.
        if (socket == null) return;
        try {
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
        } catch (IOException ioe) {
            // streams stay as they were; the socket is still associated
        }
        // The socket is stored even if fetching its streams failed.
        this.socket = socket;
    }

    /**
     * Get the Bluetooth socket associated with this Die.
     *
     * @return the bluetooth socket
     */
    @Deprecated
    public BluetoothSocket getSocket() {
        return socket;
    }

    @Override
    public String toString() {
        return btDevice.getAddress();
    }

    /**
     * Two Die objects with the same address are equal, so a rediscovered die matches the one
     * already held in a map or set.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Die) {
            Die od = (Die) o;
            return getAddress().equals(od.getAddress());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: the hash depends only on the address.
        return (getAddress() != null) ? getAddress().hashCode() : 0;
    }

    @Deprecated
    public void setDevice(BluetoothDevice dev) {
        this.btDevice = dev;
    }

    /**
     * Get the Bluetooth socket {@link InputStream} associated with this Die.
     *
     * @return the bluetooth socket input stream
     */
    @Deprecated
    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Get the Bluetooth socket {@link OutputStream} associated with this Die.
     *
     * @return the bluetooth socket output stream
     */
    @Deprecated
    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Get the number of faces this Die contains.
     *
     * @return the number of faces this die contains
     */
    public Integer getFaceCount() {
        return faceCount;
    }

    @Deprecated
    public void setFaceCount(Integer faceCount) {
        this.faceCount = faceCount;
    }

    public Integer getAnimFps() {
        return fps;
    }

    @Deprecated
    public void setAnimFps(Integer fps) {
        this.fps = fps;
    }

    public Integer getStatus() {
        return status;
    }

    @Deprecated
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getUID() {
        return uid;
    }

    /**
     * Needs at least three ints. Each becomes eight lowercase hex digits, e.g. {1, 255, 16} gives
     * "00000001-000000ff-00000010"; negative ints print as their unsigned form, so -1 gives
     * "ffffffff".
     */
    @Deprecated
    public void setUID(int[] uid) {
        this.uid = String.format("%08x-%08x-%08x", uid[0], uid[1], uid[2]);
    }

    public Integer getLedCount() {
        return ledCount;
    }

    @Deprecated
    public void setLedCount(Integer ledCount) {
        this.ledCount = ledCount;
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    @Deprecated
    public void setSoftwareVersion(SoftwareVersion softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public HardwareVersion getHardwareVersion() {
        return hardwareVersion;
    }

    @Deprecated
    public void setHardwareVersion(HardwareVersion hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public Long getModelNumber() {
        return model;
    }

    @Deprecated
    public void setModelNumber(Long model) {
        this.model = model;
    }
}
