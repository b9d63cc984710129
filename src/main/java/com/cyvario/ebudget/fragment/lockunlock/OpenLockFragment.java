/*
 * Shows the category picker for opening locks, with Cost, Produksi and Revenue sections shown
 * according to the logged-in user's department. onCreateView inflates the layout, sets up the host
 * activity's toolbar, binds every tile and then calls initComponents. initComponents sets which
 * sections are visible and gives each tile a click listener. Each listener starts
 * OpenLockHeaderActivity with a fixed kKategori, kTipe and kModul.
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

/**
 * Category picker for opening locks. Each tile starts OpenLockHeaderActivity with a category
 * (kKategori), a type (kTipe) and a module (kModul).
 * A simple {@link Fragment} subclass.
 * Use the {@link OpenLockFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OpenLockFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    Context mContext;
    SharedBudget sharedBudget;
    LinearLayout lnr_cost,lnr_revenue,lnr_produksi,
            lnr_cost_base,lnr_cost_running,lnr_cost_actual,
            lnr_produksi_base,lnr_produksi_running,lnr_produksi_actual,
            lnr_revenue_base,lnr_revenue_running,lnr_revenue_actual;
    View view;
    String kategori="Cost";

    private String mParam1;
    private String mParam2;

    public OpenLockFragment() {
        // Required empty public constructor
    }
    /**
     * Stores both strings in the fragment's arguments Bundle, and onCreate reads them back from
     * it. Arguments are restored by the framework when the fragment is recreated.
     */
    public static OpenLockFragment newInstance(String param1, String param2) {
        OpenLockFragment fragment = new OpenLockFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_open_lock, container, false);
        mContext = getContext();
        sharedBudget = new SharedBudget(mContext);
        // initToolbar finds the Toolbar through the view field, so it must run after the inflate
        // above.
        initToolbar();

        lnr_cost = view.findViewById(R.id.lnr_cost);
        lnr_produksi = view.findViewById(R.id.lnr_produksi);
        lnr_revenue = view.findViewById(R.id.lnr_revenue);

        lnr_cost_base = view.findViewById(R.id.lnr_cost_base);
        lnr_cost_running = view.findViewById(R.id.lnr_cost_running);
        lnr_cost_actual = view.findViewById(R.id.lnr_cost_actual);

        lnr_produksi_base = view.findViewById(R.id.lnr_produksi_base);
        lnr_produksi_running = view.findViewById(R.id.lnr_produksi_running);
        lnr_produksi_actual = view.findViewById(R.id.lnr_produksi_actual);

        lnr_revenue_base = view.findViewById(R.id.lnr_revenue_base);
        lnr_revenue_running = view.findViewById(R.id.lnr_revenue_running);
        lnr_revenue_actual = view.findViewById(R.id.lnr_revenue_actual);

        initComponents();
        return view;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // These widgets are looked up through the host activity, so their ids are resolved in the
        // activity's view hierarchy rather than in this fragment's view.
        TextView tv_title_bar=(TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.tv_title);
        ImageView iv_home = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_home);
        ImageView iv_back = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_back);
        ImageView iv_refresh = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_refresh);
        ImageView iv_validasi = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_validasi);
        // On this screen the toolbar shows only the home icon; the validate, back and refresh
        // icons are hidden.
        iv_validasi.setVisibility(View.GONE);
        iv_back.setVisibility(View.GONE);
        iv_refresh.setVisibility(View.GONE);
        iv_home.setVisibility(View.VISIBLE);

        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        tv_title_bar.setText("Pilih Kategori Open Lock".toUpperCase());
    }


    private void initComponents(){
        // Cost is visible for every department. A department of "all" sees all three sections. ENG
        // and PRD see Cost and Produksi, FAT and DTC see Cost and Revenue, and any other
        // department sees Cost only.
        if(sharedBudget.getSpDept().equals("all")){
            lnr_cost.setVisibility(View.VISIBLE);
            lnr_produksi.setVisibility(View.VISIBLE);
            lnr_revenue.setVisibility(View.VISIBLE);
        }else{
            if(sharedBudget.getSpDept().equals("ENG") || sharedBudget.getSpDept().equals("PRD")) {
                lnr_cost.setVisibility(View.VISIBLE);
                lnr_produksi.setVisibility(View.VISIBLE);
                lnr_revenue.setVisibility(View.GONE);
            }else {
                if(sharedBudget.getSpDept().equals("FAT") || sharedBudget.getSpDept().equals("DTC")) {
                    lnr_cost.setVisibility(View.VISIBLE);
                    lnr_produksi.setVisibility(View.GONE);
                    lnr_revenue.setVisibility(View.VISIBLE);
                }else{
                    lnr_cost.setVisibility(View.VISIBLE);
                    lnr_produksi.setVisibility(View.GONE);
                    lnr_revenue.setVisibility(View.GONE);
                }
            }
        }

        // Each category has three tiles. Base sends kTipe PLAN with kModul base, running sends
        // PLAN with running, and actual sends ACTUAL with running. No tile sends ACTUAL together
        // with base.
        lnr_cost_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Cost");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "base");
                startActivity(intent);
            }
        });

        lnr_cost_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Cost");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });
        lnr_cost_actual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Cost");
                intent.putExtra("kTipe", "ACTUAL");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        // The Produksi tiles follow the same three kTipe and kModul pairs as Cost, with kKategori
        // Produksi.
        lnr_produksi_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Produksi");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "base");
                startActivity(intent);
            }
        });

        lnr_produksi_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Produksi");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        lnr_produksi_actual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Produksi");
                intent.putExtra("kTipe", "ACTUAL");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        // The Revenue tiles use the same pairs, with kKategori Revenue.
        lnr_revenue_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Revenue");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "base");
                startActivity(intent);
            }
        });

        lnr_revenue_running.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Revenue");
                intent.putExtra("kTipe", "PLAN");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });

        lnr_revenue_actual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,OpenLockHeaderActivity.class);
                intent.putExtra("kKategori","Revenue");
                intent.putExtra("kTipe", "ACTUAL");
                intent.putExtra("kModul", "running");
                startActivity(intent);
            }
        });
    }
}
