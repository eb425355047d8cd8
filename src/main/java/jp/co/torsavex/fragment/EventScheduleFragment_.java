/*
 * Adds view binding and lifecycle wiring to EventScheduleFragment. onCreate installs this
 * fragment's own notifier while init_ registers the fragment with it and sets the preference,
 * inflater and input method manager. onCreateView inflates the layout, and onViewCreated fires the
 * notifier, which calls onViewChanged. onViewChanged looks up the view fields and then calls
 * afterViews. onDestroyView drops those references, which the response callback checks before
 * drawing. The errorToast overrides run the parent's toast on the UI thread.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventScheduleFragment_ extends EventScheduleFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the current notifier, so the registration in init_ goes to this
        // fragment's notifier; the previous one is put back after creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, while contentView_ is unset.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view returned by the superclass is used as it is; the schedule layout is inflated only
        // when that view is null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_event_schedule, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the response callback see, through mDailyArea, that the view is
        // gone.
        contentView_ = null;
        mYearSpinner = null;
        mMonthSpinner = null;
        mMonthEventMessage = null;
        mAgricultureEventMessage = null;
        mDailyArea = null;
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
        // Notifies after super so that the content view already exists when the fields are looked
        // up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mYearSpinner = (Spinner) hasViews.internalFindViewById(R.id.yearSpinner);
        mMonthSpinner = (Spinner) hasViews.internalFindViewById(R.id.monthSpinner);
        mMonthEventMessage = (TextView) hasViews.internalFindViewById(R.id.monthEventMessageTextView);
        mAgricultureEventMessage = (TextView) hasViews
                .internalFindViewById(R.id.agricultureEventMessageTextView);
        mDailyArea = (ViewGroup) hasViews.internalFindViewById(R.id.dailyArea);
        // Called only after every field is assigned, because afterViews uses both spinners.
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // Posts the superclass toast to the UI thread with no delay, so callbacks can report
        // errors from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventScheduleFragment_.super.errorToast(response);
            }
        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventScheduleFragment_.super.errorToast(response);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
            extends
            FragmentBuilder<FragmentBuilder_, EventScheduleFragment> {

        @Override
        public EventScheduleFragment build() {
            // Builds this subclass rather than the base class, so that the binding above takes
            // place.
            EventScheduleFragment_ fragment_ = new EventScheduleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
