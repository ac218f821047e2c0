/*
 * Spins the speedometer view around its centre once a second. After 3000 ms on the main looper it
 * stops the spin, shows the done text and sets the static boosted flag. Removing the view cancels
 * that pending step.
 */
package com.soldadex.dvpn.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldadex.dvpn.R;

/**
 * Shows a short boost animation for about 3 seconds, then marks the speed as boosted.
 */
public class SpeedUpFragment extends Fragment {
    public static final String FRAGMENT_NAME = "SpeedUpFragment";
    /**
     * Static, so it outlives this fragment; this class only ever sets it to true.
     */
    public static boolean IS_SPEED_UP = false;
    private View SpeedUpFragmentView;
    private final Handler boostHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpeedUpFragmentView = inflater.inflate(R.layout.fragment_speed_up, container, false);
        initVariables();
        return SpeedUpFragmentView;
    }

    private void initVariables() {
        TextView tvStatus = SpeedUpFragmentView.findViewById(R.id.fsu_tv_status);
        View speedometer = SpeedUpFragmentView.findViewById(R.id.fsu_lan_speedometer);
        tvStatus.setText("Boosting...");
        // Pivot at half the view's width and height, so it turns in place.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        speedometer.startAnimation(rotateAnimation);
        // Runs on the main thread since the handler uses the main looper; the 3000 ms delay spans
        // three full 1000 ms turns.
        boostHandler.postDelayed(() -> {
            IS_SPEED_UP = true;
            speedometer.clearAnimation();
            tvStatus.setText("Speed boosted!");
        }, 3000);
    }

    @Override
    public void onDestroyView() {
        // Leaving before the boost ends drops it, so the runnable never touches a gone view.
        boostHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
