/*
 * Subclass of MainActivity that fills its injected fields and views and offers a builder for
 * starting it. onCreate prepares the preference, the input method manager and the mMode extra
 * before super.onCreate, then sets the activity_main layout. Each setContentView override notifies
 * onViewChanged, which looks up the header, pager, menu and spinner views and then calls
 * afterViews. The header and toast overrides pass their calls through UiThreadExecutor so the
 * MainActivity versions run on the main thread.
 */
package jp.co.torsavex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.enums.HeaderRightButtonEnum;
import jp.co.torsavex.preferences.Preference_;
import jp.co.torsavex.views.NonSwipeViewPager;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    public final static String M_MODE_EXTRA = "mMode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the listener registered in init_ attaches to it,
        // then restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so mPreference, mInputMethodManager and mMode are already
        // set when MainActivity's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; this call triggers onViewChanged, so the view fields and
        // afterViews are ready only from here on.
        setContentView(jp.co.torsavex.R.layout.activity_main);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mInputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, which casts findViewById to the field's
        // type.
        mHeaderLeftButton = hasViews.internalFindViewById(jp.co.torsavex.R.id.headerLeftButton);
        mHeaderTitleArea = hasViews.internalFindViewById(jp.co.torsavex.R.id.headerTitleArea);
        mHeaderRightButton = hasViews.internalFindViewById(jp.co.torsavex.R.id.headerRightButton);
        mHierarchy = hasViews.internalFindViewById(jp.co.torsavex.R.id.mainHierarchy);
        mViewPager = ((NonSwipeViewPager) hasViews.internalFindViewById(jp.co.torsavex.R.id.nonSwipeViewPager));
        mGlobalMenu = hasViews.internalFindViewById(jp.co.torsavex.R.id.menuButtonArea);
        mHeaderRightYearButton = hasViews.internalFindViewById(jp.co.torsavex.R.id.headerRightYearButton);
        mYearPullDownSpinner = ((Spinner) hasViews.internalFindViewById(jp.co.torsavex.R.id.yearPullDownSpinner));
        // Called only after every view field has been assigned.
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // mMode keeps its field default unless the intent carries the "mMode" extra.
        if (extras_!= null) {
            if (extras_.containsKey(M_MODE_EXTRA)) {
                mMode = extras_.getInt(M_MODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacement intent re-reads the extras, so mMode follows the latest intent.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void errorToast(final String response) {
        // Hands the superclass toast to UiThreadExecutor with delay 0, so it runs on the main
        // thread whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_ .super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_ .super.errorToast(response);
            }
        }
        , 0);
    }

    @Override
    protected void setLeftButton(final HeaderLeftButtonEnum type) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_ .super.setLeftButton(type);
            }
        }
        , 0);
    }

    @Override
    protected void setHeaderTitle(final String titleText, final boolean change) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_ .super.setHeaderTitle(titleText, change);
            }
        }
        , 0);
    }

    @Override
    protected void setRightButton(final HeaderRightButtonEnum type) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_ .super.setRightButton(type);
            }
        }
        , 0);
    }

    /**
     * Builds intents for MainActivity_ from a Context or a Fragment; mMode adds the int extra that
     * injectExtras_ reads back.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's current activity as the context, so the fragment needs to be
            // attached when this runs.
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A fragment builder starts through the fragment, and an Activity context through
         * ActivityCompat with lastOptions. Any other context uses plain startActivity, so
         * requestCode is dropped and no result returns.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public MainActivity_.IntentBuilder_ mMode(int mMode) {
            return super.extra(M_MODE_EXTRA, mMode);
        }

    }

}
