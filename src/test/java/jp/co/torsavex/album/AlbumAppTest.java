/*
 * Shared base for the album, cart and download UI tests. A test that needs other data calls
 * restart with an edit of the backend's JSON before it opens a screen; originalData then rebuilds
 * the backend without edits after the test, but only if restart was called. open drives the main
 * activity from the fourth bottom tab to one submenu entry and returns once that screen's title
 * shows. The static helpers edit the JSON (point lots, bought flags, extra photos) and search the
 * live view tree for visible views by id, for the row holding a view, and for tagged dialogs,
 * including dialogs in child fragment managers.
 */
package jp.co.torsavex.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;

/**
 * アルバム・カート・ダウンロードのテストの土台: その他タブからアルバムと写真ダウンロードを開き、
 * データファイルの写しでポイントや購入済みを持たせる(テストの中だけのポイントの付与)。
 */
public abstract class AlbumAppTest extends AppTest {

    private boolean mRestarted;
    /**
     * Controller of the activity built by open; subclasses use it to pause the activity, resume it
     * and deliver new intents to it.
     */
    protected ActivityController<MainActivity_> mController;

    /** 写しで立て直したサーバーを元のデータファイルに戻す */
    @After
    public void originalData() {
        if (mRestarted) {
            Backend.restart(null);
        }
    }

    /** edit で書き換えたデータファイルの写しでサーバーを立て直す */
    protected void restart(Consumer<JsonObject> edit) {
        mRestarted = true;
        Backend.restart(edit);
    }

    /** hanako にポイントを持たせる(点数と期限のトークンの組: 300, "{day+10}", ...) */
    protected static void points(JsonObject data, Object... lots) {
        // Lots go into the POINTS array of the first entry in users, so that array must already
        // exist. Arguments come in pairs: an odd count fails on the missing date, and the date
        // must be a String or the cast fails. Example: (300, "{day+10}") adds one lot whose POINT
        // is "300".
        JsonArray points = data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("POINTS");
        for (int i = 0; i < lots.length; i += 2) {
            JsonObject lot = new JsonObject();
            lot.addProperty("POINT", String.valueOf(lots[i]));
            lot.addProperty("EXPIRE_DATE", (String) lots[i + 1]);
            points.add(lot);
        }
    }

    /** hanako が買った写真にする */
    protected static void bought(JsonObject data, String... imageIds) {
        for (JsonElement e : data.getAsJsonArray("photos")) {
            // Matching is by IMAGE_ID, and "101" is appended to BOUGHT on each call, so calling
            // twice for one photo adds it twice.
            if (Arrays.asList(imageIds).contains(e.getAsJsonObject().get("IMAGE_ID").getAsString())) {
                e.getAsJsonObject().getAsJsonArray("BOUGHT").add("101");
            }
        }
    }

    /** アルバム group に写真を n 枚足す(ID は first から、撮影日は day のトークン)。bought なら hanako が買ったもの */
    protected static void addPhotos(JsonObject data, String group, int first, int n, String day, boolean bought) {
        for (int i = 0; i < n; i++) {
            // Each new photo is a deep copy of the first photo in the data, so it inherits every
            // other field and any BOUGHT entries already on that photo; new photos go to the end,
            // so the template stays the same for every copy.
            JsonObject photo = data.getAsJsonArray("photos").get(0).getAsJsonObject().deepCopy();
            photo.addProperty("IMAGE_ID", String.valueOf(first + i));
            photo.addProperty("ALBUM_GROUP", group);
            // Times start at 08:00:00 and step one minute per photo: i = 53 gives 08:53:00 and i =
            // 61 gives 09:01:00, so time order follows ID order.
            photo.addProperty("IMAGE_DATETIME", String.format("%s %02d:%02d:00", day, 8 + i / 60, i % 60));
            if (bought) {
                photo.getAsJsonArray("BOUGHT").add("101");
            }
            data.getAsJsonArray("photos").add(photo);
        }
    }

    /** メイン画面を開き、その他タブのメニュー(detailMenu01 アルバム、02 写真ダウンロード)を押す */
    protected MainActivity_ open(int menuId, int titleId) throws Exception {
        // setup() takes the activity through create, start and resume before anything is clicked.
        mController = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ activity = mController.get();
        activity.findViewById(R.id.menu04).performClick();
        // The submenu is pressed only after the detail tab's title shows, so the click lands on
        // that tab's screen.
        waitFor(() -> title(activity).equals(activity.getString(R.string.detail_title)));
        activity.findViewById(menuId).performClick();
        waitFor(() -> title(activity).equals(activity.getString(titleId)));
        if (menuId == R.id.detailMenu01) {
            // アルバム画面はポイントの応答を待ってから離れる(離れた後の応答は捨てられ、カートが読むポイントが残らない)
            waitFor(() -> mPreference.userPoint().exists());
        }
        return activity;
    }

    protected static String title(MainActivity_ activity) {
        return ((TextView) activity.findViewById(R.id.headerTitleArea)).getText().toString();
    }

    /** group の中で id を持つ見えている子をすべて(画面の順) */
    protected static List<View> all(View group, int id) {
        List<View> found = new ArrayList<>();
        // A view that is not VISIBLE ends the walk for its whole subtree, so counts match what the
        // user sees; only the group's own flag is checked, so the group passed in should itself be
        // shown.
        if (group.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (group.getId() == id) {
            found.add(group);
        }
        // The walk is depth-first and pre-order, so a parent comes before its children and
        // siblings keep index order, which matches screen order for vertical lists.
        if (group instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) group).getChildAt(i), id));
            }
        }
        return found;
    }

    /** view を含む area の直下の行 */
    protected static View row(ViewGroup area, View view) {
        // Climbs one parent at a time until the parent is area; view must lie under area, because
        // the climb has no other stop.
        return view.getParent() == area ? view : row(area, (View) view.getParent());
    }

    /** tag で開いているダイアログ(タブの中の画面が開いたものも)。無ければ null */
    protected static DialogFragment dialog(FragmentManager manager, String tag) {
        for (Fragment f : manager.getFragments()) {
            // A dialog fragment with the tag is returned at once; otherwise the child manager is
            // searched, but only for added fragments, since getChildFragmentManager throws on a
            // fragment that is not attached. The first match in fragment order wins.
            DialogFragment found = f instanceof DialogFragment && tag.equals(f.getTag()) ? (DialogFragment) f
                    : f.isAdded() ? dialog(f.getChildFragmentManager(), tag) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
