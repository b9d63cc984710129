package com.cyvario.ebudget;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/**
 * Joins the tests to the stand-in server and to Retrofit's callbacks: the server is started once per
 * JVM on 127.0.0.1 (unless ebudget.url already names one) and reloaded before each test, and Retrofit
 * is loaded as on a device, so that its callbacks run on the main looper.
 */
public final class TestSupport {
    private static final String RESET = "ebudget.stub.reset";

    private TestSupport() {
    }

    /** Call in @Before, before any screen is created. */
    public static void startServer() throws Exception {
        if (System.getProperty("ebudget.url") == null) {
            StubServer server = new StubServer("stubs/data.json");
            int port = server.start(0);
            System.setProperty("ebudget.url", "http://127.0.0.1:" + port + "/");
            // a Runnable crosses Robolectric's class loaders, so every sandbox resets the same server
            System.getProperties().put(RESET, (Runnable) server::reset);
        }
        Runnable reset = (Runnable) System.getProperties().get(RESET);
        if (reset != null) {
            reset.run();
        }
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSupport.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the main looper until no progress dialog shows, i.e. every call made so far has answered. */
    public static void waitLoaded() {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            boolean loading = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                loading |= dialog instanceof ProgressDialog && dialog.isShowing();
            }
            if (!loading) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the server");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps a view past the screens' 1000 ms click throttle, then waits for the calls it makes. */
    public static void click(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        waitLoaded();
    }

    /** Logs in through MainActivity's form, as a user does; returns the activity, showing the menu. */
    public static MainActivity login(String nik, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_nik)).setText(nik);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        click(activity.findViewById(R.id.btn_login));
        return activity;
    }
}
