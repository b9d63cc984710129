/*
 * Robolectric tests of the closing aktual screens and of the TerClosing screens that list closed
 * periods. A level-2 validator closes a period from a header card or from its detail screen. The
 * closed header then shows under TerClosing with a CA document number, and the detail loads ten
 * lines per page. Other tests cover the header filter, roles without the closing action, failed
 * replies, refresh and search on detail screens, and screens started without extras. Each test
 * logs in itself after setUp and opens screens through TestSupport.open with a menu entry and a
 * Cost or Revenue section.
 */
package com.cyvario.ebudget.fragment.closingaktual;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Closing aktual and TerClosing (issue 6), as the level-2 validator 200001 (all sites, all departments). */
@RunWith(RobolectricTestRunner.class)
public class ClosingAktualTest {
    /**
     * JUnit builds a new instance for each test, so this is read from the clock once per test.
     */
    private final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void closingFromTheHeaderCardMovesItToTerClosing() {
        MainActivity menu = TestSupport.login("200001", "valid123");
        // The arguments name the menu entry, the section view and the screen class expected to
        // start.
        ClosingHeaderActivity header = TestSupport.open(menu, R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        RecyclerView rv = header.findViewById(R.id.rv_item);
        // only BTU/ENG January of this year is still open; SGT/PRD is seeded as closed
        assertEquals(1, rv.getAdapter().getItemCount());
        View card = TestSupport.row(rv, 0);
        assertEquals("SITE BTU", TestSupport.text(card, R.id.tv_site));
        assertEquals("JANUARI " + year, TestSupport.text(card, R.id.tv_tahun));

        // The confirmation names the department, site, month and year. Once the only open header
        // is closed, the list hides and tv_nodata shows.
        TestSupport.click(card.findViewById(R.id.iv_validasi));
        assertEquals("Closing Data Aktual Running Cost Dept Engineering Site BTU Januari " + year + "?", TestSupport.confirm());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());

        TerClosingHeaderActivity ter = TestSupport.open(menu, R.id.tv_terclosing, R.id.lnr_cost, TerClosingHeaderActivity.class);
        RecyclerView terRv = ter.findViewById(R.id.rv_item);
        // TerClosing now holds the seeded SGT header plus the new BTU one. The loop finds BTU by
        // its site text because order is not asserted; if no row matched, closed stays null and
        // the next line throws NullPointerException.
        assertEquals(2, terRv.getAdapter().getItemCount());
        View closed = null;
        for (int i = 0; i < 2; i++) {
            if (TestSupport.text(TestSupport.row(terRv, i), R.id.tv_site).equals("SITE BTU")) closed = TestSupport.row(terRv, i);
        }
        // The new document number starts with CA, the site and the year, each followed by a slash.
        assertTrue(TestSupport.text(closed, R.id.tv_nodoc).startsWith("No doc. CA/BTU/" + year + "/"));
        TestSupport.click(closed.findViewById(R.id.iv_lihat));
        TerClosingDetailActivity detail = TestSupport.next(ter, TerClosingDetailActivity.class);
        // Ten rows is one full first page of the closed detail.
        assertEquals(10, ((RecyclerView) detail.findViewById(R.id.rv_item)).getAdapter().getItemCount());
    }

    @Test
    public void detailPagesPastTenLinesAndItsClosingReloadsTheHeaders() {
        MainActivity menu = TestSupport.login("200001", "valid123");
        ClosingHeaderActivity header = TestSupport.open(menu, R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        TestSupport.click(TestSupport.row(header.findViewById(R.id.rv_item), 0).findViewById(R.id.iv_lihat));
        // The intent is peeked before next consumes it. It shows the detail was started for result
        // with request code 991 and is kept so the result can be delivered back later.
        ShadowActivity.IntentForResult started = shadowOf(header).peekNextStartedActivityForResult();
        assertEquals(991, started.requestCode);
        ClosingDetailActivity detail = TestSupport.next(header, ClosingDetailActivity.class);

        RecyclerView rv = detail.findViewById(R.id.rv_item);
        // Pages hold ten lines: the first load gives 10, and scrolling to the end adds a page of
        // 2, making 12. Because 2 is under the page size of 10, no more pages are requested.
        assertEquals(10, rv.getAdapter().getItemCount());
        TestSupport.scrollToEnd(rv);
        assertEquals(12, rv.getAdapter().getItemCount());
        TestSupport.scrollToEnd(rv); // the last page was short: no further request
        assertEquals(12, rv.getAdapter().getItemCount());

        // Approving from the detail asks for confirmation, then sets RESULT_OK and finishes, which
        // tells the header to reload.
        TestSupport.click(detail.findViewById(R.id.iv_validasi));
        String message = TestSupport.confirm();
        assertTrue(message, message.startsWith("Approve Data Aktual Running Cost Dept Engineering "));
        assertTrue(message, message.endsWith(" Site BTU Januari " + year + "?"));
        assertEquals(RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        // Robolectric does not return results by itself. receiveResult delivers RESULT_OK to the
        // header, and waitLoaded waits for the reload that empties the list.
        shadowOf(header).receiveResult(started.intent, RESULT_OK, null);
        TestSupport.waitLoaded();
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void filterDialogReloadsTheChosenMonthAndYear() {
        MainActivity menu = TestSupport.login("200001", "valid123");
        ClosingHeaderActivity header = TestSupport.open(menu, R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        assertEquals("SEMUA " + year, TestSupport.text(header, R.id.tv_tahun));

        TestSupport.click(header.findViewById(R.id.lnr_filter));
        Dialog filter = ShadowDialog.getLatestDialog();
        // The year and month picks are indexes into the pickers; the label asserted below shows
        // which entries they are.
        TestSupport.pick(filter.findViewById(R.id.tv_tahun), 4); // 2022
        TestSupport.pick(filter.findViewById(R.id.tv_bulan), 6); // JUNI
        TestSupport.click(filter.findViewById(R.id.btn_pilih));

        assertEquals("JUNI 2022", TestSupport.text(header, R.id.tv_tahun));
        RecyclerView rv = header.findViewById(R.id.rv_item);
        // The seed has exactly one header for that period.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("JUNI 2022", TestSupport.text(TestSupport.row(rv, 0), R.id.tv_tahun));
    }

    @Test
    public void onlyLevelTwoClosesAndFatNeverClosesRevenue() {
        // Staff user 100001 sees the card and can open its detail, but neither the card nor the
        // detail shows the closing icon.
        MainActivity menu = TestSupport.login("100001", "staff123");
        ClosingHeaderActivity header = TestSupport.open(menu, R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        View card = TestSupport.row(header.findViewById(R.id.rv_item), 0);
        assertEquals(View.GONE, card.findViewById(R.id.iv_validasi).getVisibility());
        TestSupport.click(card.findViewById(R.id.iv_lihat));
        ClosingDetailActivity detail = TestSupport.next(header, ClosingDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.iv_validasi).getVisibility());

        // The FAT user on the Revenue section sees the BTU header, but its card has no closing
        // icon either.
        menu = TestSupport.login("200002", "fat123");
        header = TestSupport.open(menu, R.id.tv_closing_aktual, R.id.lnr_revenue, ClosingHeaderActivity.class);
        card = TestSupport.row(header.findViewById(R.id.rv_item), 0);
        assertEquals("SITE BTU", TestSupport.text(card, R.id.tv_site));
        assertEquals(View.GONE, card.findViewById(R.id.iv_validasi).getVisibility());
    }

    /** A failed approve reply and a failed second page show a message and keep the screen and its rows. */
    @Test
    public void detailFailuresShowAMessageAndKeepTheRows() throws Exception {
        MainActivity menu = TestSupport.login("200001", "valid123");
        ClosingHeaderActivity header = TestSupport.open(menu, R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        TestSupport.click(TestSupport.row(header.findViewById(R.id.rv_item), 0).findViewById(R.id.iv_lihat));
        ClosingDetailActivity detail = TestSupport.next(header, ClosingDetailActivity.class);
        // The second-page failure is checked first; the 500 armed next is then met by the approve
        // call.
        TestSupport.failNextPage(detail, 10);

        TestSupport.failWith(detail, 500);
        TestSupport.click(detail.findViewById(R.id.iv_validasi));
        // The confirm leads to a "Gagal 500" message, and the detail stays open instead of
        // finishing as it does on success.
        TestSupport.confirmThenShows("Gagal 500");
        assertFalse(detail.isFinishing());
    }

    /** On both detail screens refresh reloads from the first page, and closing a search after the last page fetches nothing. */
    @Test
    public void refreshAndSearchCloseDoNotDuplicateRows() {
        MainActivity menu = TestSupport.login("200001", "valid123");
        ClosingHeaderActivity header = TestSupport.open(menu, R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        TestSupport.click(TestSupport.row(header.findViewById(R.id.rv_item), 0).findViewById(R.id.iv_lihat));
        ClosingDetailActivity detail = TestSupport.next(header, ClosingDetailActivity.class);
        RecyclerView rv = detail.findViewById(R.id.rv_item);
        // All 12 rows are loaded first, so the search is closed after the last page, the case the
        // comment above covers.
        TestSupport.scrollToEnd(rv);
        assertEquals(12, rv.getAdapter().getItemCount());
        TestSupport.searchAndClose(detail, "Bahan", 2);

        // Refresh restarts from page one: 10 rows, and ten distinct row numbers in validasiItems,
        // so no earlier row is listed twice.
        TestSupport.click(detail.findViewById(R.id.iv_refresh));
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals(10, detail.validasiItems.stream().map(v -> v.getRowNum()).distinct().count());
        // The end-of-data state left by the short page must be cleared by refresh; otherwise the
        // count would stay at 10.
        TestSupport.scrollToEnd(rv); // paging works again after the refresh
        assertEquals(12, rv.getAdapter().getItemCount());

        TerClosingHeaderActivity terHeader = TestSupport.open(menu, R.id.tv_terclosing, R.id.lnr_cost, TerClosingHeaderActivity.class);
        TestSupport.click(TestSupport.row(terHeader.findViewById(R.id.rv_item), 0).findViewById(R.id.iv_lihat));
        TerClosingDetailActivity ter = TestSupport.next(terHeader, TerClosingDetailActivity.class);
        RecyclerView terRv = ter.findViewById(R.id.rv_item);
        // The TerClosing detail count before the search must match the count after refresh,
        // whatever that count is.
        int count = terRv.getAdapter().getItemCount();
        assertTrue(count > 1);
        TestSupport.searchAndClose(ter, "Bahan", 1);
        TestSupport.click(ter.findViewById(R.id.iv_refresh));
        assertEquals(count, terRv.getAdapter().getItemCount());
    }

    /** Closing a header filter without choosing discards its month; the year list runs 2018 to this year. */
    @Test
    public void headerFilterDialogsDiscardAClosedPickAndListThisYear() {
        MainActivity menu = TestSupport.login("200001", "valid123");
        // Both header screens are opened from the same main activity, and the loop runs the same
        // filter checks on each.
        Activity[] headers = {
                TestSupport.open(menu, R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class),
                TestSupport.open(menu, R.id.tv_terclosing, R.id.lnr_cost, TerClosingHeaderActivity.class)};
        for (Activity header : headers) {
            TestSupport.click(header.findViewById(R.id.lnr_filter));
            Dialog filter = ShadowDialog.getLatestDialog();
            TestSupport.pick(filter.findViewById(R.id.tv_bulan), 1); // JANUARI
            // Applying JANUARI sets the period label to the month and current year.
            TestSupport.click(filter.findViewById(R.id.btn_pilih));
            assertEquals("JANUARI " + year, TestSupport.text(header, R.id.tv_tahun));

            TestSupport.click(header.findViewById(R.id.lnr_filter));
            filter = ShadowDialog.getLatestDialog();
            // JUNI is picked, then the dialog is closed with tv_tutup, so the next opening must
            // not carry it.
            TestSupport.pick(filter.findViewById(R.id.tv_bulan), 6); // JUNI, then discarded
            TestSupport.click(filter.findViewById(R.id.tv_tutup));
            TestSupport.click(header.findViewById(R.id.lnr_filter));
            filter = ShadowDialog.getLatestDialog();
            TestSupport.click(filter.findViewById(R.id.tv_tahun));
            AlertDialog years = (AlertDialog) ShadowDialog.getLatestDialog();
            // The year list has n entries, from 2018 at index 0 to the current year at n - 1.
            int n = years.getListView().getAdapter().getCount();
            assertEquals("2018", years.getListView().getAdapter().getItem(0));
            assertEquals(year, years.getListView().getAdapter().getItem(n - 1));
            // The year list is dismissed without a choice, so applying keeps the earlier JANUARI
            // label, proving the closed JUNI pick was dropped.
            years.dismiss();
            TestSupport.click(filter.findViewById(R.id.btn_pilih));
            assertEquals("JANUARI " + year, TestSupport.text(header, R.id.tv_tahun));
        }
    }

    /** Started without extras, each closing screen shows "Gagal Load Aktifitas Android" and finishes instead of crashing. */
    @Test
    public void screensWithoutExtrasShowAMessageAndFinish() {
        // Logging in first means each screen fails on its missing extras, not on a missing
        // session.
        TestSupport.login("200001", "valid123");
        TestSupport.startWithoutExtras(ClosingHeaderActivity.class, ClosingDetailActivity.class,
                TerClosingHeaderActivity.class, TerClosingDetailActivity.class);
    }
}
