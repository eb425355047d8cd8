/*
 * ViewPager adapter that serves a fixed list of five ManagerFragment_ pages. The pages are built
 * once in the constructor, one per GlobalMenuEnum value used here.
 */
package jp.co.torsavex.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.fragment.BasisFragment;
import jp.co.torsavex.fragment.ManagerFragment_;

/**
 * <pre>
 * メイン画面で使用するViewPagerアダプタ
 * </pre>
 */
public class MainFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * FragmentArray
     **/
    private ArrayList<BasisFragment> mFragments = new ArrayList<BasisFragment>();

    /**
     * コンストラクタ
     * @param fm
     */
    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
        // The list must be filled here, before the pager first asks for getCount or getItem.
        createFragment();
    }

    /**
     * 指定ポジションアイテム取得
     * @param pos
     * @return Fragment
     */
    @Override
    public BasisFragment getItem(int pos) {
        // Returns the same stored instance on every call instead of creating a new one; a pos
        // outside 0..4 throws IndexOutOfBoundsException.
        return mFragments.get(pos);
    }

    /**
     * Fragmentカウント取得
     * @return int
     */
    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * createFragment.
     * 五つのフラグメントを作成する
     */
    private void createFragment() {
        // Insertion order fixes the page indexes: HOME 0, NOTICE 1, CONTACT 2, MY_PAGE 3, DETAIL
        // 4.
        mFragments.add(ManagerFragment_.builder().mGlobalMenuEnum(GlobalMenuEnum.HOME).build());
        mFragments.add(ManagerFragment_.builder().mGlobalMenuEnum(GlobalMenuEnum.NOTICE).build());
        mFragments.add(ManagerFragment_.builder().mGlobalMenuEnum(GlobalMenuEnum.CONTACT).build());
        mFragments.add(ManagerFragment_.builder().mGlobalMenuEnum(GlobalMenuEnum.MY_PAGE).build());
        mFragments.add(ManagerFragment_.builder().mGlobalMenuEnum(GlobalMenuEnum.DETAIL).build());
    }


}
