/*
 * Tests the search filters of the list adapters. Header, detail, site and department adapters
 * narrow their rows case-insensitively, by substring, on their own fields, and an empty query
 * brings back every row. Items are built from JSON with Gson, as the server's answers are. shown()
 * runs a filter and waits for its result on the main looper. A reflective test splits each filter
 * into its worker and publish halves to show rows change only on publish. Two binding tests check
 * the colour and number format of the finished-header value rows.
 */
package com.cyvario.ebudget.adapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.item.DepartemenItem;
import com.cyvario.ebudget.item.SiteItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each search box narrows its list case-insensitively on its own fields; an empty query shows all. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * The application context serves most adapters; AgreementHeaderAdapter is given a
     * FragmentActivity instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Items as the app gets them, from the server's JSON. */
    private static ArrayList<ValidasiItem> items(String json) {
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(json, ValidasiItem[].class)));
    }

    /** Runs the adapter's filter as the search box does and returns how many rows it shows. */
    private static int shown(RecyclerView.Adapter<?> adapter, String query) {
        // A one-element array, so the listener lambda can set the flag.
        boolean[] done = {false};
        ((Filterable) adapter).getFilter().filter(query, count -> done[0] = true);
        long end = System.currentTimeMillis() + 5000;
        // Idles the main looper until the listener fires, for at most 5 s; Thread.yield gives
        // other threads a turn between idles.
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
        // Fails here instead of returning a stale row count when nothing was published.
        assertEquals("filter published", true, done[0]);
        return adapter.getItemCount();
    }

    @Test
    public void headersMatchDepartmentNameOrSite() {
        ValidasiCostHeaderAdapter adapter = new ValidasiCostHeaderAdapter(context, items(
                "[{KodeST:'BTU',NamaDP:'Engineering'},{KodeST:'SGT',NamaDP:'Production'},{KodeST:'LMP'}]"),
                "Cost", "base", "PLAN");
        // "ENGIN" matches the name "Engineering" regardless of case.
        assertEquals(1, shown(adapter, "ENGIN"));
        assertEquals("BTU", adapter.getItemList().get(0).getKodeST());
        // "sgt" finds the SGT row right after "ENGIN" left only BTU showing. Each query therefore
        // filters the full list, not the last result.
        assertEquals(1, shown(adapter, "sgt"));
        // The third item has no NamaDP, yet its site code alone still finds it.
        assertEquals(1, shown(adapter, "lmp"));
        assertEquals(0, shown(adapter, "xyz"));
        assertEquals(3, shown(adapter, ""));
    }

    @Test
    public void detailLinesMatchCoaNameOrEquipmentOrSite() {
        OpenLockDetailAdapter adapter = new OpenLockDetailAdapter(context, items(
                "[{KodeST:'BTU',NamaCOA:'Fuel Solar'},{KodeST:'SGT',Equipment:'DT-0142'}]"), "Cost", "running");
        // "SOLAR" sits in the middle of "Fuel Solar", so matching is by substring, not prefix.
        assertEquals(1, shown(adapter, "SOLAR"));
        // "dt-01" matches the Equipment value "DT-0142" on the SGT line, which has no NamaCOA.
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
        // "hijau" is found inside the name "Batu Hijau", not the code.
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
        // "FIN" matches the name Finance, and the row found is FAT.
        assertEquals(1, shown(adapter, "FIN"));
        assertEquals("FAT", adapter.getItemList().get(0).getKodeDP());
        // "eng" matches both the code and the name of the same item, and it still shows as one
        // row.
        assertEquals(1, shown(adapter, "eng"));
        assertEquals(2, shown(adapter, ""));
    }

    /**
     * Every search box's worker half (performFiltering) leaves the shown rows alone; they change only
     * when the main thread publishes. Robolectric's Filter runs both halves at once, so they are run
     * here one by one.
     */
    @Test
    public void shownRowsChangeOnlyWhenTheResultIsPublished() throws Exception {
        // Two items; only SGT contains "sgt", in its site code, so every adapter should go from 2
        // rows to 1.
        String json = "[{KodeST:'BTU',NamaCOA:'Fuel'},{KodeST:'SGT',NamaCOA:'Oil'}]";
        SiteItem btu = new SiteItem(), sgt = new SiteItem();
        btu.setKodeST("BTU");
        btu.setNama("Batu Hijau");
        sgt.setKodeST("SGT");
        sgt.setNama("Sangatta");
        DepartemenItem eng = new DepartemenItem(), fat = new DepartemenItem();
        eng.setKodeDP("ENG");
        eng.setNama("Engineering");
        // This department's code is set to "SGT" so that "sgt" matches exactly one of the two
        // departments, like the other adapters.
        fat.setKodeDP("SGT");
        fat.setNama("Finance");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // One adapter of each filtered kind, each given two items, so the same counts hold across
        // the loop.
        List<RecyclerView.Adapter<?>> adapters = Arrays.asList(
                new AgreementHeaderAdapter(activity, items(json), "PM"),
                new DepartemenAdapter(context, new ArrayList<>(Arrays.asList(eng, fat))),
                new OpenLockDetailAdapter(context, items(json), "Cost", "running"),
                new OpenLockHeaderAdapter(context, items(json), "Cost", "base", "PLAN"),
                new OpenLockMonthlyAdapter(context, items(json), "Cost", "base", "PLAN", "", ""),
                new SiteAdapter(context, new ArrayList<>(Arrays.asList(btu, sgt))),
                new TerOpenLockHeaderAdapter(context, items(json), "Cost", "base", "PLAN"),
                new TerValidasiCostHeaderAdapter(context, items(json), "Cost", "base", "PLAN"),
                new ValidasiCostDetailAdapter(context, items(json), "Cost", "running"),
                new ValidasiCostHeaderAdapter(context, items(json), "Cost", "base", "PLAN"),
                new ValidasiCostMonthlyAdapter(context, items(json), "Cost", "base", "PLAN", ""));
        // performFiltering and publishResults are protected on Filter, so they are looked up by
        // reflection. publishResults' second parameter type is taken from performFiltering's
        // return type.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        Method publish = Filter.class.getDeclaredMethod("publishResults", CharSequence.class, perform.getReturnType());
        perform.setAccessible(true);
        publish.setAccessible(true);
        for (RecyclerView.Adapter<?> adapter : adapters) {
            String name = adapter.getClass().getSimpleName();
            Filter filter = ((Filterable) adapter).getFilter();
            // Runs only the worker half, on the test thread, and keeps its results for the publish
            // step.
            Object results = perform.invoke(filter, "sgt");
            // After the worker half the adapter still reports both rows.
            assertEquals(name, 2, adapter.getItemCount());
            // Publishing those same results is what narrows the list to the SGT row.
            publish.invoke(filter, "sgt", results);
            assertEquals(name, 1, adapter.getItemCount());
        }
    }

    /** Binds the adapter's first row and returns the value TextView of its first value row. */
    private <VH extends RecyclerView.ViewHolder> TextView value(RecyclerView.Adapter<VH> adapter) {
        // createViewHolder and bindViewHolder are the public wrappers around onCreate/onBind; view
        // type 0, position 0.
        VH holder = adapter.createViewHolder(new FrameLayout(context), 0);
        adapter.bindViewHolder(holder, 0);
        // lnr_nilai holds one LinearLayout per value row; the test reads child 1 of the first row
        // as its value text.
        LinearLayout row = (LinearLayout) ((LinearLayout) holder.itemView.findViewById(R.id.lnr_nilai)).getChildAt(0);
        return (TextView) row.getChildAt(1);
    }

    /** The finished-header cards show production and cost values in grey_40, like their labels. */
    @Test
    public void finishedHeaderValuesAreGrey() {
        // ContextCompat turns the colour resource into the colour int that getCurrentTextColor
        // returns.
        int grey = ContextCompat.getColor(context, R.color.grey_40);
        String produksi = "[{KodeST:'BTU',Bulan:1,Tahun:'2024',nilaiItems:[{strName:'Produksi',Nilai:'1500',Unit:'Ton'}]}]";
        String cost = "[{KodeST:'BTU',Bulan:1,Tahun:'2024',nilaiItems:[{strName:'Cost',Nilai:'1500'}]}]";
        // Each category runs against both finished-header adapters, open lock and validation, with
        // the same single item.
        for (String[] c : new String[][]{{"Produksi", produksi}, {"Cost", cost}}) {
            assertEquals("open lock " + c[0], grey, value(new TerOpenLockHeaderAdapter(context, items(c[1]), c[0], "base", "PLAN")).getCurrentTextColor());
            assertEquals("validasi " + c[0], grey, value(new TerValidasiCostHeaderAdapter(context, items(c[1]), c[0], "base", "PLAN")).getCurrentTextColor());
        }
    }

    /** A decimal production figure on a validated header shows with two decimals instead of crashing the bind. */
    @Test
    public void decimalProductionFigureShowsTwoDecimals() {
        // The Produksi value arrives as the string "1234.5", with a decimal part.
        TerValidasiCostHeaderAdapter adapter = new TerValidasiCostHeaderAdapter(context, items(
                "[{KodeST:'BTU',Bulan:1,Tahun:'2024',nilaiItems:[{strName:'Produksi',Nilai:'1234.5',Unit:'Ton'}]}]"),
                "Produksi", "base", "PLAN");
        // 1234.5 is shown with a thousands comma and two decimals, "1,234.50", then a space and
        // the item's Unit, "Ton".
        assertEquals("1,234.50 Ton", value(adapter).getText().toString());
    }
}
