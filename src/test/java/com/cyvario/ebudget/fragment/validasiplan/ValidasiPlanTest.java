/*
 * Runs the validasi plan screens end to end under Robolectric. Each test logs in through
 * TestSupport, starts a header activity from an intent built by header() with kKategori and an
 * optional kPlan, and then goes down to the month and detail screens. Robolectric records each
 * started intent without opening it, so the test picks the intent up and starts the activity by
 * hand. Approvals go through a confirm dialog, and the document number is cut from the latest
 * toast so the TerValidasi screens can be checked for the same document. The counts asserted below
 * depend on the data served once setUp has called TestSupport.startServer.
 */
package com.cyvario.ebudget.fragment.validasiplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.MainActivity;
import com.cyvario.ebudget.R;
import com.cyvario.ebudget.TestSupport;
import com.cyvario.ebudget.lib.LibHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Validasi plan and TerValidasi as a level-2 user uses them against the stand-in server: the header
 * lists, the filter dialog and search, approving from the header, month and detail screens, the
 * detail's paging, and who sees the approve icon.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidasiPlanTest {
    /**
     * The current calendar year as text, read once when the class loads; card labels, confirm
     * questions and the last entry of the filter's year list are all compared against it.
     */
    private static final String YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    /**
     * Runs before every test, so each login and list load below has the server to reach.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void headerListShowsTheSeededPlansAndSearchNarrowsIt() {
        MainActivity main = TestSupport.login("200001", "valid123");
        // Index 0 of the validasi plan chooser is Cost; TestSupport.next then takes the
        // ValidasiHeaderActivity that this choice started.
        TestSupport.pick(main.findViewById(R.id.tv_validasi_plan), 0); // Cost
        ValidasiHeaderActivity base = TestSupport.next(main, ValidasiHeaderActivity.class);
        RecyclerView rv = base.findViewById(R.id.rv_item);
        assertEquals(2, rv.getAdapter().getItemCount()); // BTU/ENG and SGT/PRD; BTU/FAT is validated
        // text() flattens the whole card into one string, so contains() passes whichever TextView
        // holds each label; the card is also the assertion message, so a failure prints it.
        String card = text(TestSupport.row(rv, 0));
        assertTrue(card, card.contains("SITE BTU") && card.contains("Engineering") && card.contains("Tahun " + YEAR));
        // The expected total goes through the same LibHelper.formatRupiah that LibHelperTest
        // checks, so both sides use the Rp notation with dot grouping.
        assertTrue(card, card.contains("Total Cost " + LibHelper.formatRupiah(33000000)));
        assertEquals(View.VISIBLE, icon(TestSupport.row(rv, 0)));

        ((SearchView) base.findViewById(R.id.search_view)).setQuery("sgt", false);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertTrue(text(TestSupport.row(rv, 0)).contains("SITE SGT"));

        // A second header in the same test, opened in running mode by passing kPlan "running".
        ValidasiHeaderActivity running = validasi("Cost", "running");
        RecyclerView rr = running.findViewById(R.id.rv_item);
        assertEquals(4, rr.getAdapter().getItemCount()); // SGT/HRD January is validated
        // Running cards show the month name in capitals followed by the year, and the first one
        // here is February.
        assertTrue(text(TestSupport.row(rr, 0)).contains("FEBRUARI " + YEAR));
    }

    @Test
    public void filterDialogPicksCachedSiteAndDepartmentAndReloads() {
        TestSupport.login("200001", "valid123");
        ValidasiHeaderActivity header = validasi("Cost", null);
        TestSupport.click(header.findViewById(R.id.lnr_filter));
        // getLatestDialog returns the filter dialog that the lnr_filter click opened.
        Dialog filter = ShadowDialog.getLatestDialog();

        TextView site = filter.findViewById(R.id.tv_site);
        TestSupport.click(site);
        // After the tv_site click the newest dialog is the site chooser, which is why pilihList
        // reads from it rather than from filter.
        assertEquals(4, pilihList().getAdapter().getItemCount()); // ALL SITE, BTU, SGT, LMP
        // Position 0 is ALL SITE, so position 2 is the second site, SGT, and the chosen code is
        // written back into tv_site.
        tap(pilihList(), 2);
        assertEquals("SGT", site.getText().toString());

        TextView dept = filter.findViewById(R.id.tv_departemen);
        TestSupport.click(dept);
        assertEquals(5, pilihList().getAdapter().getItemCount()); // ALL, ENG, PRD, FAT, HRD
        // After ALL and ENG, position 2 is PRD.
        tap(pilihList(), 2);
        assertEquals("PRD", dept.getText().toString());

        TestSupport.pick(filter.findViewById(R.id.tv_plan), 1); // RUNNING
        // Pilih applies SGT, PRD and RUNNING together, which leaves only SGT/PRD's February
        // running plan.
        TestSupport.click(filter.findViewById(R.id.btn_pilih));
        RecyclerView rv = header.findViewById(R.id.rv_item);
        assertEquals(1, rv.getAdapter().getItemCount());
        String card = text(TestSupport.row(rv, 0));
        assertTrue(card, card.contains("SITE SGT") && card.contains("Produksi") && card.contains("FEBRUARI " + YEAR));
    }

    @Test
    public void approvingOnTheHeaderMovesItToTerValidasiReadOnly() {
        TestSupport.login("200001", "valid123");
        ValidasiHeaderActivity header = validasi("Cost", null);
        RecyclerView rv = header.findViewById(R.id.rv_item);
        // Row 0 is BTU/ENG. Its approve icon opens a confirm dialog, and the string that confirm
        // returns is compared with the expected question, which has no month for a base plan.
        TestSupport.click(TestSupport.row(rv, 0).findViewById(R.id.iv_validasi));
        assertEquals("Approve Data Plan Base Cost Dept Engineering Site BTU " + YEAR + "?", TestSupport.confirm());
        String toast = ShadowToast.getTextOfLatestToast();
        // The document number follows the literal "No doc. ", and 8 is the length of that prefix,
        // so a toast ending in "No doc. ABC" yields "ABC".
        String nodoc = toast.substring(toast.indexOf("No doc. ") + 8);
        // The approved card leaves the list on the same screen, and only SGT/PRD remains.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(text(TestSupport.row(rv, 0)).contains("SITE SGT"));

        // The TerValidasi header gets the same extras with no kPlan.
        TerValidasiHeaderActivity ter = TestSupport.start(TerValidasiHeaderActivity.class, header(TerValidasiHeaderActivity.class, "Cost", null));
        RecyclerView tr = ter.findViewById(R.id.rv_item);
        View card = TestSupport.row(tr, 0);
        // On a TerValidasi card the number is shown with the same "No doc. " prefix that the toast
        // used.
        assertEquals("No doc. " + nodoc, TestSupport.text(card, R.id.tv_nodoc));
        assertTrue(text(card).contains("Engineering"));
        // Approved cards show no approve icon.
        assertEquals(View.GONE, icon(card));

        TestSupport.click(card.findViewById(R.id.iv_lihat));
        TerValidasiMonthActivity month = TestSupport.next(ter, TerValidasiMonthActivity.class);
        // The month screen's title is the bare document number, without the prefix.
        assertEquals(nodoc, TestSupport.text(month, R.id.tv_title));
        assertEquals(View.GONE, icon(month));
        RecyclerView mr = month.findViewById(R.id.rv_item);
        assertEquals(3, mr.getAdapter().getItemCount()); // January to March

        // Row 0 is January, and its detail lists January's lines only.
        TestSupport.click(TestSupport.row(mr, 0).findViewById(R.id.iv_lihat));
        TerValidasiDetailActivity detail = TestSupport.next(month, TerValidasiDetailActivity.class);
        assertEquals(View.GONE, icon(detail));
        RecyclerView dr = detail.findViewById(R.id.rv_item);
        assertEquals(2, dr.getAdapter().getItemCount()); // January's lines
        assertTrue(text(TestSupport.row(dr, 0)).contains("Bahan Bakar"));
    }

    @Test
    public void runningHeaderOpensDetailThatPagesAndApprovesBack() {
        TestSupport.login("200001", "valid123");
        ValidasiHeaderActivity header = validasi("Cost", "running");
        RecyclerView rv = header.findViewById(R.id.rv_item);
        // A running card opens the line detail directly, with no month screen in between.
        TestSupport.click(TestSupport.row(rv, 0).findViewById(R.id.iv_lihat)); // BTU/ENG February, 13 lines
        // Returns the intent the header launched for a result, together with its request code.
        ShadowActivity.IntentForResult opened = shadowOf(header).getNextStartedActivityForResult();
        // The running header uses 991 for its detail; the month screen's detail below uses 990.
        assertEquals(991, opened.requestCode);
        ValidasiDetailActivity detail = TestSupport.start(ValidasiDetailActivity.class, opened.intent);
        assertEquals("FEBRUARI " + YEAR, TestSupport.text(detail, R.id.tv_bulantahun));
        RecyclerView dr = detail.findViewById(R.id.rv_item);
        // The detail loads 10 rows at first, and scrolling to the end fetches the other 3 of the
        // 13.
        assertEquals(10, dr.getAdapter().getItemCount());
        TestSupport.scrollToEnd(dr);
        assertEquals(13, dr.getAdapter().getItemCount());

        // Approving from the detail must set RESULT_OK and finish it, as checked in approve().
        approve(detail, "Approve Data Plan Running Cost Dept Engineering Site BTU Februari " + YEAR + "?");
        // Robolectric does not pass results between activities, so the header's result is
        // delivered by hand with the original intent.
        shadowOf(header).receiveResult(opened.intent, Activity.RESULT_OK, null);
        TestSupport.waitLoaded();
        // The four running cards lose the approved BTU/ENG February one, leaving 3 with January
        // now first.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(text(TestSupport.row(rv, 0)).contains("JANUARI " + YEAR));
    }

    @Test
    public void baseHeaderOpensMonthWhoseDetailApprovesBackUp() {
        TestSupport.login("200001", "valid123");
        ValidasiHeaderActivity header = validasi("Cost", null);
        RecyclerView rv = header.findViewById(R.id.rv_item);
        // A base card opens the month screen rather than the line detail.
        TestSupport.click(TestSupport.row(rv, 0).findViewById(R.id.iv_lihat));
        ShadowActivity.IntentForResult toMonth = shadowOf(header).getNextStartedActivityForResult();
        ValidasiMonthActivity month = TestSupport.start(ValidasiMonthActivity.class, toMonth.intent);
        RecyclerView mr = month.findViewById(R.id.rv_item);
        assertEquals(3, mr.getAdapter().getItemCount());

        // Row 1 is February: the months run from January at row 0.
        TestSupport.click(TestSupport.row(mr, 1).findViewById(R.id.iv_lihat));
        ShadowActivity.IntentForResult toDetail = shadowOf(month).getNextStartedActivityForResult();
        assertEquals(990, toDetail.requestCode);
        ValidasiDetailActivity detail = TestSupport.start(ValidasiDetailActivity.class, toDetail.intent);
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_item)).getAdapter().getItemCount()); // February
        approve(detail, "Approve Data Plan Base Cost Dept Engineering Site BTU Februari " + YEAR + "?");

        // The month screen passes RESULT_OK on to its own caller and finishes, so the result
        // climbs back up to the header.
        shadowOf(month).receiveResult(toDetail.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(month).getResultCode());
        assertTrue(month.isFinishing());
        shadowOf(header).receiveResult(toMonth.intent, Activity.RESULT_OK, null);
        TestSupport.waitLoaded();
        // The base list drops from 2 cards to 1 once the February approval has reached the header.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void approveIconOnlyForLevelTwoAndNotForFatOnRevenue() {
        TestSupport.login("100001", "staff123");
        ValidasiHeaderActivity staff = validasi("Cost", null);
        RecyclerView rv = staff.findViewById(R.id.rv_item);
        assertEquals(1, rv.getAdapter().getItemCount()); // the staff's own BTU/ENG
        assertEquals(View.GONE, icon(TestSupport.row(rv, 0)));
        // detailOf opens whichever screen the card leads to, which for a base card is the month
        // screen; there is no approve icon there either.
        assertEquals(View.GONE, icon(detailOf(staff)));

        // A second login in the same test, this time as a FAT user, for the Revenue and Cost
        // running lists.
        TestSupport.login("200002", "fat123");
        ValidasiHeaderActivity revenue = validasi("Revenue", "running");
        assertEquals(View.GONE, icon(TestSupport.row(revenue.findViewById(R.id.rv_item), 0)));
        assertEquals(View.GONE, icon(detailOf(revenue)));
        ValidasiHeaderActivity cost = validasi("Cost", "running");
        assertEquals(View.VISIBLE, icon(TestSupport.row(cost.findViewById(R.id.rv_item), 0)));
        // For the same user, Cost running shows the icon on the card and on the detail, while
        // Revenue running hides both.
        assertEquals(View.VISIBLE, icon(detailOf(cost)));
    }

    /** A non-2xx reply to the month screen's approve shows its status instead of nothing. */
    @Test
    public void monthApproveShowsAnHttpError() throws Exception {
        TestSupport.login("200001", "valid123");
        ValidasiHeaderActivity header = validasi("Cost", null);
        TestSupport.click(TestSupport.row(header.findViewById(R.id.rv_item), 0).findViewById(R.id.iv_lihat));
        ValidasiMonthActivity month = TestSupport.start(ValidasiMonthActivity.class, shadowOf(header).getNextStartedActivity());
        // The 500 reply is set up before the click, so it answers the approve request sent after
        // confirmation.
        TestSupport.failWith(month, 500);
        TestSupport.click(month.findViewById(R.id.iv_validasi));
        // The expected message is "Gagal" followed by the status code.
        TestSupport.confirmThenShows("Gagal 500");
        // A failed approve leaves the month screen open.
        assertFalse(month.isFinishing());
    }

    /** Refreshing or closing the search after the last page neither duplicates nor refetches rows. */
    @Test
    public void terValidasiDetailRefreshAndSearchCloseKeepRowsOnce() {
        // approvedRunning logs in and approves the plan first, so this detail shows an approved
        // document.
        TerValidasiDetailActivity detail = TestSupport.start(TerValidasiDetailActivity.class, approvedRunning());
        RecyclerView rv = detail.findViewById(R.id.rv_item);
        TestSupport.scrollToEnd(rv);
        assertEquals(13, rv.getAdapter().getItemCount());

        // Searches for "listrik" and then closes the search, with 2 passed along to TestSupport.
        TestSupport.searchAndClose(detail, "listrik", 2);

        // The refresh icon lives inside the toolbar layout.
        TestSupport.click(detail.findViewById(R.id.toolbar).findViewById(R.id.iv_refresh));
        assertEquals(10, rv.getAdapter().getItemCount()); // page 1 again
        TestSupport.scrollToEnd(rv);
        assertEquals(13, rv.getAdapter().getItemCount());
    }

    /** A network failure on page 2 keeps page 1 on screen and says why. */
    @Test
    public void terValidasiDetailKeepsRowsWhenALaterPageFails() throws Exception {
        TerValidasiDetailActivity detail = TestSupport.start(TerValidasiDetailActivity.class, approvedRunning());
        // 10 is the size of the first page, as the detail counts above show.
        TestSupport.failNextPage(detail, 10);
    }

    /** Validasi header's filter dialog: see {@link #checkFilterDialog}. */
    @Test
    public void validasiFilterDialogMonthYearsAndTitle() {
        TestSupport.login("200001", "valid123");
        checkFilterDialog(validasi("Cost", null), "VALIDASI PLAN");
    }

    /** TerValidasi header's filter dialog: see {@link #checkFilterDialog}. */
    @Test
    public void terValidasiFilterDialogMonthYearsAndTitle() {
        TestSupport.login("200001", "valid123");
        // The same checks with the TerValidasi title prefix.
        checkFilterDialog(TestSupport.start(TerValidasiHeaderActivity.class, header(TerValidasiHeaderActivity.class, "Cost", null)), "TERVALIDASI PLAN");
    }

    /** Screens started without extras say so and close instead of crashing. */
    @Test
    public void screensWithoutExtrasShowAMessageAndFinish() {
        TestSupport.login("200001", "valid123");
        // Each of these four screen classes is started without extras.
        TestSupport.startWithoutExtras(TerValidasiDetailActivity.class, TerValidasiMonthActivity.class,
                ValidasiHeaderActivity.class, ValidasiDetailActivity.class);
    }

    // ---- helpers ----

    /**
     * A discarded month pick is dropped on the next opening, BASE clears a picked month, the title
     * keeps the category after Pilih, and the years run from 2018 to now.
     */
    private static void checkFilterDialog(Activity header, String title) {
        // Month index i follows LibHelper.convert_month, so 2 is FEBRUARI, 3 is MARET and 4 is
        // APRIL, with SEMUA at 0.
        Dialog filter = filter(header);
        TestSupport.pick(filter.findViewById(R.id.tv_plan), 1); // RUNNING
        TestSupport.pick(filter.findViewById(R.id.tv_bulan), 2); // FEBRUARI
        TestSupport.click(filter.findViewById(R.id.btn_pilih));
        assertEquals("FEBRUARI " + YEAR, TestSupport.text(header, R.id.tv_tahun));
        // The title is the screen's prefix followed by the plan and the category in capitals, for
        // example "VALIDASI PLAN RUNNING COST".
        assertEquals(title + " RUNNING COST", TestSupport.text(header.findViewById(R.id.toolbar), R.id.tv_title));

        filter = filter(header);
        TestSupport.pick(filter.findViewById(R.id.tv_bulan), 3); // MARET, then closed
        TestSupport.click(filter.findViewById(R.id.tv_tutup));
        // A fresh dialog is opened and Pilih is pressed with nothing touched; the header must
        // still read FEBRUARI.
        TestSupport.click(filter(header).findViewById(R.id.btn_pilih));
        assertEquals("FEBRUARI " + YEAR, TestSupport.text(header, R.id.tv_tahun));

        filter = filter(header);
        TestSupport.click(filter.findViewById(R.id.tv_tahun));
        // The year chooser is an AlertDialog list opened on top of the filter.
        ListView years = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("2018", years.getItemAtPosition(0).toString());
        // The years run in ascending order, so the last entry is the current year.
        assertEquals(YEAR, years.getItemAtPosition(years.getCount() - 1).toString());
        years.performItemClick(null, years.getCount() - 1, 0);
        TestSupport.pick(filter.findViewById(R.id.tv_bulan), 4); // APRIL
        TestSupport.pick(filter.findViewById(R.id.tv_plan), 0); // BASE
        // BASE is picked after APRIL, and Pilih must still report SEMUA for the month.
        TestSupport.click(filter.findViewById(R.id.btn_pilih));
        assertEquals("SEMUA " + YEAR, TestSupport.text(header, R.id.tv_tahun));
        assertEquals(title + " BASE COST", TestSupport.text(header.findViewById(R.id.toolbar), R.id.tv_title));
        // A newly opened dialog also shows SEMUA, so the cleared month carries into the next
        // opening.
        assertEquals("SEMUA", ((TextView) filter(header).findViewById(R.id.tv_bulan)).getText().toString());
    }

    private static Dialog filter(Activity header) {
        // Returns whatever dialog is newest after the click, so it relies on the click opening the
        // filter.
        TestSupport.click(header.findViewById(R.id.lnr_filter));
        return ShadowDialog.getLatestDialog();
    }

    /** Approves BTU/ENG's 13-line February running plan and returns the TerValidasi detail intent for it. */
    private static Intent approvedRunning() {
        TestSupport.login("200001", "valid123");
        ValidasiHeaderActivity header = validasi("Cost", "running");
        // In running mode the approve icon works straight from the header card, with no detail
        // screen.
        TestSupport.click(TestSupport.row(header.findViewById(R.id.rv_item), 0).findViewById(R.id.iv_validasi));
        TestSupport.confirm();
        String toast = ShadowToast.getTextOfLatestToast();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TerValidasiDetailActivity.class);
        // The extras describe the approved plan. kBulan is the int 2 for February, while kTahun
        // holds the year as a String.
        intent.putExtra("kPlan", "running").putExtra("kNodoc", toast.substring(toast.indexOf("No doc. ") + 8));
        intent.putExtra("kKodest", "BTU").putExtra("kKodedp", "ENG").putExtra("kNamadp", "Engineering");
        intent.putExtra("kTipe", "Cost").putExtra("kBulan", 2).putExtra("kTahun", YEAR);
        return intent;
    }

    private static ValidasiHeaderActivity validasi(String kategori, String plan) {
        return TestSupport.start(ValidasiHeaderActivity.class, header(ValidasiHeaderActivity.class, kategori, plan));
    }

    private static int icon(View view) {
        return view.findViewById(R.id.iv_validasi).getVisibility();
    }

    private static int icon(Activity screen) {
        return screen.findViewById(R.id.iv_validasi).getVisibility();
    }

    private static Intent header(Class<?> screen, String kategori, String plan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("kKategori", kategori);
        // kPlan is left out when plan is null, and that is how the base lists are opened in these
        // tests.
        if (plan != null) intent.putExtra("kPlan", plan);
        return intent;
    }

    /** Opens the first card's detail (month or line screen) and returns it. */
    private static Activity detailOf(ValidasiHeaderActivity header) {
        TestSupport.click(TestSupport.row(header.findViewById(R.id.rv_item), 0).findViewById(R.id.iv_lihat));
        Intent next = shadowOf(header).getNextStartedActivity();
        // Chooses the activity class by the started intent's target name; any target other than
        // ValidasiDetailActivity is started as ValidasiMonthActivity.
        Class<? extends Activity> screen = ValidasiDetailActivity.class.getName().equals(next.getComponent().getClassName())
                ? ValidasiDetailActivity.class : ValidasiMonthActivity.class;
        return TestSupport.start(screen, next);
    }

    private static void approve(ValidasiDetailActivity detail, String question) {
        TestSupport.click(detail.findViewById(R.id.iv_validasi));
        // Confirm must produce exactly this question; after that the detail must hold RESULT_OK
        // and be finishing.
        assertEquals(question, TestSupport.confirm());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
    }

    private static RecyclerView pilihList() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.rv_item);
    }

    /** A finger tap on a row of a list that reacts through RecyclerItemClickListener. */
    private static void tap(RecyclerView rv, int position) {
        View child = TestSupport.row(rv, position);
        // The child's left and top are already in the RecyclerView's coordinates, so a row at top
        // 120 with height 80 is hit at y 160.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event comes 50 ms after DOWN at the same point, and the pair is then treated as a
        // tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.waitLoaded();
    }

    private static String text(View view) {
        // Any TextView, EditText included, returns its own text and ends the recursion here.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        // Each child of a ViewGroup is followed by a space, so a group holding "A" and a group
        // with "B" gives "A B  "; a view that is neither gives an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return out.toString();
    }
}
