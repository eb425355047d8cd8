/*
 * Wires the mail address screen's lifecycle and views around SettingMailAddles the same way as for
 * the settings screen, and also reads the mIsSetMail argument. init_ injects the argument during
 * onCreate, before the parent's onCreate and before any view exists, so the flag is set by the
 * time the header button can be pressed. The builder writes the flag into the arguments Bundle,
 * and build hands that Bundle to the new fragment.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingMailAddles_
    extends SettingMailAddles
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key of the mIsSetMail argument, written by the builder and read in
     * injectFragmentArguments_.
     */
    public final static String M_IS_SET_MAIL_ARG = "mIsSetMail";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap surrounds init_, so the listener registration in init_ reaches this
        // fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the parent's onCreateView returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_setting_mail_addles, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the text field reference along with the view; onViewChanged binds a new one.
        mNewMailAddlesEdit = null;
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
        // Triggers onViewChanged, which binds the text field and then runs afterViews to install
        // the filters.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingMailAddles_.FragmentBuilder_ builder() {
        return new SettingMailAddles_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mNewMailAddlesEdit = hasViews.internalFindViewById(R.id.newMailAddlesEdit);
        afterViews();
    }

    /**
     * With no arguments, or without the key, mIsSetMail keeps its default of false. Example:
     * builder().mIsSetMail(true).build() stores true under "mIsSetMail", this method reads it
     * back, and the header button then sends the temporary registration.
     */
    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            if (args.containsKey(M_IS_SET_MAIL_ARG)) {
                mIsSetMail = args.getBoolean(M_IS_SET_MAIL_ARG);
            }
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Posted to the UI thread with no delay, so the callbacks can call errorToast from any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingMailAddles_.super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingMailAddles_.super.errorToast(response);
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingMailAddles_.FragmentBuilder_, SettingMailAddles>
    {


        @Override
        public SettingMailAddles build() {
            SettingMailAddles_ fragment_ = new SettingMailAddles_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the builder so calls can be chained before build.
         */
        public SettingMailAddles_.FragmentBuilder_ mIsSetMail(boolean mIsSetMail) {
            args.putBoolean(M_IS_SET_MAIL_ARG, mIsSetMail);
            return this;
        }

    }

}
