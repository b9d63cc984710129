/*
 * Shows a paged list of validated plan entries for one document, fetching ten rows at a time from
 * the server and appending them as the user scrolls to the bottom. The launch extras set the
 * request filters and the header labels. onCreate wires the views, then initComponents builds the
 * adapter over validasiItems, attaches the scroll listener, loads the first page and enables
 * search. The fields start_page, end_page, load and last_page carry paging state between get_data,
 * the scroll listener, the search box and the refresh button. Typing a query pauses paging by
 * removing the scroll listeners, and closing the search resumes it unless the last page was
 * reached.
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
import com.cyvario.ebudget.adapter.ValidasiCostDetailAdapter;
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

public class TerValidasiDetailActivity extends AppCompatActivity {

    Context mContext;
    DatabaseHelper dbHandler;
    BaseApiService mApiService;
    ProgressDialog loading;
    SharedBudget sharedBudget;
    ValidasiCostDetailAdapter validasiCostDetailAdapter;
    TextView tv_site, tv_tipe, tv_bulantahun, tv_title_bar, tv_departemen, tv_nodata;
    SearchView search_view;
    RecyclerView rv_item;
    //VARIABEL
    String nodoc = "No Doc. ";
    String kodest = "all", kodedp = "all", kategori = "all", cluster = "all";
    String plan = "base", namadp = "";
    int month = 0;
    String year = "0";
    /**
     * Row window sent with each request; both bounds move forward by 10 after a page that did not
     * reach the total.
     */
    int start_page = 1, end_page = 10;
    /**
     * List handed to the adapter in initComponents; get_data appends each page to it and refresh
     * clears it, each followed by notifyDataSetChanged.
     */
    ArrayList<ValidasiItem> validasiItems =  new ArrayList<>();
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();
    private long mLastClickTime = 0;
    /**
     * True while a scroll-triggered request is in flight, so repeated scroll-state events at the
     * bottom do not start a second fetch; both callbacks reset it.
     */
    boolean load = false;
    /**
     * Set once the server signals no more rows; it stops the close-search handler from reattaching
     * the scroll listener.
     */
    boolean last_page = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_detail);
        mContext = this;
        Bundle extras = getIntent().getExtras();
        // Extras are read without defaults, so a missing key leaves the field null (or month 0)
        // instead of its initial value.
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
        tv_bulantahun = findViewById(R.id.tv_bulantahun);
        tv_departemen = findViewById(R.id.tv_departemen);
        search_view  = findViewById(R.id.search_view);
        search_view.setFocusable(false);
        initComponents();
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

        tv_tipe.setText("DATA "+kategori.toUpperCase());
        tv_bulantahun.setText(LibHelper.convert_month(month)+" "+year);
        validasiItems.clear();
        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        validasiCostDetailAdapter = new ValidasiCostDetailAdapter(mContext, validasiItems, kategori, plan);
        rv_item.setAdapter(validasiCostDetailAdapter);
        // The first page is requested directly here, not through the scroll listener, so load
        // stays false for this request.
        scroll_data();
        get_data();
        search_data();
    }

    private void scroll_data() {
        rv_item.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // the user has reached the bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    if(!load) {
                        load = true;
                        get_data();
                    }
                }
            }
        });
    }

    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                search_view.clearFocus();
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                if(validasiCostDetailAdapter != null)
                    validasiCostDetailAdapter.getFilter().filter(newText);
                // The filter works on rows already loaded, so paging stops while a query is
                // active; every keystroke, including clearing the text, removes the listener.
                rv_item.clearOnScrollListeners();
                return true;
            }
        });

        // Looks up the framework SearchView's close button by resource name so its click can be
        // replaced with one that also resets the query and resumes paging.
        int closeButtonId = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView close_button = search_view.findViewById(closeButtonId);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
                // Paging resumes only if more rows remain; after the last page the listener stays
                // off.
                if (!last_page) scroll_data();
            }
        });
    }

    private void get_data() {
        // Non-cancelable indeterminate dialog shown for each request; both callbacks dismiss it.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Besides the stored filters and the current row window, two arguments are fixed as "all"
        // and 0.
        mApiService.get_plan_tervalidasi_detail(sharedBudget.getSpNik(), nodoc, kategori, plan, "all", 0, month, year, start_page, end_page).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                load = false;
                try {
                    // A null body, as Retrofit gives for an unsuccessful HTTP status, throws here
                    // and is reported through the catch below.
                    if (!response.body().isError()) {
                        ApiResponse resp = response.body();
                        validasiItems.addAll(Arrays.asList(resp.getValidasiItems()));
                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                        validasiCostDetailAdapter.setTipe(kategori);
                        validasiCostDetailAdapter.notifyDataSetChanged();
                        // The last row's number is compared with the requested end. Example with
                        // 25 rows: window 1–10 ends at row 10, and 10 > 10 is false, so the window
                        // moves to 11–20, then 21–30, whose last row is 25, so 30 > 25 marks the
                        // last page. An empty first page throws here and lands in the catch.
                        int total_data = validasiItems.get(validasiItems.size()-1).getRowNum();
                        if (end_page > total_data) {
                            rv_item.clearOnScrollListeners();
                            last_page = true;
                        } else {
                            end_page += 10;
                            start_page += 10;
                        }
                    } else {
                        // Only an error on the first page hides the list; on later pages the rows
                        // already shown stay and paging just stops.
                        if(start_page == 1) {
                            rv_item.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                        rv_item.clearOnScrollListeners();
                        last_page = true;
                    }
                }catch(Exception ex){
                    MsgBox("Terjadi masalah dalam aplikasi : "+ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loading.dismiss();
                load = false;
                // Failure neither advances the window nor sets last_page, so scrolling to the
                // bottom again retries the same rows.
                if (start_page == 1) {
                    rv_item.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }
                MsgBox("Koneksi internet bermasalah : "+t.getMessage());
            }
        });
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
                // Refresh goes back to the first page and reattaches the scroll listener before
                // fetching, restoring paging even if searching or the last page had removed it.
                validasiItems.clear();
                validasiCostDetailAdapter.notifyDataSetChanged();
                start_page = 1;
                end_page = 10;
                last_page = false;
                rv_item.clearOnScrollListeners();
                scroll_data();
                get_data();
            }
        });

        iv_submit.setVisibility(View.GONE);
        iv_home.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_title_bar.setText(nodoc);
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
