/*
 * Lists friends in ReceiveFriendDonaActivity, one row each. A row shows a portrait fetched by the
 * friend's mid, the nickname, and either a receive button or a send button. Buttons carry string
 * tags that encode the action and row position, and the activity's own listeners decode and handle
 * them. An RmpManager tied to the activity window holds the send-button background bitmaps.
 * unloadBitmap drops it, and the next getView recreates it. Sizes follow a 640-pixel reference
 * width.
 */
package kr.elbeza.minime.activity.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.sub.ReceiveFriendDonaActivity;
import kr.elbeza.minime.service.friend.FriendRankingM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.view.PortraitView;

public class ReceiveDonaFriendAdapter extends BaseAdapter {
    private final Activity context;
    private LayoutInflater inflater;
    private ImageCacheManager iconImageManager;
    private FriendRankingM.DonaUserList receiveDonaList;
    /**
     * This holds a ratio, not pixels: screen width / 640, so 1.125 on a 720-pixel screen.
     */
    private double SCR_WIDTH = 0;
    private ReceiveFriendDonaActivity activity;
    /**
     * Set from outside. When true, every row shows the send button as if its dona had already been
     * received.
     */
    public boolean ReceiveAllDone = false;
    private RmpManager rmpManager = null;


    public ReceiveDonaFriendAdapter(Activity a, ImageCacheManager imgCacheManager, ReceiveFriendDonaActivity activity, FriendRankingM.DonaUserList list) {
        this.context = a;
        this.inflater = (LayoutInflater) a.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        this.iconImageManager = imgCacheManager;
        this.receiveDonaList = list;
        this.activity = activity;
        SCR_WIDTH = PC_Variables.getDisplayMetrics(this.activity).screenWidth / 640d;
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        rmpManager = new RmpManager(context, this.activity.getWindow());
    }

    /**
     * Releases the button bitmaps. getView creates a new manager if rows are bound again.
     */
    public void unloadBitmap() {
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
    }

    @Override
    public int getCount() {
        // A missing list or friend list counts as empty.
        if (receiveDonaList == null || receiveDonaList.friendList == null || receiveDonaList.friendList.size() == 0)
            return 0;
        return receiveDonaList.friendList.size();
    }

    @Override
    public Object getItem(int i) {
        // An index outside the list returns null rather than throwing.
        if (receiveDonaList == null || receiveDonaList.friendList == null || receiveDonaList.friendList.size() == 0 || i < 0 || i >= receiveDonaList.friendList.size())
            return null;
        return receiveDonaList.friendList.get(i);
    }

    public void remove(int i) {
        if (receiveDonaList == null || receiveDonaList.friendList == null || receiveDonaList.friendList.size() == 0) {
            return;
        }
        receiveDonaList.friendList.remove(i);
    }

    public void clear() {
        receiveDonaList.friendList.clear();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Covers binding after unloadBitmap has released the manager.
        if (rmpManager == null) {
            rmpManager = new RmpManager(context, activity.getWindow());
        }

        if (view == null) {
            view = inflater.inflate(R.layout.itm_receive_dona_friend, null);
        }

        // Reads friendList directly. A null entry returns the view without rebinding it, so a
        // recycled row keeps its old content.
        final FriendRankingM.FriendItem item = receiveDonaList.friendList.get(position);
        if (item == null)
            return view;

        FrameLayout.LayoutParams layItmParams = null; // 목록아이템 길이
        layItmParams = (FrameLayout.LayoutParams) ((RelativeLayout) view.findViewById(R.id.i_lay_friend)).getLayoutParams();
        // Row height is 16.6% of screen width, for example (int)119.52 = 119 px on 720.
        layItmParams.height = (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.166d); // 목록 아이템 높이 조절
        ((RelativeLayout) (view.findViewById(R.id.i_lay_friend))).setLayoutParams(layItmParams);

        PortraitView iconProfile = (PortraitView) view.findViewById(R.id.i_img_profile);
        iconImageManager.getFromUrl(context, ProfileImgUtil.getUrl(item.mid), iconProfile.getPortraitImageView());

        TextView txtFrom = (TextView) view.findViewById(R.id.i_txt_from);
        txtFrom.setText(item.nickname);
        // Same name size as purchase rows: 0.039 * 1.2 of screen width, 33 px on 720.
        txtFrom.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(context).screenWidth * 0.039d * 1.2d));

        // 이미 도나를 받았거나 모두 받은 경우
        if (item.alreadyReceiveDona || ReceiveAllDone) {

            ((Button) view.findViewById(R.id.i_btn_receive_dona)).setVisibility(View.GONE);
            Button btn = (Button) view.findViewById(R.id.i_btn_send_dona);
            btn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
            // The send button is 78 by 82 reference pixels, 87 by 92 px on 720.
            buttonParams.width = (int) (SCR_WIDTH * 78f);
            buttonParams.height = (int) (SCR_WIDTH * 82f);
            buttonParams.leftMargin = (int) (SCR_WIDTH * 7f);
            btn.setLayoutParams(buttonParams);

            // Type 2 means not yet given and uses the give image. Type 1 means already given. Row
            // 3 not yet given gets the tag "senddona-2-3".
            int giveDonaType = 2;

            if (item.alreadygavedonaflag == false) {
                rmpManager.addBackgroundBitmap(btn, R.drawable.btn_givedona);
                giveDonaType = 2;
            } else {
                rmpManager.addBackgroundBitmap(btn, R.drawable.btn_givendona);
                giveDonaType = 1;
            }

            btn.setTag("senddona-" + giveDonaType + "-" + position);
            btn.setOnClickListener(activity.sendDonaOnClickListener);
        } else {
            Button btn = (Button) view.findViewById(R.id.i_btn_receive_dona);
            btn.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) btn.getLayoutParams();
            // The receive button is 176 by 68 reference pixels. Its tag, such as "item-5", carries
            // the row position for onReceiveDonaClickListener.
            buttonParams.width = (int) (176f * SCR_WIDTH);
            buttonParams.height = (int) (68f * SCR_WIDTH);
            buttonParams.leftMargin = (int) (SCR_WIDTH * 7f);
            btn.setLayoutParams(buttonParams);

            btn.setTag("item-" + position);
            btn.setOnClickListener(activity.onReceiveDonaClickListener);

            ((Button) view.findViewById(R.id.i_btn_send_dona)).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Marks every friend with the matching mid as already given, so the next bind shows the given
     * image and tags the button with type 1.
     */
    public void setPresentDisableMid(int mid) {
        if (receiveDonaList != null && receiveDonaList.friendList != null && receiveDonaList.friendList.size() > 0) {
            for (FriendRankingM.FriendItem item : receiveDonaList.friendList) {
                if (item.mid == mid) {
                    item.alreadygavedonaflag = true;
                }
            }

        }
    }
}
