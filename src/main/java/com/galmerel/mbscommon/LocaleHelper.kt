/*
 * Returns the first locale of the app's resource configuration, reading the locale list on Android
 * N and later and the single locale field on older versions.
 */
package com.galmerel.mbscommon

import android.content.Context
import android.os.Build
import java.util.Locale

object LocaleHelper {

    fun getPrimaryLocale(context: Context): Locale {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }
}
