/*
 * Subclass that connects AbsenceContactFragment to its layout. onCreate runs init_, which builds
 * mPreference, obtains the system services and reads the mDisplayDay argument. onCreateView
 * inflates fragment_absence_contact when the parent returns no view. onViewCreated leads to
 * onViewChanged, which looks up each spinner and panel and then calls afterViews. onDestroyView
 * nulls those fields again. errorToast calls are sent to the UI thread, and FragmentBuilder_
 * stores mDisplayDay in the argument Bundle.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AbsenceContactFragment_
    extends AbsenceContactFragment
    implements HasViews, OnViewChangedListener {

    public final static String M_DISPLAY_DAY_ARG = "mDisplayDay";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in around init_, so registerOnViewChangedListener
        // attaches this fragment to its own notifier. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView or after onDestroyView, so lookups made then leave the
        // fields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is kept, and the layout is inflated only as a fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_absence_contact, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mAbsenceDateSpinner = null;
        mSectionSpinner = null;
        mDiarrheaSpinner = null;
        mVomitingSpinner = null;
        mInfectionCureProofSpinner = null;
        mInfectionNotCureProofSpinner = null;
        mDomesticConvenienceSpinner = null;
        mSickLeave = null;
        mDomesticConvenience = null;
    }

    private void init_(Bundle savedInstanceState) {
        // mPreference must exist before afterViews, whose calendar request reads the default query
        // and pupil id from it.
        this.mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on every view creation, so afterViews and its calendar request repeat
        // each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mAbsenceDateSpinner = ((Spinner) hasViews.internalFindViewById(R.id.absenceDateSpinner));
        mSectionSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sectionSpinner));
        mDiarrheaSpinner = ((Spinner) hasViews.internalFindViewById(R.id.diarrheaSpinner));
        mVomitingSpinner = ((Spinner) hasViews.internalFindViewById(R.id.vomitingSpinner));
        mInfectionCureProofSpinner = ((Spinner) hasViews.internalFindViewById(R.id.infectionCureProofSpinner));
        mInfectionNotCureProofSpinner = ((Spinner) hasViews.internalFindViewById(R.id.infectionNotCureProofSpinner));
        mDomesticConvenienceSpinner = ((Spinner) hasViews.internalFindViewById(R.id.domesticConvenienceSpinner));
        mSickLeave = hasViews.internalFindViewById(R.id.sickLeave);
        mDomesticConvenience = hasViews.internalFindViewById(R.id.domesticConvenience);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without arguments or without this key, mDisplayDay keeps its initial value, the time
            // the fragment was constructed.
            if (args_.containsKey(M_DISPLAY_DAY_ARG)) {
                mDisplayDay = ((Calendar) args_.getSerializable(M_DISPLAY_DAY_ARG));
            }
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Hands the parent's toast to UiThreadExecutor, so the toast is shown on the UI thread
        // whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AbsenceContactFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AbsenceContactFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AbsenceContactFragment> {


        @Override
        public AbsenceContactFragment build() {
            // Always builds the subclass, because only it performs the view wiring and argument
            // injection.
            AbsenceContactFragment_ fragment_ = new AbsenceContactFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mDisplayDay(Calendar mDisplayDay) {
            // Calendar is Serializable, so it is stored with putSerializable and read back by
            // injectFragmentArguments_ under the same key.
            args.putSerializable(M_DISPLAY_DAY_ARG, mDisplayDay);
            return this;
        }

    }

}
