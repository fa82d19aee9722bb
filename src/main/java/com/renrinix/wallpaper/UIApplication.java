/*
 * Decides at application start which backgrounds are locked. It counts the bg-prefixed names and
 * reads from a string resource how many to lock. On first run only, it writes a backgrounds_bgN
 * flag for each name in numeric order. The static backgroundCount and lockedCount it computes are
 * read by other classes, for example the selection dialog sizes its rows from backgroundCount.
 * findFirstLockedBackground walks the same numeric order and returns the lowest-numbered name
 * still flagged locked.
 */
package com.renrinix.wallpaper;

import android.app.Application;
import android.content.Context;

import com.ParrotWallpaperWorld.R;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashSet;
import java.util.TreeSet;

public class UIApplication extends Application {
    public static boolean featureEnabled = true;
    /**
     * Defaults that initBackgroundPrefs replaces in onCreate.
     */
    public static int backgroundCount = 10, lockedCount = 5;
	
    public static HashSet<String> getBackgroundNames(){
	 	HashSet<String> drawablesList = new HashSet<String>();
	 	// Uses reflection to collect the names of public DrawableIds fields that begin with bg; a
	 	// HashSet keeps no order, so callers sort with sortBackgroundNames.
	 	for (final Field field : DrawableIds.class.getFields()) {
	 		try {
	 			if (field.getName().startsWith("bg")){
	 				drawablesList.add(field.getName());
	 			}
	 		} catch (final Exception e) {
	 			e.printStackTrace();
	 		}
	 	}
	 	
	 	return drawablesList;
	}
    
    void initBackgroundPrefs(){
    	// The resource string must parse as an integer or startup throws NumberFormatException.
    	lockedCount = Integer.parseInt(getApplicationContext().getResources().getString(R.string.number_of_notifications));
    	 int i = 0;
         backgroundCount = getBackgroundNames().size();
         
         // Flags are written only when backgrounds_bg1 is absent, so unlocks saved earlier survive
         // later launches.
         if (!getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).contains("backgrounds_bg1")){
        	 for(String bgName : sortBackgroundNames(getBackgroundNames())){
        		 // With 10 backgrounds and 5 locked, bg1 to bg5 get false (unlocked) and bg6 to
        		 // bg10 get true (locked).
        		 if(++i <= backgroundCount-lockedCount)
        			 getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).edit().putBoolean("backgrounds_"+bgName, false).apply();
        		 else getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).edit().putBoolean("backgrounds_"+bgName, true).apply();
        	 }
         }	
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        initBackgroundPrefs();
    }
    
    public static TreeSet<String> sortBackgroundNames(HashSet<String> list) {
		TreeSet<String> sortedBgs = new TreeSet<String>(list);
		
		// orders names by the number that follows "bg"
		Comparator<String> comparator = new Comparator<String>() {
    		  public int compare(String name1, String name2) {
    				int number1 = Integer.parseInt(name1.substring(name1.indexOf("bg")+2));
    				int number2 = Integer.parseInt(name2.substring(name2.indexOf("bg")+2));
    				// Every name must end in an integer after bg; two names with the same number,
    				// such as bg1 and bg01, compare equal, and the set keeps only one of them.
    				return number1 - number2;
    		  }
    		};
		TreeSet<String> sortedFilteredBgs = new TreeSet<String>(comparator);
		
		sortedFilteredBgs.addAll(sortedBgs);
		
		return sortedFilteredBgs;
	}
    
    public static String findFirstLockedBackground(Context context){
    	for(String bgName : sortBackgroundNames(getBackgroundNames())){
   		 	// A missing flag counts as unlocked; null comes back when no background is flagged
   		 	// locked.
   		 	if (context.getSharedPreferences(WallpaperActivity.prefsName, Context.MODE_PRIVATE).getBoolean("backgrounds_"+bgName, false))
   		 		return bgName;
   	 	}
    	
    	return null;
    }
}
