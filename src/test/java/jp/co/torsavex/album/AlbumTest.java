/*
 * UI tests for the album screen, run under Robolectric against the local backend. Each test may
 * first edit the backend data with restart, opens the album through open, then clicks rows, tabs
 * and buttons. It polls with waitFor until either the view tree or the backend's live JSON
 * (Backend.state) reaches the expected result. Two tests leave a screen before its answer arrives,
 * wait for a given number of answers counted from a baseline, and then check which screen and rows
 * were left in place. The point shop test follows the purchase across the browser URL, a 302
 * redirect and a deep link back into the app.
 */
package jp.co.torsavex.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;
import jp.co.torsavex.activity.PurchaseResultActivity_;

/** アルバム画面: ポイント残高(A1)、アルバム一覧と写真のページ(A2)、うちの子・クリップ(A3)、ポイント購入(A6) */
public class AlbumTest extends AlbumAppTest {

    /** A1: 期限内のポイントの合計と、次に失効するポイントと日が出る(期限切れは数えない) */
    @Test
    public void a1_pointBalanceAndLapsingPoints() throws Exception {
        // Three lots: 200 due in 100 days, 300 due in 10 days and 80 that expired yesterday. The
        // balance should be 200 + 300 = 500, and the next lot to lapse is the 300 one.
        restart(data -> points(data, 200, "{day+100}", 300, "{day+10}", 80, "{day-1}"));
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        TextView point = activity.findViewById(R.id.point_text);
        // The balance arrives asynchronously, so the test polls the text instead of reading it
        // once.
        waitFor(() -> point.getText().toString().equals("500P"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.point_lost_description).getVisibility());
        assertEquals("300P", text(activity, R.id.valid_point_text1));
        assertEquals(LocalDate.now().plusDays(10) + "まで", text(activity, R.id.valid_point_text3));
        // The stored preference must also hold 500, because later screens read the balance from
        // there.
        assertEquals(Integer.valueOf(500), mPreference.userPoint().get());
    }

    /** A2: アルバムは新しい順に年の見出しの下に並び、1つ開くとその写真とページバーが出る。ポイントが無ければ 0P */
    @Test
    public void a2_albumListByYearThenPhotos() throws Exception {
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        ViewGroup area = activity.findViewById(R.id.albumArea);
        // The default data holds three albums; waiting for all three rows means the list answer
        // has been drawn.
        waitFor(() -> all(area, R.id.photoTitleText).size() == 3);
        // With no lots the balance shows 0P, and the lapse notice is GONE rather than empty.
        waitFor(() -> text(activity, R.id.point_text).equals("0P"));
        assertEquals(View.GONE, activity.findViewById(R.id.point_lost_description).getVisibility());

        List<String> titles = new ArrayList<>();
        String banner = null;
        // Direct children of albumArea are either year banners (they contain albumListTitle) or
        // album rows; banner keeps the latest banner seen, so each album is checked against the
        // banner above it.
        for (int i = 0; i < area.getChildCount(); i++) {
            View child = area.getChildAt(i);
            if (child.findViewById(R.id.albumListTitle) != null) {
                banner = ((TextView) child.findViewById(R.id.albumListTitle)).getText().toString();
            } else {
                // An album row before any banner would leave banner null and fail the year check.
                titles.add(((TextView) child.findViewById(R.id.photoTitleText)).getText().toString());
                // 日付 yyyy年MM月dd日(曜) の年がすぐ上の見出し
                assertEquals(banner, ((TextView) child.findViewById(R.id.photoTitleDay)).getText().toString().substring(0, 5));
            }
        }
        // Newest first: the expected titles are in descending date order.
        assertEquals(List.of("お散歩", "運動会", "いもほり"), titles);

        // Opens the second album in list order, which has four photos in the default data.
        row(area, all(area, R.id.photoTitleText).get(1)).performClick();
        waitFor(() -> all(area, R.id.favoritePhoto).size() == 4);
        // Once an album is open, the first heading shows that album's name instead of a year.
        assertEquals("運動会", ((TextView) all(area, R.id.albumListTitle).get(0)).getText().toString());
        List<View> spinners = all(activity.findViewById(R.id.albumContainer), R.id.pageSpinner);
        // The container holds two page bars; with four photos there is a single page, so the
        // spinner has one entry.
        assertEquals(2, spinners.size());
        assertEquals(1, ((Spinner) spinners.get(0)).getCount());
    }

    /**
     * A2 ページ: 55枚のアルバムは50枚ずつ2ページ。一覧に戻って開き直すと1ページ目からで、ページバーも
     * 作り直され、次のページで「前へ」が使えるようになる。空のページは false
     */
    @Test
    public void a2_pagesOfFiftyAcrossReopenedAlbums() throws Exception {
        // Robolectric の Spinner.setSelection は既定では選択を端末と違ってその場で知らせる
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // finally clears the property even when the test fails, so later tests get Robolectric's
        // default spinner behaviour.
        try {
            pages();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    private void pages() throws Exception {
        // Adds 53 photos with IDs 9100 to 9152 to album 72, dated five days back, so its photos
        // span a full first page of 50 and a second page of 5.
        restart(data -> addPhotos(data, "72", 9100, 53, "{day-5}", false));
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        ViewGroup area = activity.findViewById(R.id.albumArea);
        ViewGroup container = activity.findViewById(R.id.albumContainer);
        // Two rounds: the second checks that reopening starts again at page 1 with a page bar
        // rebuilt for 2 pages.
        for (int round = 0; round < 2; round++) {
            waitFor(() -> all(area, R.id.photoTitleText).size() == 3);
            // Opens the first album in list order.
            row(area, all(area, R.id.photoTitleText).get(0)).performClick();
            waitFor(() -> all(area, R.id.favoritePhoto).size() == 50);
            List<View> spinners = all(container, R.id.pageSpinner);
            assertEquals(2, spinners.size());
            // 55 photos at 50 per page give 2 spinner entries.
            assertEquals(2, ((Spinner) spinners.get(0)).getCount());
            // Next on the first bar moves to page 2, which must hold the remaining 5 photos.
            all(container, R.id.nextContainer).get(0).performClick();
            waitFor(() -> all(area, R.id.favoritePhoto).size() == 5);
            // Every bar's previous control must be enabled on page 2; the poll repeats until both
            // bars are updated, not just one.
            waitFor(() -> {
                for (View previous : all(container, R.id.previousContainer)) {
                    if (!((ViewGroup) previous).getChildAt(0).isEnabled()) {
                        return false;
                    }
                }
                return true;
            });
            // Back returns to the album list, so the next round opens the album from the list
            // again.
            activity.onBackPressed();
        }
        // A direct API call: OFFSET=100 with LIMIT=50 is past the last photo, and the answer's
        // RETURN-VALUE must be the string "false".
        JSONObject empty = new JSONObject(post("/api/get_album_v2?" + DEFAULT_QUERY
                + "&ALBUM_GROUP=72&USER_ID=101&LIMIT=50&OFFSET=100&PUPIL_ID=201"));
        assertEquals("false", empty.getString("RETURN-VALUE"));
    }

    /** A3: うちの子・クリップの印は押すたびに付け外しされ、お気に入りタブの3つの絞り込みに出る */
    @Test
    public void a3_myChildAndClipMarksAndFavouriteFilters() throws Exception {
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        ViewGroup area = activity.findViewById(R.id.albumArea);
        waitFor(() -> all(area, R.id.photoTitleText).size() == 3);
        row(area, all(area, R.id.photoTitleText).get(1)).performClick();
        waitFor(() -> all(area, R.id.favoritePhoto).size() == 4);
        // 9001: うちの子を付けて外す、クリップを付ける
        View myChild = all(area, R.id.albumUchinocoButton).get(0);
        // The first row is photo 9001; each click toggles the mark, and each wait polls the
        // backend state rather than the checkbox.
        myChild.performClick();
        waitFor(() -> marked("9001", "UCHINOKO"));
        myChild.performClick();
        waitFor(() -> !marked("9001", "UCHINOKO"));
        all(area, R.id.albumClipButton).get(0).performClick();
        waitFor(() -> marked("9001", "OKINIIRI"));

        // The favourites tab lists seven photos without a filter, along with the purchase prompt.
        activity.findViewById(R.id.favoriteTag).performClick();
        waitFor(() -> all(area, R.id.favoritePhoto).size() == 7);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recommendPurchaseText).getVisibility());
        // Filter 01 keeps only photos with the my-child mark; one is left, and its checkbox must
        // show checked.
        activity.findViewById(R.id.favoriteButton01).performClick();
        waitFor(() -> all(area, R.id.favoritePhoto).size() == 1);
        assertTrue(((android.widget.CheckBox) all(area, R.id.albumUchinocoButton).get(0)).isChecked());
        // Filter 02 keeps clipped photos: the existing one plus 9001, which was just clipped.
        activity.findViewById(R.id.favoriteButton02).performClick();
        waitFor(() -> all(area, R.id.favoritePhoto).size() == 2);
        // クリップの絞り込みでクリップを外すと、その行はすぐ消える
        all(area, R.id.albumClipButton).get(1).performClick();
        // No wait here: the row goes away during the click itself, before the backend update that
        // the next line waits for.
        assertEquals(1, all(area, R.id.favoritePhoto).size());
        waitFor(() -> !marked("9001", "OKINIIRI"));
    }

    /** A3: お気に入りタブの一覧が届く前にアルバムタブへ戻ると、遅れて届くお気に入りは捨てられ、アルバムの一覧が残る */
    @Test
    public void a3_albumTabBeforeTheFavouritesAnswer() throws Exception {
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        ViewGroup area = activity.findViewById(R.id.albumArea);
        waitFor(() -> all(area, R.id.photoTitleText).size() == 3);
        // before is the baseline that answered counts from; both tab clicks happen before any
        // answer is handled.
        int before = shown();
        activity.findViewById(R.id.favoriteTag).performClick();
        activity.findViewById(R.id.listTag).performClick();
        // Two answers are awaited before the check; favourites that arrive after the album tab is
        // chosen must not replace the album rows.
        answered(before, 2);
        // The album list is still intact, and no favourite rows were drawn.
        assertEquals(3, all(area, R.id.photoTitleText).size());
        assertEquals(0, all(area, R.id.favoritePhoto).size());
    }

    /** A6: ポイント一覧が届く前に戻ると、遅れて届く一覧は描かれず、アルバム画面に戻る */
    @Test
    public void a6_backBeforeThePointListAnswers() throws Exception {
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        // The baseline is taken before the point screen sends its request.
        int before = shown();
        activity.findViewById(R.id.point_buy).performClick();
        // ポイント画面に替わって一覧を頼んだすぐあとに戻る
        new Handler(Looper.getMainLooper()).post(activity::onBackPressed);
        // ポイント一覧、戻ったアルバム画面の一覧とポイント
        answered(before, 3);
        // After all three answers the title is the album's again, so the late point list did not
        // bring the point screen back.
        assertEquals(activity.getString(R.string.album_title), title(activity));
        assertEquals(3, all(activity.findViewById(R.id.albumArea), R.id.photoTitleText).size());
    }

    /**
     * A6: ポイント一覧(無効な商品は出ない)から選ぶとブラウザーでショップを開く。課金の代わりはいつも未払いで
     * アプリのディープリンクへ戻し、PurchaseResultActivity_ からメイン画面の結果ダイアログに出る
     */
    @Test
    public void a6_pointShopAnswersUnpaidThroughDeepLink() throws Exception {
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        activity.findViewById(R.id.point_buy).performClick();
        waitFor(() -> title(activity).equals(activity.getString(R.string.point_title)));
        ViewGroup list = activity.findViewById(R.id.pointListArea);
        // Three products are listed; products marked invalid in the data are left out.
        waitFor(() -> all(list, R.id.point_text_area).size() == 3);
        assertEquals("550ポイント", ((TextView) all(list, R.id.point_text_area).get(1)).getText().toString());
        assertEquals("500円", ((TextView) all(list, R.id.point_text_area_yen).get(1)).getText().toString());
        // Selects the second product: 550 points for 500 yen, which the URL must carry as ITEM_ID
        // 2.
        row(list, all(list, R.id.point_text_area).get(1)).performClick();

        // ブラウザー: ショップのページはアプリのディープリンクへ転送する
        Intent browser = shadowOf(mApp).getNextStartedActivity();
        // The selection starts a VIEW intent, which Robolectric records instead of opening a
        // browser.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("2", browser.getData().getQueryParameter("ITEM_ID"));
        // Pausing the main activity stands for the app going to the background while the browser
        // is in front.
        mController.pause();
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        // Redirects are turned off so that the 302 and its Location header can be read instead of
        // followed.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        // The Location URI must resolve through the app's manifest to PurchaseResultActivity_.
        assertEquals(PurchaseResultActivity_.class.getName(),
                mApp.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);
        // Creating that activity with the deep link makes it start the main activity, and the next
        // started intent captures that start.
        Robolectric.buildActivity(PurchaseResultActivity_.class, deepLink).create();

        Intent back = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), back.getComponent().getClassName());
        // newIntent and then resume hand the result to the existing main activity, the same
        // activity the test has been driving.
        mController.newIntent(back).resume();
        waitFor(() -> dialog(activity.getSupportFragmentManager(), "purchase_result") != null);
        // The unpaid result is shown as the failure message.
        assertEquals("ポイントの購入に失敗しました。", ((TextView) dialog(activity.getSupportFragmentManager(), "purchase_result")
                .requireView().findViewById(R.id.dialogMessage)).getText().toString());
        // 注文は未払いで残り、ポイントは増えない
        JsonObject order = Backend.state().getAsJsonArray("orders").get(0).getAsJsonObject();
        // The first recorded order belongs to user 101 and to the product that was selected.
        assertEquals("101", order.get("USER_ID").getAsString());
        assertEquals("2", order.get("ITEM_ID").getAsString());
        // POINTS stays empty: the default data has no lots, and an unpaid order adds none.
        assertEquals(0, Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("POINTS").size());
    }

    private static String text(MainActivity_ activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** サーバーで写真 imageId に hanako の印(UCHINOKO か OKINIIRI)があるか */
    private static boolean marked(String imageId, String kind) {
        for (JsonElement e : Backend.state().getAsJsonArray("photos")) {
            JsonObject photo = e.getAsJsonObject();
            if (photo.get("IMAGE_ID").getAsString().equals(imageId)) {
                // Searches the serialized array for the quoted ID, so "101" matches only as a
                // whole element; a photo missing from the data counts as unmarked.
                return photo.getAsJsonArray(kind).toString().contains("\"101\"");
            }
        }
        return false;
    }
}
