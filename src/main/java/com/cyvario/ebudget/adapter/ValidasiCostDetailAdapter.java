/*
 * Binds validation detail rows into a RecyclerView and narrows them with a text filter. The list
 * given to the constructor stays whole in itemList, while itemListFilter holds what is shown. Both
 * start as the same list, and each filter pass replaces itemListFilter with either that list or a
 * new one built from itemList. tipe chooses which item fields fill the three text columns and plan
 * chooses the date format. setTipe therefore affects only later binds, since it triggers no
 * refresh here.
 */
package com.cyvario.ebudget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.LibHelper;

import java.util.ArrayList;

public class ValidasiCostDetailAdapter extends RecyclerView.Adapter<ValidasiCostDetailAdapter.ViewHolder> implements Filterable {
    /**
     * itemList is the source for every filter pass; itemListFilter is what getItemCount,
     * onBindViewHolder and getItemList read.
     */
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    Context mContext;
    String tipe = "";
    String plan = "";
    public ValidasiCostDetailAdapter(Context mContext, ArrayList<ValidasiItem> itemList, String tipe, String plan) {
        this.mContext = mContext;
        this.itemList = itemList;
        // Sharing one reference means an unfiltered adapter shows exactly the caller's list, not a
        // copy of it.
        this.itemListFilter = itemList;
        this.tipe = tipe;
        this.plan = plan;
    }

    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    public ArrayList<ValidasiItem> getItemList() {
        // Returns the list currently shown, which after a search is the filtered subset rather
        // than the full itemList.
        return itemListFilter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_validasi_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ValidasiItem val = itemListFilter.get(position);
        // "Cost" and every tipe other than "Produksi" bind the same COA name, MVC and Nilai, so
        // Nilai must parse as a double.
        if (tipe.equals("Cost")){
            holder.tv_dept.setText(val.getNamaCOA());
            holder.tv_mvc.setText(val.getMVC());
            holder.tv_nilai.setText(LibHelper.formatRupiah(Double.parseDouble(val.getNilai())));
        }else if(tipe.equals("Produksi")){
            holder.tv_dept.setText(val.getEquipment());
            holder.tv_mvc.setText(val.getVCC());
            // QTY must parse as an int; %,d groups digits by the default locale and commas become
            // dots, so 1234567 shows as "1.234.567" where the locale groups with commas.
            String qty = String.format("%,d",Integer.parseInt(val.getQTY())).replace(',', '.');
            holder.tv_nilai.setText(qty+" "+val.getUnit());
        }else {
            holder.tv_dept.setText(val.getNamaCOA());
            holder.tv_mvc.setText(val.getMVC());
            holder.tv_nilai.setText(LibHelper.formatRupiah(Double.parseDouble(val.getNilai())));
        }
        // The "base" plan shows month name and year only; every other plan puts the day from
        // getTanggal in front.
        if (plan.equals("base")){
            holder.tv_bulantahun.setText(LibHelper.convert_month(val.getBulan())+" "+val.getTahun());
        }else {
            holder.tv_bulantahun.setText(val.getTanggal()+" "+LibHelper.convert_month(val.getBulan())+" "+val.getTahun());
        }

    }

    @Override
    public int getItemCount() {
        if (itemListFilter == null) return 0;
        return itemListFilter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty key returns itemList itself, so clearing the search shows the full list
                // again.
                String key = constraint.toString();
                ArrayList<ValidasiItem> result;
                if (key.isEmpty())
                    result = itemList;
                else {
                    ArrayList<ValidasiItem> listFilter = new ArrayList<>();
                    for (ValidasiItem row : itemList) {
                        // Rows with a COA name match on that name or the site code; rows without
                        // one match on equipment or site code. Both sides are lowercased, so every
                        // test is a case-insensitive substring check.
                        if (row.getNamaCOA() != null) {
                            if (row.getNamaCOA().toLowerCase().contains(key.toLowerCase())
                                    || row.getKodeST().toLowerCase().contains(key.toLowerCase())){

                                listFilter.add(row);
                            }
                        } else {
                            if (row.getEquipment().toLowerCase().contains(key.toLowerCase())) {
                                listFilter.add(row);
                            } else if (row.getKodeST().toLowerCase().contains(key.toLowerCase())) {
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
                // The shown list is replaced wholesale, so the full notifyDataSetChanged is used
                // rather than per-item notifications.
                itemListFilter = (ArrayList<ValidasiItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_dept, tv_bulantahun, tv_mvc, tv_nilai;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_dept = itemView.findViewById(R.id.tv_dept);
            tv_bulantahun = itemView.findViewById(R.id.tv_bulantahun);
            tv_mvc = itemView.findViewById(R.id.tv_mvc);
            tv_nilai = itemView.findViewById(R.id.tv_nilai);
        }
    }
}
