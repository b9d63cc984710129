/*
 * Shows the monthly rows of one unlocked plan, read-only, for the site, department, category, plan
 * and period passed as intent extras. onCreate reads the extras, builds the toolbar and calls
 * initComponents, which writes the header labels and makes the first get_data call. get_data
 * requests get_lock_month with those fixed values and builds a new OpenLockMonthlyAdapter in
 * "UNLOCK" mode on each response. The search box filters whichever adapter is current. Refresh
 * repeats the same request, because nothing on this screen changes the filter.
 */
package com.cyvario.ebudget.fragment.lockunlock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.adapter.OpenLockMonthlyAdapter;
import com.cyvario.ebudget.item.ValidasiItem;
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
 * Shows the monthly data of an opened lock for the site, department, category, plan and period
 * passed in the intent. The screen is read-only, so the lock button stays hidden.
 */
public class TerUnlockMonthActivity extends AppCompatActivity {
    BaseApiService mApiService;
    ProgressDialog loading;
    Context mContext;
    /**
     * Replaced by the intent extras; a kodest of "all" is shown as "ALL SITE".
     */
    String kodest = "", kodedp = "", kategori = "", plan = "";
    SharedBudget sharedBudget;
    TextView tv_title_bar;
    SearchView search_view;
    OpenLockMonthlyAdapter openLockMonthlyAdapter;
    RecyclerView rv_item;
    TextView tv_site, tv_tipe, tv_nodata, tv_tahun, tv_departemen;

    /**
     * nodoc and modul are passed to the adapter; modul also goes into the title and the request,
     * and namadp is only shown.
     */
    String nodoc = "No Doc. ", namadp = "", modul = "";
    int month = 0;
    /**
     * The year stays a string from "kTahun" and is sent to the server as it is; month comes from
     * "kBulan".
     */
    String year = "2020";
    ArrayList<ValidasiItem> validasiItems = new ArrayList<ValidasiItem>();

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
        } else {
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }
        // The title in initToolbar uses modul and plan, so the extras must be read before it runs.
        mApiService = UtilsApi.getAPIService();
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
        // The list stays hidden and the no-data text stays shown until the first response arrives.
        rv_item.setVisibility(View.GONE);
        tv_nodata.setVisibility(View.VISIBLE);
        initComponents();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView iv_home = toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = toolbar.findViewById(R.id.iv_back);
        tv_title_bar = toolbar.findViewById(R.id.tv_title);
        ImageView iv_lock = toolbar.findViewById(R.id.iv_lock);
        ImageView iv_refresh = toolbar.findViewById(R.id.iv_refresh);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_data();
            }
        });

        iv_home.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        // The lock is already open, so it is not offered again.
        iv_lock.setVisibility(View.GONE);
        // Back follows the normal back handling, returning to the screen that opened this one.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // For example, modul "X" and plan "P" give the title "TERUNLOCK DATA X P".
        tv_title_bar.setText(("TerUnlock Data " + modul + " " + plan).toUpperCase());
    }


    // INISIALISASI AWAL LAYOUT
    private void initComponents() {
        if (kodest.equals("all")) {
            tv_site.setText("ALL SITE");
        } else {
            tv_site.setText(kodest);
        }

        if (kodedp.equals("all")) {
            tv_departemen.setText("ALL DEPARTEMEN");
        } else {
            // The label shows the department name, while the code kodedp is what the request
            // sends.
            tv_departemen.setText(namadp);
        }

        // Only the "Cost" category shows the department row.
        if (kategori.equals("Cost")) {
            tv_departemen.setVisibility(View.VISIBLE);
        } else {
            tv_departemen.setVisibility(View.GONE);
        }

        tv_tipe.setText(("DATA " + kategori).toUpperCase());

        // month is turned into a label by convert_month and paired with the year string.
        tv_tahun.setText(LibHelper.convert_month(month) + " " + year);

        // INISIALISASI DATA
        get_data();
        // INISIALISASI FITUR SEARCH
        search_data();
    }

    // FUNGSI SEARCH
    private void search_data() {
        // Submitting only drops focus; each change filters the current adapter if one has been
        // built.
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (openLockMonthlyAdapter != null) {
                    openLockMonthlyAdapter.getFilter().filter(newText);
                }
                return true;

            }
        });

        // The SearchView's built-in close button, found by its framework id; emptying the query
        // through setQuery fires onQueryTextChange, which resets the filter.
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
        // Every filter value comes from the extras; only the user's NIK comes from the stored
        // profile.
        mApiService.get_lock_month(sharedBudget.getSpNik(), modul, plan, kodest, kodedp, kategori, month, year).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                try {
                    // A null body throws here and is caught, showing the exception message; an
                    // error flag gives the empty state.
                    if (!response.body().isError()) {

                        ApiResponse jsonRESULTS = response.body();
                        validasiItems.clear();
                        validasiItems = new ArrayList<ValidasiItem>(Arrays.asList(jsonRESULTS.getValidasiItems()));
                        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                        // "UNLOCK" and nodoc tell the adapter how these monthly rows were reached.
                        openLockMonthlyAdapter = new OpenLockMonthlyAdapter(mContext, validasiItems, kategori, plan, modul, "UNLOCK", nodoc);
                        rv_item.setAdapter(openLockMonthlyAdapter);
                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                    } else {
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
        // Shows the message with an OK button that only dismisses it.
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
}
