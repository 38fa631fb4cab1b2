/*
 * Keeps a set of first-run flags in one private SharedPreferences file, one boolean key per flag.
 * The single instance comes from getSpManager, and each getter and setter pair reads or writes its
 * own key. A Context is passed into every call and never stored.
 */
package com.lanrinor.mkf.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SpManager {
    /**
     * Name of the preferences file. Every flag lives in this one file, so changing it leaves the
     * values already stored on devices behind.
     */
    private final String MKF_SP_TABLE = "MKF_SP_TABLE";

    public static volatile SpManager spManager;

    /**
     * Lazily creates the single instance with double-checked locking. The volatile field lets a
     * thread that skips the lock see a fully built object, and the second null check stops two
     * threads that both passed the first check from each creating one.
     */
    public static SpManager getSpManager() {
        if (spManager == null) {
            synchronized (SpManager.class) {
                if (spManager == null) {
                    spManager = new SpManager();
                }
            }
        }
        return spManager;
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app. The lookup runs on every get and set,
     * so the singleton never holds a Context.
     */
    private SharedPreferences getTable(Context context) {
        return context.getSharedPreferences(MKF_SP_TABLE, Context.MODE_PRIVATE);
    }

    public boolean getStartFirst(Context context) {
        // A missing key reads as true, so on a fresh install or after app data is cleared, each
        // flag reports a first start until its setter stores false.
        return getTable(context).getBoolean("startFirst", true);
    }


    public void setStartFirst(Context context, boolean startFirst) {
        SharedPreferences st = getTable(context);
        SharedPreferences.Editor et = st.edit();
        et.putBoolean("startFirst", startFirst);
        // commit writes to disk synchronously and blocks until done, so a value is kept even if
        // the process ends right after. Its boolean result is not checked.
        et.commit();
    }


    public boolean getC01First(Context context) {
        return getTable(context).getBoolean("c01First", true);
    }


    public void setC01First(Context context, boolean c01First) {
        SharedPreferences st = getTable(context);
        SharedPreferences.Editor et = st.edit();
        et.putBoolean("c01First", c01First);
        et.commit();
    }


    public boolean getC05First(Context context) {
        return getTable(context).getBoolean("c05First", true);
    }


    public void setC05First(Context context, boolean c05First) {
        SharedPreferences st = getTable(context);
        SharedPreferences.Editor et = st.edit();
        et.putBoolean("c05First", c05First);
        et.commit();
    }


    public boolean getMR100First(Context context) {
        // This key and the C06 key start with a capital letter, unlike the others. Stored names
        // must stay exactly as written or existing values are lost.
        return getTable(context).getBoolean("MR100First", true);
    }


    public void setMR100First(Context context, boolean mr100First) {
        SharedPreferences st = getTable(context);
        SharedPreferences.Editor et = st.edit();
        et.putBoolean("MR100First", mr100First);
        et.commit();
    }


    public boolean getC06First(Context context) {
        return getTable(context).getBoolean("C06First", true);
    }


    public void setC06First(Context context, boolean c06First) {
        SharedPreferences st = getTable(context);
        SharedPreferences.Editor et = st.edit();
        et.putBoolean("C06First", c06First);
        et.commit();
    }
}
