/*
 * Builds the bottom footer of a list screen from the comm_list_bottom_center_buttom layout. The
 * constructor computes a scale factor from the screen width against a 640-unit design and sizes
 * the footer frame pieces. setCenterButtonById then places a state-list drawable, horizontally
 * centred, into the footer's center image view. The listId argument is accepted but not used by
 * the shown code.
 */
package kr.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import kr.elbeza.minime.utility.LayoutUtil;

public class CommonListBottomCenterButtonView extends FrameLayout {
    private View bottom = null;
    private Button btn  = null;
    private ImageView    iv = null;
    private TextView     tv = null;
    private LinearLayout ll = null;
    private RelativeLayout rl = null;
    private FrameLayout   fl  = null;
    private LinearLayout.LayoutParams lllp;
    private RelativeLayout.LayoutParams rllp;
    private FrameLayout.LayoutParams  fllp;
    private FrameLayout.LayoutParams  listFllp;
    
    /**
     * Real screen width divided by 640; design-unit sizes are multiplied by this and truncated to
     * int.
     */
    private double SCR_WIDTH = 0.0;
    
    private Activity activity =  null;

    /**
     * The context must be an Activity; the cast fails otherwise. It is also kept so that resources
     * can be fetched later in setCenterButtonById.
     */
    public CommonListBottomCenterButtonView(Context context, ListId listId) {
        super(context);
        activity =  (Activity) context;
        SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(activity).screenWidth / 640.0;

        this.bottom = LayoutInflater.from(activity).inflate(R.layout.comm_list_bottom_center_buttom, null);
        this.addView(this.bottom);    
        
        this.setDefaultBg();
    }
    
    public View getTopView() {
        return this.bottom;
    }

    /**
     * The resource must resolve to a StateListDrawable, or the cast throws. The drawable for the
     * current state supplies the intrinsic width and height, which are treated as design units.
     * The horizontal offset (640 - width) / 2 uses integer division before scaling. Example: width
     * 200 gives 220, and at scale 1.6875 the offset is (int) 371.25 = 371 and the top is (int)
     * 16.875 = 16.
     */
    public void setCenterButtonById(int id) {
        StateListDrawable stateListDrawable = (StateListDrawable) activity.getResources().getDrawable(id);
        if(null != stateListDrawable) {
            iv =  (ImageView) this.bottom.findViewById(R.id.i_btn_bottom_center);
            iv.setImageDrawable(stateListDrawable);

            Drawable d = stateListDrawable.getCurrent();            
            int height = d.getIntrinsicHeight();
            int width  = d.getIntrinsicWidth();
            
            // The four values passed are the left offset, top offset, width and height, all
            // scaled; the FRAME type matches the image view sitting in a FrameLayout.
            LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME,
                                          iv,
                                          (int)(SCR_WIDTH * ((640 - width) / 2)),
                                          (int)(SCR_WIDTH * (10)),
                                          (int)(SCR_WIDTH * (width)),
                                          (int)(SCR_WIDTH * (height))
                                          );
        }
    }

    /**
     * Sizes only the side and bottom pieces of the footer frame and sets no images on them. The
     * footer is 155 units tall, with 15-unit side and bottom margins.
     */
    private void setDefaultBg() {
        ll = (LinearLayout) this.bottom.findViewById(R.id.bg_popuplist_footer);
        fllp  = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp.height = (int)(155 * SCR_WIDTH);
        fllp.setMargins((int)(15 * SCR_WIDTH), 0, (int)(15 * SCR_WIDTH), (int)(15 * SCR_WIDTH));
        ll.setLayoutParams(fllp);
        
        iv = (ImageView) this.bottom.findViewById(R.id.bg_popuplist_ml);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) this.bottom.findViewById(R.id.bg_popuplist_mr);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) this.bottom.findViewById(R.id.bg_popuplist_lb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        lllp.height = (int)(46*SCR_WIDTH);
        iv.setLayoutParams(lllp);

        iv = (ImageView) this.bottom.findViewById(R.id.bg_popuplist_mb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.height = (int)(46*SCR_WIDTH);
        iv.setLayoutParams(lllp);
        
        iv = (ImageView) this.bottom.findViewById(R.id.bg_popuplist_rb);
        lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        lllp.width  = (int)(22*SCR_WIDTH);
        lllp.height = (int)(46*SCR_WIDTH);
        iv.setLayoutParams(lllp);
    }
}
