/*
 * Shows a list of lock header records fetched from the budget API for one type, module and
 * category, and lets the user narrow it by site, department, month and year. onCreate reads the
 * intent extras and the user's stored site, department and level, then initComponents fills the
 * header labels and picker lists, starts the first fetch and wires the search box. A filter dialog
 * keeps pending choices in its own labels and in temp_month, and only its select button copies
 * them into kodest, kodedp, month and year before calling get_data again. Each successful fetch
 * replaces validasiItems and builds a new adapter, which the search box filters by text.
 */
package com.cyvario.ebudget.fragment.lockunlock;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.adapter.DepartemenAdapter;
import com.cyvario.ebudget.adapter.SiteAdapter;
import com.cyvario.ebudget.adapter.TerOpenLockHeaderAdapter;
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

public class TerUnlockHeaderActivity extends AppCompatActivity {
    Context mContext;

    DatabaseHelper dbHandler;
    BaseApiService mApiService;
    SharedBudget sharedBudget;

    /**
     * Filter values sent with every fetch, where all means no restriction for site and department;
     * the intent may override kategori, tipe and modul.
     */
    String kodest = "all";
    String kodedp = "all";
    String kategori = "Cost";
    String tipe = "PLAN";
    String modul = "base";

    LinearLayout lnr_filter;

    RecyclerView rv_item;
    TextView tv_nodata, tv_title_bar, tv_departemen, tv_tahun, tv_site, tv_tipe;

    ProgressDialog loading;

    /**
     * month is the applied month, temp_month holds the month picked in an open filter dialog until
     * select copies it over, and year is the applied year.
     */
    int month = 0, temp_month = 0, year = 0;

    TerOpenLockHeaderAdapter terOpenLockHeaderAdapter;
    /**
     * Replaced on each successful fetch and handed to the list adapter built in get_data.
     */
    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();

    /**
     * Picker sources filled once in initComponents; each picker dialog wraps them in a new adapter
     * stored in the field beside them, so its search listener and tap handler use the adapter
     * currently shown.
     */
    ArrayList<SiteItem> siteItems = new ArrayList<>();
    SiteAdapter siteAdapter;
    ArrayList<DepartemenItem> departemenItems = new ArrayList<>();
    DepartemenAdapter departemenAdapter;

    SearchView search_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_header);

        mContext = this;
        //AMBIL INTENT
        if (getIntent().getExtras() != null) {

            // kategori is read with no fallback, while tipe and modul keep their defaults PLAN and
            // base unless the extras carry non-null values.
            kategori = getIntent().getExtras().getString("kKategori");
            if (getIntent().getExtras().getString("kTipe") != null) tipe = getIntent().getExtras().getString("kTipe");
            if (getIntent().getExtras().getString("kModul") != null) modul = getIntent().getExtras().getString("kModul");

        } else {
            // Without extras the message box is shown and finish is requested, but onCreate keeps
            // running with the default field values.
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }


        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);

        initToolbar();

        lnr_filter = findViewById(R.id.lnr_filter);

        rv_item = findViewById(R.id.rv_item);
        tv_site = findViewById(R.id.tv_site);
        tv_tipe = findViewById(R.id.tv_tipe);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_tahun = findViewById(R.id.tv_tahun);
        tv_departemen = findViewById(R.id.tv_departemen);
        search_view = findViewById(R.id.search_view);
        search_view.setFocusable(false);

        // Users at levels 1, 2 and 4 start filtered to their own stored department; other levels
        // start with every department.
        if (sharedBudget.getSpLevel() == 1 || sharedBudget.getSpLevel() == 2 || sharedBudget.getSpLevel() == 4) {
            kodedp = sharedBudget.getSpDept();
        }

        kodest = sharedBudget.getSpSite();
        // A stored site value holding several codes joined by comma and space starts the filter on
        // the first one, e.g. A1, B2 gives kodest A1.
        if (!sharedBudget.getSpSite().equals("all")) kodest = sharedBudget.getSpSite().split(", ")[0];

        // Must run after the extras, level and site are read, because it builds labels from them
        // and starts the first fetch.
        initComponents();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView iv_home = (ImageView) toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        tv_title_bar = (TextView) toolbar.findViewById(R.id.tv_title);
        ImageView iv_refresh = (ImageView) toolbar.findViewById(R.id.iv_refresh);
        ImageView iv_lock = (ImageView) toolbar.findViewById(R.id.iv_lock);
        // Only home and refresh stay active; refresh fetches again with the filters currently
        // applied.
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

        // The title is built from tipe, modul and kategori, so initToolbar has to run after the
        // extras are read.
        tv_title_bar.setText(("TerUnlock " + tipe + " " + modul + " " + kategori).toUpperCase());
    }

    private void initComponents() {
        if (kodest.equals("all")) {
            tv_site.setText("ALL SITE");
        } else {
            tv_site.setText(kodest);
        }

        if (kodedp.equals("all")) {
            tv_departemen.setText("ALL DEPARTEMEN");
        } else {
            tv_departemen.setText(kodedp);
        }

        tv_tipe.setText(("data " + kategori).toUpperCase());
        year = Calendar.getInstance().get(Calendar.YEAR);

        //BULAN 0 BERARTI SEMUA BULAN
        month = 0;

        // The base module shows the whole year; other modules show the month through
        // LibHelper.convert_month followed by the year.
        if (modul.equals("base")) {
            tv_tahun.setText("SEMUA " + year);
        } else {
            tv_tahun.setText(LibHelper.convert_month(month) + " " + year);
        }

        // Only the Cost category shows the department label, though kodedp is sent with every
        // fetch regardless.
        if (kategori.equals("Cost")) {
            tv_departemen.setVisibility(View.VISIBLE);
        } else {
            tv_departemen.setVisibility(View.GONE);
        }

        // Clearing first keeps the added ALL rows from appearing twice if this method runs again.
        siteItems.clear();
        departemenItems.clear();

        // A leading ALL SITE row is offered only when the stored site is all; otherwise the picker
        // holds just the rows get_site returns for the stored site value.
        if (sharedBudget.getSpSite().equals("all")) {
            SiteItem item = new SiteItem();
            item.setKodeST("ALL SITE");
            item.setNama("ALL SITE");
            siteItems.add(item);
        }

        // The department list always starts with an ALL row whose code is mapped back to all when
        // the filter is applied.
        DepartemenItem item = new DepartemenItem();
        item.setKodeDP("ALL");
        item.setNama("ALL DEPARTEMEN");
        departemenItems.add(item);

        siteItems.addAll(dbHandler.get_site(sharedBudget.getSpSite()));
        departemenItems.addAll(dbHandler.get_departemen());

        lnr_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mLastClickTime is shared with the dialog's select button, so any tap within 1000
                // ms of the last accepted one is ignored; opening the filter at 5000 ms and
                // pressing select at 5800 ms drops the select tap.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                show_dialog_filter();
            }
        });

        // The first fetch starts here; until a response builds the adapter, search text changes
        // have nothing to filter.
        get_data();
        search_data();
    }

    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView carry out its default submit handling after
                // focus is dropped.
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter stays null until the first successful response, so typing before
                // then changes nothing.
                if (terOpenLockHeaderAdapter != null) {
                    terOpenLockHeaderAdapter.getFilter().filter(newText);
                }

                return true;
            }
        });

        //CLEAR
        int closeButtonId = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = this.search_view.findViewById(closeButtonId);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_view.clearFocus();
                // Setting an empty query fires onQueryTextChange with an empty string, which
                // resets the list filter before the view collapses.
                search_view.setQuery("", false);
                search_view.setIconified(true);
            }
        });
    }

    private void get_data() {
        // The progress dialog cannot be cancelled, so the screen stays blocked until one of the
        // two callbacks dismisses it.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Sends the getSpNik value with the applied filters, where month 0 asks for every month;
        // Retrofit runs these callbacks on the main thread, so they update views directly.
        mApiService.get_lock_header(sharedBudget.getSpNik(), tipe, modul, kodest, kodedp, kategori, month, year, 1)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        loading.dismiss();

                        try {
                            // A null body throws here and, like any other exception in this block,
                            // is reported through the message box in the catch.
                            if (!response.body().isError()) {
                                ApiResponse resp = response.body();

                                //MASTER DATA
                                validasiItems = new ArrayList<>(Arrays.asList(resp.getValidasiItems()));

                                rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                                terOpenLockHeaderAdapter = new TerOpenLockHeaderAdapter(mContext, validasiItems, kategori, modul, tipe);
                                rv_item.setAdapter(terOpenLockHeaderAdapter);
                                rv_item.setVisibility(View.VISIBLE);
                                tv_nodata.setVisibility(View.GONE);

                            } else {
                                // When the server flags an error, the no-data text replaces the
                                // list; the previous adapter stays attached to the hidden view.
                                rv_item.setVisibility(View.GONE);
                                tv_nodata.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        // Network and conversion failures end here; the list is hidden, the error
                        // is logged and a long toast shows its message.
                        loading.dismiss();

                        rv_item.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);

                        Log.e("debug", "onFailure: ERROR > " + t.toString());
                        Toast.makeText(mContext, "Koneksi internet bermasalah " + t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shows a message with one OK button that only closes it; callers continue as soon as show
     * returns.
     */
    public void MsgBox(String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        dialog.setMessage(msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Time in elapsedRealtime milliseconds of the last accepted tap on either the filter row or
     * the select button.
     */
    private long mLastClickTime = 0;

    private void show_dialog_filter() {
        // A full-screen light dialog with no dimming behind it and no dismissal on outside taps,
        // so it ends only through close or select.
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideBottom;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter_lock);
        dialog.getWindow().setDimAmount(0.0F);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView tv_tutup = dialog.findViewById(R.id.tv_tutup);
        TextView tv_hapus = dialog.findViewById(R.id.tv_hapus);
        final TextView tv_sitedialog = dialog.findViewById(R.id.tv_site);
        TextView tv_label_departemen = dialog.findViewById(R.id.tv_label_departemen);
        final TextView tv_departemendialog = dialog.findViewById(R.id.tv_departemen);
        final TextView tv_bulandialog = dialog.findViewById(R.id.tv_bulan);
        final TextView tv_tahundialog = dialog.findViewById(R.id.tv_tahun);
        TextView tv_label_bulan = dialog.findViewById(R.id.tv_label_bulan);

        tv_hapus.setVisibility(View.GONE);

        // The dialog labels start from the applied filters and act as the pending state until
        // select is pressed.
        if (kodest.equals("all")) {
            tv_sitedialog.setText("ALL SITE");
        } else {
            tv_sitedialog.setText(kodest);
        }

        if (kodedp.equals("all")) {
            // The dialog shows ALL, the code of the first department picker row, while the screen
            // label shows ALL DEPARTEMEN.
            tv_departemendialog.setText("ALL");
        } else {
            tv_departemendialog.setText(kodedp);
        }

        // Only users whose stored department is all can change it; others see their department but
        // the label does not respond to taps.
        tv_departemendialog.setEnabled(sharedBudget.getSpDept().equals("all"));

        if (modul.equals("base")) {
            tv_label_bulan.setVisibility(View.GONE);
            tv_bulandialog.setVisibility(View.GONE);
        } else {
            tv_label_bulan.setVisibility(View.VISIBLE);
            tv_bulandialog.setVisibility(View.VISIBLE);
        }

        if (kategori.equals("Cost")) {
            tv_departemendialog.setVisibility(View.VISIBLE);
            tv_label_departemen.setVisibility(View.VISIBLE);
        } else {
            tv_departemendialog.setVisibility(View.GONE);
            tv_label_departemen.setVisibility(View.GONE);
        }

        //UPDATE bulan dan tahun
        tv_bulandialog.setText(LibHelper.convert_month(month));
        // Copying month into temp_month means a month picked and then closed without select is
        // discarded, as are site, department and year, which live only in the dialog labels.
        temp_month = month;
        tv_tahundialog.setText(String.valueOf(year));

        final Button button = (Button) dialog.findViewById(R.id.btn_pilih);

        tv_tutup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();

                // The current items are cleared before the new filters are applied and fetched.
                validasiItems.clear();
                month = temp_month;
                // The label always holds either the current year or one of the year list entries,
                // so the parse gets digits.
                year = Integer.parseInt(tv_tahundialog.getText().toString());

                // Pending labels map back to codes: ALL becomes all for the department and ALL
                // SITE becomes all for the site, while any other text is used as the code itself.
                if (tv_departemendialog.getText().equals("ALL")) {
                    kodedp = "all";
                    tv_departemen.setText("ALL DEPARTEMEN");
                } else {
                    kodedp = tv_departemendialog.getText().toString();
                    tv_departemen.setText(kodedp);
                }

                if (tv_sitedialog.getText().equals("ALL SITE")) {
                    kodest = "all";
                    tv_site.setText("ALL SITE");
                } else {
                    kodest = tv_sitedialog.getText().toString();
                    tv_site.setText(kodest);
                }

                // The header label follows the same base versus monthly rule as initComponents,
                // now with the applied month and year.
                if (modul.equals("base")) {
                    tv_tahun.setText("SEMUA " + year);
                } else {
                    tv_tahun.setText(LibHelper.convert_month(month) + " " + year);
                }

                // Fetches again with the values just applied.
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
                // Index 0 is SEMUA, so a row's index equals the month number stored in month;
                // picking MARET at index 3 sets temp_month to 3.
                final String[] items = {"SEMUA", "JANUARI", "FEBRUARI", "MARET", "APRIL", "MEI", "JUNI", "JULI", "AGUSTUS", "SEPTEMBER", "OKTOBER", "NOVEMBER", "DESEMBER"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        tv_bulandialog.setText(items[item]);
                        temp_month = item;
                    }
                });

                final AlertDialog dialog = builder.create();
                final ListView listView = dialog.getListView();
                listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC"))); // set color
                listView.setDividerHeight(1); // set height
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        tv_tahundialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the years from 2018 up to the current year can be chosen.
                final String[] items = LibHelper.year_list();
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Only the dialog label changes here; the text is parsed into year when
                        // select is pressed.
                        String selectedText = items[item];
                        tv_tahundialog.setText(selectedText);
                    }
                });

                final AlertDialog dialog = builder.create();
                final ListView listView = dialog.getListView();
                listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC"))); // set color
                listView.setDividerHeight(1); // set height
                listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
    }

    /**
     * Opens a searchable picker over departemenItems and writes the chosen code into the filter
     * dialog's label, leaving the applied filter untouched until select.
     */
    private void dialog_departemen(final TextView tv_departemendialog) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0.0F);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;

        final RecyclerView rv_item = (RecyclerView) dialog.findViewById(R.id.rv_item);
        final SearchView sv_filter = (SearchView) dialog.findViewById(R.id.sv_filter);

        sv_filter.clearFocus();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);

        // A new adapter is built each time the picker opens and stored in the field, so
        // search_departemen and the tap handler reach the one now shown.
        departemenAdapter = new DepartemenAdapter(mContext, departemenItems);
        rv_item.setAdapter(departemenAdapter);

        init_data_departemen(dialog, rv_item, tv_departemendialog);
        search_departemen(sv_filter);
        dialog.show();
    }

    private void search_departemen(final SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (departemenAdapter != null) {
                    // Filters the department adapter built by the latest dialog_departemen call.
                    departemenAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    /**
     * Attaches a tap handler to the picker rows; long presses do nothing.
     */
    private void init_data_departemen(final Dialog dialog, final RecyclerView rv_item, final TextView tv_departemendialog) {
        rv_item.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, rv_item, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The row is read from the adapter's getItemList rather than
                        // departemenItems, so after a search the tapped position is looked up in
                        // the list the adapter reports.
                        String str_kodedp = departemenAdapter.getItemList().get(position).getKodeDP();

                        tv_departemendialog.setText(str_kodedp);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLongClick(View view, int position) {}
                })
        );
    }

    /**
     * Same picker as dialog_departemen, built over siteItems and writing the chosen site code into
     * the filter dialog's label.
     */
    private void dialog_site(final TextView tv_sitedialog) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0.0F);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;

        final RecyclerView rv_item = (RecyclerView) dialog.findViewById(R.id.rv_item);
        final SearchView sv_filter = (SearchView) dialog.findViewById(R.id.sv_filter);

        sv_filter.clearFocus();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);

        // Stored in the field so search_site and the tap handler use the adapter of the dialog now
        // shown.
        siteAdapter = new SiteAdapter(mContext, siteItems);
        rv_item.setAdapter(siteAdapter);

        init_data_site(dialog, rv_item, tv_sitedialog);
        search_site(sv_filter);
        dialog.show();
    }

    private void init_data_site(final Dialog dialog, final RecyclerView rv_item, final TextView tv_sitedialog) {
        rv_item.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, rv_item, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The code of the added first row is ALL SITE, which select turns into
                        // all; any other code becomes kodest as written.
                        String str_kodest = siteAdapter.getItemList().get(position).getKodeST();

                        tv_sitedialog.setText(str_kodest);
                        dialog.dismiss();
                    }

                    @Override
                    public void onLongClick(View view, int position) {}
                })
        );
    }

    private void search_site(final SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters the site adapter built by the latest dialog_site call.
                if (siteAdapter != null) {
                    siteAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

}
