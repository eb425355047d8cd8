/*
 * Wires SamplePhotoFragment into the fragment lifecycle and delivers its photo argument.
 * builder().mPhoto(bitmap).build() stores the bitmap in the arguments under M_PHOTO_ARG. onCreate
 * reads it into mPhoto along with the preferences and system services. Once the view exists,
 * onViewChanged binds the close button and the pinch view and calls afterViews. onDestroyView
 * drops the view references after the base class has recycled the displayed bitmap.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.views.PinchImageView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SamplePhotoFragment_
    extends SamplePhotoFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's mPhoto setter and injectFragmentArguments_.
     */
    public final static String M_PHOTO_ARG = "mPhoto";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier only around init_ ties the registration to this instance's
        // notifier. Arguments are injected in the same step, so mPhoto is ready before any view
        // callback.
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
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sample_photo, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base class runs first because it still reads mSamplePhoto to recycle its bitmap; the
        // fields are nulled after it returns.
        super.onDestroyView();
        contentView_ = null;
        mPhotoCloseButton = null;
        mSamplePhoto = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SamplePhotoFragment_.FragmentBuilder_ builder() {
        return new SamplePhotoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views must be bound before afterViews attaches the close listener and sets the
        // image.
        mPhotoCloseButton = hasViews.internalFindViewById(R.id.photoCloseButton);
        mSamplePhoto = ((PinchImageView) hasViews.internalFindViewById(R.id.samplePhoto));
        afterViews();
    }

    /**
     * Leaves mPhoto null when there are no arguments or the key is absent.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(M_PHOTO_ARG)) {
                mPhoto = ((Bitmap) args.getParcelable(M_PHOTO_ARG));
            }
        }
    }

    /**
     * Both errorToast overloads run the base toast on the UI thread with no delay, so callers on
     * any thread can use them.
     */
    @Override
    protected void errorToast(final String response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SamplePhotoFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                SamplePhotoFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder< FragmentBuilder_ , SamplePhotoFragment >
    {


        @Override
        public SamplePhotoFragment build() {
            SamplePhotoFragment_ fragment_ = new SamplePhotoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the bitmap as a Parcelable under M_PHOTO_ARG, so the photo travels inside the
         * fragment's arguments bundle.
         */
        public SamplePhotoFragment_.FragmentBuilder_ mPhoto(Bitmap mPhoto) {
            args.putParcelable(M_PHOTO_ARG, mPhoto);
            return this;
        }

    }

}
