/*
 * Mutable pair of KodeST and Nama strings; DatabaseHelper fills these from tb_site rows and writes
 * them back as they are.
 */
package com.cyvario.ebudget.item;

public class SiteItem {
    private String KodeST;

    private String Nama;

    public String getKodeST() {
        return KodeST;
    }

    public void setKodeST(String kodeST) {
        KodeST = kodeST;
    }

    public String getNama() {
        return Nama;
    }

    public void setNama(String nama) {
        Nama = nama;
    }
}
