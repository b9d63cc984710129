/*
 * Robolectric tests of the agreement approval flow. A PM logs in, opens the approval list from the
 * main menu, reads a header's detail dialog, and either approves or rejects it. A BOM user then
 * sees the approved header with more detail rows. The helpers chain together: openApproval logs in
 * and follows the started MenuActivity through next, list lays out the RecyclerView so rows get
 * view holders, openDetail waits until the dialog's values arrive, and rows flattens them into
 * name=value strings. Expected counts and texts come from the server data each test starts with,
 * and month labels use the current year.
 */
package com.cyvario.ebudget.fragment.agreement;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Job 9: agreement approval (MenuActivity on APPROVAL, HeaderAgreementFragment, AgreementHeaderAdapter). */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    /**
     * Read from the clock when the class loads, so labels such as "JANUARI " + YEAR follow the
     * year the tests run in.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test. The reject test still expects the BTU January header
        // that the approve test removes, so each test depends on starting from the seeded data
        // again.
        TestSupport.startServer();
    }

    /** Logs in and opens the agreement module from the main menu. */
    private static MenuActivity openApproval(String nik, String password) {
        MainActivity main = TestSupport.login(nik, password);
        // Clicking the agreement entry starts a new activity, and next reads that started intent
        // rather than the current screen.
        TestSupport.click(main.findViewById(R.id.tv_agreement));
        return next(main);
    }

    /** Builds the MenuActivity (APPROVAL) the given screen started and waits for its list. */
    private static MenuActivity next(Activity from) {
        // The module extra is checked before the activity is built, so an entry that starts
        // MenuActivity with another module fails here rather than in later list asserts.
        assertEquals("APPROVAL", shadowOf(from).peekNextStartedActivity().getStringExtra("kModul"));
        return TestSupport.next(from, MenuActivity.class);
    }

    private static RecyclerView list(Activity menu) {
        RecyclerView rv = menu.findViewById(R.id.rv_item);
        // A RecyclerView creates view holders only after a layout pass; without one,
        // findViewHolderForAdapterPosition in the tests returns null.
        TestSupport.layout(rv);
        return rv;
    }

    /** Opens row i's detail dialog and returns it once its values (or its message) arrived. */
    private static Dialog openDetail(Activity menu, int i) {
        // Clicks the detail icon inside row i, not the row itself, and the dialog it opens is the
        // latest one shown.
        TestSupport.click(TestSupport.row(menu.findViewById(R.id.rv_item), i).findViewById(R.id.iv_detail));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView loading = dialog.findViewById(R.id.tv_loading);
        // The first loading text is captured so the wait ends either when the loading view hides
        // (values arrived) or when its text changes (a message replaced it), which covers both
        // outcomes.
        String first = loading.getText().toString();
        TestSupport.waitFor(() -> loading.getVisibility() != View.VISIBLE || !loading.getText().toString().equals(first));
        // Both outcomes must leave the button row visible, so approve and reject stay reachable.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lnr_button).getVisibility());
        return dialog;
    }

    /** The detail rows as "name=value". */
    private static List<String> rows(Dialog dialog) {
        LinearLayout nilai = dialog.findViewById(R.id.lnr_nilai);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < nilai.getChildCount(); i++) {
            // Each child of lnr_nilai must be a LinearLayout whose first two children are the name
            // and value TextViews; anything else throws ClassCastException. A Revenue row reads
            // "Revenue=Rp 225.000.000".
            LinearLayout row = (LinearLayout) nilai.getChildAt(i);
            out.add(((TextView) row.getChildAt(0)).getText() + "=" + ((TextView) row.getChildAt(1)).getText());
        }
        return out;
    }

    private static int progressDialogs() {
        int n = 0;
        // getShownDialogs includes dialogs already dismissed, so this is a running total.
        // Comparing it before and after an action tells whether the action showed a new progress
        // dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof ProgressDialog ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pmApprovesAndTheHeaderPassesToBom() throws Exception {
        MenuActivity pm = openApproval("400001", "pm123");
        // the PM's first site (BTU), all months: the seeded BTU January header
        assertEquals("BTU", TestSupport.text(pm, R.id.tv_site));
        RecyclerView rv = list(pm);
        // With the PM's first site and all months selected, only the seeded BTU January header is
        // pending.
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("JANUARI " + YEAR, TestSupport.text(row, R.id.tv_tahun));
        assertEquals("SITE BTU", TestSupport.text(row, R.id.tv_site));

        Dialog detail = openDetail(pm, 0);
        assertEquals("Agreement Budget Plan Site BTU Bulan JANUARI Tahun " + YEAR, TestSupport.text(detail.getWindow().getDecorView(), R.id.tv_title));
        // a PM sees the rows up to "EBITDA PM", shown as "EBITDA"
        List<String> pmRows = rows(detail);
        // A PM gets four rows. The last is labelled EBITDA, and its amount is checked only by
        // prefix.
        assertEquals(4, pmRows.size());
        assertEquals("Revenue=Rp 225.000.000", pmRows.get(0));
        assertEquals("Produksi=1.500 Ton", pmRows.get(1));
        assertTrue(pmRows.get(3), pmRows.get(3).startsWith("EBITDA=Rp "));

        TestSupport.click(detail.findViewById(R.id.btn_approve));
        // confirm returns the dialog's text. The asserts after it expect the approval to have gone
        // through once it returns.
        assertEquals("Yakin approve data budget ini ?", TestSupport.confirm());
        assertFalse(detail.isShowing());
        // Approving finishes this MenuActivity and starts a fresh one, so the emptied list is read
        // from pmAgain, where tv_nodata shows.
        assertTrue(pm.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("berhasil diapprove"));
        MenuActivity pmAgain = next(pm);
        assertEquals(View.VISIBLE, pmAgain.findViewById(R.id.tv_nodata).getVisibility());

        // BOM (all sites) now has the January header next to the seeded February one, with all
        // the values the PM agreed on
        MenuActivity bom = openApproval("500001", "bom123");
        RecyclerView bomRv = list(bom);
        assertEquals(2, bomRv.getAdapter().getItemCount());
        // The BOM list's order is not pinned, so the January row is found by its label: 0 if the
        // first row starts with JANUARI, otherwise 1.
        int jan = TestSupport.text(bomRv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_tahun).startsWith("JANUARI") ? 0 : 1;
        List<String> bomRows = rows(openDetail(bom, jan));
        assertEquals(6, bomRows.size());
        // The first four BOM rows must equal the PM's rows exactly, so the agreed values carried
        // over. BOM sees two more, the last beginning with "EBITDA Site=".
        assertEquals(pmRows, bomRows.subList(0, 4));
        assertTrue(bomRows.get(5), bomRows.get(5).startsWith("EBITDA Site="));
    }

    @Test
    public void rejectNeedsAReasonThenRemovesTheHeader() throws Exception {
        MenuActivity pm = openApproval("400001", "pm123");
        Dialog detail = openDetail(pm, 0);
        TestSupport.click(detail.findViewById(R.id.btn_reject));
        Dialog reject = ShadowDialog.getLatestDialog();
        EditText reason = reject.findViewById(R.id.et_keterangan);
        // This snapshot lets the blank-reason attempt below be shown to add no progress dialog.
        int calls = progressDialogs();

        // A reason of only spaces counts as none. The field gets an error, the dialog stays open,
        // no progress dialog appears and the screen keeps running.
        reason.setText("   ");
        TestSupport.click(reject.findViewById(R.id.btn_reject));
        assertEquals("Wajib memberikan alasan reject budget", String.valueOf(reason.getError()));
        assertTrue(reject.isShowing());
        assertEquals(calls, progressDialogs());
        assertFalse(pm.isFinishing());

        // With a real reason, both dialogs close, a toast ending in "ditolak" appears, and the
        // restarted MenuActivity shows no data.
        reason.setText("Cost terlalu tinggi");
        TestSupport.click(reject.findViewById(R.id.btn_reject));
        assertFalse(reject.isShowing());
        assertFalse(detail.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("ditolak"));
        assertEquals(View.VISIBLE, next(pm).findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void filterPicksAnotherSiteAndSearchNarrowsTheList() throws Exception {
        MenuActivity pm = openApproval("400001", "pm123");
        // The filter dialog opens prefilled with the applied site and the current year.
        TestSupport.click(pm.findViewById(R.id.lnr_filter));
        Dialog filter = ShadowDialog.getLatestDialog();
        TextView site = filter.findViewById(R.id.tv_site);
        assertEquals("BTU", site.getText().toString());
        assertEquals(YEAR, TestSupport.text(filter.getWindow().getDecorView(), R.id.tv_tahun));

        // Index 1 of the month picker gives JANUARI.
        TestSupport.pick(filter.findViewById(R.id.tv_bulan), 1);
        assertEquals("JANUARI", TestSupport.text(filter.getWindow().getDecorView(), R.id.tv_bulan));

        // the site picker offers only the PM's own sites
        TestSupport.click(site);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView sites = picker.findViewById(R.id.rv_item);
        TestSupport.layout(sites);
        // Only the PM's two sites are offered, with SGT at position 1.
        assertEquals(2, sites.getAdapter().getItemCount());
        View sgt = sites.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("SGT", TestSupport.text(sgt, R.id.colKode));
        // A raw touch tap is used instead of performClick because the site list reacts to touch
        // events (see tap).
        tap(sites, sgt);
        assertFalse(picker.isShowing());
        assertEquals("SGT", site.getText().toString());

        // Applying closes the dialog, updates both header labels and reloads the list to the
        // single SGT header.
        TestSupport.click(filter.findViewById(R.id.btn_pilih));
        assertFalse(filter.isShowing());
        assertEquals("SGT", TestSupport.text(pm, R.id.tv_site));
        assertEquals("JANUARI " + YEAR, TestSupport.text(pm, R.id.tv_tahun));
        RecyclerView rv = list(pm);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("SITE SGT", TestSupport.text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tv_site));

        SearchView search = pm.findViewById(R.id.search_view);
        // The search narrows the loaded list: "btu" matches no row and "sg" matches SITE SGT, so
        // lowercase queries still match the uppercase label. Idling the main looper lets pending
        // main-thread work run before the count is read.
        search.setQuery("btu", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        search.setQuery("sg", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** The filter dialog starts at the applied month each time it opens, and its year picker runs from 2018 to this year. */
    @Test
    public void filterStartsAtTheAppliedMonthAndOffersEveryYearUpToNow() throws Exception {
        MenuActivity pm = openApproval("400001", "pm123");
        // With no month applied, the period label reads "SEMUA " plus the year.
        assertEquals("SEMUA " + YEAR, TestSupport.text(pm, R.id.tv_tahun));
        TestSupport.click(pm.findViewById(R.id.lnr_filter));
        Dialog filter = ShadowDialog.getLatestDialog();
        TestSupport.pick(filter.findViewById(R.id.tv_bulan), 1);
        // tv_tutup closes the dialog without applying the pick.
        TestSupport.click(filter.findViewById(R.id.tv_tutup));
        assertFalse(filter.isShowing());

        // the month picked and closed away is forgotten
        TestSupport.click(pm.findViewById(R.id.lnr_filter));
        filter = ShadowDialog.getLatestDialog();
        // Reopened, the dialog shows the applied month, not the one picked before closing.
        assertEquals("SEMUA", TestSupport.text(filter.getWindow().getDecorView(), R.id.tv_bulan));
        TestSupport.click(filter.findViewById(R.id.tv_tahun));
        ListView years = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The year list runs from 2018 at index 0 to the current year at the last index.
        assertEquals("2018", years.getAdapter().getItem(0));
        assertEquals(YEAR, years.getAdapter().getItem(years.getAdapter().getCount() - 1));
        // The year picker is dismissed without a choice, so applying leaves the label unchanged.
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.click(filter.findViewById(R.id.btn_pilih));
        assertEquals("SEMUA " + YEAR, TestSupport.text(pm, R.id.tv_tahun));
    }

    /** A finger tap on a row, as RecyclerItemClickListener reads it. */
    private static void tap(RecyclerView rv, View row) {
        // The touch point is 10 px inside the row's left edge at half its height. getLeft and
        // getTop are relative to the parent, so these are RecyclerView coordinates.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN, then an UP 50 ms later at the same point, sharing downTime t as one gesture; the
        // finger does not move, so it reads as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the tap queued, such as closing the picker, before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }
}
