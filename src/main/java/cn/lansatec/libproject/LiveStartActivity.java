/*
 * Hosts CwLiveStartFragment in the shared activity_cw_live layout and lets it handle back presses.
 */
package cn.lansatec.libproject;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.ui.CwLiveStartFragment;

import com.example.amakeaar.R;

/**
 * Guide screen before the liveness check.
 */
public class LiveStartActivity extends FragmentActivity {
    private CwBaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cw_live);
        fragment = new CwLiveStartFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.cwFragmentLayout, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the fragment decides whether to finish the
        // activity.
        fragment.onBackPressed();
    }
}
