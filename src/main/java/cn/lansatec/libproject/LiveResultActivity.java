/*
 * Shows CwLiveResultFragment, which receives the launch Intent's extras, including the result code
 * and hack mode, as its fragment arguments.
 */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.ui.CwLiveResultFragment;

import com.example.amakeaar.R;

/**
 * Result screen of a liveness session.
 */
public class LiveResultActivity extends FragmentActivity {
    private CwBaseFragment fragment;

    /**
     * The extras use the keys result_code and hack_mode. onCreate hands the whole extras bundle to
     * the fragment unchanged, so these keys reach it as arguments.
     */
    public static void start2LiveFrontResultActivity(Activity activity, int resultCode, boolean hackMode) {
        activity.startActivity(new Intent(activity, LiveResultActivity.class)
                .putExtra("result_code", resultCode)
                .putExtra("hack_mode", hackMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cw_live);
        fragment = new CwLiveResultFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.cwFragmentLayout, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment instead of super, so the fragment decides how the screen
        // closes.
        fragment.onBackPressed();
    }
}
