/*
 * Static helpers: one returns the app folder under external storage and creates it when missing,
 * two read and write a firstTime flag in a private preferences file.
 */
package com.peltavia.vada;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class Utils {

    /**
     * Returns the path with a trailing slash so callers can append a file name; mkdir creates only
     * the last directory level.
     */
    public static String makeAppDir(Context context){

        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File folder = new File(extStorageDirectory, "/Android/data/"+context.getPackageName());
        if (!folder.exists()) {
            folder.mkdir();
        }

        return extStorageDirectory +"/Android/data/"+ context.getPackageName() +"/";
    }

    public static final String PREFS_NAME = "MyPrefsFile";

    public static void setFirstTime(Context context,boolean b) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("firstTime", b);

        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install counts as first time until setFirstTime(false) is
     * stored.
     */
    public static boolean isFirstTime(Context context){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean("firstTime", true);
    }
}
