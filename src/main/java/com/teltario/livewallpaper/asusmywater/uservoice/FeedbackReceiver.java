/*
 * Broadcast receiver that ignores the intent's contents and calls Utils.Feedback.launchUserVoice
 * with the receiving context on every broadcast.
 */
package com.teltario.livewallpaper.asusmywater.uservoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.livewallpaper.asusmywater.Utils;

public class FeedbackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.Feedback.launchUserVoice(context);
    }

}
