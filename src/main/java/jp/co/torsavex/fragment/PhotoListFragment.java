/*
 * Shows purchased photos in a grid of three per row, grouped under date headers, and loads more
 * pages from a contents API as the user scrolls near the bottom. Loaded photos can be ticked and
 * their full-size images saved to shared storage. initPhotoLine resets paging and calls
 * loadPhotos, whose callback passes the JSON page to setPhotoList; that builds ContentsData and
 * hands only the new items to drawPhotoList, which inflates headers and rows. The right header
 * button enters checkbox mode, and the download button starts downloadImage for every reserved URL
 * at once. Success callbacks advance a shared counter, and failures retry up to five times before
 * a dialog asks the user. Image-load counters keep the right header button hidden until every
 * drawn image has finished or failed.
 */
package jp.co.torsavex.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ConnectionApi;
import jp.co.torsavex.download.AsyncFileDownload;
import jp.co.torsavex.entity.ContentsData;
import jp.co.torsavex.enums.AlbumListKindEnum;
import jp.co.torsavex.enums.DetailEnum;
import jp.co.torsavex.enums.HeaderLeftButtonEnum;
import jp.co.torsavex.interfaces.ConnectionApiCallback;
import jp.co.torsavex.interfaces.ScrollViewListener;
import jp.co.torsavex.util.ApiUtil;
import jp.co.torsavex.util.DateUtil;
import jp.co.torsavex.util.FragmentManagerUtil;
import jp.co.torsavex.views.ObservableScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment
public class PhotoListFragment extends BasisFragment {
	@ViewById(R.id.photoListScroll)
	ObservableScrollView mPhotoListScroll;
	@ViewById(R.id.photoAddArea)
	ViewGroup mPhotoAddArea;
	@ViewById(R.id.photoDownloadActionBtnLayout)
	FrameLayout mPhotoDownloadActionBtnLayout;
	@ViewById(R.id.goDownloadContents)
	Button mGoDownloadContents;
	@ViewById(R.id.cancelDownloadContents)
	Button mCancelDownloadContents;
	@ViewById(R.id.checkbox00)
	CheckBox mCheckbox00;
	@ViewById(R.id.checkbox01)
	CheckBox mCheckbox01;
	@ViewById(R.id.checkbox02)
	CheckBox mCheckbox02;

	/**
	 * Each row has three slots. Entry n holds the image, title, checkbox and progress bar ids for
	 * column n, so a column index from 0 to 2 picks the views of one photo.
	 */
	private static final int[][] photoListIds = {
			{R.id.downloadImage00 , R.id.downloadText00 , R.id.checkbox00, R.id.photoProgressBar00},
			{R.id.downloadImage01 , R.id.downloadText01 , R.id.checkbox01, R.id.photoProgressBar01},
			{R.id.downloadImage02 , R.id.downloadText02 , R.id.checkbox02, R.id.photoProgressBar02}};
	/**
	 * One entry is added per placed photo, not per row, so a full row appears three times and
	 * loops over this list visit it repeatedly.
	 */
	private ArrayList<LinearLayout> mLinearLayoutList = new ArrayList<>();
	/**
	 * Holds every parsed item since the last refresh, including unpurchased ones. Its last element
	 * supplies the date that the next page continues from.
	 */
	private ArrayList<ContentsData> mTimeLineDataList = new ArrayList<>();

	/**
	 * The request in flight; initPhotoLine cancels it before restarting paging.
	 */
	private ConnectionApi mUpdateApi = null;

	/** リフレッシュ区分 */
	private boolean mClear = true;
	/**
	 * Counts successful saves in the current batch and is compared with the reserve list size
	 * minus one to detect the last one.
	 */
	private int mCurrentDownloadIndex = 0;
	/**  リトライしている回数  */
	private int mCurrentRetry = 0;

	/** 1ページに表示する件数 */
	private static final int PER_PAGE = 30;
	/** 追加で表示する件数 */
	private static final int ADD_COUNT = 5;
	/**
	 * One-based page number. loadPhotos skips (page - 1) * 30 items, so page 3 skips 60. It
	 * advances after every response, including empty or failed ones.
	 */
	private int mCurrentPage = 1;
	/**
	 * Column of the last placed photo, so the next page can keep filling the same row.
	 */
	private int mLastIndex = 0;
	private boolean mIsLoading = false;
	private boolean mIsAllDataLoaded = false;
	/**
	 * Main-looper handler used to run UI work from the download callbacks and to time the toast
	 * cooldown.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 表示すべき画像数と表示完了した画像数が一致した場合OKとする
	private int mAlbumActiveCount;
	/**
	 * Images that reported ready or failed. Like the active count, it is reset only on a refresh.
	 */
	private int mAlbumImageDispCount;

	/**
	 * True while checkboxes are shown; taps on photos are then ignored instead of opening the
	 * detail screen.
	 */
	private boolean mCheckBoxModeFlg;
	/**
	 * Parallel lists: index i pairs a full-size URL with its image id, and downloadCheckedImages
	 * reads them by index.
	 */
	private List<String> mDownloadReserveList = new ArrayList<>();
	private List<String> mDownloadReserveImageIDList = new ArrayList<>();
	/**
	 * Month-and-day label passed to the download detail fragment.
	 */
	private String mImageDate;

	private ProgressDialog mProgressDialog;
	/**
	 * Suppresses repeated no-selection toasts for five seconds.
	 */
	boolean mDownloadNoCheckShown = false;

	//写真リスト取得APIのコールバック
	private ConnectionApiCallback mConnectionApiCallback = new ConnectionApiCallback() {
		@Override
		public void onPostExecute(JSONObject postValues) {
			// 一覧のビューが無くなった(画面を離れた)後の応答は描かない。戻ると initPhotoLine が読み直す
			if (mPhotoAddArea == null) {
				return;
			}
			try {
				// Boolean.valueOf is true only for the text "true" in any case. Any other value is
				// taken as the end of the data.
				if (Boolean.valueOf(postValues.getString("RETURN-VALUE"))) {
					// An empty page still goes to setPhotoList. On page 1 that clears the list and
					// redraws nothing.
					if (postValues.getJSONArray("0").length() == 0) {
						mIsAllDataLoaded = true;
					}
					// Only the first page replaces the list; later pages are appended.
					mClear = (mCurrentPage == 1);
					setPhotoList(postValues.getJSONArray("0"), mClear);
				} else {
					mIsAllDataLoaded = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// These are reset even after a JSON error so the next scroll can load again. The page
			// still advances, so a page that failed to parse is not requested again.
			mClear = true;
			mIsLoading = false;
			mCurrentPage++;
		}

		@Override
		public void onCancelled(String result) {
			// mIsLoading is left unchanged here; initPhotoLine clears it itself when it restarts.
			mClear = true;
		}
	};

	private ScrollViewListener mScrollViewListener = (x, y, oldx, oldy) -> {
		// Pixels of content left below the viewport. With content 3000, viewport 1000 and y 1960,
		// diff is 40 and a load starts.
		int diff = (mPhotoListScroll.getChildAt(0).getHeight() - mPhotoListScroll.getHeight() - y);

		if (diff < 50) {
			// This runs on every scroll event near the bottom; loadPhotos drops the extra calls
			// while a request is in flight or after the end is reached.
			loadPhotos();
		}
	};

	@Override
	public void headerLeftButtonClick(View view) {
		setHeader(DetailEnum.DETAIL);

		// Restores the detail header, then returns by popping the parent fragment's child back
		// stack.
		getParentFragment().getChildFragmentManager().popBackStack();
	}

	@Override
	public void globalButtonClick(final View view, final boolean isClear) {
		setHeader(DetailEnum.PHOTO_LIST);
	}

	@Override
	public boolean backKey() {
		DetailEnum type = DetailEnum.DETAIL;
		setHeader(type);

		// Unlike the header back button, this pushes a new detail fragment onto the back stack
		// rather than popping one.
		getParentFragment().getChildFragmentManager().beginTransaction()
				.addToBackStack(this.getResources().getString(R.string.detail_tag))
				.replace(R.id.managerHierarchy, FragmentManagerUtil.getDetail(type))
				.commit();

		// Returning true tells the caller the back key was handled.
		return true;
	}

	/**
	 * 画面の初期化を行う。
	 */
	@AfterViews
	void afterViews() {
		// The right button stays hidden until the first page's images finish loading.
		setInitHeader(DetailEnum.PHOTO_LIST);

		mMainActivityCooperationListener.onHeaderLeftButton(HeaderLeftButtonEnum.BACK);

		mGoDownloadContents.setOnClickListener(v -> {
			// Each press starts a new batch, so the success count and the retry count start from
			// zero.
			mCurrentDownloadIndex = 0;
			mCurrentRetry = 0;
			if (mDownloadReserveList.size() == 0) {
				if (mDownloadNoCheckShown) {
					return;
				}
				Toast.makeText(getContext(), R.string.download_no_check,
					Toast.LENGTH_LONG).show();
				mDownloadNoCheckShown = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDownloadNoCheckShown = false;
					}
				}, 5000);
			} else {
				showProgress();
				// The button stays disabled until the last save succeeds or the user chooses to
				// end from the retry dialog.
				mGoDownloadContents.setEnabled(false);
				downloadCheckedImages(mDownloadReserveList, mDownloadReserveImageIDList);
			}
		});
		mCancelDownloadContents.setOnClickListener(v -> {
			mCheckBoxModeFlg = false;
			mPhotoDownloadActionBtnLayout.setVisibility(View.GONE);
			// Leaving checkbox mode also drops every reservation.
			offAllOfCheckbox(mLinearLayoutList);
		});
		initPhotoLine();
	}

	/**
	 * アルバムの写真リスト情報Setする。
	 *
	 * @param postValues postメソッドで渡された情報
	 * @param refresh    リフレッシュ区分(true:リフレッシュ、false:追加読み込み)
	 */
	private void setPhotoList(JSONArray postValues, boolean refresh) throws JSONException {
		// A refresh resets both image counters, so the counts cover only what is currently drawn.
		if (refresh) {
			mTimeLineDataList.clear();
			mAlbumActiveCount = 0;
			mAlbumImageDispCount = 0;
		}

		ArrayList<ContentsData> tempDataList = new ArrayList<>();
		// This is read before the new items are appended, so it is the last item of the previous
		// page, or null after a refresh.
		ContentsData lastAlbumData = null;
		if (mTimeLineDataList.size() > 0) {
			lastAlbumData = mTimeLineDataList.get(mTimeLineDataList.size() - 1);
		}

		for (int i = 0; i < postValues.length(); i++) {
			JSONObject data = postValues.getJSONObject(i);
			// i is the position within this page, not within the whole list.
			ContentsData albumData = new ContentsData(i, getContext(), data, AlbumListKindEnum.ALL);
			mTimeLineDataList.add(albumData);
			tempDataList.add(albumData);
		}

		drawPhotoList(tempDataList, lastAlbumData, refresh);
	}

	/**
	 * 写真一覧を生成する。
	 *
	 * @param albumDataList 表示するデータリスト
	 * @param lastAlbumData 最後の写真データ(日付の差分チェックに使用)
	 * @param refresh       リフレッシュ区分(true:リフレッシュ、false:追加読み込み)
	 */
	void drawPhotoList(final ArrayList<ContentsData> albumDataList, ContentsData lastAlbumData,
					   boolean refresh) {
		// The right header button is hidden while a page draws. It comes back only when every
		// counted image has reported ready or failed (at the end of the draw if none is pending).
		mMainActivityCooperationListener.onHeaderRightButton(null);

		if (refresh) {
			// Removing the views and recycling tracked bitmaps before rebuilding keeps old rows
			// from piling up.
			mPhotoAddArea.removeAllViews();
			clearLinearLayoutList();
		}

		// A null date makes the first purchased photo always open with a date header.
		Calendar oldCal = null;
		int loopIndex = 0;
		// 一つ前の写真の日付を識別子として使用
		if (lastAlbumData != null) {
			try {
				oldCal = DateUtil.getCalendar(lastAlbumData.getDate(), "yyyy-MM-dd HH:mm:ss");
				// Continues in the existing last row: if mLastIndex is 1, the next photo goes to
				// column 2. If parsing fails, oldCal stays null and a new header is drawn instead.
				loopIndex = mLastIndex + 1;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		for (ContentsData data : albumDataList) {
			String purchase = data.getIsPurchased();
			// Only purchased items are drawn and counted; the rest stay only in mTimeLineDataList.
			if (Boolean.parseBoolean(purchase)) {
				try {
					boolean dateFlg = true;
					Calendar now = DateUtil.getCalendar(data.getDate(), "yyyy-MM-dd HH:mm:ss");
					// 日付が変わった場合、日付を表示
					if (oldCal == null || DateUtil.diff(oldCal, now) != 0) {
						LinearLayout dateLayout = (LinearLayout)
								mInflater.inflate(R.layout.include_photo_list_title, null,
										false);
						TextView albumListTitle = dateLayout.findViewById(
								R.id.albumListTitle);
						// Calendar months are zero-based, so 1 is added; March is stored as 2 and
						// printed as 3.
						String dateText = now.get(Calendar.YEAR) + "年" +
								(now.get(Calendar.MONTH) + 1) + "月" +
								now.get(Calendar.DAY_OF_MONTH) + "日";
						albumListTitle.setText(dateText);
						mPhotoAddArea.addView(dateLayout);
						// A new date always starts a new row at column 0.
						loopIndex = 0;
					} else {
						dateFlg = false;
						// インデックスが上限を超えた場合
						if (loopIndex > 2) {
							// For the fourth photo of the same date, loopIndex is 3, so a new row
							// starts at column 0.
							loopIndex = 0;
							dateFlg = true;
						}
					}

					// 新しい行のlayoutを生成するか、既存の最終行を使用する
					final LinearLayout rowLayout;
					if (dateFlg) {
						rowLayout = (LinearLayout) mInflater.inflate(
								R.layout.include_photo_download, null, false);
					} else {
						// The last child is always a photo row here, because every date header is
						// followed at once by a new row.
						rowLayout = (LinearLayout) mPhotoAddArea.getChildAt(
								mPhotoAddArea.getChildCount() - 1);
					}

					// 行内の各ビューを取得
					final ImageView imageView = rowLayout.findViewById(photoListIds[loopIndex][0]);
					TextView textView = rowLayout.findViewById(photoListIds[loopIndex][1]);
					CheckBox checkBox = rowLayout.findViewById(photoListIds[loopIndex][2]);
					ProgressBar progressBar = rowLayout.findViewById(photoListIds[loopIndex][3]);

					progressBar.setVisibility(View.VISIBLE);
					textView.setText(data.getTitle());

					checkBox.setOnClickListener(v -> {
						String url = data.getFullsizeImageUrl();
						CheckBox cb = (CheckBox) v;
							if (cb.isChecked()) {
								// The tag holds the Glide request set when the image was loaded. A
								// tick reserves the photo only once that request is complete.
								GenericRequest request = (GenericRequest) imageView.getTag();
								// 画像が読み込まれている時のみチェック対象に含める
								if (request != null && request.isComplete()) {
									mDownloadReserveList.add(url);
									mDownloadReserveImageIDList.add(data.getImageId());
								}
							} else {
								// Unticking removes the first entry equal to the URL and the first
								// equal to the id.
								mDownloadReserveList.remove(url);
								mDownloadReserveImageIDList.remove(data.getImageId());
							}
						});

						// The image is limited to 500x500 and bypasses the disk and memory caches,
						// so every redraw fetches it again.
						Glide.with(this)
								.load(data.getImageUrl())
								.diskCacheStrategy(DiskCacheStrategy.NONE)
								.skipMemoryCache(true)
								.listener(new RequestListener<String, GlideDrawable>() {
									@Override
									public boolean onException(Exception e, String model,
															   Target<GlideDrawable> target,
															   boolean isFirstResource) {
										if (progressBar != null) {
											progressBar.setVisibility(View.GONE);
										}
										// Both callbacks count one finished image. When the total
										// matches the active count, every image drawn since the
										// last refresh has ended, on any page.
										mAlbumImageDispCount++;
										// 最後に終わった画像が失敗でもボタンを出す
										if (mAlbumActiveCount == mAlbumImageDispCount) {
											mMainActivityCooperationListener.onHeaderRightButton(
													DetailEnum.PHOTO_LIST.getHeaderRightButtonEnum());
										}
										// Returning false lets Glide continue its own handling of
										// the target.
										return false;
									}

									@Override
									public boolean onResourceReady(GlideDrawable resource, String model,
																   Target<GlideDrawable> target,
																   boolean isFromMemoryCache, boolean isFirstResource) {
										if (progressBar != null) {
											progressBar.setVisibility(View.GONE);
										}

										mAlbumImageDispCount++;
										if (mAlbumActiveCount == mAlbumImageDispCount) {
											mMainActivityCooperationListener.onHeaderRightButton(
													DetailEnum.PHOTO_LIST.getHeaderRightButtonEnum());
										}
										return false;
									}
								})
								.override(500, 500)
								.into(imageView);

					imageView.setOnClickListener(v -> {
						// In checkbox mode a tap on the photo must not open the detail screen.
						if (mCheckBoxModeFlg) {
							return;
						} try {
							onClickPhoto(v, data);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					});

				// A reused row is already attached, so only new rows are added.
				if (dateFlg) {
					mPhotoAddArea.addView(rowLayout);
				}
				mLinearLayoutList.add(rowLayout);

				// Becomes the date to compare with on the next iteration.
				oldCal = DateUtil.getCalendar(data.getDate(), "yyyy-MM-dd HH:mm:ss");
				// Saved so the next page can continue in this column.
				mLastIndex = loopIndex;
				loopIndex++;
			} catch (ParseException e) {
				e.printStackTrace();
			}
				// 表示すべき画像数に1加算
				mAlbumActiveCount++;
			}
		}
		// 待つ画像が無い(空のページ、またはどの画像もすでに終わっている)ときは、隠したボタンをここで戻す
		if (mAlbumActiveCount > 0 && mAlbumActiveCount == mAlbumImageDispCount) {
			mMainActivityCooperationListener.onHeaderRightButton(DetailEnum.PHOTO_LIST.getHeaderRightButtonEnum());
		}
	}

	/**
	 * アルバムの写真リスト情報Setする。
	 */
	void initPhotoLine() {
		if (mUpdateApi != null) {
			// The previous request is cancelled before paging resets, so it does not take page 1's
			// place.
			mUpdateApi.cancel(true);
		}
		mIsAllDataLoaded = false;
		mIsLoading = false;
		mCurrentPage = 1;
		// Infinite scroll is attached here, so no loading happens on scroll before the first page
		// is requested.
		mPhotoListScroll.setScrollViewListener(mScrollViewListener);

		mClear = true;
		loadPhotos();
	}


	/**
	 * アルバムの写真情報Postする。
	 */
	void loadPhotos() {
		// Prevents overlapping requests and stops requests after an empty or unsuccessful
		// response.
		if (mIsAllDataLoaded || mIsLoading) {
			return;
		}

		int skip = (mCurrentPage - 1) * PER_PAGE;
		mUpdateApi = new ConnectionApi(getContext(), mConnectionApiCallback);
		String defaultQuery = ApiUtil.getDefaultQuery(mPreference);

		// The format arguments fill GET_CONTENTS_DOWNLOAD_LIST in order: default query, user,
		// branch, class, the fixed "2", skip, page size and pupil.
		String url = String.format(ApiUtil.GET_CONTENTS_DOWNLOAD_LIST,
				defaultQuery,
				mPreference.userId().get(),
				mPreference.branchId().get(),
				mPreference.classId().get(),
				"2",
				skip,
				PER_PAGE,
				mPreference.pupilId().get()
				);

		// Set before execute so scroll events during the request are ignored until the callback
		// clears the flag.
		mIsLoading = true;
		mUpdateApi.execute(url);
	}

	//オブジェクトの破棄
	void clearLinearLayoutList() {
		for (LinearLayout layout : mLinearLayoutList) {
			for (int[] photoListId : photoListIds) {
				ImageView viewImage = layout.findViewById(photoListId[0]);
				// Only BitmapDrawable instances have their bitmaps recycled.
				if (viewImage.getDrawable() != null &&
						viewImage.getDrawable() instanceof BitmapDrawable) {
					Bitmap bm = ((BitmapDrawable) viewImage.getDrawable()).getBitmap();
					bm.recycle();
				}
			}
		}
		// Clearing here keeps the next draw from finding rows that have already been removed.
		mLinearLayoutList.clear();
	}

	/**
	 * 写真情報を開くイベント
	 *
	 * @param view        Viewオブジェクト
	 * @param contentsData 写真情報
	 */
	private void onClickPhoto(final View view, final ContentsData contentsData) throws ParseException {
		setHeader(DetailEnum.PHOTO_DOWNLOAD);

		Calendar now = DateUtil.getCalendar(contentsData.getDate(), "yyyy-MM-dd HH:mm:ss");
		// int addition runs before string concatenation, so a MONTH of 2 becomes 3 and gives
		// "3月7日" on day 7.
		mImageDate = now.get(Calendar.MONTH) + 1 + "月" + now.get(Calendar.DAY_OF_MONTH) + "日";
		// The detail screen replaces this one in the parent's container, and the transaction is
		// added to the back stack.
		getParentFragment().getChildFragmentManager().beginTransaction()
				.addToBackStack(this.getResources().getString(R.string.detail_tag))
				.replace(R.id.managerHierarchy, PhotoDownloadFragment_.builder()
						.mContentsData(contentsData)
						.imageDate(mImageDate)
						.build()
				)
				.commit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateResume() {
		super.updateResume();

		setHeader(DetailEnum.PHOTO_LIST);
	}

	public void setInitHeader(final DetailEnum type) {
		mMainActivityCooperationListener.onHeaderLeftButton(type.getHeaderLeftButtonEnum());

		// Unlike setHeader, the right button is hidden at first; drawPhotoList shows it again once
		// the images have loaded.
		mMainActivityCooperationListener.onHeaderRightButton(null);

		mMainActivityCooperationListener.onHeaderTitleRename(getString(type.getTitleId()), true);
	}

	public void setHeader(final DetailEnum type) {
		mMainActivityCooperationListener.onHeaderLeftButton(type.getHeaderLeftButtonEnum());

		mMainActivityCooperationListener.onHeaderRightButton(type.getHeaderRightButtonEnum());

		mMainActivityCooperationListener.onHeaderTitleRename(getString(type.getTitleId()), true);
	}

	@Override
	public void headerRightButtonClick(View view) {
		super.headerRightButtonClick(view);
		// Checkbox mode makes photo taps inert and shows the download and cancel bar.
		mCheckBoxModeFlg = true;
		mPhotoDownloadActionBtnLayout.setVisibility(View.VISIBLE);

		for (LinearLayout layout : mLinearLayoutList) {
			for (int[] photoListId : photoListIds) {
				int viewImageId = photoListId[0];
				int checkBoxId = photoListId[2];
				ImageView viewImage = layout.findViewById(viewImageId);

				// 画像が読み込まれている時のみチェックボックスを表示
				GenericRequest request = (GenericRequest) viewImage.getTag();
				// Only slots whose image request has completed get a visible checkbox; the others
				// stay hidden.
				if (request != null && request.isComplete()) {
					layout.findViewById(checkBoxId).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void downloadImage(String imageUrl,String imageID){
		// ダウンロードフォルダのFileオブジェクトを取得
		File outputDirectory = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// 保存先は MediaStore が置く場所(主ボリュームの Pictures/Uchinoko)。ファイル名とスキャンに使う
			outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Uchinoko");
		} else {
			// Before Q, an existing Downloads subfolder is used first, then an existing Pictures
			// one. If neither exists, the Downloads folder is created, then the Pictures one, and
			// otherwise a toast is shown and the method stops.
			File outputDir =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			String file_name = outputDir.getAbsolutePath();
			file_name += File.separator;
			file_name += "Uchinoko";
			file_name += File.separator;
			File downloadDirectory = new File(file_name);
			if (!downloadDirectory.exists()) {
				File outputDir2= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				file_name = outputDir2.getAbsolutePath();
				file_name += File.separator;
				file_name += "Uchinoko";
				file_name += File.separator;
				File picturesDirectory = new File(file_name);

				if (!picturesDirectory.exists()) {
					if (downloadDirectory.mkdirs()) {
						outputDirectory = downloadDirectory;
					} else if (picturesDirectory.mkdirs()) {
						outputDirectory = picturesDirectory;
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// ディレクトリ作成に失敗した旨をトースト表示する
								Toast.makeText(getActivity(),
										"ディレクトリ作成に失敗", Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
				} else {
					outputDirectory = picturesDirectory;
				}
			} else {
				outputDirectory = downloadDirectory;
			}
		}
		if (outputDirectory==null){
			return;
		}
		// Fileオブジェクトを生成
		SimpleDateFormat sdf = new SimpleDateFormat("'uchinoko'_yyyyMMddHHmmss'_"+ imageID + imageUrl.substring(imageUrl.lastIndexOf(".") , imageUrl.length()) + "'", Locale.JAPANESE);
		String file_name = sdf.format(new Date(System.currentTimeMillis()));
		File file = new File(outputDirectory, file_name);

		AsyncFileDownload fileDownload;
		// On Q and later the content resolver is passed as well, and the File only gives the name
		// and location.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			fileDownload = new AsyncFileDownload(getActivity(), imageUrl, file,
					getContext().getContentResolver());
		} else {
			fileDownload = new AsyncFileDownload(getActivity(), imageUrl, file);
		}
		fileDownload.setOnCallBack(new AsyncFileDownload.CallBackTask() {
				@Override
				public void CallBack(String result) {
				super.CallBack(result);
				//ダウンロード実行後の処理
				if ("success".equals(result)) {
					// 選択されている写真を最後まで保存できたかチェック
					if (mCurrentDownloadIndex == mDownloadReserveList.size()-1) {
						// 写真を最後まで保存済
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								// 完了メッセージを表示
								Toast toast = Toast.makeText(getContext(), R.string.download_complete, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
								toast.show();
								mCurrentDownloadIndex = 0;
								mGoDownloadContents.setEnabled(true);
							}
						});
					} else {
						// 写真をまだ保存中
						// Counted at once, so a success arriving before this post runs sees it.
						final int saved = ++mCurrentDownloadIndex;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null) {
									mProgressDialog.setMessage(String.valueOf(saved) + "/" + String.valueOf(mDownloadReserveList.size()) + "ダウンロード成功");
								}
							}
						});

				}
			} else {
				// 最大リトライ回数に達したか否か
				if( mCurrentRetry == 5){
					showRetryDialog(imageUrl, imageID);
				}else{
					mCurrentRetry++;
					downloadCheckedOneImage(imageUrl,imageID);
				}
			}
		}});
		fileDownload.execute();
	}

	/**
	 * The retry restarts only the image that failed.
	 */
	private void showRetryDialog(final String imageUrl, final String imageID){
		// The progress dialog closes while the choice is shown. Retry is still at 5, so another
		// failure returns straight here. Ending re-enables the button but keeps the reservations.
		dismissProgress();
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.download_failed)
				.setPositiveButton(R.string.download_retry
						, (dialog, which) -> {
							showProgress();
							downloadCheckedOneImage(imageUrl, imageID);
						}
				)
				.setNegativeButton(R.string.download_end
						,(dialog, which) -> {
							mGoDownloadContents.setEnabled(true);
						}
				)
				.show();
	}
	private void showProgress() {
		// A new dialog is made on each call, and mProgressDialog refers to the latest one.
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setMessage(getContext().getString(R.string.progress_dialog));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgress(){
		mProgressDialog.dismiss();
	}

	private void downloadCheckedImages(List<String> downloadList, List<String> imageIdList) {
		// Downloads are started back to back without waiting; results arrive through each task's
		// callback. Both lists must be the same length.
		for (int index = 0; index < downloadList.size(); index++) {
			downloadImage(downloadList.get(index), imageIdList.get(index));
		}
	}

	private void downloadCheckedOneImage(String url, String imageId) {
		downloadImage(url,imageId);
	}

	private void offAllOfCheckbox(ArrayList<LinearLayout> linearLayouts) {
		// New lists replace the old ones instead of clearing them.
		mDownloadReserveList = new ArrayList<>();
		mDownloadReserveImageIDList = new ArrayList<>();
		for (LinearLayout layout : linearLayouts) {
			for (int[] photoListId : photoListIds) {
				int checkBoxId = photoListId[2];
				CheckBox check = layout.findViewById(checkBoxId);
				check.setChecked(false);
				check.setVisibility(View.GONE);
			}
		}
	}
}
