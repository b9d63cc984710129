/*
 * Stateless static helpers for the UI: readable device names, word capitalisation, month-number
 * labels, the year choices for filters, currency formatting and an email pattern check. No method
 * keeps state, so any of them can be called in any order.
 */
package com.cyvario.ebudget.lib;

import android.os.Build;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LibHelper {
    // get device name
    public static String getDeviceName() {
        // Example: manufacturer "samsung" with model "SM-A" gives "Samsung SM-A"; a model that
        // already starts with the manufacturer is used on its own so the brand is not repeated.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character unchanged. A leading non-letter keeps the flag set until a letter appears, so
     * "1abc def" becomes "1Abc Def". Empty or null input is returned as it is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }

    /**
     * Unlike capitalize, this lowercases every non-leading character, and a leading non-letter
     * uses up the flag, so "hELLO 1abc" becomes "Hello 1abc". Null gives null.
     */
    public static String toTitleCase(String input) {
        if(input == null) {
            return null;
        }
        StringBuilder titleCase = new StringBuilder(input.length());
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (Character.isWhitespace(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            } else {
                c = Character.toLowerCase(c);
            }
            titleCase.append(c);
        }
        return titleCase.toString();
    }

    /**
     * Maps 1 to 12 to uppercase month names; any other value, such as 0, 13 or a negative number,
     * returns "SEMUA". The default label is written first, but Java still picks a matching case
     * before falling back to it.
     */
    public static String convert_month(int bulan){
        String result = null;
        switch (bulan){
            default:
                result = "SEMUA";
                break;
            case 1:
                result = "JANUARI";
                break;
            case 2:
                result = "FEBRUARI";
                break;
            case 3:
                result = "MARET";
                break;
            case 4:
                result = "APRIL";
                break;
            case 5:
                result = "MEI";
                break;
            case 6:
                result = "JUNI";
                break;
            case 7:
                result = "JULI";
                break;
            case 8:
                result = "AGUSTUS";
                break;
            case 9:
                result = "SEPTEMBER";
                break;
            case 10:
                result = "OKTOBER";
                break;
            case 11:
                result = "NOVEMBER";
                break;
            case 12:
                result = "DESEMBER";
                break;
        }

        return result;
    }

    /**
     * The years the filter dialogs offer: 2018 up to the current year, e.g. "2018" .. "2026".
     */
    public static String[] year_list() {
        // Array length is the current year minus 2017, so 2026 gives 9 entries. A device clock set
        // to 2017 gives an empty array, and any earlier year throws NegativeArraySizeException.
        String[] years = new String[Calendar.getInstance().get(Calendar.YEAR) - 2017];
        for (int i = 0; i < years.length; i++) years[i] = String.valueOf(2018 + i);
        return years;
    }

    public static String formatRupiah(double val) {
        // "in" is Java's legacy language code for Indonesian, so the output uses the Indonesian
        // currency symbol and separators; the exact spacing comes from the platform's locale data.
        Locale localeID = new Locale("in", "ID");
        NumberFormat formatRupiah = NumberFormat.getCurrencyInstance(localeID);
        return formatRupiah.format(val);
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }
}
