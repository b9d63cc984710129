/*
 * Fragment for choosing which budget data to unlock. It inflates its layout, points the host
 * activity's toolbar at it, and shows or hides the cost, production and revenue sections depending
 * on the department code from SharedBudget. It then wires nine tiles to open
 * TerUnlockHeaderActivity with three string extras. onCreateView must assign view and mContext
 * before it calls initToolbar and initComponents, because both read those fields.
 */
package com.cyvario.ebudget.fragment.lockunlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyvario.ebudget.R;
import com.cyvario.ebudget.lib.SharedBudget;

public class TerUnlockFragment extends Fragment {
    View view;
    Context mContext;

    SharedBudget sharedBudget;

    /**
     * Section containers whose visibility initComponents sets from the department code.
     */
    LinearLayout lnr_cost, lnr_produksi, lnr_revenue;
    /**
     * Base, running and actual tiles for each section. Every one gets a click listener in
     * initComponents.
     */
    LinearLayout lnr_cost_base, lnr_cost_running, lnr_cost_actual;
    LinearLayout lnr_produksi_base, lnr_produksi_running, lnr_produksi_actual;
    LinearLayout lnr_revenue_base, lnr_revenue_running, lnr_revenue_actual;

    String kategori = "Cost";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate. They stay null when the fragment is built with
     * the empty constructor and no arguments.
     */
    private String mParam1;
    private String mParam2;

    public TerUnlockFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TerUnlockFragment.
     */
    public static TerUnlockFragment newInstance(String param1, String param2) {
        // The values go into the arguments bundle rather than fields because Fragment keeps its
        // arguments when the system recreates the fragment, so onCreate can read them back then.
        TerUnlockFragment fragment = new TerUnlockFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was never given a bundle, so this check
        // keeps both params null instead of throwing.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_terunlock, container, false);
        mContext = getContext();
        sharedBudget = new SharedBudget(mContext);

        // Called only after inflation, because initToolbar looks up the toolbar inside view.
        initToolbar();

        lnr_cost = (LinearLayout) view.findViewById(R.id.lnr_cost);
        lnr_produksi = (LinearLayout) view.findViewById(R.id.lnr_produksi);
        lnr_revenue = (LinearLayout) view.findViewById(R.id.lnr_revenue);

        lnr_cost_base = (LinearLayout) view.findViewById(R.id.lnr_cost_base);
        lnr_cost_running = (LinearLayout) view.findViewById(R.id.lnr_cost_running);
        lnr_cost_actual = (LinearLayout) view.findViewById(R.id.lnr_cost_actual);

        lnr_produksi_base = (LinearLayout) view.findViewById(R.id.lnr_produksi_base);
        lnr_produksi_running = (LinearLayout) view.findViewById(R.id.lnr_produksi_running);
        lnr_produksi_actual = (LinearLayout) view.findViewById(R.id.lnr_produksi_actual);

        lnr_revenue_base = (LinearLayout) view.findViewById(R.id.lnr_revenue_base);
        lnr_revenue_running = (LinearLayout) view.findViewById(R.id.lnr_revenue_running);
        lnr_revenue_actual = (LinearLayout) view.findViewById(R.id.lnr_revenue_actual);

        // Runs after every LinearLayout lookup above, since it calls methods on each of those
        // fields.
        initComponents();

        return view;
    }

    private void initToolbar(){
        // The toolbar comes from this fragment's layout, but the title and icon views below are
        // looked up through the activity. Each of those ids must resolve there, because the
        // setVisibility and setText calls use them without a null check.
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        TextView toolbarTitle = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.tv_title);
        ImageView toolbarHome = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_home);
        ImageView toolbarBack = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_back);
        ImageView toolbarRefresh = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_refresh);
        ImageView toolbarValidasi = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_validasi);


        // Home is the only toolbar action left visible.
        toolbarValidasi.setVisibility(View.GONE);
        toolbarBack.setVisibility(View.GONE);
        toolbarRefresh.setVisibility(View.GONE);
        toolbarHome.setVisibility(View.VISIBLE);

        toolbarHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, so the screen closes rather than returning to
                // an earlier fragment.
                getActivity().finish();
            }
        });

        // toUpperCase with no argument uses the default locale.
        toolbarTitle.setText("Pilih Kategori TerUnlock".toUpperCase());
    }

    private void initComponents(){
        // The department string is compared case-sensitively, so "eng" does not match "ENG" and
        // falls through to the last branch. equals is called on the value from getSpDept, so that
        // value must not be null.
        if(sharedBudget.getSpDept().equals("all")){
            lnr_cost.setVisibility(View.VISIBLE);
            lnr_produksi.setVisibility(View.VISIBLE);
            lnr_revenue.setVisibility(View.VISIBLE);
        }else{
            // Example: with "ENG" or "PRD", cost and production show and revenue is GONE.
            if(sharedBudget.getSpDept().equals("ENG") || sharedBudget.getSpDept().equals("PRD")){
                lnr_cost.setVisibility(View.VISIBLE);
                lnr_produksi.setVisibility(View.VISIBLE);
                lnr_revenue.setVisibility(View.GONE);
            }else{
                // With "FAT" or "DTC", cost and revenue show and production is GONE.
                if(sharedBudget.getSpDept().equals("FAT") || sharedBudget.getSpDept().equals("DTC")){
                    lnr_cost.setVisibility(View.VISIBLE);
                    lnr_produksi.setVisibility(View.GONE);
                    lnr_revenue.setVisibility(View.VISIBLE);
                }else{
                    // Any other code shows cost only. Cost is VISIBLE in every branch.
                    lnr_cost.setVisibility(View.VISIBLE);
                    lnr_produksi.setVisibility(View.GONE);
                    lnr_revenue.setVisibility(View.GONE);
                }
            }
        }

        // Listeners are attached to all nine tiles whatever the visibility set above. The key
        // strings kKategori, kTipe and kModul are written out in each listener, so renaming one
        // means editing all nine.
        lnr_cost_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Base tile: kTipe "PLAN" with kModul "base".
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                intent.putExtra("kKategori", "Cost");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "base");
                startActivity(intent);
            }
        });

        lnr_cost_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Running tile: same kTipe "PLAN" as base, but kModul "running".
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                intent.putExtra("kKategori", "Cost");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        // Actual tile: kModul is "running", the same as the running tile. Only kTipe "ACTUAL"
        // tells the two apart.
        lnr_cost_actual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                intent.putExtra("kKategori", "Cost");
                intent.putExtra("kTipe", "ACTUAL");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        lnr_produksi_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                // Same three-tile pattern as cost, with kKategori set to "Produksi".
                intent.putExtra("kKategori", "Produksi");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "base");
                startActivity(intent);
            }
        });

        lnr_produksi_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                intent.putExtra("kKategori", "Produksi");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        lnr_produksi_actual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Production actual also sends kModul "running" and differs from production
                // running only by kTipe.
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                intent.putExtra("kKategori", "Produksi");
                intent.putExtra("kTipe", "ACTUAL");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        lnr_revenue_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                // Revenue tiles repeat the pattern with kKategori "Revenue".
                intent.putExtra("kKategori", "Revenue");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "base");
                startActivity(intent);
            }
        });

        lnr_revenue_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                intent.putExtra("kKategori", "Revenue");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        lnr_revenue_actual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revenue actual pairs kTipe "ACTUAL" with kModul "running", as the other actual
                // tiles do.
                Intent intent = new Intent(mContext, TerUnlockHeaderActivity.class);
                intent.putExtra("kKategori", "Revenue");
                intent.putExtra("kTipe", "ACTUAL");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });
    }
}
