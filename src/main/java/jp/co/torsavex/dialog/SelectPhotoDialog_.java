/*
 * Extends SelectPhotoDialog with the view binding and construction that the AndroidAnnotations
 * runtime drives. onCreate builds the Preference_ and registers this fragment on its own
 * OnViewChangedNotifier, then runs the parent's onCreate. onCreateView inflates
 * dialog_select_photo when the parent returns no view. onViewCreated then fires the notifier,
 * which calls onViewChanged to look up the three buttons and run afterViews. onDestroyView clears
 * the stored view and buttons, so they are looked up again when the next view is built.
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
public final class SelectPhotoDialog_
    extends SelectPhotoDialog
    implements HasViews, OnViewChangedListener
{


    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in only around init_ and super.onCreate, so the
        // registerOnViewChangedListener call in init_ attaches this fragment to its own notifier.
        // The previous notifier is restored afterward.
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
                // Returns null before onCreateView and after onDestroyView, because contentView_
                // is unset at those times.
                return (T)((contentView_ == null)?null:contentView_.findViewById(id));
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // A view returned by the parent takes precedence, and the layout is inflated only
                // when that view is null. attachToRoot is false because the fragment manager adds
                // the view to the container itself.
                contentView_ = super.onCreateView(inflater, container, savedInstanceState);
                if (contentView_ == null) {
                    contentView_ = inflater.inflate(R.layout.dialog_select_photo, container, false);
                }
                return contentView_;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                contentView_ = null;
                // The button references are cleared together with the view, so no button from a
                // destroyed view is kept; onViewChanged assigns them again.
                mCameraButton = null;
                mGalleryButton = null;
                mDefaultPhotoButton = null;
            }

            private void init_(Bundle savedInstanceState) {
                mPreference = new Preference_(getActivity());
                OnViewChangedNotifier.registerOnViewChangedListener(this);
            }

            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                // Fires only once the view exists, so the lookups in onViewChanged search inside
                // contentView_ rather than getting null.
                onViewChangedNotifier_.notifyViewChanged(this);
            }

            public static SelectPhotoDialog_ .FragmentBuilder_ builder() {
                return new SelectPhotoDialog_ .FragmentBuilder_();
            }

            @Override
            public void onViewChanged(HasViews hasViews) {
                mCameraButton = hasViews.internalFindViewById(R.id.cameraButton);
                mGalleryButton = hasViews.internalFindViewById(R.id.galleryButton);
                mDefaultPhotoButton = hasViews.internalFindViewById(R.id.defaultPhotoButton);
                // afterViews runs only after all three button fields are assigned, so it can use
                // any of them.
                afterViews();
            }

    public static class FragmentBuilder_
        extends FragmentBuilder<SelectPhotoDialog_ .FragmentBuilder_, SelectPhotoDialog>
    {


        @Override
        public SelectPhotoDialog build() {
            SelectPhotoDialog_ fragment_ = new SelectPhotoDialog_();
            // Arguments collected in the builder's bundle are attached to the new fragment before
            // it is returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
