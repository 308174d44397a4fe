/*
 * Maps the saved language choice to a Locale and writes it into the context's resource
 * configuration, so strings loaded afterwards from those resources use that language.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app language saved by ChangeLanguageHelper (SPUtils "AppLanguage") to a context's
 * resources. Used below Android 7.0, where the configuration is changed in place.
 */
public class LanguageUtils {

    private LanguageUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void applyChange(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The default is an Integer, so SPUtils reads with getInt; a missing key gives
        // LANGUAGE_DEFAULT.
        int language = (Integer) SPUtils.get(context, "AppLanguage", ChangeLanguageHelper.LANGUAGE_DEFAULT);
        Locale locale;
        switch (language) {
            case ChangeLanguageHelper.LANGUAGE_CHINA:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case ChangeLanguageHelper.LANGUAGE_ENGLISH:
                locale = Locale.US;
                break;
            default:
                // 跟随系统
                locale = Resources.getSystem().getConfiguration().locale;
                break;
        }
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
