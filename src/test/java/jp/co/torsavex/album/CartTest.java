/*
 * UI tests for the cart: adding photos from an album, the total and deletion, and buying with
 * points. Photos are put in the cart either by clicking add-cart buttons or by writing the cart
 * preference (a JSON array of image IDs) before the album opens. cart opens the cart from the
 * album header and waits for its rows. Each outcome is checked in three places: the cart view, the
 * stored cart, and the backend's live JSON for BOUGHT lists and point lots.
 */
package jp.co.torsavex.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;

import jp.co.torsavex.Backend;
import jp.co.torsavex.R;
import jp.co.torsavex.activity.MainActivity_;

/** カート: 入れる・合計・消す(A4)、ポイントでの購入(A5: 成功、ポイント不足、買えない写真) */
public class CartTest extends AlbumAppTest {

    /** A4: 買っていない写真をカートに入れ(二度は入らない)、カートで合計と消去。描き直しても合計は同じ */
    @Test
    public void a4_addToCartTotalsAndDelete() throws Exception {
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        ViewGroup area = activity.findViewById(R.id.albumArea);
        waitFor(() -> all(area, R.id.photoTitleText).size() == 3);
        row(area, all(area, R.id.photoTitleText).get(1)).performClick();
        waitFor(() -> all(area, R.id.addCartButton).size() == 4);
        // Adds 9001, then 9004, then 9001 again; the stored cart must keep insertion order and
        // ignore the repeat.
        all(area, R.id.addCartButton).get(0).performClick();
        all(area, R.id.addCartButton).get(3).performClick();
        all(area, R.id.addCartButton).get(0).performClick();
        assertEquals("[\"9001\",\"9004\"]", mPreference.cartList().get());

        // Opening the cart waits for two rows, one per stored ID.
        ViewGroup cart = cart(activity, 2);
        // 130 = 50 for 9001 + 80 for 9004, which the later total of 80 after deleting 9001
        // confirms.
        assertEquals("合計 130P", text(activity, R.id.total_point_text));
        // 行は届いた順。9001 は 50 ポイント
        View row9001 = pointRow(cart, "50ポイント");
        LocalDate day = LocalDate.now().minusDays(20);
        // The shooting date is shown as month and day without leading zeros, 20 days back in the
        // default data.
        assertEquals(day.getMonthValue() + "月" + day.getDayOfMonth() + "日",
                ((TextView) row9001.findViewById(R.id.cartShootingDateText)).getText().toString());
        assertEquals("運動会", ((TextView) row9001.findViewById(R.id.cartDescriptionText)).getText().toString());

        row9001.findViewById(R.id.deleteButton).performClick();
        // Waits for both the removed row and the new total, since they may update at different
        // moments.
        waitFor(() -> all(cart, R.id.needPointText).size() == 1 && text(activity, R.id.total_point_text).equals("合計 80P"));
        assertEquals("[\"9004\"]", mPreference.cartList().get());

        // ポイント購入へ行って戻ると、カートは描き直される
        activity.findViewById(R.id.cart_active_point_layout).performClick();
        waitFor(() -> title(activity).equals(activity.getString(R.string.point_title)));
        waitFor(() -> all(activity.findViewById(R.id.pointListArea), R.id.point_text_area).size() == 3);
        // The header's left button goes back to the cart, which must rebuild the same single row
        // and total.
        activity.findViewById(R.id.headerLeftButton).performClick();
        waitFor(() -> all(activity.findViewById(R.id.cartArea), R.id.needPointText).size() == 1);
        waitFor(() -> text(activity, R.id.total_point_text).equals("合計 80P"));
    }

    /** A5: ポイントで買うと写真は購入済みになり、期限の近いポイントから引かれ、ダウンロードへの案内が出る */
    @Test
    public void a5_buyCartWithPoints() throws Exception {
        // 500 points: 200 due in 100 days and 300 due in 10 days.
        restart(data -> points(data, 200, "{day+100}", 300, "{day+10}"));
        // Written before the screen opens, so the cart reads these IDs at start.
        mPreference.cartList().put("[\"9001\",\"9004\"]");
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        // Waits for the balance before opening the cart, so the balance has been stored when the
        // cart reads it.
        waitFor(() -> text(activity, R.id.point_text).equals("500P"));
        cart(activity, 2);
        activity.findViewById(R.id.photo_buy).performClick();
        // The move-to-download dialog is found by a tag taken from a string resource.
        waitFor(() -> dialog(activity.getSupportFragmentManager(), activity.getString(R.string.move_download_dialog)) != null);
        assertEquals("[]", mPreference.cartList().get());
        assertEquals("[\"101\"]", photo("9001").get("BOUGHT").toString());
        assertEquals("[\"101\"]", photo("9004").get("BOUGHT").toString());
        JsonArray lots = Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("POINTS");
        // The 130 points come from the lot that expires first: 300 - 130 = 170, and the 100-day
        // lot keeps its 200.
        assertEquals("[{\"POINT\":\"200\",\"EXPIRE_DATE\":\"" + LocalDate.now().plusDays(100) + "\"},"
                + "{\"POINT\":\"170\",\"EXPIRE_DATE\":\"" + LocalDate.now().plusDays(10) + "\"}]", lots.toString());

        // OK で写真ダウンロードへ
        dialog(activity.getSupportFragmentManager(), activity.getString(R.string.move_download_dialog))
                .requireView().findViewById(R.id.okButton).performClick();
        // OK on that dialog moves to the photo download screen.
        waitFor(() -> title(activity).equals(activity.getString(R.string.photo_download_title)));
    }

    /** A5: 買う応答が届く前にカートを離れても、写真は買われてカートは空になる(ダウンロードへの案内は出ない) */
    @Test
    public void a5_leaveTheCartBeforeThePurchaseAnswers() throws Exception {
        restart(data -> points(data, 200, "{day+100}"));
        mPreference.cartList().put("[\"9001\"]");
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        cart(activity, 1);
        activity.findViewById(R.id.photo_buy).performClick();
        // Back is pressed right after buy, before the purchase answer is handled.
        activity.onBackPressed();
        // The purchase still empties the stored cart and marks the photo bought.
        waitFor(() -> "[]".equals(mPreference.cartList().get()));
        assertEquals("[\"101\"]", photo("9001").get("BOUGHT").toString());
        waitFor(() -> title(activity).equals(activity.getString(R.string.album_title)));
        // Back on the album screen, no move-to-download dialog is shown.
        assertNull(dialog(activity.getSupportFragmentManager(), activity.getString(R.string.move_download_dialog)));
    }

    /** A5: ポイントが足りなければ何も買わずにポイント不足のダイアログ。OK で行と合計は消え、カートは残る */
    @Test
    public void a5_notEnoughPoints() throws Exception {
        // The default data has no points, so the 50-point cart cannot be paid.
        mPreference.cartList().put("[\"9001\"]");
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        ViewGroup cart = cart(activity, 1);
        activity.findViewById(R.id.photo_buy).performClick();
        String tag = activity.getString(R.string.point_missing_tag);
        waitFor(() -> dialog(activity.getSupportFragmentManager(), tag) != null);
        dialog(activity.getSupportFragmentManager(), tag).requireView().findViewById(R.id.okButton).performClick();
        // No wait: the rows and total are cleared by the OK click itself, yet the stored cart
        // keeps 9001.
        assertEquals(0, all(cart, R.id.needPointText).size());
        assertEquals("合計 0P", text(activity, R.id.total_point_text));
        assertEquals("[\"9001\"]", mPreference.cartList().get());
        // Nothing was bought.
        assertEquals("[]", photo("9001").get("BOUGHT").toString());
    }

    /** A5: 買えない写真(購入済み)があれば、その行に理由が出て何も買わない */
    @Test
    public void a5_photoThatCannotBeBoughtIsMarked() throws Exception {
        // 300 points would cover both photos, but 9001 is already bought.
        restart(data -> {
            points(data, 300, "{day+10}");
            bought(data, "9001");
        });
        mPreference.cartList().put("[\"9001\",\"9004\"]");
        MainActivity_ activity = open(R.id.detailMenu01, R.string.album_title);
        ViewGroup cart = cart(activity, 2);
        activity.findViewById(R.id.photo_buy).performClick();
        // Exactly one row gets the error overlay.
        waitFor(() -> all(cart, R.id.error_image_overlay).size() == 1);
        // 9001 は 50 ポイント
        View marked = pointRow(cart, "50ポイント");
        assertEquals(View.VISIBLE, marked.findViewById(R.id.error_image_overlay).getVisibility());
        assertEquals("購入済みの写真です。", ((TextView) marked.findViewById(R.id.warning_textView)).getText().toString());
        // The other photo is not bought either, and the lot keeps its full 300 points.
        assertEquals("[]", photo("9004").get("BOUGHT").toString());
        assertEquals("300", Backend.state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("POINTS").get(0).getAsJsonObject().get("POINT").getAsString());
    }

    /** アルバム画面の右上からカートを開き、rows 行が出るのを待つ */
    private static ViewGroup cart(MainActivity_ activity, int rows) throws Exception {
        // The header's right button on the album screen opens the cart.
        activity.findViewById(R.id.headerRightButton).performClick();
        waitFor(() -> title(activity).equals(activity.getString(R.string.cart_title)));
        ViewGroup cart = activity.findViewById(R.id.cartArea);
        waitFor(() -> all(cart, R.id.needPointText).size() == rows);
        return cart;
    }

    /** 必要ポイントが points の行 */
    private static View pointRow(ViewGroup cart, String points) {
        // Returns the cart's direct child that holds the matching text, or null if no row matches.
        for (View v : all(cart, R.id.needPointText)) {
            if (((TextView) v).getText().toString().equals(points)) {
                return row(cart, v);
            }
        }
        return null;
    }

    private static String text(MainActivity_ activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JsonObject photo(String imageId) {
        // Returns the live photo object from the backend state, or null when the ID is absent.
        for (JsonElement e : Backend.state().getAsJsonArray("photos")) {
            if (e.getAsJsonObject().get("IMAGE_ID").getAsString().equals(imageId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
