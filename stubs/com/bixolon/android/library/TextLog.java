package com.bixolon.android.library;

import android.util.Log;

/**
 * Stand-in for the Bixolon Android SDK's TextLog: its messages go to the Android log.
 */
public class TextLog {

    public static TextLog log = new TextLog();

    public void o(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void o(String msg) {
        Log.d("TextLog", msg);
    }
}
