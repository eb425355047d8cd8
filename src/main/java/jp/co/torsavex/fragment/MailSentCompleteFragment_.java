/*
 * Builds MailSentCompleteFragment instances and sets up their fields, arguments and views. The
 * builder writes mTitleId, mMessageId and mIsSetMail into an argument bundle. During onCreate,
 * init_ reads that bundle back into the fields before super.onCreate runs. The three views are
 * bound in onViewChanged, which is fired from onViewCreated, and afterViews then applies the
 * fields to them. onDestroyView clears the view references, and errorToast calls are moved to the
 * UI thread.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MailSentCompleteFragment_
    extends MailSentCompleteFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys for the three arguments; the builder methods below use the same strings as
     * literals, so the two must stay equal.
     */
    public final static String M_IS_SET_MAIL_ARG = "mIsSetMail";
    public final static String M_MESSAGE_ID_ARG = "mMessageId";
    public final static String M_TITLE_ID_ARG = "mTitleId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so that init_ registers with it; the previous
        // notifier is restored right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Returns null when there is no content view, before inflation or after onDestroyView.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_mail_sent_complete only when the superclass returned no view.
            contentView_ = inflater.inflate(jp.co.torsavex.R.layout.fragment_mail_sent_complete, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so they are not held after the view is destroyed;
        // onViewChanged sets them again for a new view.
        contentView_ = null;
        mTitle = null;
        mMessage = null;
        mButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read here, before views exist, so afterViews already sees the final title,
        // message and flag values.
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MailSentCompleteFragment_.FragmentBuilder_ builder() {
        return new MailSentCompleteFragment_.FragmentBuilder_();
    }

    /**
     * Binds the title, message and button views from the layout, then calls afterViews, which uses
     * all three.
     */
    public void onViewChanged(HasViews hasViews) {
        mTitle = ((TextView) hasViews.internalFindViewById(jp.co.torsavex.R.id.mailSentText));
        mMessage = ((TextView) hasViews.internalFindViewById(jp.co.torsavex.R.id.mailSentMessage));
        mButton = ((ImageView) hasViews.internalFindViewById(jp.co.torsavex.R.id.sendLoginButton));
        afterViews();
    }

    /**
     * Only the keys present are copied, so a key that is missing keeps its field default. For
     * example, builder().mIsSetMail(true).build() sets only mIsSetMail, and the title and message
     * stay on the password reset strings.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no argument bundle at all, all three fields keep their defaults.
        if (args_!= null) {
            if (args_.containsKey(M_TITLE_ID_ARG)) {
                mTitleId = args_.getInt(M_TITLE_ID_ARG);
            }
            if (args_.containsKey(M_MESSAGE_ID_ARG)) {
                mMessageId = args_.getInt(M_MESSAGE_ID_ARG);
            }
            if (args_.containsKey(M_IS_SET_MAIL_ARG)) {
                mIsSetMail = args_.getBoolean(M_IS_SET_MAIL_ARG);
            }
        }
    }

    protected void errorToast(final java.lang.String response) {
        // Runs the base class's toast on the UI thread without delay.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MailSentCompleteFragment_.super.errorToast(response);
            }

        }
        , 0L);
    }

    protected void errorToast(final int response) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MailSentCompleteFragment_.super.errorToast(response);
            }

        }
        , 0L);
    }

    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<MailSentCompleteFragment_.FragmentBuilder_, MailSentCompleteFragment>
    {


        @Override
        public MailSentCompleteFragment build() {
            // Creates the subclass so that arguments are injected and views are bound, then
            // attaches the argument bundle.
            MailSentCompleteFragment_ fragment_ = new MailSentCompleteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one value in the shared args bundle and returns the builder so calls
         * can be chained before build.
         */
        public MailSentCompleteFragment_.FragmentBuilder_ mTitleId(int mTitleId) {
            args.putInt("mTitleId", mTitleId);
            return this;
        }

        public MailSentCompleteFragment_.FragmentBuilder_ mMessageId(int mMessageId) {
            args.putInt("mMessageId", mMessageId);
            return this;
        }

        public MailSentCompleteFragment_.FragmentBuilder_ mIsSetMail(boolean mIsSetMail) {
            args.putBoolean("mIsSetMail", mIsSetMail);
            return this;
        }

    }

}
