/*
 * Drives GameActivity as a player would and prints each step beside the SDK's log lines. setup
 * runs create, start and resume, so by the time it returns the SDK is started and the reward
 * dialog is open.
 */
package com.misaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The player's part, run under Robolectric: not a test, it asserts nothing. It starts the game,
 * confirms the reward dialog, presses back and confirms the exit dialog, printing what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    /**
     * Clicks the newest AlertDialog, so it must come right after the step that opened it; idling
     * the main looper afterwards runs what the click posted before the next step begins.
     */
    private static void confirmDialog(String what) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("player: confirms the " + what + " dialog");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        confirmDialog("reward");
        System.out.println("player: presses back");
        // Both key events are sent because Activity runs onBackPressed when the back key is
        // released after it tracked the press.
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        confirmDialog("exit");
        System.out.println("game: activity finishing = " + game.get().isFinishing());
        // The finished activity is still taken through pause, stop and destroy, so onAppPause and
        // onAppDestroy reach the SDK.
        game.pause().stop().destroy();
    }
}
