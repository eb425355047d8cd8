package jp.co.torsavex.interfaces;

import android.graphics.Bitmap;

import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.enums.HeaderRightButtonEnum;

/**
 * Lets screens ask for the current menu and drive the header title and buttons, counts and photo
 * results.
 */
public interface MainActivityCooperationListener {

    GlobalMenuEnum displayMenu();

    void onUpdate(final int titleId);

    void onHeaderRightButton(final HeaderRightButtonEnum kind);
    void onHeaderLeftButton(final HeaderLeftButtonEnum kind);
    void onHeaderTitleRename(final String name, final boolean isEmphasis);

    void onSamplePhoto(final Bitmap bmp);
    /**
     * isTrimmed travels with the bitmap, so one method covers both trimmed and untrimmed results.
     */
    void onTrimming(final Bitmap bmp, final boolean isTrimmed);
}
