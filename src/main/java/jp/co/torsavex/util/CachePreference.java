/*
 * Stores strings in a private SharedPreferences file named CachePreference. Each instance opens
 * that file through the application singleton.
 */
package jp.co.torsavex.util;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.torsavex.MyApplication;

/**
 * 文字列を端末にキャッシュする。ログイン情報の「Preference」とは別のファイルに保存する。
 * MyApplication.onCreate より前には使えない。
 */
public class CachePreference {

    private final SharedPreferences mPreferences;

    public CachePreference() {
        mPreferences = MyApplication.getInstance().getSharedPreferences("CachePreference", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background, but get sees the new value at once.
        mPreferences.edit().putString(key, value).apply();
    }

    public String get(String key, String def) {
        // Returns def when the key is absent, which includes after del.
        return mPreferences.getString(key, def);
    }

    public void del(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
