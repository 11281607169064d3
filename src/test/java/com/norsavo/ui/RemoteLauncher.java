package com.norsavo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.norsavo.mpcremote.R;
import com.norsavo.mpcremote.mpc.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does, against the server given by -Dserver (as the settings screen
 * saves it), lets it run for -Dseconds and prints what the remote screen shows. Not a test: run
 * it with -Dtest=RemoteLauncher (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLauncher {
    @Test
    public void launch() throws Exception {
        AppRunner.install(System.getProperty("server", "http://127.0.0.1:13579"));
        ActivityController<?> controller = AppRunner.launch();
        RemoteActivity remote = (RemoteActivity) controller.get();
        AppRunner.run(Long.getLong("seconds", 5) * 1000);

        System.out.println("Remote screen:");
        System.out.println("  title:    " + ((TextView) remote.findViewById(R.id.titleTextView)).getText());
        System.out.println("  time:     " + remote.progressTimeText.getText() + " / "
                + ((TextView) remote.findViewById(R.id.totalTimeTextView)).getText());
        System.out.println("  volume:   " + remote.volumeSeekBar.getProgress());
        System.out.println("  service:  " + (AppRunner.service() != null ? "running" : "not started"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:   " + shadowOf(dialog).getTitle());
        }
        controller.pause().stop().destroy();
    }
}
