/*
 * Shows a list of ValidasiItem rows, inflated from item_plan_validasi_detail, in a RecyclerView.
 * The tipe field picks which three fields fill each row, and the plan field picks the form of the
 * period label. The constructor points itemList and itemListFilter at the same list.
 * performFiltering builds a narrowed list from itemList, and publishResults swaps it into
 * itemListFilter. Binding and counting read only itemListFilter, so the screen always shows the
 * last filter result.
 */
package com.cyvario.ebudget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.LibHelper;

import java.util.ArrayList;

public class OpenLockDetailAdapter extends RecyclerView.Adapter<OpenLockDetailAdapter.ViewHolder> implements Filterable {

    /**
     * The full, unfiltered source list that every filter pass searches.
     */
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    /**
     * The list that is currently displayed; binding, counting and getItemList all read this one.
     */
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    Context mContext;
    String tipe = "", plan = "";

    public OpenLockDetailAdapter(Context context, ArrayList<ValidasiItem> itemList, String tipe, String plan) {
        this.mContext = context;
        this.itemList = itemList;
        // Both fields share one list object until a filter publishes a new one.
        this.itemListFilter = itemList;
        this.tipe = tipe;
        this.plan = plan;
    }

    /**
     * This does not notify the adapter, so the new tipe shows only on rows bound after the call.
     */
    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    /**
     * Returns the displayed (filtered) list, not the full source list.
     */
    public ArrayList<ValidasiItem> getItemList() {
        return itemListFilter;
    }

    @Override
    public OpenLockDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_validasi_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OpenLockDetailAdapter.ViewHolder holder, int position) {
        ValidasiItem val = itemListFilter.get(position);
        // tipe must be non-null. Any value other than "Cost" or "Produksi" takes the else branch,
        // which renders exactly like "Cost".
        if (this.tipe.equals("Cost")) {
            holder.tv_dept.setText(val.getNamaCOA());
            holder.tv_mvc.setText(val.getMVC());
            // getNilai must be numeric text, or parseDouble throws while binding.
            holder.tv_nilai.setText(LibHelper.formatRupiah(Double.parseDouble(val.getNilai())));
        } else if (this.tipe.equals("Produksi")) {
            holder.tv_dept.setText(val.getEquipment());
            holder.tv_mvc.setText(val.getVCC());
            // QTY must be an integer string. With a default locale that groups with commas,
            // "1234567" becomes "1,234,567" and then "1.234.567".
            String n_qty = String.format("%,d",Integer.parseInt(val.getQTY())).replace(',','.');
            holder.tv_nilai.setText(n_qty + " " + val.getUnit());
        } else {
            holder.tv_dept.setText(val.getNamaCOA());
            holder.tv_mvc.setText(val.getMVC());
            holder.tv_nilai.setText(LibHelper.formatRupiah(Double.parseDouble(val.getNilai())));
        }

        // Only the "base" plan shows month and year; every other plan puts getTanggal in front,
        // giving a full date.
        if (this.plan.equals("base")) {
            holder.tv_bulantahun.setText(LibHelper.convert_month(val.getBulan()) + " " + val.getTahun());
        } else {
            holder.tv_bulantahun.setText(val.getTanggal() + " " + LibHelper.convert_month(val.getBulan()) + " " + val.getTahun());
        }
    }

    @Override
    public int getItemCount() {
        // A null list, for example one published by a filter, counts as empty instead of throwing.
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
                // An empty query returns the original itemList itself, which brings back every
                // row.
                String charString = charSequence.toString();
                ArrayList<ValidasiItem> result;
                if (charString.isEmpty()) {
                    result = itemList;
                } else {
                    ArrayList<ValidasiItem> filteredList = new ArrayList<>();
                    for (ValidasiItem row : itemList) {
                        // The match is case-insensitive on the whole substring. Rows without a
                        // NamaCOA are matched on Equipment instead, and KodeST is checked in both
                        // cases.
                        if (row.getNamaCOA() != null) {
                            if ((row.getNamaCOA().toLowerCase().contains(charString.toLowerCase())) || (row.getKodeST().toLowerCase().contains(charString.toLowerCase()))) {
                                filteredList.add(row);
                            }
                        } else {
                            if ((row.getEquipment().toLowerCase().contains(charString.toLowerCase())) || (row.getKodeST().toLowerCase().contains(charString.toLowerCase()))) {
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
                // Replaces the displayed list and redraws every row, since positions may have
                // shifted.
                itemListFilter = (ArrayList<ValidasiItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the views looked up once per inflated row, so rebinding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_dept, tv_bulantahun, tv_site, tv_mvc, tv_nilai;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_dept = itemView.findViewById(R.id.tv_dept);
            tv_bulantahun = itemView.findViewById(R.id.tv_bulantahun);
            tv_site = itemView.findViewById(R.id.tv_site);
            tv_mvc = itemView.findViewById(R.id.tv_mvc);
            tv_nilai = itemView.findViewById(R.id.tv_nilai);


        }
    }
}
