/*
 * Checks DatabaseHelper's cached site and departemen lists on the Robolectric application context.
 * Saving a list replaces the rows saved before it, and get_site returns every site for "all" or
 * only the codes listed in its comma-separated argument.
 */
package com.cyvario.ebudget.lib;

import static org.junit.Assert.assertEquals;

import com.cyvario.ebudget.item.DepartemenItem;
import com.cyvario.ebudget.item.SiteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own helper.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private static ArrayList<SiteItem> sites(String... codes) {
        // Each site is named "Site " plus its code, so the expected strings below can be written
        // from the codes alone.
        ArrayList<SiteItem> list = new ArrayList<>();
        for (String code : codes) {
            SiteItem item = new SiteItem();
            item.setKodeST(code);
            item.setNama("Site " + code);
            list.add(item);
        }
        return list;
    }

    private static String codes(ArrayList<SiteItem> list) {
        // Writes each item as code=name; so the assertions check both the content and the order of
        // the rows.
        StringBuilder s = new StringBuilder();
        for (SiteItem item : list) {
            s.append(item.getKodeST()).append('=').append(item.getNama()).append(';');
        }
        return s.toString();
    }

    @Test
    public void savingReplacesTheCachedRows() {
        db.add_site(sites("OLD", "BTU"));
        db.add_site(sites("BTU", "SGT"));
        // OLD is gone after the second save, which shows that add_site replaces rather than
        // appends; BTU and SGT come back in the order they were saved.
        assertEquals("BTU=Site BTU;SGT=Site SGT;", codes(db.get_site("all")));

        DepartemenItem old = new DepartemenItem();
        old.setKodeDP("OLD");
        DepartemenItem eng = new DepartemenItem();
        eng.setKodeDP("ENG");
        eng.setNama("Engineering");
        db.add_departemen(new ArrayList<>(Arrays.asList(old, eng)));
        // Saving only ENG drops OLD, and the name saved with ENG is read back as well.
        db.add_departemen(new ArrayList<>(Arrays.asList(eng)));
        assertEquals(1, db.get_departemen().size());
        assertEquals("ENG", db.get_departemen().get(0).getKodeDP());
        assertEquals("Engineering", db.get_departemen().get(0).getNama());
    }

    @Test
    public void getSiteReturnsAllOrOnlyTheListedCodes() {
        db.add_site(sites("BTU", "SGT", "O'X", "LMP"));
        assertEquals(4, db.get_site("all").size());
        // A single code returns just that site.
        assertEquals("SGT=Site SGT;", codes(db.get_site("SGT")));
        // codes are bound as parameters, so a quote in a code is matched, not parsed as SQL
        assertEquals("BTU=Site BTU;O'X=Site O'X;", codes(db.get_site("BTU, O'X")));
    }
}
