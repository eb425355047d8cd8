/*
 * Extends StampWebViewFragment and connects it to the AndroidAnnotations runtime. onCreate
 * registers the fragment with a view-change notifier and reads its argument before the base
 * onCreate runs. onCreateView keeps the root view. onViewCreated fires the notifier, which calls
 * onViewChanged to look up the WebView and then run the base afterViews. View lookups work only
 * between onCreateView and onDestroyView, and both error toast overloads are sent to the UI
 * thread.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StampWebViewFragment_
    extends StampWebViewFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Bundle key shared by the builder, which writes the flag, and injectFragmentArguments_, which
     * reads it back.
     */
    public final static String M_STAMP_FLG_ARG = "mStampFlg";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so the listener registration inside init_
        // attaches to it; the previous notifier is put back after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no root view before onCreateView or after onDestroyView, so lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may supply its own view; the stamp layout is inflated, unattached to the
        // container, only when it returns null.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_stamp_webview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references releases the old hierarchy; they are bound again in
        // onViewChanged when a new view is created.
        contentView_ = null;
        stampWebView = null;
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

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stampWebView = ((WebView) hasViews.internalFindViewById(R.id.stamp_webView));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments or without the flag key, mStampFlg keeps whatever value it already
        // had.
        if ((args!= null)&&args.containsKey(M_STAMP_FLG_ARG)) {
            mStampFlg = args.getInt(M_STAMP_FLG_ARG);
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Posts the base toast to the UI thread with no delay, so this overload may be called from
        // a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StampWebViewFragment_.super.errorToast(response);
            }


        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StampWebViewFragment_.super.errorToast(response);
            }


        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StampWebViewFragment>
    {


        @Override
        public StampWebViewFragment build() {
            StampWebViewFragment_ fragment_ = new StampWebViewFragment_();
            // The builder's bundle becomes the fragment's arguments, which
            // injectFragmentArguments_ reads during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mStampFlg(int mStampFlg) {
            args.putInt(M_STAMP_FLG_ARG, mStampFlg);
            return this;
        }


    }

}
