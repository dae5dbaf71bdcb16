/*
 * Shows a portrait screen that lists friends fetched from the server 20 rows at a time, lets the
 * user tick them one by one or all at once, and sends the ticked ones in one help request.
 * onCreate builds a ListView, wraps it in a CommonListBodyView and scales views against a
 * 640-pixel-wide design through mFactorSW. It then fetches the first page, and the fetch callback
 * installs a new adapter on the UI thread. inviteFriendList is the state shared by the select-all
 * checkbox, setAllSticked and inviteFriendsFB; the checkbox handler checks it before use. A
 * successful request opens a notification dialog whose HELP_REQUESTED button type closes the
 * screen.
 */
package kr.elbeza.minime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.FBAskForHelpAdapter;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.facebook.FBHelpTargetM;
import kr.elbeza.minime.service.friend.FriendThread;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.view.CommonListBodyView;

public class FBAskForHelpActivity extends AbstractActivity {
	public static final int REQ_SEND_FB_REQUEST = 12;
	/**
	 * Passed as the button type to NotificationDialog.makeBundle after a successful request, and
	 * matched in handlePopupButtons to close the screen.
	 */
	public static final int HELP_REQUESTED = 2;
	/**
	 * Screen width divided by 640, multiplied into every design-pixel size; a 1080-pixel-wide
	 * screen gives 1.6875, so the 120 header height becomes 202.
	 */
	public double mFactorSW;

	/**
	 * Scratch layout-param fields, overwritten view by view in fitLayout, getBody and
	 * showNoFriend.
	 */
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp, listFllp;
	private RelativeLayout.LayoutParams rllp;

	/**
	 * Stays null until the first fetch succeeds; its fblist may gain an extra ui_loader item.
	 */
	private FBHelpTargetM inviteFriendList = null;
	private LinearLayout ll;
	private RelativeLayout rl;
	private FrameLayout fl;
	public LinearLayout main;
	private ImageCacheManager cacheManager;
	public CommonListBodyView body = null;
	private ImageView iv;
	private Button btn;
	private ListView list;
	public BaseAdapter adapter = null;
	public Activity activity = null;
	/**
	 * Mirrors the select-all checkbox and is flipped on each click of imgViewSpecial.
	 */
	public Boolean allSticked = false;
	public ImageView imgViewSpecial = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_fb_ask_for_help);
		// Any exception from the orientation request is swallowed and the screen keeps its default
		// orientation.
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
		}
		// The 640. literal forces double division; with integers, 720/640 would give 1 instead of
		// 1.125.
		mFactorSW = PC_Variables.getDisplayMetrics(this).screenWidth / 640.;
		// The list must exist before getBody wraps it, and activity is kept for the inner classes
		// below.
		list = _createListView(getBaseContext());
        activity = this;

		main = (LinearLayout) this.findViewById(R.id.main);
		View body = getBody(list);
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.i_lay_bottom1);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		if (body != null) {
			bottomLayout.addView(body, textParams);
		}
		// The adapter field is still null here, so the list shows nothing until the fetch callback
		// sets a real adapter.
		list.setAdapter(adapter);
        imgViewSpecial = (ImageView) findViewById(R.id.i_img_checkbox);
        imgViewSpecial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a successful fetch are ignored, because setAllSticked reads fblist
                // and the list's adapter.
                if (inviteFriendList == null || inviteFriendList.fblist == null || list.getAdapter() == null)
                    return;
                if(allSticked== false) {
                    allSticked = true;
                    setAllSticked(true);
                    // Passing false enables the invite button once everything is ticked; unticking
                    // all passes true and disables it again.
                    setButtonEnable(false);
                    imgViewSpecial.setImageResource(R.drawable.bg_chbx);
                } else {
                    allSticked = false;
                    setAllSticked(false);
                    setButtonEnable(true);
                    imgViewSpecial.setImageResource(R.drawable.bg_empty_chbx);
                }
                // The click already runs on the UI thread, so runOnUiThread runs this at once; iv
                // may be the no-friend image if showNoFriend has reassigned it.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        iv.invalidate();
                    }
                });
            }
        });
		fitLayout();
		fetchFBFriendList(0, null, true);
	}
    /**
     * Selecting ticks only entries that have a time with currentTime - time of zero or more; with
     * currentTime 1000, an entry at 1200 gives -200 and stays unticked, as does one with no time.
     * Deselecting clears every entry, then the adapter is told to redraw.
     */
    public void setAllSticked(boolean sticked) {

        if(sticked) {
            for (FBHelpTargetM.FBFriend e : inviteFriendList.fblist) {
                if(e.time == null || inviteFriendList.currentTime -e.time <0) {
                    e.getSticked = false;
                } else
                    e.getSticked = true;
            }
        } else {
            for (FBHelpTargetM.FBFriend e : inviteFriendList.fblist) {
                e.getSticked = false;
            }
        }
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }

	/**
	 * Requests 20 rows starting at rowNo. A supplied listener replaces all the default handling,
	 * including hiding the loading indicator. Without one, the callback stores the result, appends
	 * a loader item when rowno is above zero, and then shows either the no-friend view or a fresh
	 * adapter.
	 */
	public void fetchFBFriendList(long rowNo, PocketColonyCompleteListener listener, boolean flag_reload) {
		FriendThread rpcThread = new FriendThread("/rpc/fbgacha/helptargetlist");

		rpcThread.addParam("rowcnt", 20);
		rpcThread.addParam("rowno", rowNo);
		if (listener != null)
			rpcThread.setCompleteListener(listener);
		else {
			rpcThread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							if (result.success) {
								inviteFriendList = (FBHelpTargetM) result.getResultData();
								// A missing list becomes empty, so the size check below leads to
								// showNoFriend instead of failing.
								if (inviteFriendList.fblist == null) {
									inviteFriendList.fblist = new ArrayList<FBHelpTargetM.FBFriend>();
								}
								// When the reply's rowno is above zero, a placeholder flagged
								// ui_loader is appended as the last list item.
								if (inviteFriendList != null && inviteFriendList.fblist != null && inviteFriendList.rowno > 0) {
									FBHelpTargetM.FBFriend preItem = new FBHelpTargetM.FBFriend();
									preItem.ui_loader = true;

									inviteFriendList.fblist.add(preItem);
								}
								if (inviteFriendList.fblist.size() == 0) {
									showNoFriend();
								} else {
									if (inviteFriendList.fblist != null) {
										// A new adapter is built on every successful fetch and
										// receives the checkbox view; this local shadows the
										// adapter field.
										FBAskForHelpAdapter adapter = new FBAskForHelpAdapter(activity, inviteFriendList, cacheManager, null, true, (FBAskForHelpActivity) activity, imgViewSpecial);
										list.setAdapter(adapter);
									}
								}
							}
						}
					});
				}
			});
		}
		// The thread is started before the loading indicator is shown. When called from the UI
		// thread, the callback's runnable is queued behind the current work, so the hide call
		// still comes after this show.
		rpcThread.start();

		if (flag_reload == true) {
			showLoading(true, "");
		}
	}

	/**
	 * Scales the header, title, close button, invite button, select-all row, checkbox, label and
	 * bottom search button. Each cast assumes the view's parent type in the layout; a mismatch
	 * throws ClassCastException.
	 */
	private void fitLayout() {
		fl = (FrameLayout) findViewById(R.id.i_lay_common_list_header_plus);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		lllp.height = (int) (120 * mFactorSW);
		fl.setLayoutParams(lllp);

		iv = (ImageView) findViewById(R.id.i_img_title);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (520 * mFactorSW);
		fllp.height = (int) (53 * mFactorSW);
		fllp.topMargin = (int) (9 * mFactorSW);
		iv.setLayoutParams(fllp);

		btn = (Button) findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (72 * mFactorSW);
		fllp.height = (int) (78 * mFactorSW);
		// leftMargin 552 plus width 72 reaches 624, leaving 16 of the 640 design pixels on the
		// right.
		fllp.leftMargin = (int) (552.0 * mFactorSW);
		fllp.topMargin = (int) (10 * mFactorSW);
		btn.setLayoutParams(fllp);

		btn = (Button) findViewById(R.id.i_btn_fb_invite);
        // Per the inverted rule noted below, this starts the invite button disabled until friends
        // are ticked.
        setButtonEnable(true);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (610 * mFactorSW);
		lllp.height = (int) (56 * mFactorSW);
		lllp.bottomMargin = (int) (15 * mFactorSW);
		lllp.topMargin = (int) (15 * mFactorSW);
		btn.setLayoutParams(lllp);

		rl = (RelativeLayout) findViewById(R.id.i_lay_add_all);
		lllp = (LinearLayout.LayoutParams) rl.getLayoutParams();
		lllp.height = (int) (62 * mFactorSW);
		rl.setLayoutParams(lllp);

		ImageView img_cb = (ImageView) findViewById(R.id.i_img_checkbox);
		rllp = (RelativeLayout.LayoutParams) img_cb.getLayoutParams();
		rllp.width = (int) (54 * mFactorSW);
		rllp.height = (int) (54 * mFactorSW);
		rllp.rightMargin = (int) (56 * mFactorSW);
		img_cb.setLayoutParams(rllp);

		TextView txtAddAll = (TextView) findViewById(R.id.text_add_all);
		rllp = (RelativeLayout.LayoutParams) txtAddAll.getLayoutParams();
		rllp.setMargins((int) (41 * mFactorSW), (int) (13 * mFactorSW), (int) (0 * mFactorSW), (int) (10 * mFactorSW));
		txtAddAll.setLayoutParams(rllp);
		// The size is set in raw pixels so it follows mFactorSW; 20 × 1.6875 gives 33 px after
		// truncation.
		txtAddAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * mFactorSW));

		btn = (Button) findViewById(R.id.i_btn_search_friend_bottom);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (550 * mFactorSW);
		lllp.height = (int) (104 * mFactorSW);
		lllp.bottomMargin = (int) (15 * mFactorSW);
		btn.setLayoutParams(lllp);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inviteFriend();
			}
		});
	}

	/** Note: passing true disables the invite button, false enables it. */
	public void setButtonEnable(boolean yes) {
		Button btnFBInvite = (Button) findViewById(R.id.i_btn_fb_invite);
		if(yes == true) {
			btnFBInvite.setEnabled(false);
		} else {
			btnFBInvite.setEnabled(true);
		}
	}
    /** list */
    private ListView _createListView(Context context) {
        ListView _list = new ListView(context);
        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundEffectManager.getInstance().playSoundEffects(0);
            }
        };
        _list.setOnItemClickListener(itemClickListener);
        _list.setCacheColorHint(0);
        _list.setFadingEdgeLength(0);
        _list.setVerticalFadingEdgeEnabled(false);
        Drawable dr = new ColorDrawable(Color.TRANSPARENT);
        _list.setSelector(dr);
        dr = new ColorDrawable(Color.TRANSPARENT);
        // The zero divider set here is replaced in getBody by the divider_pop_list drawable, 4
        // design pixels high.
        _list.setDivider(dr);
        _list.setDividerHeight(0);
        return _list;
    }

	/**
	 * Stores the new CommonListBodyView in the body field, which the local in onCreate shadows. It
	 * insets its bg_content child, and when a list is given, wraps the list in a weighted vertical
	 * LinearLayout and adds that to the body.
	 */
	public View getBody(View list) {
		/** 밑지는 탭 부분부터는 Body가 된다 */
		body = new CommonListBodyView(this, AbstractBaseListUIHandler.ListId.FRIENDS_LIST, null);

		ll = (LinearLayout) body.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (41 * mFactorSW), (int) (27 * mFactorSW), (int) (41 * mFactorSW), (int) (64 * mFactorSW));
		ll.setLayoutParams(fllp);

		if (list != null) {
			ListView vlist = (ListView) list;
			Drawable dr = new ColorDrawable(Color.TRANSPARENT);
			vlist.setSelector(dr);
			dr = getResources().getDrawable(R.drawable.divider_pop_list);
			vlist.setDivider(dr);
			vlist.setDividerHeight((int) (4 * mFactorSW));
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			listParams.weight = 1.0f;
			listParams.setMargins((int) (30 * mFactorSW), (int) (30 * mFactorSW), (int) (30 * mFactorSW), (int) (60 * mFactorSW));
			// The list must not already have a parent, or addView throws IllegalStateException;
			// onCreate passes a freshly created one.
			ll.addView(list, listParams);

			listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.LEFT | Gravity.TOP);
			body.addView(ll, listFllp);
		}
		return body;
	}

	/**
	 * Close behaves like back and invite collects ticked friends; the superclass still sees every
	 * click afterwards.
	 */
	@Override
	public void handleButtons(View view) {
		if (view.getId() == R.id.i_btn_close_all) {

			onBackPressed();

		} else if (view.getId() == R.id.i_btn_fb_invite) {
			inviteFriendsFB();
		}

		super.handleButtons(view);
	}

	private ArrayList<String> validSuggestedFriends = null;

	/**
	 * Collects the mid of every ticked entry with a non-null mid into validSuggestedFriends, which
	 * sendHelpRequest reads, so the two must run in this order. With three entries, two ticked and
	 * one of those without a mid, one id is sent; with none, nothing is sent.
	 */
	public void inviteFriendsFB() {
        validSuggestedFriends = new ArrayList<String>();
        for(FBHelpTargetM.FBFriend j : inviteFriendList.fblist) {
            if (j.mid == null || !j.getSticked)
                continue;
            validSuggestedFriends.add(j.mid);
        }
        if (validSuggestedFriends.size() == 0)
            return;
        sendHelpRequest();
	}

	/**
	 * Sends the collected ids plus the stored fb_name, which is an empty string when it is absent
	 * or empty. Success opens a notification dialog carrying HELP_REQUESTED; failure shows a short
	 * toast. The loading indicator covers the wait.
	 */
	public void sendHelpRequest() {
		FriendThread rpcThread = new FriendThread("/rpc/fbgacha/requesthelp");

		for (String j : validSuggestedFriends) {
		}
		rpcThread.addParam("mids", validSuggestedFriends);

		// The preference is checked for presence before it is loaded and compared.
		if (ResourcesUtil.isContainPreference("fb_name") == true && ResourcesUtil.loadStringPreference("fb_name").equals("") == false)
			rpcThread.addParam("fbname", ResourcesUtil.loadStringPreference("fb_name"));
		else
			rpcThread.addParam("fbname", "");

		rpcThread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						if (result.success) {
							Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_modification_saved), getString(R.string.m_help_requested), 1, HELP_REQUESTED);
							activity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
						} else {
							Toast.makeText(getApplicationContext(), "Request un-sucessfully", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		rpcThread.start();
		showLoading(true, "");
	}

  	/**
  	 * Only the HELP_REQUESTED button acts; it closes the screen with the same exit animation as
  	 * back.
  	 */
  	@Override
	public void handlePopupButtons(View v, int buttonBitType, Object data) {
    if(buttonBitType == HELP_REQUESTED) {
      finish();
      overridePendingTransition(0, R.anim.ani_exit);
    }
	}

	/**
	 * Hides the search-and-count bar, the select-all row and the bottom bar, then inflates the
	 * no-friend layout into i_lay_main. The iv, rllp and btn fields are reassigned to the inflated
	 * views.
	 */
	public void showNoFriend() {
		((LinearLayout) findViewById(R.id.i_lay_search_plus_count)).setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.i_lay_add_all)).setVisibility(View.GONE);
		findViewById(R.id.i_lay_bottom).setVisibility(View.GONE);

		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.i_lay_main);
		mainLayout.setVisibility(View.VISIBLE);

		RelativeLayout v = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cmp_fb_friend_no_friend, null);
		iv = (ImageView) v.findViewById(R.id.i_img_cryingboy);
		rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int) (215 * mFactorSW);
		// Height copies width, so the image stays square at 215 design pixels.
		rllp.height = rllp.width;
		rllp.setMargins(0, (int) (85 * mFactorSW), 0, 0);
		iv.setLayoutParams(rllp);

		TextView txtTitle = (TextView) v.findViewById(R.id.i_txt_no_friend_title);
		rllp = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
		rllp.setMargins((int) (60 * mFactorSW), (int) (25 * mFactorSW), (int) (60 * mFactorSW), 0);
		txtTitle.setGravity(Gravity.LEFT);
		txtTitle.setLayoutParams(rllp);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * mFactorSW));

		btn = (Button) v.findViewById(R.id.i_btn_search_friend);
		rllp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		rllp.width = (int) (550 * mFactorSW);
		rllp.height = (int) (104 * mFactorSW);
		btn.setLayoutParams(rllp);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				inviteFriend();
			}
		});

		mainLayout.addView(v);
	}

	/**
	 * The screen opened depends on the running package name: "kr.elbeza.minime" opens the paged
	 * request screen, and any other package opens the invitable-friends screen.
	 */
	void inviteFriend() {
		if (getApplicationContext().getPackageName().equals("kr.elbeza.minime")) {
			Intent intent = new Intent(this, FBFriendsRequestActivityWithPaging.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, FBFriendsRequestInvitableActivity.class);
			startActivity(intent);
		}
	}
  /**
   * Closes with no enter animation and ani_exit as the exit animation.
   */
  @Override
  public void onBackPressed() {
    finish();
    overridePendingTransition(0, R.anim.ani_exit);
  }

    /**
     * Requests the first 20 rows of the special list, showing the loading indicator until the
     * reply arrives and hiding it on either outcome.
     */
    public void getGachaCollectionList() {
        FriendThread rpcThread = new FriendThread("/rpc/egacha/special/list");

        rpcThread.addParam("rowcnt", 20);
        rpcThread.addParam("rowno", 0);
        rpcThread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, "");
                        if (result.success) {
                        }
                    }
                });
            }
        });
        rpcThread.start();
        showLoading(true, "");
    }
    /**
     * Sends fixed itemno and ownermid parameters, with the same show-then-hide loading pattern as
     * getGachaCollectionList.
     */
    public void getGachaCollectionDetail() {
        FriendThread rpcThread = new FriendThread("/rpc/egacha/special/collection");

        rpcThread.addParam("itemno", 20);
        rpcThread.addParam("ownermid", 0);
        rpcThread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false, "");
                        if (result.success) {
                        }
                    }
                });
            }
        });
        rpcThread.start();
        showLoading(true, "");
    }
}
