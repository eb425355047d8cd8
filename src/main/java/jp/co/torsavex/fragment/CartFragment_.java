/*
 * Connects CartFragment to its layout, views and services across the fragment lifecycle. During
 * onCreate, init_ creates the preference and system services and registers this instance on its
 * own notifier. When onViewCreated fires the notifier, onViewChanged looks up eight views in
 * fragment_cart, stores them in the inherited fields and then calls afterView. onDestroyView
 * clears those fields again. Both errorToast overloads hand the parent's toast to the UI thread,
 * and builder() creates instances that carry an argument bundle.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CartFragment_
    extends CartFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_ and fires it once, from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view searched by internalFindViewById. It is null before onCreateView and again after
     * onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, registerOnViewChangedListener in init_ adds this
        // fragment to it. Restoring the previous notifier afterwards keeps other instances'
        // registrations out of it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a root view every lookup yields null, so fields assigned in that state would be
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence. Otherwise fragment_cart is inflated with
        // attachToRoot false, because the fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_cart, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references into the destroyed hierarchy; the next onViewChanged fills these fields
        // again.
        contentView_ = null;
        mCartArea = null;
        mTotalPoint = null;
        mLostInfoArea = null;
        mValidPointText1 = null;
        mValidPointText3 = null;
        photoBuyView = null;
        mCartActivePointTextView = null;
        mCartActivePointLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so these fields are already set when the parent's onCreate
        // runs; it needs an attached activity.
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means afterView sees the parent's view setup already
        // done.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CartFragment_.FragmentBuilder_ builder() {
        return new CartFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is missing from the inflated view, and the cast
        // passes that null through.
        mCartArea = ((ViewGroup) hasViews.internalFindViewById(R.id.cartArea));
        mTotalPoint = ((TextView) hasViews.internalFindViewById(R.id.total_point_text));
        mLostInfoArea = ((RelativeLayout) hasViews.internalFindViewById(R.id.point_lost_description));
        mValidPointText1 = ((TextView) hasViews.internalFindViewById(R.id.valid_point_text1));
        mValidPointText3 = ((TextView) hasViews.internalFindViewById(R.id.valid_point_text3));
        photoBuyView = ((ImageView) hasViews.internalFindViewById(R.id.photo_buy));
        mCartActivePointTextView = ((TextView) hasViews.internalFindViewById(R.id.active_point_textView));
        mCartActivePointLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.cart_active_point_layout));
        // Called only after all eight fields are assigned, so afterView can use any of them.
        afterView();
    }

    @Override
    protected void errorToast(final String response) {
        // Runs the parent's toast on the UI thread with no delay, so this method can be called
        // from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CartFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CartFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CartFragment_.FragmentBuilder_, CartFragment>
    {


        @Override
        public CartFragment build() {
            CartFragment_ fragment_ = new CartFragment_();
            // Attaches the bundle collected by the builder before anyone receives the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
