/*
 * Connects the download-complete layout to DownloadCompleteDialog and carries an optional message
 * through the fragment arguments. A caller builds the dialog with builder().message(...).build(),
 * which stores the text under MESSAGE_ARG. During onCreate, init_ registers this fragment with its
 * own notifier and copies that argument into message. When the view is created, onViewChanged
 * looks up the text view and OK button and calls afterViews, which by then can read the message.
 * onDestroyView drops the view references, and the next view creation binds them again.
 */
package jp.co.torsavex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the message and OK button from dialog_download_complete and injects the optional
 * message argument. Create instances through builder().
 */
@SuppressWarnings("all")
public final class DownloadCompleteDialog_
    extends DownloadCompleteDialog
    implements HasViews, OnViewChangedListener
{


    /**
     * Key shared by the builder and injectFragmentArguments_. Both sides must use this same
     * string, or the message never reaches the field.
     */
    public static final String MESSAGE_ARG = "message";
    private View contentView_;
    /**
     * Per-instance notifier that collects the listener registered in init_ and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

            @Override
            public void onCreate(Bundle savedInstanceState) {
                // Swapping the static current notifier around init_ makes
                // registerOnViewChangedListener target this instance's notifier. The old notifier
                // is put back after super.onCreate.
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
                // Searches only the stored content view and returns null when there is none. The
                // unchecked cast leaves type mismatches to the caller.
                return (T)((contentView_ == null)?null:contentView_.findViewById(id));
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                contentView_ = super.onCreateView(inflater, container, savedInstanceState);
                if (contentView_ == null) {
                    // Inflated with attachToRoot false; the dialog fragment places the returned
                    // view into the dialog itself.
                    contentView_ = inflater.inflate(R.layout.dialog_download_complete, container, false);
                }
                return contentView_;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                contentView_ = null;
                mMessageText = null;
                mOkButton = null;
            }

            private void init_(Bundle savedInstanceState) {
                mPreference = new Preference_(getActivity());
                OnViewChangedNotifier.registerOnViewChangedListener(this);
                // Runs in onCreate, before any view exists, so message is set by the time
                // afterViews reads it.
                injectFragmentArguments_();
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                onViewChangedNotifier_.notifyViewChanged(this);
            }

            public static DownloadCompleteDialog_ .FragmentBuilder_ builder() {
                return new DownloadCompleteDialog_ .FragmentBuilder_();
            }

            @Override
            public void onViewChanged(HasViews hasViews) {
                // The cast expects dialogMessage to be a TextView in this layout; an id absent
                // from it leaves the field null.
                mMessageText = ((TextView) hasViews.internalFindViewById(R.id.dialogMessage));
                mOkButton = hasViews.internalFindViewById(R.id.okButton);
                afterViews();
            }

            private void injectFragmentArguments_() {
                Bundle args_ = getArguments();
                if (args_!= null) {
                    // Without the key, message keeps its prior value, which is null on a fresh
                    // instance. A key stored with null also yields null.
                    if (args_.containsKey(MESSAGE_ARG)) {
                        message = args_.getString(MESSAGE_ARG);
                    }
                }
            }

    public static class FragmentBuilder_
        extends FragmentBuilder<DownloadCompleteDialog_ .FragmentBuilder_, DownloadCompleteDialog>
    {


        @Override
        public DownloadCompleteDialog build() {
            DownloadCompleteDialog_ fragment_ = new DownloadCompleteDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DownloadCompleteDialog_ .FragmentBuilder_ message(String message) {
            // putString accepts null; afterViews then behaves as if no message were given.
            args.putString(MESSAGE_ARG, message);
            return this;
        }

    }

}
