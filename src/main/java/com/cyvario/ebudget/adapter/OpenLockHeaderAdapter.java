/*
 * Shows budget lock headers, one row per ValidasiItem. Each row gets a dynamically built block of
 * values, a period, a site, a validation or closing status and a note. The view icon opens a month
 * or detail activity for the row and waits for its result. For level-2 users the lock icon asks
 * for confirmation, then calls the open_lock API; on success the hosting OpenLockHeaderActivity
 * reloads through get_data. Binding reads itemListFilter, which the text filter replaces. One
 * click timestamp is shared by both icons on every row.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.fragment.lockunlock.OpenLockDetailActivity;
import com.cyvario.ebudget.fragment.lockunlock.OpenLockHeaderActivity;
import com.cyvario.ebudget.fragment.lockunlock.OpenLockMonthActivity;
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

public class OpenLockHeaderAdapter extends RecyclerView.Adapter<OpenLockHeaderAdapter.ViewHolder> implements Filterable {

    /**
     * Full source list that the filter searches.
     */
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    /**
     * Displayed list; binding, getItemCount and getItemList all read this one.
     */
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    /**
     * Scratch buffer refilled on each bind; it carries no state between rows.
     */
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();
    Context mContext;
    String kategori = "", plan = "", modul = "";
    SharedBudget sharedBudget;
    BaseApiService mApiService;
    ProgressDialog loading;
    /**
     * Shared by the view and lock icons of every row, so any tap within 1000 ms of the last
     * accepted tap is dropped.
     */
    private long mLastClickTime = 0;

    public OpenLockHeaderAdapter(Context context, ArrayList<ValidasiItem> itemList, String kategori, String plan, String modul) {
        this.mContext = context;
        this.itemList = itemList;
        // Both fields share one list object until a filter publishes a new one.
        this.itemListFilter = itemList;
        this.kategori = kategori;
        this.plan = plan;
        this.modul = modul;
        // Supplies the user level and department for lock visibility, and the NIK sent with unlock
        // requests.
        sharedBudget = new SharedBudget(mContext);
        mApiService = UtilsApi.getAPIService();
    }

    public ArrayList<ValidasiItem> getItemList() {
        return itemListFilter;
    }

    @Override
    public OpenLockHeaderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_header, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OpenLockHeaderAdapter.ViewHolder holder, int position) {
        final ValidasiItem val = itemListFilter.get(position);
        // Holders are recycled, so the values left by the previous row must be removed or they
        // would pile up.
        holder.lnr_nilai.removeAllViews();
        nilaiItems.clear();
        // nilaiItems is cleared first so that only this row's values are rendered.
        nilaiItems.addAll(Arrays.asList(val.getNilaiItems()));
        // The document-number view is hidden on every row.
        holder.tv_nodoc.setVisibility(View.GONE);
        // "Cost" shows the department and money values. "Produksi" hides the department and shows
        // quantity plus unit. Any other category hides the department and shows money values.
        if (this.kategori.equals("Cost")) {
            holder.tv_dept.setText(val.getNamaDP());
            holder.tv_dept.setVisibility(View.VISIBLE);
            for (int j = 0; j < nilaiItems.size(); j++) {
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(j).getStrName(), nilaiItems.get(j).getNilai());
            }
        } else if (this.kategori.equals("Produksi")) {
            holder.tv_dept.setVisibility(View.GONE);
            for (int j = 0; j < nilaiItems.size(); j++) {
                add_nilai_produksi(holder.lnr_nilai, nilaiItems.get(j).getStrName(), nilaiItems.get(j).getNilai(), nilaiItems.get(j).getUnit());
            }
        } else {
            holder.tv_dept.setVisibility(View.GONE);
            for (int j = 0; j < nilaiItems.size(); j++) {
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(j).getStrName(), nilaiItems.get(j).getNilai());
            }
        }

        // A Bulan of 13 is shown as "Tahun" plus the year with no month; other values go through
        // convert_month.
        if (val.getBulan() != 13) {
            holder.tv_tahun.setText(LibHelper.convert_month(val.getBulan()) + " " + val.getTahun());
        } else {
            holder.tv_tahun.setText("Tahun " + val.getTahun());
        }

        holder.tv_site.setText("SITE " + val.getKodeST());

        // The message depends on whether a related document number exists and on whether modul is
        // "PLAN" (validation wording) or anything else (closing wording).
        if (val.getNodocRel() != null) {
            if (this.modul.equals("PLAN"))
                holder.tv_status.setText("Budget divalidasi (Nodoc. " + val.getNodocRel() + ")");
            else
                holder.tv_status.setText("Budget diclosing (Nodoc. " + val.getNodocRel() + ")");

        } else {
            if (this.modul.equals("PLAN"))
                holder.tv_status.setText("Budget Belum divalidasi");
            else
                holder.tv_status.setText("Budget Belum diclosing");
        }

        holder.iv_lihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a second tap within one second of the last accepted tap on either icon
                // does nothing.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent();

                // Only a PLAN module with the "base" plan goes to OpenLockMonthActivity; every
                // other combination goes to OpenLockDetailActivity.
                if (modul.equals("PLAN")) {
                    if (plan.equals("base")) {
                        intent = new Intent(mContext, OpenLockMonthActivity.class);
                    } else {
                        intent = new Intent(mContext, OpenLockDetailActivity.class);
                    }
                } else {
                    intent = new Intent(mContext, OpenLockDetailActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putString("kNodoc", val.getNodoc());
                bundle.putString("kKodest", val.getKodeST());
                // Only the Cost category passes a real department code; every other category
                // passes "all".
                if (kategori.equals("Cost")) {
                    bundle.putString("kKodedp", val.getKodeDP());
                } else {
                    bundle.putString("kKodedp", "all");
                }

                bundle.putString("kNamadp", val.getNamaDP());
                bundle.putInt("kBulan", val.getBulan());
                bundle.putString("kTahun", val.getTahun());
                bundle.putString("kTipe", kategori);
                bundle.putString("kPlan", plan);
                bundle.putString("kModul", modul);
                // mContext must be an Activity for the cast below. Request code 991 is what the
                // host activity receives back in its result callback.
                intent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(intent, 991);
            }
        });

        // The lock icon shows only for level 2 users, except that the FAT department never sees it
        // on the Revenue category.
        if (sharedBudget.getSpLevel() == 2) {
            if (sharedBudget.getSpDept().equals("FAT") && kategori.equals("Revenue")) {
                holder.iv_lock.setVisibility(View.GONE);
            } else {
                holder.iv_lock.setVisibility(View.VISIBLE);
            }
        } else {
            holder.iv_lock.setVisibility(View.GONE);
        }
        holder.iv_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // A fresh dialog is built on each accepted tap and set to the GrowAnimation window
                // style.
                AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.windowAnimations = R.style.GrowAnimation;
                String dep = "";
                // The department appears in the prompt only for Cost, the only category whose rows
                // display a department.
                if (kategori.equals("Cost")) {
                    dep = " Dept " + val.getNamaDP();
                }
                String msg = "";

                // The base plan prompt names only the year. Other plans also name the title-cased
                // month, matching how each plan locks data.
                if (plan.equals("base")) {
                    msg = LibHelper.toTitleCase("Open lock data " + modul + " " + plan + " " + kategori) + dep + " Site " + val.getKodeST() + " " + val.getTahun() + "?";
                } else {
                    msg = LibHelper.toTitleCase("Open lock data " + modul + " " + plan + " " + kategori) + dep + " Site " + val.getKodeST() + " " + LibHelper.toTitleCase(LibHelper.convert_month(val.getBulan())) + " " + val.getTahun() + "?";
                }

                alertDialog.setMessage(msg);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the request starts, so the progress
                        // dialog is not shown on top of it.
                        dialog.dismiss();
                        unlock_data(val);
                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        holder.tv_note.setText(val.getKeterangan());
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then sends user NIK, modul, plan, site,
     * department, category, month, year and document number to open_lock. Both callbacks dismiss
     * the dialog first, so it never stays on screen.
     */
    private void unlock_data(ValidasiItem val) {
        loading = ProgressDialog.show(mContext, null, "Harap Tunggu...", true, false);
        mApiService.open_lock(sharedBudget.getSpNik(), modul, plan, val.getKodeST(), val.getKodeDP(), kategori, val.getBulan(), val.getTahun(), val.getNodoc())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        loading.dismiss();
                        try {
                            // A non-2xx response is shown with its status code.
                            if (response.isSuccessful()) {
                                try {
                                    // The body must be a JSON object with "message" and "error".
                                    // getString turns a JSON boolean false into "false", so a
                                    // string or a boolean both count as success.
                                    JSONObject jsonRESULTS = new JSONObject(response.body().string());
                                    String pesan = jsonRESULTS.getString("message");
                                    if (jsonRESULTS.getString("error").equals("false")) {
                                        Toast.makeText(mContext, pesan, Toast.LENGTH_LONG).show();
                                        // Reloading only works inside OpenLockHeaderActivity; in
                                        // any other host the user is told to refresh by hand.
                                        if (mContext instanceof OpenLockHeaderActivity) {
                                            ((OpenLockHeaderActivity) mContext).get_data();
                                        } else {
                                            Toast.makeText(mContext, "Gagal load activity. silahkan refresh halaman", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        // When the server reports an error, its own message is
                                        // shown in a dialog.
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
                                // A non-2xx response is shown with its status code and reason.
                                MsgBox("Gagal " + response.code() + " " + response.message());
                            }
                        } catch (Exception ex) {
                            MsgBox("Terjadi masalah dalam aplikasi : " + ex.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Reached when no response arrives at all, for example a network failure;
                        // the throwable's message is shown.
                        loading.dismiss();
                        MsgBox("Koneksi internet bermasalah : " + t.getMessage());
                    }
                });
    }


    /**
     * Shows a message in a dialog with one OK button and the same grow animation as the
     * confirmation dialog.
     */
    public void MsgBox(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.windowAnimations = R.style.GrowAnimation;
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Adds one horizontal line to lnr_nilai: a label and a quantity followed by its unit.
     */
    private void add_nilai_produksi(LinearLayout lnr_nilai, String judul, String nilai, String unit) {

        TextView tv_nilai_nama = new TextView(this.mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the label take the spare width, which pushes the value to the end of the
        // line.
        params.weight = 1.0f;
        tv_nilai_nama.setLayoutParams(params);
        // Before API 23 the resource getColor without a theme is used; from API 23 on,
        // ContextCompat resolves the color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv_nilai_nama.setTextColor(this.mContext.getResources().getColor(R.color.grey_40));
        } else {
            tv_nilai_nama.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        }
        tv_nilai_nama.setText(judul);

        TextView tv_nilai = new TextView(this.mContext);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_nilai.setLayoutParams(params2);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv_nilai.setTextColor(this.mContext.getResources().getColor(R.color.grey_40));
        } else {
            tv_nilai.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        }
        // nilai must be an integer string or parseInt throws. With a default locale that groups
        // with commas, "2500" becomes "2.500" before the unit is added.
        String n_qty = String.format("%,d",Integer.parseInt(nilai)).replace(',','.');
        tv_nilai.setText(n_qty + " " + unit);

        //Setting up new linearlayout
        LinearLayout ll = new LinearLayout(this.mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        lp.setMargins(0, 5, 0, 5);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(tv_nilai_nama);
        ll.addView(tv_nilai);
        lnr_nilai.addView(ll);
    }

    /**
     * Same layout as add_nilai_produksi, but with 12sp text, an end margin of 10 on the label, a
     * top margin of 10 and the value formatted with formatRupiah.
     */
    private void add_nilai_cost(LinearLayout lnr_nilai, String judul, String nilai) {

        TextView tv_nilai_nama = new TextView(this.mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.setMarginEnd(10);
        tv_nilai_nama.setLayoutParams(params);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv_nilai_nama.setTextColor(this.mContext.getResources().getColor(R.color.grey_40));
        } else {
            tv_nilai_nama.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        }

        tv_nilai_nama.setTextSize(12);
        tv_nilai_nama.setText(judul);

        TextView tv_nilai = new TextView(this.mContext);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_nilai.setLayoutParams(params2);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv_nilai.setTextColor(this.mContext.getResources().getColor(R.color.grey_40));
        } else {
            tv_nilai.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        }

        tv_nilai.setTextSize(12);
        // nilai must parse as a double, or the bind throws.
        tv_nilai.setText(LibHelper.formatRupiah(Double.parseDouble(nilai)));

        //Setting up new linearlayout
        LinearLayout ll = new LinearLayout(this.mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 0, 5);
        ll.setLayoutParams(lp);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(tv_nilai_nama);
        ll.addView(tv_nilai);
        lnr_nilai.addView(ll);
    }

    @Override
    public int getItemCount() {
        // A null displayed list counts as empty.
        if (itemListFilter == null)
            return 0;
        else
            return itemListFilter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<ValidasiItem> result;
                // An empty query restores the original itemList object.
                if (charString.isEmpty()) {
                    result = itemList;
                } else {
                    ArrayList<ValidasiItem> filteredList = new ArrayList<>();
                    for (ValidasiItem row : itemList) {
                        // Case-insensitive substring match on department name or site code. Rows
                        // with no department name can match only on site code.
                        if (row.getNamaDP() != null) {
                            if ((row.getNamaDP().toLowerCase().contains(charString.toLowerCase())) || (row.getKodeST().toLowerCase().contains(charString.toLowerCase()))) {
                                filteredList.add(row);
                            }
                        } else {
                            if ((row.getKodeST().toLowerCase().contains(charString.toLowerCase()))) {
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
                // Replaces the displayed list and redraws all rows.
                itemListFilter = (ArrayList<ValidasiItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches each row's views so that binding avoids repeated findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_dept, tv_tahun, tv_site, tv_status, tv_note, tv_nodoc;
        LinearLayout lnr_nilai;
        ImageView iv_lock, iv_lihat;

        public ViewHolder(View view) {
            super(view);
            tv_dept = view.findViewById(R.id.tv_dept);
            tv_tahun = view.findViewById(R.id.tv_tahun);
            tv_site = view.findViewById(R.id.tv_site);
            tv_status = view.findViewById(R.id.tv_status);
            tv_note = view.findViewById(R.id.tv_note);
            tv_nodoc = view.findViewById(R.id.tv_nodoc);
            lnr_nilai = view.findViewById(R.id.lnr_nilai);
            iv_lock = view.findViewById(R.id.iv_lock);
            iv_lihat = view.findViewById(R.id.iv_lihat);
        }
    }
}
