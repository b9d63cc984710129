/*
 * Presents a menu of actual-closing categories and opens the closing header screen for the one
 * tapped. onCreateView inflates the layout, stores it in view and then calls initToolbar, which
 * takes over the host activity's toolbar, leaves only the home icon and sets the title.
 * initComponents then reads the department from SharedBudget and picks which category rows to
 * show. Cost is shown for every department. Each row starts ClosingHeaderActivity with a
 * "kKategori" extra naming its category.
 */
package com.cyvario.ebudget.fragment.closingaktual;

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

public class ActualClosingFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    LinearLayout lnr_cost;
    LinearLayout lnr_produksi;
    LinearLayout lnr_revenue;
    Context mContext;
    SharedBudget sharedBudget;

    String kategori = "Cost";

    /**
     * Passing the values through setArguments rather than a constructor lets the framework restore
     * them when it recreates the fragment.
     */
    public static ActualClosingFragment newInstance(String param1, String param2) {
        ActualClosingFragment fragment = new ActualClosingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Root of the inflated layout, assigned in onCreateView before initToolbar runs, because
     * initToolbar finds the toolbar through it.
     */
    View view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, and then both params
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_actual_closing, container, false);
        mContext = getContext();
        // initComponents relies on this instance for the department, so it must be created before
        // initComponents is called.
        sharedBudget = new SharedBudget(mContext);
        initToolbar();

        lnr_cost = (LinearLayout) view.findViewById(R.id.lnr_cost);
        lnr_produksi = (LinearLayout) view.findViewById(R.id.lnr_produksi);
        lnr_revenue = (LinearLayout) view.findViewById(R.id.lnr_revenue);
        initComponents();
        return view;
    }
    /**
     * The toolbar comes from this fragment's layout, but the title and icons are looked up in the
     * host activity's view hierarchy, and the host must be an AppCompatActivity or the casts fail.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TextView tvTitle = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.tv_title);
        ImageView ivBack = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_back);
        ImageView ivRefresh = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_refresh);
        ImageView ivHome = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_home);
        ImageView ivValidasi = (ImageView) ((AppCompatActivity) getActivity()).findViewById(R.id.iv_validasi);
        ivValidasi.setVisibility(View.GONE);
        ivBack.setVisibility(View.GONE);
        ivRefresh.setVisibility(View.GONE);
        ivHome.setVisibility(View.VISIBLE);

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });

        // toUpperCase with no locale argument uses the device's default locale.
        tvTitle.setText("Pilih Kategori Closing Actual".toUpperCase());
    }

    private void initComponents() {
        // Categories shown depend on the user's department
        if (sharedBudget.getSpDept().equals("all")){
            // Exact, case-sensitive match on the department code: "all" shows all three rows,
            // "ENG" or "PRD" shows Cost and Produksi, and "FAT" or "DTC" shows Cost and Revenue.
            lnr_cost.setVisibility(View.VISIBLE);
            lnr_produksi.setVisibility(View.VISIBLE);
            lnr_revenue.setVisibility(View.VISIBLE);
        } else if (sharedBudget.getSpDept().equals("ENG") || sharedBudget.getSpDept().equals("PRD")){
            lnr_cost.setVisibility(View.VISIBLE);
            lnr_produksi.setVisibility(View.VISIBLE);
            lnr_revenue.setVisibility(View.GONE);
        } else if (sharedBudget.getSpDept().equals("FAT") || sharedBudget.getSpDept().equals("DTC")){
            lnr_cost.setVisibility(View.VISIBLE);
            lnr_produksi.setVisibility(View.GONE);
            lnr_revenue.setVisibility(View.VISIBLE);
        } else {
            // Any other code, including different casing such as "eng", falls through to here and
            // sees only Cost.
            lnr_cost.setVisibility(View.VISIBLE);
            lnr_produksi.setVisibility(View.GONE);
            lnr_revenue.setVisibility(View.GONE);
        }

        lnr_cost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target screen tells the categories apart only by this "kKategori" string, so
                // a rename here must match what ClosingHeaderActivity expects.
                Intent intClosingHeader = new Intent(mContext, ClosingHeaderActivity.class);
                intClosingHeader.putExtra("kKategori", "Cost");
                startActivity(intClosingHeader);
            }
        });

        lnr_produksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intClosingHeader = new Intent(mContext, ClosingHeaderActivity.class);
                // Same launch as the Cost row, carrying "Produksi".
                intClosingHeader.putExtra("kKategori", "Produksi");
                startActivity(intClosingHeader);
            }
        });

        lnr_revenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intClosingHeader = new Intent(mContext, ClosingHeaderActivity.class);
                // Same launch again, carrying "Revenue".
                intClosingHeader.putExtra("kKategori", "Revenue");
                startActivity(intClosingHeader);
            }
        });
    }
}
