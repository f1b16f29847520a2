/*
 * Logs the action of each broadcast it receives and starts AutoAnswerIntentService. The action is
 * not checked, so every delivered broadcast starts the service.
 */
package com.net.two.nine.three.tel.telink.utils.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.net.two.nine.three.tel.telink.utils.Log;

public class AutoAnswerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String _action = intent.getAction();
        Log.i("OV_TALK", "AutoAnswerReceiver::onReceive(" + _action + ")");

        context.startService(new Intent(context, AutoAnswerIntentService.class));
    }
}
