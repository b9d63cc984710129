/*
 * Shows SiteItem rows as a name and code pair in a RecyclerView and narrows them with a search
 * string. The filter always scans the full itemList and swaps in itemListFilter, which binding,
 * counting and getItemList read; an empty query restores the original list object. Rows get no
 * click listener here.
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
import com.cyvario.ebudget.item.SiteItem;

import java.util.ArrayList;

public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.ViewHolder> implements Filterable {
    Context mContext;
    ArrayList<SiteItem> itemList = new ArrayList<>();
    /**
     * Starts as the same object as itemList; each filter run replaces it with the matching rows.
     */
    ArrayList<SiteItem> itemListFilter = new ArrayList<>();

    public SiteAdapter(Context mContext, ArrayList<SiteItem> itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.itemListFilter = itemList;
    }

    /**
     * Returns only the rows that matched the last query, not the full list.
     */
    public ArrayList<SiteItem> getItemList(){
        return this.itemListFilter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pilih, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final SiteItem val = itemListFilter.get(position);

        holder.tv_namast.setText(val.getNama());
        holder.tv_kodest.setText(val.getKodeST());

    }

    @Override
    public int getItemCount() {
        return itemListFilter == null ? 0 : itemListFilter.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_namast;
        TextView tv_kodest;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_namast = itemView.findViewById(R.id.colNama);
            tv_kodest = itemView.findViewById(R.id.colKode);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<SiteItem> result;
                // An empty query shows every row again by reusing itemList itself.
                if(charString.isEmpty()){
                    result = itemList;
                }else{
                    ArrayList<SiteItem> filterList = new ArrayList<>();
                    for(SiteItem row : itemList){
                        // Case-insensitive substring match on code or name, so "alp" keeps a row
                        // named "Site Alpha"; both getters are called with no null check, so each
                        // row needs both.
                        if (row.getKodeST().toLowerCase().contains(charString.toLowerCase()) || row.getNama().toLowerCase().contains(charString.toLowerCase())){
                            filterList.add(row);
                        }
                    }
                    result = filterList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread; replaces the shown list and redraws every row.
                itemListFilter = (ArrayList<SiteItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


}
