/*
 * Extends SundayRecordFragment and connects it to the AndroidAnnotations runtime. onCreate reads
 * an optional Calendar argument and sets up the preference and system services before the base
 * onCreate. After the view is created it binds the update button, date text and grid, then calls
 * afterViews, which starts the first data request. The builder stores a calendar in the arguments
 * so the fragment shows that date instead of the current one. View fields are cleared in
 * onDestroyView and bound again when the next view is created.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SundayRecordFragment_
    extends SundayRecordFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Key under which the builder stores the Calendar and injectFragmentArguments_ reads it back.
     */
    public final static String M_CALENDAR_ARG = "mCalendar";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the listener registration in init_ attach to
        // it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the base onCreate, so mPreference and mCalendar are already set when it
        // executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The record layout is inflated, unattached to the container, only when the base class
        // provides no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sunday_record, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound views keeps the fragment from holding the destroyed hierarchy;
        // onViewChanged binds them again.
        mUpdateButton = null;
        mSundayRecordDay = null;
        mTableGridView = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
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
        // All three views must be bound before afterViews, which uses the button and calls update,
        // which writes the text; draw then uses the grid.
        mUpdateButton = ((View) hasViews.internalFindViewById(R.id.updateButton));
        mSundayRecordDay = ((TextView) hasViews.internalFindViewById(R.id.sundayRecordDayTextView));
        mTableGridView = ((GridLayout) hasViews.internalFindViewById(R.id.tableGridView));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if ((args!= null)&&args.containsKey(M_CALENDAR_ARG)) {
            // Without this key, mCalendar keeps the current date and time from its field
            // initializer.
            mCalendar = ((Calendar) args.getSerializable(M_CALENDAR_ARG));
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Posts the base toast to the UI thread with no delay, so it may be called off the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SundayRecordFragment_.super.errorToast(response);
            }


        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SundayRecordFragment_.super.errorToast(response);
            }


        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SundayRecordFragment>
    {


        @Override
        public SundayRecordFragment build() {
            SundayRecordFragment_ fragment_ = new SundayRecordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The calendar is stored as a Serializable, which is how injectFragmentArguments_ reads
         * it.
         */
        public FragmentBuilder_ mCalendar(Calendar mCalendar) {
            args.putSerializable(M_CALENDAR_ARG, mCalendar);
            return this;
        }


    }

}
