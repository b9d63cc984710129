package com.cyvario.ebudget.fragment.lockunlock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.MainActivity;
import com.cyvario.ebudget.MenuActivity;
import com.cyvario.ebudget.R;
import com.cyvario.ebudget.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Open lock and TerUnlock as a level-2 validator (200001, all sites and departments): the locked
 * header list, opening a lock from a header card, a month screen or a detail screen, and the
 * opened lock in the read-only TerUnlock screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLockTest {
    private MainActivity main;
    private Intent started;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = TestSupport.login("200001", "valid123");
    }

    @Test
    public void headerListShowsLockedHeadersWithTheirStatus() {
        Activity plan = headers(R.id.tv_open_lock, R.id.lnr_cost_running, OpenLockHeaderActivity.class);
        assertEquals(2, items(plan));
        assertEquals("Budget Belum divalidasi", text(row(plan, 0), R.id.tv_status));
        assertEquals("Terkunci oleh sistem", text(row(plan, 0), R.id.tv_note));
        assertEquals("Human Resources", text(row(plan, 1), R.id.tv_dept));
        assertTrue(text(row(plan, 1), R.id.tv_status).startsWith("Budget divalidasi (Nodoc. VP/SGT/"));
        assertEquals("Terkunci setelah validasi", text(row(plan, 1), R.id.tv_note));

        Activity actual = headers(R.id.tv_open_lock, R.id.lnr_cost_actual, OpenLockHeaderActivity.class);
        assertTrue(text(row(actual, 0), R.id.tv_status).startsWith("Budget diclosing (Nodoc. CA/SGT/"));
        assertEquals("Terkunci setelah closing", text(row(actual, 0), R.id.tv_note));
    }

    @Test
    public void openLockFromHeaderCardReloadsAndShowsInTerUnlockDownToTheDetail() {
        Activity header = headers(R.id.tv_open_lock, R.id.lnr_cost_base, OpenLockHeaderActivity.class);
        assertEquals(1, items(header));
        TestSupport.click(row(header, 0).findViewById(R.id.iv_lock));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(confirm).contains("Dept Finance & Accounting Site BTU"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitLoaded();
        assertNoErrorDialog();
        // reloaded: the only locked base Cost header is gone
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.rv_item).getVisibility());

        Activity opened = headers(R.id.tv_terunlock, R.id.lnr_cost_base, TerUnlockHeaderActivity.class);
        assertEquals(1, items(opened));
        assertEquals("Telah Di Open Lock", text(row(opened, 0), R.id.tv_nodoc));
        assertTrue(text(row(opened, 0), R.id.tv_note).startsWith("Dibuka oleh Budi Santoso"));

        TestSupport.click(row(opened, 0).findViewById(R.id.iv_lihat));
        Activity month = next(opened, TerUnlockMonthActivity.class);
        assertEquals(View.GONE, month.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(3, items(month));
        TestSupport.click(row(month, 1).findViewById(R.id.iv_lihat));
        Activity detail = next(month, TerUnlockDetailActivity.class);
        assertEquals("Finance & Accounting", text(detail.getWindow().getDecorView(), R.id.tv_departemen));
        assertEquals(1, items(detail));
        assertNoErrorDialog();
    }

    @Test
    public void openLockFromDetailReturnsThroughTheMonthAndEmptiesTheHeaderList() {
        Activity header = headers(R.id.tv_open_lock, R.id.lnr_cost_base, OpenLockHeaderActivity.class);
        TestSupport.click(row(header, 0).findViewById(R.id.iv_lihat));
        Activity month = next(header, OpenLockMonthActivity.class);
        Intent toMonth = started;
        TestSupport.click(row(month, 0).findViewById(R.id.iv_lihat));
        Activity detail = next(month, OpenLockDetailActivity.class);
        Intent toDetail = started;

        TestSupport.click(detail.findViewById(R.id.iv_lock));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitLoaded();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(month).receiveResult(toDetail, Activity.RESULT_OK, null);
        assertTrue(month.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(month).getResultCode());
        shadowOf(header).receiveResult(toMonth, Activity.RESULT_OK, null);
        TestSupport.waitLoaded();
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());
        assertNoErrorDialog();
    }

    /** Main menu entry -> MenuActivity (OpenLockFragment / TerUnlockFragment) -> tile -> header screen. */
    private Activity headers(int entry, int tile, Class<? extends Activity> screen) {
        TestSupport.click(main.findViewById(entry));
        MenuActivity menu = next(main, MenuActivity.class);
        shadowOf(getMainLooper()).idle();
        TestSupport.click(menu.findViewById(tile));
        return next(menu, screen);
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        TestSupport.waitLoaded();
        return activity;
    }

    private static int items(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_item);
        return rv.getVisibility() == View.VISIBLE ? rv.getAdapter().getItemCount() : 0;
    }

    private static View row(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rv_item);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String message(Dialog d) {
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static void assertNoErrorDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                assertFalse(message(d), message(d).contains("Terjadi masalah") || message(d).contains("Koneksi"));
            }
        }
    }
}
