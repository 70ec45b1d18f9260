// Stand-in for the JSON mapping library (outside code): its log.
package com.transsion.jsonMapping.log;

import android.util.Log;

public class MappingLog {
    public static void error(String msg) {
        Log.e("MappingLog", msg);
    }
}
