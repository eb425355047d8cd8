/*
 * Subclass of ForgetPassFragment that binds its services and views and hands control to the
 * parent's afterViews. onCreate makes this instance's OnViewChangedNotifier current while init_
 * runs, so the listener registration in init_ lands on it. onCreateView keeps or inflates the
 * content view, and onViewCreated fires the notifier so onViewChanged can look up the mail-address
 * field and the send button. onDestroyView drops those references, both errorToast overloads are
 * reposted to the UI thread, and builder() creates this subclass with the builder's arguments.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForgetPassFragment_ extends ForgetPassFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier before init_ makes registerOnViewChangedListener
        // attach to it; restoring the previous notifier afterwards leaves whatever was current
        // before untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView stores a view and again after onDestroyView clears it,
        // so lookups only work while the view exists.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when the
        // parent returns null, with attachToRoot false because the framework attaches the returned
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_forget_pass, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view and the widgets found in it lets the old hierarchy be released while
        // the fragment lives on; onViewChanged fills them again for the next view.
        contentView_ = null;
        mMailAddlesEdit = null;
        mButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Preferences and system services come from the hosting activity, so init_ relies on
        // getActivity() being non-null when onCreate runs.
        this.mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // Lookups go through internalFindViewById, so they depend on contentView_ already being
        // set by onCreateView.
        mMailAddlesEdit = (EditText) hasViews.internalFindViewById(R.id.forgetPassMailAddlesEdit);
        mButton = hasViews.internalFindViewById(R.id.sendButton);
        afterViews();
    }

    @Override
    protected void errorToast(final String message) {
        // The parent's toast runs through UiThreadExecutor with zero delay, so error reporting can
        // be called from background threads such as network callbacks.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ForgetPassFragment_.super.errorToast(message);
            }
        }, 0);
    }

    @Override
    protected void errorToast(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ForgetPassFragment_.super.errorToast(resId);
            }
        }, 0);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ForgetPassFragment> {

        @Override
        public ForgetPassFragment build() {
            // The builder's accumulated args become this subclass's arguments, and it is the
            // subclass that is returned, so the binding above applies.
            ForgetPassFragment_ fragment_ = new ForgetPassFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
