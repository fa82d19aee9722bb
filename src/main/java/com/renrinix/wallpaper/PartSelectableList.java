/*
 * Shows a preference dialog with one row per background, each holding a title, a lock icon and a
 * radio button, and stores the chosen key, such as bg3, under optionBackground. A row whose
 * backgrounds_bgN flag is true in the WallpaperActivity.prefsName preferences is locked. Tapping a
 * locked row either offers a rewarded ad or shows a locked notice. onBindDialogView builds the row
 * arrays, optionClickListener and the per-row handlers, which unlockAndSelect and unlockBackground
 * then reuse, so those two must run only after the dialog view has been bound. On dismissal the
 * current key is passed to the change listener.
 */
package com.renrinix.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ParrotWallpaperWorld.R;

public class PartSelectableList extends DialogPreference {

	/**
	 * Key of the chosen background in the form bgN, with N counted from 1; each selection writes
	 * it to optionBackground.
	 */
	String selectedBackground;
	SharedPreferences prefs;
	/**
	 * Zero-based row index recorded by showUnlockDialog and read later by unlockAndSelect.
	 */
	int selectedIndex;
	
	LinearLayout container;
	/**
	 * Parallel per-row arrays: index i in each one belongs to background bg(i+1).
	 */
	LinearLayout optionRows[];
	TextView titleViews[];
	RadioButton radioButtons[];
	ImageView lockIcons[];
	/**
	 * Kept as a field so the unlock methods can attach it to a row that started out locked.
	 */
	View.OnClickListener optionClickListener;
	boolean dialogShowing = false;
	String[] titles, keys;
	Context context;
	
	public PartSelectableList(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = getSharedPreferences();
		this.context = context;
	}
	
	/**
	 * Records the tapped row before asking, so unlockAndSelect later knows which row to open; yes
	 * starts a rewarded ad and no only closes the prompt.
	 */
	private void showUnlockDialog(final int selected){
		selectedIndex = selected;
		new AlertDialog.Builder(context)
	    .setTitle(context.getString(R.string.alert_background_locked_title))
	    .setMessage(context.getString(R.string.alert_watch_video_to_unlock_message))
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	            // The cast requires the preference to be created with an Activity context; any
	            // other Context throws ClassCastException.
	            AdManager.getInstance((Activity) context).showRewardedAd();
	        }
	     })
	    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        }
	     })
	    .setCancelable(false)
	    .setIcon(R.drawable.ic_launcher)
	     .show();
	}
	
	/**
	 * Used when no rewarded ad is ready; it only informs and changes no state.
	 */
	private void showLockedDialog(){
		new AlertDialog.Builder(context)
	    .setTitle(context.getString(R.string.alert_background_locked_title))
	    .setMessage(context.getString(R.string.alert_background_locked_message))
	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) { 
	        }
	     })
	    .setCancelable(false)
	    .setIcon(R.drawable.ic_launcher)
	     .show();
	}
	
	public boolean isDialogShowing() {
	    return dialogShowing;
	}
	
	/**
	 * Unlocks the row at selectedIndex, saves it as the chosen background and checks it; for
	 * selectedIndex 2 it clears backgrounds_bg3 and stores bg3.
	 */
	public void unlockAndSelect() {
	    context.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).edit().putBoolean("backgrounds_bg"+(selectedIndex + 1), false).apply();
	    
	    //write to permanent storage about option
		selectedBackground = "bg"+(selectedIndex+1);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("optionBackground", selectedBackground);
		editor.commit();
		
		// The new listener and the hidden lock make the row act like any unlocked row for the rest
		// of this dialog.
		optionRows[selectedIndex].setTag(""+selectedIndex);
		optionRows[selectedIndex].setOnClickListener(optionClickListener);
		lockIcons[selectedIndex].setVisibility(View.INVISIBLE);
		radioButtons[selectedIndex].setEnabled(true);
		radioButtons[selectedIndex].setChecked(true);
		// The buttons share no RadioGroup, so only one stays checked because every button is
		// cleared by hand and the chosen one is checked again.
		for(int i=0; i < radioButtons.length; i++) {
			radioButtons[i].setChecked(false);
		}
		radioButtons[selectedIndex].setChecked(true);
	}
	
	/**
	 * Checks the first button whose key equals selectedBackground ignoring case; if none matches,
	 * for example a stored bg12 with only ten rows, all buttons stay unchecked.
	 */
	void refreshSelection() {
		for(int i=0; i < radioButtons.length; i++) {
			radioButtons[i].setChecked(false);
		}
		for(int i=0; i < radioButtons.length; i++) {
			if(selectedBackground.equalsIgnoreCase(keys[i])) {
				radioButtons[i].setChecked(true);
				break;
			}
		}
	}
	
	@Override
	protected void onBindDialogView(View view) {
		// Fetched again here because the value read in the constructor may be null before the
		// preference is attached to a preference manager.
		prefs = getSharedPreferences();
		
		titles = new String[UIApplication.backgroundCount];
		keys = new String[UIApplication.backgroundCount];
		
		String optionTitle = context.getResources().getString(R.string.optionOneTitle);
		for (int i = 0; i < titles.length; i++){
			titles[i] = optionTitle+" "+(i+1);
			keys[i] = "bg"+(i+1);
		}
		// Falls back to bg1 when nothing is stored yet, which needs backgroundCount to be at least
		// 1 so that keys[0] exists.
		selectedBackground = prefs.getString("optionBackground", keys[0]);
		
		// number of options is the number of backgrounds
		int numOfOptions = UIApplication.backgroundCount;
		
		// Rows are appended to this container each time the view is bound.
		container = view.findViewById(R.id.bgSelectionMain);

		// set up references arrays
		optionRows = new LinearLayout[numOfOptions];
		radioButtons = new RadioButton[numOfOptions];
		titleViews = new TextView[numOfOptions];
		lockIcons = new ImageView[numOfOptions];

		// layout parameters for the option rows and their children
		LinearLayout.LayoutParams optionRowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		optionRowParams.setMargins(20, 5, 20, 5);
		optionRowParams.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleViewParams.leftMargin = 5;
		titleViewParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		// With weight 8 here against weight 2 on the zero-width views using radioButtonParams, the
		// title takes four fifths of the width that the wrap-content children leave over.
		titleViewParams.weight = 8;
		
		LinearLayout.LayoutParams lockIconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lockIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		
		LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lockIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		radioButtonParams.weight = 2;

		optionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selected = 0;
				try {
					// Tags hold the row index as a string, so row 0 maps to bg1; a missing or
					// non-numeric tag leaves selectedBackground as it was, and that old value is
					// saved again.
					selected = Integer.parseInt((String) v.getTag());
					selectedBackground = "bg"+(selected+1);
				} catch (Exception e) {
					Log.i("MyWallp","selectedBg parsing int exception");
				}
				
				refreshSelection();
				// write to permanent storage about option
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("optionBackground", selectedBackground);

				editor.commit();
				
				// Closing here stands in for the removed positive button; onDismiss then reports
				// the selection.
				getDialog().dismiss();
			}
		};
		
		View.OnClickListener lockOptionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A locked row never changes the selection directly; it only opens one of the two
				// prompts.
				if(AdManager.getInstance((Activity) context).isRewardReady()){
					showUnlockDialog(Integer.parseInt((String) v.getTag()));
				}else{
					showLockedDialog();
				}
			}
		};

		for (int i = 0; i < numOfOptions; i++) {
			optionRows[i] = new LinearLayout(context);
			optionRows[i].setLayoutParams(optionRowParams);
			optionRows[i].setOrientation(LinearLayout.HORIZONTAL);
			optionRows[i].setClickable(true);

			titleViews[i] = new TextView(context);
			titleViews[i].setTextSize(20);
			titleViews[i].setLayoutParams(titleViewParams);
			titleViews[i].setClickable(false);
			titleViews[i].setText(titles[i]);
			
			lockIcons[i] = new ImageView(context);
			lockIcons[i].setLayoutParams(radioButtonParams);
			lockIcons[i].setImageResource(R.drawable.katanac1);
			lockIcons[i].setAdjustViewBounds(true);
			
			radioButtons[i] = new RadioButton(context);
			radioButtons[i].setLayoutParams(lockIconParams);
			radioButtons[i].setClickable(false);
			
			// A true flag means locked: the row gets the lock handler and a disabled button,
			// otherwise the lock icon is hidden; a missing flag counts as unlocked.
			if (context.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).getBoolean("backgrounds_bg"+(i+1), false)){
				optionRows[i].setOnClickListener(lockOptionClickListener);
				radioButtons[i].setEnabled(false);
	        }else{
	        	optionRows[i].setOnClickListener(optionClickListener);
	        	lockIcons[i].setVisibility(View.INVISIBLE);
	        }
			// Every row is tagged, locked or not, because both click handlers parse the tag.
			optionRows[i].setTag(""+i);

			optionRows[i].addView(titleViews[i]);
			optionRows[i].addView(lockIcons[i]);
			optionRows[i].addView(radioButtons[i]);

			container.addView(optionRows[i]);
		}
		//final highlight on currently selected option
		refreshSelection();
		super.onBindDialogView(view);
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
 
		// Passing null removes the positive button, so tapping a row is the only way to choose.
		builder.setPositiveButton(null, null);
	}
	
	@Override
	protected void showDialog(Bundle state) {
	    super.showDialog(state);
	    dialogShowing = true;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
	    super.onDismiss(dialog);
	    // Runs on every dismissal, so closing without a choice still reports the stored key.
	    callChangeListener(selectedBackground);
	    dialogShowing = false;
	}
	
	/**
	 * Like unlockAndSelect but leaves the stored selection and checked radio button unchanged.
	 */
	public void unlockBackground(int index) {
		// Needs the row arrays from onBindDialogView; index is zero-based, so index 4 clears
		// backgrounds_bg5.
		optionRows[index].setOnClickListener(optionClickListener);
		lockIcons[index].setVisibility(View.INVISIBLE);
		radioButtons[index].setEnabled(true);
		context.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).edit().putBoolean("backgrounds_bg"+(index + 1), false).apply();
	}
	
}
