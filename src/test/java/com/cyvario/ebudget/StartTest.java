/*
 * Drives the app's start against the stub server, as a user would. A good login stores the user's
 * NIK, level, sites, department and token in SharedBudget, caches site and department lists in the
 * local database, and leaves the menu showing even after a relaunch. A wrong password shows the
 * server's message, and an empty NIK stops the form before any call. Each module entry starts
 * MenuActivity with its kModul extra and fragment, and each validation entry asks for a category
 * first. Every step goes through TestSupport, which clicks past the click throttle and waits until
 * no progress dialog shows.
 */
package com.cyvario.ebudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cyvario.ebudget.fragment.agreement.HeaderAgreementFragment;
import com.cyvario.ebudget.fragment.closingaktual.ActualClosingFragment;
import com.cyvario.ebudget.fragment.closingaktual.ActualTerClosingFragment;
import com.cyvario.ebudget.fragment.lockunlock.OpenLockFragment;
import com.cyvario.ebudget.fragment.lockunlock.TerUnlockFragment;
import com.cyvario.ebudget.fragment.validasiplan.TerValidasiHeaderActivity;
import com.cyvario.ebudget.fragment.validasiplan.ValidasiHeaderActivity;
import com.cyvario.ebudget.item.DepartemenItem;
import com.cyvario.ebudget.item.SiteItem;
import com.cyvario.ebudget.lib.DatabaseHelper;
import com.cyvario.ebudget.lib.SharedBudget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The start: logging in through MainActivity, the main menu and MenuActivity's module fragments. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // Resets the stub server before each test, so data changed by an earlier test does not
        // leak into this one.
        TestSupport.startServer();
    }

    @Test
    public void logInStoresUserCachesListsAndReopensOnMenu() {
        // login returns only after the progress dialog has closed, so the server's answer has
        // already been handled.
        MainActivity activity = TestSupport.login("400001", "pm123");
        // A new SharedBudget on the same context reads the preferences the login just wrote.
        SharedBudget sb = new SharedBudget(activity);
        assertTrue(sb.getSpSudahLogin());
        assertEquals("400001", sb.getSpNik());
        assertEquals(4, sb.getSpLevel());
        // The user's sites are stored as one comma-joined string, not as a list.
        assertEquals("BTU, SGT", sb.getSpSite());
        assertEquals("all", sb.getSpDept());
        assertEquals("tok-400001", sb.getSpToken());
        // The value comes from the Robolectric device, so only its presence is checked.
        assertFalse(sb.getSpPhoneType().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_login).getVisibility());

        // The cached site list holds all three sites in server order, not just the user's BTU and
        // SGT, so get_site("all") returns the full cache.
        DatabaseHelper db = new DatabaseHelper(activity);
        List<String> sites = new ArrayList<>();
        for (SiteItem s : db.get_site("all")) sites.add(s.getKodeST());
        assertEquals(List.of("BTU", "SGT", "LMP"), sites);
        List<String> depts = new ArrayList<>();
        for (DepartemenItem d : db.get_departemen()) depts.add(d.getKodeDP());
        assertEquals(List.of("ENG", "PRD", "FAT", "HRD"), depts);
        db.close();

        // A second, fresh MainActivity shares the stored preferences, so it opens straight on the
        // menu without the form.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lnr_menu).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.lnr_login).getVisibility());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStoresNoUser() {
        MainActivity activity = TestSupport.login("100001", "salah");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text is read from the dialog's android.R.id.message view, so it is the server's own
        // wording.
        assertEquals("NIK atau password salah", TestSupport.message(dialog));
        SharedBudget sb = new SharedBudget(activity);
        assertFalse(sb.getSpSudahLogin());
        // With no user stored, getSpNik gives an empty string, not null.
        assertEquals("", sb.getSpNik());
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_menu).getVisibility());
    }

    @Test
    public void emptyNikSetsErrorAndSendsNothing() {
        MainActivity activity = TestSupport.login("", "staff123");
        assertNotNull(((EditText) activity.findViewById(R.id.et_nik)).getError());
        // Not even a progress dialog was shown, which means no request was started.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(new SharedBudget(activity).getSpSudahLogin());
    }

    @Test
    public void moduleEntriesOpenMenuActivityWithTheirFragment() {
        MainActivity activity = TestSupport.login("400001", "pm123");
        // Three parallel arrays indexed by i: entry view, expected kModul and expected fragment
        // must stay in the same order and length.
        int[] entries = {R.id.tv_closing_aktual, R.id.tv_terclosing, R.id.tv_open_lock, R.id.tv_terunlock, R.id.tv_agreement};
        String[] moduls = {"CLOSING", "TERCLOSING", "OPENLOCK", "TERUNLOCK", "APPROVAL"};
        Class<?>[] fragments = {ActualClosingFragment.class, ActualTerClosingFragment.class, OpenLockFragment.class,
                TerUnlockFragment.class, HeaderAgreementFragment.class};
        for (int i = 0; i < entries.length; i++) {
            // click first idles the looper for a second, so each tap in the loop clears the 1000
            // ms throttle instead of being dropped.
            TestSupport.click(activity.findViewById(entries[i]));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(moduls[i], next.getStringExtra("kModul"));

            MenuActivity menu = TestSupport.start(MenuActivity.class, next);
            Fragment shown = menu.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // The module name is used as the message, and a missing fragment compares as null
            // instead of throwing, so a failure names the module.
            assertEquals(moduls[i], fragments[i], shown == null ? null : shown.getClass());
        }
    }

    @Test
    public void validasiEntriesAskCategoryThenOpenHeader() {
        MainActivity activity = TestSupport.login("200001", "valid123");
        int[] entries = {R.id.tv_validasi_plan, R.id.tv_tervalidasi_plan};
        Class<?>[] headers = {ValidasiHeaderActivity.class, TerValidasiHeaderActivity.class};
        for (int i = 0; i < entries.length; i++) {
            TestSupport.click(activity.findViewById(entries[i]));
            // The category picker is the latest dialog; its list must hold exactly three entries.
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(3, list.getAdapter().getCount());
            // Choosing position 1 with a real row view; for both entries that entry sends
            // kKategori "Produksi", as asserted below.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(headers[i].getName(), next.getComponent().getClassName());
            assertEquals("Produksi", next.getStringExtra("kKategori"));
        }
    }
}
