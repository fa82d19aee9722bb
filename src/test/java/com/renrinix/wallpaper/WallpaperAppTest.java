/*
 * Runs the wallpaper settings app in Robolectric and checks the background picker against its
 * SharedPreferences file. The tests cover which of the ten backgrounds start locked, how the
 * picker dialog stores a choice, and how a locked row is unlocked by a rewarded video. Each test
 * gets a fresh activity from start(), then opens the picker, taps rows and presses alert buttons
 * through the helpers. The helpers idle the main looper so posted dialog work has run before
 * anything is asserted.
 */
package com.renrinix.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.ParrotWallpaperWorld.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAppTest {
	WallpaperActivity activity;
	SharedPreferences prefs;
	PartSelectableList picker;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so its preference screen
		// exists before findPreference is called.
		activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		prefs = activity.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE);
		picker = (PartSelectableList) activity.findPreference("optionBackground");
	}

	Dialog openPicker() {
		// Position 0 of the preference screen's list is the background picker, and clicking it
		// shows the picker's dialog.
		activity.getPreferenceScreen().onItemClick(null, null, 0, 0);
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	AlertDialog tapRow(int index) {
		// Rows are 0-based, so index 7 is bg8. The returned alert only means something when the
		// tapped row is locked.
		picker.optionRows[index].performClick();
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(AlertDialog alert, int button) {
		alert.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Takes a 1-based background number, and a missing flag reads as unlocked.
	 */
	boolean locked(int number) {
		return prefs.getBoolean("backgrounds_bg" + number, false);
	}

	@Test
	public void startSeedsFiveUnlockedAndFiveLockedAndKeepsExistingFlags() {
		// bg1 to bg5 start unlocked and bg6 to bg10 start locked. Calling initBackgroundPrefs
		// again must leave flags that are already stored untouched.
		for (int i = 1; i <= 10; i++)
			assertEquals("bg" + i, i > 5, locked(i));

		prefs.edit().putBoolean("backgrounds_bg1", true).putBoolean("backgrounds_bg6", false).commit();
		((UIApplication) RuntimeEnvironment.getApplication()).initBackgroundPrefs();
		assertTrue(locked(1));
		assertFalse(locked(6));
	}

	@Test
	public void findFirstLockedBackgroundGivesLowestLockedOrNull() {
		assertEquals("bg6", UIApplication.findFirstLockedBackground(activity));
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 6; i <= 10; i++)
			editor.putBoolean("backgrounds_bg" + i, false);
		editor.commit();
		assertNull(UIApplication.findFirstLockedBackground(activity));
	}

	@Test
	public void sortBackgroundNamesOrdersByNumber() {
		HashSet<String> names = new HashSet<String>();
		names.add("bg10");
		names.add("bg2");
		names.add("bg1");
		// The order is numeric, not string order, which would put bg10 before bg2.
		assertEquals(List.of("bg1", "bg2", "bg10"), new ArrayList<String>(UIApplication.sortBackgroundNames(names)));
	}

	@Test
	public void choosingAnUnlockedRowStoresItAndCloses() {
		Dialog dialog = openPicker();
		LinearLayout container = dialog.findViewById(R.id.bgSelectionMain);
		// With no stored choice, row 0 is checked and lock icons show only on indexes 5 to 9.
		assertEquals(10, container.getChildCount());
		assertTrue(picker.radioButtons[0].isChecked());
		for (int i = 0; i < 10; i++)
			assertEquals(i >= 5 ? View.VISIBLE : View.INVISIBLE, picker.lockIcons[i].getVisibility());

		tapRow(2);
		// Row index 2 stores the name bg3 and closes the dialog.
		assertEquals("bg3", prefs.getString("optionBackground", null));
		assertFalse(dialog.isShowing());

		openPicker();
		assertTrue(picker.radioButtons[2].isChecked());
		assertFalse(picker.radioButtons[0].isChecked());
	}

	@Test
	public void lockedRowWithNoAdReadyOnlySaysLocked() {
		openPicker();
		AlertDialog alert = tapRow(7);
		assertEquals(activity.getString(R.string.alert_background_locked_message), shadowMessage(alert));
		press(alert, AlertDialog.BUTTON_POSITIVE);
		assertTrue(locked(8));
		// OK on the plain locked message changes nothing: bg8 stays locked and no choice is
		// stored.
		assertNull(prefs.getString("optionBackground", null));
		assertEquals(View.VISIBLE, picker.lockIcons[7].getVisibility());
	}

	@Test
	public void watchingTheAdUnlocksAndSelectsTheRow() {
		List<Object> reported = new ArrayList<Object>();
		picker.setOnPreferenceChangeListener((preference, value) -> reported.add(value));
		Dialog dialog = openPicker();
		// getInstance with the same activity returns the instance the picker uses, so setting
		// rewardReady here makes the next locked tap offer the video.
		AdManager.getInstance(activity).rewardReady = true;
		AlertDialog alert = tapRow(7);
		assertEquals(activity.getString(R.string.alert_watch_video_to_unlock_message), shadowMessage(alert));
		// Positive shows the ad, which calls onRewardEarned and unlocks and selects bg8 while the
		// dialog is still open.
		press(alert, AlertDialog.BUTTON_POSITIVE);

		assertFalse(locked(8));
		assertEquals("bg8", prefs.getString("optionBackground", null));
		assertEquals(View.INVISIBLE, picker.lockIcons[7].getVisibility());
		for (int i = 0; i < 10; i++)
			assertEquals(i == 7, picker.radioButtons[i].isChecked());

		// The change listener receives bg8 only once the dialog is dismissed, and only once.
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("bg8"), reported);
	}

	@Test
	public void decliningTheAdLeavesTheRowLocked() {
		openPicker();
		AdManager.getInstance(activity).rewardReady = true;
		press(tapRow(8), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(locked(9));
		assertNull(prefs.getString("optionBackground", null));
		assertEquals(View.VISIBLE, picker.lockIcons[8].getVisibility());
	}

	@Test
	public void unlockBackgroundKeepsTheStoredChoice() {
		prefs.edit().putString("optionBackground", "bg2").commit();
		openPicker();
		// unlockBackground takes a 0-based index, so 6 unlocks bg7 and leaves the stored bg2
		// selected.
		picker.unlockBackground(6);
		assertFalse(locked(7));
		assertEquals(View.INVISIBLE, picker.lockIcons[6].getVisibility());
		assertEquals("bg2", prefs.getString("optionBackground", null));
		assertTrue(picker.radioButtons[1].isChecked());
	}

	static String shadowMessage(AlertDialog alert) {
		return shadowOf(alert).getMessage().toString();
	}
}
