/*
 * Reads one string or boolean from the context's default shared preferences; an absent key yields
 * the given default, and a key stored with another type throws ClassCastException.
 */
package prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/** Reads the app's default shared preferences. */
public class PrefsUtil {
  public static String getString(Context context, String key, String defValue) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
  }

  public static boolean getBoolean(String key, boolean defValue, Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
  }
}
