package com.cyvario.ebudget;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyvario.ebudget.fragment.agreement.HeaderAgreementFragment;
import com.cyvario.ebudget.fragment.closingaktual.ActualClosingFragment;
import com.cyvario.ebudget.fragment.closingaktual.ActualTerClosingFragment;
import com.cyvario.ebudget.fragment.lockunlock.OpenLockFragment;
import com.cyvario.ebudget.fragment.lockunlock.TerUnlockFragment;

/**
 * Hosts one module's fragment, chosen by the extra kModul (from the main menu, the agreement
 * adapter and push messages). The fragments find tv_title, iv_home, iv_back, iv_refresh and
 * iv_validasi in this activity's layout, above the container.
 */
public class MenuActivity extends AppCompatActivity {
    Context mContext;
    String modul = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        mContext = this;

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("kModul") != null) {
            modul = getIntent().getExtras().getString("kModul");
        }

        Fragment fragment;
        switch (modul) {
            case "APPROVAL":
                fragment = HeaderAgreementFragment.newInstance("", "");
                break;
            case "OPENLOCK":
                fragment = OpenLockFragment.newInstance("", "");
                break;
            case "TERUNLOCK":
                fragment = TerUnlockFragment.newInstance("", "");
                break;
            case "CLOSING":
                fragment = ActualClosingFragment.newInstance("", "");
                break;
            case "TERCLOSING":
                fragment = ActualTerClosingFragment.newInstance("", "");
                break;
            default:
                Toast.makeText(mContext, "Modul tidak dikenal : " + modul, Toast.LENGTH_LONG).show();
                finish();
                return;
        }

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .commit();
        }
    }
}
