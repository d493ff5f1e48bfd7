/*
 * Launcher step that does no UI work of its own beyond logging each lifecycle callback as a
 * Crashlytics breadcrumb. Once its window is attached, it runs Application.doCreate, starts
 * MainActivity and finishes itself. A static field keeps the most recently created instance for
 * getInstance.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import au.com.soltedex.tidetimesau.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set in onCreate and never cleared, so it is null before the first onCreate and afterwards
     * holds the last instance, even after that instance is destroyed.
     */
    private static SplashActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity while the
        // superclass runs its own setup.
        mInstance = this;

        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onStart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onSaveInstanceState");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onDestroy");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onAttachedToWindow");

        // This runs after the window is attached rather than in onCreate. Application.doCreate
        // completes before startActivity is issued, so MainActivity starts only after it returns.
        Intent intent = new Intent(this, MainActivity.class);

        Application.doCreate();

        this.startActivity(intent);

        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @SuppressWarnings("UnusedMethod")
    public static SplashActivity getInstance() { return mInstance;
    }
}
