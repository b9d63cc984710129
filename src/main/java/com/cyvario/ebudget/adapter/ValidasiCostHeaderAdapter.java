/*
 * Shows one validation header per item in a RecyclerView, each with a block of name/value rows.
 * Each header also has a button that opens a detail screen and a button that asks for confirmation
 * before posting an approval or closing to the API. tipe, plan and modul are fixed at construction
 * and steer the layout, the screen that opens, the dialog text and the request sent. After a
 * successful approval the adapter calls get_data on its hosting ValidasiHeaderActivity or
 * ClosingHeaderActivity, so the Context passed in must be that activity for the list to reload.
 * Filtering keeps itemList whole and swaps itemListFilter, the list that is shown.
 */
package com.cyvario.ebudget.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.fragment.closingaktual.ClosingDetailActivity;
import com.cyvario.ebudget.fragment.closingaktual.ClosingHeaderActivity;
import com.cyvario.ebudget.fragment.validasiplan.ValidasiDetailActivity;
import com.cyvario.ebudget.fragment.validasiplan.ValidasiHeaderActivity;
import com.cyvario.ebudget.fragment.validasiplan.ValidasiMonthActivity;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.LibHelper;
import com.cyvario.ebudget.lib.SharedBudget;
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

public class ValidasiCostHeaderAdapter extends RecyclerView.Adapter<ValidasiCostHeaderAdapter.ViewHolder> implements Filterable {
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    /**
     * Scratch list reused by every bind: it is cleared and refilled from the bound item's
     * getNilaiItems each time and read only inside that bind.
     */
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();
    Context mContext;
    BaseApiService mApiService;
    SharedBudget sharedBudget;
    String tipe = "";
    String plan = "";
    String modul = "";
    /**
     * Progress dialog for the request in flight; approve_data creates it and both request
     * callbacks dismiss it.
     */
    ProgressDialog loading;
    // Preventing Double Click
    private long mLastClickTime = 0;

    public ValidasiCostHeaderAdapter(Context mContext, ArrayList<ValidasiItem> itemList, String tipe, String plan, String modul) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.itemListFilter = itemList;
        this.tipe = tipe;
        this.plan = plan;
        this.modul = modul;
        // Supplies the user level and department that decide the validate button, and the getSpNik
        // value sent by approve_data.
        sharedBudget = new SharedBudget(mContext);
        mApiService = UtilsApi.getAPIService();
    }


    /**
     * Returns the shown, possibly filtered list, not the full itemList.
     */
    public ArrayList<ValidasiItem> getItemList() {
        return itemListFilter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_validasi_yearly, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final ValidasiItem val = itemListFilter.get(position);
        // A recycled holder still holds the previous item's rows in lnr_nilai, so they are removed
        // before this item's rows are added.
        holder.lnr_nilai.removeAllViews();
        nilaiItems.clear();
        nilaiItems.addAll(Arrays.asList(val.getNilaiItems()));
        // "Cost" shows the department name with rows built by add_nilai_cost. "Produksi" hides the
        // name and uses quantity-plus-unit rows. Every other tipe hides the name but keeps the
        // cost row format. The visibility is set on every branch because holders are reused across
        // types.
        if (tipe.equals("Cost")) {
            holder.tv_dept.setText(val.getNamaDP());
            holder.tv_dept.setVisibility(View.VISIBLE);
            for (int c = 0; c < nilaiItems.size(); c++) {
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(c).getStrName(), nilaiItems.get(c).getNilai());
            }
        } else if (tipe.equals("Produksi")) {
            holder.tv_dept.setVisibility(View.GONE);
            for (int c = 0; c < nilaiItems.size(); c++) {
                add_nilai_produksi(holder.lnr_nilai, nilaiItems.get(c).getStrName(), nilaiItems.get(c).getNilai(), nilaiItems.get(c).getUnit());
            }
        } else {
            holder.tv_dept.setVisibility(View.GONE);
            for (int c = 0; c < nilaiItems.size(); c++) {
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(c).getStrName(), nilaiItems.get(c).getNilai());
            }
        }
        // Any bulan other than 13 is shown as a month name and the year; 13 instead shows the
        // literal "Tahun " followed by the year.
        if (val.getBulan() != 13) {
            holder.tv_tahun.setText(LibHelper.convert_month(val.getBulan()) + " " + val.getTahun());
        } else {
            holder.tv_tahun.setText("Tahun " + val.getTahun());
        }
        holder.tv_site.setText("SITE " + val.getKodeST());

        holder.iv_lihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if a click was accepted at 5000 ms elapsed, one at 5600 is dropped (600
                // < 1000), while one at 6100 is accepted and becomes the new reference time.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent detailActivity = new Intent();
                // PLAN with the "base" plan opens ValidasiMonthActivity, and PLAN with any other
                // plan opens ValidasiDetailActivity. Every other modul opens
                // ClosingDetailActivity. All three receive the same extras.
                if (modul.equals("PLAN")) {
                    if (plan.equals("base")) {
                        detailActivity = new Intent(mContext, ValidasiMonthActivity.class);
                    } else {
                        detailActivity = new Intent(mContext, ValidasiDetailActivity.class);
                    }
                } else {
                    detailActivity = new Intent(mContext, ClosingDetailActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putString("kNodoc", val.getNodoc());
                bundle.putString("kKodest", val.getKodeST());
                // Only "Cost" items pass their own department code; every other type sends "all"
                // instead.
                if (tipe.equals("Cost")){
                    bundle.putString("kKodedp", val.getKodeDP());
                }else{
                    bundle.putString("kKodedp", "all");
                }
                bundle.putString("kNamadp", val.getNamaDP());
                bundle.putInt("kBulan", val.getBulan());
                bundle.putString("kTahun", val.getTahun());
                bundle.putString("kTipe", tipe);
                bundle.putString("kPlan", plan);
                // The cast needs mContext to be an Activity. The host can recognise this return by
                // request code 991.
                detailActivity.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(detailActivity, 991);
            }
        });

        // The validate button appears only for level-2 users, except that users of department
        // "FAT" don't get it on "Revenue" items. Both branches set visibility explicitly because a
        // recycled holder may carry the other state.
        if (sharedBudget.getSpLevel() == 2) {
            if (sharedBudget.getSpDept().equals("FAT") && tipe.equals("Revenue")) {
                holder.iv_validasi.setVisibility(View.GONE);
            } else {
                holder.iv_validasi.setVisibility(View.VISIBLE);
            }
        } else {
            holder.iv_validasi.setVisibility(View.GONE);
        }

        holder.iv_validasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();
                final AlertDialog alert = new AlertDialog.Builder(mContext).create();
                alert.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
                String msg = "";
                String dept = "";
                // Only "Cost" items name the department in the question; elsewhere dept stays
                // empty.
                if (tipe.equals("Cost")) dept = " Dept " + val.getNamaDP();
                // For the "base" plan the question ends with the year; other plans put the
                // title-cased month name before it. In each case the Cost and non-Cost branches
                // produce the same text apart from dept.
                if (plan.equals("base")) {
                    String approve = "";
                    if (modul.equals("PLAN")) {
                        approve = LibHelper.toTitleCase("Approve data plan " + plan + " " + tipe);
                    } else {
                        approve = LibHelper.toTitleCase("Closing data actual " + plan + " " + tipe);
                    }
                    if (tipe.equals("Cost")) {
                        msg = approve + dept + " Site " + val.getKodeST().toUpperCase() + " " + val.getTahun() + "?";
                    } else {
                        msg = approve + dept + " Site " + val.getKodeST().toUpperCase() + " " + val.getTahun() + "?";
                    }
                } else {
                    String approve = "";
                    if (modul.equals("PLAN")) {
                        approve = LibHelper.toTitleCase("Approve data plan " + plan + " " + tipe);
                    } else {
                        approve = LibHelper.toTitleCase("Closing data aktual " + plan + " " + tipe);
                    }

                    if (tipe.equals("Cost")) {
                        msg = approve + dept + " Site " + val.getKodeST().toUpperCase();
                        msg += " " + LibHelper.toTitleCase(LibHelper.convert_month(val.getBulan())) + " " + val.getTahun() + "?";
                    } else {
                        msg = approve + dept + " Site " + val.getKodeST().toUpperCase();
                        msg += " " + LibHelper.toTitleCase(LibHelper.convert_month(val.getBulan())) + " " + val.getTahun() + "?";
                    }
                }
                alert.setMessage(msg);
                // Only "Ya" sends the request; "Batal" just closes the dialog and nothing is
                // posted.
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        approve_data(val);
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Sends the approval for one item. A non-cancelable progress dialog covers the screen while
     * save_validasi_plan is enqueued with the user's getSpNik value, modul, plan, site, department
     * code and name, tipe, month and year. The call completes asynchronously, so each callback
     * dismisses loading before anything else is shown.
     */
    private void approve_data(final ValidasiItem val) {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.save_validasi_plan(sharedBudget.getSpNik(), modul, plan, val.getKodeST(), val.getKodeDP(), val.getNamaDP(), tipe, val.getBulan(), val.getTahun())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loading.dismiss();
                        // Only a successful HTTP status is parsed. Any other status is shown with
                        // its code.
                        if (response.isSuccessful()) {
                            try {
                                // The body is read once as a string. "message" and "error" must
                                // both be present, or getString throws JSONException, which
                                // reaches the MsgBox below. Only the string "false" in error
                                // counts as success; any other value shows the server's message in
                                // a dialog.
                                JSONObject jsonResults = new JSONObject(response.body().string());
                                String pesan = jsonResults.getString("message");
                                String error = jsonResults.getString("error");
                                if (error.equals("false")) {
                                    // modul decides which host activity is refreshed through
                                    // get_data. If the Context is some other activity, the user is
                                    // told to refresh by hand, and the success toast with the
                                    // server message still shows.
                                    if (modul.equals("PLAN")) {
                                        if (mContext instanceof ValidasiHeaderActivity) {
                                            ((ValidasiHeaderActivity) mContext).get_data();
                                        } else {
                                            Toast.makeText(mContext, "Gagal load activity. silahkan refresh halaman", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (mContext instanceof ClosingHeaderActivity) {
                                            ((ClosingHeaderActivity) mContext).get_data();
                                        } else {
                                            Toast.makeText(mContext, "Gagal load activity. silahkan refresh halaman", Toast.LENGTH_SHORT).show();
                                        }
                                    }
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
                        MsgBox("Koneksi internet bermasalah " + t.getMessage());
                    }
                });
    }

    /**
     * Shows msg in a dialog with one OK button that only closes it; every error path of
     * approve_data reports through here.
     */
    public void MsgBox(String msg) {
        final AlertDialog alert = new AlertDialog.Builder(mContext).create();
        alert.getWindow().getAttributes().windowAnimations = R.style.GrowAnimation;
        alert.setMessage(msg);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Appends one horizontal row to lnr_nilai. The name has weight 1, so it takes the spare width
     * and pushes the quantity to the right edge. nilai must parse as an int and is grouped like
     * the detail adapter's QTY: "25000" with unit "L" shows "25.000 L" where the locale groups
     * with commas.
     */
    private void add_nilai_produksi(LinearLayout lnr_nilai, String nama, String nilai, String unit) {
        TextView tv_nama = new TextView(mContext);
        tv_nama.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        // From API 23 ContextCompat resolves the color; older versions go through
        // Resources.getColor. Both resolve the same grey_40 resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nama.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        } else
            tv_nama.setTextColor(mContext.getResources().getColor(R.color.grey_40));

        tv_nama.setText(nama);


        TextView tv_nilai = new TextView(mContext);
        tv_nilai.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tv_nilai.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        else
            tv_nilai.setTextColor(mContext.getResources().getColor(R.color.grey_40));

        String qty = String.format("%,d", Integer.parseInt(nilai)).replace(',', '.');
        tv_nilai.setText(qty + " " + unit);

        LinearLayout lnr = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes raw pixels, so this spacing changes size with screen density.
        layoutParams.setMargins(0, 5, 0, 5);
        lnr.setLayoutParams(layoutParams);
        lnr.setOrientation(LinearLayout.HORIZONTAL);

        lnr.addView(tv_nama);
        lnr.addView(tv_nilai);

        lnr_nilai.addView(lnr);
    }


    /**
     * Builds the same name/value row as add_nilai_produksi, with 12sp text, a 10px end margin
     * after the name and a 10px top margin. nilai must parse as a double and is shown through
     * LibHelper.formatRupiah.
     */
    private void add_nilai_cost(LinearLayout lnr_nilai, String nama, String nilai) {
        TextView tv_nama = new TextView(mContext);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        textParams.setMarginEnd(10);
        tv_nama.setLayoutParams(textParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nama.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        } else
            tv_nama.setTextColor(mContext.getResources().getColor(R.color.grey_40));
        tv_nama.setTextSize(12);
        tv_nama.setText(nama);

        TextView tv_nilai = new TextView(mContext);
        tv_nilai.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            tv_nilai.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        else
            tv_nilai.setTextColor(mContext.getResources().getColor(R.color.grey_40));
        tv_nilai.setTextSize(12);
        tv_nilai.setText(LibHelper.formatRupiah(Double.parseDouble(nilai)));

        LinearLayout lnr = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 5);
        lnr.setLayoutParams(layoutParams);
        lnr.setOrientation(LinearLayout.HORIZONTAL);

        lnr.addView(tv_nama);
        lnr.addView(tv_nilai);

        lnr_nilai.addView(lnr);
    }

    @Override
    public int getItemCount() {
        // A null list, which the constructor allows if the caller passes null, is treated as
        // empty.
        if (itemListFilter == null) return 0;
        return itemListFilter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String key = constraint.toString();
                ArrayList<ValidasiItem> result;
                // An empty key restores itemList itself; a non-empty key builds a new list that
                // keeps itemList order.
                if (key.isEmpty())
                    result = itemList;
                else {
                    ArrayList<ValidasiItem> listFilter = new ArrayList<>();
                    for (ValidasiItem row : itemList) {
                        // Rows with a department name match on that name or the site code; rows
                        // without one match on the site code only. For example, key "PLA" matches
                        // a namaDP of "Plant" because both sides are lowercased.
                        if (row.getNamaDP() != null) {
                            if (row.getNamaDP().toLowerCase().contains(key.toLowerCase())
                                    || row.getKodeST().toLowerCase().contains(key.toLowerCase())) {

                                listFilter.add(row);
                            }

                        } else {
                            if (row.getKodeST().toLowerCase().contains(key.toLowerCase())) {
                                listFilter.add(row);
                            }
                        }
                    }
                    result = listFilter;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // The shown list is swapped and the whole list is redrawn; getItemList returns
                // this result until the next filter pass.
                itemListFilter = (ArrayList<ValidasiItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches each inflated row's views once, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_dept, tv_site, tv_nodoc, tv_tahun;
        LinearLayout lnr_nilai;
        ImageView iv_validasi, iv_lihat;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_dept = itemView.findViewById(R.id.tv_dept);
            tv_tahun = itemView.findViewById(R.id.tv_tahun);
            tv_site = itemView.findViewById(R.id.tv_site);
            tv_nodoc = itemView.findViewById(R.id.tv_nodoc);
            lnr_nilai = itemView.findViewById(R.id.lnr_nilai);
            iv_validasi = itemView.findViewById(R.id.iv_validasi);
            iv_lihat = itemView.findViewById(R.id.iv_lihat);
        }
    }
}
