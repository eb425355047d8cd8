/*
 * Concrete BasisFragment created through builder(). In onCreate it fills the inflater, input
 * method manager and preference fields from the host activity before the base onCreate runs. It
 * keeps the created content view so view lookups work between onCreateView and onDestroyView, and
 * the view-change notifier fires once the view exists. Both errorToast forms are moved onto the UI
 * thread through UiThreadExecutor.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BasisFragment_ extends BasisFragment implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current while init_ and the base onCreate run, and the
        // previous one is put back afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView has cleared the view.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference after the view is destroyed keeps lookups from reaching a stale
        // hierarchy.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is available here because onCreate runs after onAttach.
        mPreference = new Preference_(getActivity());
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    protected void errorToast(final String response) {
        // The base toast runs on the main thread with zero delay, so errorToast can be called from
        // a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BasisFragment_.super.errorToast(response);
            }
        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The base int form calls errorToast(String), which dispatches back to the
                // override above, so this path passes through the executor twice.
                BasisFragment_.super.errorToast(response);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BasisFragment> {

        @Override
        public BasisFragment build() {
            BasisFragment_ fragment_ = new BasisFragment_();
            // args is the Bundle the builder collected, and it becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
