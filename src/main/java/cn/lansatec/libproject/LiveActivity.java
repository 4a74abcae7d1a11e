/*
 * Hosts the liveness capture fragment and forwards restart and back-press events to it. It reads
 * Builder's live config in onCreate, so Builder.getCwLiveConfig() must not be null when this
 * screen starts.
 */
package cn.lansatec.libproject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.lansatec.libproject.live.CwBaseLiveFragment;
import cn.lansatec.ui.CwLiveFragment;

import com.example.amakeaar.R;

/**
 * Capture screen: the config's own fragment class when set, else {@link CwLiveFragment}.
 */
public class LiveActivity extends FragmentActivity {
    private CwBaseLiveFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cw_live);
        Class fragmentClass = Builder.getCwLiveConfig().getFragmentClass();
        // Fragment.instantiate needs a public no-argument constructor in the configured class, and
        // the cast requires that class to extend CwBaseLiveFragment.
        fragment = fragmentClass != null ? (CwBaseLiveFragment) Fragment.instantiate(this, fragmentClass.getName()) : new CwLiveFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.cwFragmentLayout, fragment).commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        fragment.onActivityRestart();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment alone decides whether and how the screen closes.
        fragment.onBackPressed();
    }
}
