/*
 * Confirm-button handler for the reward dialog: it shows the task's ad request and passes its
 * events to the task's listener.
 */
package com.misaza.sdk;

import android.content.DialogInterface;

public class RewardConfirmListener implements DialogInterface.OnClickListener {

    public final RewardConfirmTask task;

    public RewardConfirmListener(RewardConfirmTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdManager.showAdItem(task.request, task.listener);
    }
}
