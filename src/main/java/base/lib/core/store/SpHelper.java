/*
 * Wraps one private SharedPreferences file per name, opened through the application context held
 * by AppContext, with typed getters and setters whose writes go through apply().
 */
package base.lib.core.store;

import android.content.Context;
import android.content.SharedPreferences;

import base.lib.core.AppContext;

/**
 * The SharedPreferences store of the given name, so every screen that asks for the same name reads
 * what the others write.
 */
public class SpHelper {
    private final SharedPreferences mSp;

    private SpHelper(String name) {
        // AppContext.get() is null until AppContext.init has run, so building a helper before that
        // fails here.
        mSp = AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpHelper getInstance(String name) {
        // Each call builds a new helper; nothing is cached at this level.
        return new SpHelper(name);
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return mSp.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply() makes the new value visible to readers at once and writes it to disk in the
        // background.
        mSp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }
}
