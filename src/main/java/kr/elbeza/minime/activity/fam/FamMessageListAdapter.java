/*
 * Binds group-chat message items to list rows. A row shows the own-message container when the
 * item's sender id equals the user id captured at construction, and the partner container
 * otherwise; partner names and portraits come from the member list of the MessageGroupEnterResultM
 * held by ServiceContainer. A day label appears above the first row and wherever the local
 * calendar day differs from the previous item. Long-pressing message text stores it in
 * PocketColonyDirector.clipboardString and opens a list dialog whose handlers copy that string or
 * ask the activity for a confirmation dialog carrying the message id.
 */
package kr.elbeza.minime.activity.fam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.activity.fam.event.SoftKeyboardShowEvent;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.service.fam.FamGroupChatM;
import kr.elbeza.minime.service.fam.ServiceContainer;
import kr.elbeza.minime.service.fam.resultM.MessageGroupEnterResultM;
import kr.elbeza.minime.service.onetoonetalk.OneToOneTalkM;
import kr.elbeza.minime.utility.ImageCacheManager;
import kr.elbeza.minime.utility.ProfileImgUtil;
import kr.elbeza.minime.view.PortraitView;

import org.greenrobot.eventbus.EventBus;

public class FamMessageListAdapter extends ArrayAdapter<FamGroupChatM.MessageListResultData.Item> {
    private ImageCacheManager iconImageManager;
    /**
     * Set by the constructor's cast, so the adapter must be built with an Activity context;
     * dialogs, the clipboard service and Glide loads all go through it.
     */
    private Activity activity;

    /**
     * Caches a row's child views so that recycled rows skip findViewById; one instance is stored
     * as each row's tag.
     */
    private static class ViewHolder {

        public static final int LAYOUT_RESOURCE_ID = R.layout.fam_fragment_message_list_item;

        public View mMainLayout;
        public TextView datetimeTextView;

        public ViewGroup partnerMessageContainer;
        public PortraitView partnerProfileImageView;
        public TextView partnerNameTextView;
        public TextView partnerCommentTextView;
        public TextView partnerCommentTextViewTime;

        public ViewGroup myMessageContainer;

        public ImageView iconZodiac;
        public PortraitView myProfileImageView;
        public TextView myNameTextView;
        
        public ImageView myiconZodiac;
        public TextView myCommentTextView;
        public TextView myCommentTextViewTime;

        public ViewHolder(View view) {
            mMainLayout  = view.findViewById (R.id.i_lay_message_list_item);
            datetimeTextView    = (TextView) view.findViewById(R.id.datetime_text_view);

            partnerMessageContainer = (ViewGroup) view.findViewById(R.id.partner_message_container);
            partnerProfileImageView = (PortraitView) view.findViewById(R.id.partner_prifile_image_view);
            partnerNameTextView  = (TextView) view.findViewById(R.id.partner_name_text_view);
            partnerCommentTextView = (TextView) view.findViewById(R.id.you_comment_text_view);
            partnerCommentTextViewTime = (TextView) view.findViewById(R.id.you_comment_text_view_time);

            myMessageContainer = (ViewGroup) view.findViewById(R.id.my_message_container);
            myCommentTextView = (TextView) view.findViewById(R.id.my_comment_text_view);
            myCommentTextViewTime = (TextView) view.findViewById(R.id.my_comment_text_view_time);
        }

        /**
         * Rows are recycled, so each bind first hides both message containers and the day label
         * and clears the partner text and portrait; getView then makes exactly one container
         * visible again.
         */
        public void init() {
            datetimeTextView.setVisibility(View.GONE);
            datetimeTextView.setText("");

            partnerMessageContainer.setVisibility(View.GONE);
            partnerProfileImageView.setImageBitmap(null);
            partnerNameTextView.setText("");
            partnerCommentTextView.setText("");

            myMessageContainer.setVisibility(View.GONE);
        }
    }

    private static final String TAG = "FamMessageListAdapter";

    private double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

    private LayoutInflater mLayoutInflater;

    /**
     * Id of the current user, read once in the constructor and compared with each item's mid to
     * decide whether a row is drawn as the user's own message.
     */
    private int mMid;

    public static interface OnMessageLongClickListener {
        void onMesageLongClick(int index, long messageIndex, boolean mine, CharSequence text);
    }

    public static interface OnColonianImageClickListener {
        /**
         * 콜로니안 이미지를 클릭했을 때 불린다.
         *
         * @param friendInfo
         *                  친구정보
         */
        void onColonianImageClickL(OneToOneTalkM.FriendInfo friendInfo);
    }

    public FamMessageListAdapter(Context context, List<FamGroupChatM.MessageListResultData.Item> objects) {
        super(context, 0, objects);

        mLayoutInflater = LayoutInflater.from(context);
        mMid = PocketColonyDirector.getInstance().getMyMid();
        iconImageManager = ImageCacheManager.getInstance();
        activity = (Activity) context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row and its holder when one is given, otherwise inflates a new row
        // and attaches a fresh holder as its tag.
        View retVal = convertView;
        ViewHolder viewHolder = null;

        if (retVal == null) {
            retVal = mLayoutInflater.inflate(ViewHolder.LAYOUT_RESOURCE_ID, null);

            viewHolder = new ViewHolder(retVal);
            retVal.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) retVal.getTag();
        }

        final FamGroupChatM.MessageListResultData.Item messageDetail = this.getItem(position);

        // Null when the member list is absent or has no entry for this sender; the partner branch
        // then falls back to the nickname "default" and star sign 0.
        MessageGroupEnterResultM.Members senderInfo = getMember(messageDetail.mid);

        viewHolder.init();

        /*
         * 채팅 화면에 내 메시지가 보여질 때
         */
        boolean itsMe = (mMid == messageDetail.mid);
        TextView textView = null;

        if (itsMe) {
            viewHolder.myMessageContainer.setVisibility(View.VISIBLE);
            textView = viewHolder.myCommentTextView;
            // The own-message branch sets only the time beside the bubble; no name or portrait is
            // shown for it.
            setPartnerDateTimeText(viewHolder.myCommentTextViewTime, messageDetail.ctime);

        } else {
            viewHolder.partnerMessageContainer.setVisibility(View.VISIBLE);
            textView = viewHolder.partnerCommentTextView;
            setName(viewHolder.partnerNameTextView, false, viewHolder.iconZodiac, senderInfo != null ? senderInfo.nickname : "default", senderInfo != null ? senderInfo.starsignid : 0);
            // The portrait is fitted whole inside its view before the image load starts.
            viewHolder.partnerProfileImageView.portrait.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setProfileImage2(viewHolder.partnerProfileImageView, messageDetail.mid);
            setPartnerDateTimeText(viewHolder.partnerCommentTextViewTime, messageDetail.ctime);
        }

        // Left hidden by init when the day matches the previous item, so same-day messages share
        // one label.
        if (shouldDisplayDatetimeTextView(position)) {
            setDatetimeText(viewHolder.datetimeTextView, messageDetail.ctime);
        }

        // The wrap width scales 380 units of a 640-wide reference screen to the device; on a
        // 1080-pixel-wide screen, 1080 / 640 = 1.6875, and 1.6875 × 380 gives 641 pixels.
        double factor = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;
        int textViewLineBreakWidth = (int) (factor * 380.0);
        // Newlines are inserted at the computed width, so the line breaks come from the helper and
        // not from the TextView's own wrapping.
        textView.setText(
                TextViewHelper.shrinkWithWordUnit(textView, messageDetail.msg, textViewLineBreakWidth));

        final boolean finalItsMeFlag = itsMe;

        // Registered on every bind, replacing the listener left from the row's previous item;
        // returning false leaves the long click unconsumed.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (activity == null) {
                    return false;
                }

                // The dialog's copy item reads this shared field and not the message itself, so it
                // always holds the text of the most recently long-pressed message.
                PocketColonyDirector.getInstance().clipboardString = messageDetail.msg;

                MessageGroupEnterResultM clz = ServiceContainer.getClsStatic(MessageGroupEnterResultM.class);
                // Only the group leader pressing one of their own messages gets the leader item
                // list; every other case, including the leader pressing someone else's message,
                // gets the member list.
                if(clz.leadermid != PocketColonyDirector.getInstance().getMyMid()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips showing the dialog once the activity is already finishing.
                            if (!activity.isFinishing()) {
                                showItemSelectDialogWithMember(messageDetail.msgid);
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                if(finalItsMeFlag) {
                                    showItemSelectDialogWithLeader(messageDetail.msgid);
                                } else {
                                    showItemSelectDialogWithMember(messageDetail.msgid);
                                }
                            }
                        }
                    });
                }
                return false;
            }
        });

        // Also re-set on every bind; a tap anywhere on the row posts SoftKeyboardShowEvent(false)
        // on the default EventBus.
        viewHolder.mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SoftKeyboardShowEvent(false));
            }
        });

        return retVal;
    }

    /**
     * Item positions follow R.array.fam_group_item_select_member: index 0 copies the stored
     * long-pressed text to the clipboard, and index 1 asks the activity to show a removal
     * confirmation that carries msgid. Reordering the array changes which action runs.
     */
    public void showItemSelectDialogWithMember(final long msgid) {
        final Dialog dialog =  createDialogWithItemSelect(R.array.fam_group_item_select_member,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            ClipboardManager clipboardManager =
                                    (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(PocketColonyDirector.getInstance().clipboardString);
                        } else if (i == 1) {
                            activity.showDialog(
                                    AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog.makeBundle("", activity.getString(R.string.fam_group_chat_remove_message),
                                            2, AbstractCommonDialog.POP_REQ_FAM_GROUP_CHAT_MESSAGE_REMOVE, msgid));
                        }
                    }
                });
        // A touch outside the list dismisses it without running any action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Item positions follow R.array.fam_group_item_select_leader: 0 requests the
     * notice-registration confirmation, 1 copies the stored text, and 2 requests the removal
     * confirmation. Both confirmations receive msgid in their bundle.
     */
    public void showItemSelectDialogWithLeader(final long msgid) {
        final Dialog dialog =  createDialogWithItemSelect(R.array.fam_group_item_select_leader,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            activity.showDialog(
                            AbstractCommonDialog.DID_NOTIFICATION,
                            NotificationDialog.makeBundle("", activity.getString(R.string.fam_group_chat_noti_register_dialog),
                                    2, 37685, msgid));
                        } else if (i == 1) {
                            ClipboardManager clipboardManager =
                                    (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(PocketColonyDirector.getInstance().clipboardString);
                        } else if (i == 2) {
                            activity.showDialog(
                                    AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog.makeBundle("", activity.getString(R.string.fam_group_chat_remove_message),
                                            2, AbstractCommonDialog.POP_REQ_FAM_GROUP_CHAT_MESSAGE_REMOVE, msgid));
                        }
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Linear scan of the current group's members that returns the first entry whose mid matches,
     * or null when the list is null or holds no match.
     */
    private MessageGroupEnterResultM.Members getMember(long mid) {
        MessageGroupEnterResultM clz = ServiceContainer.getClsStatic(MessageGroupEnterResultM.class);
        List<MessageGroupEnterResultM.Members> memberslist = clz.members;

        if (memberslist == null) {
            return null;
        }

        ListIterator<MessageGroupEnterResultM.Members> iter = memberslist.listIterator();

        while(iter.hasNext()) {
            MessageGroupEnterResultM.Members member = iter.next();
            if (member.mid == mid) {
                return member;
            }
        }

        return null;
    }

    /**
     * Returns true for the first row and when the previous item is null. Otherwise it compares
     * both timestamps formatted as yyyyMMdd in the default time zone; items at 23:59 and at 00:01
     * the next day give different strings, so the second row gets a label.
     */
    private boolean shouldDisplayDatetimeTextView(int position) {
        if (position == 0) {
            return true;
        }

        FamGroupChatM.MessageListResultData.Item messageDetail = getItem(position);
        FamGroupChatM.MessageListResultData.Item privousMessageDetail = getItem(position - 1);

        if (privousMessageDetail == null) {
            return true;
        }

        CharSequence chatDate = android.text.format.DateFormat.format("yyyyMMdd", messageDetail.ctime);
        CharSequence previousChatDate = android.text.format.DateFormat.format("yyyyMMdd", privousMessageDetail.ctime);

        return ! TextUtils.equals(chatDate, previousChatDate);
    }

    /**
     * Logs the calendar's date and time fields under the tag "hung"; Calendar.MONTH counts from 0,
     * hence the +1.
     */
    private static void dispCalendar(Calendar c) {
        String[] week = {"日曜日", "月曜日", "火曜日", "水曜日", "木曜日", "金曜日", "土曜日"};

        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int date = c.get(Calendar.DAY_OF_MONTH);
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int min = c.get(Calendar.MINUTE);
        final int sec = c.get(Calendar.SECOND);

        Log.d("hung", "unixTime "
                + String.valueOf(year) + "年"
                + String.valueOf(month + 1) + "月"
                + String.valueOf(date) + "日"
                + String.valueOf(hour) + "時"
                + String.valueOf(min) + "分"
                + String.valueOf(sec) + "秒");
    }


    /**
     * Chooses a day label by comparing the time elapsed since the message with the time elapsed
     * since local midnight today.
     */
    private void setDatetimeText(TextView datetimeTextView, long time) {
        Calendar todayCal = Calendar.getInstance();
        // With HOUR at 0 and AM_PM at 0 (AM), the calendar lands on 00:00 of the current local
        // day, which is the base for the day buckets below.
        todayCal.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH));
        todayCal.set(Calendar.HOUR, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.AM_PM, 0);
        dispCalendar(todayCal);
        long dateUnixTime = todayCal.getTimeInMillis();
        Context context = getContext();

        String datetimeString;
        // Both values are in milliseconds. At 15:30, datetime is 15.5 hours. A message sent
        // yesterday at 20:00 is 19.5 hours old, so it falls into the second bucket (19.5 ≤ 15.5 + 24).
        long now = System.currentTimeMillis();
        long datetime = now - dateUnixTime;
        long msgTime = now - time;
        long day = 24L * 60 * 60 * 1000;

        // A timestamp later than now gives a negative age and also lands in the first label;
        // anything sent before 00:00 three days earlier gets the last label.
        if (msgTime <= datetime) {
            datetimeString = "오늘";
        } else if(msgTime <= datetime + day) {
            datetimeString = "어제";
        } else if(msgTime <= datetime + 2 * day) {
            datetimeString = "2일전";
        } else if(msgTime <= datetime + 3 * day) {
            datetimeString = "3일전";
        } else {
            datetimeString = "오래전";
        }
        DateFormat.format(context.getString(R.string.fam_group_chat_datetime_format_oneday), time);

        datetimeTextView.setVisibility(View.VISIBLE);
        datetimeTextView.setText(datetimeString);
    }

    private void setPartnerDateTimeText(TextView datetimeTextView, long time) {
        // Used for both own and partner rows; the pattern comes from the
        // fam_group_chat_datetime_format resource, and the time is formatted in the default time
        // zone.
        String datetimeString = getContext().getString(R.string.fam_group_chat_datetime_format);

        CharSequence csTime = android.text.format.DateFormat.format(datetimeString, time);

        datetimeTextView.setVisibility(View.VISIBLE);
        datetimeTextView.setText(csTime);
    }

    /**
     * The mid is narrowed to int to build the URL, and nothing is loaded once the activity is
     * finishing. Disk and memory caches are both off, so every bind requests the image again, and
     * friend_64px is shown if the load fails.
     */
    private void setProfileImage2(PortraitView profileImageView, long mid) {
        String url = ProfileImgUtil.getUrl((int)mid, "none");

        if (activity.isFinishing()) {
            DebugManager.printLog("Glide Error", "activity was destroyed");
            return;
        }

        Glide.with(activity)
            .load(url)
            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .error(R.drawable.friend_64px)
            .into(profileImageView.portrait);
    }

    /**
     * Same load as setProfileImage2, but into a plain ImageView and with no error image.
     */
    private void setProfileImage(ImageView profileImageView, long mid) {
        if (activity.isFinishing()) {
            DebugManager.printLog("Glide Error", "activity was destroyed");
            return;
        }

        String url = ProfileImgUtil.getUrl((int)mid, "none");
        Glide.with(activity)
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(profileImageView);
    }

    /**
     * Applies the shared talk text colour and the given name to the label.
     */
    private void setName(TextView nameTextView, boolean itsMe, ImageView iconZodiac, String name, int starsignid) {
        nameTextView.setTextColor(getContext().getResources().getColor(R.color.onetoonetalk_text_id));
        nameTextView.setText(name);
    }

    /**
     * Builds a plain list dialog from an array resource; the listener receives the tapped item's
     * index, which each caller maps to its own actions.
     */
    public Dialog createDialogWithItemSelect(int itemids,
                                             DialogInterface.OnClickListener listener) {
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setItems(itemids,listener);
        return adb.create();
    }
}
