/*
 * Subclass of TrimmingFragment that ties it into the fragment lifecycle with AndroidAnnotations
 * helpers and carries the photo argument. The builder stores the bitmap under M_PHOTO_ARG;
 * onCreate installs this fragment's notifier, and init_ copies the argument into mPhoto before
 * super.onCreate. onViewCreated fires the notifier, so onViewChanged binds both buttons and the
 * crop view and then calls afterViews, which needs mPhoto already set. onDestroyView nulls the
 * bound views, and error toasts are reposted to the UI thread.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.isseiaoki.simplecropview.CropImageView;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TrimmingFragment_
        extends TrimmingFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder setter and injectFragmentArguments_; both sides must use
     * this same key.
     */
    public static final String M_PHOTO_ARG = "mPhoto";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ attach here;
        // the previous one is restored once super.onCreate returns.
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
        // The trimming layout is inflated only when the superclass returns no view, unattached,
        // for the framework to add.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_trimming, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared with the view so no reference to the old hierarchy remains.
        mTrimmingCloseButton = null;
        mTrimmingOkButton = null;
        mCropImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read here, during onCreate, so mPhoto is set before the view exists and
        // afterViews can display it.
        injectFragmentArguments_();
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static TrimmingFragment_.FragmentBuilder_ builder() {
        return new TrimmingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All three views must be bound before afterViews, which sets listeners on them and loads
        // the photo.
        mTrimmingCloseButton = hasViews.internalFindViewById(R.id.trimmingCloseButton);
        mTrimmingOkButton = hasViews.internalFindViewById(R.id.trimmingOkButton);
        mCropImageView = ((CropImageView) hasViews.internalFindViewById(R.id.trimmingView));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no photo key, mPhoto keeps its previous value, null on a new
        // instance.
        if (args_!= null) {
            if (args_.containsKey(M_PHOTO_ARG)) {
                mPhoto = ((Bitmap) args_.getParcelable(M_PHOTO_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<TrimmingFragment_.FragmentBuilder_, TrimmingFragment>
    {


        @Override
        public TrimmingFragment build() {
            // Always creates this subclass so argument injection and view binding run.
            TrimmingFragment_ fragment_ = new TrimmingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the bitmap as a Parcelable under M_PHOTO_ARG and returns the builder for
         * chaining.
         */
        public TrimmingFragment_.FragmentBuilder_ mPhoto(Bitmap mPhoto) {
            args.putParcelable(M_PHOTO_ARG, mPhoto);
            return this;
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
                TrimmingFragment_.super.errorToast(response);
            }

        }, 0);

    }

    @Override
    protected void errorToast(final int response) {
        // Same reposting as the String variant, for a string resource id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TrimmingFragment_.super.errorToast(response);
            }

        }, 0);

    }

}
