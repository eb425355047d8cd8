/*
 * Reads a text file from the app's assets into one String, either by asset name or by a string
 * resource whose value is the name. Lines are joined with "\n", and a read failure leaves whatever
 * was read so far, or "" if nothing was.
 */
package jp.co.torsavex.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {

    public static String getAssetsFile(final Context context, int id) {
        // id must be a string resource; its text is used as the asset file name.
        return getAssetsFile(context, context.getString(id));
    }

    public static String getAssetsFile(final Context context, String fileName) {
        String ret = "";
        InputStream in = null;
        BufferedReader br = null;
        try {
            in = context.getAssets().open(fileName);
            // No charset is given, so bytes are decoded with the platform default.
            br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips "\n" or "\r\n", and each line gets "\n" back. The result
                // therefore always ends with "\n" unless it is empty, even when the file itself
                // does not.
                ret += line + "\n";
            }
        } catch (IOException e) {
            // The IOException is only printed. The caller cannot tell a failed read from an empty
            // file.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (br != null) {
                    br.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
