/*
 * Extends ContactUsFragment and connects it to the AndroidAnnotations view lifecycle. In onCreate
 * it temporarily installs its own OnViewChangedNotifier while init_ fills mPreference, mInflater
 * and mInputMethodManager and registers this fragment as a listener. onViewCreated then fires the
 * notifier, so onViewChanged binds the two EditText fields from fragment_contact_us and only after
 * that calls afterViews. onDestroyView clears those references again. Instances come from
 * builder(), and both errorToast overloads forward to the base class on the main thread.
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

public final class ContactUsFragment_
    extends ContactUsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so that registerOnViewChangedListener
        // attaches this fragment to its own notifier. The previous notifier is restored
        // afterwards, so fragments created later are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This returns null before onCreateView has run and after onDestroyView, so lookups made
        // outside that window find nothing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the base class takes priority; the layout is inflated only when the base
        // supplies none. The false flag leaves attaching to the container to the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_us, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this point mTitleEdit and mTextEdit are null until the next onViewChanged, so
        // nothing should read them between view destruction and recreation.
        contentView_ = null;
        mTitleEdit = null;
        mTextEdit = null;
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

    public static ContactUsFragment_.FragmentBuilder_ builder() {
        return new ContactUsFragment_.FragmentBuilder_();
    }

    /**
     * This is called through the notifier from onViewCreated, so contentView_ is set and both
     * lookups search the inflated layout.
     */
    public void onViewChanged(HasViews hasViews) {
        mTitleEdit = ((EditText) hasViews.internalFindViewById(R.id.titleEdit));
        mTextEdit = ((EditText) hasViews.internalFindViewById(R.id.textEdit));
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // The base toast is posted to the main thread with zero delay, which lets ConnectionApi
        // callbacks running off the UI thread call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactUsFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        // This is the same main-thread forwarding for the overload that takes an int.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactUsFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactUsFragment_.FragmentBuilder_, ContactUsFragment>
    {


        @Override
        public ContactUsFragment build() {
            // build returns this subclass, so the lifecycle wiring above applies; args holds
            // whatever arguments were set on the builder.
            ContactUsFragment_ fragment_ = new ContactUsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
