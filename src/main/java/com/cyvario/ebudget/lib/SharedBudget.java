/*
 * Wraps one private SharedPreferences file, named by SP_APP, that stores login state, profile
 * fields, notification counters and the server URL. The SP_ constants are the only keys used. The
 * save methods write one value each and commit at once, and the getters read with fixed defaults.
 */
package com.cyvario.ebudget.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedBudget {
    /**
     * SP_LEVEL and the SP_NOTIF_ keys are read as ints and must be saved with saveSPInt; storing
     * them with saveSPString makes the matching getter throw ClassCastException.
     */
    public static final String SP_NAMA = "sp_nama", SP_URL = "sp_url", SP_IMEI = "sp_imei", SP_NOTIF_AGREEMENT = "sp_notif_agreement", SP_NOTIF_OPENLOCK = "sp_notif_openlock", SP_NOTIF_CLOSING = "sp_notif_closing", SP_NOTIF_VALIDASI = "sp_notif_validasi", SP_NOTIF_APLIKASI = "sp_notif_aplikasi", SP_TOKEN = "sp_token", SP_SITE = "sp_site", SP_JAB = "sp_jab", SP_DEPT = "sp_dept", SP_LEVEL = "sp_level";
    /**
     * SP_IDUSER is read as an int and SP_SUDAH_LOGIN as a boolean; all the other keys here are
     * strings.
     */
    public static final String SP_NIK = "sp_nik", SP_IDUSER = "sp_iduser", SP_EMAIL = "sp_email", SP_PHONE_TYPE = "sp_phone_type", SP_NO_TELP = "sp_notelp", SP_SUDAH_LOGIN = "sp_is_login";

    public static final String SP_APP = "shared_ebudgeting_bss";
    SharedPreferences sp;
    /**
     * Created once in the constructor and shared by every save method.
     */
    SharedPreferences.Editor spEditor;

    public SharedBudget(Context context){
        sp = context.getSharedPreferences(SP_APP, Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    public void saveSPString(String keySP, String value){
        spEditor.putString(keySP, value);
        // commit() writes to disk synchronously and blocks the calling thread until it finishes.
        spEditor.commit();
    }

    public void saveSPInt(String keySP, int value){
        spEditor.putInt(keySP, value);
        spEditor.commit();
    }

    public void saveSPBoolean(String keySP, boolean value){
        spEditor.putBoolean(keySP, value);
        spEditor.commit();
    }

    /**
     * Missing string keys give "", so an empty result cannot be told from a value that was saved
     * as "".
     */
    public String getSpNama(){return sp.getString(SP_NAMA,"");}
    public String getSpNoTelp(){return sp.getString(SP_NO_TELP,"");}
    /**
     * Reads the same key as getSpEmail, so both always return the same value.
     */
    public String getSpNoEmail(){
        return sp.getString(SP_EMAIL,"");
    }
    public String getSpImei() {
        return sp.getString(SP_IMEI, "");
    }
    public String getSpPhoneType() {
        return sp.getString(SP_PHONE_TYPE, "");
    }
    public String getSpEmail() {
        return sp.getString(SP_EMAIL, "");
    }
    public int getSpIduser(){
        // Defaults to 0 when no id has been saved.
        return sp.getInt(SP_IDUSER,0);
    }
    public String getSpNik(){
        return sp.getString(SP_NIK,"");
    }
    public int getSpLevel(){
        return sp.getInt(SP_LEVEL,0);
    }
    public String getSpDept(){
        return sp.getString(SP_DEPT,"");
    }
    public String getSpJab(){
        return sp.getString(SP_JAB,"");
    }
    public String getSpSite(){
        return sp.getString(SP_SITE,"");
    }
    public String getSpToken(){
        return sp.getString(SP_TOKEN,"");
    }

    public int getSpNotifAplikasi(){
        return sp.getInt(SP_NOTIF_APLIKASI,0);
    }

    public int getSpNotifValidasi(){
        return sp.getInt(SP_NOTIF_VALIDASI,0);
    }

    public int getSpNotifClosing(){
        return sp.getInt(SP_NOTIF_CLOSING,0);
    }

    public int getSpNotifOpenLock(){
        return sp.getInt(SP_NOTIF_OPENLOCK,0);
    }

    public int getSpNotifAgreement(){ return sp.getInt(SP_NOTIF_AGREEMENT,0);}

    public String getSpUrl(){
        return sp.getString(SP_URL,"");
    }
    public boolean getSpSudahLogin() {
        // false until true is saved under SP_SUDAH_LOGIN, so a fresh install reads as not logged
        // in.
        return sp.getBoolean(SP_SUDAH_LOGIN, false);
    }
}
