/*
 * Binds StampFragment to its layout. onCreate sets up preferences, the inflater and the input
 * method manager and registers for view notifications. onCreateView inflates the stamp layout, and
 * onViewCreated makes onViewChanged look up all nine views and then call afterViews. onDestroyView
 * nulls every view reference, which lets the stamp response callback detect a destroyed view by
 * checking currentTimeLabel. errorToast calls from any thread are posted to the UI thread before
 * reaching the parent.
 */
package jp.co.torsavex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StampFragment_
    extends StampFragment
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping the notifier only around init_ attaches this fragment's listener to its own
    // notifier, and the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before the view exists or after it is destroyed.
    return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Used only when the parent's onCreateView returns null.
      contentView_ = inflater.inflate(R.layout.fragment_stamp, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // These are cleared so a late network response sees null views and skips drawing.
    currentTimeLabel = null;
    reservationStartDateTextView = null;
    reservationEndDateTextView = null;
    stampErrorLayout = null;
    stampErrorTextView = null;
    stampStartDateTextView = null;
    stampEndDateTextView = null;
    stampButtonStartButton = null;
    stampButtonEndButton = null;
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

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    currentTimeLabel = (TextView) hasViews.internalFindViewById(R.id.current_time_label);
    reservationStartDateTextView = (TextView) hasViews.internalFindViewById(R.id.reservation_start_date_textView);
    reservationEndDateTextView = (TextView) hasViews.internalFindViewById(R.id.reservation_end_date_textView);
    stampErrorLayout = (LinearLayout) hasViews.internalFindViewById(R.id.stamp_error_layout);
    stampErrorTextView = (TextView) hasViews.internalFindViewById(R.id.stamp_error_textView);
    stampStartDateTextView = (TextView) hasViews.internalFindViewById(R.id.stamp_start_date_textView);
    stampEndDateTextView = (TextView) hasViews.internalFindViewById(R.id.stamp_end_date_textView);
    stampButtonStartButton = (Button) hasViews.internalFindViewById(R.id.stamp_button_start_button);
    stampButtonEndButton = (Button) hasViews.internalFindViewById(R.id.stamp_button_end_button);
    // Runs only after all nine fields are assigned, since afterViews loads data and sets click
    // listeners on the two buttons.
    afterViews();
  }

  /**
   * A fragment builder for fragments of type StampFragment.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, StampFragment> {

    @Override
    public StampFragment build() {
      // Builds the subclass so the view wiring applies, carrying over the builder's arguments.
      StampFragment_ fragment_ = new StampFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }

  @Override
  protected void errorToast(final String response) {
    // Posts with zero delay to the UI thread, so the JSON-error toast from the response callback
    // is shown there.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        StampFragment_.super.errorToast(response);
      }
    }, 0);
  }

  @Override
  protected void errorToast(final int response) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        StampFragment_.super.errorToast(response);
      }
    }, 0);
  }
}
