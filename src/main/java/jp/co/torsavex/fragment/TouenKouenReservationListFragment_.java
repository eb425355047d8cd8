/*
 * Subclass of TouenKouenReservationListFragment that ties it into the fragment lifecycle with
 * AndroidAnnotations helpers. onCreate prepares preferences and system services and registers this
 * object for view events. onCreateView supplies the reservation list layout, and onViewCreated
 * fires the notifier, so onViewChanged binds the list container and calls afterViews.
 * onDestroyView clears the cached views, and error toasts are reposted to the UI thread.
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

public final class TouenKouenReservationListFragment_
        extends TouenKouenReservationListFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; listeners registered while it is the current static notifier are
     * called once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped to this instance's, so the registration inside
        // init_ attaches here, then restored so other components are unaffected; init_ runs before
        // super.onCreate, so its fields are already set there.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the superclass returns no view; it is not attached to
        // the container here because the framework attaches the returned view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_touen_kouen_reservation_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with the view so nothing holds the old hierarchy once it is destroyed.
        mReservationList = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TouenKouenReservationListFragment_.FragmentBuilder_ builder() {
        return new TouenKouenReservationListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mReservationList = ((ViewGroup) hasViews.internalFindViewById(R.id.reservationList));
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<TouenKouenReservationListFragment_.FragmentBuilder_, TouenKouenReservationListFragment>
    {


        @Override
        public TouenKouenReservationListFragment build() {
            TouenKouenReservationListFragment_ fragment_ = new TouenKouenReservationListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    /**
     * Runs the superclass toast on the UI thread with zero delay, so callers on background threads
     * can use it.
     */
    @Override
    protected void errorToast(final String response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TouenKouenReservationListFragment_.super.errorToast(response);
            }

        }, 0);

    }

    @Override
    protected void errorToast(final int response) {
        // Same reposting as the String variant, for a string resource id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TouenKouenReservationListFragment_.super.errorToast(response);
            }

        }, 0);

    }

}
