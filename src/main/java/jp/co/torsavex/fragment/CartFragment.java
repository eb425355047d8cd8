/*
 * Shows the cart and buys its images. afterView reads the stored cart IDs from preferences and
 * sends one content request per ID; each response reaches mConnectionApiCallback, which has
 * setCartList append one row per item to mCartArea and add its points to totalPoint. buyContents
 * sends every stored ID in one request once a usable mail address is set. mBuyContentsCallback
 * then either clears the stored cart and shows the download dialog, redraws all received items
 * with the failing ones marked, or shows a point-shortage dialog. Deleting a row removes its ID
 * from preferences and rebuilds the list, while the left header button, back key, global button
 * and resume hook set the header through the activity listener.
 */
package jp.co.torsavex.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.dialog.MoveDownloadDialog;
import jp.co.torsavex.dialog.MoveDownloadDialog_;
import jp.co.torsavex.dialog.PointMissingDialog;
import jp.co.torsavex.dialog.PointMissingDialog_;
import jp.co.torsavex.dialog.SettingMailDialog;
import jp.co.torsavex.dialog.SettingMailDialog_;
import jp.co.torsavex.entity.CartData;
import jp.co.torsavex.enums.AlbumEnum;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.OnClickDialogListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.CartList;
import jp.co.torsavex.util.DateUtil;
import jp.co.torsavex.util.FmUtil;
import jp.co.torsavex.util.FragmentManagerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FragmentName: CartFragment
 * Explain: カート画面。
 * アルバム、おまかせの画像をカートにいれると
 * 画像が表示され、写購入ボタンを押す仕様
 * MEMO 複数画像権限無しエラー返してくるのでエラーにハイライト表示
 */
public class CartFragment extends BasisFragment {

    /**
     * Items from the latest content response only; setCartList clears it before adding, so it
     * never spans more than one response.
     */
    private ArrayList<CartData> mCartDataList;
    /**
     * Items from every response since afterView or reloadView reset it; setCartListWithErrorImage
     * redraws the whole cart from this list without new requests.
     */
    private ArrayList<CartData> mCartDataAllList;
    /**
     * Image IDs of the drawn rows; purchase and deletion reload it from the stored cart before
     * use.
     */
    private ArrayList<String> cartInImageIdString = new ArrayList<>();
    ViewGroup mCartArea;
    ImageView photoBuyView;
    TextView mCartActivePointTextView;
    RelativeLayout mCartActivePointLayout;
    TextView mTotalPoint;

    RelativeLayout mLostInfoArea;
    TextView mValidPointText1;
    TextView mValidPointText3;
    /**
     * Sum of the points of the rows currently drawn. Every path that rebuilds the rows sets it to
     * 0 first, because setCartList only adds.
     */
    private int totalPoint = 0;

    /**
     * ConnectionApiCallback
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject returnVal) {
            try {
                // Boolean.valueOf is true only for the text "true" in any case, so any other
                // RETURN-VALUE drops the response and no row is added.
                if (Boolean.valueOf(returnVal.getString("RETURN-VALUE"))) {
                    // The items arrive as an array under key "0", and each response is drawn as
                    // its own batch of rows.
                    JSONArray jsonArray = returnVal.getJSONArray("0");
                    setCartList(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace(); // JSONのエラー
                FmUtil.debugLog("JSONException", e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                FmUtil.debugLog("Exception", e.toString());
            }
        }

        @Override
        public void onCancelled(String result) {
            Log.e("JSONException", result);
        }
    };

    /**
     * 画像購入 処理
     */
    private ConnectionApiCallback mBuyContentsCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject returnVal) {
            try {
                // On success every stored cart ID is removed before the dialog, so the purchase is
                // cleared from preferences even if the screen is gone.
                if (Boolean.valueOf(returnVal.getString("RETURN-VALUE"))) {
                    // true
                    // カートをクリア
                    ArrayList<String> cartInImageIdString;
                    // This local list shadows the field, so the field keeps the old IDs until the
                    // dialog's OK clears it.
                    cartInImageIdString = CartList.loadCartItems(mPreference);
                    for (String imageId : cartInImageIdString) {
                        CartList.removeCartItems(imageId, mPreference);
                    }

                    MoveDownloadDialog basisDialog = MoveDownloadDialog_.builder().build();// アラートの生成
                    basisDialog.setOnClickDialogListener(mOnClickDialogListener);
                    basisDialog.setCancelable(false);
                    // カート画面を離れた後の応答ならダイアログは出さない(購入とカートの消去は済んでいる)
                    if (isAdded()) {
                        basisDialog.show(getFragmentManager(), getString(R.string.move_download_dialog));
                    }
                } else {
                    // エラーがあった場合 処理したい
                    List<String> errorImageIds = new ArrayList<>();
                    String errorMessage = null;
                    // getJSONArray throws when ERROR_IMAGE_IDS is absent and getString throws when
                    // ERROR_MESSAGE is absent. Both happen before any ID is collected, so either
                    // missing key leaves the list empty and leads to the point-shortage dialog.
                    try {
                        JSONArray errorImageIdsArray = returnVal.getJSONArray("ERROR_IMAGE_IDS");
                        errorMessage = returnVal.getString("ERROR_MESSAGE");
                        List<String> cartDatas = new ArrayList<String>();
                        for (int i = 0; i < errorImageIdsArray.length(); i++) {
                            String image_id = errorImageIdsArray.getString(i);
                            errorImageIds.add(image_id);
                            FmUtil.log(Log.DEBUG, "buy_errors_image_id", image_id);
                        }
                    } catch (Exception e) {
                        // errorIds Existなし
                    }
                    // A failure that names images redraws the cart with those rows marked; a
                    // failure naming none is treated as missing points.
                    if (errorImageIds.size() > 0) {
                        // エラー処理
                        try {
                            // 離れた後の応答なら描かない
                            if (isAdded()) {
                                setCartListWithErrorImage(errorImageIds, errorMessage);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        PointMissingDialog basisDialog = PointMissingDialog_.builder().build();// アラートの生成
                        basisDialog.setCancelable(false);
                        basisDialog.setOnClickDialogListener(new OnClickDialogListener() {
                            // Only the drawn rows, the total and the in-memory IDs are cleared;
                            // the stored cart in preferences is left unchanged.
                            @Override
                            public void onOk(View v) {
                                // 行を消すので合計も 0 に
                                totalPoint = 0;
                                mTotalPoint.setText(R.string.no_point);
                                mCartArea.removeAllViews();
                                cartInImageIdString.clear();
                            }

                            @Override
                            public void onClose(View v) {
                            }
                        });
                        if (isAdded()) {
                            basisDialog.show(getFragmentManager(), getString(R.string.point_missing_tag));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.toString());
            }
        }

        @Override
        public void onCancelled(String result) {
            Log.e("JSONException", result);
        }
    };
    /**
     * onClickDialog
     */
    private OnClickDialogListener mOnSettingClickDialogListener = new OnClickDialogListener() {
        @Override
        public void onOk(View v) {
            // The header is switched first. Then the shared container in the parent's child
            // manager is replaced, and the old screen is pushed under detail_tag so back returns
            // here.
            setHeader(DetailEnum.SETTING_MAIL_ADDLES);    //ヘッダー変更
            getParentFragment().getChildFragmentManager().beginTransaction()
                    .addToBackStack(getResources().getString(R.string.detail_tag))
                    .replace(R.id.managerHierarchy, FragmentManagerUtil.getDetail(DetailEnum.SETTING_MAIL_ADDLES)).commit();
        }

        @Override
        public void onClose(View v) {
        }
    };
    /**
     * onClickDialog
     */
    private OnClickDialogListener mOnClickDialogListener = new OnClickDialogListener() {
        // Runs after a successful purchase whose IDs were already removed from preferences. Only
        // the screen state is reset here, then the activity is told to refresh, with the cart
        // title resource as the argument.
        @Override
        public void onOk(View v) {
            // TODO: 初期化ポイント確認
            mCartArea.removeAllViews();
            cartInImageIdString.clear();
            // 更新を通知する
            mMainActivityCooperationListener.onUpdate(R.string.cart_title);
        }

        @Override
        public void onClose(View v) {
        }
    };

    /**
     * ビュー生成後の初期化
     */
    public void afterView() {
        // Starts from "0" and uses the stored point value only when it is set.
        String point = "0";
        if (mPreference.userPoint().get() != null) {
            point = String.valueOf(mPreference.userPoint().get());
        }
        mCartActivePointTextView.setText(point);
        mCartActivePointLayout.setOnClickListener(v -> {
            // Opens the point purchase screen in the parent's container, kept on the back stack
            // under point_tag so back returns to the cart.
            FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction()
                    .addToBackStack(getResources().getString(R.string.point_tag));

            PointBuyFragment pointBuyFragment = new PointBuyFragment_();
            ft.replace(R.id.managerHierarchy, PointBuyFragment_.builder().build()).commit();
        });
        photoBuyView.setOnClickListener(v -> buyContents());
        // Both lists and the total are reset before requests go out, because every response adds
        // to them.
        mCartDataList = new ArrayList<>();
        mCartDataAllList = new ArrayList<>();
        totalPoint = 0;
        mCartArea.removeAllViews();
        ArrayList<String> cartItems = CartList.loadCartItems(mPreference);
        mMainActivityCooperationListener.onHeaderLeftButton(HeaderLeftButtonEnum.CLOSE);
        // One content request is sent per stored ID, and each response is drawn by
        // mConnectionApiCallback as it arrives. An empty cart sends nothing and leaves the total
        // text untouched.
        for (int i = 0; i < cartItems.size(); i++) {
            String query = ApiUtil.getDefaultQuery(mPreference);
            String url = String.format(ApiUtil.GET_CONTENTS, query, mPreference.userId().get(), mPreference.branchId().get(), cartItems.get(i));
            url = String.format("%1$s&THUMBNAIL=%2$s", url, "ON");    // 常にサムネイルを表示させる
            new ConnectionApi(getActivity(), mConnectionApiCallback).execute(url);
        }
    }

    /**
     * カート一覧表示
     * JSONArray jsonArray : ConnectionApiから受け取ったJSONArray
     */
    private void setCartList(JSONArray jsonArray) throws JSONException, ParseException {
        // Only the per-response list is cleared; mCartDataAllList keeps growing so an error redraw
        // can show every item received.
        mCartDataList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject photoListJson = jsonArray.getJSONObject(i);
            // The index counts within this response, so it restarts at 0 for each response.
            CartData cartData = new CartData(i, photoListJson);
            mCartDataList.add(cartData);
            mCartDataAllList.add(cartData);
        }
        // カート追加用レイアウト読み込み
        RelativeLayout addCartLayout = (RelativeLayout) mInflater.inflate(R.layout.include_photo_cart, null, false);
        // Each pass fills a row inflated without a parent and adds it to mCartArea. A new copy is
        // inflated after each addView because a view can belong to only one parent.
        for (int i = 0; i < mCartDataList.size(); i++) {
            CartData cartData = mCartDataList.get(i);
            ImageView imageView = addCartLayout.findViewById(R.id.imageView2);
            ImageApi imageApi = new ImageApi(imageView);
            imageApi.setScale(true);
            imageApi.execute(cartData.getmImageUrl());
            imageView.setOnClickListener(v -> {
                // Does nothing until ImageApi has put a bitmap into the view; only a
                // BitmapDrawable can be handed to the activity for the sample view.
                if(imageView.getDrawable() != null) {
                    if (imageView.getDrawable() instanceof BitmapDrawable) {
                        final Bitmap showImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        mMainActivityCooperationListener.onSamplePhoto(showImage);
                    }
                }
            });
            // 撮影日
            TextView textView = addCartLayout.findViewById(R.id.cartShootingDateText);
            Calendar calendar = DateUtil.getCalendarJapanese(cartData.getmImageDatetime(), "yyyy-MM-dd HH:mm:ss");
            // Calendar.MONTH counts from 0, and the int sum happens before the text join, so a
            // MONTH of 2 and a day of 5 read 3月5日.
            textView.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
            // 商品説明
            textView = addCartLayout.findViewById(R.id.cartDescriptionText);
            textView.setText(cartData.getmTitle());
            // 必要ポイント
            textView = addCartLayout.findViewById(R.id.needPointText);
            textView.setText(cartData.getmPoint() + "ポイント");
            // Points arrive as text. Two rows of 100 and 250 bring the total to 350, and
            // non-numeric text throws and leaves setCartList.
            totalPoint = totalPoint + Integer.parseInt(cartData.getmPoint());
            // 消しボタン
            ImageView deleteButton = addCartLayout.findViewById(R.id.deleteButton);
            deleteButton.setOnClickListener(v -> {
                // The total is cleared because reloadView requests every remaining item again and
                // each response adds its points back.
                totalPoint = 0;
                CartList.removeCartItems(cartData.getmImageId(), mPreference);
                cartInImageIdString = CartList.loadCartItems(mPreference);
                reloadView();
            });
            // addViewする
            mCartArea.addView(addCartLayout);
            // レイアウトの読み込み
            addCartLayout = (RelativeLayout) mInflater.inflate(R.layout.include_photo_cart, null, false);

            cartInImageIdString.add(cartData.getmImageId());
        }
        // Written after every response, so it shows the sum of all rows drawn so far.
        mTotalPoint.setText(String.format(getString(R.string.total_buy_point_text), totalPoint));
        // lostPointの表示
        if (mPreference.lostPoint().get() != 0) {
            mValidPointText1.setText(String.format(getString(R.string.lost_point_text), mPreference.lostPoint().get()));
            mValidPointText3.setText(String.format(getString(R.string.lost_point_date_text), mPreference.lostDate().get()));
            // The lost point area is only ever made visible here and is never hidden again.
            mLostInfoArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 画像を購入する。
     */
    private void buyContents() {
        // Purchase uses the IDs stored in preferences, not the rows on screen; an empty or null
        // list sends nothing.
        cartInImageIdString = CartList.loadCartItems(mPreference);
        if (cartInImageIdString == null || cartInImageIdString.size() == 0) {
            return;
        }
        // メールアドレスの設定が必要
        if (mPreference.loginMailAddles().get().endsWith("placeholder-mail.example")) {
            // Reached when the login address ends in the fixed domain checked above; that address
            // must be replaced first, and the dialog's OK opens the mail setting screen while no
            // purchase is sent.
            SettingMailDialog basisDialog = SettingMailDialog_.builder().build();// アラートの生成
            basisDialog.setOnClickDialogListener(mOnSettingClickDialogListener);// リスナーセット
            basisDialog.setCancelable(false);
            basisDialog.show(getFragmentManager(), "dialog_setting_address");
            return; // 写真を購入しない
        }
        Uri.Builder photoDetailBuilder = null;

        // The server base comes from a system property with a fixed fallback, and path() replaces
        // any path it held.
        photoDetailBuilder = Uri.parse(System.getProperty("torsavex.server", "https://shop.example")).buildUpon();
        photoDetailBuilder.path("/api/buy_contents_v2");
        photoDetailBuilder.appendQueryParameter("EMAIL", mPreference.loginMailAddles().get());
        photoDetailBuilder.appendQueryParameter("AUTH1", mPreference.authenticationCodeNumber1().get());
        photoDetailBuilder.appendQueryParameter("AUTH2", mPreference.authenticationCodeNumber2().get());
        for (int i = 0; i < cartInImageIdString.size(); i++) {
            // The key is the index followed by a literal 1: index 0 gives IMAGE_ID[01], and index
            // 1 gives IMAGE_ID[11].
            photoDetailBuilder.appendQueryParameter("IMAGE_ID[" + i + "1]", cartInImageIdString.get(i));
        }
        // The outcome is handled by mBuyContentsCallback.
        new ConnectionApi(getActivity(), mBuyContentsCallback).execute(photoDetailBuilder.build().toString());
    }

    /**
     * ヘッダーのセット
     */
    public void setHeader(DetailEnum detailEnum) {
        // Overload for detail screens; the AlbumEnum overload below makes the same three listener
        // calls.
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }

    /**
     * カートを削除して、生成し直す
     */
    private void reloadView() {
        // Both lists start empty because every item is fetched again; the delete handler that
        // calls this has already set the total to 0.
        mCartDataList = new ArrayList<CartData>();
        mCartDataAllList = new ArrayList<CartData>();
        mCartArea.removeAllViews();
        ArrayList<String> cartItems = CartList.loadCartItems(mPreference);
        for (int i = 0; i < cartItems.size(); i++) {

            String query = ApiUtil.getDefaultQuery(mPreference);
            String url = String.format(ApiUtil.GET_CONTENTS, query, mPreference.userId().get(), mPreference.branchId().get(), cartItems.get(i));
            url = String.format("%1$s&THUMBNAIL=%2$s", url, "ON");    // 常にサムネイルを表示させる
            new ConnectionApi(getActivity(), mConnectionApiCallback).execute(url);
        }

        // With no items, no response will arrive to write the total, so the no-point text is set
        // here.
        if (cartItems.size() == 0) {
            mTotalPoint.setText(R.string.no_point);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void headerLeftButtonClick(final View view) {
        // The header goes back to the album form before the cart screen is popped from the
        // parent's child back stack.
        setHeader(AlbumEnum.ALBUM);    //ヘッダー変更
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void headerRightButtonClick(final View view) {
        buyContents();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        // isClear picks the album header; otherwise the cart header is set.
        setHeader(isClear ? AlbumEnum.ALBUM : AlbumEnum.CART);
    }

    /**
     * back key.
     */
    @Override
    public boolean backKey() {
        //ヘッダー変更
        setHeader(AlbumEnum.ALBUM);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        return true;
    }

    /**
     * Enumからヘッダーのセット
     */
    private void setHeader(final AlbumEnum albumEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(albumEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(albumEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(albumEnum.getTitleId()), true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateResume() {
        super.updateResume();
        // Restores the cart header whenever the screen is resumed through this hook.
        setHeader(AlbumEnum.CART);    //ヘッダー変更
    }

    /**
     * Redraws the whole cart from mCartDataAllList without new requests, marking the rows whose ID
     * the server named in the failed purchase.
     */
    private void setCartListWithErrorImage(List<String> errorImageIds, String errorMessage) throws ParseException {
        mCartArea.removeAllViews();
        // カート追加用レイアウト読み込み
        RelativeLayout addCartLayout = (RelativeLayout) mInflater.inflate(R.layout.include_photo_cart, null, false);
        // トータルポイントの初期化
        totalPoint = 0;
        for (int i = 0; i < mCartDataAllList.size(); i++) {
            CartData cartData = mCartDataAllList.get(i);
            ImageView imageView = addCartLayout.findViewById(R.id.imageView2);
            ImageApi imageApi = new ImageApi(imageView);
            imageApi.setScale(true);
            imageApi.execute(cartData.getmImageUrl());
            imageView.setOnClickListener(v -> {
                if(imageView.getDrawable() != null) {
                    if (imageView.getDrawable() instanceof BitmapDrawable) {
                        final Bitmap showImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        mMainActivityCooperationListener.onSamplePhoto(showImage);
                    }
                }
            });
            // 撮影日
            TextView textView = addCartLayout.findViewById(R.id.cartShootingDateText);
            Calendar calendar = DateUtil.getCalendarJapanese(cartData.getmImageDatetime(), "yyyy-MM-dd HH:mm:ss");
            textView.setText(calendar.get(Calendar.MONTH) + 1 + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日");
            // 商品説明
            textView = addCartLayout.findViewById(R.id.cartDescriptionText);
            textView.setText(cartData.getmTitle());
            // 必要ポイント
            textView = addCartLayout.findViewById(R.id.needPointText);
            textView.setText(cartData.getmPoint() + "ポイント");
            totalPoint = totalPoint + Integer.parseInt(cartData.getmPoint());
            // 消しボタン
            ImageView deleteButton = addCartLayout.findViewById(R.id.deleteButton);
            // Deleting here removes the item from preferences and from mCartDataAllList. It then
            // redraws with the same error IDs and message, so the remaining marks stay.
            deleteButton.setOnClickListener(v -> {
                totalPoint = 0;
                CartList.removeCartItems(cartData.getmImageId(), mPreference);
                cartInImageIdString = CartList.loadCartItems(mPreference);
                mCartDataAllList.remove(cartData);
                try {
                    setCartListWithErrorImage(errorImageIds, errorMessage);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            });
            // エラーアイテムのハイライト
            FrameLayout errorImageFrame = addCartLayout.findViewById(R.id.error_image_overlay);
            TextView warningTextView = addCartLayout.findViewById(R.id.warning_textView);
            // The warning text is the server's single ERROR_MESSAGE, shared by every marked row;
            // unmarked rows hide the overlay.
            if (errorImageIds.contains(cartData.getmImageId())) {
                // エラーが含まれるので、ハイライトする
                errorImageFrame.setVisibility(View.VISIBLE);
                warningTextView.setText(errorMessage);
            } else {
                errorImageFrame.setVisibility(View.GONE);
            }
            // addViewする
            mCartArea.addView(addCartLayout);
            // レイアウトの読み込み
            addCartLayout = (RelativeLayout) mInflater.inflate(R.layout.include_photo_cart, null, false);

            cartInImageIdString.add(cartData.getmImageId());
        }
        mTotalPoint.setText(String.format(getString(R.string.total_buy_point_text), totalPoint));
        // lostPointの表示
        if (mPreference.lostPoint().get() != 0) {
            mValidPointText1.setText(String.format(getString(R.string.lost_point_text), mPreference.lostPoint().get()));
            mValidPointText3.setText(String.format(getString(R.string.lost_point_date_text), mPreference.lostDate().get()));
            mLostInfoArea.setVisibility(View.VISIBLE);
        }
    }
}
