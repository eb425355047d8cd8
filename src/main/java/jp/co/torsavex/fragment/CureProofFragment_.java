/*
 * Extends CureProofFragment and connects it to the AndroidAnnotations view lifecycle. During
 * onCreate its own notifier is active while init_ sets the preference, inflater and input-method
 * fields and registers this fragment. onViewCreated then notifies it, so onViewChanged binds
 * mCureProofList from fragment_cure_proof before calling afterViews, which fills the list.
 * onDestroyView drops both the root view and the list reference. Error toasts are always run on
 * the main thread.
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

public final class CureProofFragment_
    extends CureProofFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so the registration there goes to this
        // fragment's own notifier. The previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This gives null whenever no content view exists, which is before onCreateView and after
        // onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated only when the base class returns no view. It is not attached to
        // the container here, because the fragment manager does that.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_cure_proof, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The list is rebound on the next onViewChanged, so it is null while no view exists.
        mCureProofList = null;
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

    public static CureProofFragment_.FragmentBuilder_ builder() {
        return new CureProofFragment_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // afterViews needs mCureProofList, so the lookup must come first; a missing id would leave
        // it null and make removeAllViews throw.
        mCureProofList = ((ViewGroup) hasViews.internalFindViewById(R.id.cureProofList));
        afterViews();
    }

    @Override
    protected void errorToast(final String response) {
        // The base toast is posted to the main thread with no delay, so callers on any thread can
        // use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CureProofFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        // This is the same forwarding for the overload that takes an int.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CureProofFragment_.super.errorToast(response);
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CureProofFragment_.FragmentBuilder_, CureProofFragment>
    {


        @Override
        public CureProofFragment build() {
            // builder() produces this subclass, so the notifier setup and view binding above
            // always run; the builder's args become the fragment arguments.
            CureProofFragment_ fragment_ = new CureProofFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
