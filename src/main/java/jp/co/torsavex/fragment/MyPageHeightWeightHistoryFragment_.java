/*
 * Supplies MyPageHeightWeightHistoryFragment with its preference, inflater and input-method
 * fields, inflates its layout and binds its views through AndroidAnnotations' view-change
 * notification. onCreate fills those fields and registers this fragment as a listener on its own
 * notifier. onCreateView keeps the root view, and onViewCreated then fires the notifier, which
 * looks up the recycler view and the two child-selection areas and runs afterViews. onDestroyView
 * drops the root and every bound view, and builder() creates an instance with arguments.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyPageHeightWeightHistoryFragment_ extends jp.co.torsavex.fragment.MyPageHeightWeightHistoryFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that its registerOnViewChangedListener call
        // attaches to this fragment's own notifier. The previous notifier is put back afterwards,
        // so the swap does not outlive onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup yields
        // null and any view bound at that time would be null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // This layout is used only when the parent onCreateView returns null. The root is
            // inflated unattached because the fragment framework adds it to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_mypage_height_weight_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fields are cleared after super, so the parent's teardown can still use them; a later
        // lookup or callback then sees null instead of a detached view.
        contentView_ = null;
        mRecyclerView = null;
        mNowChildSelectArea = null;
        mChildSelectArea = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyPageHeightWeightHistoryFragment_ .FragmentBuilder_ builder() {
        return new MyPageHeightWeightHistoryFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recyclerView));
        mNowChildSelectArea = ((ViewGroup) hasViews.internalFindViewById(R.id.selectNowChildArea));
        mChildSelectArea = ((ViewGroup) hasViews.internalFindViewById(R.id.childSelectArea));
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // Posts the parent's toast to the main thread with no delay and an empty task id, so
        // callers on a background thread can use it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MyPageHeightWeightHistoryFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MyPageHeightWeightHistoryFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyPageHeightWeightHistoryFragment_ .FragmentBuilder_, MyPageHeightWeightHistoryFragment>
    {


        @Override
        public MyPageHeightWeightHistoryFragment build() {
            MyPageHeightWeightHistoryFragment_ fragment_ = new MyPageHeightWeightHistoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
