/*
 * Lists departments, each as a row with its name and code, and filters them by a case-insensitive
 * substring match on either field. The full list stays in itemList, and the filter swaps the shown
 * list, itemListFilter, which both binding and the item count read.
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
import com.cyvario.ebudget.item.DepartemenItem;

import java.util.ArrayList;

public class DepartemenAdapter extends RecyclerView.Adapter<DepartemenAdapter.ViewHolder> implements Filterable {
    Context mContext;
    ArrayList<DepartemenItem> itemList = new ArrayList<>();
    ArrayList<DepartemenItem> itemListFilter = new ArrayList<>();

    /**
     * Both fields start as the same list, so an empty filter key brings back exactly the list
     * passed in.
     */
    public DepartemenAdapter(Context context, ArrayList<DepartemenItem> data) {
        mContext = context;
        itemList = data;
        itemListFilter = data;
    }

    /**
     * Gives the filtered list, so positions match the rows on screen.
     */
    public ArrayList<DepartemenItem> getItemList() {
        return itemListFilter;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pilih, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DepartemenItem val = itemListFilter.get(position);
        holder.tv_namadp.setText(val.getNama());
        holder.tv_kodedp.setText(val.getKodeDP());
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
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Key = charSequence.toString();
                ArrayList<DepartemenItem> result;
                // An empty key returns the full list itself rather than a copy.
                if (Key.isEmpty()) {
                    result = itemList;
                } else {
                    ArrayList<DepartemenItem> filteredList = new ArrayList<>();
                    for (DepartemenItem row : itemList) {
                        // A row matches when the lowercased key occurs in either the code or the
                        // name. For example, "keu" matches a department named "Keuangan".
                        if (row.getKodeDP().toLowerCase().contains(Key.toLowerCase())
                                || row.getNama().toLowerCase().contains(Key.toLowerCase())) {
                            filteredList.add(row);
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
                // Runs on the main thread; only the shown list is replaced, and itemList is kept
                // for the next filter pass.
                itemListFilter = (ArrayList<DepartemenItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_namadp, tv_kodedp;

        public ViewHolder(View view) {
            super(view);
            // The code goes in colKode and the name in colNama, both from the item_pilih layout.
            tv_kodedp = view.findViewById(R.id.colKode);
            tv_namadp = view.findViewById(R.id.colNama);
        }
    }
}
