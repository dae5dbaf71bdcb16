/*
 * Shows the item collection screen for one gacha, marking which items the user has already
 * collected. The static openGachaCollectionActivity fetches the collection for the current user.
 * It stores the item list in PocketColonyDirector's shared list slot and starts this activity with
 * the same data as an extra. onCreate reads the extras, then builds the header (which reads the
 * shared list into mData and counts collected items), the scroll area and an optional footer
 * banner. onResume hands the data to native code through JNIInterface.nDownload; when
 * layerStateListener hears ON_DOWNLOAD_COMPLETE, loadItems fills the list with rows of three
 * thumbnails.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;

import java.util.List;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.RequestSSLThread;
import kr.elbeza.minime.common.service.RequestThread;
import kr.elbeza.minime.service.gacha.GachaM.CollectionResultData;
import kr.elbeza.minime.service.gacha.GachaThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

/**
 * 가챠 획득 정보
 */
public class GachaCollectionActivity extends AbstractActivity implements OnClickListener {
	/**
	 * Tag passed to DebugManager.printLog.
	 */
	private static final String TAG = "GachaCollectionActivity";
	
	/** 화면 해상도별 폰트 사이즈 기준 */
	public static final double FONT_RATE = 0.039d;
	
	/**
	 * Number of items with collectcnt above zero, added up by the loop in getHeader and then
	 * compared with mData.size() to choose the header layout.
	 */
	private int mCompNum = 0;
	
	/**
	 * True when the launching activity is not an AbstractActivity; it suppresses the slide-in
	 * transition, hides the footer banner and changes how back closes the screen.
	 */
	private boolean mIsCalledDirect;
	/**
	 * Set from the "ba_lucky_colle" extra; selects the lucky title image and makes cells use
	 * owncount instead of collectcnt.
	 */
	private boolean isLuckyBag = false;
	
	private LinearLayout mMainLayout;
	private ScrollView mScrollView;
	private LinearLayout mListContainer;
	/**
	 * Footer banner; tapping it finishes the screen with RESULT_OK.
	 */
	private ImageView mButtonBanner;
	private LayoutInflater mInflater;
	private ImageCacheManager mCacheManager;
	/**
	 * Cursor into mData advanced by getView once per cell, padding cells included, so after
	 * loadItems it equals rows times three.
	 */
	private int mTotalCount = 0;
	/**
	 * Gacha number from the "ba_gacha_no" extra, sent as gachaNo in the rate page URL.
	 */
	private int mGachaNo = 0;
	
	/**
	 * Request code openGachaCollectionActivity uses, so the caller can recognise the RESULT_OK set
	 * by a banner tap.
	 */
	public static int REQUEST_CODE_FOR_BANNER = 200;
	/**
	 * Collection data taken from the intent; onResume sends it to the native download once and
	 * then clears it.
	 */
	private CollectionResultData shouldLoadResource = null;
	
	/**
	 * Controls visibility of the rate list button; openGachaCollectionActivity sets it false only
	 * for the Facebook gacha.
	 */
	private boolean isShowPercentButton = false;
	
	/**
	 * Read from "from_lucky_back_type" (default 0) and sent as gachaType in the rate page URL.
	 */
	private int gacha_type = 0;

	/**
	 * Item list read back from PocketColonyDirector in getHeader; while null, the header stays
	 * bare and getCount returns 0.
	 */
	private List<CollectionResultData.Item> mData;

	// A callback to handle a Gacha response.
	public interface OpenListener {
		/**
		 * isSuccess is true only when the server reported success and returned data; result is the
		 * raw JsonResultModel.
		 */
		void onOpenComplete(boolean isSuccess, Object result);
	}

	/**
	 * Requests the collection for gachaNo and the current user's mid from the Facebook or the
	 * regular endpoint. In every path the listener is called exactly once, on the UI thread: after
	 * starting the screen when items exist, and without starting it when the request failed or the
	 * list is empty.
	 */
	@SuppressWarnings("unchecked")
	public static void openGachaCollectionActivity(final Activity activity, final int gachaNo, final boolean isFbGacha, final OpenListener listener) {
		DebugManager.printLog(TAG, "openGachaCollectionActivity("+gachaNo+","+isFbGacha+")");
		int mid = PocketColonyDirector.getInstance().getMyMid();

		PocketColonyListener resultModelListener = new PocketColonyListener(activity, false) {
			@Override
			protected void onComplete(JsonResultModel result, Object obj) {
				// Requiring a non-null obj keeps the cast below from running on a missing result.
				final boolean isSuccess = result.isSuccess() && obj != null;
				final CollectionResultData data = isSuccess ? (CollectionResultData) obj : null;

				// Posted to the UI thread so that startActivityForResult and the listener both run
				// there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isSuccess) {
							// A successful but empty collection reports success without opening
							// the screen; the early return keeps the listener from being called
							// twice.
							if (data.items == null || data.items.isEmpty()) {
								if (listener != null) {
									listener.onOpenComplete(isSuccess, result);
								}
								return;
							}
							
							// The list travels through the director's shared slot, not the intent,
							// and getHeader reads it back in onCreate, so it has to be stored
							// before the activity starts.
							PocketColonyDirector.getInstance().setArrayListObject(data.items);
					
							Intent i = new Intent(activity, GachaCollectionActivity.class);
							// Callers outside AbstractActivity get the direct-mode behaviour: no
							// footer, a plain finish and the exit animation.
							i.putExtra("ba_direct", !(activity instanceof AbstractActivity)); // called other activity
				
							i.putExtra("ba_gacha_colle", true);
							// Arrives in onCreate as shouldLoadResource and drives the native
							// download started in onResume.
							i.putExtra("ba_gacha_colle_load", data);
							i.putExtra("ba_gacha_no", gachaNo);
							// Facebook gacha screens hide the rate list button; all others show
							// it.
							if(isFbGacha){
								i.putExtra("gacha_percent_button", false);
							}else {
								i.putExtra("gacha_percent_button", true);
							}
							activity.startActivityForResult(i, REQUEST_CODE_FOR_BANNER);
						}

						if (listener != null) {
							listener.onOpenComplete(isSuccess, result);
						}
					}
				});
			}
		};

		// Both endpoints report back through the same listener.
		if (isFbGacha) {
			GachaThread.fbCollection(gachaNo, mid, resultModelListener);
		}
		else {
			GachaThread.collection(gachaNo, mid, resultModelListener);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Called again on every resume so that native callbacks reach this activity's
		// layerStateListener.
		registerLayerActionListener();
		
		// Only the first resume after creation carries data; the download completion then triggers
		// loadItems, so the grid stays empty until native code answers.
		if(shouldLoadResource != null) {
			showLoading(true, "");
			DebugManager.printLog(TAG, "onResume");
			JNIInterface.nDownload(
					ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), 
							PocketColonyDirector.getInstance().makeStringWithObjValue(shouldLoadResource));
			
			// Cleared so that later resumes, for example after returning from the rate page, do
			// not start the download again.
			shouldLoadResource = null;
		}
	}
	
	@Override
	protected boolean registerLayerActionListener() {
		// Without a native interface no listener is set, and the grid is never filled.
		if(mAvatarLayerInterface == null)
			return false;
		
		mAvatarLayerInterface.setAvatarLayerStateListener(layerStateListener);
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Locks the screen to portrait; any exception from the request is ignored.
	    try {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    catch(Exception e) {
	    	
	    }
	    
	    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mCacheManager = ImageCacheManager.getInstance();
	         
	    // Stays 0 and is used only as the scroll view's fading edge length.
	    int topPadding = 0;
		
		mMainLayout = new LinearLayout(getBaseContext());
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mMainLayout);
		
		// Extras must be read before getHeader and getFooter run, because both read isLuckyBag,
		// isShowPercentButton or mIsCalledDirect.
		Intent intent = getIntent();
		if(intent.getExtras() != null) {
			mIsCalledDirect = intent.getBooleanExtra("ba_direct", false);
			isLuckyBag = intent.getBooleanExtra("ba_lucky_colle", false);
			mGachaNo = intent.getIntExtra("ba_gacha_no", 0);
			shouldLoadResource = (CollectionResultData) intent.getSerializableExtra("ba_gacha_colle_load");
			isShowPercentButton = intent.getBooleanExtra("gacha_percent_button", false);
			gacha_type = intent.getIntExtra("from_lucky_back_type", 0);
			
		}
		
		// The slide-in animation is used only when the screen was opened from an AbstractActivity.
		if(mIsCalledDirect == false) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		
		View headerView = getHeader();
		if(headerView != null) {
			mMainLayout.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
		mScrollView = new ScrollView(this); 
		mScrollView.setBackgroundResource(R.drawable.bgi_gachacolle_bottom);
		
		mListContainer = new LinearLayout(this);
		mListContainer.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mListContainer);
		
		// The frame overlays the cloud image on the top edge of the scroll view.
		FrameLayout layout = new FrameLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.addView(mScrollView);
		
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.bgi_gachacolle_cloud);
		img.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(img);
		
		
		FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) img.getLayoutParams();
		// The cloud strip is 4.69% of the screen width; for example, 720 px gives 33 px.
		p2.height = (int)((double)PC_Variables.getDisplayMetrics(null).screenWidth * 0.0469);
		img.setLayoutParams(p2);
		
		mScrollView.setFadingEdgeLength(topPadding);
		mScrollView.setVerticalFadingEdgeEnabled(false);
		// Height 0 with weight 1 lets the scroll area fill the space between header and footer.
		LinearLayout.LayoutParams scrollLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		
		scrollLayoutParam.weight = 1;
		mMainLayout.addView(layout, scrollLayoutParam);
		
		View footerView = getFooter();
		if(footerView != null) {
			mMainLayout.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		
	}
	
	/**
	 * rows is count divided by three, rounded up: for 7 items, 2 + 1 = 3 rows, or 9 cells, the
	 * last two of them hidden. Rows are appended to mListContainer and never cleared, and getView
	 * keeps its position in mTotalCount.
	 */
	public void loadItems() {
		int count = getCount();
		int rows = (count / 3) + (count % 3 == 0 ? 0 : 1);
		
		for(int i = 0; i < rows; i++) {
			mListContainer.addView(getView());
		}
	}
	
	/**
	 * Inflates the header, sizes its parts from the screen width and sets the total and collected
	 * counts. It returns the header unsized when no list is stored.
	 */
	public View getHeader() {
        
		mData = (List<CollectionResultData.Item>) PocketColonyDirector.getInstance().getArrayListObject();
        FrameLayout headerLayout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_colle_list_header, null);
        
        if(mData == null)
        	return headerLayout;
            
        int width = PC_Variables.getDisplayMetrics(null).screenWidth;
        // Scale against a 640 px design width; for example, 1080 px gives 1.6875, which makes the
        // back button 118 by 124 px.
        double ratio = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
        
        View header = (FrameLayout) headerLayout.findViewById(R.id.i_lay_gacha_list_header);
        FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) header.getLayoutParams();
        // The header strip is 19.06% of the screen width tall.
        headerParams.height = (int)((double)width * 0.1906d);
        headerLayout.setLayoutParams(headerParams);
        

        // 백버튼
        Button backButton = (Button) headerLayout.findViewById(R.id.i_btn_backe);     
        final FrameLayout.LayoutParams backButLayout = (FrameLayout.LayoutParams)backButton.getLayoutParams();

        backButLayout.width = (int) (70 * ratio);
        backButLayout.height = (int) (74 * ratio);
        backButLayout.leftMargin = (int) (18 * ratio);
        backButLayout.topMargin = (int) (10 * ratio);
        backButton.setLayoutParams(backButLayout);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);


        // 타이틀 이미지         
        BitmapDrawable drawable;
        if (isLuckyBag) {
            drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.title_itemlist_lucky);
        } else {
            drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.title_itemlist);
        }

        if(drawable != null) {
            ImageView title = (ImageView) headerLayout.findViewById(R.id.i_img_title);
            title.setImageDrawable(drawable);
            Bitmap bmp = drawable.getBitmap();
            // The title is aligned to the back button's top margin and sized from its bitmap times
            // ratio.
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, title, -100000, backButLayout.topMargin, -100000, -100000, 
                    (int)((double)bmp.getWidth() * ratio), (int)((double)bmp.getHeight() * ratio));
        }
        
        FrameLayout.LayoutParams buttonParams;
        ImageCacheManager cache = ImageCacheManager.getInstance();
        // The rate list button copies the back button's size and margins.
        ImageView percent_List = (ImageView) headerLayout.findViewById(R.id.i_btn_gacha_web);
        buttonParams = (FrameLayout.LayoutParams) percent_List.getLayoutParams();
        buttonParams.width = backButLayout.width;
        buttonParams.height = backButLayout.height;
        buttonParams.leftMargin = backButLayout.leftMargin;
        buttonParams.topMargin = backButLayout.topMargin;

        
        String key = "kr/images/common/buttons/btn_percentList_yello@2x.png";
        
        // The button image comes from a local file by key, without caching.
        cache.findFromLocalWithoutCache(GachaCollectionActivity.this, key, (ImageView) headerLayout.findViewById(R.id.i_btn_gacha_web));

        
        
        percent_List.setLayoutParams(buttonParams);
        percent_List.setOnClickListener(this);
        // Shown only when the opener asked for it; GONE leaves no space behind.
        if(isShowPercentButton){
        	percent_List.setVisibility(View.VISIBLE);
        }else{
        	percent_List.setVisibility(View.GONE);
        }
        
        View topLay = (FrameLayout) headerLayout.findViewById(R.id.i_lay_bgi_gachacolle_top);
        FrameLayout.LayoutParams topParams = (FrameLayout.LayoutParams) topLay.getLayoutParams();
        topParams.height = (int)((double)width * 0.3563d);
        topLay.setLayoutParams(topParams);
        
        
        LayoutParams imgParam;
        ImageView img ;
        
        View totalNumLay = (FrameLayout) headerLayout.findViewById(R.id.i_lay_totalnum);
        FrameLayout.LayoutParams totalNumParams = (FrameLayout.LayoutParams) totalNumLay.getLayoutParams();
        totalNumParams.setMargins(0, 0, 0, (int) (width * 0.08d));
        totalNumLay.setLayoutParams(totalNumParams);
        
        img = (ImageView) headerLayout.findViewById(R.id.i_img_totalnum);
        imgParam = img.getLayoutParams();
        imgParam.width = (int)((double)width * 0.478d);
        imgParam.height = (int)((double)width * 0.0781d);
        img.setLayoutParams(imgParam);
        
        img = (ImageView) headerLayout.findViewById(R.id.i_img_nowgetnum);
        imgParam = img.getLayoutParams();
        imgParam.width = (int)((double)width * 0.6219d);
        imgParam.height = (int)((double)width * 0.0781d);
        img.setLayoutParams(imgParam);
        
        img = (ImageView) headerLayout.findViewById(R.id.i_img_lbl_gacha_complete);
        imgParam = img.getLayoutParams();
        imgParam.width = (int)((double)width * 0.8781d);
        imgParam.height = (int)((double)width * 0.0906d);
        img.setLayoutParams(imgParam);

        
        TextView txt = (TextView) headerLayout.findViewById(R.id.i_txt_gacha_colle_kind);
        // Cast to int before storing: 720 px width gives 720 × 2 × 0.039 = 56.16, which becomes 56
        // px.
        float fontsize = (int)((double)width * 2 * FONT_RATE);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);

        LayoutParams textParam = txt.getLayoutParams();
        ((FrameLayout.LayoutParams)textParam).setMargins((int)((double)width * 1.17d / 100), 0, 0, 0);
        txt.setLayoutParams(textParam);
        // Shows the total number of items in the collection.
        txt.setText(String.valueOf(mData.size()));
        
        // An item counts as collected when collectcnt is above zero, even on lucky bag screens,
        // whose cells use owncount. With an empty list, 0 equals the size, so the complete label
        // is shown.
        for(CollectionResultData.Item item : mData) {
        	if(item.collectcnt > 0) {
        		mCompNum++;
        	}
        }
        
        // 컴플릿 아니면
        // 갯수에 따라서 다시 레이아웃 잡는다
        if(mCompNum == mData.size()) {            
            // 콤플릿이면? 
            headerLayout.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);

            // 콤플릿 라벨 띄운다.
            headerLayout.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.VISIBLE);
            
        } else if(mCompNum == 0) { 
            // 콤플릿 아니고, 1개 이상 모은게 없다.
            // 현재 모은 수 라벨 안보이게한다.
            headerLayout.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.GONE);
            
            // 콤플럿 라벨 안보이게 한다.
            headerLayout.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
            
            // 전체 아이템 수 아래에 위치한 마진값을 조정한다. (간격이 없어서 불룩하게 보이는 현상)
            FrameLayout totalNum = (FrameLayout) headerLayout.findViewById(R.id.i_lay_totalnum);
            // When nothing is collected, the bottom margin under the total count shrinks from 8%
            // to 3.5% of the width.
            FrameLayout.LayoutParams container = (FrameLayout.LayoutParams)totalNum.getLayoutParams();
            container.setMargins(0, 0, 0, (int)((double)width * 0.035d));
            totalNum.setLayoutParams(container);
        } else {
            // 콤플릿 아니고, 1개 이상은 모았다.
            txt = (TextView) headerLayout.findViewById(R.id.i_txt_gacha_colle_rest);
            // Same font size formula as the total count.
            fontsize = (int)((double)width * 2 * FONT_RATE);
            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
            
            textParam = txt.getLayoutParams();
            ((FrameLayout.LayoutParams)textParam).setMargins((int)((double)width * 20d / 100), 0, 0, 0);
            txt.setLayoutParams(textParam);
            // Shows how many items have been collected so far.
            txt.setText(String.valueOf(mCompNum));
            
            headerLayout.findViewById(R.id.i_img_lbl_gacha_complete).setVisibility(View.GONE);
            headerLayout.findViewById(R.id.i_lay_nowgetnum).setVisibility(View.VISIBLE);
            
        }

		return headerLayout;
	}
	

	/**
	 * Returns null in direct mode, so onCreate adds no footer. Otherwise it builds the shop banner
	 * at 15.63% of the width and loads its image from the server resource path.
	 */
	public View getFooter() {
		if(mIsCalledDirect)
			return null;
		
		int width = PC_Variables.getDisplayMetrics(null).screenWidth;
		FrameLayout footerLayout = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gacha_list, null);
		mButtonBanner = (ImageView) footerLayout.findViewById(R.id.i_btn_gacha_shop_banner);
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mButtonBanner.getLayoutParams();
		layoutParam.height = (int)(width * 0.1563d);
		mButtonBanner.setLayoutParams(layoutParam);
		String path = PocketColonyDirector.getInstance().getServerResourcePath() + "/PocketColony/gacha/gachashop_bn@2x.png";
		
		// Memory and disk caching are both skipped, so the banner is fetched again each time the
		// footer is built.
		Glide.with(this)
				.load(path)
				.apply(new RequestOptions()
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.NONE))
				.into(mButtonBanner);
		
		mButtonBanner.setOnClickListener(this);
		return footerLayout;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session that onStop ends, pairing the two callbacks.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}	
	
	@Override
	public void onClick(View v) {
		// Back in direct mode finishes with the default transition; otherwise onBackPressed adds
		// the slide-out animation.
		if(v.getId() == R.id.i_btn_backe) {
			if(mIsCalledDirect) {
				finish();
			} else {
				onBackPressed();
			}
		} else if(v.getId() == R.id.i_btn_gacha_web) {
			// Builds the rate page URL; for example, gacha_type 0 and mGachaNo 12 end in
			// "?gachaType=0&gachaNo=12".
			String url = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.web_url + "/displayGachaItemRate/index.html"
					+ "?gachaType=" + gacha_type + "&gachaNo=" + mGachaNo;
			
			Intent intent = new Intent(getBaseContext(), CustomWebViewActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}else if(v.getId() == R.id.i_btn_gacha_shop_banner) {
			// Only a visible banner returns RESULT_OK to the caller before finishing.
			if(v.getVisibility() == View.VISIBLE) {               
                setResult(RESULT_OK);
                finish();
			}
		} 
	}
	
	@Override
	public void onBackPressed() {
		// The transition is overridden right after finish: the exit animation in direct mode, the
		// system slide animations otherwise.
		finish();
		if(mIsCalledDirect) {
			overridePendingTransition(0, R.anim.ani_exit);
		} else {
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}
	

	/**
	 * Builds one row of three cells, starting at mTotalCount. Each loop pass advances mTotalCount,
	 * so consecutive calls walk through mData three items at a time.
	 */
	public View getView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		int idx = mTotalCount;
        
		ColorMatrix colormatrix = new ColorMatrix(); 
        colormatrix.setSaturation(0);
        
        int width = PC_Variables.getDisplayMetrics(null).screenWidth;

		for(int i = idx; i < idx + 3; i++) {
			FrameLayout childLayout = (FrameLayout) mInflater.inflate(R.layout.itm_gacha_colle_thumb, null);
            
            ImageView image = (ImageView) childLayout.findViewById(R.id.i_img_gacha_colle_frame);
            LayoutParams imgParam = image.getLayoutParams();
            // Cell sizes are percentages of the screen width; for example, at 720 px the frame is
            // 216 by 297 px.
            imgParam.width = (int)((double)width * 30d / 100);
            imgParam.height = (int)((double)width * 41.25d / 100);
            image.setLayoutParams(imgParam);
            
            image = (ImageView) childLayout.findViewById(R.id.i_img_gacha_colle);
            imgParam = image.getLayoutParams();
            imgParam.width = (int)((double)width * 24.06d / 100);
            imgParam.height = (int)((double)width * 21.25d / 100);
            ((FrameLayout.LayoutParams)imgParam).setMargins(0, (int)((double)width * 6.5d / 100), 0, 0);
            image.setLayoutParams(imgParam);
            
            image = (ImageView) childLayout.findViewById(R.id.i_img_get_label);
            imgParam = image.getLayoutParams();
            imgParam.width = (int)((double)width * 31.25d / 100);
            imgParam.height = (int)((double)width * 9.06d / 100);
            image.setLayoutParams(imgParam);
            
			TextView txt = (TextView) childLayout.findViewById(R.id.i_txt_gacha_colle);
			// 720 px gives 720 × 0.039 × 0.85 = 23.868, cast to 23 px.
			float fontsize = (int)((double)width * FONT_RATE * 0.85d);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);

			
			// Cells past the end of the data are made INVISIBLE rather than GONE, so they still
			// take their weighted share and the last row stays aligned.
			if(mTotalCount < getCount()) {
				
				CollectionResultData.Item itemData = mData.get(mTotalCount);
				String fileName = itemData.buildFileName();
				String filePath = "";

				// The image folder depends on the item kind. For hair, every "hair" in the built
				// path is replaced with "thair"; filePath stays empty when no kind matches.
				if(itemData.isItemKindUserItem()) {
					if(itemData.itemtype.equals("hair")) {
						filePath = PC_ItemFolderPolicy.itemImagePathWithName(fileName);
						filePath = filePath.replace("hair", "thair");
					} else {
						filePath = PC_ItemFolderPolicy.itemImagePathWithName(fileName);
					}
				} else if(itemData.isItemKindRoom() || itemData.isItemKindDishFood()) {
					filePath = PC_ItemFolderPolicy.objectImagePathWithName(fileName);
				} else if(itemData.isItemKindPlanet()) {
					filePath = PC_ItemFolderPolicy.planetImagePathWithName(fileName);
				} else if(itemData.isItemKindFacePart()) {
					filePath = PC_ItemFolderPolicy.FacePartPathWithName(fileName);
				}
				
				
				
				
	            // The name label gets a bottom margin of 3% and a width of 26% of the screen,
	            // centered.
	            txt = (TextView) childLayout.findViewById(R.id.i_txt_gacha_colle);
	            imgParam = txt.getLayoutParams();
	            ((FrameLayout.LayoutParams)imgParam).setMargins(0, 0, 0, (int)((double)width * 3d / 100));
        		((FrameLayout.LayoutParams)imgParam).width = (int)((double)width * 26d / 100);
	            txt.setLayoutParams(imgParam);
	            txt.setGravity(Gravity.CENTER_HORIZONTAL);
	            
				txt.setText(itemData.itemname);
				
				image = (ImageView) childLayout.findViewById(R.id.i_img_gacha_colle);
				// The thumbnail is looked up from local storage by the path chosen above.
				mCacheManager.findFromLocal(GachaCollectionActivity.this, filePath, image);
				
				
				// Lucky bag screens judge ownership by owncount, the others by collectcnt. Zero
				// shows the off card with no label; any other value shows the card, orange text
				// (242, 165, 42) and the acquired label.
				if(isLuckyBag){
					if(itemData.owncount == 0) {
						((ImageView)childLayout.findViewById(R.id.i_img_gacha_colle_frame)).setImageResource(R.drawable.bgi_gcard_off);
						childLayout.findViewById(R.id.i_img_get_label).setVisibility(View.GONE);
					} else {
						((ImageView)childLayout.findViewById(R.id.i_img_gacha_colle_frame)).setImageResource(R.drawable.bgi_gcard);
						((TextView)childLayout.findViewById(R.id.i_txt_gacha_colle)).setTextColor(Color.rgb(242, 165, 42));
						childLayout.findViewById(R.id.i_img_get_label).setVisibility(View.VISIBLE);
					}	
				} else {
					if(itemData.collectcnt== 0) {
						((ImageView)childLayout.findViewById(R.id.i_img_gacha_colle_frame)).setImageResource(R.drawable.bgi_gcard_off);
						childLayout.findViewById(R.id.i_img_get_label).setVisibility(View.GONE);
					} else {
						((ImageView)childLayout.findViewById(R.id.i_img_gacha_colle_frame)).setImageResource(R.drawable.bgi_gcard);
						((TextView)childLayout.findViewById(R.id.i_txt_gacha_colle)).setTextColor(Color.rgb(242, 165, 42));
						childLayout.findViewById(R.id.i_img_get_label).setVisibility(View.VISIBLE);
					}					
				}
				
				
			}
			else {
				childLayout.setVisibility(View.INVISIBLE);
			}
			
			layout.addView(childLayout);
			
			// Weight 1 gives each of the three cells an equal share of the row width; the top
			// margin is 5% of the width.
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) childLayout.getLayoutParams();
            layoutParam.weight = 1;
            layoutParam.setMargins(0, (int)((double)width * 5d / 100), 0, 0);
            childLayout.setLayoutParams(layoutParam);
			
			mTotalCount++;
		}
		
		return layout;
	}
	

	/**
	 * Returns 0 while mData is null, which keeps loadItems from building rows.
	 */
	public int getCount() {
		if(mData == null)
			return 0;
		
		return mData.size();
	}
	
	/**
	 * Native interface whose listener registerLayerActionListener installs on each resume.
	 */
	protected JNIInterface mAvatarLayerInterface = new JNIInterface();
	
	/**
	 * Only ON_DOWNLOAD_COMPLETE is handled: on the UI thread it hides the loading indicator and
	 * builds the grid. The other callbacks either forward native network requests or do nothing.
	 */
	private JNIInterface.AvatarLayerStateListener layerStateListener = new JNIInterface.AvatarLayerStateListener() {
		@Override
		public void onLayerAction(final ColonyInterfaceDef.ALSL_ACTION_ID action_id, final Object... objs) {
			if (ColonyInterfaceDef.ALSL_ACTION_ID.ON_DOWNLOAD_COMPLETE ==  action_id) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						loadItems();		
					}
				});				
			}
		}
		
		@Override
		public void openActionDialog(JNIInterface.ALSL_DIALOG_ID dialogID, float arg1, float arg2, Object arg3) {
			// Nothing to do.
		}
		
		@Override
		public void onCppRequest(String url, String params, int callbackId, String specialData) {
			// Each native request runs on its own new RequestThread, carrying the callback id
			// given by native code.
			RequestThread request = new RequestThread(GachaCollectionActivity.this, url, params, callbackId, specialData);
			request.start();			
		}

		@Override
		public void onCppRequest(String url, String params, int callbackId, String specialData, boolean cacheEnable, boolean doNotHideRecord) {
			// Same as the overload above, but also passes the cache and record-hiding flags.
			RequestThread request = new RequestThread(GachaCollectionActivity.this, url, params, callbackId, specialData, cacheEnable, doNotHideRecord);
			request.start();			
		}
		
		@Override
		public void onCppSSLRequest(String url, String params, int callbackId, String specialData) {
			// SSL requests go through runDelegator instead of starting a thread directly.
			RequestSSLThread sslRequest = new RequestSSLThread(GachaCollectionActivity.this, url, params, callbackId, specialData);
			sslRequest.runDelegator();			
		}

		@Override
		public void onCppRequestDownload(String url, String params, int callbackId) {
		}

		@Override
		public void onCppRequestDownloadColonyThumb(int index, String url, String params, int callbackId) {
		}

		/**
		 * Native -> Java 로 데이터 전송
		 */
		@Override
		public void byteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI action, byte[] byte_buffer, int byte_count, int int_param1, int int_param2) {

		}

	};
}
