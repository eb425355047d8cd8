/*
 * Wires SettingPassWord to its layout. onCreate sets up preferences, the inflater and the input
 * method manager and registers for view notifications. onCreateView inflates the password layout,
 * and onViewCreated triggers onViewChanged to look up the three EditText fields. onDestroyView
 * clears those references, so they are null whenever no view exists. Both errorToast overloads are
 * moved onto the UI thread, so a toast requested from any thread still reaches the parent
 * implementation on the main thread.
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

public final class SettingPassWord_
    extends SettingPassWord
    implements HasViews, OnViewChangedListener {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped in only while init_ runs, so registerOnViewChangedListener attaches
    // this fragment to its own notifier. The previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before the view is created or after it is destroyed, so onViewChanged would
    // then bind null fields.
    return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Inflates the layout only when the parent class supplied no view.
      contentView_ = inflater.inflate(R.layout.fragment_setting_pass_word, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    mNowPassWordEdit = null;
    mNewPassWordEdit = null;
    mConfirmationNewPassWordEdit = null;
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
    // Must run after the view exists, since onViewChanged looks up the fields through
    // contentView_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    mNowPassWordEdit = (EditText) hasViews.internalFindViewById(R.id.nowPassWordEdit);
    mNewPassWordEdit = (EditText) hasViews.internalFindViewById(R.id.newPassWordEdit);
    mConfirmationNewPassWordEdit = (EditText) hasViews.internalFindViewById(R.id.confirmationNewPassWordEdit);
  }

  /**
   * A fragment builder for fragments of type SettingPassWord.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, SettingPassWord> {

    @Override
    public SettingPassWord build() {
      // Creates the subclass rather than SettingPassWord so the view wiring above applies, passing
      // along any arguments set on the builder.
      SettingPassWord_ fragment_ = new SettingPassWord_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }

  @Override
  protected void errorToast(final String response) {
    // Posts with no delay to the UI thread, where the parent's errorToast then runs.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SettingPassWord_.super.errorToast(response);
      }
    }, 0);
  }

  @Override
  protected void errorToast(final int response) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SettingPassWord_.super.errorToast(response);
      }
    }, 0);
  }
}
