/*
 * Shows a list of plan validation headers loaded from the budget API and lets the user filter it
 * by site, department, plan type (base or running), month and year. onCreate reads the category
 * and plan from the launching intent and takes the starting site and department from the stored
 * user profile. initComponents then fills the labels, builds the site and department pick lists
 * from the local database and calls get_data. The filter dialog edits only its own text views and
 * temp_month; kodest, kodedp, plan, month and year change only when Pilih is pressed, which also
 * reloads. Each successful load builds a new list adapter, and the search box filters whichever
 * adapter is current.
 */
package com.cyvario.ebudget.fragment.validasiplan;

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

public class ValidasiHeaderActivity extends AppCompatActivity {
    Context mContext;
    RecyclerView rv_item;
    TextView tv_site, tv_title_bar, tv_departemen, tv_tahun, tv_tipe, tv_nodata,tv_pilih_data;
    BaseApiService mApiService;
    ProgressDialog loading;
    DatabaseHelper dbHandler;
    SharedBudget sharedBudget;
    SearchView search_view;
    LinearLayout lnr_filter;

    ValidasiCostHeaderAdapter validasiCostAdapter;
    DepartemenAdapter departemenAdapter;
    SiteAdapter siteAdapter;

    /**
     * kodest and kodedp hold either "all" or a single code, and that value is sent to the API as
     * is; plan is "base" or "running" and is also used to build the title.
     */
    String kodest ="all",kodedp = "all",kategori="",plan="base";
    /**
     * month 0 means the whole year, matching index 0 ("SEMUA") of the month picker; 1 to 12 match
     * JANUARI to DESEMBER by index. temp_month holds the month chosen in an open filter dialog
     * that has not been applied yet.
     */
    int month = 0,temp_month = 0,year = 0;
    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();

    ArrayList<SiteItem> siteItems = new ArrayList<>();
    ArrayList<DepartemenItem> departemenItems = new ArrayList<>();

    /**
     * One timestamp is shared by the filter row, the pilih data prompt and the Pilih button, so a
     * tap on any of them within 1000 ms of a tap on another is ignored.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_header);

        mContext = this;
        if (getIntent().getExtras() != null) {
            kategori = getIntent().getExtras().getString("kKategori");
            // kPlan is optional; when it is missing, plan keeps its default "base".
            if (getIntent().getExtras().getString("kPlan") != null){
                plan = getIntent().getExtras().getString("kPlan");
            }
        }else{
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }

        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);

        initToolbar();

        lnr_filter = (LinearLayout)findViewById(R.id.lnr_filter);
        rv_item = (RecyclerView) findViewById(R.id.rv_item);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_tipe = (TextView) findViewById(R.id.tv_tipe);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_tahun = (TextView) findViewById(R.id.tv_tahun);
        tv_departemen = (TextView) findViewById(R.id.tv_departemen);
        search_view = (SearchView)findViewById(R.id.search_view);
        tv_pilih_data = (TextView)findViewById(R.id.tv_pilih_data);
        search_view.setFocusable(false);

        // Profile levels 1, 2 and 4 start filtered to the user's own department; every other level
        // starts at "all".
        if (sharedBudget.getSpLevel() == 1 || sharedBudget.getSpLevel() == 2 || sharedBudget.getSpLevel() == 4){
            kodedp = sharedBudget.getSpDept();
        }

        // The stored site is either "all" or a list joined by ", "; only its first code becomes
        // the starting filter, for example "A1, B2" gives "A1".
        kodest = sharedBudget.getSpSite();
        if (!sharedBudget.getSpSite().equals("all")){
            kodest = sharedBudget.getSpSite().split(", ")[0];
        }

        // Must run after kodest and kodedp are set, because it labels the filter row from them and
        // its first get_data call sends them.
        initComponents();
    }

    /**
     * Reads plan and kategori, so it has to run after onCreate has taken them from the intent.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tv_title_bar = (TextView)toolbar.findViewById(R.id.tv_title);

        ImageView iv_home = (ImageView)toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = (ImageView)toolbar.findViewById(R.id.iv_back);
        ImageView iv_refresh = (ImageView)toolbar.findViewById(R.id.iv_refresh);
        ImageView iv_validasi = (ImageView)toolbar.findViewById(R.id.iv_validasi);
        ImageView iv_lock = (ImageView)toolbar.findViewById(R.id.iv_lock);

        iv_back.setVisibility(View.VISIBLE);
        iv_validasi.setVisibility(View.GONE);
        iv_home.setVisibility(View.GONE);
        iv_lock.setVisibility(View.GONE);

        // Refresh reloads with the filters that are currently applied, not with any unsaved dialog
        // choices.
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_data();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For example, plan "running" and kategori "Cost" give the title "VALIDASI PLAN RUNNING
        // COST".
        String title = plan.equals("base") ? "Validasi Plan Base" : "Validasi Plan Running";
        title = title+" "+kategori;
        tv_title_bar.setText(title.toUpperCase());
    }

    private void initComponents() {

        if (kodest.equals("all")){
            tv_site.setText("ALL SITE");
        }else{
            tv_site.setText(kodest);
        }

        if (kodedp.equals("all")){
            tv_departemen.setText("ALL DEPARTEMEN");
        }else{
            tv_departemen.setText(kodedp);
        }

        // Each start resets the filter to the current calendar year and month 0, whatever was
        // chosen before.
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = 0;
        // A base plan covers the whole year and is labelled "SEMUA <year>"; a running plan is
        // labelled with the month name from LibHelper.convert_month.
        if (plan.equals("base")){
            tv_tahun.setText("SEMUA "+year);
        }else{
            tv_tahun.setText(LibHelper.convert_month(month)+" "+year);
        }

        // The department label is shown only for the "Cost" category, but kodedp is sent to the
        // API for every category.
        if (kategori.equals("Cost")){
            tv_departemen.setVisibility(View.VISIBLE);
        }else{
            tv_departemen.setVisibility(View.GONE);
        }

        String tipe = "Data "+kategori;
        tv_tipe.setText(tipe.toUpperCase());

        siteItems.clear();
        departemenItems.clear();

        // The ALL SITE choice is added only for users whose stored site is "all". Its code is the
        // text "ALL SITE", which Pilih later turns back into "all".
        if (sharedBudget.getSpSite().equals("all")){
            SiteItem siteItem = new SiteItem();
            siteItem.setKodeST("ALL SITE");
            siteItem.setNama("ALL SITE");
            siteItems.add(siteItem);
        }

        // The department list always starts with an entry coded "ALL", the text Pilih compares
        // against to set kodedp to "all".
        DepartemenItem departemenItem = new DepartemenItem();
        departemenItem.setKodeDP("ALL");
        departemenItem.setNama("ALL DEPARTEMEN");
        departemenItems.add(departemenItem);

        // The rest of both lists comes from the local database, with the sites limited by the
        // stored site value.
        siteItems.addAll(dbHandler.get_site(sharedBudget.getSpSite()));
        departemenItems.addAll(dbHandler.get_departemen());

        lnr_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores a second tap within one second so the full-screen filter dialog is not
                // opened twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                show_dialog_filter();
            }
        });

        // get_data runs before search_data attaches the listener; typing before the first response
        // arrives does nothing, because the listener skips a null adapter.
        get_data();
        search_data();

        tv_pilih_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                show_dialog_filter();
            }
        });

    }

    private void search_data() {

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // The field is read on each keystroke, so the query goes to the adapter built by
                // the latest successful load.
                if (validasiCostAdapter != null) {
                    validasiCostAdapter.getFilter().filter(s);
                }

                return true;
            }
        });

        // SearchView does not expose its close button, so it is found through the platform id
        // "android:id/search_close_btn". The listener replaces the default behaviour: setQuery("")
        // fires onQueryTextChange with empty text, which clears the adapter filter, and then the
        // view collapses.
        int searchCloseButtonId = search_view.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) search_view.findViewById(searchCloseButtonId);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view.clearFocus();
                search_view.setQuery("",false);
                search_view.setIconified(true);
            }
        });

    }
    public void get_data() {
        // The progress dialog cannot be cancelled by the user and is dismissed first in both
        // callbacks, so the screen stays blocked until the call ends.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Sends the user's NIK from the profile, the fixed type "PLAN" and the applied plan, site,
        // department, category, month and year.
        mApiService.get_plan_year(sharedBudget.getSpNik(),"PLAN",plan,kodest, kodedp,kategori,month,year)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        loading.dismiss();
                        try{
                            // A response without a body makes this line throw; the catch below
                            // then shows the exception message instead of updating the list.
                            if (!response.body().isError()) {
                                ApiResponse validasiCostResponse = response.body();
                                // The response array is copied into a new list, and a new adapter
                                // and layout manager are attached, so old search text no longer
                                // filters the new list.
                                validasiItems = new ArrayList<>(Arrays.asList(validasiCostResponse.getValidasiItems()));

                                rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                                validasiCostAdapter = new ValidasiCostHeaderAdapter(mContext, validasiItems,kategori,plan,"PLAN");
                                rv_item.setAdapter(validasiCostAdapter);

                                rv_item.setVisibility(View.VISIBLE);
                                tv_nodata.setVisibility(View.GONE);
                                tv_pilih_data.setVisibility(View.GONE);

                            } else {
                                rv_item.setVisibility(View.GONE);
                                tv_nodata.setVisibility(View.VISIBLE);
                                tv_pilih_data.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception ex){
                            MsgBox("Terjadi masalah dalam aplikasi : "+ex.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // A failed call shows the same empty state as an API error and adds a
                        // message with the failure text.
                        loading.dismiss();
                        rv_item.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_pilih_data.setVisibility(View.VISIBLE);
                        MsgBox("Koneksi internet bermasalah : "+t.getMessage());
                    }
                });
    }

    /**
     * Opens the filter as a full-screen light dialog that slides in from the bottom. It is filled
     * from the applied filter values, and every choice is written into its own text views until
     * Pilih copies them back.
     */
    private void show_dialog_filter(){
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideBottom;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter_plan);
        dialog.getWindow().setDimAmount(0);
        // The dialog closes only through Tutup or Pilih, not by a tap outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        final TextView tv_tutup = (TextView)dialog.findViewById(R.id.tv_tutup);
        TextView tv_hapus = (TextView)dialog.findViewById(R.id.tv_hapus);
        final TextView tv_sitedialog = (TextView)dialog.findViewById(R.id.tv_site);
        TextView tv_label_departemen = (TextView)dialog.findViewById(R.id.tv_label_departemen);
        final TextView tv_departemendialog = (TextView)dialog.findViewById(R.id.tv_departemen);
        final TextView tv_bulandialog = (TextView)dialog.findViewById(R.id.tv_bulan);
        final TextView tv_tahundialog = (TextView)dialog.findViewById(R.id.tv_tahun);
        final TextView tv_plan = (TextView)dialog.findViewById(R.id.tv_plan);
        final TextView tv_label_bulan = (TextView)dialog.findViewById(R.id.tv_label_bulan);

        tv_hapus.setVisibility(View.GONE);

        if (kodest.equals("all")){
            tv_sitedialog.setText("ALL SITE");
        }else{
            tv_sitedialog.setText(kodest);
        }

        // The dialog shows "ALL" rather than "ALL DEPARTEMEN" because that is the code of the
        // first department entry and the text Pilih checks for.
        if (kodedp.equals("all")){
            tv_departemendialog.setText("ALL");
        }else{
            tv_departemendialog.setText(kodedp);
        }

        // The department picker can be used only when the stored department is "all"; a disabled
        // view gets no clicks, so users with a fixed department cannot open the list.
        if (sharedBudget.getSpDept().equals("all")){
            tv_departemendialog.setEnabled(true);
        }else{
            tv_departemendialog.setEnabled(false);
        }

        // The month row is hidden for base plans because a base plan ignores the month.
        if (plan.equals("base")){
            tv_plan.setText("BASE");
            tv_label_bulan.setVisibility(View.GONE);
            tv_bulandialog.setVisibility(View.GONE);
        }else{
            tv_plan.setText("RUNNING");
            tv_label_bulan.setVisibility(View.VISIBLE);
            tv_bulandialog.setVisibility(View.VISIBLE);
        }

        if (kategori.equals("Cost")){
            tv_departemendialog.setVisibility(View.VISIBLE);
            tv_label_departemen.setVisibility(View.VISIBLE);
        }else{
            tv_departemendialog.setVisibility(View.GONE);
            tv_label_departemen.setVisibility(View.GONE);
        }

        // The month label and temp_month start from the applied month, so closing with Tutup
        // leaves the applied month unchanged.
        tv_bulandialog.setText(LibHelper.convert_month(month));
        temp_month = month;
        // The year text view is the only record of the picked year; Pilih parses it back into
        // year.
        tv_tahundialog.setText(String.valueOf(year));

        Button btn_pilih = (Button) dialog.findViewById(R.id.btn_pilih);
        tv_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_pilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares mLastClickTime with the filter taps, so pressing Pilih within one second
                // of opening the dialog is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();

                validasiItems.clear();

                // temp_month keeps the applied month until a month is picked in this dialog.
                month = temp_month;

                // tv_tahundialog only ever holds digits here, set from year above or from the year
                // picker, so the parse gets a plain number.
                year = Integer.parseInt(tv_tahundialog.getText().toString());

                // The dialog text is a department code or "ALL"; "ALL" maps back to the API value
                // "all" and the long label on the main screen.
                if (tv_departemendialog.getText().equals("ALL")){
                    kodedp = "all";
                    tv_departemen.setText("ALL DEPARTEMEN");
                }else{
                    kodedp = tv_departemendialog.getText().toString();
                    tv_departemen.setText(kodedp);
                }

                // A site code is copied as is, and the "ALL SITE" code from the site list maps
                // back to "all".
                if (tv_sitedialog.getText().equals("ALL SITE")){
                    kodest = "all";
                    tv_site.setText("ALL SITE");
                }else{
                    kodest = tv_sitedialog.getText().toString();
                    tv_site.setText(kodest);
                }

                // Choosing BASE forces month back to 0 even if a month was picked. For RUNNING the
                // picked month is kept; for example, temp_month 3 becomes month 3 and the label
                // becomes convert_month(3) followed by the year.
                if (tv_plan.getText().equals("BASE")){
                    plan = "base";
                    month = 0;
                    tv_title_bar.setText(("Validasi Plan Base " + kategori).toUpperCase());
                    tv_tahun.setText("SEMUA "+year);
                }else{
                    plan = "running";
                    tv_title_bar.setText(("Validasi Plan Running " + kategori).toUpperCase());
                    tv_tahun.setText(LibHelper.convert_month(month)+" "+year);
                }

                // Reloads with the new filters; the old list stays on screen until the response
                // replaces or hides it.
                get_data();
            }
        });

        // The site picker writes only the chosen code into the dialog label; nothing is applied
        // until Pilih.
        tv_sitedialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_site(tv_sitedialog);

            }
        });

        tv_departemendialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_departemen(tv_departemendialog);

            }
        });

        tv_bulandialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The position of each entry equals the month number sent to the API, so "SEMUA"
                // at index 0 means the whole year.
                final CharSequence[] items = {
                        "SEMUA","JANUARI", "FEBRUARI", "MARET", "APRIL", "MEI", "JUNI", "JULI", "AGUSTUS","SEPTEMBER","OKTOBER","NOVEMBER","DESEMBER"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedText = items[item].toString();

                        tv_bulandialog.setText(selectedText);
                        // The choice is held in temp_month and only becomes month when Pilih is
                        // pressed. Each opening of this dialog starts it at the applied month.
                        temp_month = item;
                    }
                });
                AlertDialog alert = builder.create();
                ListView listView = alert.getListView();
                // All three pickers use a light grey divider one pixel high and a transparent
                // overscroll footer.
                listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
                listView.setDividerHeight(1);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

            }
        });

        tv_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Picking a plan type here only shows or hides the month row; plan itself changes
                // when Pilih reads tv_plan.
                final CharSequence[] items = {
                        "BASE", "RUNNING"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        String selectedText = items[item].toString();

                        tv_plan.setText(selectedText);


                        if (selectedText.equals("BASE")){
                            tv_label_bulan.setVisibility(View.GONE);
                            tv_bulandialog.setVisibility(View.GONE);
                        }else{
                            tv_label_bulan.setVisibility(View.VISIBLE);
                            tv_bulandialog.setVisibility(View.VISIBLE);
                        }

                    }
                });
                AlertDialog alert = builder.create();
                ListView listView = alert.getListView();
                listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
                listView.setDividerHeight(1);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

            }
        });

        tv_tahundialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Years come from LibHelper.year_list, and the choice is written only to the
                // dialog label.
                final CharSequence[] items = LibHelper.year_list();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedText = items[item].toString();

                        tv_tahundialog.setText(selectedText);

                    }
                });
                AlertDialog alert = builder.create();
                ListView listView = alert.getListView();
                listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
                listView.setDividerHeight(1);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

            }
        });

    }

    /**
     * Each opening builds a new dialog, RecyclerView and adapter over the shared departemenItems,
     * so search text from an earlier opening is not kept.
     */
    private void dialog_departemen(final TextView tv_departemendialog){
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        final RecyclerView rv_item = (RecyclerView) dialog.findViewById(R.id.rv_item);
        SearchView sv_filter = (SearchView) dialog.findViewById(R.id.sv_filter);
        sv_filter.clearFocus();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);

        // Replaces the departemenAdapter field, which both the search listener and the tap handler
        // read, so they always work on this dialog's adapter.
        departemenAdapter = new DepartemenAdapter(mContext, departemenItems);
        rv_item.setAdapter(departemenAdapter);

        // The tap listener is added to the new RecyclerView each time, so listeners do not pile up
        // across openings.
        init_data_departemen(dialog,rv_item,tv_departemendialog);
        search_departemen(sv_filter);

        dialog.show();

    }

    /**
     * Filters the adapter held in departemenAdapter on every change of the query text, and
     * submitting only closes the keyboard.
     */
    private void search_departemen(final SearchView searchView){

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (departemenAdapter != null) {
                    departemenAdapter.getFilter().filter(s);
                }
                return true;
            }
        });

    }

    private void init_data_departemen(final Dialog dialog, RecyclerView rv_item, final TextView tv_departemendialog){

        rv_item.addOnItemTouchListener(new RecyclerItemClickListener(mContext, rv_item, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // The code is read from the adapter's own item list, not from departemenItems, and
                // the position is used as an index into that list.
                String kodeDP = departemenAdapter.getItemList().get(position).getKodeDP();

                tv_departemendialog.setText(kodeDP);

                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));

    }


    /**
     * Works like dialog_departemen, but over siteItems and siteAdapter, and it writes the chosen
     * site code into the filter dialog.
     */
    private void dialog_site(final TextView tv_sitedialog){
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

        final RecyclerView rv_item = (RecyclerView) dialog.findViewById(R.id.rv_item);
        SearchView sv_filter = (SearchView) dialog.findViewById(R.id.sv_filter);
        sv_filter.clearFocus();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);

        siteAdapter = new SiteAdapter(mContext, siteItems);
        rv_item.setAdapter(siteAdapter);

        init_data_site(dialog,rv_item,tv_sitedialog);
        search_site(sv_filter);

        dialog.show();

    }

    private void init_data_site(final Dialog dialog, RecyclerView rv_item, final TextView tv_sitedialog){

        rv_item.addOnItemTouchListener(new RecyclerItemClickListener(mContext, rv_item, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Picking the ALL SITE entry writes the text "ALL SITE", which Pilih turns into
                // "all".
                String kodeST = siteAdapter.getItemList().get(position).getKodeST();
                tv_sitedialog.setText(kodeST);

                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {


            }
        }));

    }

    /**
     * Filters siteAdapter as the query text changes, following the same pattern as
     * search_departemen.
     */
    private void search_site(final SearchView searchView){

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (siteAdapter != null) {
                    siteAdapter.getFilter().filter(s);
                }
                return true;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK result for request code 991 reloads the list with the applied filters;
        // every other result is ignored.
        if (requestCode == 991){

            if (resultCode == RESULT_OK) {

                get_data();

            }

        }

    }

    /**
     * Shows a message with a single OK button that only dismisses it. The dialog does not block,
     * so code after a MsgBox call keeps running.
     */
    public void MsgBox(String message)
    {
        AlertDialog dialogInfo = new AlertDialog.Builder(mContext).create();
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
