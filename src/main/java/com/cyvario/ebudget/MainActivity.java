/*
 * Runs sign-in as a chain of three network calls and then switches one screen from its login panel
 * to its menu panel. login_user saves the user's fields, get_site starts only after that succeeds,
 * and get_departemen starts after get_site, so the cached lists are written in a fixed order. The
 * menu appears at the end of the chain whether or not the caching worked. Each step puts its own
 * progress dialog in the shared loading field. The login button and all seven menu entries share
 * one tap-debounce timestamp.
 */
package com.cyvario.ebudget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvario.ebudget.fragment.validasiplan.TerValidasiHeaderActivity;
import com.cyvario.ebudget.fragment.validasiplan.ValidasiHeaderActivity;
import com.cyvario.ebudget.item.UserItem;
import com.cyvario.ebudget.lib.DatabaseHelper;
import com.cyvario.ebudget.lib.LibHelper;
import com.cyvario.ebudget.lib.SharedBudget;
import com.cyvario.ebudget.retro.ApiResponse;
import com.cyvario.ebudget.retro.BaseApiService;
import com.cyvario.ebudget.retro.UtilsApi;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. Shows the login form until the user has logged in, then the main menu of the seven
 * modules. Logging in stores the user in SharedBudget and caches the site and department lists
 * that the filter dialogs read from DatabaseHelper.
 */
public class MainActivity extends AppCompatActivity {
    Context mContext;
    BaseApiService mApiService;
    SharedBudget sharedBudget;
    DatabaseHelper dbHandler;
    /**
     * Reassigned by each step of the login chain. A step's callbacks dismiss whatever dialog the
     * field holds, which is that step's own because the next step opens its dialog only after
     * dismissing.
     */
    ProgressDialog loading;

    LinearLayout lnr_login, lnr_menu;
    EditText et_nik, et_password;
    Button btn_login;

    /**
     * Shared by every click handler here: a tap within 1000 ms of the last accepted tap on any of
     * them is dropped. For example, accepted at 2000 ms, a tap at 2999 ms is ignored, and one at
     * 3000 ms passes because 3000 - 2000 is not below 1000.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds both the login panel and the menu panel. Only their visibility changes,
        // and the activity is never replaced.
        setContentView(R.layout.activity_main);

        mContext = this;
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);
        dbHandler = new DatabaseHelper(mContext);

        lnr_login = (LinearLayout) findViewById(R.id.lnr_login);
        lnr_menu = (LinearLayout) findViewById(R.id.lnr_menu);
        et_nik = (EditText) findViewById(R.id.et_nik);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                login();
            }
        });

        // Listeners are attached even while the menu is hidden, so the entries work as soon as
        // show_menu reveals them.
        initMenu();

        // The layout opens on the login form; a user who has logged in before goes straight to
        // the menu.
        if (sharedBudget.getSpSudahLogin()){
            show_menu();
        }
    }

    private void show_menu() {
        lnr_login.setVisibility(View.GONE);
        lnr_menu.setVisibility(View.VISIBLE);
    }

    private void login() {
        // Only the NIK is trimmed. The password is sent as typed, so a password of spaces passes
        // the empty check.
        String nik = et_nik.getText().toString().trim();
        String password = et_password.getText().toString();

        if (nik.isEmpty()){
            et_nik.setError("NIK harus diisi");
            et_nik.requestFocus();
            return;
        }
        if (password.isEmpty()){
            et_password.setError("Password harus diisi");
            et_password.requestFocus();
            return;
        }

        // Saved before the call: the request interceptor sends them as the Phone header.
        String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String handphone = LibHelper.getDeviceName();
        sharedBudget.saveSPString(SharedBudget.SP_IMEI, imei);
        sharedBudget.saveSPString(SharedBudget.SP_PHONE_TYPE, handphone);

        // The last two arguments make the dialog indeterminate and not cancellable, so the form
        // stays blocked until a callback dismisses it.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // No push token here: posttoken is sent empty.
        mApiService.login_user(nik, password, imei, handphone, "")
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        loading.dismiss();
                        try{
                            // A null body, an empty user array or a non-numeric id throws here and
                            // ends in the catch below. parseInt runs before the first save, so a
                            // bad id leaves nothing stored.
                            if (!response.body().isError()) {
                                UserItem user = response.body().getUserItems()[0];
                                sharedBudget.saveSPInt(SharedBudget.SP_IDUSER, Integer.parseInt(user.getIduser()));
                                sharedBudget.saveSPInt(SharedBudget.SP_LEVEL, user.getLevel());
                                sharedBudget.saveSPString(SharedBudget.SP_NIK, user.getNik());
                                sharedBudget.saveSPString(SharedBudget.SP_NAMA, user.getNama());
                                sharedBudget.saveSPString(SharedBudget.SP_SITE, user.getSite());
                                sharedBudget.saveSPString(SharedBudget.SP_JAB, user.getJabt());
                                sharedBudget.saveSPString(SharedBudget.SP_DEPT, user.getDept());
                                sharedBudget.saveSPString(SharedBudget.SP_TOKEN, user.getToken());
                                sharedBudget.saveSPString(SharedBudget.SP_EMAIL, user.getEmail());
                                sharedBudget.saveSPString(SharedBudget.SP_NO_TELP, user.getNotelp());
                                // The logged-in flag is set before the lists are fetched, so a
                                // later restart skips the form even if get_site or get_departemen
                                // fails.
                                sharedBudget.saveSPBoolean(SharedBudget.SP_SUDAH_LOGIN, true);

                                get_site();
                            } else {
                                // The server's own message is shown and the login form stays
                                // visible for another try.
                                MsgBox(response.body().getMessage());
                            }
                        }catch (Exception ex){
                            MsgBox("Terjadi masalah dalam aplikasi : "+ex.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        loading.dismiss();
                        // A network failure leaves nothing saved and the form still shown.
                        MsgBox("Koneksi internet bermasalah : "+t.getMessage());
                    }
                });
    }

    /**
     * Caches the site list, then goes on to the departments. A failed call still opens the menu:
     * the user is logged in by then.
     */
    private void get_site() {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.get_site().enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                try{
                    if (!response.body().isError()) {
                        // When the server reports an error, nothing is cached but the chain still
                        // moves on to the departments.
                        dbHandler.add_site(new ArrayList<>(Arrays.asList(response.body().getSiteItems())));
                    }
                    // Runs after this step's dialog is dismissed, so only one progress dialog is
                    // open at a time.
                    get_departemen();
                }catch (Exception ex){
                    // The user is already stored as logged in, so the menu is shown even though
                    // the department step is skipped.
                    show_menu();
                    MsgBox("Terjadi masalah dalam aplikasi : "+ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loading.dismiss();
                show_menu();
                MsgBox("Koneksi internet bermasalah : "+t.getMessage());
            }
        });
    }

    private void get_departemen() {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.get_departemen().enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                // Shown before the body is read, so the menu appears whether the department list
                // is cached or not.
                show_menu();
                try{
                    if (!response.body().isError()) {
                        dbHandler.add_departemen(new ArrayList<>(Arrays.asList(response.body().getDepartemenItems())));
                    }
                }catch (Exception ex){
                    MsgBox("Terjadi masalah dalam aplikasi : "+ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loading.dismiss();
                show_menu();
                MsgBox("Koneksi internet bermasalah : "+t.getMessage());
            }
        });
    }

    /**
     * The five module codes match the cases in MenuActivity's switch. Any other code there would
     * show a toast and close.
     */
    private void initMenu() {
        set_menu_kategori(R.id.tv_validasi_plan, ValidasiHeaderActivity.class);
        set_menu_kategori(R.id.tv_tervalidasi_plan, TerValidasiHeaderActivity.class);
        set_menu_modul(R.id.tv_closing_aktual, "CLOSING");
        set_menu_modul(R.id.tv_terclosing, "TERCLOSING");
        set_menu_modul(R.id.tv_open_lock, "OPENLOCK");
        set_menu_modul(R.id.tv_terunlock, "TERUNLOCK");
        set_menu_modul(R.id.tv_agreement, "APPROVAL");
    }

    /**
     * The entry asks for the category, then opens the header screen with it as kKategori.
     */
    private void set_menu_kategori(int id, final Class<?> header) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The picked index selects the text passed on. For example, index 1 sends
                // "Produksi" as kKategori.
                final CharSequence[] items = {"Cost", "Produksi", "Revenue"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Pilih Kategori");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Intent intHeader = new Intent(mContext, header);
                        intHeader.putExtra("kKategori", items[item].toString());
                        startActivity(intHeader);
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * The entry opens MenuActivity, which shows the module's fragment by kModul.
     */
    private void set_menu_modul(int id, final String modul) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intMenu = new Intent(mContext, MenuActivity.class);
                intMenu.putExtra("kModul", modul);
                startActivity(intMenu);
            }
        });
    }

    /**
     * Shows a message with a single OK button that only closes the dialog.
     */
    public void MsgBox(String message)
    {
        AlertDialog dialogInfo = new AlertDialog.Builder(mContext).create();
        // The animation is set on the window's attributes before show, so it applies when the
        // dialog first appears.
        dialogInfo.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        dialogInfo.setMessage(message);
        dialogInfo.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogInfo.show();
    }
}
