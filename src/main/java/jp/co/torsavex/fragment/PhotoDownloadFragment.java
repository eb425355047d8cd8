/*
 * Shows one photo's title and preview, looks up its downloadable URL from the contents API, and
 * saves the file to public storage when the header's right button is pressed. afterView starts two
 * requests that do not depend on each other: ConnectionApi fills imageUrl through
 * mConnectionApiCallback, and ImageApi renders the preview into imageView. headerRightButtonClick
 * does nothing until imageUrl is set. Once it is, initFileLoader builds and starts an
 * AsyncFileDownload, and the task is handed with the onCreate dialog to progressHandler.
 * cancelLoad, reached from the dialog's Cancel button, onPause and onStop, cancels the task last
 * stored in asyncfiledownload. A successful result shows a dialog whose OK pops back to the photo
 * list.
 */
package jp.co.torsavex.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.dialog.DownloadCompleteDialog;
import jp.co.torsavex.dialog.DownloadCompleteDialog_;
import jp.co.torsavex.download.AsyncFileDownload;
import jp.co.torsavex.download.ProgressHandler;
import jp.co.torsavex.entity.CartData;
import jp.co.torsavex.entity.ContentsData;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.ImageApiCallback;
import jp.co.torsavex.interfaces.OnClickDialogListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.FmUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_photo_download)
public class PhotoDownloadFragment extends BasisFragment {
  @ViewById(R.id.detailPhoto)
  View imageView;

  @ViewById(R.id.detailPhotoTitle)
  TextView mDetailPhotoTitle;

  @FragmentArg("mContentsData")
  ContentsData mContentsData = null;

  @FragmentArg("imageDate")
  String imageDate;

  private ProgressDialog progressDialog;
  private ProgressHandler progressHandler;
  private AsyncFileDownload asyncfiledownload;
  /**
   * Stays null until the contents response arrives, and also if RETURN-VALUE is not true or the
   * array is empty. While it is null the download button does nothing.
   */
  String imageUrl = null;

  @AfterViews
  public void afterView() {
    String title = mContentsData.getTitle();
    // An empty title is replaced by a default string resource.
    if (title.equals("")) {
      title = getString(R.string.photo_default_title);
    }
    mDetailPhotoTitle.setText(title);
    setHeader(DetailEnum.PHOTO_DOWNLOAD);

    // The query is filled with the default query, the user id and branch id from preferences, and
    // the image id. The response sets imageUrl in mConnectionApiCallback.
    new ConnectionApi(getContext(), mConnectionApiCallback)
        .execute(String.format(ApiUtil.GET_CONTENTS, ApiUtil.getDefaultQuery(mPreference), mPreference.userId().get(), mPreference.branchId().get(), mContentsData.getImageId()));

    ImageApi imageApi = new ImageApi(imageView);
    imageApi.setImageApiCallback(mImageApiCallback);
    imageApi.setScale(false);
    imageApi.execute(mContentsData.getImageUrl());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The handler is bound to the main looper, so the messages it handles run on the UI thread,
    // where the dialog can be touched.
    progressHandler = new ProgressHandler(Looper.getMainLooper());
    // One dialog is built per fragment instance and reused for every download. Its Cancel button
    // stops the current task through cancelLoad.
    progressDialog = new ProgressDialog(getContext());
    progressDialog.setIcon(R.drawable.ic_launcher);
    progressDialog.setTitle("Downloading files..");
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", (dialog, which) -> {
      cancelLoad();
    });
  }

  @Override
  public boolean backKey() {
    // Pops the parent's child back stack rather than this fragment's own back stack. It returns
    // true to mark the back key as handled.
    getParentFragment().getChildFragmentManager().popBackStackImmediate();
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaving the screen cancels the current download. The isAdded check in the completion
    // callback covers a result that arrives after this.
    cancelLoad();
  }

  @Override
  public void onStop() {
    super.onStop();
    cancelLoad();
  }

  @Override
  public void globalButtonClick(View v, boolean isClear) {
  }

  @Override
  public void updateResume() {
    super.updateResume();
    // Reapplies the header buttons and title through the activity listener each time this screen
    // is resumed.
    setHeader(DetailEnum.PHOTO_DOWNLOAD);
  }

  @Override
  public void headerLeftButtonClick(View v) {
    super.headerLeftButtonClick(v);
    getParentFragment().getChildFragmentManager().popBackStackImmediate();
  }

  @Override
  public void headerRightButtonClick(View v) {
    super.headerRightButtonClick(v);

    // The URL is not known yet, either because the contents request is still pending or because it
    // gave no URL.
    if(imageUrl == null){
      return;
    }

    progressDialog.show();
    // initFileLoader creates and starts the task and stores it in asyncfiledownload. If no
    // directory can be used, it returns without replacing the earlier value.
    initFileLoader();

    // Both references are reassigned on every press, because each press creates a new task.
    // Progress is reset to 0 before message 0 is sent.
    progressHandler.progressDialog = progressDialog;
    progressHandler.asyncfiledownload = asyncfiledownload;

    if (progressDialog != null && asyncfiledownload != null) {
      progressDialog.setProgress(0);
      progressHandler.sendEmptyMessage(0);
    }
  }

  /**
   * Chooses a target folder, names the file, creates the download task with its completion
   * callback, and executes it. A new task is created on each call.
   */
  private void initFileLoader() {
    File downloadDirectory = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // 保存先は MediaStore が置く場所(主ボリュームの Pictures/Uchinoko)。ファイル名とスキャンに使う
      downloadDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Uchinoko");
    } else {
      // Before Q the lookup order is: an existing Downloads subfolder, then an existing Pictures
      // subfolder. Failing those it creates the Downloads one, and if that fails it creates the
      // Pictures one. If every step fails it shows a toast and leaves downloadDirectory null.
      File sdFile = new File(Environment.getExternalStoragePublicDirectory(
          Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "Uchinoko" + File.separator);
      if (!sdFile.exists()) {
        File sdPictureFile = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "Uchinoko" + File.separator);
        if (!sdPictureFile.exists()) {
          boolean result = sdFile.mkdirs();
          if (result) {
            downloadDirectory = sdFile;
          } else {
            result = sdPictureFile.mkdirs();
            if (result) {
              downloadDirectory = sdPictureFile;
            } else {
              Toast.makeText(getActivity(), "ディレクトリ作成に失敗", Toast.LENGTH_LONG).show();
            }
          }
        } else {
          downloadDirectory = sdPictureFile;
        }
      } else {
        downloadDirectory = sdFile;
      }
    }
    if (downloadDirectory == null) {
      return;
    }
    // The extension is everything from the last dot of imageUrl, dot included, and it is quoted as
    // literal text in the pattern. For a URL ending in .jpg the pattern becomes
    // 'uchinoko'_yyyyMMddHHmmss'.jpg', which gives uchinoko_ plus 14 timestamp digits plus .jpg.
    String imageFileName = new SimpleDateFormat("'uchinoko'_yyyyMMddHHmmss'"
        + imageUrl.substring(imageUrl.lastIndexOf("."), imageUrl.length()) + "'", Locale.JAPANESE).format(new Date(System.currentTimeMillis()));

    FmUtil.debugLog("DOWNLOAD_PATH", downloadDirectory.toString());
    // Declared final so that the callback can pass its path to the media scanner.
    final File outputFile = new File(downloadDirectory, imageFileName);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // On Q and later the task also receives the ContentResolver. The File is still passed so it
      // can supply the name and the path to scan.
      asyncfiledownload = new AsyncFileDownload(getActivity(), imageUrl, outputFile, getContext().getContentResolver());
    } else {
      asyncfiledownload = new AsyncFileDownload(getActivity(), imageUrl, outputFile);
    }
    asyncfiledownload.setOnCallBack(new AsyncFileDownload.CallBackTask() {
      @Override
      public void CallBack(String result) {
        super.CallBack(result);
        // 画面を離れた後に終わったなら何も出さない
        if (!isAdded()) {
          return;
        }
        // Only the exact string "success" counts as success; any other result, null included,
        // shows the failure dialog.
        if ("success".equals(result)) {
          DownloadCompleteDialog downloadCompleteDialog = DownloadCompleteDialog_.builder()
              .build();
          downloadCompleteDialog.setOnClickDialogListener(mOnClickDialogListener);
          downloadCompleteDialog.show(getFragmentManager(), "download_complete");
          // Scanning registers the new file with the media store. The listener only logs.
          MediaScannerConnection.scanFile(getContext(),
              new String[]{outputFile.getAbsolutePath()}, null,
              new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                  FmUtil.debugLog("MediaStore", "onScanCompleted");
                }
              });
        } else {
          // The failure dialog has no click listener set, so OK does not pop the screen.
          DownloadCompleteDialog_.builder()
              .message("ダウンロードに失敗しました")
              .build()
              .show(getFragmentManager(), "download_complete");
        }
      }
    });
    asyncfiledownload.execute();
  }

  private void cancelLoad() {
    // 中止処理を行う
    if (asyncfiledownload != null) {
      // Only the task held in asyncfiledownload, the last one created, is cancelled.
      asyncfiledownload.cancel(true);
    }
  }

  /**
   * The left and right header buttons come from the enum. The title is always imageDate, whatever
   * the enum.
   */
  public void setHeader(final DetailEnum detailEnum) {
    mMainActivityCooperationListener.onHeaderLeftButton(detailEnum.getHeaderLeftButtonEnum());
    mMainActivityCooperationListener.onHeaderRightButton(detailEnum.getHeaderRightButtonEnum());
    mMainActivityCooperationListener.onHeaderTitleRename(imageDate, true);
  }

  private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
    @Override
    public void onCancelled(String response) {
    }

    @Override
    public void onPostExecute(JSONObject response) {
      try {
        // RETURN-VALUE is read as a string. Boolean.valueOf gives true only for "true", ignoring
        // case. The rows sit under the key "0".
        if (Boolean.valueOf(response.getString("RETURN-VALUE"))) {
          JSONArray jsonArray = response.getJSONArray("0");
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            CartData cartData = new CartData(i, jsonObject);
            // Each row overwrites imageUrl, so with several rows the last one's URL wins.
            imageUrl = cartData.getmImageUrl();
          }
        }
      } catch (JSONException e) {
        // A parse error leaves imageUrl as it was.
        e.printStackTrace();
      }
    }
  };
  /**
   * On both cancel and success, the obstruction icon inside imageView is hidden if that view
   * exists. The bitmap itself is not used here.
   */
  private ImageApiCallback mImageApiCallback = new ImageApiCallback() {
    @Override
    public void onCancelled(String response, View v) {
      if (imageView.findViewById(R.id.photoHindranceIcon) != null) {
        imageView.findViewById(R.id.photoHindranceIcon).setVisibility(View.INVISIBLE);
      }
    }

    @Override
    public void onPostExecute(Bitmap response, View v) {
      if (imageView.findViewById(R.id.photoHindranceIcon) != null) {
        imageView.findViewById(R.id.photoHindranceIcon).setVisibility(View.INVISIBLE);
      }
    }
  };

  private OnClickDialogListener mOnClickDialogListener = new OnClickDialogListener() {

    @Override
    public void onOk(final View v) {
      // 画面をpop
      setHeader(DetailEnum.PHOTO_LIST);
      // The header is switched to the list screen before the pop, so the screen shown next has
      // matching buttons.
      getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onClose(final View v) {
    }
  };

}
