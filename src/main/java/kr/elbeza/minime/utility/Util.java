/*
 * Static helpers for an Android app: a network check that redirects to a connection screen,
 * builders for support-mail intents, device and OS description strings, intents for a messenger
 * and the app market, a server maintenance check, and SDK-version tests. The inquiry builders
 * follow one path: each gathers locale, time zone, model, OS and device-id text into a body, then
 * passes title and body to getInquiryMailIntent, which wraps them in a mailto intent for the
 * support address resource. checkMaintenance runs a StartUpThread whose default listener writes
 * the static mtncYn and mtncMsg fields before deciding whether to show the maintenance screen.
 */
package kr.elbeza.minime.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Patterns;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.MaintenanceActivity;
import kr.elbeza.minime.activity.sub.ConnectCheckActivity;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.service.startup.MaintenanceM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.service.userinfo.ProfileM;

public class Util {

    /**
     * Whether the latest maintenance check reported maintenance; written only by the default
     * listener inside checkMaintenance.
     */
    static private boolean mtncYn;
    /**
     * Message shown on the maintenance screen; left unchanged when a check returns no result data,
     * so an earlier message can remain.
     */
    static private String mtncMsg;

    /**
     * 네트워크 상태 확인
     * 
     * @return
     */
    public static boolean checkNetworkStatus(Context context) {
        // Passes false, so the connection screen gets no "ba_network" extra.
        return checkNetworkStatus(context, false);
    }

    /**
     * 네트워크 상태 확인
     * 
     * @param baNetwork 현재 Activity가 네트워크 연결이 필요한 Activity인지 여부
     * @return 연결되어있으면 true, 아니면 false
     */
    public static boolean checkNetworkStatus(Context context, boolean baNetwork) {
        boolean connected = true;

        // When connected, nothing is launched and true is returned; otherwise the connection
        // screen is started and false is returned either way.
        if (!CommonServiceLocator.getInstance().isNetworkConnected()) {
            Intent intent = new Intent(context, ConnectCheckActivity.class);
            if (baNetwork) {
                // The extra is only added when true, so the receiving screen sees it as absent
                // rather than false.
                intent.putExtra("ba_network", baNetwork);
            }
            // Single-top and reorder flags make repeated failed checks bring the existing
            // connection screen forward instead of stacking new copies.
            addActivityFlagForSingleActivity(intent);

            // A failure to start the screen is only printed; the method still reports not
            // connected.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connected = false;
        }

        return connected;
    }

    /**
     * Runs cat on /proc/cpuinfo and reads its output in 1024-byte chunks, echoing each chunk to
     * standard output and appending it to the result. On IOException it returns whatever was read
     * so far, which is empty if the process could not start.
     */
    public static String ReadCPUinfo() {
        ProcessBuilder cmd;
        String result = "";

        try {
            String[] args = {
                    "/system/bin/cat", "/proc/cpuinfo"
            };
            cmd = new ProcessBuilder(args);
            java.lang.Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[1024];
            int count;
            while ((count = in.read(re)) != -1) {
                System.out.println(new String(re, 0, count));
                // Each chunk is decoded on its own with the default charset before it is appended.
                result = result + new String(re, 0, count);
            }
            in.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Adds the flags that keep the launched Activity from being stacked more than once.
     */
    public static void addActivityFlagForSingleActivity(Intent intent) {
        // Activity 한번만 설정
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * getDeviceInfo() 함수를 불러오는 것이고, 기기의 Mac Address가 ucid와 다를 경우 ucid에 mac address를 붙인 문자열을 가져오는
     * 메소드 입니다.
     * 
     * @return
     */
    private static String getDeviceIdForInquire() {
        // Starts from the ucid returned by getDeviceInfo.
        String deviceInfo = getDeviceInfo();
        try {
            String macAddress = CommonServiceLocator.getInstance().getMacAddress();
            // The MAC is appended on a new indented line only when it is non-empty and differs
            // from the ucid; for example ucid "A" and MAC "B" give "A\n        B". Any exception
            // from the lookup leaves the plain ucid.
            if (macAddress != null && !"".equals(macAddress) && !macAddress.equals(deviceInfo)) {
                StringBuffer sb = new StringBuffer();
                sb.append(deviceInfo).append("\n        ").append(macAddress);

                deviceInfo = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    public static Intent getLoginInquiryMailIntent(String lURL) {

        Resources res = CommonServiceLocator.getInstance().getApplication().getResources();

        /** 전달받은 URL을 제목에 붙인다. */
        String title = res.getString(R.string.f_inquiry_mail_title, "", CommonServiceLocator.getInstance()
                .getAppInfo().versionName, lURL);

        String deviceId = getDeviceIdForInquire();

        Locale locale = Locale.getDefault();
        TimeZone tz = TimeZone.getDefault();
        String country = locale.getDisplayCountry();
        String language = locale.getDisplayLanguage();
        String timezoneID = tz.getID();

        StringBuffer sb = new StringBuffer();
        // In this body the name, code and email labels carry no user values; the email line shows
        // the unregistered text. Several blank lines are left for the user's own text before the
        // system-info footer.
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n")
                .append(res.getString(R.string.l_inquiry_mail_body_header)).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_colonianname_h2)).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_colonianname_h3)).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_lemail_h3)).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_email_nonregist)).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_location)).append(country).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_language)).append(language).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_timezone)).append(timezoneID).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_receive_info)).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_content_h4)).append("\n\n\n\n\n")
                .append("------------------------------------\n")
                .append(res.getString(R.string.m_inquiry_mail_body_content_f1)).append("\n\n")
                .append(res.getString(R.string.f_inquiry_mail_body_system_model_f2, getAndroidModelName())).append("\n")
                .append(res.getString(R.string.f_inquiry_mail_body_system_os_f3, getAndroidSystemName())).append("\n")
                .append(res.getString(R.string.f_inquiry_mail_body_user_info_f4, deviceId)).append("\n\n")
                .append(res.getString(R.string.l_inquiry_mail_body_footer));

        String content = sb.toString();

        return getInquiryMailIntent(title, content);
    }

    public static Intent getSettingInquiryMailIntent(String sURL, String notiURL, boolean nonLogin) {

        Resources res = CommonServiceLocator.getInstance().getApplication().getResources();

        /** 현재 스테이지 정보와 전달받은 URL을 제목에 붙인다. */

        String title = res.getString(
                R.string.f_inquiry_mail_title,
                PocketColonyDirector.getInstance().getCurrentStageSign(),
                CommonServiceLocator.getInstance().getAppInfo().versionName,
                notiURL);

        String user_email = "";
        // The address counts as unregistered when it is null, empty or ends with a fixed domain
        // suffix; with nonLogin an extra info line is appended to that text.
        if (sURL == null || "".equals(sURL) || sURL.endsWith("@company.example")) {
            user_email = res.getString(R.string.l_inquiry_mail_body_email_nonregist);
            if (nonLogin) {
                user_email = user_email + "\n" + res.getString(R.string.l_inquiry_mail_body_openid_info);
            }
        } else {
            user_email = sURL;
        }

        String deviceId = getDeviceIdForInquire();

        Locale locale = Locale.getDefault();
        TimeZone tz = TimeZone.getDefault();
        String country = locale.getDisplayCountry();
        String language = locale.getDisplayLanguage();
        String timezoneID = tz.getID();
        String userName = "";
        String userCode = "";

        // The profile may be null, in which case the name and code stay empty strings.
        ProfileM userProfile = PocketColonyDirector.getInstance().getMyUserProfile();

        if (userProfile != null) {
            userName = userProfile.nickname;
            userCode = userProfile.invitecode;
        }

        StringBuffer sb = new StringBuffer();
        // Unlike the login variant, the header is framed on both sides, and the profile name, code
        // and email are filled in.
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n")
                .append(res.getString(R.string.l_inquiry_mail_body_header)).append("\n")
                .append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n")
                .append(res.getString(R.string.l_inquiry_mail_body_colonianname_h2)).append(userName).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_colonianname_h3)).append(userCode).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_lemail_h3)).append(user_email).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_location)).append(country).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_language)).append(language).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_timezone)).append(timezoneID).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_receive_info)).append("\n")
                .append(res.getString(R.string.l_inquiry_mail_body_content_h4)).append("\n\n\n\n\n")
                .append("------------------------------------\n")
                .append(res.getString(R.string.m_inquiry_mail_body_content_f1)).append("\n\n")
                .append(res.getString(R.string.f_inquiry_mail_body_system_model_f2, getAndroidModelName())).append("\n")
                .append(res.getString(R.string.f_inquiry_mail_body_system_os_f3, getAndroidSystemName())).append("\n")
                .append(res.getString(R.string.f_inquiry_mail_body_user_info_f4, deviceId)).append("\n\n")
                .append(res.getString(R.string.l_inquiry_mail_body_footer));

        String content = sb.toString();

        return getInquiryMailIntent(title, content);
    }

    /**
     * request 헤더에 오류가 있는 사용자(NR) 용 임시 문의 메일 intent
     * 
     * @return
     */
    public static Intent getReqHeaderErrorNRUserInquiryMailIntent() {

        Resources res = CommonServiceLocator.getInstance().getApplication().getResources();

        /* title */
        String title = res.getString(R.string.f_inquiry_mail_title,
                "",
                CommonServiceLocator.getInstance().getAppInfo().versionName, "");

        /* contents */
        String content = res.getString(R.string.f_reqH_err_nruser_inquiry_mail_content,
                res.getString(R.string.l_inquiry_mail_body_email_nonregist2),
                res.getString(R.string.l_inquiry_mail_body_email_nonregist2),
                getUserDefaultEmail(),
                getAndroidModelName(),
                getAndroidSystemName(),
                Util.getDeviceInfo());

        return getInquiryMailIntent(title, content);
    }

    /**
     * Gets the intent for sending email to the support inbox.
     * 
     * @param title Subject of the Email
     * @param content body of the Email
     * @return The Intent
     */
    public static Intent getInquiryMailIntent(String title, String content) {

        Resources res = CommonServiceLocator.getInstance().getApplication().getResources();

        // The recipient comes from the INQUIRY_TO string resource.
        return getMailIntent(res.getString(R.string.INQUIRY_TO), title, content);
    }

    /**
     * Gets the intent for sending email to a Email address.
     * 
     * @param address The recipient email address
     * @param title Subject of the Email
     * @param content body of the Email
     * @return The Intent
     */
    public static Intent getMailIntent(String address, String title, String content) {
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps; subject and body
        // travel as extras.
        Uri with = Uri.parse("mailto:" + address);
        Intent intent = new Intent(Intent.ACTION_SENDTO, with);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        return intent;
    }

    public static String getAndroidModelName() {
        // For example model "X1" and product "x1p" give "X1 (x1p)".
        return String.format(Locale.getDefault(), "%s (%s)",
                PC_Variables.SystemInfo.DEVICE_MODEL, PC_Variables.SystemInfo.DEVICE_PRODUCT);
    }

    public static String getAndroidSystemName() {
        // The %d slot needs an integer-typed API code, or String.format throws
        // IllegalFormatConversionException.
        return String.format(Locale.getDefault(), "Android : %s(%d) / Kernal : %s (%s)",
                PC_Variables.SystemInfo.ANDROID_SDK_VERSION,
                PC_Variables.SystemInfo.ADNROID_SDK_API_CODE,
                PC_Variables.SystemInfo.KERNAL_VERSION,
                PC_Variables.SystemInfo.BUILD_NO);
    }

    /**
     * 디바이스 기기 정보 하나로 통합
     */
    public static String getDeviceInfo() {
        return CommonServiceLocator.getInstance().getUcid();
    }

    /**
     * 기기에 등록된 계정 중 첫번째 계정이 이메일 형식이면 기본 이메일로 사용함. 없으면 빈 문자열.
     * 
     * @return
     */
    public static String getUserDefaultEmail() {
        String possibleEmail = "";
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // Only the first account returned is checked; if its name is not an email address, the
        // result stays empty even when a later account would match.
        Account[] emails = AccountManager.get(CommonServiceLocator.getInstance().getApplication()).getAccounts();

        if (emails != null && emails.length > 0) {
            Account account = emails[0];
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
            }
        }
        DebugManager.printLog("tester / getMailAddr : " + possibleEmail);
        return possibleEmail;
    }

    /**
     * Line Invite
     * 
     * @return
     */
    public static boolean inviteViaLine(Context c, String txt) {
        boolean result = false;
        // create intent with data url
        Intent lineIntent = new Intent();
        lineIntent.setData(Uri.parse("line://msg/text/" + txt));
        // NEW_TASK lets a non-Activity context start this intent.
        lineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // start line
        try {
            c.startActivity(lineIntent);
            result = true;
        } catch (ActivityNotFoundException e) {
            result = false;
        }
        return result;
    }

    public static void goToLineMarketPage(Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=jp.naver.line.android"));
        // Not wrapped in a try, so an ActivityNotFoundException reaches the caller when no market
        // app is installed.
        c.startActivity(i);
    }

    public static void goToReviewPage(Context c) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + "jp.elbeza.pocketcolony"));
        c.startActivity(i);

        // Saved only after startActivity returns; if it throws, the flag is never set.
        ResourcesUtil.saveBoolPreference("pk_is_reviewd", true);
    }

    public static void checkMaintenance(final Activity activity, PocketColonyCompleteListener listener) {

        DebugManager.printLog("MyLog", "StartUpThread PRC is Called in checkMaintenance // MODULE = /maintenance.android.txt");
        StartUpThread stup = new StartUpThread("/maintenance.android.txt");

        PocketColonyCompleteListener actionListener = new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(JsonResultModel jResult) {

                DebugManager.printLog("------------- checkMaintenance onCompleteAction ----------------");

                // The cast requires the thread's result data to be a MaintenanceM or null.
                MaintenanceM resultDatas = (MaintenanceM) jResult.getResultData();

                if (resultDatas != null) {
                    mtncYn = resultDatas.success;
                    // A non-empty HTML message is preferred over the plain one.
                    if (resultDatas.messagehtml != null && !"".equals(resultDatas.messagehtml)) {
                        mtncMsg = resultDatas.messagehtml;
                    } else {
                        mtncMsg = resultDatas.message;
                    }
                } else {
                    // Missing data is treated as no maintenance.
                    mtncYn = false;
                }
                // Saved before branching, so "pk_now_maintenance" reflects every check that
                // completes through this listener.
                ResourcesUtil.saveBoolPreference("pk_now_maintenance", mtncYn);

                if (mtncYn) {
                    // 서버가 점검중인 상태 입니다. 사용자에게 메시지로 알려줍니다.
                    Intent intent = new Intent(activity, MaintenanceActivity.class);
                    intent.putExtra("ba_mtnc_msg", mtncMsg);
                    // Activity 한번만 설정
                    Util.addActivityFlagForSingleActivity(intent);
                    activity.startActivity(intent);
                    // Finishes the calling screen and broadcasts "activity_finish" so listening
                    // screens can close as well, leaving the maintenance screen on top.
                    activity.finish();
                    activity.sendBroadcast(new Intent("activity_finish"));
                }
            }
        };

        // A caller-supplied listener fully replaces the default one, so with it none of the
        // fields, the preference or the maintenance screen are handled here.
        stup.setCompleteListener(listener != null ? listener : actionListener);
        stup.start();
    }

    /**
     * Returns true if the SDK is running on Android 5.0 (API 21, LOLLIPOP) or higher.
     */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true if the SDK is running on Android 3.0 (API 11, HONEYCOMB) or higher.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Returns true if the SDK is running on Android 3.1 (API 12, HONEYCOMB_MR1) or higher.
     */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Returns true if the SDK is running on Android 4.1 (API 16, JELLY_BEAN) or higher.
     */
    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Returns true if the SDK is running on Android 4.4 (API 19, KITKAT) or higher.
     */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
