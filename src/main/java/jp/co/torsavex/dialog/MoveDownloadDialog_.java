/*
 * Connects the move-download layout to MoveDownloadDialog and gives callers a builder. In
 * onCreate, init_ creates the preference store and registers this fragment while its own notifier
 * is current. Then onCreateView inflates dialog_move_download. onViewCreated fires the notifier,
 * which lands in onViewChanged, binds the OK button and calls afterViews. onDestroyView clears the
 * content view and button, and the next view creation binds them again.
 */
package jp.co.torsavex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the OK button from dialog_move_download and then runs afterViews. Create instances
 * through builder().
 */
@SuppressWarnings("all")
public final class MoveDownloadDialog_
    extends MoveDownloadDialog
    implements HasViews, OnViewChangedListener
{


    private View contentView_;
    /**
     * Per-instance notifier, so only this fragment's registered listener is called when its view
     * is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

            @Override
            public void onCreate(Bundle savedInstanceState) {
                // registerOnViewChangedListener in init_ targets the current static notifier.
                // Making this one current first, and restoring the previous afterwards, ties the
                // registration to this instance.
                OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
                init_(savedInstanceState);
                super.onCreate(savedInstanceState);
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
            }

            @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
            @Override
            public<T extends View> T internalFindViewById(int id) {
                // The unchecked cast passes any type mismatch to the caller. With no content view
                // the result is null.
                return (T)((contentView_ == null)?null:contentView_.findViewById(id));
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                contentView_ = super.onCreateView(inflater, container, savedInstanceState);
                if (contentView_ == null) {
                    // attachToRoot is false because the dialog fragment puts the view into the
                    // dialog window.
                    contentView_ = inflater.inflate(R.layout.dialog_move_download, container, false);
                }
                return contentView_;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                contentView_ = null;
                mOkButton = null;
            }

            private void init_(Bundle savedInstanceState) {
                mPreference = new Preference_(getActivity());
                OnViewChangedNotifier.registerOnViewChangedListener(this);
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                // Triggers onViewChanged here, after the view exists, so afterViews finds a bound
                // button.
                onViewChangedNotifier_.notifyViewChanged(this);
            }

            public static MoveDownloadDialog_ .FragmentBuilder_ builder() {
                return new MoveDownloadDialog_ .FragmentBuilder_();
            }

            @Override
            public void onViewChanged(HasViews hasViews) {
                mOkButton = hasViews.internalFindViewById(R.id.okButton);
                afterViews();
            }

    public static class FragmentBuilder_
        extends FragmentBuilder<MoveDownloadDialog_ .FragmentBuilder_, MoveDownloadDialog>
    {


        @Override
        public MoveDownloadDialog build() {
            MoveDownloadDialog_ fragment_ = new MoveDownloadDialog_();
            // Arguments collected by the builder are set before the instance is handed out; this
            // dialog reads none.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
