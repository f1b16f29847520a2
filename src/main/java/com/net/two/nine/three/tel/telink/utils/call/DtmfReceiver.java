/*
 * Intercepts the outgoing-call broadcast and rewrites the dialed number from DTMF settings saved
 * in the "COMMON" preferences. When both the stored number and round number are set, the call goes
 * to the round number, optionally followed by the digits. The stored number is cleared after each
 * outgoing call, so it is used at most once.
 */
package com.net.two.nine.three.tel.telink.utils.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class DtmfReceiver extends BroadcastReceiver {

    private static final String OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";
    public boolean isRegist;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(OUTGOING_CALL_ACTION)) {
            // Aborting the ordered broadcast keeps lower-priority receivers from handling this
            // call.
            abortBroadcast();

            SharedPreferences shared = context.getSharedPreferences("COMMON",
                    Context.MODE_PRIVATE);
            Editor editor = shared.edit();

            String mDialString = shared.getString("DTMF_NUMBER", "");

            String mRun = shared.getString("DTMF_ROUND_NUMBER", "");

            boolean isHook = shared.getBoolean("DTMF_IS_HOOK", true);

            if (!mDialString.equals("") && !mRun.equals("")) {
                if (isHook) {
                    // For example, a round number of "100" and digits "1234" give "100,1234#". In
                    // dial strings the comma is a pause, so the digits are sent after the call
                    // connects.
                    setResultData(mRun + "," + mDialString + "#");
                } else {
                    setResultData(mRun);
                }
            }

            // This clears the number on every outgoing call, even when no rewrite happened because
            // a value was empty.
            editor.putString("DTMF_NUMBER", "");
            editor.commit();
        }
    }
}
