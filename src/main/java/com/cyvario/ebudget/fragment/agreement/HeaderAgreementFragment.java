/*
 * Loads the user's budget-plan agreement headers from the API and shows them in a searchable list,
 * filtered by site, month and year. onCreateView maps the stored user level to a role code, picks
 * a starting site and wires the views; initComponents then fills the site list from the local
 * database and makes the first request through get_data. The filter dialog edits pending values
 * (temp_month and its own text views), and only its choose button writes them back to kodest,
 * month and year and reloads. One mLastClickTime value is shared by the filter openers and the
 * choose button, so a tap on any of them blocks all of them for a second.
 */
package com.cyvario.ebudget.fragment.agreement;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.adapter.AgreementHeaderAdapter;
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
 * Screen state lives in fields that both the lifecycle methods and the callbacks read, so kodest,
 * month and year always hold the filter that was last applied.
 */
public class HeaderAgreementFragment extends Fragment {

    View view;
    Context mContext;
    private String mParam1;
    private String mParam2;
    RecyclerView rv_item;
    DatabaseHelper dbHandler;
    BaseApiService mApiService;
    ProgressDialog loading;
    LinearLayout lnr_filter;
    TextView tv_site, tv_tipe, tv_nodata, tv_tahun, tv_pilih_data;
    SharedBudget sharedBudget;
    /**
     * Site code sent to the API, where "all" means every site; the UI shows it as "ALL SITE"
     * instead.
     */
    String kodest = "all";
    /**
     * Holds the month picked in the filter dialog; it only reaches month when the choose button is
     * pressed, and each opening of the dialog starts it at the applied month.
     */
    int temp_month = 0;

    /**
     * Role code sent as the level parameter and handed to the adapter; onCreateView always
     * overwrites this default.
     */
    String level = "PM";
    AgreementHeaderAdapter agreementHeaderAdapter;
    TextView tv_title_bar;
    SiteAdapter siteAdapter;

    /**
     * Month filter where 0 means all months and 1 to 12 match the picker indexes JANUARI to
     * DESEMBER; it stays 0 until the user picks, so the first load asks for every month.
     */
    int month = 0;
    int year = 0;

    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();
    /**
     * Backs the site picker; for all-site users it starts with a pseudo entry whose code is the
     * label "ALL SITE", which the choose button turns back into "all".
     */
    ArrayList<SiteItem> siteItems = new ArrayList<>();
    ArrayList<DepartemenItem> departemenItems = new ArrayList<>();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    SearchView search_view;
    /**
     * One debounce timestamp for every guarded tap target, so opening the filter and pressing
     * choose within a second of each other also counts as a repeat.
     */
    private long mLastClickTime = 0;

    /**
     * Stores the values in the arguments bundle, which onCreate reads back, so they survive the
     * fragment being recreated.
     */
    public static HeaderAgreementFragment newInstance(String param1, String param2) {
        HeaderAgreementFragment fragment = new HeaderAgreementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HeaderAgreementFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_header_agreement, container, false);
        mContext = getContext();
        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);

        // Stored level 4 gives PM, 5 gives BOM, 6 gives BOD, and any other value gives NOLVL.
        if (sharedBudget.getSpLevel() == 4) {
            level = "PM";
        } else if (sharedBudget.getSpLevel() == 5) {
            level = "BOM";
        } else if (sharedBudget.getSpLevel() == 6) {
            level = "BOD";
        } else {
            level = "NOLVL";
        }

        initToolbar();
        lnr_filter = view.findViewById(R.id.lnr_filter);
        rv_item = view.findViewById(R.id.rv_item);
        tv_site = view.findViewById(R.id.tv_site);
        tv_tipe = view.findViewById(R.id.tv_tipe);
        tv_nodata = view.findViewById(R.id.tv_nodata);
        tv_tahun = view.findViewById(R.id.tv_tahun);
        search_view = view.findViewById(R.id.search_view);
        tv_pilih_data = view.findViewById(R.id.tv_pilih_data);
        // Makes the search view unfocusable, so it does not take focus without a tap from the
        // user.
        search_view.setFocusable(false);

        // Default to the first of the user's sites unless the user has access to all sites
        kodest = sharedBudget.getSpSite();
        if (!sharedBudget.getSpSite().equals("all")) {
            // With a stored value of "A1, B2" the split yields A1 first and the loop breaks at
            // once, so kodest becomes A1; the separator must be exactly a comma and a space.
            for (String data : sharedBudget.getSpSite().split(", ")) {
                kodest = data;
                break;

            }
        }


        initComponents();
        return view;
    }

    /**
     * The title bar icons are looked up in the activity layout, not the fragment view, so that
     * layout must contain them.
     */
    private void initToolbar() {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity act = (AppCompatActivity) getActivity();
        act.setSupportActionBar(toolbar);

        ImageView iv_home = act.findViewById(R.id.iv_home);
        ImageView iv_back = act.findViewById(R.id.iv_back);
        tv_title_bar = act.findViewById(R.id.tv_title);
        ImageView iv_validasi = act.findViewById(R.id.iv_validasi);
        ImageView iv_refresh = act.findViewById(R.id.iv_refresh);
        iv_back.setVisibility(View.GONE);
        iv_validasi.setVisibility(View.GONE);
        iv_home.setVisibility(View.VISIBLE);

        // Refresh reruns the request with whatever filters are currently applied.
        iv_refresh.setOnClickListener(v -> get_data());

        iv_home.setOnClickListener(v -> getActivity().finish());

        tv_title_bar.setText("Agreement Data Plan Budget".toUpperCase());
    }

    private void initComponents() {
        if (kodest.equals("all")) {
            tv_site.setText("ALL SITE");
        } else {
            tv_site.setText(kodest);
        }

        // Only the year comes from the calendar; month keeps its value, so the first label reads
        // as all months of the current year.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);

        tv_tahun.setText(LibHelper.convert_month(month) + " " + year);

        tv_tipe.setText("agreement".toUpperCase());

        // The list is cleared first, so recreating the view on the same fragment instance does not
        // duplicate the site entries.
        siteItems.clear();
        if (sharedBudget.getSpSite().equals("all")) {
            SiteItem siteItem = new SiteItem();
            siteItem.setKodeST("ALL SITE");
            siteItem.setNama("ALL SITE");
            siteItems.add(siteItem);
        }
        // The stored site string is passed to the database helper, and its rows follow the pseudo
        // entry if one was added.
        siteItems.addAll(dbHandler.get_site(sharedBudget.getSpSite()));
        departemenItems.addAll(dbHandler.get_departemen());

        // Ignore repeated taps within one second
        lnr_filter.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            show_dialog_filter();
        });

        // The request runs before the search listener is set, and the adapter stays null until a
        // response arrives, which is why the query callback checks for null.
        get_data();
        search_data();

        tv_pilih_data.setOnClickListener(v -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            show_dialog_filter();
        });
    }

    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search_view.clearFocus();
                // Returning false leaves the submit to the SearchView's default handling after
                // focus is dropped.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (agreementHeaderAdapter != null) {
                    // The filter runs on the current adapter only; a reload builds a new,
                    // unfiltered adapter even if text is still in the search box.
                    agreementHeaderAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        // The platform close button has no public id here, so it is found by its resource name;
        // tapping it clears the query and collapses the view.
        int searchCloseButtonId = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = search_view.findViewById(searchCloseButtonId);

        closeButton.setOnClickListener(view -> {
            search_view.clearFocus();
            search_view.setQuery("", false);
            search_view.setIconified(true);
        });
    }

    public void get_data() {
        // The progress dialog is indeterminate and cannot be cancelled, so it blocks input until
        // one of the two callbacks dismisses it.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Always asks for the PLAN type, using the user's NIK, role code and the applied site,
        // month and year.
        mApiService.get_agreement_header(sharedBudget.getSpNik(), level, "PLAN", kodest, month, year).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                // For a non-2xx reply Retrofit returns a null body, so the first call below throws
                // and the catch shows the message instead of crashing.
                try {
                    if (!response.body().isError()) {
                        ApiResponse apiResponse = response.body();
                        // Copies into an ArrayList, since the fixed-size list from Arrays.asList
                        // would throw when the choose button later clears validasiItems.
                        validasiItems = new ArrayList<>(Arrays.asList(apiResponse.getValidasiItems()));
                        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                        // A new adapter is built for every successful response instead of updating
                        // the old one.
                        agreementHeaderAdapter = new AgreementHeaderAdapter(getActivity(), validasiItems, level);
                        rv_item.setAdapter(agreementHeaderAdapter);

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
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // A network failure gives the same empty state as an error reply, plus a message
                // with the cause.
                loading.dismiss();
                rv_item.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                tv_pilih_data.setVisibility(View.VISIBLE);
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }

    private void show_dialog_filter() {
        // A new dialog is built on every open, so every field below starts from the currently
        // applied filters rather than from earlier unapplied picks.
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Light);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideBottom;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter_agreement);
        dialog.getWindow().setDimAmount(0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView tv_tutup = dialog.findViewById(R.id.tv_tutup);
        TextView tv_hapus = dialog.findViewById(R.id.tv_hapus);
        TextView tv_sitedialog = dialog.findViewById(R.id.tv_site);
        TextView tv_bulan = dialog.findViewById(R.id.tv_bulan);
        TextView tv_tahundialog = dialog.findViewById(R.id.tv_tahun);
        TextView tv_label_agreement = dialog.findViewById(R.id.tv_label_agreement);
        TextView tv_agreement = dialog.findViewById(R.id.tv_agreement);

        // The agreement fields and the delete option in the shared layout are hidden on this
        // screen.
        tv_label_agreement.setVisibility(View.GONE);
        tv_agreement.setVisibility(View.GONE);

        tv_hapus.setVisibility(View.GONE);

        if (kodest.equals("all")) {
            tv_sitedialog.setText("ALL SITE");
        } else {
            tv_sitedialog.setText(kodest);
        }

        tv_bulan.setText(LibHelper.convert_month(month));
        temp_month = month;
        tv_tahundialog.setText(String.valueOf(year));

        Button btn_pilih = dialog.findViewById(R.id.btn_pilih);

        tv_tutup.setOnClickListener(view -> dialog.dismiss());

        // Choose uses the same debounce as the filter openers, then applies all pending values at
        // once and reloads.
        btn_pilih.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            dialog.dismiss();
            validasiItems.clear();
            // Takes the month picked in this opening of the dialog, else the applied one.
            month = temp_month;

            // tv_tahundialog only ever holds the current year set above or one of the picker
            // entries, so it always parses as a plain number.
            year = Integer.parseInt(tv_tahundialog.getText().toString());

            // The "ALL SITE" label, whether it comes from the initial text or from the pseudo site
            // entry, is mapped back to the "all" code.
            if (tv_sitedialog.getText().equals("ALL SITE")) {
                kodest = "all";
                tv_site.setText("ALL SITE");
            } else {
                kodest = tv_sitedialog.getText().toString();
                tv_site.setText(kodest);
            }

            tv_tahun.setText(LibHelper.convert_month(month) + " " + year);

            get_data();
        });

        // Picking a site only changes the dialog's text; kodest changes only when choose is
        // pressed.
        tv_sitedialog.setOnClickListener(view -> dialog_site(tv_sitedialog));

        tv_bulan.setOnClickListener(view -> {
            // The index of each name is its month number: picking MARET gives which 3, so
            // temp_month becomes 3, and SEMUA at index 0 means all months.
            String[] items = {"SEMUA", "JANUARI", "FEBRUARI", "MARET", "APRIL", "MEI", "JUNI", "JULI", "AGUSTUS", "SEPTEMBER", "OKTOBER", "NOVEMBER", "DESEMBER"};

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setItems(items, (dialog1, which) -> {
                tv_bulan.setText(items[which]);
                temp_month = which;
            });

            AlertDialog listDialog = builder.create();
            ListView listView = listDialog.getListView();
            listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
            listView.setDividerHeight(1);
            listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
            listDialog.show();
        });

        tv_tahundialog.setOnClickListener(view -> {
            // Every year from 2018 up to the current one.
            final String[] items = LibHelper.year_list();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Only the dialog's year text changes; the choose handler parses it into year.
            builder.setItems(items, (dialog2, position) -> {
                String selectedText = items[position];
                tv_tahundialog.setText(selectedText);

            });

            AlertDialog listDialog = builder.create();
            ListView listView = listDialog.getListView();
            listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
            listView.setDividerHeight(1);
            listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
            listDialog.show();
        });
    }

    private void dialog_site(TextView tv_sitedialog) {
        // Each site picker gets a new SiteAdapter over the shared siteItems, and the field is
        // replaced, so the click and search handlers below use the newest adapter.
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pilih);
        dialog.getWindow().setDimAmount(0);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;

        RecyclerView rv_item = dialog.findViewById(R.id.rv_item);
        SearchView sv_filter = dialog.findViewById(R.id.sv_filter);
        sv_filter.clearFocus();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        rv_item.setHasFixedSize(true);
        rv_item.setNestedScrollingEnabled(false);

        siteAdapter = new SiteAdapter(mContext, siteItems);
        rv_item.setAdapter(siteAdapter);

        // The click handler needs the picker dialog to close it and the filter dialog's text view
        // to write the chosen code into.
        init_data_site(dialog, rv_item, tv_sitedialog);
        search_site(sv_filter);

        dialog.show();
    }

    private void init_data_site(Dialog dialog, RecyclerView rv_item, TextView tv_sitedialog) {
        rv_item.addOnItemTouchListener(new RecyclerItemClickListener(mContext, rv_item, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The code is read from the adapter's item list, not from siteItems, and the
                // dialog closes right after writing it.
                String kodeST = siteAdapter.getItemList().get(position).getKodeST();
                tv_sitedialog.setText(kodeST);
                dialog.dismiss();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void search_site(SearchView sv_filter) {
        sv_filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                sv_filter.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searching filters the current site adapter, guarded against null in the same way
                // as the main list.
                if (siteAdapter != null) {
                    siteAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    public void MsgBox(String message) {
        // Shows a message with a single OK button that only dismisses it; the response and failure
        // handlers use it to report errors.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog1, which) -> dialog1.dismiss());
        dialog.show();
    }


}
