/*
 * Shows a message scrolling up a board view, driven by a ScrollThread held in the thread field.
 * onCreate reads the message, sets the layout and hooks a pre-draw listener to the board. onPause
 * and onResume switch the thread's paused flag under the thread's own lock, and onResume also
 * wakes it. A configuration change or destroy interrupts the thread and drops the reference.
 */
package com.calnozo.dodo.eastegg;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.calnozo.common.widget.PCBoardView;
import com.calnozo.dodo.R;

import app.compat.Compat;
import app.timer.DrawStartListener;
import app.timer.ScrollThread;

/**
 * Easter-egg info: the message scrolls up the board view. DrawStartListener kind 1 starts the
 * ScrollThread once the board is laid out.
 */
public class EasteggInfoActivity extends Activity {
    public Resources resources;
    public String message;
    public PCBoardView boardView;
    public ScrollThread thread;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        this.resources = this.getResources();
        Compat.adjustScaledDensity(this.resources);
        this.setRequestedOrientation(this.getIntent().getIntExtra("com.calnozo.dodo.Orientation",
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        this.message = this.resources.getString(R.string.eeInfoText);
        this.setContentView(R.layout.eeinfo);
        this.boardView = this.findViewById(R.id.centre);
        this.boardView.getViewTreeObserver().addOnPreDrawListener(new DrawStartListener(this, 1));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The thread lays the text out for the old size; the next draw starts a new one.
        this.stopThread();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The field is read once into a local, so the lock, the flag and the notify all act on the
        // same thread object even if the field changes meanwhile.
        final ScrollThread t = this.thread;
        if (t != null) {
            // notify must be called while holding the thread's monitor, or Java throws
            // IllegalMonitorStateException.
            synchronized (t) {
                t.paused = false;
                t.notify();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        final ScrollThread t = this.thread;
        if (t != null) {
            synchronized (t) {
                t.paused = true;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.stopThread();
    }

    public final void stopThread() {
        if (this.thread != null) {
            // Clearing the field after the interrupt makes onPause and onResume skip the old
            // thread until a new one is stored.
            this.thread.interrupt();
            this.thread = null;
        }
    }
}
