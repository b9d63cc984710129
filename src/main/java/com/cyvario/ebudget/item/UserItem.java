/*
 * Holds one user's record as eleven strings plus an int level, exposed only through getters. The
 * class itself never assigns a field, so a new instance returns null from each string getter and 0
 * from getLevel; callers cannot tell a level of 0 from one that was never filled in.
 */
package com.cyvario.ebudget.item;

public class UserItem {
    private String tanggal,iduser,nik, nama, site, jabt, dept, token,notelp,email,Keterangan;

    private int level;

    public String getKeterangan() {
        return Keterangan;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getIduser() {
        return iduser;
    }

    public String getNik() {
        return nik;
    }

    public String getNama() {
        return nama;
    }

    public String getSite() {
        return site;
    }

    public String getJabt() {
        return jabt;
    }

    public String getDept() {
        return dept;
    }

    public int getLevel() {
        return level;
    }

    public String getToken() {
        return token;
    }

    public String getNotelp() {
        return notelp;
    }

    public String getEmail() {
        return email;
    }
}
