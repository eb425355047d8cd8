/*
 * Fills ContactListFragment's fields and views in step with the fragment lifecycle. onCreate sets
 * the preference, inflater and input-method manager, and registers this object on its own
 * notifier. onCreateView supplies the layout, and onViewCreated fires that notifier, so
 * onViewChanged binds the list area and see-more button and only then calls afterViews.
 * onDestroyView clears those references so that late server callbacks find null and stop.
 * Instances come from builder(), which attaches the arguments.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactListFragment_ extends ContactListFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in while init_ runs so that the listener
        // registration lands on it, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so lookups then return
        // null instead of throwing.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment_contact_list layout is used only when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The list callbacks check mContactListArea, and visibilitySeeMoreButton checks
        // mSeeMoreButton, before touching views.
        mContactListArea = null;
        mSeeMoreButton = null;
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
        // This runs after super so the view exists, and it triggers onViewChanged on this object.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactListFragment_.FragmentBuilder_ builder() {
        return new ContactListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mContactListArea = ((ViewGroup) hasViews.internalFindViewById(R.id.contactListArea));
        mSeeMoreButton = hasViews.internalFindViewById(R.id.seeMoreButton);
        // afterViews comes after binding because it uses mSeeMoreButton at once.
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // The toast is posted to the UI thread with no delay, so callers may invoke it from any
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactListFragment_.super.errorToast(response);
            }
        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactListFragment_.super.errorToast(response);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ContactListFragment> {

        @Override
        public ContactListFragment build() {
            ContactListFragment_ fragment_ = new ContactListFragment_();
            // args holds whatever was put on the builder before build.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
