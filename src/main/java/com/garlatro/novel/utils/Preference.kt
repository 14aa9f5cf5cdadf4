package com.garlatro.novel.utils

import android.content.Context
import android.content.SharedPreferences
import com.garlatro.novel.MyApplication
import kotlin.reflect.KProperty

/**
 * One value kept in the app's SharedPreferences under the key name. Used as a property delegate
 * or through value; T is String, Boolean or Long, and default is returned while nothing is stored.
 */
class Preference<T>(val name: String?, private val default: T) {

    companion object {
        private const val FILE_NAME = "novel_preference"

        private val prefs: SharedPreferences
            get() = MyApplication.INSTANCE.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        fun clearPreference(name: String?) {
            prefs.edit().remove(name).apply()
        }
    }

    var value: T
        get() = getValue(null, null)
        set(value) = setValue(null, null, value)

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>?): T = with(prefs) {
        when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Boolean -> getBoolean(name, default)
            else -> throw IllegalArgumentException("unsupported preference type")
        } as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>?, value: T) {
        with(prefs.edit()) {
            when (value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Boolean -> putBoolean(name, value)
                else -> throw IllegalArgumentException("unsupported preference type")
            }
        }.apply()
    }
}
