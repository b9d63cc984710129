package com.cyvario.ebudget.fragment.closingaktual;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Closing aktual and TerClosing (issue 6), as the level-2 validator 200001 (all sites, all departments). */
@RunWith(RobolectricTestRunner.class)
public class ClosingAktualTest {
    private final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    private MainActivity menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void closingFromTheHeaderCardMovesItToTerClosing() {
        menu = TestSupport.login("200001", "valid123");
        ClosingHeaderActivity header = open(R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        RecyclerView rv = header.findViewById(R.id.rv_item);
        // only BTU/ENG January of this year is still open; SGT/PRD is seeded as closed
        assertEquals(1, rv.getAdapter().getItemCount());
        View card = row(rv, 0);
        assertEquals("SITE BTU", text(card, R.id.tv_site));
        assertEquals("JANUARI " + year, text(card, R.id.tv_tahun));

        TestSupport.click(card.findViewById(R.id.iv_validasi));
        assertEquals("Closing Data Aktual Running Cost Dept Engineering Site BTU Januari " + year + "?", confirm());
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());

        TerClosingHeaderActivity ter = open(R.id.tv_terclosing, R.id.lnr_cost, TerClosingHeaderActivity.class);
        RecyclerView terRv = ter.findViewById(R.id.rv_item);
        assertEquals(2, terRv.getAdapter().getItemCount());
        View closed = null;
        for (int i = 0; i < 2; i++) {
            if (text(row(terRv, i), R.id.tv_site).equals("SITE BTU")) closed = row(terRv, i);
        }
        assertTrue(text(closed, R.id.tv_nodoc).startsWith("No doc. CA/BTU/" + year + "/"));
        TestSupport.click(closed.findViewById(R.id.iv_lihat));
        TerClosingDetailActivity detail = next(ter, TerClosingDetailActivity.class);
        assertEquals(10, ((RecyclerView) detail.findViewById(R.id.rv_item)).getAdapter().getItemCount());
    }

    @Test
    public void detailPagesPastTenLinesAndItsClosingReloadsTheHeaders() {
        menu = TestSupport.login("200001", "valid123");
        ClosingHeaderActivity header = open(R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        TestSupport.click(row(header.findViewById(R.id.rv_item), 0).findViewById(R.id.iv_lihat));
        ShadowActivity.IntentForResult started = shadowOf(header).peekNextStartedActivityForResult();
        assertEquals(991, started.requestCode);
        ClosingDetailActivity detail = next(header, ClosingDetailActivity.class);

        RecyclerView rv = detail.findViewById(R.id.rv_item);
        assertEquals(10, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        assertEquals(12, rv.getAdapter().getItemCount());
        scrollToEnd(rv); // the last page was short: no further request
        assertEquals(12, rv.getAdapter().getItemCount());

        TestSupport.click(detail.findViewById(R.id.iv_validasi));
        String message = confirm();
        assertTrue(message, message.startsWith("Approve Data Aktual Running Cost Dept Engineering "));
        assertTrue(message, message.endsWith(" Site BTU Januari " + year + "?"));
        assertEquals(RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        shadowOf(header).receiveResult(started.intent, RESULT_OK, null);
        TestSupport.waitLoaded();
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void filterDialogReloadsTheChosenMonthAndYear() {
        menu = TestSupport.login("200001", "valid123");
        ClosingHeaderActivity header = open(R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        assertEquals("SEMUA " + year, text(header.getWindow().getDecorView(), R.id.tv_tahun));

        TestSupport.click(header.findViewById(R.id.lnr_filter));
        Dialog filter = ShadowDialog.getLatestDialog();
        pick(filter.findViewById(R.id.tv_tahun), 4); // 2022
        pick(filter.findViewById(R.id.tv_bulan), 6); // JUNI
        TestSupport.click(filter.findViewById(R.id.btn_pilih));

        assertEquals("JUNI 2022", text(header.getWindow().getDecorView(), R.id.tv_tahun));
        RecyclerView rv = header.findViewById(R.id.rv_item);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("JUNI 2022", text(row(rv, 0), R.id.tv_tahun));
    }

    @Test
    public void onlyLevelTwoClosesAndFatNeverClosesRevenue() {
        menu = TestSupport.login("100001", "staff123");
        ClosingHeaderActivity header = open(R.id.tv_closing_aktual, R.id.lnr_cost, ClosingHeaderActivity.class);
        View card = row(header.findViewById(R.id.rv_item), 0);
        assertEquals(View.GONE, card.findViewById(R.id.iv_validasi).getVisibility());
        TestSupport.click(card.findViewById(R.id.iv_lihat));
        ClosingDetailActivity detail = next(header, ClosingDetailActivity.class);
        assertEquals(View.GONE, detail.findViewById(R.id.iv_validasi).getVisibility());

        menu = TestSupport.login("200002", "fat123");
        header = open(R.id.tv_closing_aktual, R.id.lnr_revenue, ClosingHeaderActivity.class);
        card = row(header.findViewById(R.id.rv_item), 0);
        assertEquals("SITE BTU", text(card, R.id.tv_site));
        assertEquals(View.GONE, card.findViewById(R.id.iv_validasi).getVisibility());
    }

    /** Main menu entry -> MenuActivity -> a category tile -> the header screen it starts. */
    private <T extends Activity> T open(int menuEntry, int tile, Class<T> headerClass) {
        TestSupport.click(menu.findViewById(menuEntry));
        MenuActivity host = next(menu, MenuActivity.class);
        shadowOf(getMainLooper()).idle();
        TestSupport.click(host.findViewById(tile));
        return next(host, headerClass);
    }

    /** Opens a picker list and chooses its entry at the position. */
    private static void pick(View field, int position) {
        TestSupport.click(field);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        list.getListView().performItemClick(null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.waitLoaded();
        return activity;
    }

    /** Reads the confirmation, answers "Ya" and waits for the call it makes. */
    private static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitLoaded();
        return message;
    }

    private static View row(RecyclerView rv, int position) {
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /** Brings the last row in, then drags the list up as a user does at its end. */
    private static void scrollToEnd(RecyclerView rv) {
        layout(rv);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(rv);
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1500, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 540, 1000, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 540, 1000, 0));
        TestSupport.waitLoaded();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
