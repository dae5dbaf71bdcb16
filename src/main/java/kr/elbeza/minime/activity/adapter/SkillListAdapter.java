/*
 * Fills recipe skill rows, four tiles each, from the skills in a RecipeM.SkillPublicList. The
 * caller adds rows with add, each a list of indexes into skillInfo.datas where a negative index
 * marks a blank tile, and getView builds a new tile for every slot through makeSkillItem. Mastered
 * skills show their local skill image; others show a fixed drawable with the unlock text or the
 * needed level. Every real tile sends clicks to the activity's skillOnClickListener and carries
 * its index and skill id in its tag.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.RecipeActivity;
import kr.elbeza.minime.service.recipe.RecipeM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;

public class SkillListAdapter extends BaseAdapter{
	static String TAG = "SkillListAdapter";
	
    private final Activity context;
    /**
     * One entry per row; each inner list holds the skill indexes for that row's tiles.
     */
    private List<List> items;
    private LayoutInflater inflater;
    private ImageCacheManager iconImageManager; // 스킬 아이콘 이미지 매니저.
    private RecipeM.SkillPublicList skillInfo = null;
    private RecipeActivity activity; 
    int iconsize; 
    int skillthumbsize; 
    
    // 스킬 섬네일 사이즈 비율. 
    public static final double CATEGORY_THUMB_SIZE_RATE = 0.2; // 비율.
    public static final double ICON_SIZE_RATE = 0.23;

    public SkillListAdapter(Activity context, ImageCacheManager imageManager, RecipeM.SkillPublicList _skillInfo, RecipeActivity _activity)
    {
        super();
        
        this.context = context;
        items = new ArrayList<List>();
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        iconImageManager = imageManager; 
        // Icon side is 23 percent of screen width, so a 1080-pixel screen gives 248 px.
        iconsize = (int)(ICON_SIZE_RATE*PC_Variables.getDisplayMetrics(context).screenWidth);
        skillthumbsize = (int)(CATEGORY_THUMB_SIZE_RATE*PC_Variables.getDisplayMetrics(context).screenWidth);
        skillInfo = _skillInfo;
        activity = _activity;
    }
    
    @Override
    public int getCount()
    {
    	return items.size();
    }
    
    @Override
    public Object getItem(int i)
    {
    	if(items == null)
    		return null;
    	
    	if(i < 0 || i >= items.size())
    		return null;
    	
        return items.get(i);
    }
    
    public void add(List<Integer> _items){
    	items.add(_items); 
    }
    

	
    @Override
    public long getItemId(int position)
    {
    	return position;
    }
    
    // 스킬 Row 뷰.
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		
		// reuse views
		if (rowView == null)
		{
			rowView = inflater.inflate(R.layout.itm_recipe_row, null);
		}
		
		// An out-of-range position yields null, and the row is then returned as it is.
		List rows = (List) getItem(position); 
		
		if(rows == null)
			return rowView;
		
		// Each row needs at least four indexes, and the four frame ids must be consecutive from
		// i_lay_recipe_skill_1, since they are reached by adding i.
		for(int i=0; i<4; i++){
			// Frame Layout. 
			FrameLayout iconFrame = (FrameLayout) rowView.findViewById(R.id.i_lay_recipe_skill_1+i); 
			// Tiles are built anew on each bind, so the old one is removed first; without this a
			// recycled row would stack tiles.
			iconFrame.removeAllViews();
			// Add Skill Items.
			iconFrame.addView(this.makeSkillItem((int)rows.get(i)));   
		}
		
		return rowView;
	}
    
    // SkillItem.
    LinearLayout makeSkillItem(int index)
    {
		LinearLayout itemView = (LinearLayout)inflater.inflate(R.layout.ico_recipe_skill_item, null);
		
		// Size 조절. 
		{
			// Icon 사이즈. 
			FrameLayout iconBG = (FrameLayout) itemView.findViewById(R.id.i_lay_recipe_skill_icon_bgi);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iconBG.getLayoutParams();
			params.width = iconsize;
            params.height = iconsize;
            // Top margin is 1/48 of the screen width, 22 px on a 1080 screen.
            params.setMargins(0, PC_Variables.getDisplayMetrics(context).screenWidth/48, 0, 0);
            iconBG.setLayoutParams(params);
		}
		 
		// Sizing happens before this check so a blank tile still takes the same space and the
		// row's columns stay aligned.
		if(index < 0){
			// Row의 빈 항목채우기.
			itemView.setVisibility(View.INVISIBLE);
			return itemView;
		}else{
			// skill Item. 
			RecipeM.SkillList skillItem = skillInfo.datas.get(index); // item 검색. 
			
			ImageView icon = (ImageView)itemView.findViewById(R.id.i_img_recipe_skill);
			TextView level = (TextView)itemView.findViewById(R.id.i_txt_recipe_skill_level);
			// 24 design pixels scaled by width / 640: a 1080 screen gives 40.5, truncated to 40
			// px.
			level.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(context).screenWidth*0.0015625*24.0));
			
			//ismaster 값이 true  면 아이템 아이콘으로 스킬을 보여주어야 한다 
			if(skillItem.ismaster) {
				//스킬 파일 이름 
				String skillFileName  = skillItem.skillid + "_skill" ;
				// The local name is the skill id followed by "_skill", e.g. 12_skill for id 12; an
				// empty path from the policy leaves the icon unset.
				String skillImgPath = PC_ItemFolderPolicy.skillImagePathWithName(skillFileName);
				if (skillImgPath.isEmpty() == false) {
					DebugManager.printLog(TAG, "Skill List Icon Image Path -- "+skillImgPath);
					iconImageManager.findFromLocal(context, skillImgPath, icon,false);
				}
				
				level.setVisibility(View.GONE);
			}
			else  {
				
				// Unlocked but not mastered skills show the get label; locked ones show the needed
				// level, e.g. Lv.15 for needlevel 15.
				if(skillItem.islock == false) {
					level.setText(context.getString(R.string.l_recipe_skill_get));
				} else {
					String lClipValue = "Lv."+skillItem.needlevel;
					level.setText(lClipValue);
				}
				
				icon.setImageResource(R.drawable.img_hatena);
				
				
				double cellSize = PC_Variables.getDisplayMetrics(null).screenWidth / 640.f;
				// 64 by 92 design pixels, so 108 by 155 on a 1080 screen.
				LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, icon, (int) (64 * cellSize), (int) (92 * cellSize));
			}
			
			
			
			TextView title = (TextView)itemView.findViewById(R.id.i_txt_recipe_skill_name);
			title.setText(skillItem.skilltitle);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(context).screenWidth*0.0015625*24.0));
			
			
			// Tag(info저장). index-skillid.
			itemView.setTag("tag_recipe_skill-"+index+"-"+skillItem.skillid);
			itemView.setOnClickListener(activity.skillOnClickListener); 
			
			return itemView;
		}
    }
    
}
