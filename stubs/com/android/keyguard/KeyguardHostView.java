// Stand-in for the system UI's keyguard view (host program): a plain view under its name.
package com.android.keyguard;

import android.content.Context;
import android.widget.FrameLayout;

public class KeyguardHostView extends FrameLayout {
    public KeyguardHostView(Context context) {
        super(context);
    }
}
