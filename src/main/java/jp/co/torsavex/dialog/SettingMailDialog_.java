/*
 * Extends SettingMailDialog with the view binding and construction that the AndroidAnnotations
 * runtime drives. onCreate builds the Preference_ and registers this fragment on its own notifier
 * before the parent's onCreate. onCreateView inflates dialog_setting_mailaddress when the parent
 * returns no view. onViewCreated fires the notifier, which calls onViewChanged to bind the change
 * and move buttons and run afterViews. onDestroyView clears the view and both buttons.
 */
package jp.co.torsavex.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.torsavex.R;
import jp.co.torsavex.preferences.Preference_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class SettingMailDialog_
    extends SettingMailDialog
    implements HasViews, OnViewChangedListener
{


    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

            @Override
            public void onCreate(Bundle savedInstanceState) {
                // The static notifier is swapped in only for init_ and super.onCreate, so this
                // fragment registers on its own notifier. The previous notifier is restored
                // afterward.
                OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
                init_(savedInstanceState);
                super.onCreate(savedInstanceState);
                OnViewChangedNotifier.replaceNotifier(previousNotifier);
            }

            @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
            @Override
            public<T extends View> T internalFindViewById(int id) {
                // Returns null whenever no view is held, which is before onCreateView and after
                // onDestroyView.
                return (T)((contentView_ == null)?null:contentView_.findViewById(id));
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                contentView_ = super.onCreateView(inflater, container, savedInstanceState);
                if (contentView_ == null) {
                    // A parent-supplied view wins, and inflation happens only when that view is
                    // null. attachToRoot is false because the fragment manager adds the view.
                    contentView_ = inflater.inflate(R.layout.dialog_setting_mailaddress, container, false);
                }
                return contentView_;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                contentView_ = null;
                // The buttons are cleared along with the view so that nothing from a destroyed
                // view is kept; onViewChanged assigns them again.
                mChangeButton = null;
                mMoveButton = null;
            }

            private void init_(Bundle savedInstanceState) {
                mPreference = new Preference_(getActivity());
                OnViewChangedNotifier.registerOnViewChangedListener(this);
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                // Fires only after the view exists, so onViewChanged can find both buttons inside
                // contentView_.
                onViewChangedNotifier_.notifyViewChanged(this);
            }

            public static SettingMailDialog_ .FragmentBuilder_ builder() {
                return new SettingMailDialog_ .FragmentBuilder_();
            }

            @Override
            public void onViewChanged(HasViews hasViews) {
                mChangeButton = hasViews.internalFindViewById(R.id.changeAddress);
                mMoveButton = hasViews.internalFindViewById(R.id.moveButton);
                // afterViews runs after both fields are set, because it attaches a listener to
                // mChangeButton.
                afterViews();
            }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingMailDialog_ .FragmentBuilder_, SettingMailDialog>
    {


        @Override
        public SettingMailDialog build() {
            SettingMailDialog_ fragment_ = new SettingMailDialog_();
            // Arguments gathered by the builder are attached before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
