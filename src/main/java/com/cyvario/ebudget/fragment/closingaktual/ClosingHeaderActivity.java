/*
 * Loads the actual "running" headers of one category from the server and narrows them by site,
 * department, month and year. onCreate reads the category, seeds kodest and kodedp from the stored
 * user profile, and then initComponents fills the picker lists from the local database and makes
 * the first get_data call. The filter dialog edits only its own text fields and temp_month. Its
 * choose button alone copies them into kodest, kodedp, month and year and reloads. The site and
 * department pickers write the chosen code into the filter dialog's field, so a pick counts only
 * once choose is pressed.
 */
package com.cyvario.ebudget.fragment.closingaktual;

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
import com.cyvario.ebudget.adapter.SiteAdapter;
import com.cyvario.ebudget.adapter.ValidasiCostHeaderAdapter;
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
 * Lists the actual running headers still to be closed for the category passed in the "kKategori"
 * extra, filtered by site, department, month and year. Level 2 users close them from the header
 * card or from ClosingDetailActivity, after which the list is reloaded.
 */
public class ClosingHeaderActivity extends AppCompatActivity {



    SharedBudget sharedBudget;
    ProgressDialog loading;
    Context mContext;
    BaseApiService mApiService;
    DatabaseHelper dbHandler;

    LinearLayout lnr_filter;

    RecyclerView rv_item;
    TextView tv_site,tv_tipe,tv_nodata,tv_tahun,tv_departemen;
    SearchView search_view;
    TextView tv_title_bar,tv_pilih_data;

    /**
     * "all" is the no-filter value for site and department; the dialog shows it as "ALL SITE" or
     * "ALL", and choose maps those labels back to "all".
     */
    String kodest = "all";
    String kodedp = "all";
    /**
     * Replaced in onCreate by the "kKategori" extra; only "Cost" shows the department filter on
     * screen and in the dialog.
     */
    String kategori = "Cost";

    ValidasiCostHeaderAdapter validasiCostAdapter;
    /**
     * temp_month is the month picked in the open filter dialog and month is the applied one; 0
     * means every month, matching "SEMUA" at index 0 of the month list.
     */
    int temp_month = 0;
    int month = 0;
    int year = 0;
    /**
     * Replaced by a fresh list on each successful load and cleared when a new filter is chosen.
     */
    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();

    ArrayList<SiteItem> siteItems = new ArrayList<>();
    ArrayList<DepartemenItem> departemenItems = new ArrayList<>();

    SiteAdapter siteAdapter;
    DepartemenAdapter departemenAdapter;

    /**
     * Shared by the filter bar, the "pilih data" prompt and the choose button, so a tap on any of
     * them within 1000 ms of the last accepted tap is ignored.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_header);
        mContext = this;
        if (getIntent().getExtras() != null) {
            kategori = getIntent().getExtras().getString("kKategori");
        } else {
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


        // Users at levels 1, 2 and 4 start filtered to their own department; every other level
        // starts on "all".
        if (sharedBudget.getSpLevel() == 1 || sharedBudget.getSpLevel() == 2 || sharedBudget.getSpLevel() == 4) {
            kodedp = sharedBudget.getSpDept();
        }
        // The stored site is either "all" or codes joined by ", ". For "S1, S2" the split gives
        // ["S1", "S2"], and "S1" becomes the starting filter.
        kodest = sharedBudget.getSpSite();
        if (!sharedBudget.getSpSite().equals("all")) {
            String[] sites = sharedBudget.getSpSite().split(", ");
            kodest = sites[0];
        }

        // Must come after kodest and kodedp are set, because it shows them and its get_data call
        // sends them.
        initComponents();

    }

    /**
     * Runs after kategori is read, because the title is built from it. Refresh reloads with
     * whatever filter is applied, and home closes the screen.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView iv_home = (ImageView) toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        tv_title_bar = (TextView) toolbar.findViewById(R.id.tv_title);
        ImageView iv_validasi = (ImageView) toolbar.findViewById(R.id.iv_validasi);
        ImageView iv_refresh = (ImageView) toolbar.findViewById(R.id.iv_refresh);
        ImageView iv_lock = (ImageView) toolbar.findViewById(R.id.iv_lock);
        iv_validasi.setVisibility(View.GONE);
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

        tv_title_bar.setText(("Closing Aktual Running " + kategori).toUpperCase());
    }

    /**
     * Sets the starting labels and period, fills the picker lists and makes the first load. Month
     * 0 with the current year means the first request covers every month of this year.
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


        year = Calendar.getInstance().get(Calendar.YEAR);
        month = 0;
        tv_tahun.setText(LibHelper.convert_month(month)+" "+year);
        tv_tipe.setText(("data " + kategori).toUpperCase());

        if(kategori.equals("Cost")){
            tv_departemen.setVisibility(View.VISIBLE);
        }else{
            tv_departemen.setVisibility(View.GONE);
        }

        // The lists are cleared before the fixed first entry is added, so that entry stays at
        // position 0.
        siteItems.clear();
        departemenItems.clear();


        // Only a user whose stored site is "all" gets an "ALL SITE" entry; others choose among the
        // sites get_site returns for their stored value.
        if (sharedBudget.getSpSite().equals("all")) {
            SiteItem siteItem = new SiteItem();
            siteItem.setKodeST("ALL SITE");
            siteItem.setNama("ALL SITE");
            siteItems.add(siteItem);
        }

        // The department list always starts with code "ALL", which the picker writes into the
        // dialog and choose turns into "all".
        DepartemenItem departemenItem = new DepartemenItem();
        departemenItem.setKodeDP("ALL");
        departemenItem.setNama("ALL DEPARTEMEN");
        departemenItems.add(departemenItem);

        siteItems.addAll(dbHandler.get_site(sharedBudget.getSpSite()));
        departemenItems.addAll(dbHandler.get_departemen());



        // The filter bar and the "pilih data" prompt open the same dialog under the same 1000 ms
        // guard.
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

        // Until the first response builds an adapter, the search listener's null check makes
        // typing do nothing.
        get_data();
        search_data();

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
     * Typing filters the current adapter's rows. Submitting only drops focus and returns false, so
     * the SearchView still runs its default submit handling.
     */
    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (validasiCostAdapter != null) {
                    validasiCostAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        // the SearchView's built-in close button, looked up by its framework id
        int searchClose = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        // Setting the query to "" without submitting still fires onQueryTextChange, so the adapter
        // filter is reset to show every row before the view collapses to its icon.
        ImageView closeButton = (ImageView) search_view.findViewById(searchClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
            }
        });
    }

    /**
     * The progress dialog cannot be cancelled by the user. Both callbacks dismiss it first, so
     * every path closes it. Public because ValidasiCostHeaderAdapter calls it after a closing.
     */
    public void get_data() {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // "ACTUAL" and "running" are fixed. Site, department, category, month (0 for all) and year
        // come from the applied filter.
        mApiService.get_plan_year(sharedBudget.getSpNik(),"ACTUAL","running",kodest,kodedp,kategori,month,year).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                try{

                    // If the body is null the call throws here, and the catch shows the exception
                    // message in a message box.
                    if(!response.body().isError()){
                        ApiResponse jsonRESULTS = response.body();
                        // The array is wrapped in a new ArrayList, and a new adapter is built on
                        // each load, so the search field's filter always works on the latest rows.
                        validasiItems = new ArrayList<>(Arrays.asList(jsonRESULTS.getValidasiItems()));
                        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                        validasiCostAdapter = new ValidasiCostHeaderAdapter(mContext,validasiItems,kategori,"running","ACTUAL");
                        rv_item.setAdapter(validasiCostAdapter);
                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                        // The "pilih data" prompt shows only when there is nothing to list, as a
                        // second way into the filter dialog.
                        tv_pilih_data.setVisibility(View.GONE);
                    }else{
                        // An error flag from the server is treated as no data rather than shown as
                        // a message.
                        rv_item.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_pilih_data.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // The failure path also shows the empty state, so rows from an earlier load are
                // hidden.
                loading.dismiss();
                rv_item.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                tv_pilih_data.setVisibility(View.VISIBLE);
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ClosingDetailActivity, opened from a header card with request 991, returns RESULT_OK
        // after a closing; the closed header then drops out of the reloaded list.
        if (requestCode == 991) {
            if (resultCode == RESULT_OK) {
                get_data();
            }
        }
    }

    /**
     * Shows the message with an OK button that only dismisses it; it has no other effect on the
     * screen.
     */
    public void MsgBox(String msg) {

        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }

    /**
     * Opens a full-screen filter dialog whose fields start from the applied filter, not from edits
     * in an earlier dialog. Closing with tv_tutup drops all edits, because nothing is written back
     * until choose.
     */
    private void show_dialog_filter() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideBottom;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter_plan);
        dialog.getWindow().setDimAmount(0f);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final TextView tv_tutup = (TextView) dialog.findViewById(R.id.tv_tutup);
        final TextView tv_hapus = (TextView) dialog.findViewById(R.id.tv_hapus);
        final TextView tv_sitedialog = (TextView) dialog.findViewById(R.id.tv_site);
        final TextView tv_departemendialog = (TextView) dialog.findViewById(R.id.tv_departemen);
        final TextView tv_bulandialog = (TextView) dialog.findViewById(R.id.tv_bulan);
        final TextView tv_tahundialog = (TextView) dialog.findViewById(R.id.tv_tahun);
        final TextView tv_plan = (TextView) dialog.findViewById(R.id.tv_plan);
        final TextView tv_label_departemen = (TextView) dialog.findViewById(R.id.tv_label_departemen);
        final TextView tv_label_bulan = (TextView) dialog.findViewById(R.id.tv_label_bulan);
        final TextView tv_label_plan = (TextView) dialog.findViewById(R.id.tv_label_plan);

        tv_hapus.setVisibility(View.GONE);


        if(kodest.equals("all")){
            tv_sitedialog.setText("ALL SITE");
        }else{
            tv_sitedialog.setText(kodest);
        }


        // The dialog shows "ALL", the same code as the department list's first entry, rather than
        // the main bar's "ALL DEPARTEMEN".
        if(kodedp.equals("all")){
            tv_departemendialog.setText("ALL");
        }else{
            tv_departemendialog.setText(kodedp);
        }


        // The department can be changed only when the stored department is "all"; otherwise the
        // field is locked to the applied value.
        if (sharedBudget.getSpDept().equals("all")) {
            tv_departemendialog.setEnabled(true);
        } else {
            tv_departemendialog.setEnabled(false);
        }

        if(kategori.equals("Cost")){
            tv_departemendialog.setVisibility(View.VISIBLE);
            tv_label_departemen.setVisibility(View.VISIBLE);
        }else{
            tv_departemendialog.setVisibility(View.GONE);
            tv_label_departemen.setVisibility(View.GONE);
        }

        // The plan row of the shared layout is hidden, so only site, department, month and year
        // filter this list.
        tv_label_plan.setVisibility(View.GONE);
        tv_plan.setVisibility(View.GONE);

        tv_label_bulan.setVisibility(View.VISIBLE);
        tv_bulandialog.setVisibility(View.VISIBLE);

        tv_bulandialog.setText(LibHelper.convert_month(month));
        // temp_month is reset to the applied month each time the dialog opens, so a month picked
        // in a dialog that was closed without choosing is dropped.
        temp_month = month;
        tv_tahundialog.setText(String.valueOf(year));


        final Button btn_pilih = (Button) dialog.findViewById(R.id.btn_pilih);

        tv_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_pilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();
                validasiItems.clear();

                // temp_month starts at the applied month when the dialog opens. Choosing without
                // picking a month keeps that month.
                month = temp_month;
                // The year text only ever comes from the year field or the year list, so it
                // always parses as an integer.
                year = Integer.parseInt(tv_tahundialog.getText().toString());

                // "ALL" maps to "all" and the main bar shows "ALL DEPARTEMEN"; any other text is a
                // department code, used as it is for both.
                if(tv_departemendialog.getText().equals("ALL")){
                    kodedp = "all";
                    tv_departemen.setText("ALL DEPARTEMEN");
                }else{
                    kodedp = tv_departemendialog.getText().toString();
                    tv_departemen.setText(kodedp);
                }

                // "ALL SITE" comes from the dialog's starting text or from the site list's first
                // entry, whose code is "ALL SITE", and maps back to "all".
                if(tv_sitedialog.getText().equals("ALL SITE")){
                    kodest = "all";
                    tv_site.setText("ALL SITE");
                }else{
                    kodest = tv_sitedialog.getText().toString();
                    tv_site.setText(kodest);
                }

                tv_tahun.setText(LibHelper.convert_month(month)+" "+year);

                // Reloads at once with the new filter; the list was already cleared above.
                get_data();

            }
        });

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

        tv_bulandialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index of each entry equals its month number, so the clicked index is stored
                // as is. Picking "MARET" at index 3 sets temp_month to 3, and "SEMUA" at 0 means
                // every month.
                final String[] items = {"SEMUA","JANUARI", "FEBRUARI", "MARET", "APRIL", "MEI", "JUNI", "JULI", "AGUSTUS", "SEPTEMBER", "OKTOBER", "NOVEMBER", "DESEMBER"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    // The click parameter named month hides the field of the same name, so only
                    // temp_month changes here; the applied month waits for choose.
                    public void onClick(DialogInterface dialog, int month) {
                        tv_bulandialog.setText(items[month]);
                        temp_month = month;
                    }
                });
                AlertDialog alert = builder.create();
                ListView lv = alert.getListView();
                lv.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
                lv.setDividerHeight(1);
                lv.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                alert.show();
            }
        });

        tv_tahundialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the year text changes on a pick; choose parses it back into year.
                final String[] items = LibHelper.year_list();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String tahun = items[which];
                        tv_tahundialog.setText(tahun);
                    }

                });
                AlertDialog alert = builder.create();
                ListView lv = alert.getListView();
                lv.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
                lv.setDividerHeight(1);
                lv.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                alert.show();
            }
        });

    }

    /**
     * Builds a new adapter over the shared departemenItems on each open. init_data_departemen and
     * search_departemen read the departemenAdapter field, so they must run after it is assigned.
     */
    private void dialog_departemen(TextView tv_departemendialog) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);

        dialog.getWindow().setDimAmount(0f);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;

        RecyclerView rv_item = dialog.findViewById(R.id.rv_item);
        SearchView sv_filter = dialog.findViewById(R.id.sv_filter);

        // Dropping focus from the search box stops the keyboard from opening with the picker.
        sv_filter.clearFocus();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);

        departemenAdapter = new DepartemenAdapter(mContext, departemenItems);
        rv_item.setAdapter(departemenAdapter);

        init_data_departemen(dialog,rv_item,tv_departemendialog);
        search_departemen(sv_filter);

        dialog.show();
    }

    private void search_departemen(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (departemenAdapter != null) {
                    departemenAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * The clicked position is read from the adapter's getItemList(), not from departemenItems, so
     * the position refers to the list the adapter holds.
     */
    private void init_data_departemen(final Dialog dialog, RecyclerView rv,TextView tv_departemendialog) {
        rv.addOnItemTouchListener(new RecyclerItemClickListener(mContext, rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                DepartemenItem departemenItem = departemenAdapter.getItemList().get(position);
                // The department code, for example "ALL" for the first entry, is written to the
                // filter dialog's field. It is applied only when choose is pressed.
                tv_departemendialog.setText(departemenItem.getKodeDP());
                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Same pattern as dialog_department: a new SiteAdapter over the shared siteItems, with the
     * click and search wiring reading the siteAdapter field.
     */
    private void dialog_site(TextView tv_sitedialog) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0f);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;

        RecyclerView rv_item = dialog.findViewById(R.id.rv_item);
        SearchView sv_filter = dialog.findViewById(R.id.sv_filter);

        sv_filter.clearFocus();
        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);
        siteAdapter = new SiteAdapter(mContext, siteItems);
        rv_item.setAdapter(siteAdapter);
        init_data_site(dialog, rv_item,tv_sitedialog);
        search_site(sv_filter);

        dialog.show();
    }

    /**
     * The position is read from the adapter's getItemList(), and the site code goes into the
     * dialog field; for the first entry of an "all" user that is "ALL SITE".
     */
    private void init_data_site(final Dialog dialog, RecyclerView rv,TextView tv_sitedialog) {
        rv.addOnItemTouchListener(new RecyclerItemClickListener(mContext, rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                SiteItem siteItem = siteAdapter.getItemList().get(position);
                tv_sitedialog.setText(siteItem.getKodeST());
                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Each keystroke filters the site picker's current adapter; submitting only drops focus.
     */
    private void search_site(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (siteAdapter != null) {
                    siteAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }
}
