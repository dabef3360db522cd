package com.project.franklin.dcf2_menu_v4_0;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LocaleSetting {

    /**
     * returns the current set language Id
     *
     * @param con    Context
     * @return       int SharedPreference value of LANG
     */
    int getLanguage(Context con){
        SharedPreferences sp = con.getSharedPreferences("CFSetting", 0);
        return sp.getInt("LANG", 0);
    }

    /**
     * Applies the stored language to the app resources
     * @param con    Context
     */
    void applyLocale(Context con){
        Locale locale;
        switch (getLanguage(con)){
            case 0: locale = new Locale("fr","FR"); Log.d("LocaleSetting","fr"); break;
            case 1: locale = new Locale("en", "US"); Log.d("LocaleSetting","en"); break;
            case 2: locale = new Locale("it","IT"); Log.d("LocaleSetting","it"); break;
            case 3: locale = new Locale("es","ES"); Log.d("LocaleSetting","es"); break;
            case 4: locale = new Locale("de","DE"); Log.d("LocaleSetting","de"); break;
            case 5: locale = new Locale("pt","PT"); Log.d("LocaleSetting","pt"); break;
            default: locale = Locale.getDefault(); Log.d("LocaleSetting","getDefault"); break;
        }
        Resources res = con.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        res.updateConfiguration(conf, dm);
    }

    /**
     * Sets and saves the new language ID in the shared preference.
     *
     * @param con    Context
     * @param id     language ID
     */
    void setLanguage(Context con, int id){
        SharedPreferences sp = con.getSharedPreferences("CFSetting",0);
        sp.edit().putInt("LANG", id).commit();
    }
}
