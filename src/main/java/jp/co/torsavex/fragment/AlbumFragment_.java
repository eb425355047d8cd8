/*
 * Subclass that ties AlbumFragment to the fragment_album layout and to the UI thread. The
 * lifecycle order matches AbsenceContactFragment_: init_ during onCreate builds mPreference and
 * obtains the system services, and onCreateView keeps or inflates the view. onViewCreated then
 * leads to onViewChanged, which looks up the album, paging and point views before calling
 * afterViews, and onDestroyView nulls them all. Both errorToast overloads and the three draw
 * methods are overridden only to pass the parent's work to UiThreadExecutor. That way drawing and
 * toasts run on the UI thread whichever thread calls them.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.AlbumData;
import jp.co.torsavex.entity.ContentsData;
import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.views.ObservableScrollView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlbumFragment_
    extends AlbumFragment
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap around init_ attaches this fragment to its own notifier and then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null when no view exists, before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only when the parent's onCreateView returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_album, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, so AlbumFragment's own onDestroyView still sees the fields. Clearing
        // them means the fragment no longer refers to the destroyed view tree.
        contentView_ = null;
        mListTag = null;
        mFavoriteTag = null;
        mFavoriteButtonArea = null;
        mAlbumContainer = null;
        mAlbumAddArea = null;
        mAlbumScroll = null;
        mPhotoMaxView = null;
        mPointTextView = null;
        mValidPointTextView = null;
        mValidPointDateTextView = null;
        mLostPointView = null;
        mPointBuyImageView = null;
        mRecommendText = null;
        mPreviousContainer = null;
        mNextContainer = null;
        mPageContainer = null;
        mPreviousText = null;
        mNextText = null;
    }

    private void init_(Bundle savedInstanceState) {
        // No argument-injection step runs here, matching the builder, which adds no argument
        // setters.
        this.mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
    public void onViewChanged(HasViews hasViews) {
        mListTag = ((ImageView) hasViews.internalFindViewById(R.id.listTag));
        mFavoriteTag = ((ImageView) hasViews.internalFindViewById(R.id.favoriteTag));
        mFavoriteButtonArea = hasViews.internalFindViewById(R.id.favoriteButtonArea);
        mAlbumContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.albumContainer));
        // mAlbumAddArea is bound to R.id.albumArea, a different id from the albumContainer used
        // for mAlbumContainer.
        mAlbumAddArea = ((ViewGroup) hasViews.internalFindViewById(R.id.albumArea));
        mAlbumScroll = ((ObservableScrollView) hasViews.internalFindViewById(R.id.albumScroll));
        mPhotoMaxView = ((TextView) hasViews.internalFindViewById(R.id.photoMax));
        mPointTextView = ((TextView) hasViews.internalFindViewById(R.id.point_text));
        mValidPointTextView = ((TextView) hasViews.internalFindViewById(R.id.valid_point_text1));
        // The lookups only cast. A view of another type under these ids in the layout would throw
        // ClassCastException here.
        mValidPointDateTextView = ((TextView) hasViews.internalFindViewById(R.id.valid_point_text3));
        mLostPointView = ((RelativeLayout) hasViews.internalFindViewById(R.id.point_lost_description));
        mPointBuyImageView = ((ImageView) hasViews.internalFindViewById(R.id.point_buy));
        mRecommendText = ((TextView) hasViews.internalFindViewById(R.id.recommendPurchaseText));
        mPreviousContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.previousContainer));
        mNextContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.nextContainer));
        mPageContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.pageContainer));
        mPreviousText = ((TextView) hasViews.internalFindViewById(R.id.previousText));
        mNextText = ((TextView) hasViews.internalFindViewById(R.id.nextText));
        // afterViews runs only after every lookup above, so it can use any of these fields.
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // Sends the string toast to the UI thread through the parent's errorToast.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlbumFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        // Same hand-off for a toast given as a resource id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlbumFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    void drawAlbum(final ArrayList<AlbumData> albumDataList, final boolean isClear) {
        // The list and isClear are captured as finals and passed unchanged to the parent's
        // drawAlbum when the task runs. Drawing may therefore happen after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlbumFragment_.super.drawAlbum(albumDataList, isClear);
            }
        }
        , 0);
    }

    @Override
    void drawAlbumSecond(final ArrayList<AlbumData> albumDataList, final boolean isClear) {
        // Same UI-thread hand-off for drawAlbumSecond, with the same arguments passed through.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlbumFragment_.super.drawAlbumSecond(albumDataList, isClear);
            }
        }
        , 0);
    }

    @Override
    void drawFavorite(final ArrayList<ContentsData> contentsDataList, final boolean isClear) {
        // Same UI-thread hand-off for the favorites list drawn by drawFavorite.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlbumFragment_.super.drawFavorite(contentsDataList, isClear);
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AlbumFragment> {


        @Override
        public AlbumFragment build() {
            // Always builds the subclass, since only it performs the view wiring. The Bundle from
            // the builder becomes the fragment's arguments.
            AlbumFragment_ fragment_ = new AlbumFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
