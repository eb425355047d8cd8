/*
 * Builds on ContactRecordFragment by adding view binding, argument injection and a builder. In
 * onCreate, init_ creates the preferences, registers this fragment as a view listener, copies the
 * arguments into the fields and fetches the inflater and input method services. onCreateView
 * inflates fragment_contact_record, onViewCreated triggers onViewChanged, which binds the widget
 * fields and then calls afterViews, and onDestroyView clears those fields again. Both errorToast
 * forms are posted to the UI thread, and FragmentBuilder_ stores arguments under the same keys
 * that injectFragmentArguments_ reads.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.ContactData;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactRecordFragment_ extends ContactRecordFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The three argument keys match the field names and are shared by the builder, which writes
     * them, and injectFragmentArguments_, which reads them.
     */
    public static final String M_CALENDAR_ARG = "mCalendar";

    public static final String M_IS_NEXT_DATE_ARG = "mIsNextDate";

    public static final String M_CONTACT_DATA_ARG = "mContactData";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ContactRecordFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's own notifier for the duration of init_, so that the listener
        // registration there goes to onViewChangedNotifier_; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView, when no content view is
        // held.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    private View contentView_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass returns no view, and it is not attached
        // to the container here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_record, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the destroyed view hierarchy be freed while the
        // fragment instance lives on in the back stack.
        contentView_ = null;
        mCondition = null;
        mSleep = null;
        mMeal = null;
        mOutdoorActivitiesRadioGroup = null;
        mNoticeMatterEdit = null;
        mBodyTemperatureSpinner = null;
    }

    private void init_(Bundle savedInstanceState_) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected in onCreate, so mCalendar, mIsNextDate and mContactData are set
        // before onResume calls init.
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so onViewChanged can find every widget by id.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactRecordFragment_.FragmentBuilder_ builder() {
        return new ContactRecordFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The widget fields are bound first and afterViews runs last, since afterViews uses
        // mNoticeMatterEdit and the three radio blocks.
        mCondition = hasViews.internalFindViewById(R.id.condition);
        mSleep = hasViews.internalFindViewById(R.id.sleep);
        mMeal = hasViews.internalFindViewById(R.id.meal);
        mOutdoorActivitiesRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.outdoorActivitiesRadioGroup));
        mNoticeMatterEdit = ((EditText) hasViews.internalFindViewById(R.id.noticeMatterEdit));
        mBodyTemperatureSpinner = ((Spinner) hasViews.internalFindViewById(R.id.bodyTemperatureSpinner));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // An absent key keeps the field's default: the current time for mCalendar, false for
        // mIsNextDate and null for mContactData.
        if (args_ != null) {
            if (args_.containsKey(M_CALENDAR_ARG)) {
                mCalendar = ((Calendar) args_.getSerializable(M_CALENDAR_ARG));
            }
            if (args_.containsKey(M_IS_NEXT_DATE_ARG)) {
                mIsNextDate = args_.getBoolean(M_IS_NEXT_DATE_ARG);
            }
            if (args_.containsKey(M_CONTACT_DATA_ARG)) {
                mContactData = ((ContactData) args_.getSerializable(M_CONTACT_DATA_ARG));
            }
        }
    }

    @Override
    protected void errorToast(final String errorMessage) {
        // Posted to the UI thread with no delay, so the toast can be raised from callbacks that
        // may run elsewhere.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactRecordFragment_.super.errorToast(errorMessage);
            }
        }, 0L);
    }

    @Override
    protected void errorToast(final int errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactRecordFragment_.super.errorToast(errorMessage);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ContactRecordFragment_.FragmentBuilder_, ContactRecordFragment> {


        @Override
        public ContactRecordFragment build() {
            // The builder's arguments are attached before the fragment is returned, so they are in
            // place when onCreate injects them.
            ContactRecordFragment_ fragment_ = new ContactRecordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactRecordFragment_.FragmentBuilder_ mCalendar(Calendar mCalendar) {
            // The Calendar is stored as a Serializable and cast back in injectFragmentArguments_.
            args.putSerializable(M_CALENDAR_ARG, mCalendar);
            return this;
        }

        public ContactRecordFragment_.FragmentBuilder_ mIsNextDate(boolean mIsNextDate) {
            args.putBoolean(M_IS_NEXT_DATE_ARG, mIsNextDate);
            return this;
        }

        public ContactRecordFragment_.FragmentBuilder_ mContactData(ContactData mContactData) {
            // ContactData is stored as a Serializable; when present, it is the entry that init
            // fills the inputs from.
            args.putSerializable(M_CONTACT_DATA_ARG, mContactData);
            return this;
        }

    }

}
