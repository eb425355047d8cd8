package jp.co.torsavex.util;

import com.google.gson.Gson;

/**
 * 端末にObjectを格納する
 */
public class ObjectStorage {

    /**
     * Objectを保存する
     * @param key 保存キー
     * @param src 任意のObject
     */
    public static void save(String key, Object src) {
        Gson gson = new Gson();
        // Stored as JSON text, so get() must be given a class Gson can map that JSON back onto.
        String jsonString = gson.toJson(src);
        new CachePreference().put(key, jsonString);
    }

    /**
     * Objectを取得する
     * @param key 保存キー
     * @param klazz 取得するJavaクラス
     */
    public static <T> T get(String key, Class<T> klazz) {
        String jsonString = new CachePreference().get(key, "");

        // A missing key reads as the empty-string default and comes back as null.
        if(jsonString.equals("")) {
            return null;
        } else {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, klazz);
        }
    }

    /**
     * Objectを削除する
     * @param key 保存キー
     */
    public static void del(String key) {
        new CachePreference().del(key);
    }
}
