/*
 * Gives LunchMenuFragment its layout, its preference and system services, and its thirteen bound
 * views. onCreate makes this class's notifier current while init_ registers the fragment with it,
 * then restores the previous notifier. onCreateView inflates fragment_lunch_menu when the
 * superclass supplies no view. onViewCreated fires the notifier, which looks up every view by id
 * and then calls afterViews, so afterViews can rely on all of those fields. onDestroyView sets
 * them back to null, and errorToast is forwarded to the UI thread.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LunchMenuFragment_
    extends LunchMenuFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be current while init_ runs, because init_ registers this fragment
        // with whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs after init_, so mPreference and the services are already set when
        // the base class sees them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Lookups return null whenever contentView_ is null, which is before inflation or after
        // the view is destroyed.
        return ((contentView_ == null)?null:(T) contentView_.findViewById(id));
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating fragment_lunch_menu when super.onCreateView returned null.
            contentView_ = inflater.inflate(jp.co.torsavex.R.layout.fragment_lunch_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every bound view is cleared together with the content view, so no field points into a
        // destroyed hierarchy; onViewChanged fills them all again for a new view.
        contentView_ = null;
        mSelectPicture = null;
        mSelectMonthlyMenu = null;
        mLunchMenuArea = null;
        mMealCategorySpinner = null;
        mPeriodSpinner = null;
        mMoveMonthLayout = null;
        mMealCategoryContainer = null;
        mPeriodContainer = null;
        mCurrentMonthText = null;
        mMoveToNextMonthContainer = null;
        mSelectNextMonthText = null;
        mNotReadyText = null;
        mImageNextArrow = null;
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
        // Starts the binding in onViewChanged now that the view returned by onCreateView is in
        // place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LunchMenuFragment_.FragmentBuilder_ builder() {
        return new LunchMenuFragment_.FragmentBuilder_();
    }

    /**
     * Each field is looked up by id in the current content view and cast to its widget type;
     * afterViews is called last, only after all thirteen are set.
     */
    public void onViewChanged(HasViews hasViews) {
        mSelectPicture = ((ImageView) hasViews.internalFindViewById(jp.co.torsavex.R.id.selectPicture));
        mSelectMonthlyMenu = ((ImageView) hasViews.internalFindViewById(jp.co.torsavex.R.id.selectMonthlyMenu));
        mLunchMenuArea = ((ViewGroup) hasViews.internalFindViewById(jp.co.torsavex.R.id.lunchMenuArea));
        mMealCategorySpinner = ((Spinner) hasViews.internalFindViewById(jp.co.torsavex.R.id.mealCategorySpinner));
        mPeriodSpinner = ((Spinner) hasViews.internalFindViewById(jp.co.torsavex.R.id.periodSpinner));
        mMoveMonthLayout = ((LinearLayout) hasViews.internalFindViewById(jp.co.torsavex.R.id.moveMonthLayout));
        mMealCategoryContainer = ((LinearLayout) hasViews.internalFindViewById(jp.co.torsavex.R.id.mealCategoryContainer));
        mPeriodContainer = ((LinearLayout) hasViews.internalFindViewById(jp.co.torsavex.R.id.periodContainer));
        mCurrentMonthText = ((TextView) hasViews.internalFindViewById(jp.co.torsavex.R.id.currentMonthText));
        mMoveToNextMonthContainer = ((LinearLayout) hasViews.internalFindViewById(jp.co.torsavex.R.id.moveToNextMonthContainer));
        mSelectNextMonthText = ((TextView) hasViews.internalFindViewById(jp.co.torsavex.R.id.selectNextMonthText));
        mNotReadyText = ((TextView) hasViews.internalFindViewById(jp.co.torsavex.R.id.notReadyText));
        mImageNextArrow = ((ImageView) hasViews.internalFindViewById(jp.co.torsavex.R.id.imageNextArrow));
        afterViews();
    }

    protected void errorToast(final java.lang.String response) {
        // Posts the base class's toast to the UI thread with no delay, so callers on background
        // threads can use it.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LunchMenuFragment_.super.errorToast(response);
            }

        }
        , 0L);
    }

    protected void errorToast(final int response) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LunchMenuFragment_.super.errorToast(response);
            }

        }
        , 0L);
    }

    @SuppressWarnings("unused")
    public static class FragmentBuilder_
        extends FragmentBuilder<LunchMenuFragment_.FragmentBuilder_, LunchMenuFragment>
    {


        @Override
        public LunchMenuFragment build() {
            // Builds the concrete subclass so that injection and view binding happen, and attaches
            // the builder's argument bundle.
            LunchMenuFragment_ fragment_ = new LunchMenuFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
