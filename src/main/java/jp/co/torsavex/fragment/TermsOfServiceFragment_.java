/*
 * Extends TermsOfServiceFragment and connects it to the AndroidAnnotations runtime. onCreate sets
 * up the preference and system services and registers for view changes. onViewCreated binds the
 * terms text view and calls afterViews to load the text, and onDestroyView drops the reference.
 * The fragment reads no arguments, so its builder adds no setters of its own. Both error toast
 * overloads are sent to the UI thread.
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
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermsOfServiceFragment_
    extends TermsOfServiceFragment
    implements HasViews, OnViewChangedListener
{


    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration in init_ attach to it; the
        // previous notifier is restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null before the view exists or after it is destroyed.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The terms layout is inflated, unattached to the container, only when the base class
        // provides no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_terms_of_service, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The text view reference is bound again in onViewChanged when a new view is created.
        mTermsOfService = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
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
        // The lookup must come before afterViews, which writes the asset text into this view.
        mTermsOfService = ((TextView) hasViews.internalFindViewById(R.id.termsOfServiceText));
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // Posts the base toast to the UI thread with no delay, so it may be called from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfServiceFragment_.super.errorToast(response);
            }


        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfServiceFragment_.super.errorToast(response);
            }


        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TermsOfServiceFragment>
    {


        @Override
        public TermsOfServiceFragment build() {
            TermsOfServiceFragment_ fragment_ = new TermsOfServiceFragment_();
            // Whatever arguments the builder holds are attached to the new fragment before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }


    }

}
