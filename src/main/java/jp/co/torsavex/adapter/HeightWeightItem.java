/*
 * Serializable holder for one dated height and weight entry; its toString prints the three fields
 * for logging.
 */
package jp.co.torsavex.adapter;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * <pre>
 * マイページの身長体重格納リスト用のデータクラス
 * </pre>
 */
public class HeightWeightItem implements Serializable {
    /**
     * TAG
     */
    public static final String TAG = "HeightWeightItem";
    /**
     * 日付データ
     */
    public String date;
    /**
     * 身長データ
     */
    public String height;
    /**
     * 体重データ
     */
    public String weight;

    @Override
    public String toString() {
        StringBuffer wBuffer = new StringBuffer();
        // Each field prints as "null" both when it is null and when it is empty, e.g. date ""
        // gives " date=null", so the two cases look the same in logs.
        wBuffer.append(TAG + " [");

        if (!TextUtils.isEmpty(date)) {
            wBuffer.append(" date=" + date);
        } else {
            wBuffer.append(" date=null");
        }

        if (!TextUtils.isEmpty(height)) {
            wBuffer.append(" height=" + height);
        } else {
            wBuffer.append(" height=null");
        }

        if (!TextUtils.isEmpty(weight)) {
            wBuffer.append(" weight=" + weight);
        } else {
            wBuffer.append(" weight=null");
        }

        wBuffer.append("]");
        return wBuffer.toString();
    }
}
