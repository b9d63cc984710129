/*
 * Checks what the stored department and level let a user see. It writes SharedBudget preferences
 * directly and then builds the views that read them. MenuActivity's Cost, Produksi and Revenue
 * tiles are checked for four modules and six departments. The lock icon on OpenLockHeaderAdapter
 * cards and the validate icon on ValidasiCostHeaderAdapter cards are checked by binding a single
 * card. Visibility becomes "1" or "0", so a row of tiles compares as one short string. No test
 * calls TestSupport.startServer.
 */
package com.cyvario.ebudget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.adapter.OpenLockHeaderAdapter;
import com.cyvario.ebudget.adapter.ValidasiCostHeaderAdapter;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.SharedBudget;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** What the stored department and level let the user see. */
@RunWith(RobolectricTestRunner.class)
public class VisibilityTest {
    /**
     * Each test gets a fresh instance, and this SharedBudget writes the same preferences the
     * screens and adapters read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedBudget sharedBudget = new SharedBudget(context);

    /**
     * INVISIBLE and GONE both count as hidden, "0".
     */
    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "1" : "0";
    }

    @Test
    public void categoryTilesFollowTheDepartment() {
        // dept -> Cost, Produksi, Revenue shown
        String[][] rules = {{"all", "111"}, {"ENG", "110"}, {"PRD", "110"}, {"FAT", "101"}, {"DTC", "101"},
                {"HRD", "100"}};
        // For example, with modul OPENLOCK and dept FAT, Cost and Revenue show and Produksi is
        // hidden, which gives "101".
        for (String modul : new String[]{"CLOSING", "TERCLOSING", "OPENLOCK", "TERUNLOCK"}) {
            for (String[] rule : rules) {
                // The department is saved before the activity is built, because the tiles are
                // checked right after setup.
                sharedBudget.saveSPString(SharedBudget.SP_DEPT, rule[0]);
                Activity menu = Robolectric.buildActivity(MenuActivity.class,
                        new Intent(context, MenuActivity.class).putExtra("kModul", modul)).setup().get();
                // Runs any work posted during setup before the tiles are read.
                shadowOf(getMainLooper()).idle();
                assertEquals(modul + " " + rule[0], rule[1], shown(menu.findViewById(R.id.lnr_cost))
                        + shown(menu.findViewById(R.id.lnr_produksi)) + shown(menu.findViewById(R.id.lnr_revenue)));
            }
        }
    }

    /** Binds one header card for a user of this level and department; is the icon shown? */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private String card(RecyclerView.Adapter adapter, int level, String dept, int icon) {
        // Level and department are written before each bind, so every card call sees only its own
        // pair.
        sharedBudget.saveSPInt(SharedBudget.SP_LEVEL, level);
        sharedBudget.saveSPString(SharedBudget.SP_DEPT, dept);
        // The FrameLayout is only a parent for inflation; view type 0 and position 0 are the
        // single header item.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        return shown(holder.itemView.findViewById(icon));
    }

    /**
     * One header item for site BTU and department FAT, parsed by Gson as the server's items are.
     * Each call makes a fresh list, so the adapters never share items.
     */
    private static ArrayList<ValidasiItem> header() {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(
                "[{KodeST:'BTU',KodeDP:'FAT',NamaDP:'Finance',Bulan:2,Tahun:'2024',nilaiItems:[]}]",
                ValidasiItem[].class)));
    }

    @Test
    public void lockAndApproveIconsOnlyForLevelTwoAndNotForFatOnRevenue() {
        // Same header, same level and department inputs; only the category differs, Cost or
        // Revenue.
        OpenLockHeaderAdapter cost = new OpenLockHeaderAdapter(context, header(), "Cost", "base", "PLAN");
        OpenLockHeaderAdapter revenue = new OpenLockHeaderAdapter(context, header(), "Revenue", "base", "PLAN");
        assertEquals("1", card(cost, 2, "ENG", R.id.iv_lock));
        assertEquals("1", card(cost, 2, "FAT", R.id.iv_lock));
        assertEquals("1", card(revenue, 2, "all", R.id.iv_lock));
        // Level 2 shows the lock, except for a FAT user on Revenue. Level 4 and level 1 never show
        // it, whatever the department.
        assertEquals("0", card(revenue, 2, "FAT", R.id.iv_lock));
        assertEquals("0", card(cost, 4, "all", R.id.iv_lock));
        assertEquals("0", card(cost, 1, "ENG", R.id.iv_lock));

        // The validate icon follows the same rule on Revenue: shown for level 2 with "all", hidden
        // for FAT.
        ValidasiCostHeaderAdapter approve = new ValidasiCostHeaderAdapter(context, header(), "Revenue", "base", "PLAN");
        assertEquals("1", card(approve, 2, "all", R.id.iv_validasi));
        assertEquals("0", card(approve, 2, "FAT", R.id.iv_validasi));
    }
}
