/*
 * Subclass that carries out PhotoListFragment's annotations. It inflates the list layout, binds
 * the list area, the scroll view, the download action layout, two buttons and three checkboxes,
 * and then calls afterViews. The notifier handling in onCreate has the same order as in
 * PhotoDownloadFragment_, except that no arguments are read. errorToast and drawPhotoList are
 * posted to the UI thread, so background callers can use them.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.ContentsData;
import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.views.ObservableScrollView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhotoListFragment_
    extends PhotoListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and the superclass onCreate run. Registering
        // this instance in init_ is what later leads to onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so lookups before onCreateView or after onDestroyView
        // yield null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only if the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_photo_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view is cleared together, so no field keeps a view from the destroyed
        // hierarchy. The next onViewChanged assigns them all again.
        contentView_ = null;
        mPhotoAddArea = null;
        mPhotoListScroll = null;
        mPhotoDownloadActionBtnLayout = null;
        mGoDownloadContents = null;
        mCancelDownloadContents = null;
        mCheckbox00 = null;
        mCheckbox01 = null;
        mCheckbox02 = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        // No arguments are injected here, because this builder has no argument setters.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged, which binds the views and runs afterViews each time the view is
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PhotoListFragment_.FragmentBuilder_ builder() {
        return new PhotoListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup casts to the expected widget type, so an id bound to another type in the
        // layout throws ClassCastException.
        mPhotoAddArea = ((ViewGroup) hasViews.internalFindViewById(R.id.photoListArea));
        mPhotoListScroll = ((ObservableScrollView) hasViews.internalFindViewById(R.id.photoListScroll));
        mPhotoDownloadActionBtnLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.photo_download_action_button_layout));
        mGoDownloadContents = ((Button) hasViews.internalFindViewById(R.id.go_download_contents));
        mCancelDownloadContents = ((Button) hasViews.internalFindViewById(R.id.cancel_download_contents));
        mCheckbox00 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox00));
        mCheckbox01 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox01));
        mCheckbox02 = ((CheckBox) hasViews.internalFindViewById(R.id.checkbox02));
        // Called only after all eight fields are assigned, so afterViews can use any of them.
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // Posted with delay 0 through UiThreadExecutor. The parent's toast runs inside the task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PhotoListFragment_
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
                PhotoListFragment_
                    .super
                    .errorToast(response);
            }
        }, 0);
    }

    /**
     * The parent's drawing runs in a UI-thread task, so it may run after this call has returned.
     * The three arguments are final so the task can capture them.
     */
    @Override
    void drawPhotoList(final ArrayList<ContentsData> albumDataList, final ContentsData lastAlbumData, final boolean isClear) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PhotoListFragment_
                    .super
                    .drawPhotoList(albumDataList, lastAlbumData, isClear);
            }
        }, 0);
    }

    /**
     * Has no argument setters. build attaches the inherited args bundle to a new
     * PhotoListFragment_.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PhotoListFragment_.FragmentBuilder_, PhotoListFragment>
    {


        @Override
        public PhotoListFragment build() {
            PhotoListFragment_ fragment_ = new PhotoListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
