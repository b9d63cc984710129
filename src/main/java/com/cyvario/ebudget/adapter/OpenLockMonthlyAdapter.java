/*
 * Lists monthly ValidasiItem rows in a RecyclerView, each with a month-year label and a column of
 * name/value pairs built in code, and lets a search string narrow the rows. onBindViewHolder picks
 * the value format from kategori, then wires the row's icon to open a detail screen through
 * startActivityForResult with request code 990, passing the row's keys plus the plan, module and
 * document number given to the constructor. The filter scans itemList and swaps in itemListFilter,
 * which binding, counting and getItemList all read. The context passed in must be an Activity,
 * because the click handler casts it to one.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.fragment.lockunlock.OpenLockDetailActivity;
import com.cyvario.ebudget.fragment.lockunlock.TerUnlockDetailActivity;
import com.cyvario.ebudget.item.NilaiItem;
import com.cyvario.ebudget.item.ValidasiItem;
import com.cyvario.ebudget.lib.LibHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class OpenLockMonthlyAdapter extends RecyclerView.Adapter<OpenLockMonthlyAdapter.ViewHolder> implements Filterable {
    Context mContext;
    /**
     * Full, unfiltered rows; the filter always searches this list, never the filtered one.
     */
    ArrayList<ValidasiItem> itemList = new ArrayList<>();
    /**
     * Rows currently shown; starts as the same list object as itemList and is replaced by each
     * filter run, so an empty query sets it back to itemList itself.
     */
    ArrayList<ValidasiItem> itemListFilter = new ArrayList<>();
    /**
     * Scratch list reused by every bind; it is cleared and refilled from the bound item's array
     * before drawing, so it only ever holds the most recently bound row's values.
     */
    ArrayList<NilaiItem> nilaiItems = new ArrayList<>();

    /**
     * Chooses the value format during binding and whether the detail screen gets the row's
     * getKodeDP value or "all"; only "Cost" and "Produksi" are tested for.
     */
    String kategori="";
    String plan ="";
    String modul="";
    String from="";
    String nodoc="";
    /**
     * Elapsed-realtime mark of the last accepted icon tap, shared by all rows, so a tap on any row
     * within one second of an accepted tap on another row is dropped.
     */
    private long mLastClickTime = 0;

    public OpenLockMonthlyAdapter(Context mContext, ArrayList<ValidasiItem> itemList, String kategori, String plan, String modul, String from, String nodoc) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.itemListFilter = itemList;
        this.kategori = kategori;
        this.plan = plan;
        this.modul = modul;
        this.from = from;
        this.nodoc = nodoc;
    }

    /**
     * Returns the filtered list, not the full one; after a search it holds only the matching rows.
     */
    public ArrayList<ValidasiItem> getItemList(){
        return this.itemListFilter;
    }

    /**
     * Changes kategori without notifying the adapter, so rows already on screen keep their old
     * value format until rebound, while the next icon tap uses the new value at once because the
     * listener reads the field at click time.
     */
    public void setTipe(String tipe){
        kategori = tipe;
    }

    @NonNull
    @Override
    public OpenLockMonthlyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_validasi_monthly, parent, false);
        return new OpenLockMonthlyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OpenLockMonthlyAdapter.ViewHolder holder, int position) {
        final ValidasiItem val = itemListFilter.get(position);
        // Holders are recycled, so rows added for a previous item must be removed first or the
        // values of both items would stack in one card.
        holder.lnr_nilai.removeAllViews();

        nilaiItems.clear();
        nilaiItems.addAll(Arrays.asList(val.getNilaiItems()));

        // Any kategori other than "Produksi", including "Cost", falls through to the currency
        // format; only "Produksi" shows a unit.
        if(kategori.equals("Cost")){
            for (int v = 0; v < nilaiItems.size(); v++){
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(v).getStrName(), nilaiItems.get(v).getNilai());
            }
        }else if(kategori.equals("Produksi")){
            for (int v = 0; v < nilaiItems.size(); v++){
                add_nilai_produksi(holder.lnr_nilai, nilaiItems.get(v).getStrName(), nilaiItems.get(v).getNilai(), nilaiItems.get(v).getUnit());
            }
        }else{

            for (int v = 0; v < nilaiItems.size(); v++){
                add_nilai_cost(holder.lnr_nilai, nilaiItems.get(v).getStrName(), nilaiItems.get(v).getNilai());
            }
        }

        holder.tv_bulantahun.setText(LibHelper.convert_month(val.getBulan())+" "+val.getTahun());


        holder.iv_lihat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent();

                // from is fixed by the constructor: "UNLOCK" opens the TerUnlock detail screen,
                // any other value opens the OpenLock one.
                if(from.equals("UNLOCK")) {
                    intent = new Intent(mContext, TerUnlockDetailActivity.class);
                }else{
                    intent = new Intent(mContext, OpenLockDetailActivity.class);
                }

                Bundle data = new Bundle();
                data.putString("kNodoc", nodoc);
                data.putString("kKodest", val.getKodeST());

                // Cost rows pass their own getKodeDP value; every other kategori sends "all" in
                // its place.
                if(kategori.equals("Cost")) {
                    data.putString("kKodedp", val.getKodeDP());
                }else{
                    data.putString("kKodedp", "all");
                }

                data.putString("kNamadp", val.getNamaDP());
                data.putInt("kBulan", val.getBulan());
                data.putString("kTahun", val.getTahun());
                data.putString("kTipe", kategori);
                data.putString("kPlan", plan);
                data.putString("kModul", modul);
                intent.putExtras(data);

                // The result comes back to the hosting Activity's onActivityResult under 990; the
                // cast throws ClassCastException if mContext is not an Activity.
                int requestCode = 990;
                ((Activity) mContext).startActivityForResult(intent, requestCode);
            }
        });

    }

    /**
     * Appends one horizontal row with the name on the left and a grouped whole-number value plus
     * unit on the right, with 10 above and 5 below.
     */
    private void add_nilai_produksi(LinearLayout lnrnilai, String nama, String nilai, String unit) {
        int margin = 10;


        int fontsize = 12;
        int text_color_value = R.color.grey_40;
        int text_color_name = R.color.grey_40;

        TextView tv_nilai_nama = new TextView(mContext);
        // Weight 1 lets the name take all spare width, which pushes the value to the row's right
        // end.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tv_nilai_nama.setLayoutParams(lp);
        // ContextCompat.getColor on API 23 and later, the older Resources.getColor below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nilai_nama.setTextColor(ContextCompat.getColor(mContext, text_color_name));
        } else {
            tv_nilai_nama.setTextColor(mContext.getResources().getColor(text_color_name));
        }
        tv_nilai_nama.setTextSize(fontsize);
        tv_nilai_nama.setText(nama);

        TextView tv_nilai = new TextView(mContext);
        LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_nilai.setLayoutParams(lpv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nilai.setTextColor(ContextCompat.getColor(mContext, text_color_value));
        } else {
            tv_nilai.setTextColor(mContext.getResources().getColor(text_color_value));
        }
        tv_nilai.setTextSize(fontsize);
        // nilai must parse as an int or NumberFormatException stops the bind. Under a locale that
        // groups with commas, 1234567 gives "1,234,567", the replace turns it into "1.234.567",
        // and unit "kg" yields "1.234.567 kg".
        tv_nilai.setText(String.format("%,d", Integer.parseInt(nilai)).replace(',', '.')+" "+unit);

        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, margin, 0, 5);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        layout.addView(tv_nilai_nama);
        layout.addView(tv_nilai);

        lnrnilai.addView(layout);
    }


    /**
     * Same row layout as add_nilai_produksi, but with 5 above and below and the value shown
     * through LibHelper.formatRupiah with no unit.
     */
    private void add_nilai_cost(LinearLayout lnrnilai, String nama, String nilai) {
        int margin = 5;


        int fontsize = 12;
        int text_color_value = R.color.grey_40;
        int text_color_name = R.color.grey_40;

        TextView tv_nilai_nama = new TextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tv_nilai_nama.setLayoutParams(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nilai_nama.setTextColor(ContextCompat.getColor(mContext, text_color_name));
        } else {
            tv_nilai_nama.setTextColor(mContext.getResources().getColor(text_color_name));
        }
        tv_nilai_nama.setTextSize(fontsize);
        tv_nilai_nama.setText(nama);

        TextView tv_nilai = new TextView(mContext);
        LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_nilai.setLayoutParams(lpv);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv_nilai.setTextColor(ContextCompat.getColor(mContext, text_color_value));
        } else {
            tv_nilai.setTextColor(mContext.getResources().getColor(text_color_value));
        }
        tv_nilai.setTextSize(fontsize);
        // nilai must parse as a double; a non-numeric string throws NumberFormatException during
        // binding.
        tv_nilai.setText(LibHelper.formatRupiah(Double.parseDouble(nilai)) );

        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, margin, 0, margin);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        layout.addView(tv_nilai_nama);
        layout.addView(tv_nilai);

        lnrnilai.addView(layout);
    }


    @Override
    public int getItemCount() {
        // Null only if the constructor was given a null list; the adapter then shows no rows.
        return itemListFilter == null ? 0 : itemListFilter.size();
    }

    /**
     * Looks up the three views of item_plan_validasi_monthly once per holder so each bind reuses
     * them.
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

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<ValidasiItem> result;
                if(charString.isEmpty()){
                    result = itemList;
                }else{
                    ArrayList<ValidasiItem> filterList = new ArrayList<>();
                    for(ValidasiItem row : itemList){
                        // Rows without a getNamaDP value can match only on getKodeST; getKodeST is
                        // called with no null check, so every row needs one.
                        if(row.getNamaDP() != null){
                            if (row.getNamaDP().toLowerCase().contains(charString.toLowerCase())||row.getKodeST().toLowerCase().contains(charString.toLowerCase())){
                                filterList.add(row);
                            }
                        }else if(row.getKodeST().toLowerCase().contains(charString.toLowerCase())){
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
                // Runs on the main thread; replaces the shown list and redraws every row, since no
                // per-item change is worked out.
                itemListFilter = (ArrayList<ValidasiItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


}
