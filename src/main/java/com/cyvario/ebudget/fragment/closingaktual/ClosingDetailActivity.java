/*
 * Shows a paged list of running actual closing details for one site, department, category and
 * month, all taken from the launching intent's extras, and lets a level-2 user approve them.
 * onCreate reads the extras, then initToolbar binds the toolbar icons, including the approve icon
 * that initComponents needs next. initComponents fills the header labels and attaches an adapter
 * that shares the validasiItems list. It then adds the scroll pager and loads the first page.
 * get_data fetches 10 rows at a time using the start_page/end_page window, with the load and
 * last_page flags guarding it, and the search, close and refresh handlers detach or reattach that
 * pager. A successful approval returns RESULT_OK to the caller and closes the screen.
 */
package com.cyvario.ebudget.fragment.closingaktual;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.adapter.ValidasiCostDetailAdapter;
import com.cyvario.ebudget.adapter.ValidasiCostMonthlyAdapter;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.DatabaseHelper;
import com.cyvario.ebudget.lib.LibHelper;
import com.cyvario.ebudget.lib.SharedBudget;
import com.cyvario.ebudget.retro.ApiResponse;
import com.cyvario.ebudget.retro.BaseApiService;
import com.cyvario.ebudget.retro.UtilsApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClosingDetailActivity extends AppCompatActivity {
    Context mContext;
    BaseApiService mApiService;
    DatabaseHelper dbHandler;
    SharedBudget sharedBudget;
    ProgressDialog loading;
    TextView tv_title_bar, tv_departemen, tv_site, tv_nodata, tv_bulantahun, tv_tipe;
    ImageView iv_validasi;
    RecyclerView rv_item;
    SearchView search_view;
    ValidasiCostDetailAdapter validasiCostDetailAdapter;
    ValidasiCostMonthlyAdapter validasiCostMonthlyAdapter;
    
    /**
     * Defaults used when the intent carries no extras; "all" for site or department switches the
     * header to the ALL SITE / ALL DEPARTEMEN labels.
     */
    String kategori="Cost", kodest="all", kodedp="all", namadp="",  year= "0";
    
    int month=0;
    /**
     * Row-number window requested from the server; it starts at 1..10 and moves by 10 after each
     * full page, and the refresh handler resets it.
     */
    int start_page = 1;
    int end_page=10;
    /**
     * Always sent as 0 from this screen; nothing here changes it.
     */
    int tanggal=0;

    ArrayList<ValidasiItem> validasiItems=new ArrayList<>();
    ArrayList<NilaiItem> nilaiItems=new ArrayList<>();
    /**
     * Time of the last accepted tap on the approve icon, used to ignore taps that come within 1000
     * ms of it.
     */
    private long mLastClickTime = 0;

    /**
     * Set when a scroll-triggered fetch starts and cleared in both callbacks, so reaching the
     * bottom again before the reply does not send a duplicate request.
     */
    boolean load=false;
    /**
     * True once the server returns a short page or an error; after that the pager is not
     * reattached when the search is closed.
     */
    boolean last_page = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_detail);

        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            kodest              = bundle.getString("kKodest");
            kodedp              = bundle.getString("kKodedp");
            namadp              = bundle.getString("kNamadp");
            kategori            = bundle.getString("kTipe");
            month               = bundle.getInt("kBulan");
            year                = bundle.getString("kTahun");
            nilaiItems          = bundle.getParcelableArrayList("kNilai");
        }else{
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }

        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);

        // Must run before initComponents, because it assigns iv_validasi, which initComponents
        // gives a click listener.
        initToolbar();

        rv_item = findViewById(R.id.rv_item);
        tv_site = findViewById(R.id.tv_site);
        tv_tipe = findViewById(R.id.tv_tipe);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_bulantahun = findViewById(R.id.tv_bulantahun);
        tv_departemen = findViewById(R.id.tv_departemen);
        search_view = findViewById(R.id.search_view);
        // Keeps the search box from taking focus, and so the keyboard, when the screen opens.
        search_view.setFocusable(false);

        initComponents();
    }

    private void initComponents() {
        if(kodest.equals("all")) tv_site.setText("ALL SITE");
        else tv_site.setText(kodest);

        if(kodedp.equals("all")) tv_departemen.setText("ALL DEPARTEMEN");
        else tv_departemen.setText(namadp);

        // The department label is shown only for the Cost category; other categories hide it.
        if(kategori.equals("Cost")) tv_departemen.setVisibility(View.VISIBLE);
        else tv_departemen.setVisibility(View.GONE);

        tv_tipe.setText("DATA "+ kategori.toUpperCase());


        tv_bulantahun.setText(LibHelper.convert_month(month)+" "+year);

        iv_validasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a second tap within one second returns without opening another dialog.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;

                String dept="";
                // The department name appears in the confirmation text only for Cost, matching the
                // header label rule above.
                if(kategori.equals("Cost")){
                    dept=namadp+" ";
                }

                String pesan = "Approve data aktual running " + kategori;
                pesan=LibHelper.toTitleCase(pesan)+ " Dept " + dept + " Site " + kodest.toUpperCase();

                alertDialog.setMessage(pesan+" "+ LibHelper.toTitleCase(LibHelper.convert_month(month))+" "+year+"?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        approve_data();
                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });

        // The adapter holds this same list, so the addAll in get_data and the clear in refresh
        // show up after notifyDataSetChanged.
        validasiItems.clear();
        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        validasiCostDetailAdapter = new ValidasiCostDetailAdapter(mContext, validasiItems, kategori, "running");
        rv_item.setAdapter(validasiCostDetailAdapter);

        // The pager is attached before the first request, so scrolling to the bottom of page one
        // can already fetch page two.
        scroll_data();
        get_data();
        search_data();
    }

    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query_text) {
                search_view.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query_text) {
                if(validasiCostDetailAdapter!=null) validasiCostDetailAdapter.getFilter().filter(query_text);
                if(validasiCostMonthlyAdapter!=null) validasiCostMonthlyAdapter.getFilter().filter(query_text);

                // Paging is detached while a filter is active, so reaching the bottom of a
                // filtered list fetches no new pages; the close button reattaches it.
                rv_item.clearOnScrollListeners();

                return true;
            }
        });

        // The close button is a platform view inside SearchView, so its id is looked up by name at
        // run time.
        int searchClose = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView img = (ImageView) search_view.findViewById(searchClose);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
                // Re-attaches paging that was removed when the query changed, unless it had ended.
                if (!last_page) scroll_data();
            }
        });
    }

    private void approve_data() {
        // Non-cancelable, so the user cannot act again until the request answers.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.save_validasi_plan(sharedBudget.getSpNik(),"ACTUAL", "running", kodest, kodedp, namadp, kategori, month, year)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loading.dismiss();
                        if (response.isSuccessful()){
                            try {
                                JSONObject jsonRESULTS = new JSONObject(response.body().string());
                                String pesan = jsonRESULTS.getString("message");
                                // The server sends error as a string, so only the exact text
                                // "false" counts as success; any other value shows the server
                                // message.
                                if(jsonRESULTS.getString("error").equals("false")) {

                                    Intent intent = new Intent();
                                    // The launching screen receives RESULT_OK only on this success
                                    // path; failures keep the user here with a dialog.
                                    setResult(RESULT_OK, intent);
                                    finish();

                                    Toast.makeText(mContext, pesan, Toast.LENGTH_LONG).show();
                                }else{
                                    MsgBox(pesan);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                MsgBox("Gagal "+e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                                MsgBox("Gagal "+e.getMessage());
                            }
                        } else {
                            MsgBox("Gagal " + response.code() + " " + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        loading.dismiss();
                        MsgBox("Koneksi internet bermasalah "+t.getMessage());
                    }
                });
    }

    private void scroll_data() {
        rv_item.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot scroll further down. Any
                // scroll-state change at the bottom therefore asks for the next page, unless a
                // fetch is already running.
                if(!recyclerView.canScrollVertically(1)){
                    if(!load){
                        load=true;
                        get_data();
                    }
                }
            }
        });
    }

    private void get_data() {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Sends the current window; start_page and end_page change only in the success branch
        // below, so a failed page is requested again with the same numbers.
        mApiService.get_plan_detail(sharedBudget.getSpNik(), "ACTUAL", "running", kodest, kodedp, kategori, tanggal, month, year, start_page, end_page)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        loading.dismiss();
                        load=false;
                        try {
                            // Retrofit gives a null body for non-2xx replies, so such a reply
                            // throws here and ends up in the generic catch dialog.
                            if (!response.body().isError()) {
                                ApiResponse resp = response.body();
                                validasiItems.addAll(Arrays.asList(resp.getValidasiItems()));

                                rv_item.setVisibility(View.VISIBLE);
                                tv_nodata.setVisibility(View.GONE);

                                validasiCostDetailAdapter.setTipe(kategori);
                                validasiCostDetailAdapter.notifyDataSetChanged();


                                // Paging stops when the last row's number falls short of end_page.
                                // For example, with the window 1..10, a last row of 7 sets
                                // last_page. A last row of 10 moves the window to 11..20.
                                int row = validasiItems.get(validasiItems.size() - 1).getRowNum();
                                if (end_page > row) {
                                    rv_item.clearOnScrollListeners();
                                    last_page = true;
                                } else {
                                    end_page = end_page + 10;
                                    start_page = start_page + 10;
                                }
                            } else {
                                // An error on the first page shows the no-data view. On later
                                // pages the rows already loaded stay, but paging stops in both
                                // cases.
                                if (start_page == 1) {
                                    rv_item.setVisibility(View.GONE);
                                    tv_nodata.setVisibility(View.VISIBLE);
                                }
                                rv_item.clearOnScrollListeners();
                                last_page = true;
                            }
                        } catch (Exception e) {
                            MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        loading.dismiss();
                        load=false;
                        // Only a failure of the first page replaces the list with the no-data
                        // view; later failures keep the loaded rows and leave the pager attached.
                        if (start_page == 1) {
                            rv_item.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                        MsgBox("Koneksi internet bermasalah : " + t.getMessage());
                    }
                });
    }

    /**
     * Shows a one-button dialog with the given text, using the same grow animation as the approval
     * confirmation.
     */
    public void MsgBox(String Msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        alertDialog.setMessage(Msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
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
        iv_validasi = toolbar.findViewById(R.id.iv_validasi);
        ImageView iv_refresh = toolbar.findViewById(R.id.iv_refresh);

        iv_home.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        iv_validasi.setVisibility(View.VISIBLE);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh empties the shared list and resets the window and end flag, then reloads
                // from page one.
                validasiItems.clear();
                validasiCostDetailAdapter.notifyDataSetChanged();
                start_page = 1;
                end_page = 10;
                last_page = false;
                // Cleared before scroll_data adds a listener again, so at most one pager is
                // attached and a bottom scroll sends a single request.
                rv_item.clearOnScrollListeners();
                scroll_data();
                get_data();
            }
        });

        // Only level-2 users see the approve icon, and not a FAT department user viewing Revenue.
        // This check overrides the VISIBLE set just above.
        if(sharedBudget.getSpLevel()==2) {
            if(sharedBudget.getSpDept().equals("FAT") && kategori.equals("Revenue")){
                iv_validasi.setVisibility(View.GONE);
            }else{
                iv_validasi.setVisibility(View.VISIBLE);
            }
        }else{
            iv_validasi.setVisibility(View.GONE);
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_title_bar.setText("Detail Closing Aktual Running".toUpperCase());
    }
}
