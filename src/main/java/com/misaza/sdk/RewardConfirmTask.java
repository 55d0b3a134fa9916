/*
 * Asks the player, on the current activity, to confirm watching a rewarded video before it is
 * shown. Confirm goes through RewardConfirmListener to AdManager.showAdItem; the other button
 * sends event 1 to the listener. The dialog cannot be dismissed by back or an outside tap, so the
 * listener hears back through one of the two buttons.
 */
package com.misaza.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.misaza.api.IHeroAdsListener;

public final class RewardConfirmTask implements AdManager.UiTask {

    public final AdRequest request;
    public final IHeroAdsListener listener;

    public RewardConfirmTask(AdRequest item, IHeroAdsListener listener) {
        this.request = item;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Needs a current activity; the task is meant to run on the UI thread through
        // AdManager.runOnMainThread.
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(AdManager.getCurrentActivity());
        normalDialog.setTitle("亲！确认看视频获得奖励吗？");
        normalDialog.setPositiveButton("确定",
                new RewardConfirmListener(this));
        normalDialog.setNegativeButton("返回",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAdsCurrentState(1);
                    }
                });
        normalDialog.setCancelable(false);
        normalDialog.show();
    }
}
