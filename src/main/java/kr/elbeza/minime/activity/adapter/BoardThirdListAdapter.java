/*
 * Backs an ExpandableListView of board categories. Top-level categories are the groups, and each
 * group's subcategories are its children, looked up in childMap by the group's catid. A synthetic
 * group with catid -1 collects the favorite categories. setData supplies the two collections, and
 * every size is scaled from a 640px-wide design through SCR_WIDTH. Tapping a star sends a favorite
 * add or delete request on a BbsThread; its completion hops to the UI thread, updates is_fav and
 * the favorites group, and calls notifyDataSetChanged. Tapping a leaf row opens CommonListActivity
 * for a result.
 */
package kr.elbeza.minime.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.BoardActivity;
import kr.elbeza.minime.activity.CommonListActivity;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.service.social.BbsM.CategoryList;
import kr.elbeza.minime.service.social.BbsThread;
import kr.elbeza.minime.utility.LayoutUtil;

public class BoardThirdListAdapter extends BaseExpandableListAdapter{

	/**
	 * Used for inflation, strings, running work on the UI thread, the loading indicator and
	 * starting the sub-list activity for a result.
	 */
	private BoardActivity context;

	private LayoutInflater inflater;

	/**
	 * imageView, textView, frameParams, linearParams and categoryLayout are scratch slots reused
	 * by fitGroupLayout and fitChildLayout; they only hold whichever view was last resized and
	 * carry no meaning between calls.
	 */
	private ImageView imageView;

	private TextView textView;

	private FrameLayout.LayoutParams frameParams;

	private LinearLayout.LayoutParams linearParams;

	private FrameLayout categoryLayout;

	/**
	 * Ratio of the real screen width to the 640px design. On a 1080px screen it is 1.6875, so a
	 * 36px design star becomes (int)60.75 = 60px.
	 */
	private double SCR_WIDTH=0;

	/**
	 * Boxed key of the favorites list in childMap, matching the catid -1 of the synthetic
	 * favorites group.
	 */
	private Integer MINUS_1 = -1;

	/**
	 * The same list and map instances are read by the getters and mutated in place by addToFavList
	 * and the offFav handlers.
	 */
	private List<CategoryList> parentList = new ArrayList<CategoryList>();
	private Map<Integer, ArrayList<CategoryList>> childMap= new HashMap<Integer, ArrayList<CategoryList>>();

	public BoardThirdListAdapter(BoardActivity context) {

		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// layout is designed for a 640px wide screen
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this.context).screenWidth / 640.0;
	}

	/**
	 * Stores the caller's references without copying them, so later favorite changes also alter
	 * the caller's collections. It does not call notifyDataSetChanged itself.
	 */
	public void setData(List<CategoryList> parentList, Map<Integer, ArrayList<CategoryList>> childMap) {
		this.parentList = parentList;
		this.childMap = childMap;
	}

	@Override
	public CategoryList getChild(int groupPosition, int childPosition) {

		// Expects childMap to hold a list for every group's catid, including leaf groups, whose
		// list may be empty. An empty list yields null instead of an index error.
		if (childMap == null || childMap.get(parentList.get(groupPosition).catid).isEmpty()) return null;

		return childMap.get(parentList.get(groupPosition).catid).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; hasStableIds returns false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Sizing runs only on a fresh inflate, because a recycled view keeps the layout params set
		// earlier.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_board_third_child, parent, false);
			fitChildLayout(convertView);
		}

		// The first child shows the top cap and the last child shows the bottom cap; a single
		// child shows both. Each branch sets visibility explicitly because a recycled row may
		// carry the opposite state.
		if(childPosition==0){
			convertView.findViewById(R.id.bg_sublist1_top).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.bg_sublist1_top).setVisibility(View.GONE);
		}

		if(isLastChild){
			convertView.findViewById(R.id.bg_sublist1_bttm).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.bg_sublist1_bttm).setVisibility(View.GONE);
		}

		final CategoryList groupItem = getGroup(groupPosition);
		final CategoryList chiItem = getChild(groupPosition, childPosition);

		TextView tvcategoryname = (TextView) convertView.findViewById(R.id.i_categoryname);
		TextView ticnt = (TextView) convertView.findViewById(R.id.i_cnt);
		final ImageView ivstar = (ImageView) convertView.findViewById(R.id.i_star);

		tvcategoryname.setText(chiItem.cat_name);
		// Formats the count with the default locale's grouping, so 12345 shows as "12,345" in an
		// English locale.
		ticnt.setText(NumberFormat.getNumberInstance().format(chiItem.bbs_cnt));

		// The star listener is replaced on every bind, so a recycled row never acts on the item it
		// showed before.
		if (chiItem.is_fav) {
			ivstar.setBackgroundResource(R.drawable.btn_star_on);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ivstar, (int) (36*SCR_WIDTH), (int) (36*SCR_WIDTH));

			offFav(chiItem, groupItem, ivstar);

		} else {
			ivstar.setBackgroundResource(R.drawable.btn_star_off);
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ivstar, (int) (36*SCR_WIDTH), (int) (36*SCR_WIDTH));

			onFav(chiItem, ivstar);

		}

		// Opening the sub-list is handled here rather than through list child clicks, since
		// isChildSelectable returns false.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				goList(chiItem);
			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same lookup as getChild, so a group with an empty list expands to nothing.
		if (childMap == null || childMap.get(parentList.get(groupPosition).catid).isEmpty()) return 0;
		return childMap.get(parentList.get(groupPosition).catid).size();
	}

	@Override
	public CategoryList getGroup(int groupPosition) {
		if (parentList == null || parentList.isEmpty()) return null;
		return parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (parentList == null || parentList.isEmpty()) return 0;
		return parentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.itm_board_third_group, parent, false);
			fitGroupLayout(convertView);
		}

		// The cast requires this adapter to be attached to an ExpandableListView; the click
		// handlers below use that view to expand or collapse.
		final ExpandableListView listView = (ExpandableListView) parent;

		final CategoryList groupItem = getGroup(groupPosition);

		ImageView ivcategory = (ImageView) convertView.findViewById(R.id.i_category);
		TextView tvcategoryname = (TextView) convertView.findViewById(R.id.i_categoryname);
		ImageView ivarraw = (ImageView) convertView.findViewById(R.id.i_arraw);
		View lfav = (View) convertView.findViewById(R.id.l_fav);
		TextView ticnt = (TextView) convertView.findViewById(R.id.i_cnt);
		final ImageView ivstar = (ImageView) convertView.findViewById(R.id.i_star);

		tvcategoryname.setText(groupItem.cat_name);

		// catid -1 is the favorites group
		if (groupItem.catid == -1) {
			ivarraw.setVisibility(View.VISIBLE);
			lfav.setVisibility(View.GONE);

			ivcategory.setBackgroundResource(R.drawable.i_img_bbs_star_icon2);
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivcategory, (int) (78*SCR_WIDTH), (int) (60*SCR_WIDTH));

			if (isExpanded) {

				// The open and closed arrows swap 28x22 and 22x28, so the same design box holds
				// the icon in either orientation.
				ivarraw.setBackgroundResource(R.drawable.icn_list_open);
				LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivarraw, (int) (28*SCR_WIDTH), (int) (22*SCR_WIDTH));
			}else{

				ivarraw.setBackgroundResource(R.drawable.icn_list_close);
				LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivarraw, (int) (22*SCR_WIDTH), (int) (28*SCR_WIDTH));
			}

			// isExpanded is captured when the row is bound. This relies on the list rebinding the
			// row after each expand or collapse, so the next tap reads the current state.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isExpanded) {
						listView.collapseGroup(groupPosition);

					} else {
						listView.expandGroup(groupPosition);

					}
				}
			});

		} else {

			// Expandability is judged by child_catcnt from the model, not by the size of the list
			// in childMap.
			if (groupItem.child_catcnt > 0) {
				ivarraw.setVisibility(View.VISIBLE);
				lfav.setVisibility(View.GONE);

				if (isExpanded) {

					// An expanded parent gets a different category icon and size (68x48) than a
					// collapsed one (60x52).
					ivcategory.setBackgroundResource(R.drawable.i_img_bbs_category_icon3);
					LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivcategory, (int) (68*SCR_WIDTH), (int) (48*SCR_WIDTH));

					ivarraw.setBackgroundResource(R.drawable.icn_list_open);
					LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivarraw, (int) (28*SCR_WIDTH), (int) (22*SCR_WIDTH));
				} else {

					ivcategory.setBackgroundResource(R.drawable.i_img_bbs_category_icon1);
					LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivcategory, (int) (60*SCR_WIDTH), (int) (52*SCR_WIDTH));

					ivarraw.setBackgroundResource(R.drawable.icn_list_close);
					LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivarraw, (int) (22*SCR_WIDTH), (int) (28*SCR_WIDTH));
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isExpanded)
							listView.collapseGroup(groupPosition);
						else
							listView.expandGroup(groupPosition);
					}
				});
			} else {
				ivarraw.setVisibility(View.GONE);
				lfav.setVisibility(View.VISIBLE);

				ivcategory.setBackgroundResource(R.drawable.i_img_bbs_category_icon2);
				LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, ivcategory, (int) (46*SCR_WIDTH), (int) (54*SCR_WIDTH));

				// Only leaf rows show a post count and a star; the other two kinds hide the l_fav
				// block.
				ticnt.setText(NumberFormat.getNumberInstance().format(groupItem.bbs_cnt));

				if (groupItem.is_fav) {
					ivstar.setBackgroundResource(R.drawable.btn_star_on);
					LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ivstar, (int) (36*SCR_WIDTH), (int) (36*SCR_WIDTH));

					// Leaf groups use the two-argument offFav, which clears the flag and also
					// removes the category from the favorites group.
					offFav(groupItem, ivstar);

				} else {
					ivstar.setBackgroundResource(R.drawable.btn_star_off);
					LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ivstar, (int) (36*SCR_WIDTH), (int) (36*SCR_WIDTH));

					onFav(groupItem, ivstar);
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						goList(groupItem);
					}
				});
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Children are not selectable through the list; each child row sets its own click listener
		// in getChildView instead.
		return false;
	}

	/**
	 * The star handler makes its request on a BbsThread and shows the loading indicator right
	 * after starting it. The completion runs processCommonData on the calling thread, then moves
	 * to the UI thread, because it touches views and adapter data.
	 */
	private void onFav(final CategoryList chiItem, final ImageView ivstar) {

		ivstar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BbsThread boardThread = new BbsThread("/rpc/social/bbs/favorite/add");
				boardThread.addParam("catid", chiItem.catid);
				boardThread.setCompleteListener(new PocketColonyCompleteListener() {

					@Override
					public void onCompleteAction(final JsonResultModel result) {

						PocketColonyDirector.getInstance().processCommonData(result);

						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// On failure nothing changes except hiding the loading indicator,
								// which happens in both cases.
								if (result.success) {
									chiItem.is_fav = true;

									ivstar.setBackgroundResource(R.drawable.btn_star_on);
									LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ivstar, (int) (36*SCR_WIDTH), (int) (36*SCR_WIDTH));

									// The same CategoryList instance is added to the favorites
									// list, so its is_fav flag is shared between its home group
									// and the favorites group.
									addToFavList(chiItem);

									notifyDataSetChanged();
								}

								context.showLoading(false, "");
							}
						});

					}
				});
				boardThread.start();

				context.showLoading(true, "");
			}
		});
	}

	/**
	 * Handles un-favoriting for a leaf group row.
	 */
	private void offFav(final CategoryList childItem, final ImageView ivstar) {

		ivstar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BbsThread boardThread = new BbsThread("/rpc/social/bbs/favorite/delete");
				boardThread.addParam("catid", childItem.catid);
				boardThread.setCompleteListener(new PocketColonyCompleteListener() {

					@Override
					public void onCompleteAction(final JsonResultModel result) {

						PocketColonyDirector.getInstance().processCommonData(result);

						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (result.success) {
									childItem.is_fav = false;

									ivstar.setBackgroundResource(R.drawable.btn_star_off);
									LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ivstar, (int) (36*SCR_WIDTH), (int) (36*SCR_WIDTH));

									// drop the entry from the favorites group and clear the flag elsewhere
									for(CategoryList group : parentList){
										List<CategoryList> removeList = new ArrayList<CategoryList>();

										for(CategoryList child : childMap.get(group.catid)){

											if (child.catid == childItem.catid) {
												if(group.catid == -1){
													childItem.is_fav = false;
													removeList.add(child);
												}else{
													child.is_fav = false;
												}
											}
										}
										// When the last favorite is removed, the favorites group
										// stays with an empty list, and getChildrenCount then
										// reports 0 for it.
										childMap.get(group.catid).removeAll(removeList);
									}

									notifyDataSetChanged();
								}

								context.showLoading(false, "");
							}
						});

					}
				});
				boardThread.start();

				context.showLoading(true, "");
			}
		});
	}

	/**
	 * Used for child rows. The request and the cleanup walk are the same as in the two-argument
	 * version; the groupItem parameter is not read.
	 */
	private void offFav(final CategoryList childItem, final CategoryList groupItem, final ImageView ivstar) {

		ivstar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BbsThread boardThread = new BbsThread("/rpc/social/bbs/favorite/delete");
				boardThread.addParam("catid", childItem.catid);
				boardThread.setCompleteListener(new PocketColonyCompleteListener() {

					@Override
					public void onCompleteAction(final JsonResultModel result) {

						PocketColonyDirector.getInstance().processCommonData(result);

						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (result.success) {

									childItem.is_fav = false;

									ivstar.setBackgroundResource(R.drawable.btn_star_off);
									LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, ivstar, (int) (36*SCR_WIDTH), (int) (36*SCR_WIDTH));

									// drop the entry from the favorites group and clear the flag elsewhere
									for(CategoryList group : parentList){
										List<CategoryList> removeList = new ArrayList<CategoryList>();

										for(CategoryList child : childMap.get(group.catid)){

											if (child.catid == childItem.catid) {
												if(group.catid == -1){
													childItem.is_fav = false;
													removeList.add(child);
												}else{
													child.is_fav = false;
												}
											}
										}
										childMap.get(group.catid).removeAll(removeList);
									}

									notifyDataSetChanged();
								}

								context.showLoading(false, "");
							}
						});

					}
				});
				boardThread.start();

				context.showLoading(true, "");
			}
		});
	}

	/**
	 * Opens the pull-to-refresh board sub-list for the tapped category. The category itself
	 * travels as the "CATEGORY" extra, so CategoryList must be storable in an Intent. The
	 * BOARD_CHANGED request code routes the result back to BoardActivity.
	 */
	private void goList(CategoryList item) {

		DebugManager.printLog("board_dev", "goList");

		Intent intent = new Intent(context, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_LIST);
		intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);

		intent.putExtra("CATEGORY", item);
		context.startActivityForResult(intent, BoardActivity.BOARD_CHANGED);
	}

	private void addToFavList(CategoryList item) {

		// With no groups at all, nothing happens and no favorites group is created.
		if (parentList == null) {
			return;

		} else if (parentList.isEmpty()) {
			return;

		} else {

			// The favorites group is assumed to sit only at index 0. If it is missing, it is
			// created there with the localized title and a new list holding just this item, stored
			// under key -1.
			if (parentList.get(0).catid != -1) {
				final CategoryList favCategory = new CategoryList();
				favCategory.catid = -1;
				favCategory.cat_name = context.getString(R.string.l_board_favor_title);

				parentList.add(0, favCategory);

				final ArrayList<CategoryList> favList = new ArrayList<CategoryList>();
				favList.add(item);

				childMap.put(MINUS_1, favList);

			} else {
				if (parentList.get(0).catid == -1) {
					// Appends only if the favorites key already has a list. Duplicates are not
					// checked.
					if (childMap.containsKey(MINUS_1)) {
						childMap.get(MINUS_1).add(item);
					}
				}
			}
		}
	}

	/**
	 * Applies the 640px design metrics to a freshly inflated group row. For example, at SCR_WIDTH
	 * 1.5 the 88px row height becomes 132px. The casts require the XML parents of these views to
	 * be a FrameLayout and a LinearLayout, as used.
	 */
	private void fitGroupLayout(View convertView) {

		// BG LAYOUT
		this.categoryLayout = (FrameLayout) convertView.findViewById(R.id.i_category_lay);
		this.frameParams = (FrameLayout.LayoutParams) this.categoryLayout.getLayoutParams();
		this.frameParams.height = (int) (88*SCR_WIDTH);
		this.categoryLayout.setLayoutParams(this.frameParams);

		// CATEGORY ICON
		this.imageView = (ImageView) convertView.findViewById(R.id.i_category);
		this.frameParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
		this.frameParams.leftMargin = (int) (9*SCR_WIDTH);
		this.imageView.setLayoutParams(this.frameParams);

		this.textView = (TextView) convertView.findViewById(R.id.i_categoryname);
		this.frameParams = (FrameLayout.LayoutParams) this.textView.getLayoutParams();
		this.frameParams.leftMargin = (int) (97*SCR_WIDTH);
		this.frameParams.rightMargin = (int) (79*SCR_WIDTH);
		this.textView.setLayoutParams(this.frameParams);
		// Text sizes are set in raw pixels, so they scale with screen width instead of with the
		// user's font scale.
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30*SCR_WIDTH));

		// ARROW ICON
		this.imageView = (ImageView) convertView.findViewById(R.id.i_arraw);
		this.frameParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
		this.frameParams.width = (int) (22*SCR_WIDTH);
		this.frameParams.height = (int) (28*SCR_WIDTH);
		this.frameParams.rightMargin = (int) (19*SCR_WIDTH);
		this.imageView.setLayoutParams(this.frameParams);

		// FAVOR
		// TEXT INFO
		this.textView = (TextView) convertView.findViewById(R.id.i_cnt);
		this.linearParams = (LinearLayout.LayoutParams) this.textView.getLayoutParams();
		this.linearParams.width = (int) (148*SCR_WIDTH);
		this.linearParams.height = (int) (48*SCR_WIDTH);
		this.textView.setLayoutParams(this.linearParams);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26*SCR_WIDTH));

		// FAVOR STAR
		this.imageView = (ImageView) convertView.findViewById(R.id.i_star);
		this.linearParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		this.linearParams.width = (int) (36*SCR_WIDTH);
		this.linearParams.height = (int) (36*SCR_WIDTH);
		this.linearParams.rightMargin = (int) (19*SCR_WIDTH);
		this.imageView.setLayoutParams(this.linearParams);
	}

	/**
	 * Child rows are inset: their backgrounds are 576 of the 640 design pixels wide. The name's
	 * 217px right margin leaves room for the count (148), star (36) and star margin (29), which
	 * total 213.
	 */
	private void fitChildLayout(View convertView) {

		// BG LAYOUT
		this.categoryLayout = (FrameLayout) convertView.findViewById(R.id.i_category_lay);
		this.frameParams = (FrameLayout.LayoutParams) this.categoryLayout.getLayoutParams();
		this.frameParams.height = (int) (88*SCR_WIDTH);
		this.categoryLayout.setLayoutParams(this.frameParams);

		// BG TOP
		this.imageView = (ImageView) convertView.findViewById(R.id.bg_sublist1_top);
		// The top cap is 4 design px tall and the bottom cap is 30; the middle piece keeps its XML
		// height and only gets the width.
		this.linearParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		this.linearParams.width = (int) (576*SCR_WIDTH);
		this.linearParams.height = (int) (4*SCR_WIDTH);
		this.imageView.setLayoutParams(this.linearParams);

		// BG MID
		this.imageView = (ImageView) convertView.findViewById(R.id.bg_sublist1_mid);
		this.linearParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		this.linearParams.width = (int) (576*SCR_WIDTH);
		this.imageView.setLayoutParams(this.linearParams);

		// BG BOTTOM
		this.imageView = (ImageView) convertView.findViewById(R.id.bg_sublist1_bttm);
		this.linearParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		this.linearParams.width = (int) (576*SCR_WIDTH);
		this.linearParams.height = (int) (30*SCR_WIDTH);
		this.imageView.setLayoutParams(this.linearParams);

		// CATEGORY ICON
		this.imageView = (ImageView) convertView.findViewById(R.id.i_category);
		this.frameParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
		// The child icon size is fixed here at 46x54, the same size getGroupView gives leaf group
		// icons.
		this.frameParams.leftMargin = (int) (24*SCR_WIDTH);
		this.frameParams.width = (int) (46*SCR_WIDTH);
		this.frameParams.height = (int) (54*SCR_WIDTH);
		this.imageView.setLayoutParams(this.frameParams);

		this.textView = (TextView) convertView.findViewById(R.id.i_categoryname);
		this.frameParams = (FrameLayout.LayoutParams) this.textView.getLayoutParams();
		this.frameParams.leftMargin = (int) (97*SCR_WIDTH);
		this.frameParams.rightMargin = (int) (217*SCR_WIDTH);
		this.textView.setLayoutParams(this.frameParams);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28*SCR_WIDTH));

		// ARROW ICON
		this.imageView = (ImageView) convertView.findViewById(R.id.i_arraw);
		this.frameParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
		this.frameParams.width = (int) (22*SCR_WIDTH);
		this.frameParams.height = (int) (28*SCR_WIDTH);
		this.frameParams.rightMargin = (int) (29*SCR_WIDTH);
		this.imageView.setLayoutParams(this.frameParams);

		// FAVOR
		// TEXT INFO
		this.textView = (TextView) convertView.findViewById(R.id.i_cnt);
		this.linearParams = (LinearLayout.LayoutParams) this.textView.getLayoutParams();
		this.linearParams.width = (int) (148*SCR_WIDTH);
		this.linearParams.height = (int) (48*SCR_WIDTH);
		this.textView.setLayoutParams(this.linearParams);
		this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26*SCR_WIDTH));

		// FAVOR STAR
		this.imageView = (ImageView) convertView.findViewById(R.id.i_star);
		this.linearParams = (LinearLayout.LayoutParams) this.imageView.getLayoutParams();
		this.linearParams.width = (int) (36*SCR_WIDTH);
		this.linearParams.height = (int) (36*SCR_WIDTH);
		this.linearParams.rightMargin = (int) (29*SCR_WIDTH);
		this.imageView.setLayoutParams(this.linearParams);
	}
}
