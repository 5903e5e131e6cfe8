/*
 * Callbacks reporting scan start, finish, failure and each newly found Die.
 */
package us.nortera.android.sdk;

public interface DiceScanningListener {
    public void onScanFailed();

    public void onNewDie(Die die);

    public void onScanStarted();

    public void onScanFinished();
}
