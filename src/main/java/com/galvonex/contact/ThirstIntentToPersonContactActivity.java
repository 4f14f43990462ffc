/*
 * Relays the intent this screen was started with to the forwarding selection screen, then closes
 * itself. If it received no intent, it stays open until a broadcast with the finish action
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so the two calls
 * pair up.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.galvonex.im.forward.activity.ForwardingSelectActivity;

public class ThirstIntentToPersonContactActivity extends Activity {


    private void forwardIntent(Intent fromItent) {
        if (fromItent == null) {
            return;
        }


        // Clearing the flags drops any launch flags the incoming intent carried before that intent
        // is reused to start the next screen.
        fromItent.setFlags(0);
        fromItent.putExtra("is_show_multi_forwarding", false);
        fromItent.setClass(this, ForwardingSelectActivity.class);

        startActivity(fromItent);

        finish();
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the finish action closes the screen; the filter registers that single action.
            if(intent.getAction().equals("finish_thirstIntent_to_personcontactivity")){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //forward intent
        forwardIntent(getIntent());

        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_thirstIntent_to_personcontactivity");
        registerReceiver( finishReceiver ,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
