/*
 * Subclass of MyPageFragment that hooks it into the AndroidAnnotations runtime. onCreate injects
 * the preference, the system services, the pupil id and the only-child flag from the arguments.
 * After onViewCreated, the view-changed notification binds six layout areas and the stamp button
 * from the kept root view, then calls afterViews. Every draw method and both error toasts are
 * overridden to re-post the superclass call onto the UI thread, so the superclass may call them
 * from any thread. A builder fills the two arguments.
 */
package jp.co.torsavex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.List;

import jp.co.torsavex.R;
import jp.co.torsavex.entity.EmergencyContactData;
import jp.co.torsavex.entity.FamilyData;
import jp.co.torsavex.entity.HospitalData;
import jp.co.torsavex.entity.PupilData;
import jp.co.torsavex.entity.VaccinatedData;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyPageFragment_
        extends MyPageFragment
        implements HasViews,
        OnViewChangedListener {

    /**
     * Key for the pupil id, shared by the builder setter and injectFragmentArguments_.
     */
    public static final String M_PUPIL_ID_ARG = "mPupilId";

    /**
     * Key for the only-child flag; it is stored and read as a boolean.
     */
    public static final String M_IS_ONLY_CHILD_ARG = "mIsOnlyChild";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener, then restores
        // the one it replaced.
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
            // fragment_my_page is inflated only when the superclass supplies no view, and it is
            // left unattached for the fragment manager to add.
            contentView_ = inflater.inflate(R.layout.fragment_my_page, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The root and all seven bound fields are cleared so the destroyed view tree is not kept;
        // the next onViewChanged sets them again.
        contentView_ = null;
        mChildDataArea = null;
        mBarcodeArea = null;
        mGrowthDataArea = null;
        mFamilyDataArea = null;
        mEmergencyContactDataArea = null;
        mHospitalDataArea = null;
        stampButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        mPreference = new Preference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mInflater = ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE));
        mInputMethodManager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, the step that binds the fields and runs afterViews, only after
        // the superclass has finished its own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mChildDataArea = hasViews.internalFindViewById(R.id.childDataArea);
        mBarcodeArea = hasViews.internalFindViewById(R.id.barcodeArea);
        mGrowthDataArea = hasViews.internalFindViewById(R.id.growthDataArea);
        mFamilyDataArea = hasViews.internalFindViewById(R.id.familyDataArea);
        mEmergencyContactDataArea = hasViews.internalFindViewById(R.id.emergencyContactDataArea);
        mHospitalDataArea = hasViews.internalFindViewById(R.id.hospitalDataArea);
        // The cast to ImageView throws ClassCastException if the view under stampButton is another
        // type; a missing id gives null.
        stampButton = ((ImageView) hasViews.internalFindViewById(R.id.stampButton));
        // afterViews runs only after every area field has been looked up.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(M_PUPIL_ID_ARG)) {
                mPupilId = args.getString(M_PUPIL_ID_ARG);
            }
            if (args.containsKey(M_IS_ONLY_CHILD_ARG)) {
                // getBoolean runs only when the key exists, so an absent flag leaves mIsOnlyChild
                // at its prior value rather than forcing false.
                mIsOnlyChild = args.getBoolean(M_IS_ONLY_CHILD_ARG);
            }
        }
    }

    @Override
    protected void errorToast(final String response) {
        // Posts the superclass toast to the UI thread with zero delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    protected void errorToast(final int response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.errorToast(response);
            }

        }, 0L);
    }

    @Override
    void drawChildData(final PupilData pupilData) {
        // Parameters are captured as final for the Runnable; object arguments such as pupilData
        // are passed by reference, so changes a caller makes before the task runs are what gets
        // drawn.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.drawChildData(pupilData);
            }

        }, 0L);
    }

    @Override
    void drawGrowthTitle(final int year) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.drawGrowthTitle(year);
            }

        }, 0L);
    }

    @Override
    void drawChart(final LineChart chart, final ArrayList<Entry> heightData, final ArrayList<Entry> weightData, final float maxHeight, final float maxWeight, final boolean scaleEnabled) {
        // All six chart arguments are captured and forwarded unchanged; the two entry lists are
        // the caller's own objects, not copies.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.drawChart(chart, heightData, weightData, maxHeight, maxWeight, scaleEnabled);
            }

        }, 0L);
    }

    @Override
    void drawGrowthData() {
        // No arguments, so the superclass works only from fragment state at the moment the posted
        // task runs, not at the moment of the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.drawGrowthData();
            }

        }, 0L);
    }

    @Override
    void drawFamily(final ArrayList<FamilyData> familyDataList) {
        // As with the other draw methods, the call returns at once and the drawing happens later
        // on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.drawFamily(familyDataList);
            }

        }, 0L);
    }

    @Override
    void drawEmergency(final List<EmergencyContactData> emergencyDataList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.drawEmergency(emergencyDataList);
            }

        }, 0L);
    }

    @Override
    void drawHospital(final ArrayList<HospitalData> hospitalDataList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.drawHospital(hospitalDataList);
            }

        }, 0L);
    }

    @Override
    void drawAnamnesis(final String anamnesis) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyPageFragment_.super.drawAnamnesis(anamnesis);
            }

        }, 0L);
    }

    @Override
    void drawMedicalCheckupAndPrevention(final ArrayList<String> medicalDataList, final ArrayList<VaccinatedData> vaccinatedDataList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Both lists are forwarded as captured references to the superclass method in one
                // UI-thread task.
                MyPageFragment_.super.drawMedicalCheckupAndPrevention(medicalDataList, vaccinatedDataList);
            }

        }, 0L);
    }

    /**
     * Example: builder().mPupilId(id).mIsOnlyChild(true).build() gives a MyPageFragment_ whose
     * arguments hold both values; onCreate copies them into mPupilId and mIsOnlyChild.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MyPageFragment> {

        @Override
        public MyPageFragment build() {
            MyPageFragment_ fragment_ = new MyPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mPupilId(String mPupilId) {
            args.putString(M_PUPIL_ID_ARG, mPupilId);
            return this;
        }

        /**
         * Stored with putBoolean, matching the getBoolean read in injectFragmentArguments_.
         */
        public FragmentBuilder_ mIsOnlyChild(boolean mIsOnlyChild) {
            args.putBoolean(M_IS_ONLY_CHILD_ARG, mIsOnlyChild);
            return this;
        }

    }

}
