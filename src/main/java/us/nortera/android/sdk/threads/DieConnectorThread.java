package us.nortera.android.sdk.threads;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import us.nortera.android.sdk.BluetoothManipulator;
import us.nortera.android.sdk.Die;
import us.nortera.android.sdk.SDKLog;
import us.nortera.android.sdk.timers.TimeoutListener;
import us.nortera.android.sdk.timers.TimerOneShot;

/**
 * Connector thread
 * <p>Handles low-level connection to bluetooth socket and notifies the
 * {@link ConnectionResultCallback} about success or failure</p>
 */
public class DieConnectorThread extends DieThreadAbstract implements TimeoutListener {
	
	private static final String TAG = DieConnectorThread.class.getSimpleName();
	private BluetoothSocket socket = null;
	private Context mContext;
	private volatile boolean connected = false;
	private ConnectionResultCallback connectionResultCallback;
	private TimerOneShot simpleTimer;
	private volatile boolean timedOut = false;
	private volatile boolean running = false;
	// whether further connection attempts are allowed
	private volatile boolean canReconnect;
	// guards against posting the connection result more than once
	private boolean notificationPosted;
	// any exception that happens during connection
	private Exception connectionException;
	/**
	 * Socket creation modes for createSocket(short); any other value yields a null socket.
	 */
	private final short MODE_INSECURE = 1;
	private final short MODE_PUBLIC = 2;
	/**
	 * Retry-only mode that opens RFCOMM channel 1 through the hidden createRfcommSocket.
	 */
	private final short MODE_HACK = 666;
	/**
	 * Checked once in the constructor; fixes which modes every attempt uses.
	 */
	private boolean canCreateInsecureConnection;

	/**
	 * Constructor
	 * @param _die the die to connect
	 * @param _connectionResultCallback callback to notify connection fail or success
	 * @param context
	 */
	public DieConnectorThread(Die _die, ConnectionResultCallback _connectionResultCallback,
			Context context) {
		super(_die, getThreadName(TAG, _die));
		connectionResultCallback = _connectionResultCallback;
		mContext = context;
		// Unregistered only in fin(), so the receiver stays registered until run() completes.
		mContext.registerReceiver(pairingCanceledReceiver, pairingCanceledFilter);
		canCreateInsecureConnection = canCreateInsecureConnection();
		notificationPosted = false;
		canReconnect = true;
		connectionException = null;
	}

	/**
	 * Makes up to three attempts. The first is insecure or public; retries are insecure or HACK.
	 * Retries are skipped once connected, cancelled or timed out.
	 */
	@Override
	public void run() {
		try {
			running = true;
			if (canCreateInsecureConnection) {
				connectToDie(MODE_INSECURE);
			} else {
				connectToDie(MODE_PUBLIC);
			}
		} catch(InterruptedException e) {
			// maybe someone will get impatient
			closeSocket();
			canReconnect = false; // user has interrupted this, no reconnect required :)
		}
		// retry when the first attempt did not connect
		if (connected == false && canReconnect && !timedOut) {
			// Cleared so an attempt that makes no socket reports a null exception, not an older
			// one.
			connectionException = null;
			try {
				if (canCreateInsecureConnection) {
					connectToDie(MODE_INSECURE);
				} else {
					connectToDie(MODE_HACK);
				}
			} catch(InterruptedException e) {
				// maybe someone will get impatient
				closeSocket();
			}
		}
		// Third and final attempt, same modes as the second.
		if (connected == false && canReconnect && !timedOut) {
			connectionException = null;
			try {
				if (canCreateInsecureConnection) {
					connectToDie(MODE_INSECURE);
				} else {
					connectToDie(MODE_HACK);
				}
			} catch(InterruptedException e) {
				// maybe someone will get impatient
				closeSocket();
			}
		}
		fin(); // dispose receivers, timers, notify about the connection result
		// Set only after the result is posted, so the pairing receiver can still cancel during
		// fin().
		running = false;
	}
	
	/**
	 * Unregister receivers, clean up, notify about success or fail
	 */
	private void fin() {
		// Unregistering an unregistered receiver throws IllegalArgumentException; it is logged and
		// ignored.
		try {
			mContext.unregisterReceiver(pairingCanceledReceiver);
		} catch (IllegalArgumentException iae) {
			SDKLog.e(TAG, "Unregister pairing canceled reciever", iae);
		}
		killTimer();
		// the notification may already have been posted by cancel()
		postNotification();
	}
	
	/**
	 * Fire an event, watch for more than one
	 */
	private synchronized void postNotification() {
		// Checked under the lock so cancel() and fin() on different threads post only one result.
		if (notificationPosted) {
			return;
		} else {
			notificationPosted = true;
		}

		// A connect that finishes after the timeout still counts as a failure.
		if (connected && !timedOut) {
			connectionResultCallback.dieConnectionOK(die);
		} else {
			connectionResultCallback.dieConnectionFail(die, connectionException);
		}
	}

	/**
	 * Adds a simple timer to the connector
	 * This method should be called <u>before</u> starting the thread
	 * @param simpleTimer the timer to be added
	 */
	public void addSimpleTimer(TimerOneShot simpleTimer) {
		this.simpleTimer = simpleTimer;
	}

	/**
	 * Try to create a public socket
	 * 
	 * @param die
	 * @return the socket created
	 */
	private BluetoothSocket createSocket(Die die) {
		// Exceptions are swallowed; the socket field's current value is returned either way.
		try {
			try {
				socket = die.getDevice().createRfcommSocketToServiceRecord(BluetoothManipulator.uuid);
			} catch (IOException e) {
			}
			die.setSocket(socket);
		} catch (SecurityException se) {
		}
		return socket;
	}

	/**
	 * Tries to create a socket on the given channel using the hidden
	 * <code>createRfcommSocket</code> method via reflection
	 */
	private BluetoothSocket createSocket(Die die, int chan) {
		try {
			// Hidden method reached by reflection; any reflective failure leaves the socket field
			// unchanged.
			Method m = die.getDevice().getClass().getMethod("createRfcommSocket", new Class[] { int.class });
			socket = (BluetoothSocket) m.invoke(die.getDevice(), Integer.valueOf(chan));
			die.setSocket(socket);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return socket;
	}

	/**
	 * Can I create an insecure connection?
	 * @return boolean canCreate (because the require method is available)
	 */
	private boolean canCreateInsecureConnection() {
		Method m = null;
		try {
			// Looks the method up on the runtime class; true only if it is present there.
			m = die.getDevice().getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
		} catch (SecurityException e) {
			m = null;
		} catch (NoSuchMethodException e) {
			m = null;
		} catch (IllegalArgumentException e) {
			m = null;
		}
		return m != null;
	}

	/**
	 * Tries to create an insecure socket using
	 * <code>createInsecureRfcommSocketToServiceRecord</code> via reflection
	 */
	private BluetoothSocket createInsecureSocket(Die die, int chan) {
		try {
			// chan is not used here; the socket is chosen by the service UUID.
			Method m = die.getDevice().getClass().getMethod("createInsecureRfcommSocketToServiceRecord", new Class[]{UUID.class});
			socket = (BluetoothSocket) m.invoke(die.getDevice(), BluetoothManipulator.uuid);
			die.setSocket(socket);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
		return socket;
	}

	/**
	 * Obtains a fresh device object for the die's address
	 */
	private void recreateDevice() {
		// Each attempt gets a fresh BluetoothDevice for the same address; errors surface in
		// connectToDie's catch.
		BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(die.getAddress());
		die.setDevice(dev);
	}

	/**
	 * Tries to create a socket accordingly to the mode:<br/>
	 * <ul>
	 * <li>1 - INSECURE</li>
	 * <li>2 - PUBLIC</li>
	 * <li>666 - HACK (a.k.a. <i>last chance</i>)</li>
	 * </ul>
	 * 
	 * @param mode
	 * @return the socket created, or null
	 */
	private BluetoothSocket createSocket(short mode) {
		// An unknown mode falls through the switch and returns null.
		BluetoothSocket s = null;
		switch (mode) {
		case MODE_INSECURE:
			s = createInsecureSocket(die, 1);
			break;
		case MODE_PUBLIC:
			s = createSocket(die);
			break;
		case MODE_HACK:
			s = createSocket(die, 1);
			break;
		}
		return s;
	}

	/**
	 * Connect to the die with specified mode
	 * 
	 * @param mode
	 * @return true if connected
	 * 
	 * @throws InterruptedException
	 */
	private boolean connectToDie(short mode) throws InterruptedException {
		try {
			// Discovery slows RFCOMM connects, so it is stopped before every attempt.
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			recreateDevice();
			socket = createSocket(mode);
			die.setSocket(socket);
			// A missing socket counts as failure but records no exception.
			if (die.getSocket() == null) {
				connected = false;
				return connected;
			}
			// blocking connect
			socket.connect();
            // Once true it is never reset here, so run() skips the remaining attempts.
            connected = true;
            connectionException = null;
		} catch(Exception e) {
			// Closes both streams and the socket and clears the die's socket, so a failed attempt
			// leaves no half-open socket.
			if (socket != null) {
				try {
					try {
						socket.getInputStream().close();
					} catch (Exception ex) {}
					try {
						socket.getOutputStream().close();
					} catch (Exception ex) {}
					socket.close();
					socket = null;
					die.setSocket(null);
				} catch(IOException ee) {}
			}
			// Kept for dieConnectionFail if no later attempt succeeds.
			connectionException = e;
		}
		return connected;
	}
	
	/**
	 * Cancels the timeout timer
	 */
	private void killTimer() {
		// The field is cleared after interrupting, so repeated calls do nothing.
		if ((simpleTimer != null) && !simpleTimer.isInterrupted()) {
			simpleTimer.interrupt();
			simpleTimer = null;
		}
	}

	/**
	 * Called on timeout
	 * <ul>
	 * <li>Sets <code>timedOut</code></li>
	 * <li>Calls <code>cancel</code></li>
	 * </ul>
	 */
	@Override
	public void onTimeout() {
		// Set before cancel() so the posted result is a failure even if connect succeeds
		// meanwhile.
		timedOut = true;
		cancel();
	}

	/**
	 * Can be used to cancel current procedure
	 */
	public void cancel() {
		// Blocks any further retries in run().
		canReconnect = false;
		killTimer();
		// Cleans up here when run() is not active. During run() closing the socket ends a blocking
		// connect, whose own catch cleans up; a connect that completes after the timeout is closed
		// as well, as it is reported as a failure. After run() a connection is left alone.
		BluetoothSocket runningSocket = socket;
		if (!connected && !running && (socket != null)) {
			closeSocket();
		} else if (running && (!connected || timedOut) && (runningSocket != null)) {
			try {
				runningSocket.close();
			} catch (IOException e) {}
		}
		// Unlocked pre-check; postNotification repeats it under the lock.
		if (!notificationPosted) {
			postNotification();
		}
		running = false;
	}

	/**
	 * Safely closes the socket
	 */
	private synchronized void closeSocket() {
		// Synchronized so cancel() and run() do not close the same socket together.
		if (socket == null)
			return;
		try {
			if (socket != null) {
				try {
					socket.getInputStream().close();
				} catch (Exception ex) {}
				try {
					socket.getOutputStream().close();
				} catch (Exception ex) {}
				socket.close();
			}
			socket = null;
			die.setSocket(null);
		} catch(IOException e) {}
	}

	/**
	 * Compare die addresses
	 */
	@Override
	public boolean equals(Object o) {
		// Equal when both dice share an address, whatever the threads' state.
		if (o == null)
			return false;
		if (!(o instanceof DieConnectorThread))
			return false;
		DieConnectorThread t = (DieConnectorThread) o;
		return ((die != null) && (t.die != null) && die.getAddress().equals(t.die.getAddress()));
	}
	
	// handles ACTION_PAIRING_CANCEL
	private final static String ACTION_PAIRING_CANCEL = "android.bluetooth.device.action.PAIRING_CANCEL";
	
	/**
	 * Static, so all instances register with one shared filter.
	 */
	private static final IntentFilter pairingCanceledFilter =
	    new IntentFilter(ACTION_PAIRING_CANCEL);
	
	private final BroadcastReceiver pairingCanceledReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_PAIRING_CANCEL.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		        // Cancels only a still-running, unconnected attempt for this die's address.
		        if (!connected && running && device != null && die.getAddress().equals(device.getAddress())) {
		        	cancel();
		        }
			}
		}
	};
}
