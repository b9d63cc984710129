/*
 * Robolectric tests of the open lock screens and the read-only TerUnlock screens. The open lock
 * screens list locked budget headers and let a level-2 validator unlock one from a header card, a
 * month screen or a detail screen; TerUnlock lists what was unlocked. setUp logs in before each
 * test and keeps the MainActivity in main, and each test opens a header list for one cost section
 * from it. Detail screens are also started directly from built intents, and DETAILS loops run the
 * same paging, refresh, search and failure checks on both detail classes. Helpers count visible
 * rows, fetch a row, open the filter dialog and check that no error dialog is showing.
 */
package com.cyvario.ebudget.fragment.lockunlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.MainActivity;
import com.cyvario.ebudget.R;
import com.cyvario.ebudget.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Open lock and TerUnlock as a level-2 validator (200001, all sites and departments): the locked
 * header list, opening a lock from a header card, a month screen or a detail screen, and the
 * opened lock in the read-only TerUnlock screens.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenLockTest {
    /**
     * Set in setUp for each test; every header screen below is opened from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        main = TestSupport.login("200001", "valid123");
    }

    @Test
    public void headerListShowsLockedHeadersWithTheirStatus() {
        Activity plan = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_running, OpenLockHeaderActivity.class);
        // The running cost plan has two locked headers. The first is not validated and was locked
        // by the system; the second was validated under a VP/SGT document number and locked
        // afterwards.
        assertEquals(2, items(plan));
        assertEquals("Budget Belum divalidasi", TestSupport.text(row(plan, 0), R.id.tv_status));
        assertEquals("Terkunci oleh sistem", TestSupport.text(row(plan, 0), R.id.tv_note));
        assertEquals("Human Resources", TestSupport.text(row(plan, 1), R.id.tv_dept));
        assertTrue(TestSupport.text(row(plan, 1), R.id.tv_status).startsWith("Budget divalidasi (Nodoc. VP/SGT/"));
        assertEquals("Terkunci setelah validasi", TestSupport.text(row(plan, 1), R.id.tv_note));

        // In the actual section, the header was locked after closing and shows a CA/SGT document
        // number.
        Activity actual = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_actual, OpenLockHeaderActivity.class);
        assertTrue(TestSupport.text(row(actual, 0), R.id.tv_status).startsWith("Budget diclosing (Nodoc. CA/SGT/"));
        assertEquals("Terkunci setelah closing", TestSupport.text(row(actual, 0), R.id.tv_note));
    }

    @Test
    public void openLockFromHeaderCardReloadsAndShowsInTerUnlockDownToTheDetail() {
        Activity header = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_base, OpenLockHeaderActivity.class);
        assertEquals(1, items(header));
        // The confirmation names the department and site of the only locked base Cost header.
        TestSupport.click(row(header, 0).findViewById(R.id.iv_lock));
        assertTrue(TestSupport.confirm().contains("Dept Finance & Accounting Site BTU"));
        assertNoErrorDialog();
        // reloaded: the only locked base Cost header is gone
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.rv_item).getVisibility());

        // The unlocked header now appears in TerUnlock for the same section, marked as opened.
        Activity opened = TestSupport.open(main, R.id.tv_terunlock, R.id.lnr_cost_base, TerUnlockHeaderActivity.class);
        assertEquals(1, items(opened));
        assertEquals("Telah Di Open Lock", TestSupport.text(row(opened, 0), R.id.tv_nodoc));
        assertTrue(TestSupport.text(row(opened, 0), R.id.tv_note).startsWith("Dibuka oleh Budi Santoso"));

        TestSupport.click(row(opened, 0).findViewById(R.id.iv_lihat));
        Activity month = TestSupport.next(opened, TerUnlockMonthActivity.class);
        // The TerUnlock month screen hides its lock icon because the unlock is already done.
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
        // Both intents are peeked before next consumes them, so the results can be delivered back
        // up the chain later.
        Intent toMonth = shadowOf(header).peekNextStartedActivity();
        Activity month = TestSupport.next(header, OpenLockMonthActivity.class);
        TestSupport.click(row(month, 0).findViewById(R.id.iv_lihat));
        Intent toDetail = shadowOf(month).peekNextStartedActivity();
        Activity detail = TestSupport.next(month, OpenLockDetailActivity.class);

        TestSupport.click(detail.findViewById(R.id.iv_lock));
        TestSupport.confirm();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The results move up the chain: detail RESULT_OK makes the month finish with RESULT_OK,
        // and that result makes the header reload, now with no locked header left.
        shadowOf(month).receiveResult(toDetail, Activity.RESULT_OK, null);
        assertTrue(month.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(month).getResultCode());
        shadowOf(header).receiveResult(toMonth, Activity.RESULT_OK, null);
        TestSupport.waitLoaded();
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());
        assertNoErrorDialog();
    }

    /** An open lock answered with HTTP 500 says "Gagal 500" on a header card, a month and a detail screen. */
    @Test
    public void openLockAnsweredWithAnErrorStatusShowsGagalAndTheCode() throws Exception {
        Activity header = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_base, OpenLockHeaderActivity.class);
        // For a header card, the failure is armed on the list's adapter rather than the activity;
        // the month and detail screens below arm it on the activity.
        TestSupport.failWith(((RecyclerView) header.findViewById(R.id.rv_item)).getAdapter(), 500);
        TestSupport.click(row(header, 0).findViewById(R.id.iv_lock));
        TestSupport.confirmThenShows("Gagal 500");

        // The header still has row 0 after the failed unlock, so its detail can be opened.
        TestSupport.click(row(header, 0).findViewById(R.id.iv_lihat));
        Activity month = TestSupport.next(header, OpenLockMonthActivity.class);
        TestSupport.failWith(month, 500);
        TestSupport.click(month.findViewById(R.id.iv_lock));
        TestSupport.confirmThenShows("Gagal 500");

        TestSupport.click(row(month, 0).findViewById(R.id.iv_lihat));
        Activity detail = TestSupport.next(month, OpenLockDetailActivity.class);
        TestSupport.failWith(detail, 500);
        TestSupport.click(detail.findViewById(R.id.iv_lock));
        TestSupport.confirmThenShows("Gagal 500");
    }

    /** Refreshing a detail after its last page reloads it without doubling the rows. */
    @Test
    public void detailRefreshAfterTheLastPageKeepsTheRowCount() {
        for (Class<? extends Activity> type : DETAILS) {
            // Month 1 gives 3 rows, fewer than one page of 10, so the first load is already the
            // last page.
            Activity detail = detail(type, 1); // 3 rows, one page
            assertEquals(3, items(detail));
            TestSupport.click(detail.findViewById(R.id.iv_refresh));
            // The class name in the message tells which detail type doubled its rows.
            assertEquals(type.getSimpleName(), 3, items(detail));
        }
    }

    /** Closing a search after the last page does not start paging again. */
    @Test
    public void detailSearchClosedAfterTheLastPageFetchesNothing() {
        for (Class<? extends Activity> type : DETAILS) {
            // Month 2 gives 13 rows, so one scroll to the end loads the remaining 3.
            Activity detail = detail(type, 2); // 13 rows: 10 + 3
            TestSupport.scrollToEnd(detail.findViewById(R.id.rv_item));
            assertEquals(13, items(detail));
            TestSupport.searchAndClose(detail, "Listrik", 2);
        }
    }

    /** An error answer or a refused connection on page 2 keeps the first page's rows shown. */
    @Test
    public void detailErrorOnALaterPageKeepsTheLoadedRows() throws Exception {
        for (Class<? extends Activity> type : DETAILS) {
            Activity detail = detail(type, 2);
            assertEquals(10, items(detail));
            // The next reply carries an error flag, so scrolling must keep the first 10 rows
            // instead of clearing them.
            TestSupport.failWith(detail, 200); // {"error":true}
            TestSupport.scrollToEnd(detail.findViewById(R.id.rv_item));
            assertEquals(type.getSimpleName(), 10, items(detail));
            // The same screen is then checked for the other failure named in the comment above.
            TestSupport.failNextPage(detail, 10);
        }
    }

    /** Open lock header filter: a closed pick is dropped, Pilih updates the period label, years run to this one. */
    @Test
    public void openLockHeaderFilterDropsAClosedPickAndShowsThePeriod() {
        Activity header = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_running, OpenLockHeaderActivity.class);
        // With all months applied there are 2 headers; after the JUNI filter only one remains.
        checkFilter(header, 2);
        assertEquals(1, items(header)); // the locked June 2022 header
    }

    /** TerUnlock header filter: a closed pick is dropped, Pilih updates the period label, years run to this one. */
    @Test
    public void terUnlockHeaderFilterDropsAClosedPickAndShowsThePeriod() {
        Activity lock = TestSupport.open(main, R.id.tv_open_lock, R.id.lnr_cost_running, OpenLockHeaderActivity.class);
        // Unlocking the first running header gives TerUnlock exactly one entry to filter.
        TestSupport.click(row(lock, 0).findViewById(R.id.iv_lock));
        TestSupport.confirm();
        Activity header = TestSupport.open(main, R.id.tv_terunlock, R.id.lnr_cost_running, TerUnlockHeaderActivity.class);
        checkFilter(header, 1);
    }

    /** Screens started without extras say "Gagal Load Aktifitas Android" and finish instead of crashing. */
    @Test
    public void screensStartedWithoutExtrasShowAMessageAndFinish() {
        TestSupport.startWithoutExtras(OpenLockMonthActivity.class, OpenLockDetailActivity.class,
                TerUnlockHeaderActivity.class, TerUnlockMonthActivity.class, TerUnlockDetailActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static final Class<? extends Activity>[] DETAILS = new Class[]{OpenLockDetailActivity.class, TerUnlockDetailActivity.class};

    /** The detail screen of the PLAN running Cost lines of BTU / ENG in a month of this year. */
    private static Activity detail(Class<? extends Activity> type, int month) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("kNodoc", "LCK-1");
        intent.putExtra("kKodest", "BTU");
        intent.putExtra("kKodedp", "ENG");
        intent.putExtra("kNamadp", "Engineering");
        intent.putExtra("kTipe", "Cost");
        intent.putExtra("kPlan", "running");
        intent.putExtra("kModul", "PLAN");
        // kBulan is an int month while kTahun is the year as a String. Month 1 yields 3 rows and
        // month 2 yields 13 for these extras.
        intent.putExtra("kBulan", month);
        intent.putExtra("kTahun", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        return TestSupport.start(type, intent);
    }

    /** Picks MARET and closes; reopens and applies; then applies JUNI 2022 from a year list ending at this year. */
    private static void checkFilter(Activity header, int count) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Dialog filter = filter(header);
        TestSupport.pick(filter.findViewById(R.id.tv_bulan), 3); // MARET
        TestSupport.click(filter.findViewById(R.id.tv_tutup));
        TestSupport.click(filter(header).findViewById(R.id.btn_pilih));
        // The closed MARET pick is dropped: applying right after reopening keeps the all-months
        // label and the same row count.
        assertEquals("SEMUA " + year, TestSupport.text(header, R.id.tv_tahun));
        assertEquals(count, items(header));

        filter = filter(header);
        TestSupport.pick(filter.findViewById(R.id.tv_bulan), 6); // JUNI
        TestSupport.click(filter.findViewById(R.id.tv_tahun));
        ListView years = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Years from 2018 through the current one inclusive number year - 2018 + 1, which is year
        // - 2017.
        assertEquals(year - 2017, years.getCount());
        assertEquals(String.valueOf(year), years.getItemAtPosition(years.getCount() - 1));
        // The click at position 4, with id 4, picks the fifth year counted from 2018; no item view
        // is needed, so null is passed.
        years.performItemClick(null, 4, 4); // 2022
        TestSupport.click(filter.findViewById(R.id.btn_pilih));
        assertEquals("JUNI 2022", TestSupport.text(header, R.id.tv_tahun));
    }

    private static Dialog filter(Activity header) {
        TestSupport.click(header.findViewById(R.id.lnr_filter));
        return ShadowDialog.getLatestDialog();
    }

    private static int items(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_item);
        // When a screen hides its list, this counts 0 rather than whatever the adapter still
        // holds.
        return rv.getVisibility() == View.VISIBLE ? rv.getAdapter().getItemCount() : 0;
    }

    private static View row(Activity a, int i) {
        return TestSupport.row(a.findViewById(R.id.rv_item), i);
    }

    private static void assertNoErrorDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only open AlertDialogs are checked. A message containing either text fails the test
            // and becomes the assertion message.
            if (d instanceof AlertDialog && d.isShowing()) {
                String message = TestSupport.message(d);
                assertFalse(message, message.contains("Terjadi masalah") || message.contains("Koneksi"));
            }
        }
    }
}
