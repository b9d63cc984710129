/*
 * Shows the monthly plan items for one site, department, category, month and year taken from the
 * intent extras. It loads them from the API into a list that the search box filters, and lets
 * level-2 users approve the plan through a confirmation dialog. The filter fields are read by both
 * get_data and approve_data, and both share the loading dialog field. The extras must be read
 * before the toolbar is built, because its title and approve icon depend on plan and kategori. A
 * successful approval returns RESULT_OK to the caller and closes the screen.
 */
package com.cyvario.ebudget.fragment.validasiplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValidasiMonthActivity extends AppCompatActivity {

    BaseApiService mApiService;
    SharedBudget sharedBudget;
    DatabaseHelper dbHandler;
    Context mContext;

    ProgressDialog loading;

    RecyclerView rv_item;
    ValidasiCostMonthlyAdapter validasiCostAdapter;
    SearchView search_view;

    TextView tv_title_bar;
    TextView tv_site;
    TextView tv_tipe;
    TextView tv_nodata;
    TextView tv_tahun;
    TextView tv_departemen;
    ImageView iv_validasi;

    /**
     * Defaults used when no extras arrive; "all" is the value that initComponents turns into the
     * ALL SITE and ALL DEPARTEMEN labels.
     */
    String kodest = "all";
    String kodedp = "all";
    String kategori = "";
    String plan = "base";

    /**
     * Shown only when kodedp is not "all", and it is also sent to the server on approval.
     */
    String namadp = "ALL DEPARTEMEN";
    int month = 0;
    String year = "2020";

    ArrayList<ValidasiItem> validasiItems = new ArrayList<>();
    ArrayList<SiteItem> siteItems = new ArrayList<>();
    ArrayList<DepartemenItem> departemenItems = new ArrayList<>();

    SiteAdapter siteAdapter;
    DepartemenAdapter departemenAdapter;

    /**
     * Time of the last accepted tap on the approve icon, on the elapsedRealtime clock, used to
     * drop repeat taps.
     */
    private long mLastClickTime = 0;
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();








    /**
     * Builds the screen in a fixed order: extras, then helpers, then toolbar, then the other
     * views, and finally initComponents, which starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validasi_month);

        mContext = this;

        //get extras
        Bundle b = getIntent().getExtras();
        if (b != null) {
            kodest = b.getString("kKodest");
            kodedp = b.getString("kKodedp");
            namadp = b.getString("kNamadp");
            kategori = b.getString("kTipe");
            plan = b.getString("kPlan");
            month = b.getInt("kBulan");
            year = b.getString("kTahun");
            nilaiItems = b.getParcelableArrayList("kNilai");
        } else {
            MsgBox("Gagal Load Aktifitas Android");
            finish();
        }

        // These must exist before initToolbar, which reads the user level and department from
        // sharedBudget.
        dbHandler = new DatabaseHelper(mContext);
        mApiService = UtilsApi.getAPIService();
        sharedBudget = new SharedBudget(mContext);


        // Runs before initComponents because it assigns iv_validasi, which initComponents gives a
        // click listener.
        initToolbar();
        rv_item = (RecyclerView) findViewById(R.id.rv_item);
        tv_site = (TextView) findViewById(R.id.tv_site);
        tv_tipe = (TextView) findViewById(R.id.tv_tipe);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_tahun = (TextView) findViewById(R.id.tv_tahun);
        tv_departemen = (TextView) findViewById(R.id.tv_departemen);
        search_view = (SearchView) findViewById(R.id.search_view);
        // Keeps the search box from taking focus by itself.
        search_view.setFocusable(false);

        initComponents();
    }

    /**
     * Wires the toolbar icons: refresh reloads the data, back leaves the screen, home and lock are
     * hidden, and approve depends on the user level.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_title_bar = (TextView) toolbar.findViewById(R.id.tv_title);
        iv_validasi = (ImageView) toolbar.findViewById(R.id.iv_validasi);
        ImageView iv_home = (ImageView) toolbar.findViewById(R.id.iv_home);
        ImageView iv_back = (ImageView) toolbar.findViewById(R.id.iv_back);
        ImageView iv_refresh = (ImageView) toolbar.findViewById(R.id.iv_refresh);
        ImageView iv_lock = (ImageView) toolbar.findViewById(R.id.iv_lock);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                get_data();
            }
        });

        iv_home.setVisibility(View.GONE);
        iv_lock.setVisibility(View.GONE);
        iv_back.setVisibility(View.VISIBLE);


        // validation icon only for level 2 users, except FAT on revenue data
        if (sharedBudget.getSpLevel() == 2) {
            // For example, a level-2 FAT user sees the approve icon on Cost data but not on
            // Revenue data. Any level other than 2 never sees it.
            if (sharedBudget.getSpDept().equals("FAT") && kategori.equals("Revenue")) {
                iv_validasi.setVisibility(View.GONE);
            } else {
                iv_validasi.setVisibility(View.VISIBLE);
            }
        } else {
            iv_validasi.setVisibility(View.GONE);
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Any plan value other than "base" gets the Running title.
        if (plan.equals("base")) {
            tv_title_bar.setText("Monthly Validasi Plan Base".toUpperCase());
        } else {
            tv_title_bar.setText("Monthly Validasi Plan Running".toUpperCase());
        }
    }

    /**
     * Fills the header labels from the extras, attaches the approve dialog, then loads the data
     * and enables search.
     */
    private void initComponents() {
        if (kodest.equals("all")) {
            tv_site.setText("ALL SITE");
        } else {
            tv_site.setText(kodest);
        }

        if (kodedp.equals("all")) {
            tv_departemen.setText("ALL DEPARTEMEN");
        } else {
            tv_departemen.setText(namadp);
        }

        // The department label only matters for Cost, which is also the only category whose
        // approval message names a department.
        if (kategori.equals("Cost")) {
            tv_departemen.setVisibility(View.VISIBLE);
        } else {
            tv_departemen.setVisibility(View.GONE);
        }

        tv_tipe.setText("Data " + kategori.toUpperCase());
        tv_tahun.setText(LibHelper.convert_month(month) + " " + year);


        iv_validasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps less than 1000 ms after the last accepted tap are ignored. Only accepted
                // taps reset the clock, so two taps 600 ms apart open a single dialog.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();


                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;

                String dp = "";
                if (kategori.equals("Cost")) {
                    dp = " Dept " + namadp;
                }

                // The text names plan, category, the department when the category is Cost, and the
                // site. A base plan is approved for the whole year, so only the year is added. Any
                // other plan also names the month.
                String msg = LibHelper.toTitleCase("Approve data plan " + plan + " "+ kategori) + dp + " Site " + kodest.toUpperCase();
                if (plan.equals("base")) {
                    msg += " " + year + "?";
                } else {
                    msg += " " + LibHelper.toTitleCase(LibHelper.convert_month(month)) + " " + year + "?";
                }
                dialog.setMessage(msg);
                // Only the Ya button triggers approve_data. Batal just closes the dialog.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                approve_data();
                            }
                        });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Batal",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                dialog.show();
            }
        });


        // search_data can run before any data arrives because its listener checks that the adapter
        // exists.
        get_data();
        search_data();
    }

    /**
     * Sends the approval for the current filters with the user's NIK. The reply is read as JSON
     * with "message" and "error" fields.
     */
    private void approve_data() {
        // The dialog cannot be cancelled by the user, so every path of both callbacks dismisses
        // it.
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.save_validasi_plan(sharedBudget.getSpNik(), "PLAN", plan, kodest, kodedp, namadp, kategori, month, year).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading.dismiss();
                // Only a 2xx reply is parsed; any other status is shown with its code.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonResult = new JSONObject(response.body().string());
                        String pesan = jsonResult.getString("message");
                        // Success is detected by comparing the "error" field's text with "false".
                        // Any other value shows the server message in a dialog and keeps the
                        // screen open.
                        if (jsonResult.getString("error").equals("false")) {
                            // RESULT_OK tells the calling screen that the plan was approved. The
                            // toast is still shown after finish because it uses the
                            // application-level toast queue.
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);
                            finish();
                            Toast.makeText(mContext, pesan, Toast.LENGTH_LONG).show();
                        } else {
                            MsgBox(pesan);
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
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading.dismiss();
                Log.e("debug", "onFailure: ERROR > " + t.toString());
                MsgBox("Koneksi internet bermasalah " + t.getMessage());
            }
        });
    }

    /**
     * Every change of text is passed to the adapter's filter, so the list narrows as the user
     * types.
     */
    private void search_data() {
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search_view.clearFocus();
                // Returning false leaves the submit to SearchView's default handling after focus
                // is dropped.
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

        // Looks up the platform's own close button by its system id to replace its click
        // behaviour.
        int searchCloseButtonId = search_view.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);

        ImageView closeButton = (ImageView) search_view.findViewById(searchCloseButtonId);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also reaches onQueryTextChange, which refilters with an empty
                // string and shows the full list again before the view collapses to its icon.
                search_view.clearFocus();
                search_view.setQuery("", false);
                search_view.setIconified(true);
            }
        });
    }

    /**
     * Loads the items for the current filters. It runs on start and on each refresh, replacing the
     * list and the adapter each time.
     */
    private void get_data() {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.get_plan_month(sharedBudget.getSpNik(),
                "PLAN",
                plan,
                kodest,
                kodedp,
                kategori,
                month,
                year).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                loading.dismiss();
                try {
                    // Any exception in this block, including the null body Retrofit gives for a
                    // non-2xx reply, is caught below and shown as a message.
                    if (!response.body().isError()) {
                        ApiResponse apiResponse = response.body();
                        validasiItems.clear();
                        // The list field is replaced by a fresh list from the response array, and
                        // the new adapter is built on that list. Any search filter typed before
                        // the refresh no longer applies to the new adapter.
                        validasiItems = new ArrayList<>(Arrays.asList(apiResponse.getValidasiItems()));
                        rv_item.setLayoutManager(new LinearLayoutManager(mContext));
                        validasiCostAdapter = new ValidasiCostMonthlyAdapter(mContext, validasiItems, kategori,plan,"PLAN","VALIDASI");
                        rv_item.setAdapter(validasiCostAdapter);

                        rv_item.setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                    } else {
                        // An error flag from the server is treated as no data: the list is hidden
                        // and the empty-state text is shown.
                        rv_item.setVisibility(View.GONE);
                        tv_nodata.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                loading.dismiss();
                // A network failure clears the view the same way as an empty result before the
                // message appears.
                rv_item.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }

    /**
     * Shows a message in a dialog with a single OK button and the grow animation. All errors in
     * this screen are reported through it.
     */
    public void MsgBox(String message) {
        AlertDialog altdial = new AlertDialog.Builder(mContext).create();

        altdial.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        altdial.setMessage(message);
        altdial.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        altdial.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK coming back for request 990 is passed on, so this screen also closes and
        // reports RESULT_OK to its own caller.
        if (requestCode == 990) {
            if (resultCode == RESULT_OK) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }
}
