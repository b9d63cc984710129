/*
 * Holds a JSON reply that Gson fills in for every Call<ApiResponse> declared in BaseApiService.
 * With no @SerializedName, each JSON key must equal a field name exactly, and any array the reply
 * leaves out stays null.
 */
package com.cyvario.ebudget.retro;

import com.cyvario.ebudget.item.DepartemenItem;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.SiteItem;
import com.cyvario.ebudget.item.UserItem;
import com.cyvario.ebudget.item.ValidasiItem;

public class ApiResponse {

    /**
     * Both flags are read independently and stay false when the reply omits them.
     */
    private boolean error,error2;
    private String message;

    private UserItem [] userItems;
    private SiteItem [] siteItems;
    private DepartemenItem [] departemenItems;
    private ValidasiItem [] validasiItems;
    private NilaiItem [] nilaiItems;

    public boolean isError() {
        return error;
    }
    public boolean isError2() {
        return error2;
    }
    public String getMessage() {
        return message;
    }
    public ValidasiItem[] getValidasiItems() {return validasiItems;}
    public UserItem[] getUserItems() {return userItems;}
    public SiteItem[] getSiteItems() {
        return siteItems;
    }
    public DepartemenItem[] getDepartemenItems() {
        return departemenItems;
    }
    public NilaiItem[] getNilaiItems() {
        return nilaiItems;
    }
}
