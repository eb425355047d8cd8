/*
 * Runs the app's main screen in one of three modes held in mMode. In normal mode afterViews builds
 * a non-swiping ViewPager with one ManagerFragment page per tab, each with its own child fragment
 * stack, wires the tab buttons and the year spinner, and, once the pager has laid out, loads the
 * home tab and runs followUp for pending push or purchase results. In the other two modes the
 * pager and menu are hidden and a single fragment sits under the header in mainHierarchy. Child
 * screens report back through onUpdate and the header callbacks, while topFragment finds the
 * screen on top of a tab's stack to route header, back and tab clicks.
 */
package jp.co.torsavex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.torsavex.R;
import jp.co.torsavex.adapter.MainFragmentAdapter;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.dialog.PurchaseResultDialog_;
import jp.co.torsavex.entity.BatchData;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.enums.HeaderRightButtonEnum;
import jp.co.torsavex.eventbus.YearSelectedEvent;
import jp.co.torsavex.fragment.BasisFragment;
import jp.co.torsavex.fragment.ForgetPassFragment_;
import jp.co.torsavex.fragment.MailSentCompleteFragment;
import jp.co.torsavex.fragment.MailSentCompleteFragment_;
import jp.co.torsavex.fragment.ManagerFragment;
import jp.co.torsavex.fragment.SamplePhotoFragment_;
import jp.co.torsavex.fragment.SettingMailAddles_;
import jp.co.torsavex.fragment.TrimmingFragment_;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FragmentManagerUtil;
import jp.co.torsavex.views.NonSwipeViewPager;

/**
 * メイン画面
 * <p>
 * mMode 0: ヘッダーと5つのタブ(ホーム、お便り、連絡帳、マイページ、その他)
 * mMode 1: パスワード再設定(タブなし)
 * mMode 2: IDでの初回ログイン後のメールアドレス登録(タブなし)
 * </p>
 */
public class MainActivity extends BasisActivity {

    /** 通常 */
    private static final int MODE_NORMAL = 0;
    /** パスワード再設定 */
    private static final int MODE_FORGET_PASS = 1;
    /** メールアドレス登録 */
    private static final int MODE_SET_MAIL = 2;

    /** 年度選択の「全て」 */
    private static final String YEAR_ALL = "すべて";

    /** 表示モード */
    int mMode = MODE_NORMAL;

    ImageView mHeaderLeftButton;
    TextView mHeaderTitleArea;
    ImageView mHeaderRightButton;
    /**
     * Opens the year spinner; visible only when updateYearButton's conditions hold.
     */
    View mHeaderRightYearButton;
    /**
     * Its items come from mYearAdapter, where position 0 always means all years.
     */
    Spinner mYearPullDownSpinner;
    /** 画面全体に重ねるフラグメントの置き場 */
    View mHierarchy;
    /**
     * One page per tab, all kept alive off screen; set to GONE outside normal mode.
     */
    NonSwipeViewPager mViewPager;
    View mGlobalMenu;

    /**
     * Set only in normal mode, so manager and topFragment, which go through it, must only run in
     * normal mode.
     */
    private MainFragmentAdapter mAdapter;
    /** 表示中のタブ */
    private GlobalMenuEnum mGlobalMenuEnum = GlobalMenuEnum.HOME;
    /**
     * Null until afterViews reaches the year setup in normal mode; selectMenu checks for this
     * because it is first called before the adapter exists.
     */
    private ArrayAdapter<String> mYearAdapter;
    /** タブごとの選択中の年度の位置(0は全て) */
    private final int[] mYearPositions = new int[GlobalMenuEnum.values().length];
    /** ViewPagerのページが揃ったかどうか */
    private boolean mPagerReady = false;

    /**
     * 処理開始処理完了トリガー
     */
    void afterViews() {
        mHeaderLeftButton.setOnClickListener(this::onClickHeaderLeft);
        mHeaderRightButton.setOnClickListener(this::onClickHeaderRight);

        // Modes 1 and 2 stop here, so mAdapter, mYearAdapter and mPagerReady stay unset and
        // onResume returns early.
        if (mMode != MODE_NORMAL) {
            // タブは作らず、ヘッダーの下に各画面を出す
            mViewPager.setVisibility(View.GONE);
            mGlobalMenu.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) mHierarchy.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.headerArea);
            if (mMode == MODE_FORGET_PASS) {
                setLeftButton(HeaderLeftButtonEnum.BACK);
                setRightButton(null);
                setHeaderTitle(getString(R.string.forget_pass_title), true);
                replaceHierarchy(ForgetPassFragment_.builder().build());
            } else {
                showSetMail();
            }
            return;
        }

        mAdapter = new MainFragmentAdapter(getSupportFragmentManager());
        // 5つのタブを全て保持する
        mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
        mViewPager.setAdapter(mAdapter);
        // Walks the tabs in enum order through getNext until MAX, so each tab button gets the
        // click listener.
        for (GlobalMenuEnum menu = GlobalMenuEnum.HOME; menu != GlobalMenuEnum.MAX; menu = menu.getNext()) {
            findViewById(menu.getButtonId()).setOnClickListener(this::onClickGlobalMenu);
        }
        // Runs before mYearAdapter is built, so selectMenu skips the spinner update this first
        // time.
        selectMenu(GlobalMenuEnum.HOME);

        // 年度選択
        mYearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Position 0 is the all entry; the year listener turns it into a null year.
        mYearAdapter.add(YEAR_ALL);
        mYearPullDownSpinner.setAdapter(mYearAdapter);
        mYearPullDownSpinner.setOnItemSelectedListener(mYearSelectedListener);
        mHeaderRightYearButton.setOnClickListener(view -> mYearPullDownSpinner.performClick());
        // Replaces the list with the server's years; until the reply arrives only the all entry is
        // shown.
        getBelongYear();

        // ページはViewPagerのレイアウト後にできるので、ホームの初回読み込みはその後に行う
        mViewPager.post(() -> {
            // Set first so onResume, which can run before this posted task, skips the tab refresh
            // until the pages exist.
            mPagerReady = true;
            // false marks the first selection of a tab, the same flag onClickGlobalMenu passes
            // when switching to a different tab.
            topFragment(GlobalMenuEnum.HOME).globalButtonClick(findViewById(GlobalMenuEnum.HOME.getButtonId()), false);
            // Applies any push kind or purchase result saved in preferences once the home tab is
            // loaded.
            followUp();
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one that created
        // the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Single-screen modes have no tabs or badges to refresh.
        if (mMode != MODE_NORMAL || isFinishing()) {
            return;
        }
        // On the first resume the pager is not ready; the task posted in afterViews does this
        // refresh instead.
        if (mPagerReady) {
            topFragment(mGlobalMenuEnum).updateResume();
            followUp();
        }
        // Badges refresh on every resume in normal mode, including the first.
        getUnread();
    }

    /**
     * 戻るキーは表示中の画面に任せ、処理されなければ閉じる
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Order matters: overlays added by showOverlay close first, then single-screen modes go to
        // login, and only in normal mode does the tab's backKey get a chance before the activity
        // closes.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // 拡大写真、トリミングを閉じる
            fragmentManager.popBackStack();
        } else if (mMode != MODE_NORMAL) {
            // 送信完了画面はボタンでのみ進む
            if (!(fragmentManager.findFragmentById(R.id.mainHierarchy) instanceof MailSentCompleteFragment)) {
                toLogin();
            }
        } else if (!topFragment(mGlobalMenuEnum).backKey()) {
            // Reached only when the current tab's screen returns false from backKey.
            super.onBackPressed();
        }
    }

    /**
     * ヘッダー左ボタンを設定する
     *
     * @param type ボタンの種類(nullで非表示)
     */
    protected void setLeftButton(HeaderLeftButtonEnum type) {
        if (type == null) {
            // INVISIBLE keeps the button's space in the layout; updateYearButton treats anything
            // not VISIBLE as hidden.
            mHeaderLeftButton.setVisibility(View.INVISIBLE);
        } else {
            mHeaderLeftButton.setImageResource(type.getIconId());
            mHeaderLeftButton.setVisibility(View.VISIBLE);
        }
        // The year button needs both header buttons hidden, so it is recomputed after every change
        // to either one.
        updateYearButton();
    }

    /**
     * ヘッダー右ボタンを設定する
     *
     * @param type ボタンの種類(nullで非表示)
     */
    protected void setRightButton(HeaderRightButtonEnum type) {
        if (type == null) {
            mHeaderRightButton.setVisibility(View.INVISIBLE);
        } else {
            mHeaderRightButton.setImageResource(type.getIconId());
            mHeaderRightButton.setVisibility(View.VISIBLE);
        }
        updateYearButton();
    }

    /**
     * ヘッダーのタイトルを設定する
     *
     * @param titleText タイトル
     * @param change    true: 強調表示(画面名) false: 通常表示(子どもの名前)
     */
    protected void setHeaderTitle(String titleText, boolean change) {
        mHeaderTitleArea.setText(titleText);
        mHeaderTitleArea.setTypeface(null, change ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public GlobalMenuEnum displayMenu() {
        return mGlobalMenuEnum;
    }

    @Override
    public void onHeaderLeftButton(HeaderLeftButtonEnum headerLeftButtonEnum) {
        setLeftButton(headerLeftButtonEnum);
    }

    @Override
    public void onHeaderRightButton(HeaderRightButtonEnum headerRightButtonEnum) {
        setRightButton(headerRightButtonEnum);
    }

    @Override
    public void onHeaderTitleRename(String title, boolean rename) {
        setHeaderTitle(title, rename);
    }

    @Override
    public void onSamplePhoto(Bitmap responseBitmap) {
        // Added over the whole screen with a back stack entry, so the back key removes it first.
        showOverlay(SamplePhotoFragment_.builder().mPhoto(responseBitmap).build());
    }

    @Override
    public void onTrimming(Bitmap responseBitmap, boolean isTrimmed) {
        // true means the crop is finished and the result goes to the current tab's screen; false
        // opens the trimming screen on the given bitmap.
        if (isTrimmed) {
            // トリミング済みの画像は表示中の画面へ渡す
            topFragment(mGlobalMenuEnum).trimming(responseBitmap);
        } else {
            showOverlay(TrimmingFragment_.builder().mPhoto(responseBitmap).build());
        }
    }

    /**
     * 各画面からの更新通知(呼び出し元の画面タイトルIDなど)
     */
    @Override
    public void onUpdate(int titleId) {
        // Each branch keys on the calling screen's title string id; an id that matches none of
        // them only refreshes the badges.
        if (titleId == R.string.child_select_title) {
            // 子どもが変わったので年度と未読数を取り直す
            getBelongYear();
            getUnread();
        } else if (titleId == R.string.notice_title) {
            // お便りからマイページへ
            onClickGlobalMenu(findViewById(GlobalMenuEnum.MY_PAGE.getButtonId()));
        } else if (titleId == R.string.cart_title) {
            // 購入後はダウンロード一覧へ
            popToRoot(GlobalMenuEnum.DETAIL);
            // After popToRoot, the photo list is pushed onto the DETAIL tab's own stack under the
            // detail tag.
            manager(GlobalMenuEnum.DETAIL).getChildFragmentManager().beginTransaction()
                    .addToBackStack(getString(R.string.detail_tag))
                    .replace(R.id.managerHierarchy, FragmentManagerUtil.getDetail(DetailEnum.PHOTO_LIST))
                    .commit();
            // Refreshes that screen; mGlobalMenuEnum and the selected tab are not changed here.
            topFragment(GlobalMenuEnum.DETAIL).globalButtonClick(findViewById(GlobalMenuEnum.DETAIL.getButtonId()), false);
        } else if (titleId == R.string.forget_pass_title) {
            // パスワード再設定メール送信完了
            setRightButton(null);
            // Only the right button is cleared; the back button set for mode 1 stays and still
            // leads to login.
            replaceHierarchy(MailSentCompleteFragment_.builder().build());
        } else if (titleId == R.string.set_mail_title) {
            // 仮登録メール送信完了
            setLeftButton(null);
            setRightButton(null);
            setHeaderTitle(getString(R.string.set_mail_title), true);
            // Both header buttons are hidden here, and onBackPressed ignores the back key while
            // MailSentCompleteFragment is shown.
            replaceHierarchy(MailSentCompleteFragment_.builder()
                    .mTitleId(R.string.pass_word_reset_mail_sent_text)
                    .mMessageId(R.string.confirmation_set_mail_title)
                    .build());
        } else if (titleId == R.string.confirmation_set_mail_title) {
            // Returns to the mail entry form with its back and save buttons.
            showSetMail();
        } else if (titleId == R.string.setting_mail_addles_title || titleId == R.string.setting_pass_word_title) {
            // メールアドレス、パスワードの変更後はログインし直す
            toLogin();
        } else {
            getUnread();
        }
    }

    /**
     * メールアドレス登録画面(mMode 2)
     */
    private void showSetMail() {
        setLeftButton(HeaderLeftButtonEnum.BACK);
        setRightButton(HeaderRightButtonEnum.SAVE);
        setHeaderTitle(getString(R.string.set_mail_title), true);
        replaceHierarchy(SettingMailAddles_.builder().mIsSetMail(true).build());
    }

    /**
     * Adds no back stack entry, so onBackPressed treats the new fragment as the base screen rather
     * than as an overlay.
     */
    private void replaceHierarchy(final Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.mainHierarchy, fragment).commit();
    }

    /**
     * 画面全体に重ねて表示する(戻るで閉じる)
     */
    private void showOverlay(final Fragment fragment) {
        // add, not replace, keeps the screen below alive; the back stack entry lets onBackPressed
        // pop it first.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .add(R.id.mainHierarchy, fragment)
                .commit();
    }

    private void toLogin() {
        // Started from the application context, which is not an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed; finish then closes this screen.
        LoginActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        finish();
    }

    private void onClickHeaderLeft(final View view) {
        if (mMode != MODE_NORMAL) {
            toLogin();
        } else {
            topFragment(mGlobalMenuEnum).headerLeftButtonClick(view);
        }
    }

    private void onClickHeaderRight(final View view) {
        // In single-screen modes the right button belongs to the fragment in mainHierarchy, which
        // must be a BasisFragment for this cast.
        if (mMode != MODE_NORMAL) {
            ((BasisFragment) getSupportFragmentManager().findFragmentById(R.id.mainHierarchy)).headerRightButtonClick(view);
        } else {
            topFragment(mGlobalMenuEnum).headerRightButtonClick(view);
        }
    }

    /**
     * グローバルメニュー押下時の処理
     */
    private void onClickGlobalMenu(final View view) {
        // Maps the pressed button's id back to its tab.
        GlobalMenuEnum next = GlobalMenuEnum.getMemberFromButtonId(view.getId());
        // Pressing the current tab passes true; switching first lets the old tab's screen react to
        // leaving, then selects the new tab and passes false.
        if (next == mGlobalMenuEnum) {
            topFragment(next).globalButtonClick(view, true);
        } else {
            topFragment(mGlobalMenuEnum).globalButtonClickOnLeave();
            selectMenu(next);
            topFragment(next).globalButtonClick(view, false);
        }
        // Badges refresh on every tab press.
        getUnread();
    }

    /**
     * タブを切り替え、メニューの画像と年度選択を合わせる
     */
    private void selectMenu(final GlobalMenuEnum menu) {
        mGlobalMenuEnum = menu;
        // Jumps to the page without smooth scrolling.
        mViewPager.setCurrentItem(menu.getIndex(), false);
        for (GlobalMenuEnum m = GlobalMenuEnum.HOME; m != GlobalMenuEnum.MAX; m = m.getNext()) {
            ((ImageView) findViewById(m.getButtonId())).setImageResource(m == menu ? m.getOnIconId() : m.getIconId());
        }
        if (mYearAdapter != null) {
            // Each tab keeps its own spinner position; the listener ignores this restore because
            // the position already matches mYearPositions.
            mYearPullDownSpinner.setSelection(mYearPositions[menu.getIndex()]);
        }
        updateYearButton();
    }

    /**
     * 年度ボタンはホーム、お便りの一覧(ヘッダーボタンなし)でのみ表示する
     */
    private void updateYearButton() {
        // Example: HOME with both header buttons INVISIBLE shows the year button; a child screen
        // that sets a back button hides it.
        boolean show = mMode == MODE_NORMAL
                && (mGlobalMenuEnum == GlobalMenuEnum.HOME || mGlobalMenuEnum == GlobalMenuEnum.NOTICE)
                && mHeaderLeftButton.getVisibility() != View.VISIBLE
                && mHeaderRightButton.getVisibility() != View.VISIBLE;
        mHeaderRightYearButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private ManagerFragment manager(final GlobalMenuEnum menu) {
        // Relies on the page at menu.getIndex() being a ManagerFragment.
        return (ManagerFragment) mAdapter.instantiateItem(mViewPager, menu.getIndex());
    }

    /**
     * タブ内で表示中の画面を取得する
     */
    private BasisFragment topFragment(final GlobalMenuEnum menu) {
        FragmentManager fragmentManager = manager(menu).getChildFragmentManager();
        // Runs queued transactions first, so a screen just committed to the tab's stack is the one
        // found.
        fragmentManager.executePendingTransactions();
        return (BasisFragment) fragmentManager.findFragmentById(R.id.managerHierarchy);
    }

    /**
     * タブを最初の画面まで戻す
     */
    private void popToRoot(final GlobalMenuEnum menu) {
        FragmentManager fragmentManager = manager(menu).getChildFragmentManager();
        fragmentManager.executePendingTransactions();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // With flags 0 the first entry itself stays and every entry above it is popped at
            // once; for example, three entries become one.
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), 0);
        }
    }

    /**
     * プッシュ通知、ポイント購入から戻ってきたときの処理
     */
    private void followUp() {
        // Read and removed together, so a push kind is acted on once even if followUp runs again
        // on the next resume.
        String pushKind = mPreference.pushKind().get();
        mPreference.pushKind().remove();
        // The constant-first equals also returns false when no kind is stored.
        if ("ALERT".equals(pushKind)) {
            // 緊急のお知らせ
            popToRoot(GlobalMenuEnum.NOTICE);
            onClickGlobalMenu(findViewById(GlobalMenuEnum.NOTICE.getButtonId()));
            topFragment(GlobalMenuEnum.NOTICE).action(GlobalMenuEnum.NOTICE.getButtonId());
        } else if ("CONTACT".equals(pushKind)) {
            // 連絡帳一覧
            popToRoot(GlobalMenuEnum.CONTACT);
            onClickGlobalMenu(findViewById(GlobalMenuEnum.CONTACT.getButtonId()));
            topFragment(GlobalMenuEnum.CONTACT).globalButtonClickOnNotification();
        }

        // Flags are read in order: not complete means the purchase was cancelled; otherwise the
        // result flag chooses success or failure.
        if (mPreference.isPurchaseAfter().get()) {
            String message;
            if (!mPreference.isPurchaseComplete().get()) {
                message = "ポイントの購入を中止しました。";
            } else if (mPreference.isPurchaseResult().get()) {
                message = "ポイントの購入が完了しました。";
            } else {
                message = "ポイントの購入に失敗しました。";
            }
            // All three flags are cleared before the dialog opens, so each purchase result is
            // shown once.
            mPreference.isPurchaseAfter().remove();
            mPreference.isPurchaseComplete().remove();
            mPreference.isPurchaseResult().remove();
            PurchaseResultDialog_.builder().message(message).build().show(getSupportFragmentManager(), "purchase_result");
        }
    }

    /**
     * 年度選択時の処理
     */
    private final AdapterView.OnItemSelectedListener mYearSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // 表示中のタブで選択済みの年度(setSelectionでの戻しを含む)は通知しない
            if (position == mYearPositions[mGlobalMenuEnum.getIndex()]) {
                return;
            }
            // The position is stored before posting, so a later setSelection back to it is
            // ignored.
            mYearPositions[mGlobalMenuEnum.getIndex()] = position;
            // Position 0 sends a null year, meaning all years; any other position sends that
            // item's label text.
            EventBus.getDefault().post(new YearSelectedEvent(mGlobalMenuEnum, position == 0 ? null : mYearAdapter.getItem(position)));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * 所属年度の取得
     */
    private void getBelongYear() {
        new ConnectionApi(this, new ConnectionApiCallback() {
            @Override
            public void onPostExecute(JSONObject response) {
                try {
                    // A false result leaves the current list as it is.
                    if (!Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                        return;
                    }
                    JSONArray years = response.getJSONArray("0");
                    mYearAdapter.clear();
                    mYearAdapter.add(YEAR_ALL);
                    for (int i = 0; i < years.length(); i++) {
                        // Each label is the BELONG_YEAR value followed by the year_text string.
                        mYearAdapter.add(years.getJSONObject(i).getString(ApiUtil.BELONG_YEAR) + getString(R.string.year_text));
                    }
                    // 年度の一覧が変わったので、選択中の年度は全てに戻す
                    for (GlobalMenuEnum menu : new GlobalMenuEnum[]{GlobalMenuEnum.HOME, GlobalMenuEnum.NOTICE}) {
                        // Only HOME and NOTICE are reset, the only tabs where the year button
                        // shows; an event is posted only for a tab that was on a year other than
                        // all.
                        if (mYearPositions[menu.getIndex()] != 0) {
                            mYearPositions[menu.getIndex()] = 0;
                            EventBus.getDefault().post(new YearSelectedEvent(menu, null));
                        }
                    }
                    // The positions are already zero, so for either year tab the listener sees its
                    // stored position and posts nothing more.
                    mYearPullDownSpinner.setSelection(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(String response) {
            }
        }, false).execute(String.format(ApiUtil.GET_BELONG_YEAR,
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.pupilId().get()));
    }

    /**
     * 未読数の取得
     */
    private void getUnread() {
        new ConnectionApi(this, new ConnectionApiCallback() {
            @Override
            public void onPostExecute(JSONObject response) {
                try {
                    // On success, badges 01 to 03 show the information, contact and WtHt counts
                    // from object 0. On USER_AUTH_NOTHING the auth error dialog opens only while
                    // the activity is alive and no dialog with that tag exists, so repeated
                    // refreshes do not stack dialogs.
                    if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                        BatchData batchData = new BatchData(response.getJSONObject("0"));
                        setBadge(R.id.menuBadge01, batchData.getInformationCount());
                        setBadge(R.id.menuBadge02, batchData.getContactCount());
                        setBadge(R.id.menuBadge03, batchData.getWtHtCount());
                    } else if (ApiUtil.USER_AUTH_NOTHING.equals(response.getString("RETURN-MESSAGE"))
                            && !isFinishing()
                            && getSupportFragmentManager().findFragmentByTag(getString(R.string.auth_error_tag)) == null) {
                        // サーバーにセッションがない
                        authErrorDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(String response) {
            }
        }, false).execute(String.format(ApiUtil.GET_UNREAD,
                ApiUtil.getDefaultQuery(mPreference),
                mPreference.pupilId().get(),
                mPreference.userId().get()));
    }

    /**
     * メニューの未読数を表示する(0は非表示)
     */
    private void setBadge(final int badgeId, final String count) {
        TextView badge = findViewById(badgeId);
        badge.setText(count);
        // Example: a count of 0 hides the badge and 3 shows it; any text other than exactly 0
        // stays visible.
        badge.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
    }
}
