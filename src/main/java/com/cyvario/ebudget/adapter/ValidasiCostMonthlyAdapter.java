/*
 * Shows one card per monthly validation item, with a month and year header and name/value rows
 * that are rebuilt in code on every bind, and a view icon that opens a detail screen. The value
 * format depends on tipe: "Produksi" rows show a grouped integer plus a unit, and every other tipe
 * shows a rupiah amount. Binding and the item count read itemListFilter, which the text filter
 * replaces. The constructor points itemList and itemListFilter at the same list, so they stay one
 * object until a filter publishes a new list.
 */
package com.cyvario.ebudget.adapter;

import android.app.Activity;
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
import com.cyvario.ebudget.fragment.closingaktual.ClosingDetailActivity;
import com.cyvario.ebudget.fragment.closingaktual.TerClosingDetailActivity;
import com.cyvario.ebudget.fragment.validasiplan.TerValidasiDetailActivity;
import com.cyvario.ebudget.fragment.validasiplan.ValidasiDetailActivity;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ValidasiCostMonthlyAdapter extends RecyclerView.Adapter<ValidasiCostMonthlyAdapter.ViewHolder> implements Filterable {
    Context mContext;
    /**
     * Full source list that the filter always searches; itemListFilter below is what the list
     * actually displays.
     */
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    /**
     * Scratch buffer that each bind clears and refills, so it only holds the values of the row
     * currently being bound.
     */
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();
    String tipe = "", modul = "", plan = "", from = "";

    /**
     * One timestamp shared by every row, so an accepted tap on any row blocks taps on all rows for
     * the next 1000 ms.
     */
    private long mLastClickTime = 0;

    //constructor, call on creating Adapter
    public ValidasiCostMonthlyAdapter(Context mContext, ArrayList<ValidasiItem> itemList,
                                      String tipe, String plan, String modul, String from) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.itemListFilter = itemList;
        this.tipe = tipe;
        this.modul = modul;
        this.plan = plan;
        this.from = from;
    }

    /**
     * Rows already on screen keep their old formatting until they are rebound. Click handlers read
     * the field when tapped, so the Bundle's kTipe and kKodedp follow the new value at once.
     */
    public void setTipe(String tipe) {
        this.tipe = tipe;
    }

    /**
     * Returns the displayed list, which is a filtered subset after a non-empty query, not
     * necessarily the full list.
     */
    public ArrayList<ValidasiItem> getItemList() {
        return itemListFilter;
    }

    @Override
    public ValidasiCostMonthlyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plan_validasi_monthly, parent, false);
        return new ValidasiCostMonthlyAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        final ValidasiItem val = itemListFilter.get(pos);
        // Holders are recycled, so the rows left by the previous item must be removed first, or
        // values from several items would pile up in one card.
        holder.lnr_nilai.removeAllViews();
        nilaiItems.clear();
        nilaiItems.addAll(Arrays.asList(val.getNilaiItems()));
        // The "Cost" branch and the final else are identical, so only "Produksi" changes the row
        // layout and format.
        if (tipe.equals("Cost")) {
            for(int i = 0; i < nilaiItems.size(); i++) {
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(i).getStrName(), nilaiItems.get(i).getNilai());
            }
        } else if (tipe.equals("Produksi")) {
            for(int i = 0; i < nilaiItems.size(); i++) {
                add_nilai_produksi(holder.lnr_nilai, nilaiItems.get(i).getStrName(), nilaiItems.get(i).getNilai(), nilaiItems.get(i).getUnit());
            }
        } else {
            for(int i = 0; i < nilaiItems.size(); i++) {
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(i).getStrName(), nilaiItems.get(i).getNilai());
            }
        }

        holder.tv_bulantahun.setText(LibHelper.convert_month(val.getBulan())+" "+val.getTahun());

        holder.iv_lihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // This placeholder is always replaced by one of the four branches below.
                Intent intent = new Intent();
                // PLAN with VALIDASI opens ValidasiDetailActivity, and PLAN with anything else
                // opens TerValidasiDetailActivity. Any other modul with CLOSING opens
                // ClosingDetailActivity, and otherwise TerClosingDetailActivity.
                if (modul.equals("PLAN")) {
                    if (from.equals("VALIDASI")) {
                        intent = new Intent(mContext, ValidasiDetailActivity.class);
                    } else {
                        intent = new Intent(mContext, TerValidasiDetailActivity.class);
                    }
                } else {
                    if (from.equals("CLOSING")) {
                        intent = new Intent(mContext, ClosingDetailActivity.class);
                    } else {
                        intent = new Intent(mContext, TerClosingDetailActivity.class);
                    }
                }

                Bundle args = new Bundle();
                args.putString("kNodoc", val.getNodoc());
                args.putString("kKodest", val.getKodeST());
                // Only the "Cost" tipe passes the item's own KodeDP; every other tipe sends the
                // literal "all".
                if (tipe.equals("Cost")) args.putString("kKodedp", val.getKodeDP());
                else args.putString("kKodedp", "all");
                args.putString("kNamadp", val.getNamaDP());
                args.putInt("kBulan", val.getBulan());
                args.putString("kTahun", val.getTahun());
                args.putString("kTipe", tipe);
                args.putString("kPlan", plan);

                // The cast below throws ClassCastException unless the adapter was built with an
                // Activity context. The detail screen's result comes back to that Activity's
                // onActivityResult under request code 990.
                intent.putExtras(args);
                ((Activity) mContext).startActivityForResult(intent, 990);
            }
        });
    }

    /**
     * Builds one horizontal row from two TextViews. The name has weight 1, so it takes the spare
     * width and pushes the value to the right edge.
     */
    private void add_nilai_produksi(LinearLayout lnr, String nama, String nilai, String unit) {
        TextView tv_nilai_nama = new TextView(mContext);
        LinearLayout.LayoutParams paramnama = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tv_nilai_nama.setLayoutParams(paramnama);
        int colorText = R.color.grey_40;
        // Below API 23 the ContextCompat call is skipped in favour of the older
        // Resources.getColor; both resolve the same grey_40 colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nilai_nama.setTextColor(ContextCompat.getColor(mContext, colorText));
        } else {
            tv_nilai_nama.setTextColor(mContext.getResources().getColor(colorText));
        }
        tv_nilai_nama.setTextSize(12);
        tv_nilai_nama.setText(nama);

        TextView tv_nilai = new TextView(mContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_nilai.setLayoutParams(param);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nilai.setTextColor(ContextCompat.getColor(mContext, colorText));
        } else {
            tv_nilai.setTextColor(mContext.getResources().getColor(colorText));
        }
        tv_nilai.setTextSize(12);
        // nilai must be an integer string, or Integer.parseInt throws NumberFormatException. In a
        // locale whose grouping separator is a comma, "1234567" with unit "kg" is shown as
        // "1.234.567 kg".
        tv_nilai.setText(String.format("%,d", Integer.parseInt(nilai)).replace(',', '.') + " " + unit);

        LinearLayout lnr_isi = new LinearLayout(mContext);
        LinearLayout.LayoutParams param_lnr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Produksi rows get a 10 px top margin, while cost rows below use 5.
        param_lnr.setMargins(0, 10, 0, 5);
        lnr_isi.setLayoutParams(param_lnr);
        lnr_isi.setOrientation(LinearLayout.HORIZONTAL);
        lnr_isi.addView(tv_nilai_nama);
        lnr_isi.addView(tv_nilai);

        lnr.addView(lnr_isi);
    }

    /**
     * Same two-column row as add_nilai_produksi, but with no unit, and the value goes through
     * LibHelper.formatRupiah.
     */
    private void add_nilai_cost(LinearLayout lnr, String nama, String nilai) {
        TextView tv_nilai_nama = new TextView(mContext);
        LinearLayout.LayoutParams paramnama = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tv_nilai_nama.setLayoutParams(paramnama);
        int colorText = R.color.grey_40;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nilai_nama.setTextColor(ContextCompat.getColor(mContext, colorText));
        } else {
            tv_nilai_nama.setTextColor(mContext.getResources().getColor(colorText));
        }
        tv_nilai_nama.setTextSize(12);
        tv_nilai_nama.setText(nama);

        TextView tv_nilai = new TextView(mContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_nilai.setLayoutParams(param);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nilai.setTextColor(ContextCompat.getColor(mContext, colorText));
        } else {
            tv_nilai.setTextColor(mContext.getResources().getColor(colorText));
        }
        tv_nilai.setTextSize(12);
        // nilai must parse as a double; a non-numeric or null string throws here.
        tv_nilai.setText(LibHelper.formatRupiah(Double.parseDouble(nilai)));

        LinearLayout lnr_isi = new LinearLayout(mContext);
        LinearLayout.LayoutParams param_lnr = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param_lnr.setMargins(0, 5,0, 5);
        lnr_isi.setLayoutParams(param_lnr);
        lnr_isi.setOrientation(LinearLayout.HORIZONTAL);
        lnr_isi.addView(tv_nilai_nama);
        lnr_isi.addView(tv_nilai);

        lnr.addView(lnr_isi);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so it draws no rows instead of failing.
        return itemListFilter == null ? 0 : itemListFilter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query gives back the original itemList object itself rather than a
                // copy.
                String charString = charSequence.toString();
                ArrayList<ValidasiItem> result;
                if (charString.isEmpty()) {
                    result = itemList;
                } else {
                    ArrayList<ValidasiItem> filteredList = new ArrayList<>();
                    for (ValidasiItem row : itemList) {
                        // Matching is a case-insensitive substring test; for example, "ab" matches
                        // a KodeST of "XAB1". Rows with no NamaDP can only match on KodeST.
                        if (row.getNamaDP() != null) {
                            if (row.getNamaDP().toLowerCase().contains(charString.toLowerCase()) ||
                                    row.getKodeST().toLowerCase().contains(charString.toLowerCase())) {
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
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Swaps the displayed list and rebinds every visible row; itemList itself is never
                // changed by filtering.
                itemListFilter = (ArrayList<ValidasiItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches the three views each card needs, so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_bulantahun;
        LinearLayout lnr_nilai;
        ImageView iv_lihat;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_bulantahun = itemView.findViewById(R.id.tv_bulantahun);
            lnr_nilai = itemView.findViewById(R.id.lnr_nilai);
            iv_lihat = itemView.findViewById(R.id.iv_lihat);
        }
    }
}
