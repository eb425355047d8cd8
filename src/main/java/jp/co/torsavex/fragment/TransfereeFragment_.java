/*
 * Subclass of TransfereeFragment that ties it into the fragment lifecycle with AndroidAnnotations
 * helpers. onCreate prepares preferences and system services and registers for view events;
 * onCreateView supplies the transferee layout; onViewCreated fires the notifier, so onViewChanged
 * binds the two selection areas and calls afterViews, which starts the family list request.
 * onDestroyView nulls those areas, which the family list callback checks before drawing. Error
 * toasts are reposted to the UI thread.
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

public final class TransfereeFragment_
        extends TransfereeFragment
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
        // Swapping in this instance's notifier makes the registration inside init_ attach here;
        // the previous one is restored afterwards, and init_ finishes before super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, or after it is destroyed, every lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Only when the superclass returns no view is the layout inflated, unattached, for the
        // framework to add.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_transferee, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling these lets the family list callback detect that the view has gone and skip
        // drawing.
        mNowTransfereeSelectArea = null;
        mTransfereeSelectArea = null;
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

    public static TransfereeFragment_.FragmentBuilder_ builder() {
        return new TransfereeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both areas must be bound before afterViews, since the reply draws into them.
        mNowTransfereeSelectArea = ((ViewGroup) hasViews.internalFindViewById(R.id.selectNowTransfereeArea));
        mTransfereeSelectArea = ((ViewGroup) hasViews.internalFindViewById(R.id.transfereeSelectArea));
        afterViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<TransfereeFragment_.FragmentBuilder_, TransfereeFragment>
    {


        @Override
        public TransfereeFragment build() {
            // Always creates this subclass so the lifecycle wiring runs, passing the builder's
            // arguments.
            TransfereeFragment_ fragment_ = new TransfereeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    protected void errorToast(final String response) {
        // Runs the superclass toast on the UI thread with zero delay, because network callbacks
        // call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TransfereeFragment_.super.errorToast(response);
            }

        }, 0);

    }

    @Override
    protected void errorToast(final int response) {
        // Same reposting as the String variant, for a string resource id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TransfereeFragment_.super.errorToast(response);
            }

        }, 0);

    }

}
