/*
 * Shows a list of lock headers fetched from the server and lets the user narrow it by site,
 * department, month and year before fetching again. onCreate reads the category, type and module
 * from the launching intent and the user's site and department from SharedBudget, then
 * initComponents fills the header labels and the local site and department lists and runs the
 * first get_data. The filter dialog edits copies of the current filters, and its choose button
 * copies them back into the kodest, kodedp, month and year fields before calling get_data again.
 * The fields are shared by the dialogs, the search box and the network callback, all of which run
 * on the main thread.
 */
package com.cyvario.ebudget.fragment.lockunlock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.adapter.DepartemenAdapter;
import com.cyvario.ebudget.adapter.OpenLockHeaderAdapter;
import com.cyvario.ebudget.adapter.SiteAdapter;
import com.cyvario.ebudget.item.DepartemenItem;
import com.cyvario.ebudget.item.SiteItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.DatabaseHelper;
import com.cyvario.ebudget.lib.LibHelper;
import com.cyvario.ebudget.lib.RecyclerItemClickListener;
import com.cyvario.ebudget.lib.SharedBudget;
import com.cyvario.ebudget.retro.ApiResponse;
import com.cyvario.ebudget.retro.BaseApiService;
import com.cyvario.ebudget.retro.UtilsApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for picking which budget lock headers to open. The fields hold the current filter, and
 * get_data sends all of them to the server on each request.
 */
public class OpenLockHeaderActivity extends AppCompatActivity {
    Context mContext;
    TextView tv_departemen,tv_tipe,tv_site,tv_nodata,tv_tahun,tv_title_bar,tv_pilih_data;
    RecyclerView rv_item;
    LinearLayout lnr_filter;
    ProgressDialog loading;

    /**
     * Replaced with a new instance on each successful load, and null until the first one, which is
     * why the search listener checks it before filtering.
     */
    OpenLockHeaderAdapter openLockHeaderAdapter;
    /**
     * Both adapters are rebuilt each time their picker dialog opens and kept in fields, so the
     * click and search listeners read the instance that is currently shown.
     */
    SiteAdapter siteAdapter;
    DepartemenAdapter departemenAdapter;
    /**
     * "all" in kodest or kodedp is the sentinel for no filter. kategori, tipe and modul are
     * defaults that the intent extras can override.
     */
    String kodest ="all",kodedp="all",kategori = "Cost",tipe = "PLAN",modul = "base";
    /**
     * month 0 stands for every month and 1 to 12 for January to December, matching the index in
     * the month picker list. temp_month holds the picker's choice until the filter is applied.
     */
    int month = 0,temp_month = 0,year = 0;
    DatabaseHelper dbHandler;
    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();
    ArrayList<SiteItem> siteItems = new ArrayList<>();
    ArrayList<DepartemenItem> departemenItems = new ArrayList<>();
    SharedBudget sharedBudget;
    SearchView search_view;

    BaseApiService mApiService;

    /**
     * Shared by the filter row, the choose-data label and the choose button, so one tap within
     * 1000 ms of any of them is ignored. For example, a tap at 5000 ms followed by another at 5600
     * ms does nothing.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // kKategori is read without a null check. kTipe and kModul only replace their defaults
        // when present.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_header);
        mContext = this;
        if (getIntent().getExtras() != null) {
            kategori = getIntent().getExtras().getString("kKategori");

            if(getIntent().getExtras().getString("kTipe") != null){
                tipe = getIntent().getExtras().getString("kTipe");
            }
            if(getIntent().getExtras().getString("kModul") != null){
                modul = getIntent().getExtras().getString("kModul");
            }
        }else{
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }

        initToolbar();
        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);
        lnr_filter = findViewById(R.id.lnr_filter);
        rv_item = findViewById(R.id.rv_item);
        tv_site = findViewById(R.id.tv_site);
        tv_tipe = findViewById(R.id.tv_tipe);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_tahun = findViewById(R.id.tv_tahun);
        tv_departemen = findViewById(R.id.tv_departemen);
        search_view = findViewById(R.id.search_view);
        tv_pilih_data = findViewById(R.id.tv_pilih_data);

        search_view.setFocusable(false);

        // At levels 1, 2 and 4 the department filter starts at the user's own department. Other
        // levels keep "all", and the filter dialog leaves the department picker enabled only when
        // the stored department is "all".
        if(sharedBudget.getSpLevel() == 1 || sharedBudget.getSpLevel() == 2 || sharedBudget.getSpLevel() == 4){
            kodedp = sharedBudget.getSpDept();
        }

        // The stored site is either "all" or a list joined by ", ". Only the first entry becomes
        // the starting filter, so "X, Y" gives kodest "X".
        kodest = sharedBudget.getSpSite();
        if(!sharedBudget.getSpSite().equals("all")){
            String dtS[] = sharedBudget.getSpSite().split(", ");
            kodest = dtS[0];
        }

        // Must run after the views are bound and the filters are set, because it writes them into
        // the labels and starts the first fetch.
        initComponents();
    }

    /**
     * Hides the lock and back icons. Home closes the screen, and refresh repeats get_data with the
     * current filters.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView iv_home = toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = toolbar.findViewById(R.id.iv_back);
        tv_title_bar = toolbar.findViewById(R.id.tv_title);
        ImageView iv_refresh = toolbar.findViewById(R.id.iv_refresh);
        ImageView iv_lock = toolbar.findViewById(R.id.iv_lock);

        iv_lock.setVisibility(View.GONE);
        iv_back.setVisibility(View.GONE);
        iv_home.setVisibility(View.VISIBLE);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_data();
            }
        });

        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The title is built once from the launch values, so it does not change when the filters
        // do.
        tv_title_bar.setText(("Open Lock "+tipe+" "+modul+" "+kategori).toUpperCase());
    }

    /**
     * Sets up the header labels, the site and department lists for the pickers, the click
     * handlers, the first fetch and the list search.
     */
    private void initComponents() {
        if(kodest.equals("all")){
            tv_site.setText("ALL SITE");
        }else{
            tv_site.setText(kodest);
        }

        if(kodedp.equals("all")){
            tv_departemen.setText("ALL DEPARTEMEN");
        }else{
            tv_departemen.setText(kodedp);
        }

        tv_tipe.setText(("data "+kategori).toUpperCase());

        // Only the Cost category filters by department, so the department label is hidden for
        // every other category.
        if(kategori.equals("Cost")){
            tv_departemen.setVisibility(View.VISIBLE);
        }else{
            tv_departemen.setVisibility(View.GONE);
        }

        // Each time the screen opens, the filter starts at the current year and month 0, meaning
        // every month. The base module shows only the year as "SEMUA" plus the year.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = 0;

        if(modul.equals("base")){
            tv_tahun.setText("SEMUA "+year);
        }else{
            tv_tahun.setText(LibHelper.convert_month(month)+" "+year);
        }

        siteItems.clear();
        departemenItems.clear();

        // An "ALL SITE" entry is added only for users whose stored site is "all". Its code is also
        // "ALL SITE", so picking it puts "ALL SITE" in the dialog, and the choose button turns
        // that back into "all".
        if(sharedBudget.getSpSite().equals("all")){
            SiteItem item = new SiteItem();
            item.setKodeST("ALL SITE");
            item.setNama("ALL SITE");

            siteItems.add(item);
        }

        // The department list always starts with a code "ALL" entry, which the choose button maps
        // back to kodedp "all".
        DepartemenItem departemenItem = new DepartemenItem();
        departemenItem.setKodeDP("ALL");
        departemenItem.setNama("ALL DEPARTEMEN");

        departemenItems.add(departemenItem);

        // The site list comes from the local database, filtered by the stored site value. The
        // department list is loaded without a filter.
        siteItems.addAll(dbHandler.get_site(sharedBudget.getSpSite()));
        departemenItems.addAll(dbHandler.get_departemen());

        lnr_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                show_dialog_filter();
            }
        });

        // search_data only attaches listeners. The list stays empty until the asynchronous
        // response arrives.
        get_data();
        search_data();

        // Shown together with the no-data message, so an empty result gives the user a direct way
        // into the filter dialog.
        tv_pilih_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                show_dialog_filter();
            }
        });
    }

    /**
     * Typing filters the adapter that holds the current result. Submitting only hides the
     * keyboard, and returning false lets the SearchView keep its default submit handling.
     */
    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if(openLockHeaderAdapter!=null){
                    openLockHeaderAdapter.getFilter().filter(s);
                }
                return true;
            }
        });

        // Looks up the platform's search close button by its resource name, because the framework
        // id is not exposed as a constant.
        int searchCloseButtonId = search_view.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);

        ImageView closeButton = (ImageView) search_view.findViewById(searchCloseButtonId);
        // Replaces the default close behaviour. It clears the query without submitting, which also
        // fires onQueryTextChange with "" and resets the filter, then collapses the view.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
            }
        });
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then requests the lock headers for the
     * user's NIK and the current filters. The last argument is always 0. The callback swaps in a
     * new adapter or shows the empty state.
     */
    public void get_data(){
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.get_lock_header(sharedBudget.getSpNik(),tipe,modul,kodest,kodedp,kategori,month,year,0)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        loading.dismiss();
                        try{
                            // A null body throws inside the try, for example when the HTTP call
                            // returns without a parsed body, and is reported through MsgBox. An
                            // error flag in the body shows the empty state instead.
                            if(!response.body().isError()){
                                ApiResponse resp = response.body();
                                validasiItems = new ArrayList<>(Arrays.asList(resp.getValidasiItems()));

                                // A new layout manager and adapter are created on every load, so
                                // any text left in the search box no longer filters the new list
                                // until it is typed again.
                                rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                                openLockHeaderAdapter = new OpenLockHeaderAdapter(mContext,validasiItems,kategori,modul,tipe);
                                rv_item.setAdapter(openLockHeaderAdapter);

                                rv_item.setVisibility(View.VISIBLE);
                                tv_nodata.setVisibility(View.GONE);
                                tv_pilih_data.setVisibility(View.GONE);
                            }else{
                                rv_item.setVisibility(View.GONE);
                                tv_nodata.setVisibility(View.VISIBLE);
                                tv_pilih_data.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            MsgBox("Terjadi masalah dalam aplikasi : "+ex.getMessage());
                        }

                    }

                    // On a network failure the same empty state is shown as for an error response,
                    // plus a message with the cause.
                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        loading.dismiss();
                        rv_item.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_pilih_data.setVisibility(View.VISIBLE);
                        MsgBox("Koneksi internet bermasalah : " + t.getMessage());
                    }
                });
    }

    /**
     * Simple alert with one OK button that only closes it. It is used for load errors, crash
     * messages and connection problems.
     */
    public void MsgBox(String message) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The full-screen filter form. It opens with the current filters, keeps edits in its own views
     * and in temp_month, and changes the screen's fields only when the choose button is pressed.
     */
    private void show_dialog_filter() {
        final Dialog dialog = new Dialog(mContext,android.R.style.Theme_Light);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideBottom;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter_lock);
        // No dimming, and touches outside do not close it. Only the close text or the choose
        // button dismiss it.
        dialog.getWindow().setDimAmount(0);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        final TextView tv_tutup = dialog.findViewById(R.id.tv_tutup);
        final TextView tv_hapus = dialog.findViewById(R.id.tv_hapus);
        final TextView tv_sitedialog = dialog.findViewById(R.id.tv_site);
        final TextView tv_departemendialog = dialog.findViewById(R.id.tv_departemen);
        final TextView tv_bulandialog = dialog.findViewById(R.id.tv_bulan);
        final TextView tv_tahundialog = dialog.findViewById(R.id.tv_tahun);
        final TextView tv_label_departemen = dialog.findViewById(R.id.tv_label_departemen);
        final TextView tv_label_bulan = dialog.findViewById(R.id.tv_label_bulan);

        tv_hapus.setVisibility(View.GONE);

        if(kodest.equals("all")){
            tv_sitedialog.setText("ALL SITE");
        }else{
            tv_sitedialog.setText(kodest);
        }

        // The dialog shows "ALL" here rather than "ALL DEPARTEMEN", which matches the code of the
        // first department list entry and the check in the choose button.
        if(kodedp.equals("all")){
            tv_departemendialog.setText("ALL");
        }else{
            tv_departemendialog.setText(kodedp);
        }

        if(sharedBudget.getSpDept().equals("all")) {
            tv_departemendialog.setEnabled(true);
        }else{
            tv_departemendialog.setEnabled(false);
        }

        // Month is not a filter for the base module, so its row is hidden. month then stays at
        // whatever value it had, 0 at start.
        if(modul.equals("base")){
            tv_label_bulan.setVisibility(View.GONE);
            tv_bulandialog.setVisibility(View.GONE);
        }else{
            tv_label_bulan.setVisibility(View.VISIBLE);
            tv_bulandialog.setVisibility(View.VISIBLE);
        }

        if(kategori.equals("Cost")){
            tv_departemendialog.setVisibility(View.VISIBLE);
            tv_label_departemen.setVisibility(View.VISIBLE);
        }else{
            tv_departemendialog.setVisibility(View.GONE);
            tv_label_departemen.setVisibility(View.GONE);
        }

        // temp_month is reset to the applied month every time the dialog opens, so a month picked
        // and then closed with the close text is dropped.
        tv_bulandialog.setText(LibHelper.convert_month(month));
        temp_month = month;
        tv_tahundialog.setText(String.valueOf(year));


        final Button btn_pilih = dialog.findViewById(R.id.btn_pilih);

        // Closing keeps every previous filter, because nothing is copied back to the fields.
        tv_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Applies the edits in a fixed order: the fields are set from the dialog, the header
        // labels are refreshed, and then get_data runs so the request sees the new values. It uses
        // the same one-second guard as the buttons that open the dialog.
        btn_pilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();
                validasiItems.clear();
                month = temp_month;
                // The year text always comes from String.valueOf(year) or from the year
                // list, so it parses as a number.
                year = Integer.parseInt(tv_tahundialog.getText().toString());

                // "ALL" and "ALL SITE" are the display labels of the unfiltered entries and map
                // back to the "all" sentinel. Any other text is used as the code itself.
                if(tv_departemendialog.getText().equals("ALL")){
                    kodedp = "all";
                    tv_departemen.setText("ALL DEPARTEMEN");
                }else{
                    kodedp = tv_departemendialog.getText().toString();
                    tv_departemen.setText(kodedp);
                }

                if(tv_sitedialog.getText().equals("ALL SITE")){
                    kodest = "all";
                    tv_site.setText("ALL SITE");
                }else{
                    kodest = tv_sitedialog.getText().toString();
                    tv_site.setText(kodest);
                }

                if(modul.equals("base")){
                    tv_tahun.setText("SEMUA "+year);
                }else{
                    tv_tahun.setText(LibHelper.convert_month(month)+" "+year);
                }

                get_data();
            }
        });

        // Each picker writes its chosen code into the dialog label only. The choose button reads
        // that label later.
        tv_sitedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_site(tv_sitedialog);
            }
        });

        tv_departemendialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_departemen(tv_departemendialog);
            }
        });

        // The month list puts "SEMUA" at index 0 so the tapped index can be stored directly in
        // temp_month. For example, tapping "MARET" stores 3.
        tv_bulandialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] items = {"SEMUA","JANUARI","FEBRUARI","MARET"
                        ,"APRIL","MEI","JUNI","JULI","AGUSTUS","SEPTEMBER","OKTOBER","NOVEMBER","DESEMBER"} ;
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String it = items[which];
                        tv_bulandialog.setText(it);

                        temp_month = which;
                    }
                });
                AlertDialog dialog = builder.create();
                ListView listView = dialog.getListView();
                listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
                listView.setDividerHeight(1);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        tv_tahundialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The years offered run from 2018 up to the current year.
                final String[] items = LibHelper.year_list();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The chosen year is kept only as text in the dialog label, and the choose button
                // parses it.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String it = items[which];
                        tv_tahundialog.setText(it);
                    }
                });
                AlertDialog dialog = builder.create();
                ListView listView = dialog.getListView();
                listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
                listView.setDividerHeight(1);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
    }

    /**
     * Opens a searchable department picker over the shared departemenItems list. A new adapter is
     * created each time, and the click and search handlers are attached before showing.
     */
    private void dialog_departemen(TextView tv_departemendialog) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0);

        // These changes go to the attribute object of this dialog's window, making it full width
        // and centered.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity= Gravity.CENTER;

        final RecyclerView recyclerView = dialog.findViewById(R.id.rv_item);
        SearchView searchView = dialog.findViewById(R.id.sv_filter);

        searchView.clearFocus();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        departemenAdapter = new DepartemenAdapter(mContext,departemenItems);
        recyclerView.setAdapter(departemenAdapter);

        init_data_departemen(dialog, recyclerView, tv_departemendialog);
        search_departemen(searchView);

        dialog.show();
    }

    private void search_departemen(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if(departemenAdapter !=null){
                    departemenAdapter.getFilter().filter(s);
                }
                return true;
            }
        });
    }

    /**
     * Reads the tapped entry from the adapter's own item list rather than departemenItems, so the
     * position is taken from the list the adapter currently holds. Long presses are ignored.
     */
    private void init_data_departemen(final Dialog dialog, RecyclerView recyclerView, final TextView tv_departemendialog) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                DepartemenItem item = departemenAdapter.getItemList().get(position);
                String KodeDp = item.getKodeDP();

                // Only the department code goes into the dialog label. For the first entry that is
                // "ALL", which the choose button turns into "all".
                tv_departemendialog.setText(KodeDp);
                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Same picker layout as the department dialog, but backed by siteItems and siteAdapter.
     */
    private void dialog_site(TextView tv_sitedialog) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity= Gravity.CENTER;

        final RecyclerView recyclerView = dialog.findViewById(R.id.rv_item);
        SearchView searchView = dialog.findViewById(R.id.sv_filter);

        searchView.clearFocus();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        siteAdapter = new SiteAdapter(mContext,siteItems);
        recyclerView.setAdapter(siteAdapter);

        init_data_site(dialog, recyclerView, tv_sitedialog);
        search_site(searchView);

        dialog.show();
    }

    /**
     * As with departments, the tapped position is looked up in the adapter's item list, and only
     * the site code is written back.
     */
    private void init_data_site(final Dialog dialog, RecyclerView recyclerView, final TextView tv_sitedialog) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                SiteItem item = siteAdapter.getItemList().get(position);
                String KodeSt = item.getKodeST();

                tv_sitedialog.setText(KodeSt);
                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Filters whichever site adapter was created last. The null check covers any call made before
     * a site dialog has been opened.
     */
    private void search_site(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if(siteAdapter!=null){
                    siteAdapter.getFilter().filter(s);
                }
                return true;
            }
        });
    }

    /**
     * Reloads the list when a screen started for result returns with request 991 and RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from request 991 reloads the list with the current filters.
        // Any other result leaves the list as it is.
        if (requestCode == 991){
            if (resultCode == RESULT_OK){
                get_data();
            }
        }
    }
}
