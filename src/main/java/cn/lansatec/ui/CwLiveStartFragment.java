/*
 * Shows the start screen of a liveness check. The start button opens LiveActivity and closes this
 * screen. The action-bar back image goes through onBackPressed, which also reports
 * LIVE_START_CANCEL to the configured callback when one is set.
 */
package cn.lansatec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveActivity;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.code.CwLiveCode;

import com.example.amakeaar.R;

public class CwLiveStartFragment extends CwBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cw_live_start, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.cw_start_live_button).setOnClickListener(noDoubleClickListener);
        rootView.findViewById(R.id.cw_action_bar_left_image).setOnClickListener(noDoubleClickListener);
    }

    /**
     * One listener serves both views, telling them apart by id; a click that arrives with no
     * attached activity is ignored.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (v.getId() == R.id.cw_start_live_button) {
                startActivity(new Intent(activity, LiveActivity.class));
                activity.finish();
            } else {
                onBackPressed();
            }
        }
    };

    /**
     * The cancel is reported as LIVE_START_CANCEL, a different code from the live screen's
     * LIVE_CANCEL, and the config is read through Builder's global instance.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Builder.getCwLiveConfig().getFrontDetectCallback() != null) {
            Builder.getCwLiveConfig().getFrontDetectCallback().onLivenessCancel(CwLiveCode.LIVE_START_CANCEL);
        }
    }
}
