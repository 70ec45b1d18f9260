// Stand-in for the brand-style library's base activity (outside code): a plain Activity.
package com.transsion.brandstyle;

import android.app.Activity;
import android.os.PowerManager;

public class BaseThemeActivity extends Activity {
    public boolean isScreenOn() {
        return getSystemService(PowerManager.class).isInteractive();
    }
}
