/*
 * Shows the outcome of a liveness check from the result_code and hack_mode arguments, choosing
 * between two layouts. The front layout has a title, a circular progress bar and three buttons,
 * and each result code sets its text, colours and sound. The server layout has only an image, a
 * text and two buttons, and it tells success apart from verify failure. A chosen sound plays once
 * if the global config allows it, and in front mode mainHandler runs a progress-bar animation
 * loop.
 */
package cn.lansatec.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.MainHandler;
import cn.lansatec.libproject.base.CwBaseFragment;
import cn.lansatec.libproject.callback.NoDoubleClickListener;
import cn.lansatec.libproject.code.CwLiveCode;
import cn.lansatec.libproject.view.RoundProgressBar;

import com.example.amakeaar.R;

public class CwLiveResultFragment extends CwBaseFragment {
    private RoundProgressBar progressBar;
    private TextView titleTextView;
    private ImageView resultImageView;
    private TextView resultTextView;
    private Button restartButton;
    private Button passButton;
    private Button backButton;
    private MediaPlayer mediaPlayer;
    /**
     * Each message with what 0 carries the progress to draw in arg1. The handler draws it and
     * schedules the next message 5 ms later, with arg1 two less than the bar's current progress.
     * The loop stops only when the absolute value of arg1 exceeds the bar's max, which updateUi
     * sets to 100 before sending the first message with arg1 0. It runs only in front mode,
     * because progressBar stays null in server mode.
     */
    private final MainHandler mainHandler = new MainHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (Math.abs(msg.arg1) > progressBar.getMax()) {
                    return false;
                }
                progressBar.setProgress(msg.arg1);

                Message nextMsg = mainHandler.obtainMessage(0, progressBar.getProgress() - 2, 0);
                mainHandler.sendMessageDelayed(nextMsg, 5);
            }
            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required here: if getArguments() returns null, this line throws.
        int resultCode = getArguments().getInt("result_code");
        // the server layout is only used for success (618) or verify failure (706) outside hack mode
        boolean hackMode = resultCode != CwLiveCode.SUCCESS && resultCode != CwLiveCode.FAIL || getArguments().getBoolean("hack_mode");
        View rootView;
        if (hackMode) {
            rootView = inflater.inflate(R.layout.fragment_cw_live_front_result, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_cw_live_server_result, container, false);
        }
        initView(hackMode, rootView);
        updateUi(hackMode, resultCode);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mediaPlayer stays null when no sound was chosen, as for INIT_FAIL, or when
        // MediaPlayer.create returns null.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // Dropping every pending message ends the progress loop, which would otherwise keep
        // updating progressBar after the view is gone.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the front layout binds the title, progress bar and back button. In server mode they
     * stay null, so any code using them must check hackMode first. The arc starts in the fail
     * colour, and updateUi switches it only for success.
     */
    private void initView(boolean hackMode, View rootView) {
        if (hackMode) {
            titleTextView = rootView.findViewById(R.id.cw_live_result_title);
            progressBar = rootView.findViewById(R.id.cw_live_result_progress);
            resultImageView = rootView.findViewById(R.id.cw_live_result_image);
            resultTextView = rootView.findViewById(R.id.cw_live_result_text);
            restartButton = rootView.findViewById(R.id.cw_live_result_restar);
            passButton = rootView.findViewById(R.id.cw_live_result_pass);
            backButton = rootView.findViewById(R.id.cw_live_result_back);

            backButton.setOnClickListener(noDoubleClickListener);
            passButton.setOnClickListener(noDoubleClickListener);
            restartButton.setOnClickListener(noDoubleClickListener);

            progressBar.setArcColor(getResources().getColor(R.color.face_result_fail));
        } else {
            resultImageView = rootView.findViewById(R.id.cw_live_result_image);
            resultTextView = rootView.findViewById(R.id.cw_live_result_text);
            restartButton = rootView.findViewById(R.id.cw_live_result_restar);
            passButton = rootView.findViewById(R.id.cw_live_result_pass);

            restartButton.setOnClickListener(noDoubleClickListener);
            passButton.setOnClickListener(noDoubleClickListener);
        }
        rootView.findViewById(R.id.cw_action_bar_left_image).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onBackPressed();
            }
        });
    }

    private void updateUi(boolean hackMode, int resultCode) {
        // SUCCESS changes the screen to a single pass button with success texts, image and arc
        // colour. FAIL keeps the layout's own texts and only picks a sound. INIT_FAIL sets a text
        // without a sound. Every other code gets the action-not-standard text and a general
        // failure sound.
        if (hackMode) {
            switch (resultCode) {
                case CwLiveCode.SUCCESS:
                    restartButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    passButton.setVisibility(View.VISIBLE);
                    titleTextView.setText(R.string.cw_live_result_success);
                    resultTextView.setText(R.string.cw_live_result_success_thanks);
                    resultImageView.setImageResource(R.drawable.cw_live_front_result_success);
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_success);

                    progressBar.setArcColor(getResources().getColor(R.color.face_result_ok));
                    break;
                case CwLiveCode.FAIL:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_verfy_fail);
                    break;
                case CwLiveCode.TIME_OUT:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_failed_timeout);
                    resultTextView.setText(R.string.cw_live_result_timeout);
                    break;
                case CwLiveCode.NETWORK_ERR:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_net_fail);
                    resultTextView.setText(R.string.cw_live_result_network_err);
                    break;
                case CwLiveCode.INIT_FAIL:
                    resultTextView.setText(R.string.cw_live_result_init_err);
                    break;
                default:
                    mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_failed);
                    resultTextView.setText(R.string.cw_live_result_action_not_standard);
                    break;
            }
            progressBar.setMax(100);
            mainHandler.sendEmptyMessage(0);
        } else {
            // Server mode is reached only for SUCCESS or FAIL, so the else branch handles SUCCESS;
            // FAIL keeps the layout's default look.
            if (resultCode == CwLiveCode.FAIL) {
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_verfy_fail);
            } else {
                mediaPlayer = MediaPlayer.create(getContext(), R.raw.lansatec_success);
                resultImageView.setImageResource(R.drawable.cw_live_server_result_success);
                resultTextView.setText(R.string.cw_live_result_server_success);
                resultTextView.setTextColor(getResources().getColor(R.color.face_result_ok));
                restartButton.setVisibility(View.GONE);
                passButton.setVisibility(View.VISIBLE);
            }
        }
        // The sound switch is read from the global config at this point rather than from the
        // arguments.
        if (mediaPlayer != null && Builder.getCwLiveConfig().isPlaySound()) {
            mediaPlayer.start();
        }
    }

    /**
     * Shared by the restart, pass and back buttons: restart opens LiveStartActivity before the
     * finish, and the others only finish. As a field initialiser it already exists when initView
     * attaches it.
     */
    private final NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (v.getId() == R.id.cw_live_result_restar) {
                Builder.startActivity(activity, LiveStartActivity.class);
            }
            activity.finish();
        }
    };
}
