package com.cyvario.ebudget.fragment.lockunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.MainActivity;
import com.cyvario.ebudget.R;
import com.cyvario.ebudget.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = TestSupport.login("200001", "valid123");
    }

    @Test
    public void headerListShowsLockedHeadersWithTheirStatus() {
        Activity plan = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_running, OpenLockHeaderActivity.class);
        assertEquals(2, items(plan));
        assertEquals("Budget Belum divalidasi", TestSupport.text(row(plan, 0), R.id.tv_status));
        assertEquals("Terkunci oleh sistem", TestSupport.text(row(plan, 0), R.id.tv_note));
        assertEquals("Human Resources", TestSupport.text(row(plan, 1), R.id.tv_dept));
        assertTrue(TestSupport.text(row(plan, 1), R.id.tv_status).startsWith("Budget divalidasi (Nodoc. VP/SGT/"));
        assertEquals("Terkunci setelah validasi", TestSupport.text(row(plan, 1), R.id.tv_note));

        Activity actual = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_actual, OpenLockHeaderActivity.class);
        assertTrue(TestSupport.text(row(actual, 0), R.id.tv_status).startsWith("Budget diclosing (Nodoc. CA/SGT/"));
        assertEquals("Terkunci setelah closing", TestSupport.text(row(actual, 0), R.id.tv_note));
    }

    @Test
    public void openLockFromHeaderCardReloadsAndShowsInTerUnlockDownToTheDetail() {
        Activity header = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_base, OpenLockHeaderActivity.class);
        assertEquals(1, items(header));
        TestSupport.click(row(header, 0).findViewById(R.id.iv_lock));
        assertTrue(TestSupport.confirm().contains("Dept Finance & Accounting Site BTU"));
        assertNoErrorDialog();
        // reloaded: the only locked base Cost header is gone
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.rv_item).getVisibility());

        Activity opened = TestSupport.open(main, R.id.tv_terunlock, R.id.lnr_cost_base, TerUnlockHeaderActivity.class);
        assertEquals(1, items(opened));
        assertEquals("Telah Di Open Lock", TestSupport.text(row(opened, 0), R.id.tv_nodoc));
        assertTrue(TestSupport.text(row(opened, 0), R.id.tv_note).startsWith("Dibuka oleh Budi Santoso"));

        TestSupport.click(row(opened, 0).findViewById(R.id.iv_lihat));
        Activity month = TestSupport.next(opened, TerUnlockMonthActivity.class);
        assertEquals(View.GONE, month.findViewById(R.id.iv_lock).getVisibility());
        assertEquals(3, items(month));
        TestSupport.click(row(month, 1).findViewById(R.id.iv_lihat));
        Activity detail = TestSupport.next(month, TerUnlockDetailActivity.class);
        assertEquals("Finance & Accounting", TestSupport.text(detail, R.id.tv_departemen));
        assertEquals(1, items(detail));
        assertNoErrorDialog();
    }

    @Test
    public void openLockFromDetailReturnsThroughTheMonthAndEmptiesTheHeaderList() {
        Activity header = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_base, OpenLockHeaderActivity.class);
        TestSupport.click(row(header, 0).findViewById(R.id.iv_lihat));
        Intent toMonth = shadowOf(header).peekNextStartedActivity();
        Activity month = TestSupport.next(header, OpenLockMonthActivity.class);
        TestSupport.click(row(month, 0).findViewById(R.id.iv_lihat));
        Intent toDetail = shadowOf(month).peekNextStartedActivity();
        Activity detail = TestSupport.next(month, OpenLockDetailActivity.class);

        TestSupport.click(detail.findViewById(R.id.iv_lock));
        TestSupport.confirm();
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

    private static int items(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_item);
        return rv.getVisibility() == View.VISIBLE ? rv.getAdapter().getItemCount() : 0;
    }

    private static View row(Activity a, int i) {
        return TestSupport.row(a.findViewById(R.id.rv_item), i);
    }

    private static void assertNoErrorDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                String message = TestSupport.message(d);
                assertFalse(message, message.contains("Terjadi masalah") || message.contains("Koneksi"));
            }
        }
    }
}
