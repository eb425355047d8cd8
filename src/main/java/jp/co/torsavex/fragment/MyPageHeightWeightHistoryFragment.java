/*
 * Fetches a child's past height and weight records and shows them as a sectioned list. afterViews,
 * and globalButtonClick after resetting the header, both send the same list request using the
 * stored pupil id. The shared callback flattens the reply into section header rows, each followed
 * by that section's data rows, and then rebuilds the RecyclerView. Going back pops the parent
 * fragment's child back stack and asks the fragment now shown to refresh itself.
 */
package jp.co.torsavex.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.torsavex.R;
import jp.co.torsavex.adapter.MyPageHeightWeightExplorerAdapter;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.PastGrowthData;
import jp.co.torsavex.enums.MyPageEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身長体重履歴一覧Fragment
 */
public class MyPageHeightWeightHistoryFragment extends BasisFragment {

    /**
     * 子供選択エリア
     */
    ViewGroup mChildSelectArea;
    /**
     * 今の子供選択ボタン
     */
    ViewGroup mNowChildSelectArea;
    /**
     * 身長体重データ一覧
     */
    RecyclerView mRecyclerView;
    /**
     * 身長体重データ
     */
    private List<PastGrowthData> mGrowthDataList = new ArrayList<>();
    /**
     * Api接続時のコールバック先
     */
    private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {

        @Override
        public void onCancelled(String response) {
        }

        // Runs with the reply for both request paths, because afterViews and globalButtonClick
        // share this one callback object.
        @Override
        public void onPostExecute(JSONObject response) {
            // Boolean.valueOf is true only for the text "true", ignoring case. Any other value,
            // or a reply after the view is gone (onDestroyView cleared mRecyclerView), leaves the
            // list and the screen unchanged.
            try {
                // api 取得成功した場合
                if (mRecyclerView != null && Boolean.valueOf(response.getString("RETURN-VALUE"))) {
                    // リストを初期化
                    mGrowthDataList.clear();
                    // データを取得
                    JSONObject growthObj = response.getJSONObject("0");
                    // Walks the keys of object "0"; only keys whose value is itself an object
                    // become a section, and other values are skipped.
                    Iterator<String> iterator = growthObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (growthObj.get(key) instanceof JSONObject) {
                            PastGrowthData progressData = new PastGrowthData();
                            progressData.mIsSection = true;
                            progressData.mSectionTitle = key;
                            mGrowthDataList.add(progressData);
                            // Example: {"A":{"DATA":[r1,r2]}} adds a section row titled "A", then
                            // r1 and r2, each with mYear set to "A"; any missing "DATA" throws and
                            // aborts the whole parse.
                            JSONObject yearObj = growthObj.getJSONObject(key);
                            JSONArray array = yearObj.getJSONArray("DATA");
                            for (int i = 0; i < array.length(); i++) {
                                PastGrowthData data = new PastGrowthData(array.getJSONObject(i));
                                data.mYear = key;
                                mGrowthDataList.add(data);
                            }
                        }
                    }
                    // This is reached only when the whole parse succeeds, so a JSONException
                    // leaves the list shown earlier on screen.
                    initGrowthDataList(mGrowthDataList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void globalButtonClick(View v, boolean isClear) {
        setHeader(MyPageEnum.MY_PAGE_HEIGHT_WEIGHT);
        // Sends the same request as afterViews; the pupil id comes from the preference, not from a
        // fragment argument.
        new ConnectionApi(getActivity(), mConnectionApiCallback).execute(String.format(ApiUtil.GET_WHHT_LIST, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));
    }

    protected void afterViews() {
        // The first load happens once the views exist; the header is set only on the global-button
        // path.
        new ConnectionApi(getActivity(), mConnectionApiCallback).execute(String.format(ApiUtil.GET_WHHT_LIST, ApiUtil.getDefaultQuery(mPreference), mPreference.pupilId().get()));
    }

    /**
     * 身長体重データリストを初期化
     *
     * @param growthDataList データリスト
     */
    private void initGrowthDataList(final List<PastGrowthData> growthDataList) {
        drawGrowthDataList(growthDataList);
    }

    /**
     * 身長体重リストを描画
     *
     * @param growthDataList データリスト
     */
    private void drawGrowthDataList(List<PastGrowthData> growthDataList) {
        // A fresh layout manager and animator are set on each reload, replacing the previous ones.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets its own copy, so a later reload that clears or half-fills the list
        // does not change what the shown adapter holds.
        MyPageHeightWeightExplorerAdapter adapter =
                new MyPageHeightWeightExplorerAdapter(getActivity().getApplicationContext(), new ArrayList<>(growthDataList));
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(getActivity().getApplicationContext(), DividerItemDecoration.VERTICAL);
        // 区切り線は1つだけ(読み込み直すたびに重ねない)
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(itemDecoration);
        }
        mRecyclerView.setAdapter(adapter);
    }

    private void setHeader(MyPageEnum myPageEnum) {
        // The header's left and right buttons and its title all come from the one MyPageEnum
        // value, so they stay consistent.
        mMainActivityCooperationListener.onHeaderLeftButton(myPageEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(myPageEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(myPageEnum.getTitleId()), true);
    }

    /**
     * ヘッダー左ボタンクリック
     */
    @Override
    public void headerLeftButtonClick(View v) {
        // マイページへ戻る
        backKey();
    }

    @Override
    public boolean backKey() {
        // 戻った先のマイページがヘッダーを開くときと同じにする(権限や一人っ子で隠すボタンも)
        FragmentManager manager = getParentFragment().getChildFragmentManager();
        // The immediate pop has to finish first, so that findFragmentById returns the fragment now
        // on top rather than this one; getParentFragment() must be non-null here.
        manager.popBackStackImmediate();
        ((BasisFragment) manager.findFragmentById(R.id.managerHierarchy)).updateResume();
        return true;
    }

}
