package com.renrinix.wallpaper;

import android.app.Activity;

/**
 * Stand-in for the rewarded-video ad service, which is not rebuilt here. No ad network is reached
 * and no ad is loaded, so isRewardReady() answers false unless a test's own call sets rewardReady.
 * Showing a ready ad uses it up and hands the reward to the WallpaperActivity that asked.
 */
public class AdManager {
	private static AdManager instance;

	private final Activity activity;
	boolean rewardReady = false;

	private AdManager(Activity activity) {
		this.activity = activity;
	}

	public static AdManager getInstance(Activity activity) {
		if (instance == null || instance.activity != activity)
			instance = new AdManager(activity);
		return instance;
	}

	public boolean isRewardReady() {
		return rewardReady;
	}

	public void showRewardedAd() {
		if (!rewardReady)
			return;
		rewardReady = false;
		((WallpaperActivity) activity).onRewardEarned();
	}
}
