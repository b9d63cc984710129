/*
 * Mutable pair of KodeDP and Nama strings; DatabaseHelper builds these from departemen rows and
 * inserts them back as they are.
 */
package com.cyvario.ebudget.item;

public class DepartemenItem {
    private String KodeDP;
    private String Nama;

    public String getKodeDP() {
        return KodeDP;
    }

    public void setKodeDP(String kodeDP) {
        KodeDP = kodeDP;
    }

    public String getNama() {
        return Nama;
    }

    public void setNama(String nama) {
        Nama = nama;
    }
}
