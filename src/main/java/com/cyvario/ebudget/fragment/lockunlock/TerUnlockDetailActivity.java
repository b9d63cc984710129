/*
 * Shows a paged list of detail rows for the site, department, category, plan and module passed in
 * through intent extras, loading them ten at a time from the server. onCreate reads the extras and
 * calls initToolbar, then initComponents, which builds one adapter over validasiItems, adds the
 * scroll listener and requests the first page. get_data appends each page to that shared list and
 * moves the start_page/end_page window. The load flag stops scroll events from starting a second
 * request while one is pending. Typing in the search box filters the adapter and stops paging, and
 * the refresh button empties the list and starts again from the first window.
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
import com.cyvario.ebudget.adapter.OpenLockDetailAdapter;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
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

public class TerUnlockDetailActivity extends AppCompatActivity {
    BaseApiService mApiService;
    ProgressDialog loading;
    Context mContext;
    String nodoc = "No Doc. ", kodest = "", kodedp = "", kategori = "", cluster = "all", plan = "base", namadp = "", modul = "PLAN";
    DatabaseHelper dbHandler;
    SharedBudget sharedBudget;
    TextView tv_title_bar;
    SearchView search_view;
    OpenLockDetailAdapter openLockDetailAdapter;
    RecyclerView rv_item;
    TextView tv_site, tv_tipe, tv_nodata, tv_bulantahun, tv_departemen;
    ImageView iv_lock;
    int month = 0;
    String year = "0";
    /**
     * Row window sent with each request, 1 to 10 at first; both ends move up by 10 after a full
     * page.
     */
    int start_page = 1, end_page = 10;
    ArrayList<ValidasiItem> validasiItems = new ArrayList<ValidasiItem>();
    ArrayList<NilaiItem> nilaiItems = new ArrayList<NilaiItem>();
    private long mLastClickTime = 0;
    /**
     * True while a scroll-triggered request is pending; both callbacks reset it.
     */
    boolean load = false;
    /**
     * Set once a page comes back short; the search close button then does not add the paging
     * listener back.
     */
    boolean last_page = false;
    /**
     * Never changed here, so every request sends 0 for it.
     */
    int tanggal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_detail);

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
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }
        // initToolbar uses only modul, plan and kategori from the extras, so it can run before
        // sharedBudget is set.
        initToolbar();
        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);
        rv_item = findViewById(R.id.rv_item);
        tv_site = findViewById(R.id.tv_site);
        tv_tipe = findViewById(R.id.tv_tipe);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_bulantahun = findViewById(R.id.tv_bulantahun);
        tv_departemen = findViewById(R.id.tv_departemen);
        search_view = findViewById(R.id.search_view);
        search_view.setFocusable(false);
        initComponents();
    }

    // INISIALISASI TOOLBAR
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
                // Empties the shared list in place, so the adapter sees the change, and resets the
                // window and last_page. It removes any scroll listener before adding exactly one
                // new one, then fetches page one. openLockDetailAdapter is set in initComponents
                // during onCreate, before any tap can arrive.
                validasiItems.clear();
                openLockDetailAdapter.notifyDataSetChanged();
                start_page = 1;
                end_page = 10;
                last_page = false;
                rv_item.clearOnScrollListeners();
                scroll_data();
                get_data();
            }
        });
        iv_home.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        // This screen never offers the lock action.
        iv_lock.setVisibility(View.GONE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_title_bar.setText(("Detail TerUnlock " + modul + " " + plan + " " + kategori).toUpperCase());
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
            tv_departemen.setText(namadp);
        }

        if (kategori.equals("Cost")) {
            tv_departemen.setVisibility(View.VISIBLE);
        } else {
            tv_departemen.setVisibility(View.GONE);
        }

        tv_tipe.setText(("Data " + kategori).toUpperCase());

        tv_bulantahun.setText(LibHelper.convert_month(month) + " " + year);

        validasiItems.clear();
        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        // One adapter is built over validasiItems and kept. Later pages are added to this same
        // list, so it must not be reassigned or the adapter would stop seeing them.
        openLockDetailAdapter = new OpenLockDetailAdapter(mContext, validasiItems, kategori, plan);
        rv_item.setAdapter(openLockDetailAdapter);

        // INISIALISASI PAGING DATA
        scroll_data();
        // INISIALISASI DATA
        get_data();
        // INISIALISASI FITUR SEARCH
        search_data();
    }


    // FUNGSI SEARCH
    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (openLockDetailAdapter != null) {
                    openLockDetailAdapter.getFilter().filter(newText);
                }
                // Every query change removes the paging listener, so reaching the bottom of a
                // filtered list requests no further pages.
                rv_item.clearOnScrollListeners();
                return true;
            }
        });

        int closeButtonId = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = (ImageView) search_view.findViewById(closeButtonId);
        closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
                // Adds back the paging listener that query changes removed, while pages remain.
                if (!last_page) scroll_data();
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

    // FUNGSI PAGING
    private void scroll_data() {
        rv_item.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the list is at its bottom. load is set
                // before the request, so further state changes while it is pending do nothing.
                if (!recyclerView.canScrollVertically(1) && !load) {
                    load = true;
                    get_data();
                }
            }
        });
    }

    // AMBIL DATA DETAIL TERUNLOCK
    private void get_data() {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Sends the stored NIK, the filters, tanggal and the current start_page/end_page window.
        mApiService.get_lock_detail(sharedBudget.getSpNik(),modul, plan, kodest, kodedp, kategori, tanggal, month, year, start_page, end_page).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                // Clearing load here and in onFailure lets the next scroll to the bottom request
                // again.
                load = false;
                try {
                    if (!response.body().isError()) {
                        ApiResponse jsonRESULTS = response.body();
                        // New rows are appended, not replaced, so earlier pages stay. The refresh
                        // button clears the list and the window before calling this.
                        validasiItems.addAll(Arrays.asList(jsonRESULTS.getValidasiItems()));
                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                        openLockDetailAdapter.setTipe(kategori);
                        openLockDetailAdapter.notifyDataSetChanged();

                        // PAGING
                        int row_num = validasiItems.get(validasiItems.size() - 1).getRowNum();
                        if (end_page > row_num) {
                            rv_item.clearOnScrollListeners();
                            last_page = true;
                        } else {
                            end_page += 10;
                            start_page += 10;
                        }

                    } else if (start_page == 1) {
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
                load = false;
                // A failed first page shows the no-data text, while a failed later page keeps the
                // loaded rows and only shows the message.
                if (start_page == 1) {
                    rv_item.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }
}
