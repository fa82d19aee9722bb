package com.renrinix.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ParrotWallpaperWorld.R;

/**
 * The settings screen that hosts the background picker; the ad service hands it the reward of a
 * watched video.
 */
public class WallpaperActivity extends PreferenceActivity {
	/** The SharedPreferences file of the chosen background and the "backgrounds_bgN" lock flags. */
	public static final String prefsName = "wallpaper_settings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before addPreferencesFromResource so the inflated preferences read and
		// write prefsName rather than the default preferences file.
		getPreferenceManager().setSharedPreferencesName(prefsName);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * Unlocks and selects the row the picker remembered, while its dialog still shows.
	 */
	public void onRewardEarned() {
		PartSelectableList picker = (PartSelectableList) findPreference("optionBackground");
		// A reward that arrives after the picker dialog has closed unlocks nothing.
		if (picker.isDialogShowing())
			picker.unlockAndSelect();
	}
}
