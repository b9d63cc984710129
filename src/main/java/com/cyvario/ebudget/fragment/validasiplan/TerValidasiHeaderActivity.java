/*
 * Shows a list of validated plan headers fetched from a remote API, filtered by site, department,
 * plan type (base or running), month and year. onCreate reads the category from the launching
 * intent and takes the starting site and department from the stored session. initComponents then
 * fills the header labels and the local site and department pick lists, and makes the first fetch
 * through get_data. The filter dialog edits only its own text views and temp_month; the pick
 * button copies them into the shared fields kodest, kodedp, plan, month and year and calls
 * get_data again. The apply step compares the dialog texts against the literal labels "ALL", "ALL
 * SITE" and "BASE", so those labels must match what the dialogs write.
 */
package com.cyvario.ebudget.fragment.validasiplan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.cyvario.ebudget.adapter.TerValidasiCostHeaderAdapter;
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
 * Holds the current filter in plain fields that get_data reads on every request, so any change to
 * them takes effect on the next fetch.
 */
public class TerValidasiHeaderActivity extends AppCompatActivity {
    Context mContext;
    DatabaseHelper dbHandler;
    ProgressDialog loading;
    BaseApiService mApiService;
    SharedBudget sharedBudget;
    /**
     * Both adapters are replaced each time a picker dialog opens; the search and click handlers
     * read these fields, so they always act on the adapter of the latest opened dialog.
     */
    SiteAdapter siteAdapter;
    DepartemenAdapter departemenAdapter;
    TextView tv_title_bar,tv_site,tv_departemen,tv_tipe,tv_tahun, tv_nodata,tv_pilih_data;
    RecyclerView rv_item;
    TerValidasiCostHeaderAdapter validasiCostAdapter;
    /**
     * "all" is the sentinel for no site or department restriction and is sent to the API as is;
     * plan is either "base" or "running"; kategori is overwritten from the intent, and only "Cost"
     * shows the department filter.
     */
    String kodest = "all", kodedp = "all", kategori ="Cost",plan ="base";
    /**
     * month 0 stands for all months and matches index 0 ("SEMUA") of the month picker; temp_month
     * holds a month picked in the dialog until the pick button applies it.
     */
    int temp_month= 0, month=0, year = 0;
    LinearLayout lnr_filter;
    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();
    ArrayList<SiteItem> siteItems = new ArrayList<>();
    ArrayList<DepartemenItem> departemenItems = new ArrayList<>();
    /**
     * One timestamp is shared by the filter area, the pick-data prompt and the dialog's pick
     * button, so a tap on any of them blocks the others for one second too.
     */
    private long mLastClickTime = 0;
    SearchView search_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_header);
        mContext = this;
        // The category comes from the "kKategori" extra; without extras a message is shown and
        // finish() is called.
        if(getIntent().getExtras()!=null){
            kategori = getIntent().getExtras().getString("kKategori");
        }
        else {
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }

        initToolbar();
        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);

        lnr_filter = (LinearLayout)findViewById(R.id.lnr_filter);
        rv_item = (RecyclerView) findViewById(R.id.rv_item);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_tipe = (TextView) findViewById(R.id.tv_tipe);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_tahun = (TextView) findViewById(R.id.tv_tahun);
        tv_departemen = (TextView) findViewById(R.id.tv_departemen);
        search_view = (SearchView) findViewById(R.id.search_view);
        tv_pilih_data = (TextView) findViewById(R.id.tv_pilih_data);

        // Keeps the search box from taking focus on its own when the screen opens.
        search_view.setFocusable(false);

        // Session levels 1, 2 and 4 start on the user's stored department; any other level starts
        // with all departments.
        if(sharedBudget.getSpLevel() ==1 || sharedBudget.getSpLevel() ==2 || sharedBudget.getSpLevel() ==4){
            kodedp = sharedBudget.getSpDept();
        }

        // The stored site is either "all" or a list joined by ", "; only its first entry becomes
        // the starting site, e.g. "S1, S2" gives "S1".
        kodest = sharedBudget.getSpSite();
        if(!sharedBudget.getSpSite().equals("all")) {
            kodest = sharedBudget.getSpSite().split(", ")[0];
        }

        // Must run after the views are looked up and kodest and kodedp are set, because it reads
        // them for the labels and makes the first fetch.
        initComponents();

    }

    //init toolbar
    private void initToolbar(){
        // Runs before initComponents, so the title is built from the default plan "base"; the
        // filter apply step rewrites the title when the plan changes.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView iv_home = toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = toolbar.findViewById(R.id.iv_back);
        tv_title_bar = toolbar.findViewById(R.id.tv_title);
        ImageView iv_refresh = toolbar.findViewById(R.id.iv_refresh);
        ImageView iv_validasi = toolbar.findViewById(R.id.iv_validasi);
        ImageView iv_lock = toolbar.findViewById(R.id.iv_lock);

        iv_back.setVisibility(View.VISIBLE);
        iv_validasi.setVisibility(View.GONE);
        iv_home.setVisibility(View.GONE);
        iv_lock.setVisibility(View.GONE);

        // Refresh repeats the request with the filters currently held in the fields.
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_data();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For kategori "Cost" and plan "base" this gives "TERVALIDASI PLAN BASE COST".
        String tempTitle = "TerValidasi Plan " + (plan.equals("base") ? "Base" : "Running") + " " + kategori;
        tv_title_bar.setText(tempTitle.toUpperCase());
    }

    //init komponent
    private void initComponents() {

        // The "all" sentinel is shown as a readable label; any other code is shown as is.
        if(kodest.equals("all")) {
            tv_site.setText("ALL SITE");
        } else {
            tv_site.setText(kodest);
        }

        if(kodedp.equals("all")) {
            tv_departemen.setText("ALL DEPARTEMEN");
        } else {
            tv_departemen.setText(kodedp);
        }

        // The year comes from the device clock and month is reset to 0, so a base plan shows e.g.
        // "SEMUA 2024"-style text built from the current year.
        Calendar date = Calendar.getInstance();
        year = date.get(Calendar.YEAR);
        month = 0;
        if(plan.equals("base")) {
            tv_tahun.setText("SEMUA " + year);
        } else {
            tv_tahun.setText(LibHelper.convert_month(month) + " " + year);
        }

        // Department only applies to the "Cost" category, so other categories hide its label.
        if(kategori.equals("Cost")) {
            tv_departemen.setVisibility(View.VISIBLE);
        } else  {
            tv_departemen.setVisibility(View.GONE);
        }

        tv_tipe.setText(("data " + kategori).toUpperCase());

        // Both lists are cleared before refilling so a repeated call does not duplicate entries.
        siteItems.clear();
        departemenItems.clear();
        // The "ALL SITE" entry is added only for users whose stored site is "all"; its code equals
        // its label, which is what the apply step compares to map it back to "all".
        if(sharedBudget.getSpSite().equals("all")) {
            SiteItem siteItem = new SiteItem();
            siteItem.setKodeST("ALL SITE");
            siteItem.setNama("ALL SITE");
            siteItems.add(siteItem);
        }
        // The department list always starts with code "ALL", the same text the apply step checks
        // to reset kodedp to "all".
        DepartemenItem departemenItem = new DepartemenItem();
        departemenItem.setKodeDP("ALL");
        departemenItem.setNama("ALL DEPARTEMEN");
        departemenItems.add(departemenItem);
        // Rows from the local database are appended after the ALL entries, so the ALL choice stays
        // at the top.
        siteItems.addAll(dbHandler.get_site(sharedBudget.getSpSite()));
        departemenItems.addAll(dbHandler.get_departemen());

        lnr_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                show_dialog_filter();
            }
        });

        // search_data can be wired before the first response arrives because its listener checks
        // for a null adapter.
        get_data();
        search_data();

        tv_pilih_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                show_dialog_filter();
            }
        });
    }

    private void search_data() {
        // Typing filters the current list adapter; returning true marks the change as handled, and
        // submit only hides the keyboard by clearing focus.
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search_view.clearFocus();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is null until the first successful response and is replaced on each
                // fetch, so the filter always runs on the newest list.
                if (validasiCostAdapter != null) {
                    validasiCostAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        // The close button is found through the platform id "android:id/search_close_btn";
        // clearing the query passes an empty string to the change listener, which resets the list
        // filter before the view collapses.
        int searchCloseButtonId = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) search_view.findViewById(searchCloseButtonId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_view.clearFocus();
                search_view.setQuery("",false);
                search_view.setIconified(true);
            }
        });
    }

    //get data
    private void get_data() {
        // The progress dialog cannot be cancelled by the user and is dismissed in both the
        // response and failure callbacks.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Sends the session NIK, the fixed type "PLAN" and the current plan, site, department,
        // category, month and year; the "all" sentinels go to the server unchanged.
        mApiService.get_plan_tervalidasi_header(sharedBudget.getSpNik(), "PLAN", plan, kodest, kodedp, kategori, month, year).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();

                // Retrofit gives a null body for an unsuccessful HTTP status, so that case ends in
                // the catch and is reported through MsgBox.
                try {
                    if (!response.body().isError()) {
                        ApiResponse resp = response.body();
                        // The array is wrapped in a new ArrayList because a list from
                        // Arrays.asList is fixed-size, and the apply step later calls clear() on
                        // validasiItems.
                        validasiItems = new ArrayList<>(Arrays.asList(resp.getValidasiItems()));

                        // A fresh layout manager and adapter are set on each successful fetch; the
                        // adapter also receives kategori, plan and "PLAN" with the items.
                        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                        validasiCostAdapter = new TerValidasiCostHeaderAdapter(mContext, validasiItems, kategori, plan, "PLAN");
                        rv_item.setAdapter(validasiCostAdapter);

                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                        tv_pilih_data.setVisibility(View.GONE);
                    } else {
                        rv_item.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                        tv_pilih_data.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable e) {
                // A network failure shows the same empty state as an error response and also
                // reports the failure message.
                loading.dismiss();

                rv_item.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                tv_pilih_data.setVisibility(View.VISIBLE);
                MsgBox("Koneksi internet bermasalah : " + e.getMessage());
            }
        });
    }

    //dialog filter data
    private void show_dialog_filter() {
        // Builds a full-screen light dialog that starts from copies of the current filter; nothing
        // in the fields changes until the pick button is pressed.
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideBottom;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter_plan);
        dialog.getWindow().setDimAmount(0);
        // With no dimming and no close on outside touch, the dialog ends only through the close
        // text or the pick button.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        TextView tv_tutup = (TextView) dialog.findViewById(R.id.tv_tutup);
        TextView tv_hapus = (TextView) dialog.findViewById(R.id.tv_hapus);
        final TextView tv_sitedialog = (TextView) dialog.findViewById(R.id.tv_site);
        final TextView tv_departemendialog = (TextView) dialog.findViewById(R.id.tv_departemen);
        final TextView tv_bulandialog = (TextView) dialog.findViewById(R.id.tv_bulan);
        final TextView tv_tahundialog = (TextView) dialog.findViewById(R.id.tv_tahun);
        final TextView tv_plan = (TextView) dialog.findViewById(R.id.tv_plan);
        TextView tv_label_departemen = (TextView) dialog.findViewById(R.id.tv_label_departemen);
        TextView tv_label_bulan = (TextView) dialog.findViewById(R.id.tv_label_bulan);

        tv_hapus.setVisibility(View.GONE);

        if(kodest.equals("all")) {
            tv_sitedialog.setText("ALL SITE");
        } else {
            tv_sitedialog.setText(kodest);
        }

        // The dialog uses "ALL" rather than the main label "ALL DEPARTEMEN", because the apply
        // step compares the dialog text against "ALL".
        if(kodedp.equals("all")) {
            tv_departemendialog.setText("ALL");
        } else {
            tv_departemendialog.setText(kodedp);
        }

        // Only users whose stored department is "all" may open the department picker; others keep
        // their own department.
        if(sharedBudget.getSpDept().equals("all")) {
            tv_departemendialog.setEnabled(true);
        } else {
            tv_departemendialog.setEnabled(false);
        }

        // The month row only applies to a running plan, so it is hidden for base.
        if(plan.equals("base")) {
            tv_plan.setText("BASE");

            tv_label_bulan.setVisibility(View.GONE);
            tv_bulandialog.setVisibility(View.GONE);
        } else {
            tv_plan.setText("RUNNING");

            tv_label_bulan.setVisibility(View.VISIBLE);
            tv_bulandialog.setVisibility(View.VISIBLE);
        }

        if(kategori.equals("Cost")) {
            tv_departemendialog.setVisibility(View.VISIBLE);
            tv_label_departemen.setVisibility(View.VISIBLE);
        } else  {
            tv_departemendialog.setVisibility(View.GONE);
            tv_label_departemen.setVisibility(View.GONE);
        }

        tv_bulandialog.setText(LibHelper.convert_month(month));
        // Resetting temp_month each time the dialog opens discards a month picked in an earlier
        // dialog that was closed without applying.
        temp_month = month;
        tv_tahundialog.setText(String.valueOf(year));

        Button button = (Button) dialog.findViewById(R.id.btn_pilih);


        tv_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Applies the dialog: month and year first, then department, site and plan, then one new
        // request with the combined filter.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();

                // Empties the list the current adapter was built on; a successful get_data
                // replaces both list and adapter.
                validasiItems.clear();

                // temp_month keeps the applied month if no month was picked in this dialog.
                month = temp_month;
                // The year text is either the value written when the dialog opened or an entry
                // from the year picker, so it holds digits.
                year = Integer.parseInt(tv_tahundialog.getText().toString());

                if(tv_departemendialog.getText().equals("ALL")) {
                    kodedp = "all";
                    tv_departemen.setText("ALL DEPARTEMEN");
                } else {
                    kodedp = tv_departemendialog.getText().toString();
                    tv_departemen.setText(kodedp);
                }

                // Picking the "ALL SITE" entry maps back to the "all" sentinel; any other site
                // code is used directly.
                if(tv_sitedialog.getText().equals("ALL SITE")) {
                    kodest = "all";
                    tv_site.setText("ALL SITE");
                } else {
                    kodest = tv_sitedialog.getText().toString();
                    tv_site.setText(kodest);
                }

                // A base plan forces month to 0 after temp_month was applied, e.g. running with
                // MARET (3) switched to BASE sends month 0.
                if(tv_plan.getText().equals("BASE")) {
                    plan = "base";
                    month = 0;
                    tv_title_bar.setText(("TerValidasi Plan Base " + kategori).toUpperCase());
                    tv_tahun.setText("SEMUA " + year);
                } else {
                    plan = "running";
                    tv_title_bar.setText(("TerValidasi Plan Running " + kategori).toUpperCase());
                    // A running plan keeps the picked month, which may still be 0 if "SEMUA" was
                    // chosen.
                    tv_tahun.setText(LibHelper.convert_month(month) + " " + year);
                }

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
                // The item index is the month number: 0 is "SEMUA", 1 is JANUARI and 12 is
                // DESEMBER, so choosing MARET stores 3.
                final CharSequence[] items = {"SEMUA", "JANUARI", "FEBRUARI", "MARET", "APRIL", "MEI",
                        "JUNI", "JULI", "AGUSTUS", "SEPTEMBER", "OKTOBER", "NOVEMBER", "DESEMBER"};

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int month) {
                        tv_bulandialog.setText(items[month]);
                        temp_month = month;
                    }
                });


                AlertDialog dialog = builder.create();
                ListView listView = dialog.getListView();
                // All three pickers in this dialog use the same light-grey one-pixel divider and a
                // transparent overscroll footer.
                listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
                listView.setDividerHeight(1);
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();


            }
        });

        tv_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching plan here only changes the dialog text and shows or hides the month
                // row; plan itself changes in the apply step.
                final CharSequence[] items = {"BASE", "RUNNING"};

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tplan = items[which].toString();
                        tv_plan.setText(tplan);

                        if(tplan.equals("BASE")) {
                            tv_label_bulan.setVisibility(View.GONE);
                            tv_bulandialog.setVisibility(View.GONE);
                        } else {
                            tv_label_bulan.setVisibility(View.VISIBLE);
                            tv_bulandialog.setVisibility(View.VISIBLE);
                        }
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
                // The years from 2018 up to the current year, read from the device clock.
                final CharSequence[] items = LibHelper.year_list();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tyear = items[which].toString();
                        tv_tahundialog.setText(tyear);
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

    //dialog departemen
    private void dialog_departemen(final TextView tv_departemendialog) {
        // preparing dialog
        final Dialog dialog = new Dialog(mContext);
        // Opens a centred, full-width picker over the shared departemenItems; a new adapter and a
        // new recycler are built on each opening, so the click listener added below is never
        // stacked twice on one list.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;

        final RecyclerView rv_item = (RecyclerView) dialog.findViewById(R.id.rv_item);

        SearchView sv_filter = (SearchView) dialog.findViewById(R.id.sv_filter);
        sv_filter.clearFocus();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);
        departemenAdapter = new DepartemenAdapter(mContext, departemenItems);
        rv_item.setAdapter(departemenAdapter);

        // The click handler writes the chosen code into the filter dialog's text view and the
        // search box filters the same adapter.
        init_data_departemen(dialog, rv_item, tv_departemendialog);
        search_departemen(sv_filter);

        dialog.show();
    }

    //search departemen
    private void search_departemen(SearchView sv_filter) {
        // Text changes filter the department adapter that the latest picker dialog created.
        sv_filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                sv_filter.clearFocus();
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

    //init click data departemen
    private void init_data_departemen(final Dialog dialog, RecyclerView rv_item, final TextView tv_departemendialog) {
        // The chosen row is read from the adapter's own item list at the clicked position, not
        // from departemenItems, and its code is written into the filter dialog's department text.
        rv_item.addOnItemTouchListener(new RecyclerItemClickListener(mContext, rv_item, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                String kode = departemenAdapter.getItemList().get(position).getKodeDP();
                tv_departemendialog.setText(kode);
                dialog.dismiss();

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    //dialog site
    private void dialog_site(final TextView tv_sitedialog) {
        // preparing dialog
        final Dialog dialog = new Dialog(mContext);
        // Same structure as the department picker but over siteItems, with the chosen site code
        // written into the filter dialog's site text.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.CENTER;

        final RecyclerView rv_item = (RecyclerView) dialog.findViewById(R.id.rv_item);

        SearchView sv_filter = (SearchView) dialog.findViewById(R.id.sv_filter);
        sv_filter.clearFocus();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);
        siteAdapter = new SiteAdapter(mContext, siteItems);
        rv_item.setAdapter(siteAdapter);

        init_data_site(dialog, rv_item, tv_sitedialog);
        search_site(sv_filter);

        dialog.show();
    }

    //init click data site
    private void init_data_site(final Dialog dialog, RecyclerView rv_item, final TextView tv_sitedialog) {
        // Reads the site from siteAdapter's item list at the clicked position and closes only this
        // picker, leaving the filter dialog open.
        rv_item.addOnItemTouchListener(new RecyclerItemClickListener(mContext, rv_item, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                String kode = siteAdapter.getItemList().get(position).getKodeST();
                tv_sitedialog.setText(kode);
                dialog.dismiss();

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    //search site
    private void search_site(SearchView sv_filter) {
        // Text changes filter the site adapter created by the latest site picker.
        sv_filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                sv_filter.clearFocus();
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

    //show message box
    public void MsgBox(String message){
        // Shows a message with a single OK button that only closes the alert; used for startup and
        // request errors.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    } });
        alertDialog.show();
    }



}
