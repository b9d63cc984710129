/*
 * One record made of four ints, many strings and a nested NilaiItem array, with getters only. No
 * field is assigned inside the class, so an empty instance gives 0 for the ints and null for
 * everything else, and every value keeps the type declared here with no parsing or checking.
 */
package com.cyvario.ebudget.item;

public class ValidasiItem {
    /**
     * These ints default to 0, so a 0 from getBulan, getSTS or getStatusAgreement cannot be told
     * apart from a value that was never set.
     */
    private int RowNum, Bulan, STS, StatusAgreement;
    /**
     * Every value here, including Tahun, PTHN and PBLN, is held as a String even though Bulan is
     * an int, so callers must convert before comparing or doing arithmetic.
     */
    private String Tahun, NodocRel,PTHN, PBLN, Nodoc, KodeDP, NamaDP, KodeST, IDX, Equipment, Distance, UoM, Tipe, COA, QTY, Unit, LP, VCC, MVC, CLT, Nilai, JNS, Kategory, Keterangan, NamaCOA, Tanggal;
    /**
     * Stays null until set from outside, so code that loops over getNilaiItems must check for null
     * first.
     */
    private NilaiItem[] nilaiItems;

    public String getNodoc() {
        return Nodoc;
    }

    public String getKodeDP() {
        return KodeDP;
    }

    public String getNamaDP() {
        return NamaDP;
    }

    public int getBulan() {
        return Bulan;
    }

    public String getTahun() { return Tahun; }

    public String getTanggal() { return Tanggal; }

    public String getPBLN() { return PBLN; }

    public String getPTHN() { return PTHN; }

    public String getKodeST() {
        return KodeST;
    }

    public String getIDX() {
        return IDX;
    }

    public String getEquipment() {
        return Equipment;
    }

    public String getDistance() {
        return Distance;
    }

    public String getUoM() {
        return UoM;
    }

    public String getTipe() {
        return Tipe;
    }

    public String getCOA() {
        return COA;
    }

    public String getQTY() {
        return QTY;
    }

    public String getUnit() {
        return Unit;
    }

    public String getLP() {
        return LP;
    }

    public String getVCC() {
        return VCC;
    }

    public String getMVC() {
        return MVC;
    }

    public String getCLT() {
        return CLT;
    }

    public String getNilai() {
        return Nilai;
    }

    public String getJNS() {
        return JNS;
    }

    public String getKategory() {
        return Kategory;
    }

    public String getKeterangan() {
        return Keterangan;
    }

    public int getSTS() {
        return STS;
    }

    public String getNamaCOA() {
        return NamaCOA;
    }

    public int getRowNum() {
        return RowNum;
    }

    public String getNodocRel() {
        return NodocRel;
    }

    public int getStatusAgreement() {
        return StatusAgreement;
    }

    /**
     * Returns the array itself, not a copy, so a caller that replaces elements changes what every
     * other holder of this item sees.
     */
    public NilaiItem[] getNilaiItems() {
        return nilaiItems;
    }
}
