/*
 * Shows a paged, searchable list of detail items for one document, with the document number,
 * category, month and year taken from the launching intent. get_data asks the API for a ten-row
 * window, appends the rows to a list that the adapter shares, and then moves the window on or
 * marks the last page. A scroll listener calls get_data again when the list reaches the bottom,
 * with the load flag blocking overlapping requests. Typing a search filters the adapter and
 * removes paging, the close button restores it while pages remain, and refresh resets everything
 * and starts again from the first window.
 */
package com.cyvario.ebudget.fragment.closingaktual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class TerClosingDetailActivity extends AppCompatActivity {

    BaseApiService mApiService;
    Context mContext;
    DatabaseHelper dbHandler;
    SharedBudget sharedBudget;

    // Init Component
    RecyclerView rv_item;
    TextView tv_bulantahun;
    TextView tv_departemen;
    TextView tv_tipe;
    TextView tv_site;
    TextView tv_nodata;
    TextView tv_title_bar;
    SearchView search_view;

    ProgressDialog loading;
    ValidasiCostDetailAdapter validasiCostDetailAdapter;

    // Data
    String nodoc = "No Doc. ";
    /**
     * Site and department codes are used only for the header labels and are not sent to the API;
     * the value "all" shows ALL SITE or ALL DEPARTEMEN instead.
     */
    String kodest = "all";
    String kodedp = "all";
    /**
     * The category is sent to the API and passed to the adapter; only the value "Cost" keeps the
     * department label visible.
     */
    String kategori = "all";
    String cluster = "all";
    String namadp = "";
    int month = 0;
    String year = "0";
    /**
     * These bound the row window that is requested; after each full page both move up by 10, so
     * 1–10 becomes 11–20.
     */
    int start_page = 1;
    int end_page = 10;

    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();

    private long mLastClickTime = 0;
    /**
     * load is true while a scroll-triggered request is running, and both callbacks reset it;
     * last_page stays true once the server has no more rows, until refresh clears it.
     */
    boolean load = false;
    boolean last_page = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_detail);

        mContext = this;
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            nodoc = extras.getString("kNodoc");
            kodest = extras.getString("kKodest");
            kodedp = extras.getString("kKodedp");
            namadp = extras.getString("kNamadp");
            kategori = extras.getString("kTipe");
            month = extras.getInt("kBulan");
            year = extras.getString("kTahun");
            nilaiItems = extras.getParcelableArrayList("kNilai");

        } else {
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }

        // Runs after the extras are read, because the toolbar title is set from nodoc.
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
        // Keeps the search field from taking focus, and so opening the keyboard, when the screen
        // opens.
        search_view.setFocusable(false);

        initComponents();
    }

    private void initComponents() {

        if(kodest.equals("all")){
            tv_site.setText("ALL SITE");
        } else {
            tv_site.setText(kodest);
        }

        if(kodedp.equals("all")){
            tv_departemen.setText("ALL DEPARTEMEN");
        } else {
            tv_departemen.setText(namadp);
        }

        if(kategori.equals("Cost")){
            tv_departemen.setVisibility(View.VISIBLE);
        } else {
            tv_departemen.setVisibility(View.GONE);
        }

        tv_tipe.setText("DATA "+kategori.toUpperCase());
        tv_bulantahun.setText(LibHelper.convert_month(month) +" "+ year );

        // The adapter is built over this same list object, so later addAll plus
        // notifyDataSetChanged calls show new rows without creating a new adapter.
        validasiItems.clear();

        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        validasiCostDetailAdapter = new ValidasiCostDetailAdapter(mContext, validasiItems, kategori,"running");
        rv_item.setAdapter(validasiCostDetailAdapter);

        // The scroll listener is attached before the first request, and the search listener is
        // attached last.
        scroll_data();
        get_data();
        search_data();

    }

    // Load data berikutnya jika di scroll sampai bawah
    private void scroll_data(){
        rv_item.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list is at the bottom. load is set
                // before the request, so further scroll state changes do not start a second fetch
                // until a callback clears it.
                if (!recyclerView.canScrollVertically(1) &&
                        !load) {

                    load = true;
                    get_data();

                }
            }
        });
    }

    // Filter data
    private void search_data(){

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if(validasiCostDetailAdapter!=null){
                    validasiCostDetailAdapter.getFilter().filter(newText);
                }

                // Any typing removes paging, so a filtered list no longer pulls in new pages; the
                // close button re-attaches paging.
                rv_item.clearOnScrollListeners();

                return true;
            }
        });

        // The close button is looked up by the framework resource name, because SearchView does
        // not expose it directly.
        final int search_close_btn_id = search_view.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton =  search_view.findViewById(search_close_btn_id);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
                // Each call adds a new listener, so it comes back only while pages remain.
                if (!last_page) scroll_data();
            }
        });

    }

    // Ambil Data Detail
    private void get_data(){
        // Shows an indeterminate dialog that cannot be cancelled; both callbacks dismiss it.
        loading = ProgressDialog.show(mContext, null, "" +
                "Harap Tunggu...",true,false);
        // Sends the user NIK from SharedBudget, the document number, the category, the fixed
        // values "running", "all" and 0, the month, the year and the current window bounds.
        mApiService.get_plan_tervalidasi_detail(sharedBudget.getSpNik(),nodoc,kategori,"running","all",0,month,year,start_page,end_page)
                .enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                load = false;
                try {

                    if(!response.body().isError()){

                        ApiResponse res = response.body();

                        // New rows are appended, so each page adds to the rows that earlier pages
                        // loaded.
                        validasiItems.addAll(Arrays.asList(res.getValidasiItems()));

                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);

                        validasiCostDetailAdapter.setTipe(kategori);
                        validasiCostDetailAdapter.notifyDataSetChanged();

                        // Batas Scroll Dokumen Akhir
                        int rownum = validasiItems.get(validasiItems.size() -1).getRowNum();
                        if(end_page > rownum){
                            rv_item.clearOnScrollListeners();
                            last_page = true;
                        } else {
                            end_page = end_page+10;
                            start_page = start_page+10;
                        }

                    } else {

                        // An error reply on the first window means there is no data at all, so the
                        // empty view replaces the list; on later windows the rows already loaded
                        // stay visible.
                        if(start_page == 1){
                            rv_item.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }

                        rv_item.clearOnScrollListeners();
                        last_page = true;

                    }

                } catch (Exception e){
                    // Any exception while reading the reply is shown in a dialog instead of
                    // crashing the screen.
                    MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                }
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loading.dismiss();
                load = false;
                // start_page still holds the window that failed, so only a failed first load hides
                // the list. Because load is reset, scrolling to the bottom again retries the same
                // window.
                if (start_page == 1) {
                    rv_item.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }
                MsgBox("Koneksi internet bermasalah : " + t.getMessage()
                );
            }
        });

    }

    /**
     * Shows a dialog with the grow animation style and a single OK button that only dismisses it.
     */
    public void MsgBox(String Pesan){
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        alertDialog.setMessage(Pesan);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ImageView iv_home = toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = toolbar.findViewById(R.id.iv_back);
        tv_title_bar = toolbar.findViewById(R.id.tv_title);
        ImageView iv_validasi = toolbar.findViewById(R.id.iv_validasi);

        ImageView iv_refresh = toolbar.findViewById(R.id.iv_refresh);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh clears the list and the paging window, then loads from the first page.
                validasiItems.clear();
                // The adapter is notified right after clearing, so the old rows disappear before
                // the new request returns.
                validasiCostDetailAdapter.notifyDataSetChanged();
                start_page = 1;
                end_page = 10;
                last_page = false;
                // Removing listeners before re-attaching leaves exactly one scroll listener, even
                // if paging was still active.
                rv_item.clearOnScrollListeners();
                scroll_data();
                get_data();
            }
        });

        // This detail screen offers only the back and refresh actions in the toolbar.
        iv_validasi.setVisibility(View.GONE);
        iv_home.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The toolbar title shows the document number from the intent, or the "No Doc. " default
        // if there were no extras.
        tv_title_bar.setText(nodoc);

    }

}
