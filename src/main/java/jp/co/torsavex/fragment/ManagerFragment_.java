/*
 * Subclass of ManagerFragment that wires it up through the AndroidAnnotations runtime. onCreate
 * fills the preference, the system services and the menu argument. onCreateView keeps the root
 * view so that view lookups can work, and onViewCreated fires the view-changed notification, which
 * ends in afterViews. While onCreate runs, this instance's notifier is made current so that the
 * listener registration in init_ lands on it, and the previous notifier is put back afterwards.
 * The builder stores the menu value in the arguments bundle that init_ reads back, and both
 * errorToast overloads are moved onto the UI thread.
 */
package jp.co.torsavex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import jp.co.torsavex.R;
import jp.co.torsavex.enums.GlobalMenuEnum;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ManagerFragment_
        extends ManagerFragment
        implements HasViews,
        OnViewChangedListener {

    /**
     * Bundle key shared by the builder setter and injectFragmentArguments_, so both sides must use
     * this same constant.
     */
    public static final String M_GLOBAL_MENU_ENUM_ARG = "mGlobalMenuEnum";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root view from onCreateView; it is null before that call and after onDestroyView, and
     * internalFindViewById returns null in those windows.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so the injected fields are already set when the
        // superclass's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view, and fragment_manager is inflated only when it
        // returns null; attachToRoot is false because the fragment manager adds the view to
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_manager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A null bundle or an absent key leaves mGlobalMenuEnum at whatever value it already held.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(M_GLOBAL_MENU_ENUM_ARG)) {
                mGlobalMenuEnum = ((GlobalMenuEnum) args.getSerializable(M_GLOBAL_MENU_ENUM_ARG));
            }
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Posts the superclass toast to the UI thread with zero delay, so error reporting can be
        // called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ManagerFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        // Same hand-off to the UI thread for the int overload; the value is captured as a final
        // local for the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ManagerFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    /**
     * Example: ManagerFragment_.builder().mGlobalMenuEnum(x).build() yields a ManagerFragment_
     * whose arguments hold x under M_GLOBAL_MENU_ENUM_ARG, and init_ copies it into
     * mGlobalMenuEnum during onCreate.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, ManagerFragment> {

        @Override
        public ManagerFragment build() {
            ManagerFragment_ fragment_ = new ManagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mGlobalMenuEnum(GlobalMenuEnum mGlobalMenuEnum) {
            args.putSerializable(M_GLOBAL_MENU_ENUM_ARG, mGlobalMenuEnum);
            return this;
        }

    }

}
