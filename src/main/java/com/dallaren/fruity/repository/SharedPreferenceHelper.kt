/*
 * Reads and writes single string, int and boolean values in one private preference file named by
 * PREF_FILE, opening that file through the given Context on every call. Setters save with apply(),
 * which updates memory at once and writes to disk in the background. Getters return the stored
 * value, or the caller's default when the key is absent.
 */
package com.dallaren.fruity.repository

import android.content.Context

class SharedPreferenceHelper {

    private val PREF_FILE = "billing"

    internal fun setSharedPreferenceString(context: Context, key: String, value: String) {
        val editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        editor.apply()
    }


    internal fun setSharedPreferenceInt(context: Context, key: String, value: Int) {
        val editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun setSharedPreferenceBoolean(context: Context, key: String, value: Boolean) {
        val editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }


    /**
     * The return type is nullable because SharedPreferences.getString is declared to return a
     * nullable String, even when a non-null default is passed.
     */
    internal fun getSharedPreferenceString(context: Context, key: String, defValue: String): String? {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(key, defValue)
    }

    fun getSharedPreferenceInt(context: Context, key: String, defValue: Int): Int {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt(key, defValue)
    }

    fun getSharedPreferenceBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(key, defValue)
    }

}
