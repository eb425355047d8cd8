/*
 * Connects ContactFragment to the fragment_contact layout and its services across the fragment
 * lifecycle. During onCreate, init_ creates the preference, inflater and input method manager and
 * registers this instance on a private notifier. After onViewCreated fires that notifier,
 * onViewChanged assigns the title and three area views and then calls afterViews. onDestroyView
 * clears those four fields and the root view. Both errorToast overloads forward to the parent on
 * the UI thread, and builder() returns a builder whose build attaches the collected arguments.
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

public final class ContactFragment_
    extends ContactFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the single listener registered in init_; notifyViewChanged in onViewCreated triggers
     * it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current only for init_, so the registration lands here and the
        // previous notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; otherwise fragment_contact is inflated unattached for the
        // fragment manager to attach.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed hierarchy; onViewChanged assigns these fields again when a new
        // view is created.
        contentView_ = null;
        mTitle = null;
        mPostArea = null;
        mAbsenceContactArea = null;
        mOtherArea = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Done before super.onCreate, so the parent's onCreate can already use these inherited
        // fields.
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

    public static ContactFragment_.FragmentBuilder_ builder() {
        return new ContactFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The result type is inferred from each field, so a field whose type does not match the
        // view with that id fails at assignment.
        mTitle = hasViews.internalFindViewById(R.id.contactTitle);
        mPostArea = hasViews.internalFindViewById(R.id.contactPostArea);
        mAbsenceContactArea = hasViews.internalFindViewById(R.id.absenceContactArea);
        mOtherArea = hasViews.internalFindViewById(R.id.contactOtherArea);
        // Runs after all four fields are set, so afterViews may use any of them.
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // Hands the parent's toast to the UI thread with no delay, so a background caller can show
        // errors.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactFragment_.FragmentBuilder_, ContactFragment>
    {


        @Override
        public ContactFragment build() {
            ContactFragment_ fragment_ = new ContactFragment_();
            // The bundle gathered by the builder becomes this fragment's arguments before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
