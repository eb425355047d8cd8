/*
 * Wires NoticeSecondLevelFragment into the fragment lifecycle. onCreate sets preferences, services
 * and arguments, onCreateView inflates the notice layout, and onViewCreated triggers
 * onViewChanged, which binds every view field and then calls afterViews to start the fetch.
 * onDestroyView clears those fields again. FragmentBuilder_ stores the ID and NoticeData under the
 * keys injectFragmentArguments_ reads back, and the errorToast overrides move toasts onto the UI
 * thread.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.NoticeData;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoticeSecondLevelFragment_
    extends NoticeSecondLevelFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys must equal the literal keys used by FragmentBuilder_ below.
     */
    public final static String M_INFORMATION_ID_ARG = "mInformationId";
    public final static String M_NOTICE_DATA_ARG = "mNoticeData";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only while init_ runs, so registerOnViewChangedListener
        // attaches this fragment to its own notifier; the previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups then return null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, the notice layout is inflated without attaching it
        // to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_notice_second_level, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields lets callbacks that arrive after the view is gone detect it, as the
        // image callback's null check does.
        contentView_ = null;
        mNoticeHeadMessage = null;
        mPostedDateText = null;
        mTopMessage = null;
        mEndMessage = null;
        mImagePhoto = null;
        mNoticeButton = null;
        mQuestionnaireButtons = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected in onCreate, before any view exists, so afterViews already sees
        // the passed ID.
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists; in this code that is the only path to
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mNoticeHeadMessage = ((TextView) hasViews.internalFindViewById(R.id.noticeHeadMessage));
        mPostedDateText = ((TextView) hasViews.internalFindViewById(R.id.postedDateText));
        mTopMessage = ((TextView) hasViews.internalFindViewById(R.id.topMessage));
        mEndMessage = ((TextView) hasViews.internalFindViewById(R.id.endMessage));
        mImagePhoto = ((ImageView) hasViews.internalFindViewById(R.id.imagePhoto));
        mNoticeButton = hasViews.internalFindViewById(R.id.noticeButton);
        mQuestionnaireButtons = hasViews.internalFindViewById(R.id.questionnaireButtons);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(M_INFORMATION_ID_ARG)) {
                mInformationId = args_.getString(M_INFORMATION_ID_ARG);
            }
            if (args_.containsKey(M_NOTICE_DATA_ARG)) {
                // An injected NoticeData is what gets drawn if the fetch returns empty arrays.
                mNoticeData = ((NoticeData) args_.getSerializable(M_NOTICE_DATA_ARG));
            }
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Posts to the UI thread with no delay, so the answer callback can raise toasts whatever
        // thread it runs on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NoticeSecondLevelFragment_.super.errorToast(response);
            }
        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NoticeSecondLevelFragment_.super.errorToast(response);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NoticeSecondLevelFragment>
    {


        @Override
        public NoticeSecondLevelFragment build() {
            // build always creates this subclass with the collected arguments attached, so the
            // injection and view binding above take effect.
            NoticeSecondLevelFragment_ fragment_ = new NoticeSecondLevelFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mInformationId(String mInformationId) {
            args.putString("mInformationId", mInformationId);
            return this;
        }

        public FragmentBuilder_ mNoticeData(NoticeData mNoticeData) {
            args.putSerializable("mNoticeData", mNoticeData);
            return this;
        }

    }

}
