/*
 * Shows a meal menu screen with two tabs: a monthly list of daily menus and a picture tab that
 * draws timeline items. For the monthly tab, picking a meal category, picking a baby period,
 * toggling between this and next month, and creating the view each call executeMenuApi. That
 * method sends three requests for one month: the daily menu, the birthday party menu and the
 * excursion menu. Each answer has its own callback, which builds rows into mLunchMenuArea. The
 * spinner positions, the month flag and the class id are fields shared by the listeners, callbacks
 * and drawing methods, so a row is formatted by whatever category is selected when its answer
 * arrives. The header's left button and the back key both return to the detail screen by popping
 * the parent fragment's child back stack.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.entity.MealData;
import jp.co.torsavex.entity.TimeLineData;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.TimeLineLayoutEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.CachePreference;
import jp.co.torsavex.util.DateUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 給食メニューカレンダーFragment
 */
@EFragment(R.layout.fragment_lunch_menu)
public class LunchMenuFragment extends BasisFragment {

    @ViewById(R.id.moveToNextMonthContainer)
    LinearLayout mMoveToNextMonthContainer;
    @ViewById(R.id.selectNextMonthText)
    TextView mSelectNextMonthText;
    @ViewById(R.id.currentMonthText)
    TextView mCurrentMonthText;
    @ViewById(R.id.periodContainer)
    LinearLayout mPeriodContainer;
    @ViewById(R.id.imageNextArrow)
    ImageView mImageNextArrow;
    @ViewById(R.id.lunchMenuArea)
    ViewGroup mLunchMenuArea;
    @ViewById(R.id.selectPicture)
    ImageView mSelectPicture;
    @ViewById(R.id.selectMonthlyMenu)
    ImageView mSelectMonthlyMenu;
    @ViewById(R.id.notReadyText)
    TextView mNotReadyText;
    @ViewById(R.id.moveMonthLayout)
    LinearLayout mMoveMonthLayout;
    @ViewById(R.id.mealCategorySpinner)
    Spinner mMealCategorySpinner;
    @ViewById(R.id.mealCategoryContainer)
    LinearLayout mMealCategoryContainer;
    @ViewById(R.id.periodSpinner)
    Spinner mPeriodSpinner;

    /**
     * These four keys are compared by reference (==) in executeMenuApi, so callers must pass these
     * very fields; a string with equal text from elsewhere matches no branch there and sends no
     * request.
     */
    private String mLunch = "lunch";
    private String mDinner = "dinner";
    private String mBabyLunch = "baby_lunch";
    private String mBabyDinner = "baby_dinner";
    /**
     * Numeric class id text: a value above 1 selects the normal meal list, 1 or less the baby
     * list. Integer.parseInt throws on any other text, so afterViews fills it before it installs
     * the listeners that parse it, and each monthly, birthday or excursion answer overwrites it.
     */
    private String mClassId = "";
    /**
     * Last chosen positions of the category spinner (0 lunch, 1 dinner, 2 baby lunch, 3 baby
     * dinner, going by the requests they trigger) and of the period spinner (0 none, 1 to 4 sent
     * as the baby kind).
     */
    private int mMealCategoryPosition = 0;
    private int mPeriodPosition = 0;
    /**
     * Month numbers are 1-based. mNextMonth is one more than mCurrentMonth, so in December it is
     * 13. Calendar.set(MONTH, 12) then gives January of the next year, because Calendar is lenient
     * by default.
     */
    private int mCurrentMonth = 0;
    private int mNextMonth = 0;
    /**
     * True while this month is shown; afterViews sets it and the next-month button flips it. The
     * spinner listeners read it to decide whether to move their calendar to the next month.
     */
    private boolean mIsCurrentMonth = false;
    /**
     * Timeline items of the picture tab, refilled from scratch by each setLunchMenu call.
     */
    private ArrayList<TimeLineData> mTimeLineDataList = new ArrayList<>();
    /**
     * 誕生会・遠足の行。3つの応答は順不同で届くので、draw() は描き直した後にこれらを戻す
     */
    private View mBirthdayRow = null;
    private View mExcursionRow = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Lunch and dinner fetch at once. The baby categories only reveal the period spinner and clear
     * the list, leaving the fetch to the period listener.
     */
    private AdapterView.OnItemSelectedListener mOnMealCategorySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Starts from today and moves to the next month only when that month is shown;
            // mNextMonth - 1 turns the 1-based month into Calendar's 0-based MONTH field.
            Calendar calendar = Calendar.getInstance();
            if (!mIsCurrentMonth) {
                calendar.set(Calendar.MONTH, mNextMonth - 1);
            }

            // Day 1 keeps a late day such as the 31st from spilling into the following month when
            // the month field changes; executeMenuApi sets day 1 again before building the range.
            calendar.set(Calendar.DATE, 1);

            // Saved before the request, so toggleDisplayNotReady and the drawing methods read the
            // new category when the answer arrives.
            mMealCategoryPosition = position;

            if (position == 0) {
                mPeriodSpinner.setVisibility(View.GONE);
                mNotReadyText.setVisibility(View.GONE);
                mPeriodContainer.setVisibility(View.GONE);
                // Baby kind 0 becomes an empty baby kind parameter in executeMenuApi.
                executeMenuApi(calendar, mLunch, 0);
            } else if (position == 1) {
                mPeriodSpinner.setVisibility(View.GONE);
                mNotReadyText.setVisibility(View.GONE);
                mPeriodContainer.setVisibility(View.GONE);
                executeMenuApi(calendar, mDinner, 0);
            } else if (position == 2) {
                mPeriodSpinner.setVisibility(View.VISIBLE);
                mPeriodContainer.setVisibility(View.VISIBLE);
                // Period position 0 never starts a request, so after this reset the list stays
                // empty until a period from 1 to 4 is picked.
                mPeriodSpinner.setSelection(0);
                mLunchMenuArea.removeAllViews();
            } else if (position == 3) {
                mPeriodSpinner.setVisibility(View.VISIBLE);
                mPeriodContainer.setVisibility(View.VISIBLE);
                mPeriodSpinner.setSelection(0);
                mLunchMenuArea.removeAllViews();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Periods 1 to 4 are passed as the baby kind for the saved baby category; with category 0 or 1
     * saved, this listener only clears the list and hides the message.
     */
    private AdapterView.OnItemSelectedListener mOnPeriodSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Calendar calendar = Calendar.getInstance();
            if (!mIsCurrentMonth) {
                calendar.set(Calendar.MONTH, mNextMonth - 1);
            }

            calendar.set(Calendar.DATE, 1);

            // Saved so the month button can repeat the same period request in the other month, and
            // so toggleDisplayNotReady can pick its message.
            mPeriodPosition = position;

            if (position == 0) {
                mNotReadyText.setVisibility(View.GONE);
                mLunchMenuArea.removeAllViews();
            } else if (position == 1) {
                mNotReadyText.setVisibility(View.GONE);
                mLunchMenuArea.removeAllViews();
                // Example: with category 2 saved, period 1 sends the three BABY_LUNCH requests
                // with baby kind 1.
                if (mMealCategoryPosition == 2) {
                    executeMenuApi(calendar, mBabyLunch, 1);
                } else if (mMealCategoryPosition == 3) {
                    executeMenuApi(calendar, mBabyDinner, 1);
                }
            } else if (position == 2) {
                mNotReadyText.setVisibility(View.GONE);
                mLunchMenuArea.removeAllViews();
                if (mMealCategoryPosition == 2) {
                    executeMenuApi(calendar, mBabyLunch, 2);
                } else if (mMealCategoryPosition == 3) {
                    executeMenuApi(calendar, mBabyDinner, 2);
                }
            } else if (position == 3) {
                mNotReadyText.setVisibility(View.GONE);
                mLunchMenuArea.removeAllViews();
                if (mMealCategoryPosition == 2) {
                    executeMenuApi(calendar, mBabyLunch, 3);
                } else if (mMealCategoryPosition == 3) {
                    executeMenuApi(calendar, mBabyDinner, 3);
                }
            } else if (position == 4) {
                mNotReadyText.setVisibility(View.GONE);
                mLunchMenuArea.removeAllViews();
                if (mMealCategoryPosition == 2) {
                    executeMenuApi(calendar, mBabyLunch, 4);
                } else if (mMealCategoryPosition == 3) {
                    executeMenuApi(calendar, mBabyDinner, 4);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Shows or hides the empty-menu message. The menu-not-exist text is used only when the saved
     * period is 1 and the saved category is 1; every other pair gets menu-not-ready.
     */
    private void toggleDisplayNotReady(boolean isNoReady) {
        if(isNoReady){
            if(mPeriodPosition == 1 && mMealCategoryPosition == 1){
                mNotReadyText.setText(R.string.menu_not_exist);
            }else{
                mNotReadyText.setText(R.string.menu_not_ready);
            }
            mNotReadyText.setVisibility(View.VISIBLE);
        }else{
            mNotReadyText.setVisibility(View.GONE);
        }
    }

    // <editor-fold desc="クリックリスナー">
    @Override
    public void headerLeftButtonClick(View view) {
        // The header goes back to the detail setup before the pop, so the screen underneath shows
        // its own buttons and title.
        setHeader(DetailEnum.DETAIL);
        // popBackStackImmediate pops at once, taking this fragment off the parent's child stack.
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void globalButtonClick(View view, boolean isClear) {
        // Re-applies this screen's header buttons and title.
        setHeader(DetailEnum.LUNCH_MENU);
    }

    /**
     * Returning true tells the caller the back key was handled, after the same header reset and
     * pop as the header left button.
     */
    @Override
    public boolean backKey() {
        setHeader(DetailEnum.DETAIL);
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
        return true;
    }

    /**
     * Sends the left button, the right button and the title string resolved from the enum's
     * resource id to the activity listener, in that order.
     */
    public void setHeader(DetailEnum detailEnum) {
        mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
        mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
        mMainActivityCooperationListener.onHeaderTitleRename(getString(detailEnum.getTitleId()), true);
    }

    /**
     * Runs once the views are injected. It fixes the month numbers, requests this month's lunch,
     * fills the category spinner by class id and installs the tab and month listeners. calendar,
     * startDay, endDay, pupilId and year are captured by those listeners, so they keep the month
     * in which the screen was created.
     */
    @AfterViews
    void afterViews() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 first, so the month read next and the start of the range are both this month's.
        calendar.set(Calendar.DATE, 1);
        mCurrentMonth = calendar.get(Calendar.MONTH) + 1;
        mNextMonth = mCurrentMonth + 1;
        mCurrentMonthText.setText(mCurrentMonth + getResources().getString(R.string.select_monthly_lunch_menu));
        String startDay = DateUtil.getString(calendar, "yyyy-MM-dd");
        // The last day comes from getActualMaximum of a new instance in the same month; a 30-day
        // month ends on day 30.
        calendar.set(Calendar.DATE, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH));
        String endDay = DateUtil.getString(calendar, "yyyy-MM-dd");
        mIsCurrentMonth = true;
        String pupilId = mPreference.pupilId().get();
        String year = String.valueOf(calendar.get(Calendar.YEAR));

        // This first request runs before mClassId is read. executeMenuApi moves calendar's day to
        // 1 and then to the month end, so the captured calendar stays in this month.
        executeMenuApi(calendar, mLunch, 0);

        // The cached class id entry is deleted, then read back with the stored preference value as
        // the fallback. The monthly answer later writes the class id from its array.
        CachePreference cachePreference = new CachePreference();
        cachePreference.del("classId");
        mClassId = cachePreference.get("classId",
                mPreference.classId().get());

        // A class id above 1 shows the normal list; 1 or less shows the baby list, and only that
        // branch installs the period listener.
        if(Integer.parseInt(mClassId) > 1){
            /** 給食リスト表示 */
            String[] mealList = getResources().getStringArray(R.array.normal_meal_list);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, mealList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mMealCategorySpinner.setAdapter(spinnerArrayAdapter);
            mMealCategorySpinner.setOnItemSelectedListener(mOnMealCategorySelectedListener);
            mMoveMonthLayout.setVisibility(View.VISIBLE);
            mMealCategoryContainer.setVisibility(View.VISIBLE);
        }else{
            /** ベビー給食リスト表示（ベビー給食） */
            String[] mealList = getResources().getStringArray(R.array.baby_meal_list);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item, mealList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            mMealCategorySpinner.setAdapter(spinnerArrayAdapter);
            mMealCategorySpinner.setOnItemSelectedListener(mOnMealCategorySelectedListener);
            mPeriodSpinner.setOnItemSelectedListener(mOnPeriodSelectedListener);
            mMoveMonthLayout.setVisibility(View.VISIBLE);
            mMealCategoryContainer.setVisibility(View.VISIBLE);
            // The period spinner and its row start hidden; the category listener shows them when a
            // baby category is picked.
            mPeriodSpinner.setVisibility(View.GONE);
            mPeriodContainer.setVisibility(View.GONE);

        }

        // The picture tab hides the month and category controls and requests the timeline through
        // GET_LUNCH_MENU. Its answer goes to mLunchMenuConnectionApiCallback, not to the three
        // monthly callbacks.
        mSelectPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLunchMenuArea.removeAllViews();
                mSelectPicture.setImageResource(R.drawable.tag_04_on);
                mSelectMonthlyMenu.setImageResource(R.drawable.tag_05_off);
                mMoveMonthLayout.setVisibility(View.GONE);
                mMealCategoryContainer.setVisibility(View.GONE);
                mPeriodContainer.setVisibility(View.GONE);

                // The category adapter is set to the normal list for every class id here; the
                // monthly tab sets the list that matches the class id again.
                String[] mealList = getResources().getStringArray(R.array.normal_meal_list);
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, mealList);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                mMealCategorySpinner.setAdapter(spinnerArrayAdapter);

                // One request with the fixed type LUNCH, using the range, pupil id and year
                // captured in afterViews, so it always covers the month the screen was created in.
                ConnectionApi connectionApi = new ConnectionApi(getContext(), mLunchMenuConnectionApiCallback);
                connectionApi.execute(String.format(ApiUtil.GET_LUNCH_MENU, ApiUtil.getDefaultQuery(mPreference),
                            "LUNCH", startDay, endDay, pupilId, year));
            }
        });

        // The monthly tab restores the controls and the spinner list for the class id, but sends
        // no request itself.
        mSelectMonthlyMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLunchMenuArea.removeAllViews();
                mSelectMonthlyMenu.setImageResource(R.drawable.tag_05_on);
                mSelectPicture.setImageResource(R.drawable.tag_04_off);
                mMoveMonthLayout.setVisibility(View.VISIBLE);
                mMealCategoryContainer.setVisibility(View.VISIBLE);
                if(Integer.parseInt(mClassId) > 1){
                    String[] mealList = getResources().getStringArray(R.array.normal_meal_list);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, mealList);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    mMealCategorySpinner.setAdapter(spinnerArrayAdapter);
                }else{
                    String[] mealList = getResources().getStringArray(R.array.baby_meal_list);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, mealList);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    mMealCategorySpinner.setAdapter(spinnerArrayAdapter);
                    // Baby classes also get their period row back.
                    mPeriodContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // The month button flips between this month and next, clears the list, and repeats the
        // request for the saved category and period in the new month.
        mMoveToNextMonthContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsCurrentMonth = !mIsCurrentMonth;
                mLunchMenuArea.removeAllViews();

                if (mIsCurrentMonth) {
                    // A new instance is in today's month; executeMenuApi sets its day and range.
                    Calendar calendar = Calendar.getInstance();
                    mCurrentMonthText.setText(mCurrentMonth + getResources().getString(R.string.select_monthly_lunch_menu));
                    mSelectNextMonthText.setText(getResources().getString(R.string.next_month_lunch_menu_text));
                    // Rotation 0 here and 180 in the next-month branch turns the arrow with the
                    // button's direction.
                    mImageNextArrow.setRotation(0);

                    // For categories 0 and 1, the adapter is rebuilt for the class id before
                    // mLunch is requested for this month.
                    if (mMealCategoryPosition == 0 || mMealCategoryPosition == 1) {

                        if(Integer.parseInt(mClassId) > 1){
                            String[] mealList = getResources().getStringArray(R.array.normal_meal_list);
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, mealList);
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            mMealCategorySpinner.setAdapter(spinnerArrayAdapter);
                        }else{
                            String[] mealList = getResources().getStringArray(R.array.baby_meal_list);
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, mealList);
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            mMealCategorySpinner.setAdapter(spinnerArrayAdapter);
                        }

                        executeMenuApi(calendar, mLunch, 0);

                    } else {
                        // Period 0 sends nothing. Periods 1 to 4 repeat the baby request for the
                        // saved category with the same baby kind.
                        if(mPeriodPosition == 0){

                        }else if(mPeriodPosition == 1){
                            if (mMealCategoryPosition == 2) {
                                executeMenuApi(calendar, mBabyLunch, 1);
                            } else if (mMealCategoryPosition == 3) {
                                executeMenuApi(calendar, mBabyDinner, 1);
                            }
                        }else if(mPeriodPosition == 2){
                            if (mMealCategoryPosition == 2) {
                                executeMenuApi(calendar, mBabyLunch, 2);
                            } else if (mMealCategoryPosition == 3) {
                                executeMenuApi(calendar, mBabyDinner, 2);
                            }
                        }else if(mPeriodPosition == 3){
                            if (mMealCategoryPosition == 2) {
                                executeMenuApi(calendar, mBabyLunch, 3);
                            } else if (mMealCategoryPosition == 3) {
                                executeMenuApi(calendar, mBabyDinner, 3);
                            }
                        }else if(mPeriodPosition == 4){
                            if (mMealCategoryPosition == 2) {
                                executeMenuApi(calendar, mBabyLunch, 4);
                            } else if (mMealCategoryPosition == 3) {
                                executeMenuApi(calendar, mBabyDinner, 4);
                            }
                        }
                    }
                } else {
                    // calendar here is the afterViews local. When it is in December, mNextMonth is
                    // 13 and the label shows 1 instead.
                    int month = mNextMonth;
                    if ((calendar.get(Calendar.MONTH) + 1) == 12) {
                        month = 1;
                    }
                    mCurrentMonthText.setText(month + getResources().getString(R.string.select_monthly_lunch_menu));
                    mSelectNextMonthText.setText(getResources().getString(R.string.current_month_lunch_menu_text));
                    mImageNextArrow.setRotation(180);

                    if (mMealCategoryPosition == 0 || mMealCategoryPosition == 1) {
                        if(Integer.parseInt(mClassId) > 1){
                            String[] mealList = getResources().getStringArray(R.array.normal_meal_list);
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, mealList);
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            mMealCategorySpinner.setAdapter(spinnerArrayAdapter);
                        }else{
                            String[] mealList = getResources().getStringArray(R.array.baby_meal_list);
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, mealList);
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            mMealCategorySpinner.setAdapter(spinnerArrayAdapter);
                        }
                        // Next month's date: in December, add(MONTH, 1) moves to January of the
                        // next year; otherwise MONTH is set to mNextMonth - 1. Example: in May,
                        // mNextMonth is 6 and MONTH is set to 5, which is June.
                        Calendar time = Calendar.getInstance();
                        if ((time.get(Calendar.MONTH) + 1) == 12) {
                            time.add(Calendar.MONTH, 1);
                        } else {
                            time.set(Calendar.MONTH, mNextMonth - 1);

                        }
                        executeMenuApi(time, mLunch, 0);
                    } else {
                        // Same next-month date as above, built for the baby period requests.
                        Calendar time = Calendar.getInstance();
                        if ((time.get(Calendar.MONTH) + 1) == 12) {
                            time.add(Calendar.MONTH, 1);
                        } else {
                            time.set(Calendar.MONTH, mNextMonth - 1);
                        }

                        // Same period dispatch as the this-month branch, but with the next-month
                        // calendar.
                        if(mPeriodPosition == 0){

                        }else if(mPeriodPosition == 1){
                            if (mMealCategoryPosition == 2) {
                                executeMenuApi(time, mBabyLunch, 1);
                            } else if (mMealCategoryPosition == 3) {
                                executeMenuApi(time, mBabyDinner, 1);
                            }
                        }else if(mPeriodPosition == 2){
                            if (mMealCategoryPosition == 2) {
                                executeMenuApi(time, mBabyLunch, 2);
                            } else if (mMealCategoryPosition == 3) {
                                executeMenuApi(time, mBabyDinner, 2);
                            }
                        }else if(mPeriodPosition == 3){
                            if (mMealCategoryPosition == 2) {
                                executeMenuApi(time, mBabyLunch, 3);
                            } else if (mMealCategoryPosition == 3) {
                                executeMenuApi(time, mBabyDinner, 3);
                            }
                        }else if(mPeriodPosition == 4){
                            if (mMealCategoryPosition == 2) {
                                executeMenuApi(time, mBabyLunch, 4);
                            } else if (mMealCategoryPosition == 3) {
                                executeMenuApi(time, mBabyDinner, 4);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Requests one meal type for the month of the given calendar: the daily menu, its birthday
     * party variant and its excursion variant, each through its own ConnectionApi and callback.
     * The calendar passed in is changed and ends on the last day of its month.
     */
    private void executeMenuApi(Calendar calendar, String whichMenu, int baby_kind) {
        // The birthday and excursion rows of the previous request are taken out and forgotten
        // first, so a month or type without them shows none.
        mLunchMenuArea.removeView(mBirthdayRow);
        mLunchMenuArea.removeView(mExcursionRow);
        mBirthdayRow = mExcursionRow = null;
        // The range runs from day 1 to getActualMaximum of that month; a 28-day February gives
        // days 01 to 28, formatted yyyy-MM-dd.
        calendar.set(Calendar.DATE, 1);
        String startDay = DateUtil.getString(calendar, "yyyy-MM-dd");
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endDay = DateUtil.getString(calendar, "yyyy-MM-dd");

        String pupilId = mPreference.pupilId().get();

        // Read after the day change. Both days are in one month, so this is that month's year; a
        // January reached from December gives the next year.
        String year = String.valueOf(calendar.get(Calendar.YEAR));

        // Baby kind 0 is sent as an empty parameter; 1 to 4 are sent as their digits.
        String babyKind = "";
        if (baby_kind != 0) {
            babyKind = String.valueOf(baby_kind);
        } else {
            babyKind = "";
        }

        ConnectionApi connectionApi = new ConnectionApi(getContext(), mMonthlyLunchMenuConnectionApiCallback);
        ConnectionApi birthdayConnectionApi = new ConnectionApi(getContext(), mBirthdayMenuApiCallback);
        ConnectionApi excursionConnectionApi = new ConnectionApi(getContext(), mExcursionMenuApiCallback);

        // Each branch sends the base type, then its _BIRTHDAY_PARTY and _EXCURSION variants, with
        // the same range, baby kind, pupil id and year.
        if (whichMenu == mLunch) {
            connectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "LUNCH", startDay, endDay, babyKind, pupilId, year));
            birthdayConnectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "LUNCH_BIRTHDAY_PARTY", startDay, endDay, babyKind, pupilId, year));
            excursionConnectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "LUNCH_EXCURSION", startDay, endDay, babyKind, pupilId, year));
        } else if (whichMenu == mDinner) {
            connectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "DINNER", startDay, endDay, babyKind, pupilId, year));
            birthdayConnectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "DINNER_BIRTHDAY_PARTY", startDay, endDay, babyKind, pupilId, year));
            excursionConnectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "DINNER_EXCURSION", startDay, endDay, babyKind, pupilId, year));
        } else if (whichMenu == mBabyLunch) {
            connectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "BABY_LUNCH", startDay, endDay, babyKind, pupilId, year));
            birthdayConnectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "BABY_LUNCH_BIRTHDAY_PARTY", startDay, endDay, babyKind, pupilId, year));
            excursionConnectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "BABY_LUNCH_EXCURSION", startDay, endDay, babyKind, pupilId, year));
        } else if (whichMenu == mBabyDinner) {
            connectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "BABY_DINNER", startDay, endDay, babyKind, pupilId, year));
            birthdayConnectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "BABY_DINNER_BIRTHDAY_PARTY", startDay, endDay, babyKind, pupilId, year));
            excursionConnectionApi.execute(String.format(ApiUtil.GET_MENU2, ApiUtil.getDefaultQuery(mPreference),
                    "BABY_DINNER_EXCURSION", startDay, endDay, babyKind, pupilId, year));
        }
    }

    /**
     * ConnectionApiCallback<<<------
     */
    private ConnectionApiCallback mLunchMenuConnectionApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            try {
                // Boolean.valueOf gives true only for the text "true" in any case. Every other
                // value leaves the view untouched, and so does an answer that arrives after the
                // screen was left (its views are gone).
                if (mLunchMenuArea != null && Boolean.valueOf(jsonObject.getString("RETURN-VALUE"))) {
                    // The whole array under key "0" goes to setLunchMenu; unlike the monthly
                    // answers, index 0 is not skipped here.
                    JSONArray jsonArray = jsonObject.getJSONArray("0");
                    setLunchMenu(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String status) {

        }
    };

    /**
     * Handles the daily menu answer. The array under "0" holds the class id at index 0 and one
     * menu per day after it.
     */
    private ConnectionApiCallback mMonthlyLunchMenuConnectionApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            // 応答より先に画面を離れた(ビューが無い)ときは描かない
            if (mLunchMenuArea == null) {
                return;
            }
            try {
                // A RETURN-VALUE other than the text true shows the not-ready message and clears
                // the list.
                if (Boolean.valueOf(jsonObject.getString("RETURN-VALUE"))) {

                    ArrayList<MealData> mealDataList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("0");

                    // Fewer than two elements means no day menus. Example: [3] alone has length 1
                    // and shows the not-ready message; [3, {day}, {day}] gives two MealData with
                    // indices 1 and 2 and class id "3".
                    if (jsonArray.length() <= 1) {
                        toggleDisplayNotReady(true);
                        mLunchMenuArea.removeAllViews();
                        return;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i == 0) {
                                continue;
                            }
                            JSONObject mealDataObject = jsonArray.getJSONObject(i);
                            MealData mealData = new MealData(i, mealDataObject);
                            mealDataList.add(mealData);
                        }
                        // The class id from the answer replaces mClassId and the cached value,
                        // which later decide between the normal and baby spinner lists.
                        Object classId = jsonArray.get(0);
                        mClassId = String.valueOf(classId);
                        CachePreference prefs = new CachePreference();
                        prefs.del("classId");
                        prefs.put("classId", mClassId);
                        draw(mealDataList);
                    }
                } else {
                    toggleDisplayNotReady(true);
                    mLunchMenuArea.removeAllViews();
                }
            } catch (JSONException e) {
                // A missing key or a non-object entry throws before draw runs; the exception is
                // only logged, and no rows are built from this answer.
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String status) {

        }
    };

    private ConnectionApiCallback mBirthdayMenuApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            try {
                // Same layout as the monthly response, but an empty or failed result is silent: no
                // message, and the list is left as it is (also once its views are gone).
                if (mLunchMenuArea != null && Boolean.valueOf(jsonObject.getString("RETURN-VALUE"))) {

                    ArrayList<MealData> mealDataList = new ArrayList<>();
                    // Parsed like the monthly answer: index 0 is the class id and the rest are
                    // menus.
                    JSONArray jsonArray = jsonObject.getJSONArray("0");

                    if (jsonArray.length() <= 1) {
                        return;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i == 0) {
                                continue;
                            }
                            JSONObject mealDataObject = jsonArray.getJSONObject(i);
                            MealData mealData = new MealData(i, mealDataObject);
                            mealDataList.add(mealData);
                        }
                        // Updates mClassId, but unlike the monthly callback it does not write the
                        // cache.
                        Object classId = jsonArray.get(0);
                        mClassId = String.valueOf(classId);
                        // Only one row is built: drawBirthday reverses the list and uses its first
                        // entry, which is the last menu in the array.
                        drawBirthday(mealDataList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String status) {

        }
    };

    /**
     * Parses its answer the same way as the birthday callback and hands the menus to
     * drawExcursion.
     */
    private ConnectionApiCallback mExcursionMenuApiCallback = new ConnectionApiCallback() {

        @Override
        public void onPostExecute(JSONObject jsonObject) {
            try {
                if (mLunchMenuArea != null && Boolean.valueOf(jsonObject.getString("RETURN-VALUE"))) {

                    ArrayList<MealData> mealDataList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("0");

                    if (jsonArray.length() <= 1) {
                        return;
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i == 0) {
                                continue;
                            }
                            JSONObject mealDataObject = jsonArray.getJSONObject(i);
                            MealData mealData = new MealData(i, mealDataObject);
                            mealDataList.add(mealData);
                        }
                        Object classId = jsonArray.get(0);
                        // Also replaces mClassId without writing the cache.
                        mClassId = String.valueOf(classId);
                        drawExcursion(mealDataList);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(String status) {

        }
    };

    // </editor-fold>

    // <editor-fold desc="ApiResponse関連">
    private void setLunchMenu(JSONArray jsonArray) throws JSONException {
        // Cleared first, so items from an earlier picture-tab answer are not drawn twice.
        mTimeLineDataList.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            // Each object becomes a timeline item with its index and the OPEN_LUNCH_MENU layout,
            // which drawLunchMenu uses to fill that item's row.
            TimeLineData timeLineData = new TimeLineData(getContext(), i, jsonObject, TimeLineLayoutEnum.OPEN_LUNCH_MENU);
            mTimeLineDataList.add(timeLineData);
        }

        drawLunchMenu(mTimeLineDataList);
    }
    // </editor-fold>

    public void drawLunchMenu(ArrayList<TimeLineData> timeLineDataList) {

        // Clears the list, then gives each item its own include_time_line layout. The layout
        // enum's setLayout fills that layout and returns the view to add.
        mLunchMenuArea.removeAllViews();

        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.include_time_line, null, false);

        for (final TimeLineData data : timeLineDataList) {
            // 項目ごとにlayoutに詰める
            layout = data.getTimeLineLayoutEnum().setLayout(layout, data);

            // 完成layoutをメインのlayoutに詰める
            mLunchMenuArea.addView(layout);

            // A new layout for the next item, because a view can belong to only one parent.
            layout = (LinearLayout) mInflater.inflate(R.layout.include_time_line, null, false);
        }
    }

    /**
     * Rebuilds the list with one row per day. It hides the empty-month message, removes every
     * row already shown, and puts back the birthday and excursion rows last.
     */
    private void draw(final ArrayList<MealData> mealDataList) {

        // Also used for the empty case: when the list has no days, only the saved birthday and
        // excursion rows are shown.
        toggleDisplayNotReady(false);

        mLunchMenuArea.removeAllViews();

        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.include_daily, null, false);

        // Reversed in place, so the last menu in the answer becomes the first row.
        Collections.reverse(mealDataList);

        for (int i = 0; i < mealDataList.size(); i++) {
            MealData mealData = mealDataList.get(i);

            /** 日付取得 **/
            final String dateStr = mealData.getDay();
            // The day number is the last two characters of the date text; "07" gives 7. It fills
            // both the day label and the calendar below it.
            final int date = Integer.parseInt(dateStr.substring(dateStr.length() - 2, dateStr.length()));

            /** calendar取得 **/
            Calendar calendar = Calendar.getInstance();
            // The year and month come from MENU_DATE (yyyy-MM-dd), so the weekday below is that of
            // the shown month.
            calendar.set(Integer.parseInt(dateStr.substring(0, 4)), Integer.parseInt(dateStr.substring(5, 7)) - 1, date);

            // Odd rows get the gray background: rows 1, 3, 5 and so on, counting the first row as
            // 0.
            if ((i % 2) != 0) {
                LinearLayout cellBackground_Layout = layout.findViewById(R.id.cellBackground);
                cellBackground_Layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGray));
            }

            TextView dailyTitleTextView = layout.findViewById(R.id.dailyTitleTextView);
            // day_format takes the day number as its only argument.
            dailyTitleTextView.setText(String.format(getString(R.string.day_format), date));

            /** 曜日 **/
            TextView theDayOfTheWeekTextView = layout.findViewById(R.id.theDayOfTheWeekTextView);
            // The weekday comes from the calendar built from the menu's own date, not from today.
            theDayOfTheWeekTextView.setText(DateUtil.getWeek(calendar, getContext()));


            TextView dailyPlansTextView = layout.findViewById(R.id.dailyPlansTextView);
            // Categories 0 and 1 show labelled main and side dishes; baby categories show only the
            // main items. The category is read when the answer is drawn, not when it was
            // requested.
            if (mMealCategoryPosition == 0 || mMealCategoryPosition == 1) {
                String mealCategoryMain = getResources().getString(R.string.main_meal);
                String mealCategorySide = getResources().getString(R.string.side_meal);
                //主食
                String mainMeal = mealData.getMain();
                //主食の分割
                String[] mainSplit = mainMeal.split("、", 0);
                // Items are split on the ideographic comma. The first main item follows the label
                // after four tabs; each further item gets its own line after seven tabs. Example:
                // main "A、B" gives the label, four tabs, A and a newline, then seven tabs, B and a
                // newline.
                String mainMealStr = mealCategoryMain + "\t\t\t\t" + mainSplit[0] + "\n";

                String tempMainMealStr = "";
                if (mainSplit.length >= 1) {
                    for (int j = 1; j < mainSplit.length; j++) {
                        tempMainMealStr += "\t\t\t\t\t\t\t" + mainSplit[j] + "\n";
                    }
                }

                //副食
                String sideMeal = mealData.getSide();
                //副食の分割
                String[] sideSplit = sideMeal.split("、", 0);
                // The side label is followed by two tabs. The last side item gets no newline, so
                // the text has no trailing empty line; "C、D" ends with seven tabs and D.
                String sideMealStr = mealCategorySide + "\t\t" + sideSplit[0] + "\n";
                String tempSideMealStr = "";
                for (int j = 1; j < sideSplit.length; j++) {
                    if (j == sideSplit.length - 1) {
                        tempSideMealStr += "\t\t\t\t\t\t\t" + sideSplit[j];
                    } else {
                        tempSideMealStr += "\t\t\t\t\t\t\t" + sideSplit[j] + "\n";
                    }

                }

                SpannableStringBuilder lunchMenuString = new SpannableStringBuilder();
                lunchMenuString.append(mainMealStr);
                // Gray covers characters 0 and 1, at the start of the main label.
                lunchMenuString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (tempMainMealStr != "") {
                    lunchMenuString.append(tempMainMealStr);
                }
                // length marks where the side line starts, so the three-character gray span below
                // begins at the side label.
                int length = lunchMenuString.length();
                lunchMenuString.append(sideMealStr);
                lunchMenuString.setSpan(new ForegroundColorSpan(Color.GRAY), length, length + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                lunchMenuString.append(tempSideMealStr);
                dailyPlansTextView.setText(lunchMenuString);
            } else {
                //メインメニュー表示
                String mainMenu = mealData.getMain();
                // Baby menus join their main items with newlines, with none after the last;
                // "A、B、C" gives three lines.
                String[] mainSplit = mainMenu.split("、", 0);
                String tempMainMenu = "";
                for (int j = 0; j < mainSplit.length; j++) {
                    if (j == mainSplit.length - 1) {
                        tempMainMenu += mainSplit[j];
                    } else {
                        tempMainMenu += mainSplit[j] + "\n";
                    }
                }
                dailyPlansTextView.setText(tempMainMenu);
            }

            // 完成layoutをメインのlayoutに詰める
            mLunchMenuArea.addView(layout);

            // A new layout for the next day, because the one just added now belongs to
            // mLunchMenuArea.
            layout = (LinearLayout) mInflater.inflate(R.layout.include_daily, null, false);
        }
        if (mBirthdayRow != null) {
            mLunchMenuArea.addView(mBirthdayRow);
        }
        if (mExcursionRow != null) {
            mLunchMenuArea.addView(mExcursionRow);
        }
    }

    /**
     * Appends one birthday party row after whatever rows are already shown, in place of the one
     * shown before; it never clears the list. Its formatting matches draw().
     */
    private void drawBirthday(final ArrayList<MealData> mealDataList) {

        // Inflated fresh each call, so the row stored in mBirthdayRow is a distinct view.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.include_daily, null, false);

        Collections.reverse(mealDataList);

        // The shade follows the number of rows already shown when this row is added. With 5 rows
        // shown the count is odd and this row is gray, matching draw's odd-row rule.
        if ((mLunchMenuArea.getChildCount() % 2) != 0) {
            LinearLayout cellBackground_Layout = layout.findViewById(R.id.cellBackground);
            cellBackground_Layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGray));
        }

        // After the reversal, index 0 is the last menu in the answer; the callback only calls this
        // with at least one menu.
        MealData mealData = mealDataList.get(0);

        /** タイトル表示 **/
        TextView dailyTitleTextView = layout.findViewById(R.id.dailyTitleTextView);
        dailyTitleTextView.setText(R.string.birthday_party);

        /** 曜日非表示 **/
        TextView theDayOfTheWeekTextView = layout.findViewById(R.id.theDayOfTheWeekTextView);
        // INVISIBLE rather than GONE keeps the weekday's space, so the row's text lines up with
        // the day rows.
        theDayOfTheWeekTextView.setVisibility(View.INVISIBLE);

        /** 日付の下のラインを消す **/
        ImageView border1 = layout.findViewById(R.id.border1);
        border1.setVisibility(View.INVISIBLE);

        TextView dailyPlansTextView = layout.findViewById(R.id.dailyPlansTextView);
        // Builds the text the same way as draw, using the category selected now.
        if (mMealCategoryPosition == 0 || mMealCategoryPosition == 1) {
            String mealCategoryMain = getResources().getString(R.string.main_meal);
            String mealCategorySide = getResources().getString(R.string.side_meal);
            //主食
            String mainMeal = mealData.getMain();
            //主食の分割
            String[] mainSplit = mainMeal.split("、", 0);
            String mainMealStr = mealCategoryMain + "\t\t\t\t" + mainSplit[0] + "\n";

            String tempMainMealStr = "";
            if (mainSplit.length >= 1) {
                for (int j = 1; j < mainSplit.length; j++) {
                    tempMainMealStr += "\t\t\t\t\t\t\t" + mainSplit[j] + "\n";
                }
            }

            //副食
            String sideMeal = mealData.getSide();
            //副食の分割
            String[] sideSplit = sideMeal.split("、", 0);
            String sideMealStr = mealCategorySide + "\t\t" + sideSplit[0] + "\n";
            String tempSideMealStr = "";
            for (int j = 1; j < sideSplit.length; j++) {
                if (j == sideSplit.length - 1) {
                    tempSideMealStr += "\t\t\t\t\t\t\t" + sideSplit[j];
                } else {
                    tempSideMealStr += "\t\t\t\t\t\t\t" + sideSplit[j] + "\n";
                }

            }

            SpannableStringBuilder lunchMenuString = new SpannableStringBuilder();
            lunchMenuString.append(mainMealStr);
            lunchMenuString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tempMainMealStr != "") {
                lunchMenuString.append(tempMainMealStr);
            }
            int length = lunchMenuString.length();
            lunchMenuString.append(sideMealStr);
            lunchMenuString.setSpan(new ForegroundColorSpan(Color.GRAY), length, length + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lunchMenuString.append(tempSideMealStr);
            dailyPlansTextView.setText(lunchMenuString);
        } else {
            //メインメニュー表示
            String mainMenu = mealData.getMain();
            String[] mainSplit = mainMenu.split("、", 0);
            String tempMainMenu = "";
            for (int j = 0; j < mainSplit.length; j++) {
                if (j == mainSplit.length - 1) {
                    tempMainMenu += mainSplit[j];
                } else {
                    tempMainMenu += mainSplit[j] + "\n";
                }
            }
            dailyPlansTextView.setText(tempMainMenu);
        }

        // 完成layoutをメインのlayoutに詰める
        mLunchMenuArea.removeView(mBirthdayRow);
        // The old row was removed just above, so storing and adding this one keeps at most one
        // birthday row in the list and lets executeMenuApi and draw find it.
        mBirthdayRow = layout;
        mLunchMenuArea.addView(layout);
    }

    /**
     * Appends one excursion row after whatever rows are already shown, in place of the one shown
     * before, formatted the same way as the birthday row.
     */
    private void drawExcursion(final ArrayList<MealData> mealDataList) {

        // Inflated fresh each call, so the row stored in mExcursionRow is a distinct view.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.include_daily, null, false);

        Collections.reverse(mealDataList);

        // Shaded by the current row count, the same way as the birthday row.
        if ((mLunchMenuArea.getChildCount() % 2) != 0) {
            LinearLayout cellBackground_Layout = layout.findViewById(R.id.cellBackground);
            cellBackground_Layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGray));
        }

        // As with the birthday row, the last menu in the answer is the one shown.
        MealData mealData = mealDataList.get(0);

        /** タイトル表示 **/
        TextView dailyTitleTextView = layout.findViewById(R.id.dailyTitleTextView);
        dailyTitleTextView.setText(R.string.excursion);

        /** 曜日非表示 **/
        TextView theDayOfTheWeekTextView = layout.findViewById(R.id.theDayOfTheWeekTextView);
        // INVISIBLE keeps the weekday's space, so the row's text lines up with the day rows.
        theDayOfTheWeekTextView.setVisibility(View.INVISIBLE);

        /** 日付の下のラインを消す **/
        ImageView border1 = layout.findViewById(R.id.border1);
        border1.setVisibility(View.INVISIBLE);

        TextView dailyPlansTextView = layout.findViewById(R.id.dailyPlansTextView);
        // Same text building as draw, by the category selected now.
        if (mMealCategoryPosition == 0 || mMealCategoryPosition == 1) {
            String mealCategoryMain = getResources().getString(R.string.main_meal);
            String mealCategorySide = getResources().getString(R.string.side_meal);
            //主食
            String mainMeal = mealData.getMain();
            //主食の分割
            String[] mainSplit = mainMeal.split("、", 0);
            String mainMealStr = mealCategoryMain + "\t\t\t\t" + mainSplit[0] + "\n";

            String tempMainMealStr = "";
            if (mainSplit.length >= 1) {
                for (int j = 1; j < mainSplit.length; j++) {
                    tempMainMealStr += "\t\t\t\t\t\t\t" + mainSplit[j] + "\n";
                }
            }

            //副食
            String sideMeal = mealData.getSide();
            //副食の分割
            String[] sideSplit = sideMeal.split("、", 0);
            String sideMealStr = mealCategorySide + "\t\t" + sideSplit[0] + "\n";
            String tempSideMealStr = "";
            for (int j = 1; j < sideSplit.length; j++) {
                if (j == sideSplit.length - 1) {
                    tempSideMealStr += "\t\t\t\t\t\t\t" + sideSplit[j];
                } else {
                    tempSideMealStr += "\t\t\t\t\t\t\t" + sideSplit[j] + "\n";
                }

            }

            SpannableStringBuilder lunchMenuString = new SpannableStringBuilder();
            lunchMenuString.append(mainMealStr);
            lunchMenuString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tempMainMealStr != "") {
                lunchMenuString.append(tempMainMealStr);
            }
            int length = lunchMenuString.length();
            lunchMenuString.append(sideMealStr);
            lunchMenuString.setSpan(new ForegroundColorSpan(Color.GRAY), length, length + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lunchMenuString.append(tempSideMealStr);
            dailyPlansTextView.setText(lunchMenuString);
        } else {
            //メインメニュー表示
            String mainMenu = mealData.getMain();
            String[] mainSplit = mainMenu.split("、", 0);
            String tempMainMenu = "";
            for (int j = 0; j < mainSplit.length; j++) {
                if (j == mainSplit.length - 1) {
                    tempMainMenu += mainSplit[j];
                } else {
                    tempMainMenu += mainSplit[j] + "\n";
                }
            }
            dailyPlansTextView.setText(tempMainMenu);
        }

        // 完成layoutをメインのlayoutに詰める
        mLunchMenuArea.removeView(mExcursionRow);
        // The previous excursion row was removed just above; storing this one lets executeMenuApi
        // remove it and draw add it back.
        mExcursionRow = layout;
        mLunchMenuArea.addView(layout);
    }
}
