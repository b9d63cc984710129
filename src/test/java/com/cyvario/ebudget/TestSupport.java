package com.cyvario.ebudget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.retro.BaseApiService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.StubServer;

/**
 * Joins the tests to the stand-in server and to Retrofit's callbacks: the server is started once per
 * JVM on 127.0.0.1 (unless ebudget.url already names one) and reloaded before each test, and Retrofit
 * is loaded as on a device, so that its callbacks run on the main looper. It also holds the steps the
 * screen tests share: opening screens, reading rows and dialogs, picking, scrolling and waiting.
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

    /** Main menu entry -> MenuActivity -> a category tile -> the screen the tile starts. */
    public static <T extends Activity> T open(MainActivity main, int entry, int tile, Class<T> screen) {
        click(main.findViewById(entry));
        MenuActivity menu = next(main, MenuActivity.class);
        shadowOf(getMainLooper()).idle();
        click(menu.findViewById(tile));
        return next(menu, screen);
    }

    /** Builds the screen of this type that the given one started last, and waits for its calls. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Builds a screen from its intent and waits for its calls. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitLoaded();
        return activity;
    }

    /** Lays the list out on a 1080 x 1920 screen, so that its rows exist. */
    public static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /** The laid out list's row at the position. */
    public static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Brings the last row in, then drags the list up as a user does at its end. */
    public static void scrollToEnd(RecyclerView rv) {
        layout(rv);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(rv);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1500, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 540, 1000, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 540, 1000, 0));
        waitLoaded();
    }

    /** The text of the TextView with this id under the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The dialog's message, or "" if it has none. */
    public static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Reads the latest confirmation, answers "Ya" and waits for the call it makes; returns its message. */
    public static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = message(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitLoaded();
        return message;
    }

    /** Opens a picker list from its field and chooses its entry at the position. */
    public static void pick(View field, int position) {
        click(field);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, position, position);
        waitLoaded();
    }

    /** Runs the main looper until the condition holds, e.g. a search filtered on a worker thread; fails after 15 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Answers the latest confirmation with "Ya"; the message shown next starts with the text. */
    public static void confirmThenShows(String start) {
        confirm();
        String shown = message(ShadowDialog.getLatestDialog());
        assertTrue(shown, shown.startsWith(start));
    }

    /**
     * Searches the screen's list until it shows `found` rows, closes the search and drags the list's
     * end: the rows from before come back and nothing more is fetched.
     */
    public static void searchAndClose(Activity screen, String query, int found) {
        RecyclerView rv = screen.findViewById(R.id.rv_item);
        int count = rv.getAdapter().getItemCount();
        SearchView search = screen.findViewById(R.id.search_view);
        search.setQuery(query, false);
        waitFor(() -> rv.getAdapter().getItemCount() == found);
        click(search.findViewById(screen.getResources().getIdentifier("android:id/search_close_btn", null, null)));
        waitFor(() -> rv.getAdapter().getItemCount() == count);
        scrollToEnd(rv);
        assertEquals(screen.getClass().getSimpleName(), count, rv.getAdapter().getItemCount());
    }

    /** Refuses the detail's next page: its `rows` rows stay shown and the message tells why. */
    public static void failNextPage(Activity detail, int rows) throws Exception {
        RecyclerView rv = detail.findViewById(R.id.rv_item);
        failWith(detail, 0);
        scrollToEnd(rv);
        assertEquals(detail.getClass().getSimpleName(), rows, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_nodata).getVisibility());
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Koneksi internet bermasalah"));
    }

    /** Starts each screen without extras: it says "Gagal Load Aktifitas Android" and finishes instead of crashing. */
    @SuppressWarnings("unchecked")
    public static void startWithoutExtras(Class<?>... screens) {
        for (Class<?> screen : screens) {
            int before = ShadowDialog.getShownDialogs().size();
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
            waitLoaded();
            boolean shown = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
                shown |= message(dialog).equals("Gagal Load Aktifitas Android");
            }
            assertTrue(screen.getSimpleName(), shown);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    /**
     * Points the screen's or adapter's mApiService at a server that answers every call with this
     * HTTP status, or, for 0, at a port that refuses the connection.
     */
    public static void failWith(Object owner, int status) throws Exception {
        int port;
        if (status == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        } else {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = "{\"error\":true,\"message\":\"gagal\"}".getBytes();
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            port = server.getAddress().getPort();
        }
        Field field = owner.getClass().getDeclaredField("mApiService");
        field.setAccessible(true);
        field.set(owner, new Retrofit.Builder().baseUrl("http://127.0.0.1:" + port + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(BaseApiService.class));
    }
}
