package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import androidx.core.content.ContextCompat;

public abstract class zao extends ContextCompat {
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent zaa(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (zan.zaa()) {
            // Inside this branch the ternary always yields Context.RECEIVER_EXPORTED, which is
            // passed through the flags overload of registerReceiver.
            return context.registerReceiver(receiver, filter, true != zan.zaa() ? 0 : Context.RECEIVER_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
