/*
 * Builds the scaled background frame behind a list screen from the comm_list_center layout. The
 * constructor inflates the layout, works out a scale factor that maps a 640-unit-wide design onto
 * the actual screen width, and then sizes the frame pieces with one of two margin variants. For
 * five list ids it also shows and sizes an inner content panel. Every piece whose size it sets is
 * handed, with its drawable id, to an RmpManager that is either supplied by the caller or created
 * here. The remaining public methods toggle parts of the frame after construction.
 */
package kr.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.utility.RmpManager;

public class CommonListBodyView extends FrameLayout {
    /**
     * Supplied by the caller, or created in the constructor when null; every background image view
     * is passed to it together with its drawable id.
     */
    private RmpManager rmpManagaer = null;
    
    private View body = null;
    /**
     * ll, iv, fllp and lllp are scratch references that each method overwrites; they carry no
     * meaning from one call to the next.
     */
    private LinearLayout ll = null;
    private ImageView    iv = null;
    private TextView     tv = null;
    
    private FrameLayout.LayoutParams  fllp;
    private LinearLayout.LayoutParams lllp;
    
    /**
     * Ratio of real screen width to the 640-unit design width; every size and margin below is a
     * design value multiplied by this and truncated to int.
     */
    private double SCR_WIDTH = 0.0;

    /**
     * The order matters: body must be inflated and rmpManagaer resolved before the background
     * setup, which uses both, and SCR_WIDTH must be computed before any sizing reads it. A context
     * that is not an Activity fails the cast with a ClassCastException.
     */
    public CommonListBodyView(Context context, ListId listId, RmpManager rmpManagaer) {
        super(context);
        
        this.body = LayoutInflater.from(context).inflate(R.layout.comm_list_center, null);
        this.addView(this.body);
        
        this.rmpManagaer = rmpManagaer;
        if(null == this.rmpManagaer) {
            this.rmpManagaer = new RmpManager(context, this.body);
        }
        
        Activity ac = (Activity) context;
        // Example: a 1080-pixel-wide screen gives 1080 / 640.0 = 1.6875, so a 22-unit corner
        // becomes (int) 37.125 = 37 pixels.
        SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(ac).screenWidth / 640.0;

        // The donation-history list uses narrower side margins (13 units instead of 15);
        // everything else about the frame is the same.
        if(listId == ListId.SETTING_DONAHISTORY_LIST) {
            setDefaultBgDona(this.body);
        } else {
            setDefaultBg(this.body);
        }

        // Only these five lists get the inner content square; for other ids bg_content keeps
        // whatever visibility the layout gives it.
        if(listId == ListId.VISITOR_LIST         ||
           listId == ListId.FRIENDS_LIST         ||
           listId == ListId.FRIENDS_ONLY_LIST    ||
           listId == ListId.BLOCK_LIST           ||
           listId == ListId.SETTING_DONAHISTORY_LIST) {
            this.showContentSquareBg(this.body);
        }
    }
    
    public View getTopView() {
        return this.body;
    }

    /**
     * Does nothing when body is null; otherwise passes the View visibility constant straight to
     * the bg_content panel.
     */
    public void setBgContentVisibility(int visibility) {
        if(null == this.body) {
            return;
        }
        
        LinearLayout ll = (LinearLayout) this.body.findViewById(R.id.bg_content);
        ll.setVisibility(visibility);
    }
    
    public int getBgContentVisibility() {
        LinearLayout ll = (LinearLayout) this.body.findViewById(R.id.bg_content);
        return ll.getVisibility();
    }
    
    /**
     * Besides toggling the top strip, this always sets the top margin of bg_popuplist to 0,
     * whatever visibility is passed.
     */
    public void setBgTopVisibility(int visibility) {
        if(null == this.body) {
            return;
        }
        
        ll = (LinearLayout) this.body.findViewById(R.id.bg_popuplist_top);
        ll.setVisibility(visibility);
        
        ll = (LinearLayout) this.body.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.topMargin = 0;
        ll.setLayoutParams(fllp);
    }
    
    /**
     * Always sets the bottom margin of bg_popuplist to 0, whatever visibility is passed, which
     * removes the 15-unit bottom margin set during construction.
     */
    public void setBgBottomVisibility(int visibility) {
        if(null == this.body) {
            return;
        }
        
        ll = (LinearLayout) this.body.findViewById(R.id.bg_popuplist_buttom);
        ll.setVisibility(visibility);        
        
        ll = (LinearLayout) this.body.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.bottomMargin = 0;
        ll.setLayoutParams(fllp);
    }

    /**
     * Lays out a nine-slice-style frame. The corner pieces are 22 units square at the top and 22
     * by 46 at the bottom. The top and bottom edge pieces get only a height and the side pieces
     * only a width, so their other dimension comes from the layout.
     */
    private void setDefaultBg(View v) {
        ll = (LinearLayout) v.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // The top margin is 0 and the other sides are 15 units; on a 1080-pixel screen that is
        // (int) 25.3125 = 25 pixels.
        fllp.setMargins((int)(15*SCR_WIDTH), 0, (int)(15*SCR_WIDTH), (int)(15*SCR_WIDTH));
        ll.setLayoutParams(fllp);
        
        iv = (ImageView) v.findViewById(R.id.bg_popuplist_lt);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        lllp.height = (int)(22*SCR_WIDTH);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) v.findViewById(R.id.bg_popuplist_mt);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int)(22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_rt);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        lllp.height = (int)(22*SCR_WIDTH);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) v.findViewById(R.id.bg_popuplist_ml);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) v.findViewById(R.id.bg_popuplist_mr);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        // The bottom row is 46 units tall, more than twice the 22-unit top row.
        iv = (ImageView) v.findViewById(R.id.bg_popuplist_lb);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        lllp.height = (int)(46*SCR_WIDTH);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) v.findViewById(R.id.bg_popuplist_mb);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int)(46*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_rb);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        lllp.height = (int)(46*SCR_WIDTH);
        iv.setLayoutParams(lllp);
    }

    /**
     * Same piece sizes as setDefaultBg; only the left and right margins differ, 13 units instead
     * of 15.
     */
    private void setDefaultBgDona(View v) {
        ll = (LinearLayout) v.findViewById(R.id.bg_popuplist);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.setMargins((int)(13 * SCR_WIDTH), 0, (int)(13 * SCR_WIDTH), (int)(15 * SCR_WIDTH));
        ll.setLayoutParams(fllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_lt);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int) (22 * SCR_WIDTH);
        lllp.height = (int) (22 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_mt);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (22 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_rt);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * SCR_WIDTH);
        lllp.height = (int) (22 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_ml);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_mr);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_lb);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * SCR_WIDTH);
        lllp.height = (int) (46 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_mb);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int) (46 * SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_popuplist_rb);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width = (int) (22 * SCR_WIDTH);
        lllp.height = (int) (46 * SCR_WIDTH);
        iv.setLayoutParams(lllp);
    }
    
    /**
     * Makes bg_content visible and sizes its three stacked images: a 23-unit-high top, a middle
     * whose height comes from the layout, and a 24-unit-high bottom. All three are 561 units wide.
     */
    private void showContentSquareBg(View v) {
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.bg_content);
        ll.setVisibility(View.VISIBLE);
        
        ll = (LinearLayout) v.findViewById(R.id.bg_content);
        fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // Margins are 41 left and right, 10 top and 64 bottom; the side margins plus the 561-unit
        // width total 643 units.
        fllp.setMargins((int)(41* SCR_WIDTH), (int)(10* SCR_WIDTH), (int)(41* SCR_WIDTH), (int)(64* SCR_WIDTH));
        ll.setLayoutParams(fllp);
        
        iv = (ImageView) v.findViewById(R.id.bg_content_top);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_top);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(561*SCR_WIDTH);
        lllp.height = (int)(23*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_content_mid);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_middle);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(561*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) v.findViewById(R.id.bg_content_bottom);
        this.rmpManagaer.addBackgroundBitmap(iv, R.drawable.bg_popup_contents_bottom);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(561*SCR_WIDTH);
        lllp.height = (int)(24*SCR_WIDTH);
        iv.setLayoutParams(lllp);
    }
}
