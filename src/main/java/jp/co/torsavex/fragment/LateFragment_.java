/*
 * Subclass that gives LateFragment its layout, its injected fields and its view binding. onCreate
 * installs this class's own notifier while init_ sets up the preference and system services and
 * registers the fragment as a listener. onViewCreated then fires that notifier, which binds
 * lateSpinner and calls afterViews. onDestroyView drops the view references, and the errorToast
 * overrides move toasts onto the UI thread. builder is the way to create an instance with
 * arguments.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LateFragment_
    extends LateFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in makes registerOnViewChangedListener inside init_ attach this
        // fragment to onViewChangedNotifier_; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so lookups only work while a
        // view exists.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_late only when the superclass returned no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(jp.co.torsavex.R.layout.fragment_late, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view and spinner references so the destroyed view hierarchy is no longer
        // held; onViewChanged binds them again for the next view.
        contentView_ = null;
        mLateSpinner = null;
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
        // Fires onViewChanged, so afterViews runs only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LateFragment_.FragmentBuilder_ builder() {
        return new LateFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mLateSpinner = ((Spinner) hasViews.internalFindViewById(jp.co.torsavex.R.id.lateSpinner));
        afterViews();
    }

    protected void errorToast(final java.lang.String response) {
        // Passes the call to the superclass on the UI thread with no delay, so the network
        // callback can call it from any thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LateFragment_.super.errorToast(response);
            }

        }
        , 0L);
    }

    protected void errorToast(final int response) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LateFragment_.super.errorToast(response);
            }

        }
        , 0L);
    }

    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<LateFragment_.FragmentBuilder_, LateFragment>
    {


        @Override
        public LateFragment build() {
            // Gives the new instance the argument bundle that was filled through the builder.
            LateFragment_ fragment_ = new LateFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
