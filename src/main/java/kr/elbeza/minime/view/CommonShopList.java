/*
 * Builds a vertical shop panel in code: an inflated top menu, a tinted strip holding a paging list
 * plus a framed group list, one or two item lists chosen by a styleable boolean, and an inflated
 * bottom menu. The constructor wires the action, present and delete-coordination buttons to a
 * shared click handler. That handler plays a sound and forwards the view id to an optional
 * OnButtonClickListener. Button and label sizes are set by a posted Runnable that scales them from
 * the screen width. It runs after construction and again whenever the action background changes.
 * Other methods toggle button visibility, show a fading status text, animate the whole panel and
 * hand out cached placeholder item lists.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.ShopItemsAdapter;
import kr.elbeza.minime.utility.SoundEffectManager;

public class CommonShopList extends LinearLayout {
    
    /**
     * Fraction of the screen width used for the status text size; relayout scales it by 0.9 more,
     * so on a 720-pixel-wide screen the text is (int)(720*0.039*0.9) = 25 pixels.
     */
    private final static double FONT_RATE = 0.039;
    /**
     * Index passed to TypedArray.getBoolean in the constructor to decide between the one-list and
     * two-list layouts.
     */
    private final int ATTR_IS_SINGLE = 0;
    /**
     * Modes stored by setActionMode; relayout gives all three the same action-button width and
     * leaves the width untouched for any other value, including the initial 0.
     */
    public final static int ACTION_BUY = 1;
    public final static int ACTION_SAVE = 2;
    public final static int ACTION_UERU = 3;
    
    /**
     * Placeholder item lists cached by getLoadingList, indexed by item count minus one; the array
     * is sized for two lines' worth of items when first created.
     */
    private ArrayList<ShopItemsAdapter.ShopItemsListVo>[] loadingList;
    
    /**
     * top is created in both layouts, bottom only in the two-list layout, so getBottomListView
     * returns null when isSingle is set; group sits in a FrameLayout inside the tinted strip.
     */
    private PagingListView top, bottom, group;
    private TextView donaSubWarning;
    /**
     * Read only by relayout, so a new mode affects the action button only the next time relayout
     * runs.
     */
    private int actionMode = 0; 
    
    /**
     * Sizes the menu buttons and status label as fixed fractions of the screen width so the layout
     * scales with the device; each cast requires the view's parent to be a FrameLayout.
     */
    private Runnable relayout = new Runnable() {
        
        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            int space = PC_Variables.getDisplayMetrics(null).screenWidth;
            Button btn = (Button) findViewById(R.id.i_btn_action);
            FrameLayout.LayoutParams glp = (FrameLayout.LayoutParams)btn.getLayoutParams();
            
            // For example, on a 720-pixel-wide screen the action button becomes (int)(720*0.4812)
            // = 346 pixels wide and (int)(720*0.1406) = 101 pixels tall, with 7-pixel top and
            // bottom margins.
            switch (actionMode) {
            case ACTION_BUY:
            case ACTION_SAVE:
                glp.width = (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.4812);
                break;
            case ACTION_UERU:
                glp.width = (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.4812);
                break;
            default:
                break;
            }
            
            glp.height = (int)(PC_Variables.getDisplayMetrics(null).screenWidth*0.1406);
            glp.setMargins(0, (int)(0.01*space), 0, (int)(0.01*space));
            
            btn.setLayoutParams(glp);
            btn = (Button) findViewById(R.id.i_btn_shop);
            glp = (FrameLayout.LayoutParams)btn.getLayoutParams();
            // The shop button is placed by its right and bottom margins, 1.5% of the width each.
            glp.width  = (int)(0.2875*space); 
            glp.height = (int)(0.1062*space); 
            glp.setMargins(0,0,(int)(0.015*space),(int)(0.015*space));
            btn.setLayoutParams(glp);
            
            // The present, delete-coordination, gacha-collection, reset, rollback and gacha-set
            // buttons share one size, 19.37% by 14.06% of the width, and differ only in their side
            // margins.
            btn = (Button) findViewById(R.id.i_btn_present);
            glp = (FrameLayout.LayoutParams)btn.getLayoutParams();
            glp.width  = (int)(0.1937*space);
            glp.height = (int)(0.1406*space);
            glp.setMargins((int)(0.02*space),(int)(0.01*space),(int)(0.005*space),(int)(0.01*space));
            btn.setLayoutParams(glp);
            
            btn = (Button) findViewById(R.id.i_btn_delete_coordination);
            glp = (FrameLayout.LayoutParams)btn.getLayoutParams();
            glp.width  = (int)(0.1937*space);
            glp.height = (int)(0.1406*space);
            glp.setMargins((int)(0.02*space),(int)(0.01*space),(int)(0.01*space),(int)(0.01*space));
            btn.setLayoutParams(glp);
            
            btn = (Button) findViewById(R.id.i_btn_gacha_collection);
            glp = (FrameLayout.LayoutParams)btn.getLayoutParams();
            glp.width  = (int)(0.1937*space);
            glp.height = (int)(0.1406*space);
            glp.setMargins((int)(0.02*space),(int)(0.01*space),(int)(0.01*space),(int)(0.01*space));
            btn.setLayoutParams(glp);
            
            btn = (Button) findViewById(R.id.i_btn_reset);
            glp = (FrameLayout.LayoutParams)btn.getLayoutParams();
            glp.width  = (int)(0.1937*space);
            glp.height = (int)(0.1406*space);
            glp.setMargins((int)(0.01*space),(int)(0.01*space),(int)(0.02*space),(int)(0.01*space));
            btn.setLayoutParams(glp);
            
            btn = (Button) findViewById(R.id.i_btn_rollback);
            glp = (FrameLayout.LayoutParams)btn.getLayoutParams();
            glp.width  = (int)(0.1937*space);
            glp.height = (int)(0.1406*space);
            glp.setMargins((int)(0.01*space),(int)(0.01*space),(int)(0.02*space),(int)(0.01*space));
            btn.setLayoutParams(glp);
            
            btn = (Button) findViewById(R.id.i_btn_gachaset);
            glp = (FrameLayout.LayoutParams)btn.getLayoutParams();
            glp.width  = (int)(0.1937*space);
            glp.height = (int)(0.1406*space);
            glp.setMargins((int)(0.01*space),(int)(0.01*space),(int)(0.02*space),(int)(0.01*space));
            btn.setLayoutParams(glp);
            
            
            // Text size is given in raw pixels so it follows the same width-based scaling as the
            // buttons.
            TextView tv = (TextView) findViewById(R.id.i_txt_disp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(PC_Variables.getDisplayMetrics(null).screenWidth*FONT_RATE*0.9));
            glp = (FrameLayout.LayoutParams)tv.getLayoutParams();
            glp.width  = (int)(0.5718*space);
            glp.height = (int)(0.0625*space);
            glp.setMargins((int)(0.02*space),0,0,0);
            tv.setLayoutParams(glp);
        }
    };

    /**
     * Children are added top to bottom: top menu, tinted strip, item list section, bottom menu;
     * listeners are attached only after both menus are added because findViewById searches only
     * children already in the tree.
     */
    public CommonShopList(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonShopList);
        
        // Falls back to the two-list layout when the attribute is absent.
        boolean isSingle = a!=null?a.getBoolean(ATTR_IS_SINGLE, false):false;
        setOrientation(LinearLayout.VERTICAL);
        
        addView(LayoutInflater.from(context).inflate(R.layout.cmp_common_shop_top_menu, null),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        LinearLayout ll = new LinearLayout(context);
        // Padding and the frame margins below are 1.2 scaled-density units, so they grow with the
        // user's font scale as well as screen density.
        ll.setPadding(0, 0, 0, (int)(1.2f * PC_Variables.displayMetrics.scaledDensity));
        DebugManager.printLog ("debug03" , "top pad "+0);
        DebugManager.printLog ("debug03" , "btn pad "+(int)(1.2f * PC_Variables.displayMetrics.scaledDensity));
        ll.setBackgroundColor(Color.parseColor("#F2E0D2"));
        ll.setOrientation(LinearLayout.VERTICAL);
        // This first paging list is not stored in a field, so none of the getters return it.
        ll.addView(new PagingListView(context),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        
        
        FrameLayout fl = new FrameLayout(context);
        LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        p.topMargin = (int) (1.2f * PC_Variables.displayMetrics.scaledDensity);
        p.bottomMargin = (int) (1.2f * PC_Variables.displayMetrics.scaledDensity);
        
        ll.addView(fl,p);
        
        group = new PagingListView(context);
        
        fl.addView(group,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        
        
        addView(ll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        if(isSingle){
            addView(getSingleList(context),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }else{
            addView(getDoubleList(context),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        
        addView(LayoutInflater.from(context).inflate(R.layout.cmp_common_shop_bottom_menu, null),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        findViewById(R.id.i_btn_action).setOnClickListener(buttonClicker);
        findViewById(R.id.i_btn_present).setOnClickListener(buttonClicker);
        findViewById(R.id.i_btn_delete_coordination).setOnClickListener(buttonClicker);
        
        // View.post queues the runnable until the view is attached, so the sizes are applied on
        // the UI thread after construction finishes.
        post(relayout);
        
        a.recycle();
        
    }

    
    /**
     * Wraps a single list on a white background; only top is assigned here.
     */
    private View getSingleList(Context ctx){
        LinearLayout ll = new LinearLayout(ctx);
        ll.setPadding(0, 0, 0, 0);
        ll.setBackgroundResource(R.color.c_ffffff);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        top = new PagingListView(ctx);
        ll.addView(top, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        return ll;
    }
    
    /**
     * Stacks top above bottom inside an inner vertical layout on a white background.
     */
    private View getDoubleList(Context ctx){
        
        LinearLayout ll = new LinearLayout(ctx);
        ll.setPadding(0, 0, 0, 0);
        ll.setBackgroundResource(R.color.c_ffffff);
        ll.setOrientation(LinearLayout.VERTICAL);
        
      LinearLayout ll2 = new LinearLayout(ctx);
      ll2.setOrientation(LinearLayout.VERTICAL);
      ll.addView(ll2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      
      top = new PagingListView(ctx);
      
      ll2.addView(top, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      
      bottom = new PagingListView(ctx);
      
      ll2.addView(bottom, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        
        return ll;
    }
    
    public PagingListView getTopListView() {
        return top;
    }
    
    /**
     * Null in the single-list layout, since only getDoubleList creates bottom.
     */
    public PagingListView getBottomListView() {
        return bottom;
    }
    
    public PagingListView getGroupListView() {
        return group;
    }
    
    /**
     * Posts relayout again so the width-based size and margins are reapplied after the background
     * swap.
     */
    public void setActionButtonBackground(int resId) {
        Button btn = (Button) findViewById(R.id.i_btn_action);
        btn.setBackgroundResource(resId);
        post(relayout);
    }
    
    public void setDisplayTextIcon(int resId) {
    }
    
    /**
     * Built on the first non-empty setDisplayText call and reused by every later call.
     */
    private AnimationSet riseAndDisappear = null;
    
    /**
     * Slides the label up 20 pixels while fading it in over 300 ms, holds it, then fades it out
     * from 2000 ms to 2300 ms; the fade-out carries the listener that sets the label GONE. Empty
     * or null text is ignored and the label is left as it was.
     */
    public void setDisplayText(String s) {
        if (TextUtils.isEmpty(s)) 
            return;
        
        if (riseAndDisappear == null) {
            riseAndDisappear = new AnimationSet(false);
            TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 20, Animation.ABSOLUTE, 0);
            ta.setDuration(300);
            riseAndDisappear.addAnimation(ta);
            
            AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
            aa.setDuration(300);
            riseAndDisappear.addAnimation(aa);
            
            aa = new AlphaAnimation(1.0f, 0.0f);
            aa.setDuration(300);
            aa.setStartOffset(2*1000);
            aa.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    ((TextView)findViewById(R.id.i_txt_disp)).setVisibility(View.GONE);
                    
                }
            });
            riseAndDisappear.addAnimation(aa);
        }
        
        // Two leading spaces pad the text; restarting the shared animation on each call replays
        // the whole sequence from the start.
        findViewById(R.id.i_txt_disp).setVisibility(View.VISIBLE);
        // set text
        ((TextView)findViewById(R.id.i_txt_disp)).setText("  " + s);
        ((TextView)findViewById(R.id.i_txt_disp)).startAnimation(riseAndDisappear);
    }
    
    
    /**
     * Unlike the String overload, this shows the resource text without any animation, so nothing
     * here hides it again.
     */
    public void setDisplayText(int resId) {
        
        findViewById(R.id.i_txt_disp).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.i_txt_disp)).setText(resId);
    }
    
    /**
     * INVISIBLE keeps the button's space in the layout, unlike hideButtonCompletely; an id with no
     * matching view is ignored.
     */
    public void hideButton(int id) {
        View v = findViewById(id);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            
            v.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * GONE removes the view from layout, so neighbouring views move into its space.
     */
    public void hideButtonCompletely(int id) {
        View v = findViewById(id);
        if (v != null) {
            
            v.setVisibility(View.GONE);
        }
    }
    
    public void showButton(int id) {
        View v = findViewById(id);
        if (v != null) {
            
            v.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Sets the background drawable's alpha (0 to 255) between a hide and a show; showButton leaves
     * the button VISIBLE afterwards whatever its earlier visibility.
     */
    public void setAlphaButton(int id, int alpha){
        View v = findViewById(id);
        if (v != null) {
            hideButton(id);
            v.getBackground().setAlpha(alpha);
            showButton(id);
        }
    }
    
    private OnButtonClickListener mOnButtonClickListener;
    public void setButtonClickListener(OnButtonClickListener l) {
        mOnButtonClickListener = l;
    }
    /**
     * Plays sound effect 0 on every click, then passes the clicked view's id so one listener can
     * tell the buttons apart.
     */
    private OnClickListener buttonClicker = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            SoundEffectManager.getInstance().playSoundEffects(0);
            if (mOnButtonClickListener != null)
                mOnButtonClickListener.onButtonClicked(v.getId());
            
        }
    };

    /**
     * Returns a shared list of empty ShopItemsListVo placeholders, one per item slot across
     * lineCnt lines, created on first request for that count and cached at count minus one. With 4
     * items per line and lineCnt 2, the array has 8 slots and slot 7 receives 8 placeholders;
     * later calls with the same count return that same list. The array holds two lines' worth of
     * slots, so lineCnt must be 1 or 2 to fit.
     */
    public List<ShopItemsAdapter.ShopItemsListVo> getLoadingList(int lineCnt) {
        //loading list 
        int imageBoxes = 2 * PC_Variables.commonShopItemsPerLine;
        if(loadingList==null) {
            loadingList = new ArrayList[imageBoxes];
        }
        imageBoxes = PC_Variables.commonShopItemsPerLine * lineCnt;
        if (loadingList[imageBoxes-1] == null) {
            loadingList[imageBoxes-1] = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
            for (int i = 0;i < imageBoxes;i++) {
                loadingList[imageBoxes-1].add(new ShopItemsAdapter.ShopItemsListVo());
            }
        }
        
        return loadingList[imageBoxes-1];
    }
    
    
    /**
     * Null restores the shared buttonClicker, which plays the sound and notifies
     * OnButtonClickListener; a non-null listener replaces both behaviours.
     */
    public void setActionClickListener(OnClickListener oc) {
        if (oc == null) {
            findViewById(R.id.i_btn_action).setOnClickListener(buttonClicker);
        } else {
            findViewById(R.id.i_btn_action).setOnClickListener(oc);
        }
    }
    
    public interface OnButtonClickListener {
        void onButtonClicked(int id);
    }
    
    /**
     * Slides the whole panel down by its own height over 300 ms, and the single reverse repeat
     * slides it back; onChange runs at the turn, while the panel is fully displaced, so content
     * can be swapped out of sight. l must not be null.
     */
    public void animateShopListDownUp(final ShopListAnimateListener l) {
        
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, getHeight());
        ta.setDuration(300);
        ta.setRepeatCount(1);
        ta.setRepeatMode(Animation.REVERSE);
        ta.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                l.onChange();
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
        startAnimation(ta);
        
        
    }
    
    public interface ShopListAnimateListener {
        void onChange();
    }
    
    /**
     * The width is four fifths of this view's current width, which is 0 until the view has been
     * laid out.
     */
    public void showBuyDonaWarning(boolean isShow) {
        if (isShow) {
            FrameLayout.LayoutParams glp = (FrameLayout.LayoutParams)donaSubWarning.getLayoutParams();
            glp.width = getWidth() * 4 / 5;
            donaSubWarning.setLayoutParams(glp);
            donaSubWarning.setVisibility(View.VISIBLE);
        }else {
            donaSubWarning.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only stores the mode; it changes the action-button width once relayout runs again, for
     * example via setActionButtonBackground.
     */
    public void setActionMode(int mode) {
        actionMode = mode;
    }
}
