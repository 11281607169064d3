package com.norsavo.mpcremote.mpc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.norsavo.mpcremote.RemoteHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app under Robolectric as a device would: the package is signed as an installed app is,
 * the manifest's launcher is started, the main looper runs, and the Client service is created and
 * handed each intent that the app starts it with.
 */
public final class AppRunner {
    private static ServiceController<Client> service;

    /** Installs the app afresh, with the server that the settings screen would have saved. */
    public static void install(String server) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d0101")};
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(RemoteHelper.SERVER_ADDRESS, server).commit();
        RemoteHelper.init(PreferenceManager.getDefaultSharedPreferences(app));
        Client.listeners.clear();
        Client.currentStatus = new PlayerStatus();
        Client.unavailableCount = 0;
        service = null;
    }

    /** Starts the activity that the manifest names as the launcher, as the home screen does. */
    public static ActivityController<Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(launcher, intent);
        return controller.setup();
    }

    public static Client service() {
        return service == null ? null : service.get();
    }

    /** Runs the main looper and the service until done holds; fails after ten seconds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            step();
        }
    }

    /** Has the player at server open a file, as a tap in the file browser does. */
    public static void openInPlayer(String server, File file) throws IOException {
        Recorder.get(server + "/browser.html?path=" + URLEncoder.encode(file.getPath(), "UTF-8"));
    }

    /** Runs the app until the page at url holds text. */
    public static void runUntilServes(String url, String text) throws InterruptedException {
        runUntil(() -> {
            try {
                return Recorder.get(url).contains(text);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the app once round, and on for a while, as a user waits. */
    public static void run(long millis) throws InterruptedException {
        final long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(Client.class, started).create();
            service.withIntent(started).startCommand(0, 1);
        }
        if (service != null && shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            service = null;
        }
        Thread.sleep(20);
    }
}
