/*
 * Extends DetailFragment and connects it to the AndroidAnnotations view lifecycle. onCreate
 * installs this fragment's own notifier while init_ sets mPreference, mInflater and
 * mInputMethodManager and registers the listener, then restores the previous notifier. No fields
 * are bound from the fragment_detail layout: onViewChanged only calls afterViews, and
 * initDetailMenu finds its buttons through the activity instead. Instances come from builder(),
 * and error toasts are routed to the main thread.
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

public final class DetailFragment_
    extends DetailFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to whichever notifier is current, so it must run while
        // this fragment's own notifier is installed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This returns null when there is no content view, before creation or after destruction.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_detail is inflated only when the base class returns no view, and it is not
        // attached to the container here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root is cleared, since no views are bound to fields here; views from earlier
        // runs stay in mViews until initDetailMenu clears that list again.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DetailFragment_.FragmentBuilder_ builder() {
        return new DetailFragment_.FragmentBuilder_();
    }

    /**
     * This runs from onViewCreated, after the fragment's view has been created, so initDetailMenu
     * is never reached before the view exists.
     */
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // The base toast is posted to the main thread with no delay, so callers off the UI thread
        // can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DetailFragment_.super.errorToast(response);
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
                DetailFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DetailFragment_.FragmentBuilder_, DetailFragment>
    {


        @Override
        public DetailFragment build() {
            // Returning this subclass ensures init_ and the notifier wiring run; args carries the
            // builder's arguments.
            DetailFragment_ fragment_ = new DetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
