/*
 * Shows an album screen with two tabs: an album list grouped by year, which opens a paged list of
 * one album's photos, and a favorites tab filtered by a three-way selector. Every view change ends
 * in initAlbum. It cancels the previous list request, builds the URL in createUri from
 * mIsFavoriteTab, mIsSecondLevel, mFavoriteButton and mCurrentPage, and sends it.
 * mConnectionApiCallback passes the returned array to setAlbum, which picks drawAlbum,
 * drawAlbumSecond or drawFavorite from the same flags, so callers must set those flags before
 * calling initAlbum. Image loads and drawn rows are tracked so that clearImageApi and
 * clearLinearLayoutList can cancel loads and recycle bitmaps before rows are replaced. A separate
 * point request fills the point labels and caches the values in preferences.
 */
package jp.co.torsavex.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.dialog.SettingMailDialog;
import jp.co.torsavex.dialog.SettingMailDialog_;
import jp.co.torsavex.entity.AlbumData;
import jp.co.torsavex.entity.ContentsData;
import jp.co.torsavex.enums.AlbumEnum;
import jp.co.torsavex.enums.AlbumListKindEnum;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.OnClickDialogListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.CartList;
import jp.co.torsavex.util.DateUtil;
import jp.co.torsavex.util.FragmentManagerUtil;
import jp.co.torsavex.util.GetBitmapFromUrlTask;
import jp.co.torsavex.views.ObservableScrollView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_album)
public class AlbumFragment extends BasisFragment {
    @ViewById(R.id.albumAdd) ViewGroup mAlbumAddArea;
    @ViewById(R.id.albumContainer) LinearLayout mAlbumContainer;
    @ViewById(R.id.favoriteButtonArea) View mFavoriteButtonArea;
    @ViewById(R.id.initAlbumScrollView) ObservableScrollView mAlbumScroll;
    @ViewById(R.id.listTag)ImageView mListTag;
    @ViewById(R.id.favoriteTag)ImageView mFavoriteTag;
    @ViewById(R.id.point_buy) ImageView mPointBuyImageView;
    @ViewById(R.id.pos_point_text) TextView mPointTextView;
    @ViewById(R.id.lost_point_layout) RelativeLayout mLostPointView;
    @ViewById(R.id.valid_point_text) TextView mValidPointTextView;
    @ViewById(R.id.valid_point_date_text) TextView mValidPointDateTextView;
    @ViewById(R.id.recommend_favorite_text) TextView mRecommendText;
    LinearLayout mNextContainer;
    TextView mNextText;
    LinearLayout mPageContainer;
    TextView mPhotoMaxView;
    LinearLayout mPreviousContainer;
    TextView mPreviousText;

    /**
     * Rows currently added to mAlbumAddArea, kept so clearLinearLayoutList can find their image
     * views and recycle the bitmaps before the rows are discarded.
     */
    private ArrayList<LinearLayout> mLinearLayoutList = new ArrayList<>();
    /**
     * Parsed entries from list responses; setAlbum empties these only when its clear flag is true,
     * otherwise new entries are appended.
     */
    private ArrayList<AlbumData> mAlbumDataList = new ArrayList<>();
    private ArrayList<ContentsData> mContentsDataList = new ArrayList<>();
    /**
     * Image loaders started by the draw methods, one per row; clearImageApi cancels every one of
     * them and empties the list.
     */
    private ArrayList<ImageApi> mImageApiList = new ArrayList<>();

    /**
     * Maps an album group number to the image count drawAlbum read for it; drawAlbumSecond looks
     * the group up here to size its page bar, so the group must have been drawn at the top level
     * first.
     */
    private HashMap<Integer, Integer> mCountMap = new HashMap<>();

    /**
     * The most recent list request, cancelled at the start of the next initAlbum so that only the
     * newest request stays running.
     */
    private ConnectionApi mUpdateApi = null;
    /**
     * Passed as setAlbum's clear flag; set back to true after every response and every
     * cancellation, so each draw starts from an empty list unless something sets it false just
     * before a request.
     */
    private boolean mClear = true;
    /**
     * True while the photos of one album are shown; createUri uses it to choose the paged request
     * and setAlbum uses it to choose drawAlbumSecond.
     */
    private boolean mIsSecondLevel = false;
    private boolean mIsFavoriteTab = false;
    /**
     * Album group of the last opened album, passed to initAlbum from afterViews and updateResume;
     * createUri only uses a group when mIsSecondLevel is also true.
     */
    private String mReopenAlbumGroup;

    /**
     * Holds one of ALL, MY_CHILD or FAVORITE. It is sent as the photo kind in the favorites
     * request and decides the list kind in setAlbum and which checkbox hides its row in
     * drawFavorite.
     */
    String mFavoriteButton = ALL;

    /**
     * Recomputed in createUri as mCurrentPage * ALBUM_LIMIT, for example page index 2 gives offset
     * 100.
     */
    private int ALBUM_OFFSET = 0;
    private int ALBUM_LIMIT = 50; // 1ページあたりの表示件数
    private int mCurrentPage = 0; // 0 - mPageCount - 1
    private int mPageCount = 0; // 画像数 / ALBUM_LIMIT の切り上げ
    private String mAlbumGroup = null;
    /**
     * Whether the two page bars for the current second-level album have been built; false makes
     * drawAlbumSecond build new bars, true makes it only refresh their previous/next enabled
     * state.
     */
    private boolean mIsSpinnerInitialized = false;
    /**
     * Codes sent to the server as strings: the first three select the favorites filter and the
     * like type, and CART is passed as a fixed argument of the favorites request.
     */
    private final static String FAVORITE = "2";
    private final static String MY_CHILD = "3";
    private final static String ALL = "0";
    private final static String CART = "1";
    /**
     * The favorites request always asks for entries from offset 0 with a count of 100; that tab
     * has no paging.
     */
    private static final int FIRST_COUNT = 100;
    private static final int FIRST_OFFSET = 0;

    /**
     * The two inflated page bars added to mAlbumContainer, kept so they can be removed again when
     * leaving the second level or switching tabs.
     */
    private ArrayList<LinearLayout> mPageArray = new ArrayList<>();
    /**
     * Spinners and previous/next containers of the two page bars, index 0 for the top bar and 1
     * for the bottom bar, so page changes can be mirrored on both.
     */
    private ArrayList<Spinner> mSpinnerArray = new ArrayList<>();

    private ArrayList<LinearLayout> mPrevContainerArray = new ArrayList<>();
    private ArrayList<LinearLayout> mNextContainerArray = new ArrayList<>();

    /**
     * The latest list request; onStop, onDestroy and headerRightButtonClick cancel it when the
     * screen is left.
     */
    private ConnectionApi mConnectionApi = null;
    private ImageApi mImageApi = null;
    /**
     * Handles list responses. RETURN-VALUE is read as a string and parsed with Boolean.valueOf, so
     * only "true" in any letter case counts as success and anything else clears the data and rows.
     * On success, the entries under key "0" go to setAlbum.
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject jsonObject) {
            try {
                boolean returnValue = Boolean.valueOf(jsonObject.getString("RETURN-VALUE"));
                if(returnValue){
                    JSONArray jsonArray = jsonObject.getJSONArray("0");
                    setAlbum(jsonArray, mClear);
                }else{
                    // A failed response empties the data lists and rows but leaves any page bars
                    // in mAlbumContainer in place.
                    mAlbumDataList.clear();
                    mContentsDataList.clear();
                    mAlbumAddArea.removeAllViews();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException",e.toString());
            }
            // Reset on every response, including one whose JSON failed to parse.
            mClear = true;
        }

        @Override
        public void onCancelled(String result) {
            mClear = true;
            Log.e("JSONException",result==null?"no message":result);
        }
    };

    /**
     * Handles the response to a like or my-child toggle. Only on the favorites tab with ALL
     * selected is the list reloaded; the other filters hide the toggled row locally in
     * drawFavorite instead.
     */
    private ConnectionApiCallback mButtonApiCallback = new ConnectionApiCallback() {
        @Override
        public void onPostExecute(JSONObject jsonObject) {
            try {
                boolean returnValue = Boolean.valueOf(jsonObject.getString("RETURN-VALUE"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(mIsFavoriteTab){
                if( mFavoriteButton.equals(ALL)){
                    initAlbum(mFavoriteButton);
                }
            }
        }

        @Override
        public void onCancelled(String result) {}
    };

    /**
     * OK on the mail-setting dialog switches the header and replaces managerHierarchy in the
     * parent's child fragment manager with the mail-setting detail screen, added to the back stack
     * so back returns here.
     */
    private OnClickDialogListener mOnClickDialogListener = new OnClickDialogListener(){
        @Override
        public void onOk(View view) {
            setHeader(DetailEnum.SETTING_MAIL_ADDLES);
            FragmentManager manager = getParentFragment().getChildFragmentManager();
            manager.beginTransaction()
                    .addToBackStack(getResources().getString(R.string.detail_tag))
                    .replace(R.id.managerHierarchy, FragmentManagerUtil.getDetail(DetailEnum.SETTING_MAIL_ADDLES))
                    .commit();
        }

        @Override
        public void onClose(View view) {/* nop */}
    };

    /**
     * Handles the point response. Each value is stored in preferences and shown in its label in
     * the same step, so the cached points match what is displayed.
     */
    private ConnectionApiCallback mGetPointApiCallback = new ConnectionApiCallback(){
        @Override
        public void onPostExecute(JSONObject jsonObject) {
            // 画面を離れた(ビューが無い)後の応答は書かない。次に開いたときにまた取得する
            if (mPointTextView == null) {
                return;
            }
            try {
                boolean returnValue = Boolean.valueOf(jsonObject.getString("RETURN-VALUE"));
                if(returnValue){
                    JSONObject data = jsonObject.getJSONObject("0");
                    mLostPointView.setVisibility(View.VISIBLE);
                    mPreference.userPoint().put(Integer.parseInt(data.getString("ACTIVE_POINT")));
                    mPointTextView.setText(String.format(getString(R.string.pos_point_text), Integer.parseInt(data.getString("ACTIVE_POINT"))));
                    mPreference.lostPoint().put(Integer.parseInt(data.getString("EXPIRE_POINT")));
                    mValidPointTextView.setText(String.format(getString(R.string.lost_point_text), Integer.parseInt(data.getString("EXPIRE_POINT"))));
                    mPreference.lostDate().put(data.getString("EXPIRE_DATE"));
                    mValidPointDateTextView.setText(String.format(getString(R.string.lost_point_date_text), data.getString("EXPIRE_DATE")));
                }else{
                    mLostPointView.setVisibility(View.GONE);
                    mPreference.userPoint().put(0);
                    mPreference.lostPoint().put(0);
                    mPreference.lostDate().put("");
                    mPointTextView.setText(String.format(getString(R.string.pos_point_text), mPreference.userPoint().get()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String result) {/* nop */}
    };

    /**
     * Opens the cart album screen on the back stack. The spinner flag is reset so the page bars
     * are rebuilt with new references when this screen draws a second level again, and the running
     * list request and image loads are cancelled.
     */
    @Override
    public void headerRightButtonClick(final View view) {
        setHeader(AlbumEnum.CART);
        mIsSpinnerInitialized = false;
        FragmentManager manager = getParentFragment().getChildFragmentManager();
        manager.beginTransaction()
                .addToBackStack(getResources().getString(R.string.album_tag))
                .replace(R.id.managerHierarchy, FragmentManagerUtil.getAlbum(AlbumEnum.CART))
                .commit();
        if (mConnectionApi != null) {
            mConnectionApi.cancel(true);
        }
        clearImageApi();
    }

    /**
     * Cancels the same list request and image loads as onStop, in case the fragment is destroyed
     * without stopping first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mConnectionApi != null) {
            mConnectionApi.cancel(true);
        }
        clearImageApi();
    }

    /**
     * Stops the list request and image loads when the screen is no longer visible; updateResume
     * starts the loading again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mConnectionApi != null) {
            mConnectionApi.cancel(true);
        }
        clearImageApi();
    }

    /**
     * Switches the header to the detail layout and pops this screen off the parent's child back
     * stack right away.
     */
    @Override
    public void headerLeftButtonClick(View view) {
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Returns to the top album list from any tab or level. Rows from the favorites tab or a second
     * level are photo rows, so they are cleared with false, and initAlbum(null) requests the album
     * list.
     */
    @Override
    public void globalButtonClick(final View view, final boolean isClear) {
        setHeader(AlbumEnum.ALBUM);
        if (mIsFavoriteTab) {
            mListTag.setImageResource(R.drawable.tag_03_on);
            mFavoriteTag.setImageResource(R.drawable.tag_02_off);
            mFavoriteButtonArea.setVisibility(View.GONE);
            clearImageApi();
            clearLinearLayoutList(false);
            mIsFavoriteTab = false;
            mIsSecondLevel = false;
        }
        if (mIsSecondLevel) {
            clearImageApi();
            clearLinearLayoutList(false);
            mIsSecondLevel = false;
        }
        initAlbum(null);
    }

    /**
     * Unwinds one level per press: from the favorites tab or from an album's photos back to the
     * album list, otherwise it pops this screen. It returns true in every case, so the key is
     * always treated as handled here. Leaving the second level this way relies on createUri
     * removing the page bars, because mIsSecondLevel is already false by then.
     */
    @Override
    public boolean backKey() {
        if (mIsFavoriteTab) {
            mListTag.setImageResource(R.drawable.tag_03_on);
            mFavoriteTag.setImageResource(R.drawable.tag_02_off);
            mFavoriteButtonArea.setVisibility(View.GONE);
            clearImageApi();
            clearLinearLayoutList(false);
            mIsFavoriteTab = false;
            mIsSecondLevel = false;
            initAlbum(null);
            return true;
        }
        if (mIsSecondLevel) {
            clearImageApi();
            clearLinearLayoutList(false);
            mIsSecondLevel = false;
            initAlbum(null);
            return true;
        }

        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();

        return true;
    }

    @AfterViews
    void afterViews() {
        // Registers the click listeners, shows zero points until the point response arrives, then
        // starts the list request and the point request.
        mListTag.setOnClickListener(this::onClickListTag); // レイアウトのクリックリスナーの設定
        mFavoriteTag.setOnClickListener(this::onClickFavoriteTag);
        mPointBuyImageView.setOnClickListener(this::onClickPointBuy);
        mPointTextView.setText(String.format(getString(R.string.pos_point_text), 0));

        // The three filter buttons share one handler that branches on the view id.
        final ImageView allButton = mFavoriteButtonArea.findViewById(R.id.favoriteButton00);
        final ImageView myChildButton = mFavoriteButtonArea.findViewById(R.id.favoriteButton01);
        final ImageView favoriteButton = mFavoriteButtonArea.findViewById(R.id.favoriteButton02);
        allButton.setOnClickListener(this::onClickFavoriteButtons);
        myChildButton.setOnClickListener(this::onClickFavoriteButtons);
        favoriteButton.setOnClickListener(this::onClickFavoriteButtons);

        initAlbum(mReopenAlbumGroup);

        ConnectionApi connectionApi = new ConnectionApi(getContext(), mGetPointApiCallback);
        connectionApi.execute(String.format(ApiUtil.GET_VALID_POINT, ApiUtil.getDefaultQuery(mPreference)));
        setHeader(AlbumEnum.ALBUM);
    }

    private void onClickPointBuy(View view){
        // If the stored login address ends with this suffix, a non-cancelable mail-setting dialog
        // is shown, so the user has to choose one of its buttons. Otherwise the point purchase
        // screen replaces managerHierarchy with a back-stack entry.
        if(mPreference.loginMailAddles().get().endsWith("login.example")){
            SettingMailDialog dialog = SettingMailDialog_.builder().build();
            dialog.setOnClickDialogListener(mOnClickDialogListener);
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "dialog_setting_address");
        }else{
            FragmentManager childFragmentManager = getParentFragment().getChildFragmentManager();
            FragmentTransaction transaction = childFragmentManager.beginTransaction()
                    .addToBackStack(getResources().getString(R.string.point_tag));
            new PointBuyFragment_();
            transaction.replace(R.id.managerHierarchy, PointBuyFragment_.builder().build()).commit();
        }
    }

    /**
     * Sets the header buttons and title from the detail enum; used before leaving for the detail
     * or mail-setting screens.
     */
    public void setHeader(final DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }

    /**
     * Album screens always get a back button on the left, and the right button and title come from
     * the album enum.
     */
    private void setHeader(final AlbumEnum albumEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(HeaderLeftButtonEnum.BACK);
        mMainActivityCooperationListener.onHeaderRightButton(albumEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(albumEnum.getTitleId()), true);
    }

    // アルバムタグクリック
    private void onClickListTag(final View v) {
        // Switches to the album list. Page bars are removed here, and the spinner lists and flag
        // are reset so that the next second-level entry builds new bars.
        mListTag.setImageResource(R.drawable.tag_03_on);
        mFavoriteTag.setImageResource(R.drawable.tag_02_off);
        mFavoriteButtonArea.setVisibility(View.GONE);
        clearImageApi();
        clearLinearLayoutList(false);
        mIsFavoriteTab = false;
        mIsSecondLevel = false;
        mRecommendText.setVisibility(View.GONE);

        for (int i = 0; i < mPageArray.size(); i++) { // mPageArrayの中身の数をループ
            mAlbumContainer.removeView(mPageArray.get(i)); // mAlbumContainerからページバーを取り除く
        }

        mPageArray.clear();
        mSpinnerArray.clear();
        mIsSpinnerInitialized = false;

        initAlbum(null);
    }

    // クリップ(タブ)クリック
    private void onClickFavoriteTag(final View v) {
        // Switches to the favorites tab and shows the filter buttons. The page bars and spinner
        // state are torn down as in onClickListTag, and the list is then requested with the stored
        // filter.
        mListTag.setImageResource(R.drawable.tag_03_off);
        mFavoriteTag.setImageResource(R.drawable.tag_02_on);
        mFavoriteButtonArea.setVisibility(View.VISIBLE);
        clearImageApi();
        // Rows left over from the top album level use photoTitleImage, and rows from the second
        // level use favoritePhoto. The flag follows mIsSecondLevel to match.
        clearLinearLayoutList(!mIsSecondLevel);
        mIsFavoriteTab = true;
        mRecommendText.setVisibility(View.GONE);

        for (int i = 0; i < mPageArray.size(); i++) { // mPageArrayの中身の数をループ
            mAlbumContainer.removeView(mPageArray.get(i)); // mAlbumContainerからページバーを取り除く
        }

        mPageArray.clear();
        mSpinnerArray.clear();
        mIsSpinnerInitialized = false;

        initAlbum(mFavoriteButton);
    }

    /**
     * Maps the clicked button id to a filter code, lights only that button and reloads the list.
     * An id outside the three leaves mFavoriteButton unchanged and all three icons off.
     */
    private void onClickFavoriteButtons(final View v) {
        mRecommendText.setVisibility(View.GONE);
        int allIcon = R.drawable.favorite_00_off;
        int myChildIcon = R.drawable.favorite_01_off;
        int favoriteIcon = R.drawable.favorite_02_off;
        switch (v.getId()) {
            case R.id.favoriteButton00:
                allIcon = R.drawable.favorite_00_on;
                mFavoriteButton = ALL;
                break;
            case R.id.favoriteButton01:
                myChildIcon = R.drawable.favorite_01_on;
                mFavoriteButton = MY_CHILD;
                break;
            case R.id.favoriteButton02:
                favoriteIcon = R.drawable.favorite_02_on;
                mFavoriteButton = FAVORITE;
                break;
        }
        // 選択された写真の種類ボタン以外は希薄な画像を表示
        ((ImageView) mFavoriteButtonArea.findViewById(R.id.favoriteButton00)).setImageResource(allIcon);
        ((ImageView) mFavoriteButtonArea.findViewById(R.id.favoriteButton01)).setImageResource(myChildIcon);
        ((ImageView) mFavoriteButtonArea.findViewById(R.id.favoriteButton02)).setImageResource(favoriteIcon);
        initAlbum(mFavoriteButton);
    }

    /**
     * Turns the response array into entries and draws them. The list kind is chosen from the
     * flags, for example favorites with MY_CHILD gives PUPIL, favorites with FAVORITE gives CLIP,
     * the album list gives ONE and an album's photos give SECOND. Each entry gets its index within
     * this response, goes into the member list and also into a local list that holds only this
     * response for drawing.
     */
    private void setAlbum(JSONArray jsonArray, final boolean clear) throws JSONException {
        if (clear) {
            mAlbumDataList.clear();
            mContentsDataList.clear();
        }

        AlbumListKindEnum albumListKindEnum = AlbumListKindEnum.ONE;
        if (mIsFavoriteTab) { // お気に入りタブの場合
            if (mFavoriteButton.equals(ALL)) {
                albumListKindEnum = AlbumListKindEnum.ALL;
            } else {
                if (mFavoriteButton.equals(MY_CHILD)) {
                    albumListKindEnum = AlbumListKindEnum.PUPIL;
                } else {
                    albumListKindEnum = AlbumListKindEnum.CLIP;
                }
            }
            ArrayList<ContentsData> contentsDatas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ContentsData contentsData = new ContentsData(i, getContext(), object, albumListKindEnum);
                mContentsDataList.add(contentsData);
                contentsDatas.add(contentsData);
            }
            drawFavorite(contentsDatas, clear); // お気に入りの描画
        } else { //　アルバムタブの場合
            if (mIsSecondLevel) {
                albumListKindEnum = AlbumListKindEnum.SECOND;
            }
            ArrayList<AlbumData> albumDataArrayList = new ArrayList<>(); // AlbumData型リストの初期化
            for (int i = 0; i < jsonArray.length(); i++) { // json配列の回数分ループ
                JSONObject object = jsonArray.getJSONObject(i); // jsonObject取得
                AlbumData albumData = new AlbumData(i, getContext(), object, albumListKindEnum); // albumDataインスタンス化
                mAlbumDataList.add(albumData);
                albumDataArrayList.add(albumData); // リストに追加(写真リスト)
            }
            if (mIsSecondLevel) {
                drawAlbumSecond(albumDataArrayList, clear);
            } else {
                drawAlbum(albumDataArrayList, clear); // アルバムの構築
            }
        }
    }

    /**
     * Draws the top-level album rows. Clearing uses true because the rows being replaced are album
     * rows whose image id is photoTitleImage.
     */
    void drawAlbum(final ArrayList<AlbumData> albumDatas, final boolean clear) {
        if (clear) {
            if (mAlbumAddArea != null) {
                mAlbumAddArea.removeAllViews();
            }
            clearImageApi();
            clearLinearLayoutList(true);
        }
        // One row is inflated ahead of the loop and a new one at the end of each pass, so every
        // album gets its own view.
        LinearLayout include = (LinearLayout) mInflater.inflate(R.layout.include_photo_title, null, false);
        Calendar calLast = null;
        Calendar calNow;
        // A year banner goes before the first album and before any album whose parsed date has a
        // different year from calLast. Dates in 2023, 2023 and 2022 give a 2023 banner before the
        // first album and a 2022 banner before the third. A ParseException skips the banner for
        // that album only.
        for (AlbumData albumData : albumDatas) {
            try {
                boolean year = false;
                if (calLast == null) {
                    year = true;
                }
                else if (calLast.get(Calendar.YEAR) != DateUtil.getCalendar(albumData.getDate(), "yyyy\u5e74MM\u6708dd\u65e5").get(Calendar.YEAR)) {
                    year = true;
                }
                if (year) {
                    calNow = DateUtil.getCalendar(albumData.getDate(), "yyyy\u5e74MM\u6708dd\u65e5");
                    LinearLayout tagBanner = (LinearLayout) mInflater.inflate(R.layout.include_photo_list_title, null, false);
                    ((TextView) tagBanner.findViewById(R.id.albumListTitle)).setText(String.format(getString(R.string.year_format), calNow.get(Calendar.YEAR)));
                    mAlbumAddArea.addView(tagBanner);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The group is parsed as an int for the count map; a non-numeric group throws
            // NumberFormatException out of this method.
            int albumGroup = Integer.parseInt(albumData.getAlbumGroup());
            // 枚数が "null" のときは 0 枚として数える(下で枚数の表示を隠す)
            int imageCnt = "null".equals(albumData.getmImageCnt()) ? 0 : Integer.parseInt(albumData.getmImageCnt());
            // Recorded so that drawAlbumSecond can size the page bar when this album is opened.
            mCountMap.put(albumGroup, imageCnt);
            final ImageView image = include.findViewById(R.id.photoTitleImage);
            ImageApi imageApi = new ImageApi(image);
            imageApi.setScale(true);
            imageApi.execute(albumData.getImageUrl());
            mImageApiList.add(imageApi);

            // calLast is taken from getOldDate, not from the parsed getDate, so the next year
            // check compares the previous album's getOldDate with the current album's getDate. The
            // weekday label comes from getOldDate too.
            calLast = Calendar.getInstance();
            Date lastDate = albumData.getOldDate();
            calLast.setTime(lastDate);
            String week = DateUtil.getWeek(calLast, getContext());

            TextView title = include.findViewById(R.id.photoTitleText);
            title.setText(albumData.getTitle());
            TextView expiredDate = include.findViewById(R.id.photoExpiredText);
            expiredDate.setText(albumData.getExpiredDate());
            TextView date = include.findViewById(R.id.photoTitleDay);
            // The date text is the raw date string followed by the weekday in the bracket format.
            date.setText(albumData.getDate() + String.format(getString(R.string.brackets), week));
            TextView photoMax = include.findViewById(R.id.photoMax);
            if("null".equals(albumData.getmImageCnt())){
               photoMax.setVisibility(View.GONE);
            }else{
                photoMax.setText(String.format(getString(R.string.album_max_photo),Integer.parseInt(albumData.getmImageCnt())));
            }

            // mIsSecondLevel is set before initAlbum so that createUri builds the paged query for this
            // group. mReopenAlbumGroup keeps the group so afterViews and updateResume reopen it.
            include.setOnClickListener(v -> {
                // Opening an album starts at the first page and recycles the top-level thumbnails
                // (flag true) before the photo request goes out.
                mIsSecondLevel = true;
                mCurrentPage = 0;
                clearImageApi();
                clearLinearLayoutList(true);
                initAlbum(albumData.getAlbumGroup());
                mReopenAlbumGroup = albumData.getAlbumGroup();
            });
            mAlbumAddArea.addView(include);
            mLinearLayoutList.add(include);

            include = (LinearLayout) mInflater.inflate(R.layout.include_photo_title, null, false);
        }
    }

    // アルバム第二階層の表示
    void drawAlbumSecond(final ArrayList<AlbumData> albumData, final boolean clear) {
        // Draws one page of an album's photos together with the two page bars. albumData must not
        // be empty, because the last element is read for the group, and the group must be present
        // in mCountMap.
        boolean firstTitle = true;
        if (clear) {
            mAlbumAddArea.removeAllViews();
            clearImageApi();
            clearLinearLayoutList(false);
        }

        AlbumData lastData = albumData.get(albumData.size() - 1); // アルバムグループ用(末尾の要素を使う)
        int albumGroup = Integer.parseInt(lastData.getAlbumGroup()); // AlbumGroupの取得
        // The total image count from the album list decides the page count, for example 120 images
        // give 3 pages.
        int imageCnt = mCountMap.get(albumGroup);
        mAlbumGroup = lastData.getAlbumGroup();

        // Page bars are built once per entry into the second level. The tag handlers,
        // headerRightButtonClick and leaving the second level (createUri) reset the flag so that
        // the next entry builds them again, with fresh references.
        if (!mIsSpinnerInitialized) {
            mSpinnerArray.clear();
            mPrevContainerArray.clear();
            mNextContainerArray.clear();
            for (int i = 0; i < 2; i++) { // 上下2つのページバーを作成
                LinearLayout include = (LinearLayout) mInflater.inflate(R.layout.include_paging_bar, null, false); // ページバーを生成
                mPageArray.add(include);

                Spinner pageSpinner = include.findViewById(R.id.pageSpinner); //　スピナーの取得
                LinearLayout nextContainer = include.findViewById(R.id.nextContainer);
                LinearLayout previousContainer = include.findViewById(R.id.previousContainer);
                mPrevContainerArray.add(previousContainer);
                mNextContainerArray.add(nextContainer);
                mSpinnerArray.add(pageSpinner);

                setUpPageBar(pageSpinner, imageCnt, previousContainer, nextContainer); // ページ数の決定

                if (i == 0) {
                    // The top bar goes to position 0; position 3 for the bottom bar counts the top
                    // bar just inserted, and addView throws if the container has fewer children
                    // than that index.
                    mAlbumContainer.addView(include, 0); // 先頭に追加
                } else if (i == 1) {
                    mAlbumContainer.addView(include, 3); // 第二引数で指定した位置に追加
                }

            }
            mIsSpinnerInitialized = true; // ページバーが初期化済みであることを記録
        } else {
            // For bars that already exist, only the enabled state is refreshed. With 3 pages, page
            // index 0 dims previous and enables next, and index 2 enables previous and dims next.
            // With a single page both conditions hold, so both stay dimmed.
            for (int i = 0; i < 2; i++) {
                LinearLayout previousContainer = mPrevContainerArray.get(i); //　content(ページバー)の取得
                LinearLayout nextContainer = mNextContainerArray.get(i);
                if (mCurrentPage == 0) {     // 最前ページに遷移した場合
                    for (int j = 0; j < previousContainer.getChildCount(); j++) { // 子Viewの数だけループ
                        View v = previousContainer.getChildAt(j);                 // previousContainerの子Viewを取得
                        v.setAlpha(0.3f);                                           // alphaを0.3f(薄く)指定
                        v.setEnabled(false);                                        // ユーザーアクションを無効化
                    }
                }
                if (mCurrentPage == mPageCount - 1) {
                    for (int j = 0; j < nextContainer.getChildCount(); j++) {
                        View v = nextContainer.getChildAt(j);
                        v.setAlpha(0.3f);
                        v.setEnabled(false);
                    }
                }
                if (mCurrentPage != 0) {
                    for (int j = 0; j < previousContainer.getChildCount(); j++) {
                        View v = previousContainer.getChildAt(j);
                        v.setAlpha(1f);
                        v.setEnabled(true);
                    }
                }
                if (mCurrentPage != mPageCount - 1) {
                    for (int j = 0; j < nextContainer.getChildCount(); j++) {
                        View v = nextContainer.getChildAt(j);
                        v.setAlpha(1f);
                        v.setEnabled(true);
                    }
                }
            }
        }
        // Photo rows are inflated one ahead, as in drawAlbum, and each is replaced after it is
        // added.
        LinearLayout include = (LinearLayout) mInflater.inflate(R.layout.include_photo_favorite, null, false);
        int imageCount = 0;
        for (AlbumData data : albumData) {
            imageCount++;
            Log.d("IMAGE_COUNT:", ((Integer) imageCount).toString());
            // Only the first entry supplies the section title, so the album title appears once
            // above the photos.
            if (firstTitle) {
                LinearLayout title = (LinearLayout) mInflater.inflate(R.layout.include_photo_list_title, null, false);
                TextView titleTextView = title.findViewById(R.id.albumListTitle);
                titleTextView.setText(data.getTitle());
                mAlbumAddArea.addView(title);
                firstTitle = false;
            }
            CheckBox uchinokoTag = include.findViewById(R.id.albumUchinocoButton);
            // The checked state is set before the listener is attached, so filling in the initial
            // state sends no request. The listener sends the same toggle request with the MY_CHILD
            // code whether the box was checked or unchecked.
            uchinokoTag.setChecked(data.getMyChild().equals("1"));
            uchinokoTag.setOnCheckedChangeListener((view, isCheck) -> new ConnectionApi(getContext(), mButtonApiCallback).execute(String.format(ApiUtil.SET_USER_LIKES_CONTENTS, ApiUtil.getDefaultQuery(mPreference), mPreference.userId().get(), data.getImageId(), MY_CHILD)));

            CheckBox clipTag = include.findViewById(R.id.albumClipButton);
            // Same pattern as above for the clip toggle, using the FAVORITE code.
            clipTag.setChecked(data.getFavorite().equals("1"));
            clipTag.setOnCheckedChangeListener((view, isCheck) -> new ConnectionApi(getContext(), mButtonApiCallback).execute(String.format(ApiUtil.SET_USER_LIKES_CONTENTS, ApiUtil.getDefaultQuery(mPreference), mPreference.userId().get(), data.getImageId(), FAVORITE)));

            ImageView cartButton = include.findViewById(R.id.addCartButton);
            cartButton.setClickable(true);

            // A buy flag of "1" shows the purchased icon, and an id already in the stored cart
            // shows the in-cart icon; either makes the button unclickable.
            if ("1".equals(data.getmBuyFlg())) {
                cartButton.setImageResource(R.drawable.purchased);
                cartButton.setClickable(false);
            }
            final ArrayList<String> cartItems = CartList.loadCartItems(mPreference);

            for (int i = 0; i < cartItems.size(); i++) {
                if (data.getImageId().equals(cartItems.get(i))) {
                    cartButton.setImageResource(R.drawable.button_15);
                    cartButton.setClickable(false);
                }
            }
            // Adds the photo only when its buy flag is "0". The cart is reloaded at click time so
            // that ids added from other rows or screens are seen, and an id already present
            // returns without saving a duplicate.
            cartButton.setOnClickListener(v -> {
                if ("0".equals(data.getmBuyFlg())) {
                    final ArrayList<String> cartItemsNew = CartList.loadCartItems(mPreference);
                    for (int i = 0; i < cartItemsNew.size(); i++) {
                        if (data.getImageId().equals(cartItemsNew.get(i))) {
                            return;
                        }
                    }
                    cartItemsNew.add(data.getImageId());
                    CartList.saveCartItems(cartItemsNew, mPreference);

                    cartButton.setImageResource(R.drawable.button_15);
                    cartButton.setClickable(false);
                }
            });

            final ImageView image = include.findViewById(R.id.favoritePhoto);
            ImageApi imageApi = new ImageApi(image);
            imageApi.setScale(true);
            imageApi.execute(data.getImageUrl());
            mImageApiList.add(imageApi);
            if (data.getLargeImageUrl() != "NoData") { // 拡大画像取得できていなかったら写真に拡大リスナーは追加しない
                image.setOnClickListener(v -> {
                    setOnShowPhotoListener(data.getLargeImageUrl()); // 拡大リスナーをコンテントに追加
                });
            }
            mAlbumAddArea.addView(include);
            mLinearLayoutList.add(include);
            include = (LinearLayout) mInflater.inflate(R.layout.include_photo_favorite, null, false);
        }
    }

    /**
     * Loads the large image through GetBitmapFromUrlTask and hands the bitmap to the activity for
     * display; a null result, such as a failed load, is ignored.
     */
    private void setOnShowPhotoListener(String url) {
        new GetBitmapFromUrlTask() {
            @Override
            public void onPostExecute(Bitmap result) {
                Log.d("setOnShowPhotoListener", "setOnShowPhotoListener");
                if (result != null) {
                    mMainActivityCooperationListener.onSamplePhoto(result);
                }
            }
        }.executeOnExecutor(url);
    }

    void setUpPageBar(Spinner spinner, float imageCnt, LinearLayout previousContainer, LinearLayout nextContainer) {

        // Page count is the image count divided by ALBUM_LIMIT, rounded up. 120 images: 120 / 50 =
        // 2.4, cast to 2, remainder 20 adds a page, giving 3. 100 images give exactly 2, and 0
        // images give 0 pages and an empty spinner.
        mPageCount = (int) (imageCnt / ALBUM_LIMIT); //　ページ数をALBUM_LIMIT単位のページ数にする(float->int)
        if (imageCnt % ALBUM_LIMIT != 0) {             // 端数があれば切り上げ
            mPageCount = mPageCount + 1;
        }
        // Labels are the 1-based page number followed by a fixed suffix, one per page, in page
        // order.
        ArrayList<String> pageArray = new ArrayList<>();
        for (int i = 0; i < mPageCount; i++) {
            pageArray.add((i + 1) + "\u30da\u30fc\u30b8");
        }
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, pageArray)); //　変更したものを適応

        // currentSelection starts at the spinner's position when the listener is attached, so the
        // automatic first selection event of a new spinner does not reload. A different position
        // sets mCurrentPage and reloads. The other bar is then synced to the same position; each
        // listener tracks its own selection, and because initAlbum cancels mUpdateApi, a repeated
        // reload replaces the earlier request.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int currentSelection = spinner.getSelectedItemPosition(); //　ページバーに選択されているindexを取得

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != currentSelection) { // 今選ばれているpositionがcurrentと違っていた場合のみ
                    mCurrentPage = position;
                    initAlbum(mAlbumGroup);
                    for (int i = 0; i < mSpinnerArray.size(); i++) {
                        mSpinnerArray.get(i).setSelection(position);
                    }
                }
                currentSelection = position;    // 選んだポジションを保存
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A new bar starts on the first page, so previous is dimmed and disabled; next is dimmed
        // only when there is exactly one page.
        for (int i = 0; i < previousContainer.getChildCount(); i++) { // 前ページ遷移ボタン薄色に
            View v = previousContainer.getChildAt(i);
            v.setAlpha(0.3f);
            v.setEnabled(false);
        }

        if (mPageCount == 1) {
            for (int i = 0; i < nextContainer.getChildCount(); i++) { // 次ページ遷移ボタン薄色に
                View v = nextContainer.getChildAt(i);
                v.setAlpha(0.3f);
                v.setEnabled(false);
            }
        }

        // Previous and next only move mCurrentPage and set both spinners; the spinner listener
        // then does the reload, so a click that does not change the selection sends no request.
        previousContainer.setOnClickListener(new View.OnClickListener() { // ページ数を受け取って遷移させる(前へ)
            @Override
            public void onClick(View v) {
                if (mCurrentPage == 0) { // 最初のページを表示している場合は遷移しない
                    return;
                }
                mCurrentPage--;
                for (int i = 0; i < mSpinnerArray.size(); i++) {
                    mSpinnerArray.get(i).setSelection(mCurrentPage);
                }
            }
        });

        nextContainer.setOnClickListener(new View.OnClickListener() { // ページ数を受け取って遷移させる(次へ)
            @Override
            public void onClick(View v) {
                // pageArray is the label list captured when this bar was built, so its size equals
                // the page count at that time.
                if (mCurrentPage == pageArray.size() - 1) { // ラストページを表示している場合は遷移しない
                    return;
                }
                mCurrentPage++;
                for (int i = 0; i < mSpinnerArray.size(); i++) {
                    mSpinnerArray.get(i).setSelection(mCurrentPage);
                }
            }
        });
    }

    // お気に入りタブの写真表示
    void drawFavorite(final ArrayList<ContentsData> arrayList, final boolean clear) {

        // Draws the favorites rows. A hidden title view is added first, so the row for entry i is
        // child i + 1 of mAlbumAddArea; the checkbox listeners rely on that offset.
        boolean first = true;

        if (clear) {
            mAlbumAddArea.removeAllViews();
            clearImageApi();
            clearLinearLayoutList(false);
        }
        LinearLayout include = (LinearLayout) mInflater.inflate(R.layout.include_photo_favorite, null, false);
        for (ContentsData data : arrayList) {
            if (first) {
                LinearLayout title = (LinearLayout) mInflater.inflate(R.layout.include_photo_list_title, null, false);
                TextView tv = title.findViewById(R.id.albumListTitle);
                tv.setText(data.getTitle());
                tv.setVisibility(View.GONE);
                mAlbumAddArea.addView(title);
                first = false;
            }

            TextView dateText = include.findViewById(R.id.albumListExpiredDateText);
            dateText.setText(data.getExpiredDate());

            CheckBox uchinokoTag = include.findViewById(R.id.albumUchinocoButton);
            uchinokoTag.setChecked(data.getMyChild().equals("1"));
            // The tag stores the entry's position in arrayList. When the current filter is
            // MY_CHILD, toggling hides child index + 1, so unchecking entry 2 hides child 3 at
            // once instead of waiting for a reload.
            uchinokoTag.setTag(arrayList.indexOf(data));
            uchinokoTag.setOnCheckedChangeListener((view, isCheck) -> {

                if (mFavoriteButton.equals(MY_CHILD)) {
                    int index = (Integer) view.getTag();
                    mAlbumAddArea.getChildAt(index + 1).setVisibility(View.GONE);
                }

                new ConnectionApi(getContext(), mButtonApiCallback).execute(String.format(ApiUtil.SET_USER_LIKES_CONTENTS, ApiUtil.getDefaultQuery(mPreference), mPreference.userId().get(), data.getImageId(), MY_CHILD));
            });
            CheckBox clipTag = include.findViewById(R.id.albumClipButton);
            clipTag.setChecked(data.getFavorite().equals("1"));
            // Same as the my-child box: with the FAVORITE filter, toggling hides this row locally
            // before the request is sent.
            clipTag.setTag(arrayList.indexOf(data));
            clipTag.setOnCheckedChangeListener((view, isCheck) -> {
                if (mFavoriteButton.equals(FAVORITE)) {
                    int index = (Integer) view.getTag();
                    mAlbumAddArea.getChildAt(index + 1).setVisibility(View.GONE);
                }

                new ConnectionApi(getContext(), mButtonApiCallback).execute(String.format(ApiUtil.SET_USER_LIKES_CONTENTS, ApiUtil.getDefaultQuery(mPreference), mPreference.userId().get(), data.getImageId(), FAVORITE));
            });

            ImageView cartButton = include.findViewById(R.id.addCartButton);
            cartButton.setClickable(true);

            // Purchase state here is the string "true" or "false" from getIsPurchased, where the
            // second level uses "1" or "0" from getmBuyFlg; the click only adds to the cart for
            // "false".
            if ("true".equals(data.getIsPurchased())) {
                cartButton.setImageResource(R.drawable.purchased);
                cartButton.setClickable(false);
            }
            final ArrayList<String> cartItems = CartList.loadCartItems(mPreference);

            for (int i = 0; i < cartItems.size(); i++) {
                if (data.getImageId().equals(cartItems.get(i))) {
                    cartButton.setImageResource(R.drawable.button_15);
                    cartButton.setClickable(false);
                }
            }
            cartButton.setOnClickListener(v -> {
                if ("false".equals(data.getIsPurchased())) {

                    final ArrayList<String> cartItemsNew = CartList.loadCartItems(mPreference);
                    for (int i = 0; i < cartItemsNew.size(); i++) {
                        if (data.getImageId().equals(cartItemsNew.get(i))) {
                            return;
                        }
                    }
                    cartItemsNew.add(data.getImageId());
                    CartList.saveCartItems(cartItemsNew, mPreference);

                    cartButton.setImageResource(R.drawable.button_15);
                    cartButton.setClickable(false);
                }
            });

            final ImageView image = include.findViewById(R.id.favoritePhoto);
            ImageApi imageApi = new ImageApi(image);
            imageApi.setScale(true);
            imageApi.execute(data.getImageUrl());
            mImageApiList.add(imageApi);

            // Every favorites photo opens the large image on click, with no check of the large URL
            // as in the second level.
            image.setOnClickListener(view -> { // 写真をクリックしたときに実行
                setOnShowPhotoListener(data.getLargeImageUrl());
            });

            mAlbumAddArea.addView(include);
            mLinearLayoutList.add(include);
            include = (LinearLayout) mInflater.inflate(R.layout.include_photo_favorite, null, false);

            // The recommendation text becomes visible only once at least one row is drawn; with an
            // empty list it keeps the state the tab handlers set.
            mRecommendText.setVisibility(View.VISIBLE);
        }
    }

    void initAlbum(final String group) {
        // Entry point for every list load. It cancels the previous request, forces a clearing
        // draw, and on the favorites tab re-applies the tab icons and the stored filter highlight,
        // which matters when this runs from afterViews or updateResume.
        if (mUpdateApi != null) {
            mUpdateApi.cancel(true);
        }
        mClear = true;
        if (mIsFavoriteTab) {
            if (mListTag != null) {
                mListTag.setImageResource(R.drawable.tag_03_off);
            }
            if (mFavoriteTag != null) {
                mFavoriteTag.setImageResource(R.drawable.tag_02_on);
            }
            mFavoriteButtonArea.setVisibility(View.VISIBLE);
            setActiveFavoriteButton();
        }
        // Posted so that scrolling to the top runs after the rows from this load have been laid
        // out.
        mAlbumScroll.post(() ->
                mAlbumScroll.fullScroll(View.FOCUS_UP)
        );

        // Only the latest list request is kept. It is the one cancelled in onStop, onDestroy and
        // headerRightButtonClick, and by the next initAlbum (mUpdateApi).
        mConnectionApi = new ConnectionApi(getContext(), mConnectionApiCallback);
        mUpdateApi = mConnectionApi;
        mConnectionApi.execute(createUri(group));
    }

    void clearLinearLayoutList(boolean isTopLevel) {
        // isTopLevel picks the image id of the rows being cleared. True means top-level album rows
        // (photoTitleImage); false means photo rows (favoritePhoto). A mismatched flag finds no
        // image, and those bitmaps are not recycled.
        for (LinearLayout linearLayout : mLinearLayoutList) {
            ImageView image = linearLayout.findViewById(isTopLevel ? R.id.photoTitleImage : R.id.favoritePhoto);
            if (image != null && image.getDrawable() != null && image.getDrawable() instanceof BitmapDrawable) {
                ((BitmapDrawable) image.getDrawable()).getBitmap().recycle();
                image.setImageBitmap(null);
            }
        }
        // The list is emptied whether or not an image was found in each row, so untracked rows are
        // never visited again.
        mLinearLayoutList.clear();
    }

    /**
     * Cancels each pending thumbnail load and forgets them, so the next draw only tracks the loads
     * it starts itself.
     */
    void clearImageApi() {
        for (ImageApi imageApi : mImageApiList) {
            imageApi.cancel(true);
        }
        mImageApiList.clear();
    }

    /**
     * Builds one of three requests. The favorites tab asks for the filtered contents at a fixed
     * offset and count. An album's photos are requested with limit 50 and offset mCurrentPage *
     * 50, so page index 1 asks for entries 50 to 99. Any other case requests the album list.
     */
    private String createUri(final String group) {
        String uri;
        String query = ApiUtil.getDefaultQuery(mPreference);
        if (mIsFavoriteTab) {
            uri = String.format(ApiUtil.GET_CONTENTS_LIST,
                    query,                                // 各種ID情報
                    mPreference.userId().get(),
                    mPreference.branchId().get(),
                    mPreference.classId().get(),
                    mFavoriteButton,                      // 写真の種類
                    CART,
                    FIRST_OFFSET,                         // オフセット
                    FIRST_COUNT,                          // 取得件数
                    mPreference.pupilId().get());
        } else { // アルバムタブの時
            if (mIsSecondLevel && group != null) { // アルバムタブの第二階層表示中のみ
                ALBUM_OFFSET = mCurrentPage * ALBUM_LIMIT;
                uri = String.format(ApiUtil.GET_OFFSET_ALBUM,
                        query, // 企業、園、クラス情報
                        group, // 選択されたアルバムグループ
                        mPreference.userId().getOr("NoData"), // ユーザーID(未設定の場合は代替値を使う)
                        ALBUM_LIMIT, // 1回の通信での取得件数
                        ALBUM_OFFSET, // ページごとのオフセット
                        mPreference.pupilId().get());
            } else { // 他の画面から遷移した時
                // The album list branch also removes the page bars and resets the spinner flag;
                // leaving the second level through backKey or globalButtonClick relies on this,
                // and a second level with a null group ends up here too.
                for (int i = 0; i < mPageArray.size(); i++) {
                    mAlbumContainer.removeView(mPageArray.get(i)); // mAlbumContainerからページバーを削除
                }
                mPageArray.clear();
                mIsSpinnerInitialized = false;
                uri = String.format(ApiUtil.GET_ALBUM_LIST,
                        query,
                        mPreference.branchId().get(),
                        mPreference.classId().get(),
                        mPreference.pupilId().get()
                );
            }
        }
        return uri;
    }

    /**
     * Repeats the loading done in afterViews when the screen comes back: reopens with the saved
     * group, refreshes the points and resets the header. Listeners are not registered again.
     */
    @Override
    public void updateResume() {
        super.updateResume();
        initAlbum(mReopenAlbumGroup);
        ConnectionApi connectionApi = new ConnectionApi(getContext(), mGetPointApiCallback);
        connectionApi.execute(String.format(ApiUtil.GET_VALID_POINT, ApiUtil.getDefaultQuery(mPreference)));
        setHeader(AlbumEnum.ALBUM);
    }

    /**
     * Lights the button matching the stored filter, so returning to the favorites tab shows the
     * previous choice; a value matching no case leaves all three off.
     */
    private void setActiveFavoriteButton() {
        final ImageView allButton = mFavoriteButtonArea.findViewById(R.id.favoriteButton00);
        final ImageView myChildButton = mFavoriteButtonArea.findViewById(R.id.favoriteButton01);
        final ImageView favoriteButton = mFavoriteButtonArea.findViewById(R.id.favoriteButton02);
        int allIcon = R.drawable.favorite_00_off;
        int myChildIcon = R.drawable.favorite_01_off;
        int favoriteIcon = R.drawable.favorite_02_off;
        switch (mFavoriteButton) {
            case ALL:
                allIcon = R.drawable.favorite_00_on;
                break;
            case MY_CHILD:
                myChildIcon = R.drawable.favorite_01_on;
                break;
            case FAVORITE:
                favoriteIcon = R.drawable.favorite_02_on;
                break;
        }
        allButton.setImageResource(allIcon);
        myChildButton.setImageResource(myChildIcon);
        favoriteButton.setImageResource(favoriteIcon);
    }
}
