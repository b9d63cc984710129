/*
 * Shows one month's lock entries for the site, department, category, plan and module passed in
 * through intent extras, and lets a permitted user ask the server to open that lock. onCreate
 * reads the extras and builds the API service and shared settings. It then runs initToolbar, which
 * reads the user's level and department, and initComponents, which wires the lock button and calls
 * get_data and search_data. get_data fetches the rows and rebuilds the list adapter, the search
 * box filters that adapter, and unlock_data sends the open-lock request after confirmation. On
 * success, or when a child screen started with request code 990 returns RESULT_OK, the activity
 * returns RESULT_OK to its caller and closes.
 */
package com.cyvario.ebudget.fragment.lockunlock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.adapter.OpenLockMonthlyAdapter;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.DatabaseHelper;
import com.cyvario.ebudget.lib.LibHelper;
import com.cyvario.ebudget.lib.SharedBudget;
import com.cyvario.ebudget.retro.ApiResponse;
import com.cyvario.ebudget.retro.BaseApiService;
import com.cyvario.ebudget.retro.UtilsApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenLockMonthActivity extends AppCompatActivity {
    BaseApiService mApiService;
    ProgressDialog loading;
    Context mContext;
    /**
     * Filter values sent with both API calls and shown in the header; onCreate replaces them from
     * the extras, and when no extras arrive these empty defaults are what the rest of onCreate
     * runs with before the activity closes.
     */
    String kodest = "", kodedp = "", kategori = "", plan = "";
    DatabaseHelper dbHandler;
    SharedBudget sharedBudget;
    TextView tv_title_bar;
    SearchView search_view;
    OpenLockMonthlyAdapter openLockMonthlyAdapter;
    RecyclerView rv_item;
    TextView tv_site, tv_tipe, tv_nodata, tv_tahun, tv_departemen;

    String nodoc = "No Doc. ", namadp = "", modul = "";
    ImageView iv_lock;
    int month = 0;
    String year = "2020";
    /**
     * Rows from the latest successful get_data; each fetch builds a new list and hands it to a new
     * adapter.
     */
    ArrayList<ValidasiItem> validasiItems = new ArrayList<ValidasiItem>();
    /**
     * Time of the last accepted lock-button tap, from SystemClock.elapsedRealtime, used to drop
     * taps that come within one second of it.
     */
    private long mLastClickTime = 0;

    ArrayList<NilaiItem> nilaiItems = new ArrayList<NilaiItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_month);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nodoc = extras.getString("kNodoc");
            kodest = extras.getString("kKodest");
            kodedp = extras.getString("kKodedp");
            namadp = extras.getString("kNamadp");
            kategori = extras.getString("kTipe");
            plan = extras.getString("kPlan");
            month = extras.getInt("kBulan");
            year = extras.getString("kTahun");
            modul = extras.getString("kModul");
            nilaiItems = extras.getParcelableArrayList("kNilai");
        } else {
            // finish() only schedules the close, so onCreate carries on with the default field
            // values.
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }
        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        // sharedBudget must exist before initToolbar, which reads the user's level and department
        // from it to decide whether the lock button shows.
        sharedBudget = new SharedBudget(mContext);
        initToolbar();

        rv_item = findViewById(R.id.rv_item);
        tv_site = findViewById(R.id.tv_site);
        tv_tipe = findViewById(R.id.tv_tipe);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_tahun = findViewById(R.id.tv_tahun);
        tv_departemen = findViewById(R.id.tv_departemen);
        search_view = findViewById(R.id.search_view);
        search_view.setFocusable(false);
        // The list stays hidden behind the no-data text until get_data gets a successful reply.
        rv_item.setVisibility(View.GONE);
        tv_nodata.setVisibility(View.VISIBLE);
        // initComponents relies on iv_lock, which initToolbar assigned, and on the views found
        // just above.
        initComponents();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView iv_home = toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = toolbar.findViewById(R.id.iv_back);
        tv_title_bar = toolbar.findViewById(R.id.tv_title);
        iv_lock = toolbar.findViewById(R.id.iv_lock);
        ImageView iv_refresh = toolbar.findViewById(R.id.iv_refresh);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh rebuilds the list and adapter from a fresh server reply.
                get_data();
            }
        });

        iv_home.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        // The lock button shows only for level 2 users, and even then not when the stored
        // department is FAT and the category is Revenue; every other level hides it.
        if (sharedBudget.getSpLevel() == 2) {
            if (sharedBudget.getSpDept().equals("FAT") && kategori.equals("Revenue")) {
                iv_lock.setVisibility(View.GONE);
            } else {
                iv_lock.setVisibility(View.VISIBLE);
            }
        } else {
            iv_lock.setVisibility(View.GONE);
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_title_bar.setText(("Open Lock Data " + modul + " " + plan).toUpperCase());
    }


    // INISIALISASI AWAL LAYOUT
    private void initComponents() {
        // The site code "all" is shown as every site, and the department code "all" below works
        // the same way.
        if (kodest.equals("all")) {
            tv_site.setText("ALL SITE");
        } else {
            tv_site.setText(kodest);
        }

        if (kodedp.equals("all")) {
            tv_departemen.setText("ALL DEPARTEMEN");
        } else {
            tv_departemen.setText(namadp);
        }

        // The department label only applies to Cost data, so it is hidden for any other category.
        if (kategori.equals("Cost")) {
            tv_departemen.setVisibility(View.VISIBLE);
        } else {
            tv_departemen.setVisibility(View.GONE);
        }

        tv_tipe.setText(("DATA " + kategori).toUpperCase());

        tv_tahun.setText(LibHelper.convert_month(month) + " " + year);

        iv_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps under 1000 ms after the last accepted one are ignored: with the mark at
                // 5000 ms, a tap at 5400 ms returns here, while one at 6100 ms goes on and becomes
                // the new mark.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // AKSI TOMBOL LOCK
                AlertDialog msgbox = new AlertDialog.Builder(mContext).create();
                // The animation style is set on the dialog window before show() so the dialog
                // opens with it.
                msgbox.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
                String dept = "";
                if (kategori.equals("Cost")) {
                    dept = " Dept " + namadp;
                }
                String status = "Open lock data " + modul + " " + plan + " " + kategori;
                String msg = LibHelper.toTitleCase(status) + dept;
                // For plan "base" the question names only the year; any other plan also names the
                // month from convert_month.
                if (plan.equals("base")) {
                    msg += " Site " + kodest + " " + year + "?";
                } else {
                    msg += " Site " + kodest + " " + LibHelper.toTitleCase(LibHelper.convert_month(month)) + " " + year + "?";
                }
                msgbox.setMessage(msg);

                msgbox.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The request is sent only after the user confirms with Ya.
                        unlock_data();
                    }
                });
                msgbox.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                msgbox.show();
            }
        });

        // INISIALISASI DATA
        get_data();
        // INISIALISASI FITUR SEARCH
        search_data();
    }

    private void unlock_data() {
        // The progress dialog is indeterminate and not cancelable, so the screen is blocked until
        // a callback dismisses it.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Sends the stored NIK from sharedBudget with the same filters used for loading, plus the
        // document number.
        mApiService.open_lock(sharedBudget.getSpNik(), modul, plan, kodest, kodedp, kategori, month, year, nodoc).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading.dismiss();
                try {
                    if (response.isSuccessful()) {
                        try {
                            // The body is read as raw JSON. "message" is shown to the user, and
                            // "error" is read with getString, which also returns a JSON boolean as
                            // text, so both false and "false" count as success.
                            JSONObject jsonRESULTS = new JSONObject(response.body().string());
                            String pesan = jsonRESULTS.getString("message");
                            if (jsonRESULTS.getString("error").equals("false")) {
                                Intent returnIntent = new Intent();
                                // The result is set before finish so the caller receives
                                // RESULT_OK. finish does not end this method, so the toast after
                                // it is still shown.
                                setResult(RESULT_OK, returnIntent);
                                finish();
                                Toast.makeText(mContext, pesan, Toast.LENGTH_LONG).show();
                            } else {
                                MsgBox(pesan);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MsgBox("Gagal " + e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            MsgBox("Gagal " + e.getMessage());
                        }
                    } else {
                        // A non-2xx reply shows the HTTP code and reason instead of a parsed
                        // message.
                        MsgBox("Gagal " + response.code() + " " + response.message());
                    }
                } catch (Exception e) {
                    // Catches anything the inner handlers do not, such as a null body.
                    MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading.dismiss();
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }

    // FUNGSI SEARCH
    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting only hides the keyboard; returning false leaves the SearchView's
                // default submit handling in place.
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Before the first successful fetch there is no adapter, so typing then filters
                // nothing.
                if (openLockMonthlyAdapter != null) {
                    openLockMonthlyAdapter.getFilter().filter(newText);
                }
                return true;

            }
        });

        // Finds the framework's close button by its resource name and replaces its handler.
        // setQuery with false empties the text without submitting, which fires onQueryTextChange
        // with an empty string and so clears the filter.
        int closeButtonId = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = (ImageView) search_view.findViewById(closeButtonId);
        closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
            }
        });
    }

    // AMBIL DATA LOCK BULANAN
    private void get_data() {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.get_lock_month(sharedBudget.getSpNik(), modul, plan, kodest, kodedp, kategori, month, year).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                try {
                    // Retrofit gives a null body for a non-2xx reply, so this call throws and the
                    // catch below shows the message.
                    if (!response.body().isError()) {

                        ApiResponse jsonRESULTS = response.body();
                        validasiItems.clear();
                        // A new list is built from the response array and a new adapter replaces
                        // the old one. Text already in the search box is not applied again to the
                        // new adapter.
                        validasiItems = new ArrayList<ValidasiItem>(Arrays.asList(jsonRESULTS.getValidasiItems()));
                        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                        openLockMonthlyAdapter = new OpenLockMonthlyAdapter(mContext, validasiItems, kategori, plan, modul, "OPENLOCK", nodoc);
                        rv_item.setAdapter(openLockMonthlyAdapter);
                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                    } else {
                        // An error reply from the server shows the no-data text instead of the
                        // list.
                        rv_item.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loading.dismiss();
                rv_item.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }

    // CUSTOM MESSAGE BOX
    public void MsgBox(String message) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 990 is passed on: this screen then also returns
        // RESULT_OK and closes, so the result moves back up to its own caller.
        if (requestCode == 990) {
            if (resultCode == RESULT_OK) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }
}
