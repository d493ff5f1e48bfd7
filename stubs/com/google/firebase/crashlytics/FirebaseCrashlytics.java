// Stand-in for Firebase Crashlytics: the real one needs the maker's Firebase project and Google's servers.
// Each log line goes to logcat instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void log(String message) {
        Log.d("Crashlytics", message);
    }
}
