// Stand-in for the system UI's date view (host program): a plain view under its name.
package com.android.systemui.statusbar.policy;

import android.content.Context;
import android.widget.TextView;

public class DateView extends TextView {
    public DateView(Context context) {
        super(context);
    }
}
