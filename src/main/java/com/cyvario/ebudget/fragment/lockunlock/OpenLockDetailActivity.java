/*
 * Lists the detail rows behind one lock record page by page, and lets a permitted user open
 * (unlock) that record on the server. onCreate reads the record's identifiers from the Intent
 * extras, binds the views and calls initComponents, which builds the adapter, attaches the
 * bottom-of-list scroll listener and fetches the first page through get_data. The paging state
 * (start_page, end_page, last_page, load) is shared by get_data, the scroll listener, the refresh
 * icon and the search close button. Confirming the lock dialog calls open_data, which on success
 * returns RESULT_OK to the calling screen and finishes.
 */
package com.cyvario.ebudget.fragment.lockunlock;

import android.app.Activity;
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
import com.cyvario.ebudget.adapter.OpenLockDetailAdapter;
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

public class OpenLockDetailActivity extends AppCompatActivity {
    Context mContext;
    BaseApiService mApiService;
    SharedBudget sharedBudget;
    DatabaseHelper dbHandler;
    ProgressDialog loading;
    TextView tv_title_bar, tv_departemen, tv_bulantahun, tv_site, tv_tipe, tv_nodata;
    RecyclerView rv_item;
    ImageView iv_lock;
    SearchView search_view;

    /**
     * Defaults that the Intent extras overwrite. kodest and kodedp use the value "all" to mean
     * every site or every department, which initComponents shows as ALL SITE or ALL DEPARTEMEN.
     */
    String nodoc ="No Doc. ",kodest="",kodedp="",kategori="",cluster="",plan="",namadp="",modul="";
    int month = 0;
    String year = "0";
    /**
     * The window of row numbers sent to the server for the next page. It is 10 rows wide and moves
     * forward by 10 after each full page, so the requests go 1–10, then 11–20, and so on.
     */
    int start_page=1,end_page=10;
    ArrayList<ValidasiItem> validasiItems =new ArrayList<>();
    ArrayList<NilaiItem> nilaiItems =new ArrayList<>();
    OpenLockDetailAdapter openLockDetailAdapter;
    /**
     * Time of the last accepted tap on the lock icon, in elapsedRealtime milliseconds, used to
     * drop repeat taps.
     */
    private long mLastClickTime = 0;
    /**
     * load is set by the scroll listener before it fetches and is cleared in both get_data
     * callbacks. Repeated bottom-of-list scroll events therefore cannot start a second request
     * while one is running.
     */
    boolean load=false;
    /**
     * Set once the server returns a short page. While it is true, the search close button does not
     * attach the paging listener again.
     */
    boolean last_page = false;
    /**
     * Stays 0 in this class and is sent as the tanggal argument of every get_lock_detail request.
     */
    int tanggal=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_detail);
        mContext = OpenLockDetailActivity.this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nodoc= extras.getString("kNodoc");
            kodest= extras.getString("kKodest");
            kodedp= extras.getString("kKodedp");
            namadp= extras.getString("kNamadp");
            kategori= extras.getString("kTipe");
            plan= extras.getString("kPlan");
            // getInt returns 0 when kBulan is absent, which matches the field's default.
            month= extras.getInt("kBulan");
            year= extras.getString("kTahun");
            modul= extras.getString("kModul");
            nilaiItems = extras.getParcelableArrayList("kNilai");
        }else {
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }

        dbHandler= new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget= new SharedBudget(mContext);
        initToolbar();

        rv_item =findViewById(R.id.rv_item);
        tv_site = findViewById(R.id.tv_site);
        tv_tipe = findViewById(R.id.tv_tipe);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_bulantahun = findViewById(R.id.tv_bulantahun);
        tv_departemen = findViewById(R.id.tv_departemen);
        search_view = findViewById(R.id.search_view);
        // Keeps the search box from taking focus as soon as the screen opens.
        search_view.setFocusable(false);
        // initComponents writes to the views bound above and starts the first fetch, so it has to
        // run after every findViewById.
        initComponents();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView iv_home = (ImageView) toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        tv_title_bar=(TextView) toolbar.findViewById(R.id.tv_title);
        iv_lock =(ImageView) toolbar.findViewById(R.id.iv_lock);
        ImageView iv_refresh =(ImageView) toolbar.findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh empties the list and notifies the adapter before it resets the window,
                // so the old rows disappear at once. It removes all scroll listeners before
                // scroll_data adds one, because scroll_data adds a listener rather than replacing
                // it. Without that, each refresh would stack another listener that fires get_data.
                validasiItems.clear();
                openLockDetailAdapter.notifyDataSetChanged();
                start_page = 1;
                end_page = 10;
                last_page = false;
                rv_item.clearOnScrollListeners();
                scroll_data();
                get_data();
            }
        });
        iv_home.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);
        // The lock icon is shown only to level-2 users. The exception is a FAT-department user
        // viewing Revenue data, who does not get the icon.
        if(sharedBudget.getSpLevel() == 2) {
            if (sharedBudget.getSpDept().equals("FAT") && kategori.equals("Revenue")) {
                iv_lock.setVisibility(View.GONE);
            }else{
                iv_lock.setVisibility(View.VISIBLE);
            }
        }else{
            iv_lock.setVisibility(View.GONE);
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_title_bar.setText(("Detail Open Lock "+ modul+" "+plan).toUpperCase());
    }

    private void initComponents(){
        // Shows the "all" value as ALL SITE; any other value is shown as the raw site code.
        if(kodest.equals("all")){
            tv_site.setText("ALL SITE");
        }else{
            tv_site.setText(kodest);
        }
        if(kodedp.equals("all")){
            tv_departemen.setText("ALL DEPARTEMEN");
        }else {
            tv_departemen.setText(namadp);
        }
        // The department line appears only for Cost. The confirmation dialog also names the
        // department only for Cost.
        if(kategori.equals("Cost")){
            tv_departemen.setVisibility(View.VISIBLE);
        }else {
            tv_departemen.setVisibility(View.GONE);
        }
        tv_tipe.setText(("Data "+kategori).toUpperCase());
        tv_bulantahun.setText(LibHelper.convert_month(month)+" "+year);

        iv_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that comes less than 1000 ms after the last accepted one. For
                // example, taps at 5000 ms and 5600 ms open only one dialog, while a tap at 6100
                // ms would be accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
                final String dept;
                if(kategori.equals("Cost")){
                    dept=" Dept "+namadp;
                }else{
                    dept="";
                }

                // The dialog text is a title-cased prefix, then the department (Cost only), then
                // the site. A "base" plan ends with the year alone; any other plan ends with the
                // title-cased month name and the year.
                String msg_dialog =LibHelper.toTitleCase("Open lock data "+modul+" "+plan+" "+kategori )+dept+" Site "+kodest;
                if(plan.equals("base")){
                    msg_dialog = msg_dialog+" "+year+"?";
                }else{
                    msg_dialog = msg_dialog+" "+LibHelper.toTitleCase(LibHelper.convert_month(month))+" "+year+"?";
                }
                dialog.setMessage(msg_dialog);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        open_data();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The adapter gets this same list object, so later addAll calls followed by
        // notifyDataSetChanged show up in the list without building a new adapter.
        validasiItems.clear();
        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
        openLockDetailAdapter = new OpenLockDetailAdapter(mContext,validasiItems,kategori,plan);
        rv_item.setAdapter(openLockDetailAdapter);
        // The listener is attached before the first fetch, so scrolling to the bottom can request
        // page two as soon as page one arrives.
        scroll_data();
        get_data();
        search_data();
    }

    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search_view.clearFocus();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                if (openLockDetailAdapter != null) {
                    // Filtering is done by the adapter over the loaded rows. While a query is
                    // typed, all scroll listeners are removed so that reaching the bottom does not
                    // load more pages into the filtered view.
                    openLockDetailAdapter.getFilter().filter(newText);

                }
                rv_item.clearOnScrollListeners();
                return true;
            }

        });

        // SearchView does not expose its clear button, so the button is looked up by its platform
        // id name.
        int closeButtonId = search_view.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButtonImage = (ImageView) search_view.findViewById(closeButtonId);
        closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_view.clearFocus();
                search_view.setQuery("",false);
                search_view.setIconified(true);
                // Paging resumes after the search is cleared only if more pages remain.
                if (!last_page) scroll_data();
            }
        });
    }

    private void open_data(){
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        // Sends the user's NIK from SharedBudget together with the record's identifiers and nodoc.
        mApiService.open_lock(
                sharedBudget.getSpNik(),
                modul,plan,
                kodest,
                kodedp,
                kategori,
                month,
                year,
                nodoc
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading.dismiss();
                try {
                    // A non-2xx response is shown to the user with its status code.
                    if (response.isSuccessful()) {
                        try {
                            // The body must be JSON with string fields "message" and "error". If
                            // either key is missing, getString throws a JSONException, which is
                            // shown in a dialog. The record counts as opened only when error is
                            // the literal string "false".
                            JSONObject jResult = new JSONObject(response.body().string());
                            String message =jResult.getString("message");

                            String error=jResult.getString("error");
                            if(error.equals("false")){
                                Intent intent = new Intent();
                                // The result is set before finish() so that the calling screen
                                // receives RESULT_OK.
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }else{
                                MsgBox(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MsgBox("Gagal " + e.getMessage());

                        } catch (IOException e) {
                            e.printStackTrace();
                            MsgBox("Gagal " + e.getMessage());
                        }
                    } else {
                        MsgBox("Gagal " + response.code() + " " + response.message());
                    }
                }catch (Exception e) {
                    MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading.dismiss();
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }

    /**
     * A dialog with one OK button, used for every error and server message on this screen.
     */
    public void MsgBox(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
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

    private void scroll_data() {
        rv_item.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) returns false once the list cannot scroll further down,
                // so the next page is requested only at the bottom and only when no request is
                // running.
                if (!recyclerView.canScrollVertically(1) && !load) {
                    load = true;
                    get_data();
                }
            }
        });
    }

    /**
     * Each call appends the next page to validasiItems. The refresh icon clears the list and the
     * paging window first, so it reloads from row 1.
     */
    private void get_data(){
        // The progress dialog cannot be cancelled, so the user waits for each page to finish
        // loading.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.get_lock_detail(
                sharedBudget.getSpNik(),
                modul,plan,
                kodest,kodedp,
                kategori,
                tanggal,
                month,
                year,
                start_page,end_page
        ).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                load=false;
                try {
                    // A null body, such as from a non-2xx response, throws here and reaches the
                    // catch block, which shows an error dialog.
                    if(!response.body().isError()){
                        ApiResponse baseApiResponse = response.body();
                        validasiItems.addAll(Arrays.asList(baseApiResponse.getValidasiItems()));
                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                        openLockDetailAdapter.setTipe(kategori);
                        openLockDetailAdapter.notifyDataSetChanged();
                        // The last row's number shows whether the server filled the window.
                        // Example: with window 11–20 and a last row number of 17, 20 > 17, so this
                        // is the last page and the scroll listener is removed. With a last row
                        // number of 20, the window moves to 21–30.
                        int maxRow=validasiItems.get(validasiItems.size()-1).getRowNum();
                        if(end_page > maxRow ){
                            rv_item.clearOnScrollListeners();
                            last_page = true;
                        }else{
                            end_page+=10;
                            start_page+=10;
                        }
                    }else{
                        // A server-side error hides the list only on the first page; rows from
                        // earlier pages stay.
                        if (start_page == 1) {
                            rv_item.setVisibility(View.GONE);
                            tv_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e) {
                    MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                }
            }
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loading.dismiss();
                load=false;
                // A network failure follows the same rule: the empty state is shown only if
                // nothing has loaded yet.
                if (start_page == 1) {
                    rv_item.setVisibility(View.GONE);
                    tv_nodata.setVisibility(View.VISIBLE);
                }
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }
}
