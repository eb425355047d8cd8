/*
 * Supplies NoticeFragment with its preference, inflater and input-method fields, inflates
 * fragment_notice, and binds the two tag images, the title and the list area before running
 * afterViews. Binding is driven by an OnViewChangedNotifier: onCreate registers this fragment on
 * it and onViewCreated fires it. As a result, afterViews and its first API request run only once
 * the view exists. onDestroyView first runs NoticeFragment's teardown, which unregisters from
 * EventBus, and then nulls the bound views; instances are created through builder().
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
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NoticeFragment_
    extends NoticeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's own notifier around init_ makes
        // registerOnViewChangedListener attach to it. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The root is null until onCreateView and again after onDestroyView, so onViewChanged run
        // at those times would bind null views.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_notice, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        mEmergencyNoticeTag = null;
        mNurserySchoolNoticeTag = null;
        mNoticeTitle = null;
        // A null mNoticeListArea is what makes a late API reply skip its redraw.
        mNoticeListArea = null;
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

    public static NoticeFragment_ .FragmentBuilder_ builder() {
        return new NoticeFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mEmergencyNoticeTag = ((ImageView) hasViews.internalFindViewById(R.id.emergencyNoticeTag));
        mNurserySchoolNoticeTag = ((ImageView) hasViews.internalFindViewById(R.id.nurserySchoolNoticeTag));
        mNoticeTitle = ((TextView) hasViews.internalFindViewById(R.id.noticeTitle));
        mNoticeListArea = ((ViewGroup) hasViews.internalFindViewById(R.id.noticeListArea));
        // All four views must be bound before afterViews, which sets their listeners, images and
        // title immediately.
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // Runs the parent's toast on the main thread with no delay, so callers on other threads
        // can use it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NoticeFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NoticeFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NoticeFragment_ .FragmentBuilder_, NoticeFragment>
    {


        @Override
        public NoticeFragment build() {
            // The arguments collected by the builder become the fragment's arguments, and the
            // instance is returned as the NoticeFragment type.
            NoticeFragment_ fragment_ = new NoticeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
