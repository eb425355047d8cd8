/*
 * Binds the settings screen's views and lifecycle around SettingFragment, using the
 * AndroidAnnotations view notifier. onCreate makes this fragment's notifier current while init_
 * creates the preferences and registers this fragment as its listener, then restores the previous
 * notifier. After the view is created, onViewCreated notifies, and onViewChanged looks up each
 * view by ID and calls afterViews; onDestroyView clears the references again. Both errorToast
 * overloads post the parent's toast to the UI thread.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingFragment_
    extends SettingFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so it must run between the
        // two replaceNotifier calls. init_ also runs before super.onCreate, so mPreference and the
        // system services are already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup outside that span
        // finds no view.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_setting layout is inflated only when the parent's onCreateView returns no
        // view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the view fields drops the references to the old view hierarchy; onViewChanged
        // binds fresh ones for the next view.
        mSettingMailAddlesChangeButton = null;
        mCheckMailAddles = null;
        mSettingPassWordChangeButton = null;
        mNoticeSwitch = null;
        mUrgentNoticeSwitch = null;
        mPushArea = null;
        mDeleteClipButton = null;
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
        // Binding happens here, after the view exists, so internalFindViewById has a contentView_
        // to search.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingFragment_.FragmentBuilder_ builder() {
        return new SettingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mSettingMailAddlesChangeButton = hasViews.internalFindViewById(R.id.settingMailAddlesChangeButton);
        mCheckMailAddles = hasViews.internalFindViewById(R.id.checkMailAddles);
        mSettingPassWordChangeButton = hasViews.internalFindViewById(R.id.settingPassWordChangeButton);
        mNoticeSwitch = hasViews.internalFindViewById(R.id.noticeSwitch);
        mUrgentNoticeSwitch = hasViews.internalFindViewById(R.id.urgentNoticeSwitch);
        mPushArea = hasViews.internalFindViewById(R.id.pushArea);
        mDeleteClipButton = hasViews.internalFindViewById(R.id.deleteClipButton);
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // The toast runs as a task posted to the UI thread with no delay, so callers on other
        // threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingFragment_.FragmentBuilder_, SettingFragment>
    {


        /**
         * Creates the subclass so that the bindings above apply; the builder's arguments are
         * passed on unchanged.
         */
        @Override
        public SettingFragment build() {
            SettingFragment_ fragment_ = new SettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
