package com.cyvario.ebudget.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.item.DepartemenItem;
import com.cyvario.ebudget.item.SiteItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Each search box narrows its list case-insensitively on its own fields; an empty query shows all. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Items as the app gets them, from the server's JSON. */
    private static ArrayList<ValidasiItem> items(String json) {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, ValidasiItem[].class)));
    }

    /** Runs the adapter's filter as the search box does and returns how many rows it shows. */
    private static int shown(RecyclerView.Adapter<?> adapter, String query) {
        boolean[] done = {false};
        ((Filterable) adapter).getFilter().filter(query, count -> done[0] = true);
        long end = System.currentTimeMillis() + 5000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals("filter published", true, done[0]);
        return adapter.getItemCount();
    }

    @Test
    public void headersMatchDepartmentNameOrSite() {
        ValidasiCostHeaderAdapter adapter = new ValidasiCostHeaderAdapter(context, items(
                "[{KodeST:'BTU',NamaDP:'Engineering'},{KodeST:'SGT',NamaDP:'Production'},{KodeST:'LMP'}]"),
                "Cost", "base", "PLAN");
        assertEquals(1, shown(adapter, "ENGIN"));
        assertEquals("BTU", adapter.getItemList().get(0).getKodeST());
        assertEquals(1, shown(adapter, "sgt"));
        assertEquals(1, shown(adapter, "lmp"));
        assertEquals(0, shown(adapter, "xyz"));
        assertEquals(3, shown(adapter, ""));
    }

    @Test
    public void detailLinesMatchCoaNameOrEquipmentOrSite() {
        OpenLockDetailAdapter adapter = new OpenLockDetailAdapter(context, items(
                "[{KodeST:'BTU',NamaCOA:'Fuel Solar'},{KodeST:'SGT',Equipment:'DT-0142'}]"), "Cost", "running");
        assertEquals(1, shown(adapter, "SOLAR"));
        assertEquals(1, shown(adapter, "dt-01"));
        assertEquals("SGT", adapter.getItemList().get(0).getKodeST());
        assertEquals(1, shown(adapter, "sgt"));
        assertEquals(1, shown(adapter, "btu"));
        assertEquals(2, shown(adapter, ""));
    }

    @Test
    public void sitesMatchCodeOrName() {
        ArrayList<SiteItem> list = new ArrayList<>();
        for (String[] s : new String[][]{{"BTU", "Batu Hijau"}, {"SGT", "Sangatta"}}) {
            SiteItem item = new SiteItem();
            item.setKodeST(s[0]);
            item.setNama(s[1]);
            list.add(item);
        }
        SiteAdapter adapter = new SiteAdapter(context, list);
        assertEquals(1, shown(adapter, "hijau"));
        assertEquals(1, shown(adapter, "sgt"));
        assertEquals("SGT", adapter.getItemList().get(0).getKodeST());
        assertEquals(2, shown(adapter, ""));
    }

    @Test
    public void departmentsMatchCodeOrName() {
        ArrayList<DepartemenItem> list = new ArrayList<>();
        for (String[] d : new String[][]{{"ENG", "Engineering"}, {"FAT", "Finance"}}) {
            DepartemenItem item = new DepartemenItem();
            item.setKodeDP(d[0]);
            item.setNama(d[1]);
            list.add(item);
        }
        DepartemenAdapter adapter = new DepartemenAdapter(context, list);
        assertEquals(1, shown(adapter, "FIN"));
        assertEquals("FAT", adapter.getItemList().get(0).getKodeDP());
        assertEquals(1, shown(adapter, "eng"));
        assertEquals(2, shown(adapter, ""));
    }
}
