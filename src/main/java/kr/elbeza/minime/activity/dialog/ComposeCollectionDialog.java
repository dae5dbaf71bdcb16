/*
 * Shows a scrollable popup of collected items in a three-column list, with the total count in a
 * corner label. prepare stores the item collection and kind from the Bundle. Each time the window
 * is attached, fitLayout sizes the frame from the screen width and setData rebuilds the list
 * adapter. An empty row is added above and below the grid, and -1 fills any empty cell.
 */
package kr.elbeza.minime.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.adapter.ComposeCollectionAdapter;
import kr.elbeza.minime.service.composegacha.ComposeGachaM;
import kr.elbeza.minime.utility.ImageCacheManager;

/**********************************************************************************************************************
 * Popup 조합 기록 팝업
 *********************************************************************************************************************/
public class ComposeCollectionDialog extends AbstractCommonDialog
{
    /**
     * Base text ratio of screen width. The count label uses 3.4 times this, which is 0.1326 of the
     * width.
     */
    public static final double FONT_RATE = 0.039;

    Activity  owner;
    ImageCacheManager iconImageManager;
    /**
     * Set by prepare, and stays null when the Bundle lacks the key. In that case setData builds
     * nothing.
     */
    ComposeGachaM.CollectionResultData composedItemList;
    ComposeCollectionAdapter  composeCollectionAdapter = null;
    /**
     * Item kind, passed straight to the adapter. It keeps its earlier value when prepare returns
     * early.
     */
    String       itemkind = null;
    ListView                  listView = null;

    public ComposeCollectionDialog(Context context)
    {
        super(context);

        setContentView(R.layout.pop_compose_collection);
        registerButtons(R.id.i_btn_close );
        setBackbuttonRefButton(R.id.i_btn_close);

        owner = context instanceof Activity ? (Activity)context : null;
        iconImageManager = ImageCacheManager.getInstance();
        listView = (ListView)findViewById(R.id.i_list_items);

    }

    @Override
    public void prepare(final Bundle data)
    {
        super.prepare(data);

        // The cast requires the "userdata2" entry to be a CollectionResultData, otherwise it
        // throws ClassCastException. data itself has no null check here, unlike in CautionDialog.
        composedItemList = (ComposeGachaM.CollectionResultData)data.get("userdata2");

        if( composedItemList == null )
            return;

        itemkind = data.getString("ba_itemkind");
    }

    @Override
    public void onAttachedToWindow()  // 창이 열릴때만 불린다
    {
        super.onAttachedToWindow();
        // Runs on every attach, so the sizes are recomputed and a fresh adapter replaces the old
        // one each time the popup is shown.
        fitLayout();
        setData();
    }

    private void setData()
    {

        if( composedItemList == null )
            return;

        // The adapter takes the whole item list plus rows of indices into it. -1 marks a blank
        // cell or an empty spacer row.
        composeCollectionAdapter = new ComposeCollectionAdapter(getOwnerActivity(), iconImageManager, composedItemList.items, itemkind);

        List<Integer> row  = null;

        int listViewRowIdx=0;
        int listViewColumns=0;
        int cnt=0;



        row  = new ArrayList<Integer>();
        // This leading single-cell row is a spacer above the grid.
        row.add(-1);
        composeCollectionAdapter.add(row);

        int itemCnt = composedItemList.items.size();
        row  = new ArrayList<Integer>();
        for(int i=0; i<itemCnt; i++)
        {

            if( listViewColumns==0 )
            {
                // The first row reuses the list created before the loop. Each later row needs a
                // new list, because the previous one now belongs to the adapter.
                if( listViewRowIdx>0 )
                    row  = new ArrayList<Integer>();
            }
            row.add(i);
            listViewColumns++;
            if( listViewColumns==3 )
            {
                composeCollectionAdapter.add(row);
                listViewRowIdx++;
                listViewColumns=0;
            }
        }

        // This pads the partial last row. With 5 items the rows are [-1], [0,1,2], [3,4,-1], [-1].
        // With 0 items only the two spacer rows are added and the label reads 0.
        if( listViewColumns>0 )
        {
            for( cnt=listViewColumns; cnt<3; cnt++)
                row.add(-1);

            composeCollectionAdapter.add(row);
        }

        row  = new ArrayList<Integer>();
        row.add(-1);
        composeCollectionAdapter.add(row);



        listView.setAdapter(composeCollectionAdapter);
        listView.setScrollingCacheEnabled(false);

        TextView txtNum = (TextView)findViewById(R.id.i_txt_num);
        // The label shows the real item count, not the number of rows.
        txtNum.setText(String.valueOf(itemCnt));
    }

    @Override
    public void onBackPressed()
    {
        // Does not call super.onBackPressed, so back just dismisses the popup.
        dismiss();
    }

    private void fitLayout()
    {
        // Every size below is a ratio of screen width. On a 720-pixel screen the popup is 702
        // wide, the item area is 675 x 929, the top bar is 139 high and the bottom bar is 72.
        int screenWidth = PC_Variables.getDisplayMetrics(null).screenWidth;

        FrameLayout.LayoutParams lp;

        //팝업 전체크기 즉 밖의길이도 포함됨.
        FrameLayout pop_outline = (FrameLayout) findViewById(R.id.i_lay_popup);
        ViewGroup.LayoutParams flp = pop_outline.getLayoutParams();
        flp.width = (int) (screenWidth * 0.975);


        pop_outline.setLayoutParams(flp);


        int item_area_height = (int) (screenWidth * 1.2906);
        int item_area_width = (int) (screenWidth * 0.9375);

        FrameLayout pop_outline_center = (FrameLayout) findViewById(R.id.i_lay_center);
        // These casts require each view's parent to be a FrameLayout, otherwise they throw
        // ClassCastException. The outline above is the only one read through the generic ViewGroup
        // type.
        lp = (FrameLayout.LayoutParams) pop_outline_center.getLayoutParams();
        lp.width = item_area_width;
        lp.height = item_area_height;
        lp.setMargins(0,(int)(screenWidth * 0.0281),0,0);
        pop_outline_center.setLayoutParams(lp);

        FrameLayout pop_outline_top = (FrameLayout) findViewById(R.id.i_lay_top);
        lp = (FrameLayout.LayoutParams) pop_outline_top.getLayoutParams();
        lp.height = (int) (screenWidth * 0.1938);
        pop_outline_top.setLayoutParams(lp);

        FrameLayout pop_outline_bottom = (FrameLayout) findViewById(R.id.i_lay_bottom);
        lp = (FrameLayout.LayoutParams) pop_outline_bottom.getLayoutParams();
        lp.height = (int) (screenWidth * 0.1);
        pop_outline_bottom.setLayoutParams(lp);


        Button btnClose = (Button)findViewById(R.id.i_btn_close);
        lp = (FrameLayout.LayoutParams)btnClose.getLayoutParams();
        // 0.1219 corresponds to 78/640 in the same design width.
        lp.width = (int)(screenWidth * 0.1125); //72/640
        lp.height = (int)(screenWidth * 0.1219);
        btnClose.setLayoutParams(lp);

        TextView txtNum = (TextView)findViewById(R.id.i_txt_num);
        // At 720 pixels the size is (int)(720 * 0.1326) = 95 px, with right and bottom margins of
        // 43 and 36.
        txtNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(screenWidth * FONT_RATE*3.4 ) );
        lp = (FrameLayout.LayoutParams)txtNum.getLayoutParams();
        lp.setMargins(0, 0, (int)(screenWidth * 0.06),(int)(screenWidth * 0.051));
        txtNum.setLayoutParams(lp);


        ListView listItems = (ListView)findViewById(R.id.i_list_items);
        lp = (FrameLayout.LayoutParams)listItems.getLayoutParams();
        // Top margin of 0.1059 of the width, which is 76 pixels at a width of 720.
        lp.setMargins(0, (int)(screenWidth * 0.1059),0,0);
        listItems.setLayoutParams(lp);

    }
}
