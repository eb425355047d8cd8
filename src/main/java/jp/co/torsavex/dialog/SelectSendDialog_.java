/*
 * Extends SelectSendDialog with view binding, argument injection and a builder, all driven by the
 * AndroidAnnotations runtime. onCreate builds the Preference_, registers this fragment on its own
 * notifier and copies the mType argument into the field before the parent's onCreate. onCreateView
 * inflates dialog_select_send when the parent returns no view. onViewCreated fires the notifier,
 * which calls onViewChanged to bind the text and button containers and run afterViews.
 * FragmentBuilder_ writes mType into the argument bundle that injectFragmentArguments_ later reads
 * back.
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

@SuppressWarnings("all")
public final class SelectSendDialog_
    extends SelectSendDialog
    implements HasViews, OnViewChangedListener
{


    /**
     * This bundle key is shared by the builder's mType setter and injectFragmentArguments_, so
     * both sides must use the same string.
     */
    public static final String M_TYPE_ARG = "mType";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

            @Override
            public void onCreate(Bundle savedInstanceState) {
                // The fragment's own notifier is active only during init_ and super.onCreate, so
                // registration lands on it. The previous notifier is restored afterward.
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
                return (T)((contentView_ == null)?null:contentView_.findViewById(id));
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                contentView_ = super.onCreateView(inflater, container, savedInstanceState);
                if (contentView_ == null) {
                    // The layout is inflated only when the parent supplies no view. attachToRoot
                    // is false because the fragment manager attaches the view itself.
                    contentView_ = inflater.inflate(R.layout.dialog_select_send, container, false);
                }
                return contentView_;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                contentView_ = null;
                // The container references are cleared with the view and are assigned again by
                // onViewChanged for the next view.
                mSelectSendText = null;
                mSelectSendButtons = null;
            }

            private void init_(Bundle savedInstanceState) {
                mPreference = new Preference_(getActivity());
                OnViewChangedNotifier.registerOnViewChangedListener(this);
                // Arguments are read during onCreate, before any view exists, so mType already
                // holds its final value when afterViews chooses a layout.
                injectFragmentArguments_();
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                onViewChangedNotifier_.notifyViewChanged(this);
            }

            public static SelectSendDialog_ .FragmentBuilder_ builder() {
                return new SelectSendDialog_ .FragmentBuilder_();
            }

            @Override
            public void onViewChanged(HasViews hasViews) {
                mSelectSendText = hasViews.internalFindViewById(R.id.selectSendText);
                mSelectSendButtons = hasViews.internalFindViewById(R.id.selectSendButtons);
                // afterViews needs both containers bound first, because each branch uses
                // mSelectSendText or mSelectSendButtons.
                afterViews();
            }

            private void injectFragmentArguments_() {
                Bundle args_ = getArguments();
                // With no bundle, or a bundle without the key, mType keeps its default of false
                // and the single-button layout is shown.
                if (args_!= null) {
                    if (args_.containsKey(SelectSendDialog_.M_TYPE_ARG)) {
                        mType = args_.getBoolean(M_TYPE_ARG);
                    }
                }
            }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectSendDialog_ .FragmentBuilder_, SelectSendDialog>
    {


        @Override
        public SelectSendDialog build() {
            SelectSendDialog_ fragment_ = new SelectSendDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SelectSendDialog_ .FragmentBuilder_ mType(boolean mType) {
            // For example, builder().mType(true).build() stores true under "mType". The fragment's
            // onCreate then sets mType to true, so afterViews shows the draft and post buttons.
            args.putBoolean(M_TYPE_ARG, mType);
            return this;
        }

    }

}
