/*
 * Shows one row per budget header (month, year and site) and, when a row's detail icon is tapped,
 * opens a dialog that loads that header's budget values from the API and lets the user approve or
 * reject them. The request used to load the values depends on the level given to the constructor:
 * "PM" uses the PM endpoint, while "BOM" and "BOD" also send the document number and the user's
 * NIK. The loaded values are kept in nilaiItems, which is shared by the detail dialog, the approve
 * and reject buttons and simpan_data, which posts the decision and on success reopens MenuActivity
 * on its approval module. A filter narrows the rows by site code or name.
 */
package com.cyvario.ebudget.adapter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.MenuActivity;
import com.cyvario.ebudget.R;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.LibHelper;
import com.cyvario.ebudget.lib.SharedBudget;
import com.cyvario.ebudget.retro.ApiResponse;
import com.cyvario.ebudget.retro.BaseApiService;
import com.cyvario.ebudget.retro.UtilsApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows itemListFilter, the currently filtered view of itemList; both start as the same list, and
 * getFilter swaps only itemListFilter.
 */
public class AgreementHeaderAdapter extends RecyclerView.Adapter<AgreementHeaderAdapter.ViewHolder> implements Filterable {

    FragmentActivity mContext;
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    /**
     * Holds the values of the dialog opened most recently: cleared when a dialog opens, replaced
     * when its reply arrives, and read by the approve and reject buttons at click time.
     */
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();
    BaseApiService mApiService;
    /**
     * Picks the detail endpoint in get_data and whether add_data_nilai stops after the "EBITDA PM"
     * row; only "PM", "BOM" and "BOD" lead to a request.
     */
    String level = "PM";
    /**
     * Kept as a field so the save callbacks can dismiss the progress dialog that simpan_data
     * opened.
     */
    ProgressDialog loading;
    SharedBudget sharedBudget;
    /**
     * A single timestamp shared by the row icons and by the approve, reject and submit buttons, so
     * a click on any of them within 1000 ms of another guarded click is ignored.
     */
    private long mLastClickTime = 0;

    public AgreementHeaderAdapter(FragmentActivity context, ArrayList<ValidasiItem> data, String cLevel) {
        mContext = context;
        itemList = data;
        // Both fields point to the same list, so an empty filter key restores exactly this list.
        itemListFilter = data;
        mApiService = UtilsApi.getAPIService();
        level = cLevel;
        sharedBudget = new SharedBudget(mContext);
    }

    public ArrayList<ValidasiItem> getItemList() {
        return itemListFilter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agreement_header, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // val and position are captured by the click listener below, so the dialog always opens
        // for the item bound here.
        final ValidasiItem val = itemListFilter.get(position);

        String headerBudget = LibHelper.convert_month(val.getBulan()) + " " + val.getTahun();
        holder.tv_tahun.setText(headerBudget);

        // The site line is the literal "SITE " followed by the site code.
        holder.tv_site.setText("SITE " + val.getKodeST());

        holder.iv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                get_data(val, holder.iv_detail, position);
            }
        });


    }

    /**
     * Builds and shows the detail dialog first, with the values area and buttons hidden, then
     * fires the request, so the dialog shows its loading text until the reply arrives. Approve and
     * reject both confirm that nilaiItems is non-empty and then call simpan_data with this dialog,
     * so it can be closed once the save succeeds.
     */
    private void get_data(ValidasiItem val, ImageView imgDetail, int position) {
        final Dialog dialogdata = new Dialog(mContext);
        dialogdata.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogdata.setContentView(R.layout.dialog_agreement);
        dialogdata.setCanceledOnTouchOutside(false);
        // A dim amount of 0 keeps the screen behind the dialog undarkened; the window wraps its
        // content and is centred.
        dialogdata.getWindow().setDimAmount(0);
        WindowManager.LayoutParams lp = dialogdata.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogdata.getWindow().setAttributes(lp);
        dialogdata.show();

        // Emptied before the request so that approving or rejecting before the reply arrives
        // reports "Nilai budget gagal didapatkan" instead of sending values from an earlier
        // header.
        nilaiItems.clear();

        TextView tv_loading = dialogdata.findViewById(R.id.tv_loading);

        ImageView ivClose = dialogdata.findViewById(R.id.iv_close);
        TextView tvTitle = dialogdata.findViewById(R.id.tv_title);
        LinearLayout lnr_button = dialogdata.findViewById(R.id.lnr_button);
        LinearLayout lnr_nilai = dialogdata.findViewById(R.id.lnr_nilai);
        Button btnApprove = dialogdata.findViewById(R.id.btn_approve);
        Button btnReject = dialogdata.findViewById(R.id.btn_reject);

        // Kept hidden until a successful reply, so the buttons cannot be pressed while no values
        // are shown.
        lnr_nilai.setVisibility(View.GONE);
        lnr_button.setVisibility(View.GONE);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogdata.dismiss();
            }
        });

        String headTitle = "Agreement Budget Plan Site " + val.getKodeST() +
                " Bulan " + LibHelper.convert_month(val.getBulan()) + " Tahun " + val.getTahun();
        tvTitle.setText(headTitle);

        lnr_nilai.removeAllViews();

        // If the level is neither "PM", "BOM" nor "BOD", no request is sent and the dialog keeps
        // only its loading text.
        if (level.equals("PM")) {
            mApiService.get_agreement_header_detail_pm("PLAN", val.getKodeST(),
                    val.getBulan(), val.getTahun()
            ).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    // A late reply for a dialog already closed must not replace the values of
                    // the header opened since.
                    if (!dialogdata.isShowing()) return;
                    try {
                        // Retrofit gives a null body for a non-2xx reply, so the
                        // NullPointerException lands in the catch and is shown through MsgBox.
                        if (!response.body().isError()) {
                            ApiResponse resp = response.body();
                            // Copied into a new ArrayList so nilaiItems can grow and be cleared,
                            // which the fixed-size list from Arrays.asList does not allow.
                            nilaiItems = new ArrayList<>(Arrays.asList(resp.getNilaiItems()));

                            add_data_nilai(nilaiItems, lnr_nilai);

                            tv_loading.setVisibility(View.GONE);
                            lnr_nilai.setVisibility(View.VISIBLE);
                            lnr_button.setVisibility(View.VISIBLE);

                        } else {
                            tv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText("Tidak ada data detail agreement");
                            lnr_nilai.setVisibility(View.GONE);
                            lnr_button.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText("Gagal Load Data " + t.getMessage());
                    lnr_nilai.setVisibility(View.GONE);
                    lnr_button.setVisibility(View.GONE);
                }
            });
        } else if (level.equals("BOM") || level.equals("BOD")) {
            // A missing document number is sent as an empty string rather than null.
            String nodoc_db = (val.getNodoc() != null) ? val.getNodoc() : "";
            mApiService.get_agreement_header_detail_bom(
                    nodoc_db, sharedBudget.getSpNik(), "PLAN",
                    val.getKodeST(), val.getBulan(), val.getTahun(), level).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    // A late reply for a dialog already closed must not replace the values of
                    // the header opened since.
                    if (!dialogdata.isShowing()) return;
                    try {
                        if (!response.body().isError()) {
                            ApiResponse resp = response.body();
                            nilaiItems = new ArrayList<>(Arrays.asList(resp.getNilaiItems()));

                            add_data_nilai(nilaiItems, lnr_nilai);

                            tv_loading.setVisibility(View.GONE);
                            lnr_nilai.setVisibility(View.VISIBLE);
                            lnr_button.setVisibility(View.VISIBLE);

                        } else {
                            tv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText("Tidak ada data detail agreement");
                            lnr_nilai.setVisibility(View.GONE);
                            lnr_button.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                    tv_loading.setVisibility(View.VISIBLE);
                    tv_loading.setText("Gagal Load Data " + t.getMessage());
                    lnr_nilai.setVisibility(View.GONE);
                    lnr_button.setVisibility(View.GONE);
                }
            });
        }

        // Approval asks for a YA/TIDAK confirmation and, on YA, saves with status 2 and an empty
        // reason.
        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (nilaiItems.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Yakin approve data budget ini ?");
                    builder.setNegativeButton("TIDAK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton("YA",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    simpan_data(val, nilaiItems, position, 2, "", dialogdata);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    MsgBox("Nilai budget gagal didapatkan");
                }
            }
        });

        // Reject opens a second dialog that asks for a reason. Because this click sets
        // mLastClickTime, a submit tapped within a second of the dialog opening is ignored.
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                final Dialog dialogReject = new Dialog(mContext);
                dialogReject.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogReject.setContentView(R.layout.dialog_reject_agreement);
                dialogReject.setCanceledOnTouchOutside(false);
                dialogReject.getWindow().setDimAmount(0);
                WindowManager.LayoutParams lp = dialogReject.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialogReject.getWindow().setAttributes(lp);
                dialogReject.show();

                ImageView ivBack = dialogReject.findViewById(R.id.iv_back);
                EditText et_keterangan = dialogReject.findViewById(R.id.et_keterangan);
                Button btnSubmit = dialogReject.findViewById(R.id.btn_reject);

                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogReject.dismiss();
                    }
                });

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String keterangan = et_keterangan.getText().toString().trim();
                        // A blank reason (after trim) is refused before the click throttle is
                        // checked, so the refused attempt does not start a new one-second wait.
                        if (keterangan.isEmpty()) {
                            et_keterangan.setError("Wajib memberikan alasan reject budget");
                            et_keterangan.requestFocus();
                            return;
                        }

                        // Preventing multiple clicks, using threshold of 1 second
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();

                        if (nilaiItems.size() > 0) {
                            dialogReject.dismiss();
                            // Rejection is saved with status 1 and the reason typed; the reject
                            // dialog is closed first and the detail dialog is closed only after
                            // the save succeeds.
                            simpan_data(val, nilaiItems, position, 1, keterangan, dialogdata);
                        } else {
                            MsgBox("Nilai budget gagal didapatkan");
                        }
                    }
                });
            }
        });
    }

    /**
     * Splits the values into four parallel lists (name, value, unit, percentage), so index i in
     * each list describes the same item. It then posts them with the header's site, month, year
     * and document number, the user's level and NIK, the status and the reason. A progress dialog
     * blocks the screen until the reply or failure arrives.
     */
    private void simpan_data(ValidasiItem val, ArrayList<NilaiItem> finalNilaiItems, final int position,
                             int status, String keterangan, Dialog dialogdata) {
        List<String> dataNama_nilai = new ArrayList<>();
        List<String> dataNilai_nilai = new ArrayList<>();
        List<String> dataUnit_nilai = new ArrayList<>();
        List<String> dataPersentase_nilai = new ArrayList<>();

        for (int i = 0; i < finalNilaiItems.size(); i++) {
            dataNama_nilai.add(finalNilaiItems.get(i).getStrName());
            dataNilai_nilai.add(finalNilaiItems.get(i).getNilai());
            dataUnit_nilai.add(finalNilaiItems.get(i).getUnit());
            dataPersentase_nilai.add(finalNilaiItems.get(i).getPersentase());
        }

        // Indeterminate and not cancelable, so the user cannot leave it while the save is in
        // flight.
        loading = ProgressDialog.show(mContext, null, "Simpan Data Agreement...", true, false);
        String nodoc_db = (val.getNodoc() != null) ? val.getNodoc() : "";
        // This local level shadows the field and is derived from the stored user level. For
        // example, level 5 is sent as "BOM", 6 as "BOD", and any other level as "PM SITE " plus
        // the user's site code.
        String level = "PM SITE " + sharedBudget.getSpSite();
        if (sharedBudget.getSpLevel() == 5) {
            level = "BOM";
        } else if (sharedBudget.getSpLevel() == 6) {
            level = "BOD";
        }
        mApiService.save_agreement_budget(
                nodoc_db, sharedBudget.getSpLevel(), sharedBudget.getSpNik(), dataNama_nilai
                , dataNilai_nilai, dataUnit_nilai, dataPersentase_nilai, "PLAN",
                val.getKodeST(), keterangan, status, val.getBulan(), val.getTahun(), level
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, Response<ResponseBody> response) {
                loading.dismiss();
                // A non-2xx reply is shown with its status code.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonRESULTS = new JSONObject(response.body().string());
                        String pesan = jsonRESULTS.getString("message");
                        // JSONObject.getString coerces a JSON boolean to text, so both "false" and
                        // false count as success here.
                        if (jsonRESULTS.getString("error").equals("false")) {
                            dialogdata.dismiss();
                            // On success this screen is finished and MenuActivity is started with
                            // kModul "APPROVAL", and the server's message is shown as a toast.
                            mContext.finish();
                            Intent mIntent = new Intent(mContext, MenuActivity.class);
                            mIntent.putExtra("kModul", "APPROVAL");
                            mContext.startActivity(mIntent);
                            Toast.makeText(mContext, pesan, Toast.LENGTH_LONG).show();
                        } else {
                            // Otherwise the server's message is shown in a dialog, and the detail
                            // dialog stays open so the user can try again.
                            MsgBox(pesan);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                    } catch (IOException e) {
                        e.printStackTrace();
                        MsgBox("Terjadi masalah dalam aplikasi : " + e.getMessage());
                    }
                } else {
                    MsgBox("Gagal " + response.code() + " " + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                loading.dismiss();
                MsgBox("Koneksi internet bermasalah : " + t.getMessage());
            }
        });
    }

    /**
     * Appends one horizontal row per value to lnr_nilai: a label that takes the spare width
     * (weight 1) and a value text after it. At level "PM", the loop stops right after the "EBITDA
     * PM" row, so any values after it are not shown.
     */
    private void add_data_nilai(ArrayList<NilaiItem> data_nilai, LinearLayout lnr_nilai) {
        for (int i = 0; i < data_nilai.size(); i++) {
            TextView tv_strName = new TextView(mContext);
            LinearLayout.LayoutParams lp_strName = new LinearLayout.LayoutParams(WRAP_CONTENT,
                    WRAP_CONTENT, 1.0f);
            tv_strName.setLayoutParams(lp_strName);
            // ContextCompat.getColor is used from API 23 on, and the older Resources.getColor
            // before that; both give the same colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tv_strName.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
            } else {
                tv_strName.setTextColor(mContext.getResources().getColor(R.color.grey_40));
            }
            tv_strName.setTextSize(12f);
            // The "EBITDA PM" item is labelled just "EBITDA" on screen, but simpan_data still
            // sends the original name.
            if (data_nilai.get(i).getStrName().equals("EBITDA PM")) {
                tv_strName.setText("EBITDA");
            } else {
                tv_strName.setText(data_nilai.get(i).getStrName());
            }

            TextView tv_nilai = new TextView(mContext);
            LinearLayout.LayoutParams lp_nilai = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            tv_nilai.setLayoutParams(lp_nilai);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tv_nilai.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
            } else {
                tv_nilai.setTextColor(mContext.getResources().getColor(R.color.grey_40));
            }
            tv_nilai.setTextSize(12f);
            String nilai = data_nilai.get(i).getNilai();

            // Rupiah goes before the number and other units after it. For example, value "1.500"
            // with unit "Rp" and percentage "12" shows "Rp 1.500 (12%)", while "30" with unit
            // "Ton" and an empty percentage shows "30 Ton".
            if (data_nilai.get(i).getUnit().equals("Rp")) {
                tv_nilai.setText(data_nilai.get(i).getUnit() + " " + nilai);
            } else {
                tv_nilai.setText(nilai + " " + data_nilai.get(i).getUnit());
            }

            if (!data_nilai.get(i).getPersentase().equals("")) {
                tv_nilai.append(" (" + data_nilai.get(i).getPersentase() + "%)");
            }

            LinearLayout lnr_data = new LinearLayout(mContext);
            LinearLayout.LayoutParams lp_data = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            lp_data.setMargins(0, 10, 0, 5);
            lnr_data.setLayoutParams(lp_data);
            lnr_data.setOrientation(LinearLayout.HORIZONTAL);
            lnr_data.addView(tv_strName);
            lnr_data.addView(tv_nilai);
            lnr_nilai.addView(lnr_data);
            if (level.equals("PM")) {
                if (data_nilai.get(i).getStrName() != null && data_nilai.get(i).getStrName().equals("EBITDA PM")) {
                    break;
                }
            }
        }
    }

    /**
     * Shows the message in a dialog with a single OK button that only dismisses it; the grow
     * animation is set on the window before it is shown.
     */
    public void MsgBox(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        alertDialog.show();
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to the constructor.
        if (itemListFilter == null) {
            return 0;
        }
        return itemListFilter.size();
    }

    @Override
    public Filter getFilter() {
        // Filtering runs on a worker thread, and publishResults runs on the main thread, where the
        // new list is swapped in.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Key = charSequence.toString();
                ArrayList<ValidasiItem> result;
                // An empty key returns the unfiltered list itself rather than a copy.
                if (Key.isEmpty()) {
                    result = itemList;
                } else {
                    ArrayList<ValidasiItem> filteredList = new ArrayList<>();
                    for (ValidasiItem row : itemList) {
                        // Rows without a name are matched on site code only. For example, key "ab"
                        // matches a row with site code "XAB1", whatever its name.
                        if (row.getNamaDP() != null) {
                            if (row.getNamaDP().toLowerCase().contains(Key.toLowerCase()) ||
                                    row.getKodeST().toLowerCase().contains(Key.toLowerCase())) {
                                filteredList.add(row);
                            }
                        } else {
                            if (row.getKodeST().toLowerCase().contains(Key.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces only the shown list; itemList stays intact for the next filter pass.
                itemListFilter = (ArrayList<ValidasiItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the row's month/year text, site text and detail icon so binding needs no view
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tahun, tv_site;
        ImageView iv_detail;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_tahun = itemView.findViewById(R.id.tv_tahun);
            tv_site = itemView.findViewById(R.id.tv_site);
            iv_detail = itemView.findViewById(R.id.iv_detail);
        }
    }
}
