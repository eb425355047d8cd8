/*
 * Turns the layout code that comes with each timeline entry into one of eight constants, seven of
 * them with their own behavior plus MAX, and fills a reused timeline row view to match.
 * getMemberFromIndex picks the constant. Its setLayout override shows or hides its own parts of
 * the row and starts photo loads through ImageApi. It then calls the shared base setLayout, which
 * fills the title, poster text and the three toggle buttons. onClickReadMore later expands a row
 * when its read-more text is tapped. Each constant is a single shared instance, so mImageApi holds
 * only the latest load that PHOTO_MESSAGE or PHOTO_ONLY started, whichever row it belongs to.
 */
package jp.co.torsavex.enums;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.torsavex.R;
import jp.co.torsavex.apis.ImageApi;
import jp.co.torsavex.entity.TimeLineData;
import jp.co.torsavex.interfaces.ImageApiCallback;

/**
 * タイムラインレイアウト列挙型(APIから取得した表示形式を表す)
 *
 */
public enum TimeLineLayoutEnum {

	/**
	 * 写真、メッセージレイアウト
	 */
	PHOTO_MESSAGE(0, R.drawable.home_00){
		@Override
		public LinearLayout setLayout(LinearLayout layout, TimeLineData data){

			// The anonymous Runnable below uses this copy to hide the row's read-more text.
			final LinearLayout ansLayout = layout;

			//メッセージをセット
			final TextView tv = layout.findViewById(R.id.messageText);
			tv.setText(data.getMassage());

			// Posting defers the check until the TextView has been laid out, so getHeight reflects
			// the wrapped text. Height divided by line height gives the line count: 150 / 50 = 3
			// lines exceeds 2, so the text is cut to 2 lines; 100 / 50 = 2 hides read-more
			// instead.
			tv.post(new Runnable() {
			    public void run() {

			    	//行数からオーバーしているか判断
					if((tv.getHeight() / tv.getLineHeight()) <= 2){
						//オーバーしていなかったら無効化
						ansLayout.findViewById(R.id.readMoreText).setVisibility(View.GONE);
					}else{
						// Read-more stays visible here; the base onClickReadMore later lifts this
						// limit.
						tv.setMaxLines(2);
					}
			    }
			});

			//写真をセット
			mImageApi = new ImageApi((View)layout.findViewById(R.id.photoOnly));
			mImageApi.setScale(true);
			mImageApi.execute(data.getPhotoImage00());

			// The common header and button bar are filled after the type-specific parts.
			return super.setLayout(layout, data);
		}
	},

	/**
	 * 写真のみ
	 */
	PHOTO_ONLY(1, R.drawable.home_00){
		@Override
		public LinearLayout setLayout(LinearLayout layout, TimeLineData data){

			//メッセージは非表示
			layout.findViewById(R.id.messageTextArea).setVisibility(View.GONE);

			//写真をセット
			mImageApi = new ImageApi((View)layout.findViewById(R.id.photoOnly));
			mImageApi.setScale(true);
			mImageApi.execute(data.getPhotoImage00());

			return super.setLayout(layout, data);
		}
	},

	/**
	 * 写真三枚
	 */
	PHOTO_THREE(2, R.drawable.home_00){
		@Override
		public LinearLayout setLayout(LinearLayout layout, TimeLineData data){

			//使用するもの以外は非表示
			layout.findViewById(R.id.photoOnly).setVisibility(View.GONE);
			layout.findViewById(R.id.threePhotoArea).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.messageTextArea).setVisibility(View.GONE);

			layout.findViewById(R.id.beneathLayout).setVisibility(View.GONE);

			//写真をセット
			ImageApi ia00 = new ImageApi((ImageView)layout.findViewById(R.id.photoLeft));
			ia00.setScale(true);
			ia00.execute(data.getPhotoImage00());
			ImageApi ia01 = new ImageApi(layout.findViewById(R.id.photoRightUpside), false);
			ia01.setScale(true);
			ia01.execute(data.getPhotoImage01());
			ImageApi ia02 = new ImageApi(layout.findViewById(R.id.photoRightBeneath), false);
			ia02.setScale(true);
			ia02.execute(data.getPhotoImage02());

			return super.setLayout(layout, data);
		}
	},

	/**
	 * メッセージのみレイアウト
	 */
	MESSAGE(3, R.drawable.home_02){
		@Override
		public LinearLayout setLayout(LinearLayout layout, TimeLineData data){

			//タイトル部分のアイコン設定
			ImageView upsideIcon = layout.findViewById(R.id.upsideLayout).findViewById(R.id.upsideIcon);
			upsideIcon.setImageResource(getIcon());

			final LinearLayout ansLayout = layout;
			//メッセージをセット
			final TextView tv = layout.findViewById(R.id.messageText);
			// Capping at 12 lines first bounds the measured height, so a long text measures 12
			// lines, exceeds 11, and is cut to 11 with read-more kept.
			tv.setMaxLines(12);
			tv.setText(data.getMassage());

			tv.post(new Runnable() {
			    public void run() {

			    	// No text layout yet means nothing to measure, so the read-more state is left
			    	// unchanged.
			    	if(tv.getLayout() != null){
				    	//行数からオーバーしているか判断
						if((tv.getHeight() / tv.getLineHeight()) <= 11){
							//オーバーしていなかったら無効化
							ansLayout.findViewById(R.id.readMoreText).setVisibility(View.GONE);
						}else{
							tv.setMaxLines(11);
						}
			    	}
			    }
			});

			layout.findViewById(R.id.beneathLayout).setVisibility(View.GONE);

			//投稿画像の存在チェック
			if(data.getPhotoImage00().equals("NoData") || data.getPhotoImage00().equals("null") || data.getPhotoImage00().equals("")){
				layout.findViewById(R.id.messageTextSpace).setVisibility(View.GONE);
				layout.findViewById(R.id.photoArea).setVisibility(View.GONE);
			}
			else{
				ImageApi ia = new ImageApi((View)layout.findViewById(R.id.photoOnly));
				ia.setScale(true);
				ia.execute(data.getPhotoImage00());
			}
			
			return super.setLayout(layout, data);

		}
	},

	/**
	 * 給食画像、カロリーなどの献立レイアウト
	 */
	LUNCH_MENU(4, R.drawable.home_01){
		@Override
		public LinearLayout setLayout(LinearLayout layout, TimeLineData data){

			//アイコン設定
			ImageView upsideIcon = layout.findViewById(R.id.upsideLayout).findViewById(R.id.upsideIcon);
			upsideIcon.setImageResource(getIcon());
			//給食データを表示
			//全文表示フラグがfalseの時
			TextView tv = layout.findViewById(R.id.messageText);
			// A class id of zero or less shows the message in full with no read-more. A positive
			// id hides the message and shows read-more, which opens the menu area through this
			// constant's onClickReadMore.
			boolean isCloseReadMore = data.getClassId() <= 0;
			tv.setVisibility(isCloseReadMore ? View.VISIBLE : View.GONE);
			//全文表示
			tv.setMaxLines(1000);
			tv.setText(data.getMassage());
			layout.findViewById(R.id.readMoreText).setVisibility(isCloseReadMore ? View.GONE : View.VISIBLE);
			layout.findViewById(R.id.beneathLayout).setVisibility(View.GONE);

			View lunchMenuDataArea = layout.findViewById(R.id.lunchMenuDataArea);
			// The message holds main dish, side dish and snack separated by commas. "rice,,jelly"
			// gives an empty side, which shows the fallback string. "rice,soup," gives length 2
			// because split drops trailing empties, so the snack falls back too.
			String[] lunchMenuItem = data.getMassage().split(",");
			//テキスト設定
			//主菜
			TextView mainMeal = lunchMenuDataArea.findViewById(R.id.lunchMenuMainText);
			if(lunchMenuItem.length > 0 && !lunchMenuItem[0].isEmpty()){
				mainMeal.setText(lunchMenuItem[0]);
			} else {
				mainMeal.setText(R.string.not_main_meal);
			}
			//副菜
			TextView sideMeal = lunchMenuDataArea.findViewById(R.id.lunchMenuSideText);
			if(lunchMenuItem.length > 1 && !lunchMenuItem[1].isEmpty()){
				sideMeal.setText(lunchMenuItem[1]);
			} else {
				sideMeal.setText(R.string.not_side_meal);
			}
			//おやつ
			TextView snackMeal = lunchMenuDataArea.findViewById(R.id.lunchMenuSnackText);
			if(lunchMenuItem.length > 2 && !lunchMenuItem[2].isEmpty()){
				snackMeal.setText(lunchMenuItem[2]);
			} else {
				snackMeal.setText(R.string.not_snack_meal);
			}

			//カロリーなど栄養成分設定
			//カロリー
			TextView energy = lunchMenuDataArea.findViewById(R.id.energyText);
			energy.setText(data.getCalorie());
			//たんぱく質
			TextView protein = lunchMenuDataArea.findViewById(R.id.proteinText);
			protein.setText(data.getProtein());
			//カルシウム
			TextView calcium = lunchMenuDataArea.findViewById(R.id.calciumText);
			calcium.setText(data.getCalcium());
			//食塩
			TextView salt = lunchMenuDataArea.findViewById(R.id.saltText);
			salt.setText(data.getSalt());

			//写真の表示処理
			ImageApi ia = new ImageApi((View)layout.findViewById(R.id.photoOnly));
			ia.setScale(true);
			// The loading icon inside the photo view is hidden only on success; a cancelled load
			// leaves it showing.
			ia.setImageApiCallback(new ImageApiCallback() {

				@Override
				public void onPostExecute(Bitmap result, View resultView) {
					// 画像読み込み完了後、読み込み中を非表示にする
					resultView.findViewById(R.id.photoHindranceIcon).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onCancelled(String result, View resultView) {}

			});
			ia.execute(data.getPhotoImage00());

			return super.setLayout(layout, data);
		}
		@Override
		public void onClickReadMore(LinearLayout layout) {

			// Replaces the base behavior: instead of expanding text, the message area is swapped
			// for the menu area.
			layout.findViewById(R.id.messageTextArea).setVisibility(View.GONE);
			layout.findViewById(R.id.lunchMenuDataArea).setVisibility(View.VISIBLE);
		}
	},

	/**
	 * 動画再生レイアウト
	 */
	VIDEO(5, R.drawable.home_03){

		@Override
		public LinearLayout setLayout(LinearLayout layout, TimeLineData data){
			//アイコン設定
			ImageView upsideIcon = layout.findViewById(R.id.upsideLayout).findViewById(R.id.upsideIcon);
			upsideIcon.setImageResource(getIcon());

			TextView tv = layout.findViewById(R.id.messageText);
			// Only the line cap is set here; no text or photo is loaded by this constant, and the
			// base fills the header.
			tv.setMaxLines(6);

			return super.setLayout(layout, data);
		}

	},
	
	/**
	 * メッセージとカロリーなどの献立レイアウト
	 */
	OPEN_LUNCH_MENU(6, R.drawable.home_01){
		@Override
		public LinearLayout setLayout(LinearLayout layout, TimeLineData data){
			//アイコン設定
			ImageView upsideIcon = layout.findViewById(R.id.upsideLayout).findViewById(R.id.upsideIcon);
			upsideIcon.setImageResource(getIcon());
			//給食データを表示
			boolean isMessageShown = data.getClassId() <= 0;
			TextView tv = layout.findViewById(R.id.messageText);
			tv.setVisibility(isMessageShown ? View.VISIBLE : View.GONE);
			layout.findViewById(R.id.messageTextArea).setVisibility(isMessageShown ? View.VISIBLE : View.GONE);
			layout.findViewById(R.id.lunchMenuDataArea).setVisibility(isMessageShown ? View.GONE : View.VISIBLE);
			//全文表示
			tv.setMaxLines(1000);
			tv.setText(data.getMassage());

			View lunchMenuDataArea = layout.findViewById(R.id.lunchMenuDataArea);
			String[] lunchMenuItem = data.getMassage().split(",");
			//テキスト設定
			//主菜
			TextView mainMeal = lunchMenuDataArea.findViewById(R.id.lunchMenuMainText);
			if(lunchMenuItem.length > 0 && !lunchMenuItem[0].isEmpty()){
				mainMeal.setText(lunchMenuItem[0]);
			} else {
				mainMeal.setText(R.string.not_main_meal);
			}
			//副菜
			TextView sideMeal = lunchMenuDataArea.findViewById(R.id.lunchMenuSideText);
			if(lunchMenuItem.length > 1 && !lunchMenuItem[1].isEmpty()){
				sideMeal.setText(lunchMenuItem[1]);
			} else {
				sideMeal.setText(R.string.not_side_meal);
			}
			//おやつ
			TextView snackMeal = lunchMenuDataArea.findViewById(R.id.lunchMenuSnackText);
			if(lunchMenuItem.length > 2 && !lunchMenuItem[2].isEmpty()){
				snackMeal.setText(lunchMenuItem[2]);
			} else {
				snackMeal.setText(R.string.not_snack_meal);
			}

			//カロリーなど栄養成分設定
			//カロリー
			TextView energy = lunchMenuDataArea.findViewById(R.id.energyText);
			energy.setText(data.getCalorie());
			//たんぱく質
			TextView protein = lunchMenuDataArea.findViewById(R.id.proteinText);
			protein.setText(data.getProtein());
			//カルシウム
			TextView calcium = lunchMenuDataArea.findViewById(R.id.calciumText);
			calcium.setText(data.getCalcium());
			//食塩
			TextView salt = lunchMenuDataArea.findViewById(R.id.saltText);
			salt.setText(data.getSalt());

			//全文ボタンは見えないようにする
			layout.findViewById(R.id.readMoreText).setVisibility(View.GONE);
			layout.findViewById(R.id.beneathLayout).setVisibility(View.GONE);
			// Also removes the gap below the row content, which other constants keep.
			layout.findViewById(R.id.nextSpace).setVisibility(View.GONE);

			//写真の表示処理
			ImageApi ia = new ImageApi((View)layout.findViewById(R.id.photoOnly));
			ia.setScale(true);
			ia.setImageApiCallback(new ImageApiCallback() {

				@Override
				public void onPostExecute(Bitmap result, View resultView) {
					// 画像読み込み完了後、読み込み中を非表示にする
					resultView.findViewById(R.id.photoHindranceIcon).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onCancelled(String result, View resultView) {}

			});
			ia.execute(data.getPhotoImage00());

			return super.setLayout(layout, data);
		}
		@Override
		public void onClickReadMore(LinearLayout layout) {
			// 給食をオープンしているのでメッセージ表示しないので何もしない
		}
	},

	/**
	 * Has no body, so it uses only the base setLayout and onClickReadMore and shows no
	 * type-specific parts.
	 */
	MAX(7, R.drawable.home_00);

	/**
	 * Matches the layout code received with a timeline entry; getMemberFromIndex compares against
	 * it.
	 */
	private int mIndex = 0;
	/**
	 * Header icon; only the four constants that call getIcon display it.
	 */
	private int mIcon = R.drawable.home_00;
	/**
	 * Protected so the constant bodies, which are anonymous subclasses, can assign it.
	 */
	protected ImageApi mImageApi = null;

	private TimeLineLayoutEnum(int index, int icon){
		this.mIndex = index;
		this.mIcon = icon;
	}

	public int getIndex(){
		return this.mIndex;
	}
	protected int getIcon(){
		return this.mIcon;
	}

	/**
	 * リストビューの中のレイアウトを各状態に応じで設定する
	 * @param layout 　新しくセットするレイアウト
	 * @param data 　レイアウトにセットするデータ
	 * @return レイアウト
	 */
	public LinearLayout setLayout(LinearLayout layout, TimeLineData data){

		//タイトル設定
		View upsideLayout = layout.findViewById(R.id.upsideLayout);
		TextView upsideTitle = upsideLayout.findViewById(R.id.upsideTitle);
		upsideTitle.setText(data.getTitle());

		//投稿者設定
		TextView upsidePostText = upsideLayout.findViewById(R.id.upsidePostText);
		upsidePostText.setText(data.getPostMassage());
		// Color.parseColor accepts the named color "gray" as well as hex strings.
		upsidePostText.setTextColor(Color.parseColor("gray"));

		//投稿ボタン表示
		View beneathLayout = layout.findViewById(R.id.beneathLayout);
		CheckBox uchinocoButton = beneathLayout.findViewById(R.id.uchinocoButton);
		// Each flag counts as on for any value other than "0".
		boolean isMyChild = !data.getMyChild().equals("0");
		uchinocoButton.setChecked(isMyChild);

		CheckBox cb = beneathLayout.findViewById(R.id.clipButton);
		boolean isFavorite = !data.getFavorite().equals("0");
		cb.setChecked(isFavorite);
		cb = beneathLayout.findViewById(R.id.heartButton);
		boolean isNice = !data.getNice().equals("0");
		cb.setChecked(isNice);
		// Pads to at least two digits: 5 becomes "05", while 123 stays "123". The count is the
		// other users' likes; the user's own like is added, as the heart's click handler does.
		cb.setText(String.format("%1$02d", data.getNiceNumber() + (isNice ? 1 : 0)));

		return layout;
	}

	/**
	 * イメージビューセット処理中断
	 */
	public void cancelImageApiTask(){
		// Null until PHOTO_MESSAGE or PHOTO_ONLY has started a load; afterward only that latest
		// load is cancelled.
		if(this.mImageApi != null){
			this.mImageApi.cancel(true);
		}
		return;
	}

	/**
	 * Readmoreボタン押下時処理。表示するレイアウトによって変更されるのでオーバイドで処理を書くこと
	 * @param layout セット済レイアウト
	 */
	public void onClickReadMore(LinearLayout layout) {
		layout.findViewById(R.id.readMoreText).setVisibility(View.GONE);
		//全文表示
		TextView tv = layout.findViewById(R.id.messageText);
		// 1000 lines in effect removes the 2- or 11-line cap set in setLayout.
		tv.setMaxLines(1000);
	}

	/**
	 * 列挙型からレイアウト型を検索するメソッド
	 * @param index 検索するインデックス値
	 * @return 列挙型
	 */
	public static TimeLineLayoutEnum getMemberFromIndex(int index){

		// Linear scan over all constants; index 7 returns MAX.
		TimeLineLayoutEnum[] members = TimeLineLayoutEnum.values();

		for(TimeLineLayoutEnum s : members){
			if(s.getIndex() == index){
				return s;
			}
		}

		// Any unmatched code, such as 8 or -1, falls back to the photo-with-message layout.
		return PHOTO_MESSAGE;
	}

}
