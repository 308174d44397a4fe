/*
 * Keeps the app's chosen display language in static state shared by all callers: a country code, a
 * language tag ("zh-CN" or "en"), the device country seen at start-up and the Resources used for
 * lookups. init must run first; it stores the Resources, reads the saved AppLanguage choice
 * through SPUtils and derives country and mLanguage from it. changeLanguage later overwrites the
 * same fields, saves the new choice and, below Android 7.0, calls LanguageUtils.applyChange.
 * getDefaultLanguage and getStringById read this state.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class ChangeLanguageHelper {

    /** 默认系统根据国际化语言获取 */
    public static final int LANGUAGE_DEFAULT = 0;
    /** 简体 */
    public static final int LANGUAGE_CHINA = 1;
    /** 英文 */
    public static final int LANGUAGE_ENGLISH = 2;

    /**
     * Set by initResources; getStringById throws NullPointerException if called before it.
     */
    private static Resources mResources;
    private static String country;
    /**
     * Device country captured at the end of init; changeLanguage uses it for the default choice
     * instead of reading the locale again.
     */
    private static String mAutoCountry;

    /**
     * Starts empty and changes only for CN or US countries, so other regions keep the previous
     * value.
     */
    private static String mLanguage = "";

    //获取资源文件
    public static void initResources(Context mContext) {
        mResources = mContext.getResources();
    }

    /**
     * 通过string name 获取相应语言string
     * @param stringId  文本对应id()
     * @return string
     */
    public static String getStringById(int stringId) {
        String string;
        // The second argument to Resources.getString is a format argument, so mLanguage shows up
        // only where the resource string has a placeholder such as %s; which translation is
        // returned depends on the Resources' own configuration.
        if(mLanguage==null||"".equals(mLanguage)){
            string = mResources.getString(stringId,"");
        }else{
            string = mResources.getString(stringId,mLanguage);
        }
        if (string.length() > 0) {
            return string;
        } else {
            return "";
        }
    }

    //进行加载语言（初始化）
    public static void init(Context mContext) {
        initResources(mContext);
        // Falls back to LANGUAGE_DEFAULT when no choice has been saved yet.
        int language = (Integer) SPUtils.get(mContext, "AppLanguage", LANGUAGE_DEFAULT);
        switch (language) {
            case LANGUAGE_DEFAULT:    //默认语言
                country = mContext.getResources().getConfiguration().locale.getCountry();
                // TW, HK and MO are folded into CN, so a device in Taiwan ends with country "CN"
                // and mLanguage "zh-CN".
                if (("TW".equals(country) || "HK".equals(country)) || "MO".equals(country)) {
                    country = "CN";
                }
                if ("CN".equals(country)) {
                    mLanguage = "zh-CN";
                } else if ("US".equals(country)) {
                    mLanguage = "en";
                }
                break;
            case LANGUAGE_CHINA:    //简体中文
                country = "CN";
                mLanguage = "zh-CN";
                break;
            case LANGUAGE_ENGLISH:    //英文
                country = "US";
                mLanguage = "en";
                break;
            default:
                // 获取系统的语言
                country = mContext.getResources().getConfiguration().locale.getCountry();
                if ("CN".equals(country)) {
                    mLanguage = "zh-CN";
                } else if ("US".equals(country)) {
                    mLanguage = "en";
                }
                break;
        }
        // Recorded after the switch so a later changeLanguage with LANGUAGE_DEFAULT can go back to
        // the device country.
        mAutoCountry = Locale.getDefault().getCountry();
    }
    //更改语言（切换）
    public static void changeLanguage(Context mContext, int language) {
        // A value outside the three constants changes and saves nothing, but the version check
        // below still runs.
        switch (language) {
            case LANGUAGE_DEFAULT:       //默认系统语言
                // Uses the country captured by init; if init never ran this is null and neither
                // language tag is set.
                country = mAutoCountry;
                if (("TW".equals(country) || "HK".equals(country)) || "MO".equals(country)) {
                    country = "CN";
                }
                if ("CN".equals(country)) {
                    mLanguage = "zh-CN";
                } else if ("US".equals(country)) {
                    mLanguage = "en";
                }
                SPUtils.put(mContext, "AppLanguage", LANGUAGE_DEFAULT);
                break;
            case LANGUAGE_CHINA:  //简体中文
                mLanguage = "zh-CN";
                country = "CN";
                SPUtils.put(mContext, "AppLanguage", LANGUAGE_CHINA);

                break;
            case LANGUAGE_ENGLISH:    //英文
                mLanguage = "en";
                country = "US";
                SPUtils.put(mContext, "AppLanguage", LANGUAGE_ENGLISH);

                break;
        }
        // 7.0以下系统的相关切换
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // LanguageUtils.applyChange is called only below Android 7.0; on newer versions this
            // method just updates and saves the fields.
            LanguageUtils.applyChange(mContext);
        }
    }
    public static boolean getDefaultLanguage(){
        // True only when country is CN, including TW, HK and MO folded in by the default choice;
        // false before init, while country is null.
        if("CN".equals(country))
            return true;
        else
            return false;
    }
}
