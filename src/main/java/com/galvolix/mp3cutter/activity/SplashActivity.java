/*
 * Starts a purchase manager on launch and waits up to five seconds for its first status,
 * flow-ready or disconnect event, then opens the notification-permission screen. If the manager
 * already reports a state other than -1, that screen opens at once. The permission screen is
 * started for result with request code 10, and any result it returns leads to the main screen,
 * which ends the splash. The timeout runnable and the three event handlers share one exit path,
 * guarded by permissionOpen.
 */
package com.galvolix.mp3cutter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galvolix.mp3cutter.R;

import events.PurchaseFlowReadyEvent;
import events.PurchaseResponseEvent;
import events.PurchaseStatusEvent;
import events.ServiceDisconnectedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import purchase.PurchaseManager;

public class SplashActivity extends base.BaseActivity {
    /**
     * Bound to the main looper, so the timeout runs on the same thread as the MAIN-mode event
     * handlers and the two cannot interleave.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Fallback when no purchase event arrives in time
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            openPermissionActivity();
        }
    };
    // Set once the permission screen is started; kept across recreation, since its result still
    // comes back to the recreated splash.
    private boolean permissionOpen;

    private void openMainActivity() {
        // Ignores a result that arrives after the splash is already closing.
        if (isFinishing() || isDestroyed()) return;

        PurchaseManager.release(this);
        handler.removeCallbacks(timeoutRunnable);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void openPermissionActivity() {
        // Several paths (three events, the timeout, onCreate) can all land here; this guard, plus
        // removing the timeout, keeps it from launching more than once after finish or recreation.
        if (isFinishing() || isDestroyed() || permissionOpen) return;

        PurchaseManager.release(this);
        handler.removeCallbacks(timeoutRunnable);

        Intent intent = new Intent(this, PostNotificationGrantPermissionActivity.class);
        startActivityForResult(intent, 10);
        permissionOpen = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseStatusEvent event) {
        handler.removeCallbacks(timeoutRunnable);
        openPermissionActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseResponseEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseFlowReadyEvent event) {
        handler.removeCallbacks(timeoutRunnable);
        openPermissionActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceDisconnectedEvent event) {
        handler.removeCallbacks(timeoutRunnable);
        openPermissionActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any result code, cancel included, moves on to the
        // main screen.
        if (10 == requestCode) {
            openMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any path below can reach openPermissionActivity, so a recreated splash
        // does not start a second permission screen.
        permissionOpen = savedInstanceState != null && savedInstanceState.getBoolean("permission_open");

        PurchaseManager purchaseManager = PurchaseManager.create(this, "mp3cutter");
        int state = purchaseManager.getState();
        // Any state but -1 skips the layout and the wait. With -1, the timeout is posted before
        // start(), so an event raised during start can still remove it.
        if (state != -1) {
            openPermissionActivity();
        } else {
            setContentView(R.layout.activity_splash);
            PurchaseManager.init(this);
            handler.postDelayed(timeoutRunnable, 5000);
            purchaseManager.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("permission_open", permissionOpen);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending timeout so it cannot fire after destruction, and releases the manager
        // even when neither exit path ran.
        handler.removeCallbacks(timeoutRunnable);
        PurchaseManager.release(this);
    }
}
