/*
 * Shows the validated plan entries for one document and month as a single unpaged list, filtered
 * by the site, department, category and plan passed in the launch extras. onCreate reads the
 * extras and sets up the toolbar and views, then initComponents fills the header labels, loads the
 * data and attaches search. Each successful get_data replaces the whole list and builds a new
 * adapter, so the refresh button is just another call to get_data. Searching filters the current
 * adapter's rows.
 */
package com.cyvario.ebudget.fragment.validasiplan;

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
import com.cyvario.ebudget.adapter.DepartemenAdapter;
import com.cyvario.ebudget.adapter.SiteAdapter;
import com.cyvario.ebudget.adapter.ValidasiCostMonthlyAdapter;
import com.cyvario.ebudget.item.DepartemenItem;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.SiteItem;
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

public class TerValidasiMonthActivity extends AppCompatActivity {

    Context mContext;
    DatabaseHelper dbHandler;
    BaseApiService mApiService;
    ProgressDialog loading;
    SharedBudget sharedBudget;
    ValidasiCostMonthlyAdapter validasiCostAdapter;
    SiteAdapter siteAdapter;
    DepartemenAdapter departemenAdapter;
    TextView tv_site, tv_tipe, tv_tahun, tv_title_bar, tv_departemen, tv_nodata;
    SearchView search_view;
    RecyclerView rv_item;

    //VARIABEL
    String kodest = "all", kodedp = "all", kategori = "";
    /**
     * These initial values hold only without extras; onCreate otherwise replaces them all,
     * including year.
     */
    String plan = "base", nodoc = "No Doc. ", namadp = "ALL DEPARTEMEN";
    int month = 0;
    String year = "2020";
    /**
     * Replaced by a new list on each successful load, and passed to a new adapter at the same
     * time.
     */
    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();
    ArrayList<SiteItem> siteItems = new ArrayList<>();
    ArrayList<DepartemenItem> departemenItems = new ArrayList<>();
    private long mLastClickTime = 0;
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_month);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        // Extras are read without defaults, so a missing key leaves the field null (or month 0)
        // rather than its initial value.
        if(extras != null){
            nodoc = extras.getString("kNodoc");
            kodest = extras.getString("kKodest");
            kodedp = extras.getString("kKodedp");
            namadp = extras.getString("kNamadp");
            kategori = extras.getString("kTipe");
            plan = extras.getString("kPlan");
            month = extras.getInt("kBulan");
            year = extras.getString("kTahun");
            nilaiItems = extras.getParcelableArrayList("kNilai");
        }else{
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }

        initToolbar();
        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);
        rv_item = findViewById(R.id.rv_item);
        tv_site = findViewById(R.id.tv_site);
        tv_tipe = findViewById(R.id.tv_tipe);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_tahun = findViewById(R.id.tv_tahun);
        tv_departemen = findViewById(R.id.tv_departemen);
        search_view  = findViewById(R.id.search_view);
        search_view.setFocusable(false);
        initComponents();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView iv_home = toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = toolbar.findViewById(R.id.iv_back);
        tv_title_bar = toolbar.findViewById(R.id.tv_title);
        ImageView iv_submit = toolbar.findViewById(R.id.iv_validasi);
        ImageView iv_refresh = toolbar.findViewById(R.id.iv_refresh);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh needs no state reset because each successful get_data rebuilds the list
                // and adapter from scratch.
                get_data();
            }
        });

        iv_home.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        iv_submit.setVisibility(View.GONE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title_bar.setText(nodoc);
    }

    private void initComponents() {
        // The literal "all" for kodest or kodedp means unfiltered and shows an ALL label instead
        // of the code or name.
        if(kodest.equals("all"))
            tv_site.setText("ALL SITE");
        else
            tv_site.setText(kodest);

        if(kodedp.equals("all"))
            tv_departemen.setText( "ALL DEPARTEMEN");
        else
            tv_departemen.setText(namadp);

        // The department line is shown only for the category "Cost".
        if(kategori.equals("Cost"))
            tv_departemen.setVisibility(View.VISIBLE);
        else
            tv_departemen.setVisibility(View.GONE);

        tv_tipe.setText("DATA "+ kategori.toUpperCase());
        // Header text is the month name from LibHelper.convert_month followed by the year string.
        tv_tahun.setText(LibHelper.convert_month(month)+" "+year);
        // The adapter exists only after the first successful response, which is why the search
        // listener checks it for null.
        get_data();
        search_data();
    }

    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                search_view.clearFocus();
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                // Until a load has produced an adapter, typing changes nothing; after a failed
                // first load it stays that way.
                if(validasiCostAdapter != null)
                    validasiCostAdapter.getFilter().filter(newText);

                return true;
            }
        });

        // Looks up the framework SearchView's close button by resource name so its click can also
        // clear the query and collapse the view.
        int closeButtonId = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView close_button = search_view.findViewById(closeButtonId);

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
            }
        });
    }

    private void get_data() {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Unlike the detail screen, this request sends site, department and category with "PLAN"
        // fixed and no row window, so the whole month arrives in one response.
        mApiService.get_plan_tervalidasi_month(sharedBudget.getSpNik(), nodoc, "PLAN", plan, kodest, kodedp, kategori, month, year).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                try {
                    // A null body, as Retrofit gives for an unsuccessful HTTP status, throws here
                    // and is reported through the catch below.
                    if (!response.body().isError()) {
                        ApiResponse resp = response.body();
                        validasiItems.clear();
                        validasiItems =  new ArrayList<>(Arrays.asList(resp.getValidasiItems()));
                        // A new layout manager and adapter are set on every success, with the
                        // fixed labels "PLAN" and "TERVALIDASI" passed to the adapter.
                        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                        validasiCostAdapter = new ValidasiCostMonthlyAdapter(mContext, validasiItems, kategori, plan, "PLAN","TERVALIDASI");
                        rv_item.setAdapter(validasiCostAdapter);

                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                    } else {
                        // A server-reported error hides the list and shows the no-data text,
                        // whatever was displayed before.
                        rv_item.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                }catch(Exception ex){
                    MsgBox("Terjadi masalah dalam aplikasi : "+ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loading.dismiss();
                // A network failure hides the list as well, even if an earlier load had filled it.
                rv_item.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                MsgBox("Koneksi internet bermasalah : "+t.getMessage());
            }
        });
    }

    /**
     * Shows the message in a dialog whose single OK button only dismisses it; the window animation
     * is set before showing.
     */
    public void MsgBox(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }
}
