/*
 * Subclass of HomeFragment that binds services and views and runs drawing on the UI thread.
 * onCreate makes this instance's notifier current while init_ builds the preferences and registers
 * the listener, then restores the previous one. onCreateView keeps or inflates the home layout,
 * and onViewCreated fires the notifier so onViewChanged can look up the scroll view and the row
 * container before calling afterViews. drawTimeLine and both errorToast overloads are reposted
 * through UiThreadExecutor, so network callbacks can call them from any thread. builder() creates
 * this subclass with the builder's arguments.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.TimeLineData;
import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.views.ObservableScrollView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_ extends HomeFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null outside the window between onCreateView and onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the parent returns no view, with attachToRoot false because the
            // framework attaches the result.
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first and unregisters from EventBus, so no year event can reach
        // initTimeline after mHomeScroll and mHomeAddArea are nulled below.
        super.onDestroyView();
        contentView_ = null;
        mHomeScroll = null;
        mHomeAddArea = null;
    }

    private void init_(Bundle savedInstanceState) {
        this.mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views must be bound before afterViews, which installs the scroll listener on
        // mHomeScroll.
        mHomeScroll = (ObservableScrollView) hasViews.internalFindViewById(R.id.homeScroll);
        mHomeAddArea = (ViewGroup) hasViews.internalFindViewById(R.id.homeAddArea);
        afterViews();
    }

    @Override
    protected void errorToast(final String message) {
        // The parent's toast is queued on the UI thread with zero delay, so error reports are safe
        // to make from worker threads.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HomeFragment_.super.errorToast(message);
            }
        }, 0);
    }

    @Override
    protected void errorToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HomeFragment_.super.errorToast(resId);
            }
        }, 0);
    }

    @Override
    void drawTimeLine(final ArrayList<TimeLineData> timeLineDataList, final boolean clear) {
        // Drawing is queued on the UI thread, so setTimeLine may return before the rows exist; the
        // captured list and flag are used when the task runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                HomeFragment_.super.drawTimeLine(timeLineDataList, clear);
            }
        }, 0);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, HomeFragment> {

        @Override
        public HomeFragment build() {
            // The builder's args become this subclass's arguments, so the view binding and
            // UI-thread handling above apply to every fragment it builds.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
