/*
 * Subclass that carries out PhotoDownloadFragment's annotations. It copies the arguments into
 * fields, inflates the layout, binds the two views and calls afterView. It also supplies a builder
 * that packs the arguments into a Bundle. In onCreate it makes its own OnViewChangedNotifier
 * current while init_ registers this instance. Once the view exists, onViewCreated fires
 * onViewChanged, which binds the views and only then runs afterView. errorToast calls are
 * redirected to the UI thread.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.ContentsData;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoDownloadFragment_
    extends PhotoDownloadFragment
    implements HasViews, OnViewChangedListener
{

    public static final String IMAGE_DATE_ARG = "imageDate";
    public static final String M_CONTENTS_DATA_ARG = "mContentsData";
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, the registerOnViewChangedListener call in init_ attaches
        // to it. The previous notifier is restored afterwards. init_ runs first so that
        // preferences and arguments are set before the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept. Otherwise the layout is inflated without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_photo_download, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed view hierarchy go, and internalFindViewById then
        // returns null. The next onCreateView and onViewChanged bind them again.
        contentView_ = null;
        imageView = null;
        mDetailPhotoTitle = null;
    }

    private void init_(Bundle savedInstanceState) {
        // afterView needs mPreference to build the contents query.
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The arguments are injected during onCreate, so they are in place before afterView runs.
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This leads to onViewChanged, so afterView, and with it both network requests, runs again
        // each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoDownloadFragment_.FragmentBuilder_ builder() {
        return new PhotoDownloadFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = hasViews.internalFindViewById(R.id.detailPhoto);
        mDetailPhotoTitle = ((TextView) hasViews.internalFindViewById(R.id.detailPhotoTitle));
        // Runs after both views are assigned, because afterView sets the title text and loads into
        // imageView.
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or key leaves the field at its default, which is null for both fields.
        if (args!= null) {
            if (args.containsKey("mContentsData")) {
                mContentsData = ((ContentsData) args.getSerializable("mContentsData"));
            }
            if (args.containsKey("imageDate")) {
                imageDate = args.getString("imageDate");
            }
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Posted through UiThreadExecutor with delay 0, so callers on other threads can use it.
        // The parent's version runs inside the task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PhotoDownloadFragment_
                    .super
                    .errorToast(response);
            }
        }, 0);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PhotoDownloadFragment_
                    .super
                    .errorToast(response);
            }
        }, 0);
    }

    /**
     * Collects the arguments into the inherited args bundle. build returns this subclass, so the
     * wiring above applies.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PhotoDownloadFragment_.FragmentBuilder_, PhotoDownloadFragment>
    {


        @Override
        public PhotoDownloadFragment build() {
            PhotoDownloadFragment_ fragment_ = new PhotoDownloadFragment_();
            // The bundle is attached before the fragment is added, so init_ can read it in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PhotoDownloadFragment_.FragmentBuilder_ mContentsData(ContentsData mContentsData) {
            args.putSerializable("mContentsData", mContentsData);
            return this;
        }

        public PhotoDownloadFragment_.FragmentBuilder_ imageDate(String imageDate) {
            args.putString("imageDate", imageDate);
            return this;
        }

    }

}
