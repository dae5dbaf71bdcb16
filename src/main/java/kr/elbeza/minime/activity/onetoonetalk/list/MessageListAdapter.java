/*
 * Binds the rows of a one-to-one chat list, one message item per row. Each row's views are cached
 * in a ViewHolder stored as the view's tag, cleared with init and then filled. A message is shown
 * in the user's own text view when the item's mid equals the signed-in mid read at construction;
 * otherwise it goes in the partner container, which shows the partner's name, zodiac and image.
 * Items flagged eu also get an event link image, chosen from the ln string and the startup menu
 * settings; tapping it sends an event id through JNIInterface.set and finishes the host Activity.
 * The partner held in mPartner is shared by all rows and is replaced through setPartner.
 */
package kr.elbeza.minime.activity.onetoonetalk.list;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Locale;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PC_ItemFolderPolicy;
import kr.elbeza.minime.utility.ProfileImgUtil;

/**
 * Item data comes from the list given to the constructor; ArrayAdapter's own add/remove change it
 * and notify the list.
 */
public class MessageListAdapter extends ArrayAdapter<OneToOneTalkM.MessageListResultData.Item> {
    private static final String TAG = MessageListAdapter.class.getSimpleName();

    /**
     * Called on a long press of either side's text, with the partner's mid rather than the
     * sender's, the message's mno, whether the message is the user's own, and the text shown.
     */
    public interface OnMessageLongClickListener {
        void onMesageLongClick(int mid, long mno, boolean myMessage, CharSequence charsequence);
    }

    /**
     * Called when a non-event partner's profile image is tapped, with the current mPartner.
     */
    public interface OnColonianImageClickListener {
        void onColonianImageClickL(OneToOneTalkM.FriendInfo friendInfo);
    }

    private OnMessageLongClickListener mOnMessageLongClickListener;

    private OnColonianImageClickListener mOnColonianImageClickListener;

    private LayoutInflater mLayoutInflater;

    private OneToOneTalkM.FriendInfo mPartner;

    /**
     * Signed-in user's mid, read once in the constructor; each item's mid is compared with it to
     * pick the row side.
     */
    private int mMid;

    /**
     * The constructor's context cast to Activity; it is used for image loading, the isFinishing
     * check and finish.
     */
    private Activity activity;
    private ImageCacheManager iconImageManager;

    //가로 사이즈 변경값
    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        public static final int LAYOUT_RESOURCE_ID = R.layout.fragment_message_list_item;

        public TextView datetimeTextView;
        public ViewGroup partnerMessageContainer;
        public ImageView partnerProfileImageView;
        public TextView partnerNameTextView;
        public TextView partnerCommentTextView; //메시지 텍스트
        public TextView myCommentTextView;
        public ImageView linkFashionEvent; //패션 이벤트 링크 이미지
        public ImageView iconZodiac;

        public ViewHolder(View itemView) {
            datetimeTextView = (TextView)itemView.findViewById(R.id.datetime_text_view);
            partnerMessageContainer = (ViewGroup)itemView.findViewById(R.id.partner_message_container);
            partnerProfileImageView = (ImageView)itemView.findViewById(R.id.partner_prifile_image_view);
            partnerNameTextView = (TextView)itemView.findViewById(R.id.partner_name_text_view);
            partnerCommentTextView = (TextView)itemView.findViewById(R.id.partner_comment_text_view);
            myCommentTextView = (TextView)itemView.findViewById(R.id.my_comment_text_view);
            linkFashionEvent = (ImageView)itemView.findViewById(R.id.link_fashion_event);
            iconZodiac = (ImageView)itemView.findViewById(R.id.icon_zodiac);
        }

        /**
         * Rows are recycled, so every bind starts from this blank state; otherwise a row first
         * used for a partner message could keep its container, name or image when reused for the
         * user's own message.
         */
        public void init() {
            datetimeTextView.setVisibility(View.GONE);
            datetimeTextView.setText("");

            partnerMessageContainer.setVisibility(View.GONE);
            partnerProfileImageView.setImageBitmap(null);
            partnerNameTextView.setText("");
            partnerCommentTextView.setText("");

            myCommentTextView.setVisibility(View.GONE);
            myCommentTextView.setText("");

            linkFashionEvent.setImageBitmap(null);
            iconZodiac.setImageBitmap(null);
        }
    }

    /**
     * The context must be an Activity, because it is cast to one below and a non-Activity context
     * throws ClassCastException.
     */
    public MessageListAdapter(
            Context context,
            List<OneToOneTalkM.MessageListResultData.Item> list,
            OneToOneTalkM.FriendInfo oneToOneUserInfo,
            OnMessageLongClickListener onMessageLongClickListener,
            OnColonianImageClickListener onColonianImageClickListener
    ) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, list);

        mOnMessageLongClickListener = onMessageLongClickListener;
        mOnColonianImageClickListener = onColonianImageClickListener;

        mPartner = oneToOneUserInfo;
        mLayoutInflater = LayoutInflater.from(context);

        mMid = PocketColonyDirector.getInstance().getMyMid();

        iconImageManager = ImageCacheManager.getInstance();
        activity = (Activity)context;
    }

    public void setPartner(OneToOneTalkM.FriendInfo value) {
        mPartner = value;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (view == null) {
            // Inflating with a null parent drops the layout_* attributes of the layout's root
            // view.
            view = mLayoutInflater.inflate(ViewHolder.LAYOUT_RESOURCE_ID, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)view.getTag();
        }

        final OneToOneTalkM.MessageListResultData.Item messageDetail = getItem(position);
        viewHolder.init();

        // For example, with mMid 100 an item whose mid is 100 binds to the user's own text view,
        // and any other mid binds to the partner container.
        final boolean itsMe = (mMid == messageDetail.mid);
        TextView commentTextView;
        if (itsMe) {
            commentTextView = viewHolder.myCommentTextView;

            viewHolder.myCommentTextView.setVisibility(View.VISIBLE);
        }
        else {
            commentTextView = viewHolder.partnerCommentTextView;

            viewHolder.partnerMessageContainer.setVisibility(View.VISIBLE);

            // Name and image come from mPartner, not from the item; the item's eu flag only picks
            // the zodiac style and whether the image is clickable.
            setName(viewHolder.partnerNameTextView, messageDetail.eu, viewHolder.iconZodiac);
            setProfileImage(viewHolder.partnerProfileImageView, messageDetail.eu);
        }

        // setDatetimeText always makes the label visible, so every row shows its own timestamp.
        setDatetimeText(viewHolder.datetimeTextView, messageDetail.ct);

        commentTextView.setText(messageDetail.dt);
        // A final copy lets the anonymous listener read the text that is shown when the press
        // happens.
        final TextView longClickedTextView = commentTextView;
        commentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnMessageLongClickListener == null) {
                    return false;
                }

                // Returning false leaves the long press unconsumed, so other long-click handling
                // on the view can still run.
                mOnMessageLongClickListener.onMesageLongClick((int) mPartner.mid, messageDetail.mno, itsMe, longClickedTextView.getText());

                return false;
            }
        });

        if(messageDetail.eu) { //이벤트 유저인경우
            viewHolder.linkFashionEvent.setVisibility(View.VISIBLE); //이벤트 링크 뷰 노출
            // ln is read as key=value; for example "LN_CQEVT_1=12" splits into arr[0] "LN_CQEVT_1"
            // and arr[1] "12". Without "=", the gray, disabled link is used.
            String stripMsg = messageDetail.ln; // strip message value
            //LN_CQEVT_1 // 코디 퀸 이벤트
            //LN_CQEVT_2 // 코디 퀸 : 플래닛 이벤트

            if (stripMsg.contains("=")) {
                String[] arr = stripMsg.split("=");
                // Keys are matched with contains and in this order, so "LN_CQEVT_10" takes this
                // branch. Keys 1 and 3 check coordievent, and key 2 checks coordieventplanet. A
                // key that matches none of the three sets no image or enabled state in this bind.
                if(arr[0].contains("LN_CQEVT_1")){
                    if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent == true){
                        iconImageManager.findFromLocal(activity, PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page") ,viewHolder.linkFashionEvent,false);
                        viewHolder.linkFashionEvent.setEnabled(true); //링크 활성화
                    }
                    else{
                        iconImageManager.findFromLocal(activity, PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray") ,viewHolder.linkFashionEvent,false);
                        viewHolder.linkFashionEvent.setEnabled(false); //링크 비활성화
                    }
                }else if(arr[0].contains("LN_CQEVT_2")){
                    if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordieventplanet == true){
                        iconImageManager.findFromLocal(activity, PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_pl") ,viewHolder.linkFashionEvent,false);
                        viewHolder.linkFashionEvent.setEnabled(true); //링크 활성화
                    }
                    else{
                        iconImageManager.findFromLocal(activity, PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray") ,viewHolder.linkFashionEvent,false);
                        viewHolder.linkFashionEvent.setEnabled(false); //링크 비활성화
                    }
                }else if(arr[0].contains("LN_CQEVT_3")){
                    if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent == true){
                        iconImageManager.findFromLocal(activity, PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page") ,viewHolder.linkFashionEvent,false);
                        viewHolder.linkFashionEvent.setEnabled(true); //링크 활성화
                    }
                    else{
                        iconImageManager.findFromLocal(activity, PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray") ,viewHolder.linkFashionEvent,false);
                        viewHolder.linkFashionEvent.setEnabled(false); //링크 비활성화
                    }
                }

            }else{
                iconImageManager.findFromLocal(activity, PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray") ,viewHolder.linkFashionEvent,false);
                viewHolder.linkFashionEvent.setEnabled(false); //링크 비활성화
            }

            // Sizes are given for a 640-wide design and scaled by screen width; on a 1080-wide
            // screen the factor is 1.6875, giving 626 by 140 pixels.
            LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, viewHolder.linkFashionEvent, (int)(371*mFactorSW), (int)(83*mFactorSW));
            // A disabled view does not deliver clicks, so this listener only fires while the link
            // image is enabled.
            viewHolder.linkFashionEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is grayed and disabled first so a second tap cannot repeat the
                    // send. arr[1] is inserted unquoted, so "LN_CQEVT_1=12" becomes
                    // {"data":{"eventid":12}}.
                    if(messageDetail.ln.contains("=")){
                        iconImageManager.findFromLocal(activity, PC_ItemFolderPolicy.getImagePathCoordinateQueenStart("btn_visit_page_gray") ,viewHolder.linkFashionEvent,false);
                        viewHolder.linkFashionEvent.setEnabled(false); //링크 비활성화
                        String [] arr = messageDetail.ln.split("=");
                        if(arr[0].contains("LN_CQEVT_1")) {
                            String strSource = "{\"data\":{\"eventid\":" + arr[1] + "}}";
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_RESULTPAGE.value(), strSource);
                        }else if(arr[0].contains("LN_CQEVT_2")) {
                            String strSource = "{\"data\":{\"eventid\":" + arr[1] + "}}";
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANETFEVER_RESULTPAGE.value(), strSource);
                        }else if(arr[0].contains("LN_CQEVT_3")) {
                        }
                        // Runs for every key that contains "=", including LN_CQEVT_3, which sends
                        // nothing.
                        activity.finish(); //채팅창 종료
                    }
                }
            });
        }else{
            viewHolder.linkFashionEvent.setVisibility(View.GONE); //이벤트 링크 뷰  미 노출
        }

        return view;
    }

    /**
     * Removes only the first item whose mno matches, then stops; the list is refreshed whether or
     * not a match was found.
     */
    public void removeItemByMailid(long mailid){
        final int count = getCount();
        for (int i=0; i<count; i++) {
            final OneToOneTalkM.MessageListResultData.Item messageDetail = getItem(i);
            if (messageDetail.mno == mailid) {
                remove(messageDetail);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * True for the first row, when the previous item is null, or when the two items fall on
     * different calendar days in the device time zone; for example, messages at 23:59 and 00:01
     * the next day give different yyyyMMdd labels.
     */
    private boolean shouldDisplayDatetimeTextView(int pos) {
        if (pos == 0) {
            return true;
        }

        OneToOneTalkM.MessageListResultData.Item current = getItem(pos);
        OneToOneTalkM.MessageListResultData.Item previous = getItem(pos - 1);

        if (previous == null) {
            return true;
        }

        String datetimeLabelFormat = "yyyyMMdd";
        CharSequence currentDatetimeLabel = DateFormat.format(datetimeLabelFormat, current.ct);
        CharSequence previousDatetimeLabel = DateFormat.format(datetimeLabelFormat, previous.ct);

        return !TextUtils.equals(currentDatetimeLabel, previousDatetimeLabel);
    }

    /**
     * The pattern comes from a string resource, so the label's layout can change by locale.
     */
    private void setDatetimeText(TextView textView, long datetimeMillis) {
        Context context = getContext();
        String format = context.getString(R.string.onetoonetalk_talkroom_datetime_format);
        CharSequence datetimeLabel = DateFormat.format(format, datetimeMillis);
        textView.setVisibility(View.VISIBLE);
        textView.setText(datetimeLabel);
    }

    /**
     * Picks the image source from the partner. The user's own mid uses the cached own-profile
     * image, a retired partner gets a fixed drawable, and anyone else is loaded by Glide with
     * memory and disk caching off, so each bind fetches it again.
     */
    private void setProfileImage(final ImageView profileImageView, boolean isEvent) {
        if (mPartner != null) {
            int myMid = PocketColonyDirector.getInstance().getMyMid();
            if (mPartner.mid == myMid) {
                iconImageManager.getMyProfileImage(activity, "body", profileImageView);
            }
            else if (mPartner.isRetired()) {
                profileImageView.setImageResource(R.drawable.ico_na_body);
            }
            else {
                // Skips the Glide load while the Activity is finishing, so no request is started
                // for an Activity that is going away.
                if(!activity.isFinishing()) {
                    String url = ProfileImgUtil.getUrl((int) mPartner.mid, "body");
                    Glide.with(activity)
                            .load(url)
                            .centerInside()
                            .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(profileImageView);
                }
            }
            // 이벤트 유저 아닌 경우에만 클릭 처리 하게 한다
            if(isEvent == false) {
                // The image click listener from the constructor is called without a null check, so
                // it must be non-null whenever a non-event partner is shown.
                profileImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnColonianImageClickListener.onColonianImageClickL(mPartner);
                    }
                });
            } else {
                // The listener is cleared explicitly because a recycled row may still hold the one
                // set for a non-event partner.
                profileImageView.setOnClickListener(null);
                profileImageView.setClickable(false);
            }
        }
    }

    /**
     * A retired partner is shown with the placeholder name, the retired color and zodiac 0, which
     * replace the nickname, the normal color and starsignid.
     */
    private void setName(TextView textView, boolean isEvent, ImageView zodiacImageView) {
        if (mPartner != null) {
            Context context = getContext();
            Resources resources = context.getResources();
            String name = mPartner.nickname;
            int textColor = resources.getColor(R.color.onetoonetalk_text_id);
            int zodiacId = mPartner.starsignid;

            if (mPartner.isRetired()) {
                name = context.getString(R.string.onetoonetalk_retired_user_name);
                textColor = resources.getColor(R.color.onetoonetalk_text_id_retired);

                zodiacId = 0; // 빈 판정
            }

            textView.setTextColor(textColor);
            textView.setText(name); // 닉네임 변수 사용

            String packageName = context.getPackageName();
            if(isEvent == false) {
                // For example, starsignid 5 gives "ico_const_small_05" and a retired partner gives
                // "ico_const_small_00". Locale.US keeps the digits ASCII, and getIdentifier
                // returns 0 for an unknown name, which sets no drawable.
                String zodiacResourceName = String.format(Locale.US, "ico_const_small_%1$02d", zodiacId);
                int zodiacDrawableId = resources.getIdentifier(zodiacResourceName, "drawable", packageName);
                textView.setCompoundDrawablesWithIntrinsicBounds(zodiacDrawableId, 0, 0, 0);
                // Non-event partners show the zodiac icon beside the name, so the separate zodiac
                // view is hidden.
                zodiacImageView.setVisibility(View.GONE);
            }else{
                // Event partners show the separate zodiac view, sized for a 640-wide design,
                // instead of the icon beside the name.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                zodiacImageView.setVisibility(View.VISIBLE);
                LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, zodiacImageView, (int)(48*mFactorSW), (int)(48*mFactorSW));
            }
        }
    }
}
