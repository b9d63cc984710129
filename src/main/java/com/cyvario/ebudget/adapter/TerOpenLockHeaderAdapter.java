/*
 * Binds a list of ValidasiItem records into cards from item_lock_header. Each card is marked
 * "Telah Di Open Lock" and shows site, period, note and a stack of value rows built in code.
 * onBindViewHolder picks the row builder by tipe: "Produksi" rows show a dot-grouped integer with
 * its unit, while "Cost" and every other tipe show a value passed through LibHelper.formatRupiah.
 * Only "Cost" shows the department name. The filter narrows itemListFilter, the list that binding
 * and counting read, while itemList keeps the full set. Tapping the view icon opens an unlock
 * screen chosen from modul and plan, passing the row's keys as extras.
 */
package com.cyvario.ebudget.adapter;

import android.content.Context;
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.fragment.lockunlock.TerUnlockDetailActivity;
import com.cyvario.ebudget.fragment.lockunlock.TerUnlockMonthActivity;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class TerOpenLockHeaderAdapter extends RecyclerView.Adapter<TerOpenLockHeaderAdapter.ViewHolder> implements Filterable {
    Context mContext;
    /**
     * Full, unfiltered rows; every search runs against this list, so results never compound across
     * queries.
     */
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    /**
     * Rows currently shown. It starts as the same list object as itemList and is replaced by
     * publishResults; everything bound or counted reads this list.
     */
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    /**
     * Scratch buffer refilled on each bind with only the row being bound, so its contents mean
     * nothing between binds.
     */
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();
    /**
     * tipe, plan and modul are fixed at construction and steer the row layout, the destination
     * screen and the extras passed to it.
     */
    String tipe = "";
    String plan = "";
    String modul = "";
    /**
     * One timestamp for the whole adapter, so a tap on any row's view icon within a second of the
     * last accepted tap is ignored, even when it is on a different row.
     */
    private long mLastClickTime = 0;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_dept, tv_tahun, tv_nodoc, tv_site, tv_status, tv_note;
        LinearLayout lnr_nilai;
        ImageView iv_lihat, iv_lock;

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

    /**
     * itemListFilter aliases itemList rather than copying it, so until a filter result is
     * published both fields point to the caller's list.
     */
    public TerOpenLockHeaderAdapter(Context mContext, ArrayList<ValidasiItem> itemList, String tipe, String plan, String modul) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.itemListFilter = itemList;
        this.tipe = tipe;
        this.plan = plan;
        this.modul = modul;
    }

    /**
     * Returns the filtered view, not the full list, so after a search callers see only the
     * matching rows.
     */
    public ArrayList<ValidasiItem> getItemList() {
        return this.itemListFilter;
    }

    @Override
    public TerOpenLockHeaderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lock_header, parent, false);

        return new TerOpenLockHeaderAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TerOpenLockHeaderAdapter.ViewHolder holder, int position) {
        final ValidasiItem val = itemListFilter.get(position);

        // Recycled holders keep the value rows of the item they showed before; clearing first
        // stops rows from piling up across binds.
        holder.lnr_nilai.removeAllViews();
        nilaiItems.clear();
        nilaiItems.addAll(Arrays.asList(val.getNilaiItems()));
        holder.tv_nodoc.setVisibility(View.VISIBLE);
        // Every card in this adapter carries the same fixed status text in this view rather than a
        // document number.
        holder.tv_nodoc.setText("Telah Di Open Lock");
        if (tipe.equals("Cost")) {
            holder.tv_dept.setText(val.getNamaDP());
            holder.tv_dept.setVisibility(View.VISIBLE);

            for (int i = 0; i < nilaiItems.size(); i++) {
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(i).getStrName(), nilaiItems.get(i).getNilai());
            }
        } else if (tipe.equals("Produksi")) {
            holder.tv_dept.setVisibility(View.GONE);

            for (int i = 0; i < nilaiItems.size(); i++) {
                add_nilai_produksi(holder.lnr_nilai, nilaiItems.get(i).getStrName(), nilaiItems.get(i).getNilai(), nilaiItems.get(i).getUnit());
            }
        } else {
            holder.tv_dept.setVisibility(View.GONE);

            for (int i = 0; i < nilaiItems.size(); i++) {
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(i).getStrName(), nilaiItems.get(i).getNilai());
            }
        }

        // A bulan of 13 prints "Tahun" plus the year; 1 to 12 print the month name plus the year,
        // so bulan 3 gives "Maret" followed by the year.
        if (val.getBulan() != 13) {
            holder.tv_tahun.setText(convert_month(val.getBulan()) + " " + val.getTahun());
        } else {
            holder.tv_tahun.setText("Tahun " + val.getTahun());
        }

        holder.tv_site.setText("SITE " + val.getKodeST());
        holder.tv_status.setVisibility(View.GONE);

        holder.iv_lihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent();
                // Only modul "PLAN" with plan "base" opens the month screen; any other plan under
                // PLAN, and any other modul, opens the detail screen.
                if (modul.equals("PLAN")) {
                    if (plan.equals("base")) {
                        intent = new Intent(mContext, TerUnlockMonthActivity.class);
                    } else {
                        intent = new Intent(mContext, TerUnlockDetailActivity.class);
                    }
                } else {
                    intent = new Intent(mContext, TerUnlockDetailActivity.class);
                }

                Bundle b = new Bundle();
                b.putString("kNodoc", val.getNodoc());
                b.putString("kKodest", val.getKodeST());

                // The department code is sent only for "Cost"; other tipes send the literal "all",
                // while kNamadp still carries the item's name.
                if (tipe.equals("Cost")) {
                    b.putString("kKodedp", val.getKodeDP());
                } else {
                    b.putString("kKodedp", "all");
                }

                b.putString("kNamadp", val.getNamaDP());
                b.putInt("kBulan", val.getBulan());
                b.putString("kTahun", val.getTahun());
                b.putString("kTipe", tipe);
                b.putString("kPlan", plan);
                b.putString("kModul", modul);

                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });

        // The lock icon and status line are hidden on every card, so the view icon is the only
        // control given a listener.
        holder.iv_lock.setVisibility(View.GONE);
        holder.tv_note.setText(val.getKeterangan());

    }

    /**
     * Builds one "label ... quantity unit" row and appends it to lnr_nilai. The label gets weight
     * 1, so it absorbs spare width and pushes the quantity to the right edge. Unlike
     * add_nilai_cost it sets no text size or end margin, and its row margins are 5 px above and
     * below.
     */
    private void add_nilai_produksi(LinearLayout lnr_nilai, String label, String value, String unit) {
        TextView tv_label = new TextView(mContext);
        tv_label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_label.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        } else {
            tv_label.setTextColor(mContext.getResources().getColor(R.color.grey_40));
        }
        tv_label.setText(label);

        TextView tv_value = new TextView(mContext);
        tv_value.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_value.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        } else {
            tv_value.setTextColor(mContext.getResources().getColor(R.color.grey_40));
        }
        // value must parse as an int, or Integer.parseInt throws. Grouping separators are forced
        // to dots: 1234567 formats as "1,234,567" under a comma-grouping locale and becomes
        // "1.234.567", and a locale that already groups with dots gives the same text.
        String qty = String.format("%,d", Integer.parseInt(value)).replace(',', '.');
        tv_value.setText(qty + " " + unit);

        LinearLayout lnr_layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lnr_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lnr_param.setMargins(0, 5, 0, 5);
        lnr_layout.setLayoutParams(lnr_param);
        lnr_layout.setOrientation(LinearLayout.HORIZONTAL);

        lnr_layout.addView(tv_label);
        lnr_layout.addView(tv_value);

        lnr_nilai.addView(lnr_layout);
    }

    /**
     * Builds one "label ... amount" row for cost-style tipes, using 12 sp text, a 10 px gap after
     * the label and row margins of 10 px above and 5 px below.
     */
    private void add_nilai_cost(LinearLayout lnr_nilai, String label, String value) {
        TextView tv_label = new TextView(mContext);
        LinearLayout.LayoutParams tv_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        tv_param.setMarginEnd(10);
        tv_label.setLayoutParams(tv_param);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_label.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        } else {
            tv_label.setTextColor(mContext.getResources().getColor(R.color.grey_40));
        }
        tv_label.setTextSize(12);
        tv_label.setText(label);

        // value must be numeric text; otherwise Double.parseDouble throws NumberFormatException
        // and the bind stops.
        double val = Double.parseDouble(value);
        TextView tv_value = new TextView(mContext);
        tv_value.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_value.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        } else {
            tv_value.setTextColor(mContext.getResources().getColor(R.color.grey_40));
        }
        tv_value.setTextSize(12);
        tv_value.setText(LibHelper.formatRupiah(val));

        LinearLayout lnr_layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lnr_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lnr_param.setMargins(0, 10, 0, 5);
        lnr_layout.setLayoutParams(lnr_param);
        lnr_layout.setOrientation(LinearLayout.HORIZONTAL);

        lnr_layout.addView(tv_label);
        lnr_layout.addView(tv_value);
        lnr_nilai.addView(lnr_layout);
    }

    @Override
    public int getItemCount() {
        // Handles a null list passed to the constructor by reporting no rows instead of throwing.
        if (itemListFilter == null) {
            return 0;
        }
        return itemListFilter.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering runs off the main thread and
        // publishResults on it, so itemListFilter is only swapped on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                ArrayList<ValidasiItem> result;
                // An empty query returns itemList itself, restoring the complete list.
                if (charString.isEmpty()) {
                    result = itemList;
                } else {
                    ArrayList<ValidasiItem> filteredList = new ArrayList<>();
                    for (ValidasiItem row : itemList) {
                        // Case-insensitive substring match. Rows with a department name match on
                        // it or on the site code, and rows without one match only on the site
                        // code. For example, query "ab" matches a row whose site code is "XAB1",
                        // whatever its name.
                        if (row.getNamaDP() != null) {
                            if (row.getNamaDP().toLowerCase().contains(charString.toLowerCase()) || row.getKodeST().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        } else {
                            if (row.getKodeST().toLowerCase().contains(charString.toLowerCase())) {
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
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the list reference and redraws every row; no item-level change events
                // are sent.
                itemListFilter = (ArrayList<ValidasiItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Maps 1 to 12 to Indonesian month names; any other value, such as 0, falls through the switch
     * and keeps the initial "Januari".
     */
    private String convert_month(int month) {
        String strBln = "Januari";
        switch (month) {
            case 1:
                strBln = "Januari";
                break;
            case 2:
                strBln = "Februari";
                break;
            case 3:
                strBln = "Maret";
                break;
            case 4:
                strBln = "April";
                break;
            case 5:
                strBln = "Mei";
                break;
            case 6:
                strBln = "Juni";
                break;
            case 7:
                strBln = "Juli";
                break;
            case 8:
                strBln = "Agustus";
                break;
            case 9:
                strBln = "September";
                break;
            case 10:
                strBln = "Oktober";
                break;
            case 11:
                strBln = "November";
                break;
            case 12:
                strBln = "Desember";
                break;
        }

        return strBln;
    }
}
