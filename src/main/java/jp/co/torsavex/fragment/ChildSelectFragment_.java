/*
 * Connects ChildSelectFragment to the fragment_child_select layout and its services. During
 * onCreate, init_ creates the preference, layout inflater and input method manager and registers
 * this instance on its own notifier. After onViewCreated fires that notifier, onViewChanged stores
 * the two row containers and calls afterViews, which sends the first pupil-list request.
 * onDestroyView clears the containers, so a pupil-list reply that arrives later finds
 * mChildSelectArea null and skips rebuilding.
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

public final class ChildSelectFragment_
    extends ChildSelectFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered in init_ and fires it once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers the fragment, then restores the
        // previous one so other instances register elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no root view, lookups return null, and the parent's callback treats a null area as
        // having no view.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment_child_select layout is inflated only if the parent supplies no view;
        // attachToRoot stays false because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_child_select, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing both containers stops a late reply from redrawing rows into a destroyed
        // hierarchy.
        mNowChildSelectArea = null;
        mChildSelectArea = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Set before super.onCreate, so the inherited preference and inflater fields are ready
        // when the parent's onCreate runs.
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

    public static ChildSelectFragment_.FragmentBuilder_ builder() {
        return new ChildSelectFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mNowChildSelectArea = ((ViewGroup) hasViews.internalFindViewById(R.id.selectNowChildArea));
        mChildSelectArea = ((ViewGroup) hasViews.internalFindViewById(R.id.childSelectArea));
        // Both containers are assigned before afterViews starts the request whose reply fills
        // them.
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // Runs the parent's toast on the UI thread, so callers on background threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChildSelectFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ChildSelectFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChildSelectFragment_.FragmentBuilder_, ChildSelectFragment>
    {


        @Override
        public ChildSelectFragment build() {
            ChildSelectFragment_ fragment_ = new ChildSelectFragment_();
            // The builder's argument bundle is attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
