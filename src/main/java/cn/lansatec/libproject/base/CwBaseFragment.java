/*
 * Gives liveness fragments a back-press hook that their host activities call instead of their own
 * back handling.
 */
package cn.lansatec.libproject.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the liveness screens; the host activity hands its back press here.
 */
public class CwBaseFragment extends Fragment {

    /**
     * Closes the screen.
     */
    public void onBackPressed() {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, and then nothing happens.
        if (activity != null) {
            activity.finish();
        }
    }
}
