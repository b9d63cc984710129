/*
 * Binds ValidasiItem records into cards from item_plan_validasi_yearly, each showing site,
 * document number, period and value rows built in code. onBindViewHolder chooses the row builder
 * by tipe: "Produksi" shows a quantity with its unit, while "Cost" and any other tipe show
 * LibHelper.formatRupiah amounts. Only "Cost" shows the department name. Search results replace
 * itemListFilter, which binding and counting read, while itemList stays the full set. The view
 * icon opens a validation screen under modul "PLAN" or a closing detail screen otherwise, carrying
 * the row's keys as extras.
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
import com.cyvario.ebudget.fragment.closingaktual.TerClosingDetailActivity;
import com.cyvario.ebudget.fragment.validasiplan.TerValidasiDetailActivity;
import com.cyvario.ebudget.fragment.validasiplan.TerValidasiMonthActivity;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class TerValidasiCostHeaderAdapter extends RecyclerView.Adapter<TerValidasiCostHeaderAdapter.ViewHolder> implements Filterable {
    Context mContext;
    /**
     * Complete rows supplied by the caller; each search runs against this list.
     */
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    /**
     * Rows on screen; this aliases itemList until a filter result replaces it.
     */
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    /**
     * Reused for each bind and holds only the current row's values.
     */
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();
    String tipe = "";
    String plan = "";
    String modul = "";
    /**
     * Shared by all rows, so after an accepted tap, any view icon tap in the next second is
     * dropped.
     */
    private long mLastClickTime = 0;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_dept, tv_tahun, tv_nodoc, tv_site;
        LinearLayout lnr_nilai;
        ImageView iv_validasi, iv_lihat;

        public ViewHolder(View view) {
            super(view);

            tv_dept = view.findViewById(R.id.tv_dept);
            tv_tahun = view.findViewById(R.id.tv_tahun);
            tv_site = view.findViewById(R.id.tv_site);

            tv_nodoc = view.findViewById(R.id.tv_nodoc);
            lnr_nilai = view.findViewById(R.id.lnr_nilai);
            iv_validasi = view.findViewById(R.id.iv_validasi);
            iv_lihat = view.findViewById(R.id.iv_lihat);

        }
    }

    /**
     * No copy is made: the caller's list becomes both the full and the visible list.
     */
    public TerValidasiCostHeaderAdapter(Context mContext, ArrayList<ValidasiItem> itemList, String tipe, String plan, String modul) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.itemListFilter = itemList;
        this.tipe = tipe;
        this.plan = plan;
        this.modul = modul;
    }

    /**
     * Returns the visible, possibly filtered rows rather than itemList.
     */
    public ArrayList<ValidasiItem> getItemList() {
        return this.itemListFilter;
    }

    @Override
    public TerValidasiCostHeaderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plan_validasi_yearly, parent, false);

        return new TerValidasiCostHeaderAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TerValidasiCostHeaderAdapter.ViewHolder holder, int position) {
        final ValidasiItem val = itemListFilter.get(position);

        // Without this, a recycled holder would keep the previous item's value rows, and the new
        // ones would be appended below them.
        holder.lnr_nilai.removeAllViews();
        nilaiItems.clear();
        nilaiItems.addAll(Arrays.asList(val.getNilaiItems()));

        // Cost rows show the department. Produksi rows use units and hide it. Any other tipe falls
        // back to cost-style amounts without the department.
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

        // month 13 stands for the whole year
        if (val.getBulan() != 13) {
            holder.tv_tahun.setText(LibHelper.convert_month(val.getBulan()) + " " + val.getTahun());
        } else {
            holder.tv_tahun.setText("Tahun " + val.getTahun());
        }

        holder.iv_lihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent();
                // Under PLAN, plan "base" goes to the month screen and other plans go to the
                // detail screen; any other modul goes to the closing detail screen.
                if (modul.equals("PLAN")) {
                    if (plan.equals("base")) {
                        intent = new Intent(mContext, TerValidasiMonthActivity.class);
                    } else {
                        intent = new Intent(mContext, TerValidasiDetailActivity.class);
                    }
                } else {
                    intent = new Intent(mContext, TerClosingDetailActivity.class);
                }

                Bundle b = new Bundle();
                b.putString("kNodoc", val.getNodoc());
                b.putString("kKodest", val.getKodeST());

                // Only Cost passes the item's department code; other tipes pass "all" in its
                // place.
                if (tipe.equals("Cost")) {
                    b.putString("kKodedp", val.getKodeDP());
                } else {
                    b.putString("kKodedp", "all");
                }

                b.putString("kNamadp", val.getNamaDP());
                b.putInt("kBulan", val.getBulan());
                b.putString("kTahun", val.getTahun());
                b.putString("kTipe", tipe);
                // No kModul extra is added here; the destination is told apart only by the
                // intent's activity class.
                b.putString("kPlan", plan);

                intent.putExtras(b);
                mContext.startActivity(intent);
            }
        });

        holder.tv_site.setText("SITE " + val.getKodeST());
        holder.tv_nodoc.setText("No doc. " + val.getNodoc());
        holder.tv_nodoc.setVisibility(View.VISIBLE);
        // The validate icon is hidden on every card, leaving the view icon as the only control
        // with a listener.
        holder.iv_validasi.setVisibility(View.GONE);
    }

    /**
     * Builds one "label ... quantity unit" row with 12 sp text. The label's weight of 1 takes
     * spare width, so the quantity sits at the right edge.
     */
    private void add_nilai_produksi(LinearLayout lnr_nilai, String label, String value, String unit) {
        TextView tv_label = new TextView(mContext);
        tv_label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_label.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        } else {
            tv_label.setTextColor(mContext.getResources().getColor(R.color.grey_40));
        }
        tv_label.setTextSize(12);
        tv_label.setText(label);

        String qty;
        TextView tv_value = new TextView(mContext);
        tv_value.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_value.setTextColor(ContextCompat.getColor(mContext, R.color.grey_40));
        } else {
            tv_value.setTextColor(mContext.getResources().getColor(R.color.grey_40));
        }
        // Whole numbers take the integer path with dot grouping, so "2500" gives "2.500". A value
        // such as "12.5" makes Integer.parseInt throw, so the fallback prints two decimals,
        // "12.50", keeping the default locale's separators. Text that is not numeric at all throws
        // again from Double.parseDouble.
        try {
            qty = String.format("%,d", Integer.parseInt(value)).replace(',', '.');
        } catch (Exception ee) {
            qty = String.format("%,.2f", Double.parseDouble(value));
        }
        tv_value.setTextSize(12);
        tv_value.setText(qty + " " + unit);

        LinearLayout lnr_layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams lnr_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lnr_param.setMargins(0, 10, 0, 5);
        lnr_layout.setLayoutParams(lnr_param);
        lnr_layout.setOrientation(LinearLayout.HORIZONTAL);

        lnr_layout.addView(tv_label);
        lnr_layout.addView(tv_value);

        lnr_nilai.addView(lnr_layout);
    }

    /**
     * Builds one "label ... amount" row. The label keeps a 10 px end margin and weight 1, and rows
     * are spaced 5 px above and below.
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

        // value must be numeric text; otherwise Double.parseDouble throws during the bind.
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
        lnr_param.setMargins(0, 5, 0, 5);
        lnr_layout.setLayoutParams(lnr_param);
        lnr_layout.setOrientation(LinearLayout.HORIZONTAL);

        lnr_layout.addView(tv_label);
        lnr_layout.addView(tv_value);
        lnr_nilai.addView(lnr_layout);
    }

    @Override
    public int getItemCount() {
        // A null list from the constructor counts as zero rows.
        if (itemListFilter == null) {
            return 0;
        }
        return itemListFilter.size();
    }

    @Override
    public Filter getFilter() {
        // Filtering runs on a background thread and publishing runs on the main thread, so the
        // list swap in publishResults happens on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();

                ArrayList<ValidasiItem> result;
                // An empty query hands back itemList itself, so clearing the search restores every
                // row.
                if (charString.isEmpty()) {
                    result = itemList;
                } else {
                    ArrayList<ValidasiItem> filteredList = new ArrayList<>();
                    for (ValidasiItem row : itemList) {
                        // Rows with a null department name are matched on site code only. Other
                        // rows match if either field contains the query, ignoring case, so "st"
                        // matches site code "ST02".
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
                // Swaps in the result list and redraws all rows at once.
                itemListFilter = (ArrayList<ValidasiItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
