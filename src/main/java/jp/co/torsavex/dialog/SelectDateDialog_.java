/*
 * Connects the date-selection layout to SelectDateDialog and carries the starting date in the
 * fragment arguments. builder().mCalendar(...) stores the Calendar as a Serializable under
 * M_CALENDAR_ARG. During onCreate, init_ registers this fragment with its own notifier and copies
 * that value back into mCalendar. onViewCreated then triggers onViewChanged, which binds the date
 * picker and both buttons and calls afterViews, where the picker is set from mCalendar or today.
 * onDestroyView clears the content view and all three view fields.
 */
package jp.co.torsavex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the date picker and buttons from dialog_select_date and injects the mCalendar argument.
 * Create instances through builder().
 */
@SuppressWarnings("all")
public final class SelectDateDialog_
    extends SelectDateDialog
    implements HasViews, OnViewChangedListener
{


    /**
     * Shared key for the builder's putSerializable and the read in injectFragmentArguments_. If
     * the two ever differ, mCalendar stays null and the picker opens on today.
     */
    public static final String M_CALENDAR_ARG = "mCalendar";
    private View contentView_;
    /**
     * Per-instance notifier that holds this fragment's registration and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

            @Override
            public void onCreate(Bundle savedInstanceState) {
                // registerOnViewChangedListener in init_ goes to the current static notifier, so
                // this instance's notifier is current for the call. The previous one is restored
                // after super.onCreate.
                OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
                init_(savedInstanceState);
                super.onCreate(savedInstanceState);
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
            }

            @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
            @Override
            public<T extends View> T internalFindViewById(int id) {
                // Returns null when no content view is held. The unchecked cast leaves type errors
                // to the caller's assignment.
                return (T)((contentView_ == null)?null:contentView_.findViewById(id));
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                contentView_ = super.onCreateView(inflater, container, savedInstanceState);
                if (contentView_ == null) {
                    // attachToRoot is false because the dialog fragment places the view into the
                    // dialog.
                    contentView_ = inflater.inflate(R.layout.dialog_select_date, container, false);
                }
                return contentView_;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                contentView_ = null;
                mDatePicker = null;
                mOkButton = null;
                mCancelButton = null;
            }

            private void init_(Bundle savedInstanceState) {
                mPreference = new Preference_(getActivity());
                OnViewChangedNotifier.registerOnViewChangedListener(this);
                // Called during onCreate, so mCalendar is filled before afterViews reads it when
                // the view is created.
                injectFragmentArguments_();
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                onViewChangedNotifier_.notifyViewChanged(this);
            }

            public static SelectDateDialog_ .FragmentBuilder_ builder() {
                return new SelectDateDialog_ .FragmentBuilder_();
            }

            @Override
            public void onViewChanged(HasViews hasViews) {
                // The cast expects datePicker to be a DatePicker in this layout.
                mDatePicker = ((DatePicker) hasViews.internalFindViewById(R.id.datePicker));
                mOkButton = hasViews.internalFindViewById(R.id.okButton);
                // All three views are bound before afterViews, which uses each of them.
                mCancelButton = hasViews.internalFindViewById(R.id.cancelButton);
                afterViews();
            }

            private void injectFragmentArguments_() {
                Bundle args_ = getArguments();
                if (args_!= null) {
                    if (args_.containsKey(M_CALENDAR_ARG)) {
                        // getSerializable returns a Serializable, hence the cast. Without the key,
                        // mCalendar stays null and afterViews falls back to today.
                        mCalendar = ((Calendar) args_.getSerializable(M_CALENDAR_ARG));
                    }
                }
            }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectDateDialog_ .FragmentBuilder_, SelectDateDialog>
    {


        @Override
        public SelectDateDialog build() {
            SelectDateDialog_ fragment_ = new SelectDateDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SelectDateDialog_ .FragmentBuilder_ mCalendar(Calendar mCalendar) {
            // Calendar is Serializable, so putSerializable can store it. Passing null stores a
            // null that afterViews also treats as today.
            args.putSerializable(M_CALENDAR_ARG, mCalendar);
            return this;
        }

    }

}
