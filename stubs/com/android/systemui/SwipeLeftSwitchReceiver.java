// Stand-in for the system UI's side of the swipe-left switch (host program): it takes the
// broadcast, stores the system-wide value and tells its observers, as the settings provider does.
package com.android.systemui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.transsion.magazineservice.settings.sysuicompat.SwipeLeftSwitchMgr;

public class SwipeLeftSwitchReceiver extends BroadcastReceiver {
    public static void register(Context context) {
        context.registerReceiver(new SwipeLeftSwitchReceiver(),
                new IntentFilter(SwipeLeftSwitchMgr.ACTION_SWIPE_LEFT_SWITCH), Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean open = intent.getBooleanExtra(SwipeLeftSwitchMgr.EXTRA_OPEN, false);
        Settings.System.putInt(context.getContentResolver(), SwipeLeftSwitchMgr.KEY_SWIPE_LEFT, open ? 1 : 0);
        context.getContentResolver().notifyChange(Settings.System.getUriFor(SwipeLeftSwitchMgr.KEY_SWIPE_LEFT), null);
    }
}
