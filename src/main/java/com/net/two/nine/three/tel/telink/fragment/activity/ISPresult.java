/*
 * Receives the result of an outside card authentication. A URI with the expected scheme is stored
 * on the application object, any other scheme clears the stored result, and the activity closes at
 * once without showing anything.
 */
package com.net.two.nine.three.tel.telink.fragment.activity;

import android.content.Intent;
import android.os.Bundle;

import com.net.two.nine.three.tel.telink.BaseFragmentActivity;
import com.net.two.nine.three.tel.telink.CalviviaTalkApplication;

/** * isp인증결과 받기 */
public class ISPresult extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();
        CalviviaTalkApplication app = (CalviviaTalkApplication) getApplication();
        if (myIntent.getData().getScheme().equals("play_oto_card_kcp")) {
            app.m_uriResult = myIntent.getData();
        } else {
            app.m_uriResult = null;
        }
        // Finishing inside onCreate means the screen never appears.
        finish();
    }
}
