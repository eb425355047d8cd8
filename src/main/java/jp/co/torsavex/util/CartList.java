/*
 * Stores the cart as a list of strings, kept in one preference value as a JSON array string.
 * saveCartItems overwrites that value. loadCartItems parses it back into a new list.
 * removeCartItems chains the two: it loads the list, drops one entry and saves the whole list
 * again.
 */
package jp.co.torsavex.util;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.co.torsavex.preferences.Preference_;

import org.json.JSONArray;
import org.json.JSONException;

public class CartList {


    public static void saveCartItems(ArrayList<String> items,Preference_ preference) {
        JSONArray jsonArray = new JSONArray(items);
        String json = jsonArray.toString();
        // The whole stored value is replaced on every save, so callers must pass the complete
        // list, not just new items.
        preference.cartList().put(json);
    }

    public static ArrayList<String> loadCartItems(Preference_ preference) {
        ArrayList<String> items = new ArrayList<>();
        String json = preference.cartList().get();
        // A null or empty stored value gives an empty list, not an error.
        if (!TextUtils.isEmpty(json)) {
            // A JSONException is swallowed. A value that cannot be parsed at all yields an empty
            // list; a failure partway through yields the entries added before it.
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
            }
        }
        return items;
    }


    public static void removeCartItems(String removeItem,Preference_ preference){
        ArrayList<String> items = loadCartItems(preference);
        for (int i=0; i< items.size(); i++) {
            // Only the first matching entry is removed, so duplicates after it stay in the cart. A
            // null removeItem throws NullPointerException here.
            if (removeItem.equals(items.get(i))) {
                items.remove(i);
                break;
            }
        }
        // The list is written back even when nothing matched, which rewrites the same content.
        saveCartItems(items,preference);
    }
}
