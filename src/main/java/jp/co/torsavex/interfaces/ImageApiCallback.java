/*
 * Receives a loaded Bitmap, or a cancellation message, together with its target View.
 */
package jp.co.torsavex.interfaces;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageApiCallback {
	public void onPostExecute(final Bitmap bmp, final View v);
	public void onCancelled(final String str, final View v);
}
