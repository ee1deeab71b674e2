/*
 * Stand-in for the launch-count trial of a billing SDK that cannot be had here. It counts the
 * game's launches in a record store; once the fixed allowance is used up it puts a "trial over"
 * screen on the MIDlet's display and reports expiry. Nothing marks the game as bought.
 */
package com.fourthpass.billing.midp;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class TrialOnLaunches {
    private static final int ALLOWED_LAUNCHES = 10;
    private static final String STORE = "trialLaunches";
    private static boolean checkedExpiration = false;

    /**
     * Counts this launch and returns true, with the trial-over screen shown, once more than
     * ALLOWED_LAUNCHES launches have been made. A store that cannot be read counts as expired.
     */
    public static boolean expirationOnLaunches(MIDlet midlet) {
        int launches = ALLOWED_LAUNCHES + 1;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(new byte[] { 0 }, 0, 1);
            }
            int counted = store.getRecord(1)[0] + 1;
            if (counted <= ALLOWED_LAUNCHES) {
                store.setRecord(1, new byte[] { (byte) counted }, 0, 1);
            }
            store.closeRecordStore();
            launches = counted;
        } catch (Exception e) {
        }
        if (launches <= ALLOWED_LAUNCHES) {
            return false;
        }
        Form over = new Form("试用结束");
        over.append("试用次数已用完。");
        Display.getDisplay(midlet).setCurrent(over);
        return true;
    }

    public static void setIsCheckedExpiration() {
        checkedExpiration = true;
    }
}
