package us.nortera.android.sdk.threads;

import us.nortera.android.sdk.Die;

/**
 * It's basically for reducing number of lines and get rid of some copy/paste between threads 
 */
class DieThreadAbstract extends Thread {
	
	protected Die die;

	protected String KEY;
	
	protected DieThreadAbstract(Die _die, String threadName) {
		super(threadName);
		die = _die;
		// die must be non-null: its address is read here.
		KEY = "[" + die.getAddress() + "] ";
	}
	
	public static String getThreadName(String TAG, Die die) {
		// For example, a DieReadThread is named DieReadThread::<die address>.
		return TAG + "::" + die.getAddress();
	}
	
}
