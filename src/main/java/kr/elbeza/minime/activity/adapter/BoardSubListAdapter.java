/*
 * Feeds a list view with the board threads of one category, inflating and scaling each row, then
 * filling it with the poster's body image, nickname with star sign icon, optional code and style
 * frame, relative time, text and comment count. Paging works through a sentinel: the last entry of
 * threadList may be a Thread with ui_loader set. When the list binds that row, getView shows the
 * loading layout and, guarded by isLoadingNextPage, starts one BbsThread request for the next 10
 * rows from listbbs.rowno. On completion the sentinel is removed, new threads are appended, a
 * fresh sentinel is added when the server returns a positive rowno, and the adapter is notified.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.AbsoluteActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.social.BbsM;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.TimeUtil;
import kr.elbeza.minime.utility.ViewUtil;

public class BoardSubListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Threads in display order, whose last entry may be the ui_loader sentinel; rowno is the
	 * offset sent with the next page request.
	 */
	private BbsM.ThreadList listbbs;

	private boolean editmode;
	/**
	 * True while a page request is in flight; it is read and written under the adapter's monitor
	 * so a sentinel row bound twice starts only one fetch.
	 */
	private boolean isLoadingNextPage;
	private BbsM.CategoryList	category;
	private ImageCacheManager 	cacheManager;
	/**
	 * Server time read once at construction and scaled by 1000, used as the reference for every
	 * row's relative time, so shown times stay fixed until a new adapter is built.
	 */
	private long now;

	/**
	 * Ratio of screen width to a 640-pixel design width that every size in changeLayoutFit
	 * multiplies by; a 1080-pixel screen gives 1.6875, so the 188 body image becomes 317 px.
	 */
	private double			SCR_WIDTH = 0;
	/**
	 * Scratch references reused by changeLayoutFit; they carry nothing between calls.
	 */
	private FrameLayout fl;
	private LinearLayout ll;
	private TextView tv;
	private ImageView iv;
	private LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;

	public BoardSubListAdapter(final Activity context, final BbsM.ThreadList listbbs, final BbsM.CategoryList category, final ImageCacheManager cacheManager) {
		this.inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.context 		= context;
		this.listbbs 	 	= listbbs;
		this.category  	 	= category;
		this.cacheManager 	= cacheManager;
		this.now 	 	    = PocketColonyDirector.getInstance().getSystemTime()*1000L;

		SCR_WIDTH = (double)PC_Variables.getDisplayMetrics(this.context).screenWidth/640.0d;
	}

	@Override
	public int getCount () {
		// A null list or null threadList counts as empty.
		if (listbbs != null && listbbs.threadList != null) {
			return listbbs.threadList.size();
		}

		return 0;
	}

	@Override
	public BbsM.Thread getItem (int pos) {
		// A position past the end yields null, which getView answers by returning null.
		if (listbbs != null && listbbs.threadList != null && listbbs.threadList.size() > pos) {
			return listbbs.threadList.get(pos);
		}
		return null;
	}

	@Override
	public long getItemId (int pos) {
		// The position doubles as the id; an empty list gives 0.
		if (listbbs != null && listbbs.threadList != null && listbbs.threadList.size() != 0) {
			return pos;
		}

		return 0;
	}

	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {
		// Only freshly inflated views are resized, so a recycled view keeps the sizes applied when
		// it was first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_board_second, parent, false);
			changeLayoutFit(convertView);
		}

		final BbsM.Thread bbs = getItem(position);

		if (bbs == null) {
			return null;
		}

		// For the loader sentinel the visibility is switched inside the lock, and a bind while a
		// fetch is pending returns the loading view without sending another request.
		if (bbs.ui_loader) {
			synchronized (this) {
				convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
				convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);
				if (isLoadingNextPage) {
					return convertView;
				}
				isLoadingNextPage = true;
			}

			convertView.findViewById(R.id.i_lay_data).setVisibility(View.GONE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.VISIBLE);

			// Asks for 10 threads of this category starting at listbbs.rowno, newest first.
			final BbsThread directBbsThread = new BbsThread("/rpc/social/bbs/thread/list");
			directBbsThread.addParam("catid", 		category.catid);
			directBbsThread.addParam("rowcnt", 		10);
			directBbsThread.addParam("rowno", 		listbbs.rowno);
			directBbsThread.addParam("order", "desc");
			directBbsThread.setCompleteListener(new PocketColonyCompleteListener() {

				@Override
				public void onCompleteAction (final JsonResultModel result) {
					PocketColonyDirector.getInstance().processCommonData(result);

					// The list is changed and the adapter notified on the UI thread, because list
					// views must be updated there.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run () {
							// Cleared with the list change, so the old loader row cannot start a
							// second fetch of the same page in between.
							synchronized (BoardSubListAdapter.this) {
								isLoadingNextPage = false;
							}
							if (listbbs == null || listbbs.threadList == null || listbbs.threadList.size() < 1) {
								return;
							}

							// Drops the last entry, taken to be the sentinel that started this
							// fetch, whether or not the request succeeded.
							listbbs.threadList.remove(listbbs.threadList.size()-1);

							if (result.success) {
								final BbsM.ThreadList resultBbs = (BbsM.ThreadList)result.getResultData();

								if (resultBbs != null &&
									resultBbs.threadList != null &&
									resultBbs.threadList.size() > 0) {

									listbbs.threadList.addAll(resultBbs.threadList);
									if (listbbs != null && listbbs.threadList != null) {
										// A rowno of 0 or less adds no sentinel, so paging stops;
										// otherwise a new sentinel is appended and rowno advances,
										// e.g. a returned 20 makes the next sentinel bind request
										// rows from 20.
										if (resultBbs.rowno > 0) {
											final BbsM.Thread ti = new BbsM.Thread();
											ti.ui_loader = true;
											listbbs.threadList.add(ti);

											listbbs.rowno = resultBbs.rowno;
										}
									}
								}
							} else {
								// On failure the sentinel stays removed, so no further page is
								// requested for this list.
								DebugManager.printObject(MynewsAdapter.class,"next page load error");
							}
							notifyDataSetChanged();
						}});
				}
			});

			directBbsThread.start();

			// The loading view is returned at once; the rows appear after the callback notifies
			// the adapter.
			return convertView;

		} else {
			// Both layouts are reset because a recycled view may have last shown a sentinel row.
			convertView.findViewById(R.id.i_lay_data).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.i_lay_loading).setVisibility(View.GONE);
		}

		final ImageView bodyiv  = (ImageView) convertView.findViewById(R.id.i_img_body);

		final TextView nick  = (TextView) convertView.findViewById(R.id.i_nickname);
		final TextView time 	= (TextView) convertView.findViewById(R.id.i_txt_time);
		final TextView con_txt 		= (TextView) convertView.findViewById(R.id.i_content);
		final TextView cmcnt 		= (TextView) convertView.findViewById(R.id.i_comment);
		final TextView myCode = (TextView)convertView.findViewById(R.id.i_my_code);
		final ImageView styleGradeImage = (ImageView)convertView.findViewById(R.id.i_img_styleGrade);

		final ImageView friendImg = (ImageView)convertView.findViewById(R.id.i_img_friend);
		if (bbs.friend) {
			friendImg.setVisibility(View.VISIBLE);
		} else {
			friendImg.setVisibility(View.GONE);
		}

		final PocketColonyDirector director =  PocketColonyDirector.getInstance();
		final int UserMidIdx = director.getMyMid();

		// The viewer's own posts use the cached own-profile image; others load from a URL built
		// from the poster's mid.
		if (bbs.mid == UserMidIdx) {
			cacheManager.getMyProfileImage(context, "body", bodyiv);
		} else {
			final String imgurl = ProfileImgUtil.getUrl(bbs.mid, "body");
			cacheManager.getFromUrl(context, imgurl, bodyiv);
		}

		// Set on every bind so a recycled view opens the profile of the thread it now shows; the
		// context is cast to AbsoluteActivity.
		bodyiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				((AbsoluteActivity)context).fetchAndOpenProfileDialog(bbs.mid, false);
			}
		});

		if (bbs.invitationcode != null && bbs.invitationcode.length() > 0) {
			myCode.setText(bbs.invitationcode);
			myCode.setVisibility(View.VISIBLE);
		} else {
			myCode.setVisibility(View.GONE);
		}

		// An empty frame name falls back to frame_0; otherwise the name plus "@2x.png" under the
		// icons path is loaded from local storage.
		if (bbs.styleGradeFrameInfo.useFrame) {
			styleGradeImage.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(bbs.styleGradeFrameInfo.frameImageName)) {
				cacheManager.findFromLocal(context, "kr/images/common/icons/" + "frame_0@2x.png", styleGradeImage, false);
			} else {
				cacheManager.findFromLocal(context, "kr/images/common/icons/" + bbs.styleGradeFrameInfo.frameImageName + "@2x.png", styleGradeImage, false);
			}
		} else {
			styleGradeImage.setVisibility(View.GONE);
		}

		nick.setText(bbs.nickname);

        // star sign drawables are consecutive resource ids starting at this base id
        final Drawable starsignImage = context.getResources().getDrawable(bbs.starsignid + R.drawable.ico_const_small_00);
        // The icon side is 52 design pixels scaled by width, e.g. 1080 px gives 1.6875 × 52 =
        // 87.75, truncated to 87.
        final float scaleRatio = PC_Variables.getDisplayMetrics(null).screenWidth/640.0f;
        final int ssRatio = (int)(scaleRatio*52.0);
        starsignImage.setBounds(0, 0, ssRatio, ssRatio);
        nick.setCompoundDrawables(starsignImage, null, null, null);


		// Time is shown relative to the adapter's fixed now, not the current clock.
		time.setText(TimeUtil.getDateStr(now, bbs.ct));

		con_txt.setText(bbs.btx==null ? "":bbs.btx);

		// Content is limited to 5 lines through ViewUtil.
		ViewUtil.applyContentViewEllipsize(con_txt, 5);

		cmcnt.setText(bbs.commentCnt+"");


		// Opens the comment list for this thread, titled with the category name; request code 4
		// returns the result to the hosting activity.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent i = new Intent(context, CommonListActivity.class);
				i.putExtra("comlistid", 	AbstractBaseListUIHandler.ListId.BOARDSUB_COMMENTS_LIST);
				i.putExtra("INTENTTYPE", true);
				i.putExtra("BBSTITLE", category.cat_name);
				i.putExtra("BBS", bbs);
				context.startActivityForResult(i, 4);
			}
		});

		return convertView;
	}

	/**
	 * Only swaps the reference; the list view shows the new data after notifyDataSetChanged.
	 */
	public void setData (BbsM.ThreadList list) {
		this.listbbs = list;
	}

	public void setEditmode (boolean mode) {
		this.editmode = mode;
	}

	public boolean isEditmode () {
		return editmode;
	}

	/**
	 * Rewrites the row's layout parameters from 640-wide design values, each cast truncating, e.g.
	 * at ratio 1.5 the 225 body frame height becomes 337. Each cast must match the parent type:
	 * LinearLayout parameters for children of linear layouts, FrameLayout parameters for views
	 * inside the frame.
	 */
	private void changeLayoutFit(View contentView) {
		ll = (LinearLayout)contentView.findViewById(R.id.i_lay_data);
		lllp = (LayoutParams)ll.getLayoutParams();
		lllp.topMargin = (int)(SCR_WIDTH*10.f);
		ll.setLayoutParams(lllp);

		fl = (FrameLayout)contentView.findViewById(R.id.fr_img_body);
		lllp = (LayoutParams)fl.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH*188.f);
		lllp.height = (int)(SCR_WIDTH*225.f);
		lllp.leftMargin = (int)(SCR_WIDTH*4.f);
		fl.setLayoutParams(lllp);

		iv = (ImageView)contentView.findViewById(R.id.i_img_body);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, iv, (int)(SCR_WIDTH*188.f), (int)(SCR_WIDTH*188.f));

		iv = (ImageView)contentView.findViewById(R.id.i_img_friend);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(SCR_WIDTH*30.f);
		fllp.height = (int)(SCR_WIDTH*34.f);
		fllp.topMargin = (int)(SCR_WIDTH*154.f);
		iv.setLayoutParams(fllp);

		iv = (ImageView)contentView.findViewById(R.id.i_img_styleGrade);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(SCR_WIDTH*58.0f);
		fllp.height = (int)(SCR_WIDTH*61.0f);
		iv.setLayoutParams(fllp);

		tv = (TextView) contentView.findViewById(R.id.i_my_code);
		fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
		fllp.width = (int)(SCR_WIDTH*138.f);
		fllp.height = (int)(SCR_WIDTH*30.f);
		tv.setLayoutParams(fllp);
		// Text sizes are given in raw pixels so they follow the width ratio and ignore density and
		// font scaling.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*20.f));

		ll = (LinearLayout)contentView.findViewById(R.id.i_lay_content);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, ll, (int)(SCR_WIDTH*17.f), 0, (int)(SCR_WIDTH*4.f), 0);

		tv = (TextView)contentView.findViewById(R.id.i_nickname);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*30.f));

		tv = (TextView)contentView.findViewById(R.id.i_content);
		lllp = (LayoutParams)tv.getLayoutParams();
		lllp.setMargins(0, (int)(SCR_WIDTH*10.f), (int)(SCR_WIDTH*5.f), (int)(SCR_WIDTH*8.f));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*26.f));

		ll = (LinearLayout)contentView.findViewById(R.id.i_lay_bottom);
		lllp = (LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH*50.f);
		lllp.bottomMargin = (int)(SCR_WIDTH*10.f);
		ll.setLayoutParams(lllp);

		iv = (ImageView)contentView.findViewById(R.id.i_img_resnum_lead);
		lllp = (LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH*40.f);
		lllp.height = (int)(SCR_WIDTH*44.f);
		iv.setLayoutParams(lllp);

		tv = (TextView)contentView.findViewById(R.id.i_comment);
		lllp = (LayoutParams)tv.getLayoutParams();
		lllp.leftMargin = (int)(SCR_WIDTH*12.f);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*24.f));

		tv = (TextView)contentView.findViewById(R.id.i_txt_time);
		lllp = (LayoutParams)tv.getLayoutParams();
		lllp.rightMargin = (int)(SCR_WIDTH*10.f);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*22.f));

		// The loading layout is 100 design pixels high, the row height shown while a page loads.
		ll = (LinearLayout)contentView.findViewById(R.id.i_lay_loading);
		lllp = (LayoutParams)ll.getLayoutParams();
		lllp.height = (int)(SCR_WIDTH*100.f);
		lllp.setMargins((int)(SCR_WIDTH*2.f), 0, (int)(SCR_WIDTH*2.f), 0);
		ll.setLayoutParams(lllp);

		ProgressBar pb  = (ProgressBar) contentView.findViewById(R.id.progress_bar);
		lllp = (LayoutParams)pb.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH*30.f);
		lllp.height = (int)(SCR_WIDTH*30.f);
		lllp.leftMargin = (int)(SCR_WIDTH*24.f);
		pb.setLayoutParams(lllp);

		tv = (TextView)contentView.findViewById(R.id.progress_text);
		lllp = (LayoutParams)tv.getLayoutParams();
		lllp.width = (int)(SCR_WIDTH*200.f);
		lllp.height = (int)(SCR_WIDTH*80.f);
		lllp.leftMargin = (int)(SCR_WIDTH*24.f);
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*28.f));
	}

	/**
	 * Sends the same page request as the sentinel branch of getView, but clears the loading flag
	 * and edits listbbs on the callback thread, and notifies the adapter only on success.
	 */
	private void LoadMoreNextInfo(){
		final BbsThread directBbsThread = new BbsThread("/rpc/social/bbs/thread/list");
		directBbsThread.addParam("catid",   category.catid);
		directBbsThread.addParam("rowcnt", 	10);
		directBbsThread.addParam("rowno", 	listbbs.rowno);
		directBbsThread.addParam("order", 	"desc");
		directBbsThread.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction (final JsonResultModel result) {
				synchronized (BoardSubListAdapter.this) {
					isLoadingNextPage = false;
				}

				PocketColonyDirector.getInstance().processCommonData(result);

				if (listbbs == null || listbbs.threadList == null || listbbs.threadList.size() < 1) {
					return;
				}

				// The trailing sentinel is removed before new threads are appended, so the list
				// never holds two sentinels.
				listbbs.threadList.remove(listbbs.threadList.size()-1);

				if (result.success) {
					final BbsM.ThreadList resultBbs = (BbsM.ThreadList)result.getResultData();

					if (resultBbs != null &&
							resultBbs.threadList != null &&
							resultBbs.threadList.size() > 0) {

						listbbs.threadList.addAll(resultBbs.threadList);
						if (listbbs != null && listbbs.threadList != null) {
							if (resultBbs.rowno > 0) {
								final BbsM.Thread ti = new BbsM.Thread();
								ti.ui_loader = true;
								listbbs.threadList.add(ti);

								listbbs.rowno = resultBbs.rowno;
							}
						}
					}

					// Notification is posted to the UI thread because list views must be refreshed
					// there.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run () {
							DebugManager.printLog("MyLog_board"," notifyDataSetChanged() ");
							notifyDataSetChanged();
						}});
				} else {
					DebugManager.printLog("MyLog_board","next Page Load Error");
				}
			}
		});

		directBbsThread.start();
	}

}
