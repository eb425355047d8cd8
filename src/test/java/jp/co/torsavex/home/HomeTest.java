/*
 * Drives the home timeline of MainActivity_ under Robolectric against the local Backend and checks
 * which cards appear, in what order, and how they react to scrolling, the year spinner, the mark
 * buttons and the photo viewer. Each test builds its own activity and then polls with waitFor,
 * because timeline pages arrive asynchronously and their cards are added to homeAddArea as they
 * load. Tests that change server data restart Backend with a mutator and restart it with null in a
 * finally block, so later tests start from the unchanged data. The static helpers find cards by
 * their upsideTitle text and read mark lists straight from Backend.state().
 */
package jp.co.torsavex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jp.co.torsavex.AppTest;
import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;
import jp.co.torsavex.fragment.SamplePhotoFragment;
import jp.co.torsavex.views.PinchImageView;

/**
 * ホームのタイムライン(H2-H5)。ログイン済みの状態から MainActivity_ を開く。
 */
public class HomeTest extends AppTest {

    /**
     * Robolectric system property that, when set to "true", ties activities to a display; h5 sets
     * it only around the one activity it builds.
     */
    private static final String ACTIVITY_CONTEXTS = "robolectric.createActivityContexts";

    /** H2: 子どもの投稿が種類ごとのカードで新しい順に5件、下までスクロールすると続きの3件 */
    @Test
    public void h2_timelineCardsByKindAndMoreOnScroll() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ViewGroup area = activity.findViewById(R.id.homeAddArea);
        // The first page yields five cards; waiting on the child count keeps the asserts from
        // running before the asynchronous load ends.
        waitFor(() -> area.getChildCount() == 5);
        // Child 0 is the lunch card, so only cards 1 to 4 carry these titles, newest first.
        assertEquals(List.of("砂場あそび", "明日の持ち物", "お散歩の写真", "製作"), titles(area).subList(1, 5));
        // The loading dialog must already be closed once the first page is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // 写真+メッセージ: 写真が読み込まれ、印のボタンがある
        View photo = card(area, "砂場あそび");
        // The photo loads separately from its card, so the drawable is polled until it is set.
        waitFor(() -> ((ImageView) photo.findViewById(R.id.photoView)).getDrawable() != null);
        // 今日の投稿(50分前)の経過時間
        assertTrue(text(photo, R.id.upsidePostText), text(photo, R.id.upsidePostText).matches(".*5[01]分前.*"));
        assertEquals(View.VISIBLE, photo.findViewById(R.id.beneathLayout).getVisibility());
        // 給食: 続きを読むで献立と栄養
        View lunch = area.getChildAt(0);
        // The menu and nutrition area is shown only after read-more is clicked.
        lunch.findViewById(R.id.readMoreText).performClick();
        assertEquals(View.VISIBLE, lunch.findViewById(R.id.lunchMenuDataArea).getVisibility());
        assertEquals("ごはん、豚汁", text(lunch, R.id.lunchMenuMainText));
        // メッセージ: 写真なしは写真の場所を隠す。写真3枚は3枚の場所
        assertEquals(View.GONE, card(area, "明日の持ち物").findViewById(R.id.photoArea).getVisibility());
        assertEquals(View.VISIBLE, card(area, "製作").findViewById(R.id.photoArea).getVisibility());
        assertEquals(View.VISIBLE, card(area, "お散歩の写真").findViewById(R.id.threePhotoArea).getVisibility());

        // 下までスクロール → 続き
        View scroll = activity.findViewById(R.id.homeScroll);
        // Scrolling far past the end triggers the next page; 100000 only needs to exceed the
        // content height.
        scroll.scrollTo(0, 100000);
        // The second page adds three cards: 5 + 3 = 8.
        waitFor(() -> area.getChildCount() == 8);
        assertEquals(List.of("リズムあそび", "いもほり"), List.of(titles(area).get(5), titles(area).get(7)));

        // 読み込み中にホームを離れても(プッシュのタップで起動したときと同じ)、読み込み中の表示は残らない
        activity.findViewById(R.id.menu00).performClick();
        activity.findViewById(R.id.menu01).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** H2: 投稿が1件もない子ども(最初のページが false)では、読み込み中が閉じて空のまま */
    @Test
    public void h2_noPostsClosesProgress() throws Exception {
        // An empty timeline array makes the first page come back with no posts.
        Backend.restart(data -> data.add("timeline", new JsonArray()));
        try {
            MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
            // Waits until a dialog exists and is closed; checking isShowing alone would pass
            // before the progress dialog has even been created.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, ((ViewGroup) activity.findViewById(R.id.homeAddArea)).getChildCount());
        } finally {
            // Restores the default data even when an assertion above fails.
            Backend.restart(null);
        }
    }

    /** H3: ヘッダーの年度で前年度の投稿だけに絞り、「すべて」で戻す */
    @Test
    public void h3_yearFilterOnHome() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ViewGroup area = activity.findViewById(R.id.homeAddArea);
        Spinner years = activity.findViewById(R.id.yearPullDownSpinner);
        // The spinner fills asynchronously as well. Index 0 is "all" and index 2 is the previous
        // year, as the selections below show.
        waitFor(() -> area.getChildCount() == 5 && years.getCount() == 3);

        activity.findViewById(R.id.headerRightYearButton).performClick();
        years.setSelection(2);
        // Index 2 reloads the list with only the previous year's posts, so the newest post
        // disappears.
        waitFor(() -> titles(area).contains("いもほり"));
        assertFalse(titles(area).contains("砂場あそび"));

        years.setSelection(0);
        waitFor(() -> titles(area).contains("砂場あそび"));
        // Returning to "all" replaces the list with the first page rather than appending to it,
        // hence exactly five cards.
        assertEquals(5, area.getChildCount());
    }

    /** H3: 下までスクロールした後に投稿のない年度を選ぶと、空になり読み込み中も閉じる(続きは読まない) */
    @Test
    public void h3_yearWithoutPostsAfterScrolling() throws Exception {
        // 前年度の投稿(いもほり)を除く
        Backend.restart(data -> data.getAsJsonArray("timeline").remove(7));
        try {
            MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
            ViewGroup area = activity.findViewById(R.id.homeAddArea);
            Spinner years = activity.findViewById(R.id.yearPullDownSpinner);
            waitFor(() -> area.getChildCount() == 5 && years.getCount() == 3);
            activity.findViewById(R.id.homeScroll).scrollTo(0, 100000);
            // Without that entry, the second page adds only two cards.
            waitFor(() -> area.getChildCount() == 7);

            activity.findViewById(R.id.headerRightYearButton).performClick();
            years.setSelection(2);
            // The filter must clear all seven cards and close the progress dialog, even though the
            // earlier scroll had moved paging forward.
            waitFor(() -> area.getChildCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Backend.restart(null);
        }
    }

    /** H4: うちの子・クリップ・いいねはサーバーで付け外しされ、いいねの数は自分の分を含む */
    @Test
    public void h4_marksToggledOnServerWithLikeCount() throws Exception {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ViewGroup area = activity.findViewById(R.id.homeAddArea);
        waitFor(() -> area.getChildCount() == 5);
        View post = card(area, "砂場あそび");
        CheckBox heart = post.findViewById(R.id.heartButton);
        // 自分と太郎がいいね済み
        assertTrue(heart.isChecked());
        // The like count is zero-padded to two digits and includes the user's own like.
        assertEquals("02", heart.getText().toString());

        heart.performClick();
        // The count changes at once on click, before the server answers; the server list is then
        // polled until user 101 is gone.
        assertEquals("01", heart.getText().toString());
        waitFor(() -> !marks("IINE").contains("101"));
        // A second click restores both the local count and the server entry.
        heart.performClick();
        assertEquals("02", heart.getText().toString());
        waitFor(() -> marks("IINE").contains("101"));

        post.findViewById(R.id.uchinocoButton).performClick();
        post.findViewById(R.id.clipButton).performClick();
        // Both requests are asynchronous, so one wait covers both server lists.
        waitFor(() -> marks("UCHINOKO").contains("101") && marks("OKINIIRI").contains("101"));
        assertTrue(((CheckBox) post.findViewById(R.id.clipButton)).isChecked());
    }

    /** H5: 写真をタップすると透かし入りで拡大され、ピンチで拡大でき、閉じると消える */
    @Test
    public void h5_enlargePhotoWatermarkedPinchAndClose() throws Exception {
        // 拡大画面は Activity の getDisplay() で画面の大きさを読む。端末と同じく Activity を画面に結び付ける
        String contexts = System.setProperty(ACTIVITY_CONTEXTS, "true");
        try {
            enlargePhoto(Robolectric.buildActivity(MainActivity_.class).setup().get());
        } finally {
            System.setProperty(ACTIVITY_CONTEXTS, contexts == null ? "false" : contexts);
        }
    }

    /**
     * Opens the full-screen viewer from the first photo card, checks the size of the bitmap shown,
     * pinches it and closes it.
     */
    private void enlargePhoto(MainActivity_ activity) throws Exception {
        ViewGroup area = activity.findViewById(R.id.homeAddArea);
        waitFor(() -> area.getChildCount() == 5);

        card(area, "砂場あそび").findViewById(R.id.photoOnly).performClick();
        // The viewer is a SamplePhotoFragment placed in mainHierarchy, and it appears
        // asynchronously.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainHierarchy) instanceof SamplePhotoFragment);
        PinchImageView photo = activity.findViewById(R.id.samplePhoto);
        // 写真(480x360)に透かしを重ね、画面の大きさの1枚にしたものを出す
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The bitmap is compared with the display metrics, so it must have been scaled to the
        // screen rather than left at 480x360.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, shown.getHeight());

        // scale returns the image matrix's horizontal scale, so a larger value after the pinch
        // shows that the view zoomed.
        float before = scale(photo);
        pinch(photo);
        assertTrue(scale(photo) > before);

        activity.findViewById(R.id.photoCloseButton).performClick();
        // Closing removes the fragment and leaves mainHierarchy empty.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainHierarchy) == null);
    }

    /**
     * Linear search on the title, where the first match wins. It throws AssertionError instead of
     * returning null, so a missing card fails with its title in the message.
     */
    private static View card(ViewGroup area, String title) {
        for (int i = 0; i < area.getChildCount(); i++) {
            if (title.equals(text(area.getChildAt(i), R.id.upsideTitle))) {
                return area.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + title);
    }

    /**
     * Titles of all cards in screen order, including the lunch card at index 0.
     */
    private static List<String> titles(ViewGroup area) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            titles.add(text(area.getChildAt(i), R.id.upsideTitle));
        }
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** サーバーの投稿「砂場あそび」(1008)に印を付けた USER_ID */
    private static List<String> marks(String kind) {
        List<String> users = new ArrayList<>();
        for (JsonElement e : Backend.state().getAsJsonArray("timeline")) {
            JsonObject post = e.getAsJsonObject();
            if (post.get("TIMELINE_ID").getAsString().equals("1008")) {
                post.getAsJsonArray(kind).forEach(u -> users.add(u.getAsString()));
            }
        }
        return users;
    }

    private static float scale(ImageView view) {
        // getValues fills the nine matrix entries row by row; MSCALE_X selects the horizontal
        // scale.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** 2本指を中央から外へ広げる */
    private static void pinch(View view) {
        // Both fingers start at the view centre and spread apart horizontally.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, x, y, 0));
        // Pointer index 1 is encoded into the action bits, so this is the second finger going
        // down; a spread of 20 puts the two fingers 40 px apart.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 20));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, each widen the spread by 20. At i = 10 the spread is 220, so
            // the fingers end 440 px apart, eleven times the start.
            view.dispatchTouchEvent(event(t + i * 20, MotionEvent.ACTION_MOVE, 2, x, y, 20 + i * 20));
        }
        // The second finger lifts at the final spread, then the first finger lifts on its own.
        view.dispatchTouchEvent(event(t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y, 220));
        view.dispatchTouchEvent(event(t + 240, MotionEvent.ACTION_UP, 1, x, y, 0));
    }

    private static MotionEvent event(long time, int action, int pointers, float x, float y, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits spread to the left of x and pointer 1 spread to the right, so the gap
            // between them is twice the spread.
            coords[i].x = x + (i == 0 ? -spread : spread);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time equals event time. Meta state, button state, device, edge flags, source and
        // flags are 0, and both precisions are 1.
        return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
