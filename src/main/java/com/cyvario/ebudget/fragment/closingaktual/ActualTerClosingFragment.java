/*
 * Presents a menu of categories for the ter-closing actual flow and opens TerClosingHeaderActivity
 * for the one tapped. onCreateView inflates fragment_actual_terclosing and keeps it in view, then
 * calls initToolbar and initComponents in that order. initToolbar borrows the host activity's
 * toolbar, leaving only a home icon that finishes the activity. initComponents decides from the
 * SharedBudget department which of Cost, Produksi and Revenue to show and passes the chosen one as
 * "kKategori".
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

public class ActualTerClosingFragment extends Fragment {

    /**
     * Keys that newInstance writes into the arguments Bundle and onCreate reads back.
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
     * Storing the values as fragment arguments means they are still there after the framework
     * recreates the fragment.
     */
    public static ActualTerClosingFragment newInstance(String param1, String param2) {
        ActualTerClosingFragment fragment = new ActualTerClosingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreateView, and initToolbar depends on it being assigned first.
     */
    View view;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was created without arguments, mParam1 and mParam2 remain null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_actual_terclosing, container, false);
        mContext = getContext();
        // Must exist before initComponents, which queries it for the department.
        sharedBudget = new SharedBudget(mContext);
        initToolbar();

        lnr_cost = (LinearLayout) view.findViewById(R.id.lnr_cost);
        lnr_produksi = (LinearLayout) view.findViewById(R.id.lnr_produksi);
        lnr_revenue = (LinearLayout) view.findViewById(R.id.lnr_revenue);
        initComponents();
        return view;
    }
    /**
     * Only the toolbar is looked up in this fragment's view, while the title and the four icons
     * are looked up in the host activity, which must be an AppCompatActivity for the casts to
     * succeed.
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
                // Finishing the activity closes the whole menu screen rather than popping the
                // fragment.
                getActivity().finish();
            }
        });

        // The uppercasing follows the default locale.
        tvTitle.setText("Pilih Kategori TerClosing Actual".toUpperCase());
    }

    private void initComponents() {
        // Categories shown depend on the user's department
        if (sharedBudget.getSpDept().equals("all")){
            // The department match is exact and case-sensitive: "all" gives three rows, "ENG" or
            // "PRD" gives Cost and Produksi, and "FAT" or "DTC" gives Cost and Revenue.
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
            // Departments not listed above, for example "HRD", see only Cost, which stays visible
            // in every branch.
            lnr_cost.setVisibility(View.VISIBLE);
            lnr_produksi.setVisibility(View.GONE);
            lnr_revenue.setVisibility(View.GONE);
        }

        lnr_cost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header screen here is TerClosingHeaderActivity, while the category strings
                // are the same as in ActualClosingFragment.
                Intent intClosingHeader = new Intent(mContext, TerClosingHeaderActivity.class);
                intClosingHeader.putExtra("kKategori", "Cost");
                startActivity(intClosingHeader);
            }
        });

        lnr_produksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intClosingHeader = new Intent(mContext, TerClosingHeaderActivity.class);
                // Launches the same screen with "Produksi".
                intClosingHeader.putExtra("kKategori", "Produksi");
                startActivity(intClosingHeader);
            }
        });

        lnr_revenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intClosingHeader = new Intent(mContext, TerClosingHeaderActivity.class);
                // Launches the same screen with "Revenue".
                intClosingHeader.putExtra("kKategori", "Revenue");
                startActivity(intClosingHeader);
            }
        });
    }
}
