/*
 * Concrete BasisActivity wired up by the AndroidAnnotations runtime: it creates the preference
 * wrapper and input method manager before the base onCreate runs, notifies view-change listeners
 * whenever content is set, offers a builder for launching the activity, and moves both errorToast
 * overloads onto the UI thread so they can be called from any thread.
 */
package jp.co.torsavex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BasisActivity_ extends BasisActivity
        implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier only for the duration of creation and puts the
        // previous one back afterwards, so listeners registered during onCreate attach to this
        // activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must come before super.onCreate, because the base onCreate may call
        // permissionResult, and later code such as onRestart and hideSoftwareKeyboard relies on
        // mPreference and mInputMethodManager being set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(this);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners only after the layout is in place, so
        // lookups through internalFindViewById see the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BasisActivity_.IntentBuilder_ intent(Context context) {
        return new BasisActivity_.IntentBuilder_(context);
    }

    public static BasisActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BasisActivity_.IntentBuilder_(fragment);
    }

    @Override
    void errorToast(final String response) {
        // Posts to the UI thread with no delay and an empty id. Tracing errorToast(someResId) from
        // a background thread: the int override posts a task that runs the base int version, which
        // calls getString and then this String override, which posts a second task that finally
        // shows the Toast.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BasisActivity_.super.errorToast(response);
            }
        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BasisActivity_.super.errorToast(response);
            }
        }, 0L);
    }

    @SuppressWarnings("unused")
    public static class IntentBuilder_
            extends ActivityIntentBuilder<BasisActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context
        ) {
            super(context, BasisActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Keeps the fragment so startForResult can send the result back to it instead of to
            // the host activity.
            super(fragment.getActivity(), BasisActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-based builder starts through the fragment; otherwise an Activity context
            // starts for a result with lastOptions, and any other context starts normally, which
            // drops requestCode and returns no result.
            if (fragmentSupport_ != null) {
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

    }

}
