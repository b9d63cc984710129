/*
 * Checks LibHelper's text helpers: month names, rupiah formatting, title case, email check and
 * device name.
 */
package com.cyvario.ebudget.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LibHelperTest {
    @Test
    public void monthsAndNumbers() {
        assertEquals("JANUARI", LibHelper.convert_month(1));
        assertEquals("MEI", LibHelper.convert_month(5));
        assertEquals("DESEMBER", LibHelper.convert_month(12));
        // Both 0 and 13 fall outside 1 to 12 and map to SEMUA.
        assertEquals("SEMUA", LibHelper.convert_month(0));
        assertEquals("SEMUA", LibHelper.convert_month(13));
        String rupiah = LibHelper.formatRupiah(1234567.5);
        // Only the start and end are checked, so any separator between "Rp" and the digits passes;
        // the grouping dots and the two-decimal comma are fixed.
        assertTrue(rupiah, rupiah.startsWith("Rp") && rupiah.endsWith("1.234.567,50"));
    }

    @Test
    public void textRules() {
        // Upper-case words are lowered before being capitalised, so PLAN becomes Plan, and a null
        // input comes back as null.
        assertEquals("Approve Data Plan Base Cost", LibHelper.toTitleCase("approve data PLAN base cost"));
        assertNull(LibHelper.toTitleCase(null));
        assertTrue(LibHelper.isEmailValid("budi.s@mail.co.id"));
        // A two-part domain ending in "co.id" passes, while a five-letter last part or a missing @
        // fails.
        assertFalse(LibHelper.isEmailValid("budi@mail.abcde"));
        assertFalse(LibHelper.isEmailValid("budi mail.com"));
    }

    @Test
    public void deviceNameIsCapitalised() {
        // ShadowBuild sets the manufacturer and model that getDeviceName reads.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-A515F");
        assertEquals("Samsung SM-A515F", LibHelper.getDeviceName());
        ShadowBuild.setManufacturer("xiaomi");
        ShadowBuild.setModel("xiaomi redmi note 8");
        // When the model already starts with the manufacturer, that name appears only once, and
        // every word is capitalised.
        assertEquals("Xiaomi Redmi Note 8", LibHelper.getDeviceName());
    }
}
