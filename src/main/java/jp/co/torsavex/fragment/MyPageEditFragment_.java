/*
 * Subclass of MyPageEditFragment that connects it to the AndroidAnnotations runtime. The pupil id
 * argument and the preference/system-service fields are injected in onCreate. After the view
 * exists, six edit views are looked up from the kept root view before afterViews runs, and they
 * are cleared again with the root in onDestroyView. During onCreate this instance's notifier is
 * swapped in as the current one so that registration reaches it. A builder packs the pupil id into
 * the arguments, and both error toasts run on the UI thread.
 */
package jp.co.torsavex.fragment;

import android.app.Activity;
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

public final class MyPageEditFragment_
        extends MyPageEditFragment
        implements HasViews,
        OnViewChangedListener {

    /**
     * Argument key written by the builder's mPupilId setter and read back in
     * injectFragmentArguments_.
     */
    public static final String M_PUPIL_ID_ARG = "mPupilId";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this instance's notifier in for the duration of init_ and puts the previous
        // notifier back afterwards, so the registration in init_ is scoped to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback inflation of fragment_my_page_edit, used only when the superclass returns
            // no view; it is not attached, because the fragment manager adds it to container.
            contentView_ = inflater.inflate(R.layout.fragment_my_page_edit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the root and every bound view stops the fragment from keeping the old view tree
        // after it is destroyed; onViewChanged binds them again when a new view is created.
        contentView_ = null;
        mEditChildIconButton = null;
        mEditFamily = null;
        mEditHospital = null;
        mEditAnamnesis = null;
        mEditMedicalCheckup = null;
        mEditPrevention = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        // Registering before injection is harmless, because the notification only fires later from
        // onViewCreated.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this instance after the superclass's onViewCreated, which binds
        // the views and then calls afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById on contentView_, so a field is null if its
        // id is absent from the layout or the root is already gone.
        mEditChildIconButton = hasViews.internalFindViewById(R.id.editChildIconButton);
        mEditFamily = hasViews.internalFindViewById(R.id.editFamily);
        mEditHospital = hasViews.internalFindViewById(R.id.editHospital);
        mEditAnamnesis = hasViews.internalFindViewById(R.id.editAnamnesis);
        mEditMedicalCheckup = hasViews.internalFindViewById(R.id.editMedicalCheckup);
        mEditPrevention = hasViews.internalFindViewById(R.id.editPrevention);
        // afterViews is called last, so it can rely on all six fields having been assigned.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(M_PUPIL_ID_ARG)) {
                // getString is reached only when the key exists; a key stored with a null value
                // sets mPupilId to null.
                mPupilId = args.getString(M_PUPIL_ID_ARG);
            }
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Hands the superclass toast to the UI thread with no delay, so background callers can
        // report errors.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageEditFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageEditFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MyPageEditFragment> {

        @Override
        public MyPageEditFragment build() {
            MyPageEditFragment_ fragment_ = new MyPageEditFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Example: builder().mPupilId(id).build() yields a MyPageEditFragment_ whose arguments
         * carry id, which onCreate copies into mPupilId.
         */
        public FragmentBuilder_ mPupilId(String mPupilId) {
            args.putString(M_PUPIL_ID_ARG, mPupilId);
            return this;
        }

    }

}
