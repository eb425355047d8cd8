/*
 * Wires PointBuyFragment into the fragment lifecycle. onCreate assigns the preferences, inflater
 * and input-method manager and registers for view notifications. onCreateView supplies the
 * fragment_point_buy layout. onViewCreated then triggers onViewChanged, which binds pointListArea
 * and calls afterViews. onDestroyView clears the bound views, so a reply that arrives later finds
 * a null list area. Instances come from builder().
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

public final class PointBuyFragment_
    extends PointBuyFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ runs, so that registerOnViewChangedListener
        // registers this fragment with its own notifier; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after it is destroyed.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the fixed layout when the superclass creates no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_point_buy, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // With the list area nulled, the reply callback skips drawing once the view is gone.
        mPointListArea = null;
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

    public static PointBuyFragment_.FragmentBuilder_ builder() {
        return new PointBuyFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The list area must be bound before afterViews, because the reply to its request draws
        // into that area.
        mPointListArea = ((ViewGroup) hasViews.internalFindViewById(R.id.pointListArea));
        afterViews();
    }

    /**
     * Both errorToast overloads post the base toast to the UI thread with no delay, so they can be
     * called from any thread.
     */
    @Override
    protected void errorToast(final String response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PointBuyFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PointBuyFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder< FragmentBuilder_ , PointBuyFragment >
    {


        /**
         * Returns a PointBuyFragment_ carrying the arguments the builder collected.
         */
        @Override
        public PointBuyFragment build() {
            PointBuyFragment_ fragment_ = new PointBuyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
