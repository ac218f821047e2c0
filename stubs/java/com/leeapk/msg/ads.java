package com.leeapk.msg;

import android.app.Activity;

/**
 * Stand-in for the com.leeapk.msg message library, which no registry serves: it shows no message
 * and lets the start go on.
 */
public class ads {
    public static void ShowMyMsg(Activity activity) {
    }
}
