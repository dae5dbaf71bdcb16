/*
 * Builds a two-button tab header from the hdr_common_tab_header layout, scaled to the screen width
 * against a 640-unit design. The constructor sizes both buttons and then adds the header to this
 * view. The setters change button labels later. The listId argument is not used by the shown code.
 */
package kr.elbeza.minime.view;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;

public class CommonListTopTabView extends LinearLayout {
    private View top = null;
    private Button btn  = null;
    private ImageView    iv = null;
    private TextView     tv = null;
    private LinearLayout ll = null;
    private LinearLayout.LayoutParams lllp;
    private FrameLayout.LayoutParams  fllp;
    
    private double SCR_WIDTH = 0.0;    

    /**
     * Both buttons are 305 by 114 units, with a 15-unit outer margin on each side, so 15 + 305 +
     * 305 + 15 fill the 640-unit width exactly. Example: at scale 1.6875 each button is 514 by 192
     * pixels.
     */
    public CommonListTopTabView(Context context, ListId listId) {
        super(context);
        this.top = LayoutInflater.from(context).inflate(R.layout.hdr_common_tab_header, null);


        Activity ac = (Activity) context;
        SCR_WIDTH = (double) PC_Variables.getDisplayMetrics(ac).screenWidth / 640.0;
        
        // Top
        btn = (Button) top.findViewById(R.id.i_btn_tab_left);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width  = (int)(305*SCR_WIDTH);
        lllp.height = (int)(114*SCR_WIDTH);
        lllp.setMargins((int)(15*SCR_WIDTH), 0, 0, 0);
        btn.setLayoutParams(lllp);
        // The size is given in raw pixels, so the text scales with screen width rather than with
        // the user's font setting.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*SCR_WIDTH));

        btn = (Button) top.findViewById(R.id.i_btn_tab_right);
        lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width  = (int)(305*SCR_WIDTH);
        lllp.height = (int)(114*SCR_WIDTH);
        lllp.setMargins(0, 0, (int)(15*SCR_WIDTH), 0);
        btn.setLayoutParams(lllp);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26*SCR_WIDTH));
        
        // The header is added only after its buttons are sized; it takes the full parent width and
        // the same scaled 114-unit height as the buttons.
        LayoutParams LLlp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(114*SCR_WIDTH));
        this.addView(this.top, LLlp);
    }
    
    public View getTopView() {
        return this.top;
    }

    /**
     * id is a string resource id, passed to setText(int).
     */
    public void setLeftTabTextById(int id) {
        btn = (Button) top.findViewById(R.id.i_btn_tab_left);
        btn.setText(id);
    }
    
    public void setRightTabTextById(int id) {
        btn = (Button) top.findViewById(R.id.i_btn_tab_right);
        btn.setText(id);
    }
}
