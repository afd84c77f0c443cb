/*
 * Handles rewarded-video ad events but acts only when a reward is granted. It then reads the
 * logged-in user from shared preferences and asks UserDao to record the watched video. The server
 * reply decides the outcome. When the reply parses into a user, that JSON replaces the stored
 * current user and a toast confirms the reward. When it yields no user, or Volley reports an
 * error, an error toast is shown instead. Both callbacks hide the progress view supplied by the
 * caller.
 */
package com.lanmebex.itbullsjava.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.dao.UserDao;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LoginService;

public class RewardedVideoListener implements RewardedVideoAdListener {

    private static final int REWARD = 3;

    private UserDao userDao;
    private SharedPreferences sp;
    private MainActivity mainActivity;
    private View pBar;

    public RewardedVideoListener(MainActivity mainActivity, SharedPreferences sp, View pBar) {
        this.mainActivity = mainActivity;
        this.sp = sp;
        userDao = UserDao.getInstance();
        this.pBar = pBar;
    }


    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The user comes from the same CURRENT_USER_KEY entry that onSuccessUpdatedCoinsInDb later
        // overwrites, so the stored copy and the server copy stay in step.
        UserData loggedInUser = GsonUtils.getUserFromJson(sp.getString(LoginService.CURRENT_USER_KEY, ""));
        // The progress view goes to the DAO so its request can manage it. The two method
        // references become the success and error callbacks that hide it again.
        userDao.updateWatchedVideosInDb(mainActivity, loggedInUser, this::onSuccessUpdatedCoinsInDb, this::onErrorUpdate, pBar);
    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    private void onErrorUpdate(VolleyError error) {
        pBar.setVisibility(View.GONE);
        Toast.makeText(mainActivity, R.string.reward_message_error, Toast.LENGTH_LONG).show();
    }


    private void onSuccessUpdatedCoinsInDb(String response) {
        pBar.setVisibility(View.GONE);
        UserData loggedInUser = GsonUtils.getUserFromJson(response);
        if(loggedInUser != null) {
            Toast.makeText(mainActivity, R.string.reward_message, Toast.LENGTH_LONG).show();
            // commit() writes synchronously, so any later read of the current user sees the
            // updated data once this callback returns.
            sp.edit().putString(LoginService.CURRENT_USER_KEY, GsonUtils.getJsonFromUser(loggedInUser)).commit();
        } else {
            Toast.makeText(mainActivity, R.string.reward_message_error, Toast.LENGTH_LONG).show();
        }
    }

}
