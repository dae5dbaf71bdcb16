package kr.elbeza.minime.activity.avatar;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.PC_Variables;
import kr.elbeza.minime.R;
import kr.elbeza.minime.activity.LoadingActivity;
import kr.elbeza.minime.activity.SigninupActivity;
import kr.elbeza.minime.activity.dialog.AbstractCommonDialog;
import kr.elbeza.minime.activity.dialog.NotificationDialog;
import kr.elbeza.minime.common.PocketColonyDirector;
import kr.elbeza.minime.common.PocketColonyListener;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.ReqHeaderCompleteListener;
import kr.elbeza.minime.common.util.CommonServiceLocator;
import kr.elbeza.minime.common.util.CommonUtil;
import kr.elbeza.minime.common.util.DateUtil;
import kr.elbeza.minime.service.startup.StartUpAuthM;
import kr.elbeza.minime.service.startup.StartUpThread;
import kr.elbeza.minime.service.user.OfferListM;
import kr.elbeza.minime.service.user.RegistUserM;
import kr.elbeza.minime.service.user.UserThread;
import kr.elbeza.minime.utility.ErrorMessageUtil;
import kr.elbeza.minime.utility.LayoutUtil;
import kr.elbeza.minime.utility.PermissionUtil;
import kr.elbeza.minime.utility.ResourcesUtil;
import kr.elbeza.minime.utility.RmpManager;
import kr.elbeza.minime.utility.SoundEffectManager;
import kr.elbeza.minime.utility.StringUtil;
import kr.elbeza.minime.utility.TimeUtil;
import kr.elbeza.minime.utility.Util;
import kr.elbeza.minime.view.CCNEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectColonianUIHandler extends AbstractBaseUIHandler {
	// RMP 매니저
    private RmpManager rmpManager = null;

    /**
     * Push token from Firebase, filled asynchronously by the success listener set up in
     * initScreen. Until that callback runs it is null, and doRegistration and StartUpAuth each
     * send whatever it holds at the moment they build their request.
     */
    private String deviceToken;

    /**
     * Sign ids run from 1 to 12 in the same order as starsignDrawableId and starsignStringId.
     * setConstallationInfo and selectBirthday subtract one to index those arrays, so an id has to
     * stay within 1..12.
     */
    private static int STAR_SIGN_ID_GOAT = 1;

    private static int STAR_SIGN_ID_JUG = 2;

    private static int STAR_SIGN_ID_FISH = 3;

    private static int STAR_SIGN_ID_SHEEP = 4;

    private static int STAR_SIGN_ID_OX = 5;

    private static int STAR_SIGN_ID_TWIN = 6;

    private static int STAR_SIGN_ID_CRAB = 7;

    private static int STAR_SIGN_ID_LION = 8;

    private static int STAR_SIGN_ID_VIRGIN = 9;

    private static int STAR_SIGN_ID_SCALES = 10;

    private static int STAR_SIGN_ID_SCORPION = 11;

    private static int STAR_SIGN_ID_ARCHER = 12;
    /**
     * TextView starsignNameTxt
     */
    private TextView starsignNameTxt;

    /**
     * ImageView starsignImage
     */
    private ImageView starsignImg;

    /**
     * Drawable ids for the twelve signs, indexed by sign id minus one; filled in _initUIStarSign
     * and kept in step with starsignStringId.
     */
    private int[] starsignDrawableId;

    /**
     * Name string ids for the twelve signs, with the same order and indexing as
     * starsignDrawableId; selectBirthday also reads it for the confirmation text.
     */
    private int[] starsignStringId;

    /**
     * The picked birthday and the one value every picker path edits. setConstallationInfo may
     * replace it with a fresh Calendar set to the current moment when it runs past today, so a
     * reference held elsewhere can go stale.
     */
    private Calendar currentCal;

    /**
     * Year edit; its filter updates the calendar only when the fourth digit is typed.
     */
    private CCNEditText yearEdt;

    /**
     * Month edit; its filter applies each typed digit at once, clamped by validateMonth.
     */
    private CCNEditText monthEdt;

    /**
     * Day edit; its filter clamps each typed value to the length of the selected month.
     */
    private CCNEditText dayEdt;

    /**
     * Line limit applied through setMaxLines to the year edit only.
     */
    private static int MAX_DATE_LINE_CNT = 1;

    /**
     * Length limit for the month and day edits, and also the bound below which their filters still
     * react to a typed digit.
     */
    private static int MAX_DATE_CNT = 2;

    /**
     * Length limit for the year edit. The year filter acts when the text already holds one
     * character less than this, which is when the fourth digit arrives.
     */
    private static int MAX_YEAR_CNT = 4;

    // 가입 정보
    private PocketColonyDirector.Registration registrationInfo;

    /**
     * The repeat task started by the last long press; ACTION_UP on any picker button cancels it.
     */
    private ContinuouslyUp upper;

    /**
     * Allows a new ContinuouslyUp only when none was started since the last ACTION_UP, so holding
     * one button cannot stack several tasks.
     */
    private boolean isCanExecute = true;

    /**
     * Set when doRegistration sends its request. It stays set on success and is cleared on its
     * failure path and by the login and startup callbacks, so a second confirm cannot post the
     * registration twice.
     */
    private boolean isRegistering = false;

    /**
     * Year last applied to currentCal, 0 before init. validateMonth and validateDay compare it
     * with the current year, so it has to be updated before they are called.
     */
    private int selectedYear;

    /**
     * Month last applied, 1-based unlike the 0-based Calendar.MONTH. validateDay compares it with
     * the current month, and the day filter sets its calendar to one less than it.
     */
    private int selectedMonth;

    /**
     * Day of month last applied; setYMD and setConstallationInfo copy it from currentCal.
     */
    private int selectedDay;

    /**
     * UI초기화 메쏘드
     * 
     * @methodName _initUIStarSign
     */
    private void _initUIStarSign() {
        // Caches the director's registration record. setConstallationInfo writes the sign and
        // birthday through this reference, while the nickname and set number are written through
        // the director directly.
        registrationInfo = PocketColonyDirector.getInstance().registInfo;

        // Both arrays list the twelve signs in sign id order, so entry i belongs to sign id i + 1.
        starsignDrawableId = new int[] { R.drawable.ico_starsign_1,
                R.drawable.ico_starsign_2,
                R.drawable.ico_starsign_3, R.drawable.ico_starsign_4,
                R.drawable.ico_starsign_5,
                R.drawable.ico_starsign_6, R.drawable.ico_starsign_7,
                R.drawable.ico_starsign_8,
                R.drawable.ico_starsign_9, R.drawable.ico_starsign_10,
                R.drawable.ico_starsign_11,
                R.drawable.ico_starsign_12 };
        starsignStringId = new int[] { R.string.l_starsign_name_1,
                R.string.l_starsign_name_2,
                R.string.l_starsign_name_3,
                R.string.l_starsign_name_4, R.string.l_starsign_name_5,
                R.string.l_starsign_name_6,
                R.string.l_starsign_name_7,
                R.string.l_starsign_name_8, R.string.l_starsign_name_9,
                R.string.l_starsign_name_10,
                R.string.l_starsign_name_11,
                R.string.l_starsign_name_12 };

        starsignNameTxt = (TextView) this
                .findViewById(R.id.i_txt_starsign_name);
        starsignImg = (ImageView) findViewById(R.id.i_img_starsign);

        // Shared filter from StringUtil, placed last in the filter list of every date edit.
        InputFilter lineFeedFilter = StringUtil.getTextViewLineFeedDisableFilter();

        final InputFilter.LengthFilter lenghFilter = new InputFilter.LengthFilter(
                MAX_YEAR_CNT);

        // Year digits are applied only when the edit already holds three characters and a digit
        // arrives. dest and source are joined in that order, clamped by validateYear and stored.
        // Example: dest 195 and source 0 give 1950, which is kept, while 185 and 0 give 1850,
        // which becomes 1900. Returning null lets the typed text through unchanged, so the edit
        // can show a value other than the stored one until settingTextView rewrites it.
        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                // Text set by setText reaches the filters with an empty dest, so this check also
                // keeps setYMD and settingYear2 from re-entering the year logic.
                if (dest.length() == MAX_YEAR_CNT - 1 && source.length() > 0) {
                    if (Character.isDigit(source.charAt(start))) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(dest);
                        sb.append(source);

                        int tmp = Integer.parseInt(sb.toString());

                        // year 검사
                        tmp = validateYear(tmp);

                        selectedYear = tmp;
                        // After the year changes, the stored day may exceed the new month length,
                        // for example a 29 in February once a non-leap year is typed. The day is
                        // then cut to the month's actual maximum and the sign recomputed; when no
                        // cut is needed, setConstallationInfo is not called here.
                        currentCal.set(Calendar.YEAR, tmp);

                        // 일수 조정
                        if (Integer.parseInt(dayEdt.getText().toString()) > currentCal
                                .getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            tmp = currentCal
                                    .getActualMaximum(Calendar.DAY_OF_MONTH);
                            selectedDay = tmp;
                            currentCal.set(Calendar.DAY_OF_MONTH, tmp);
                            setConstallationInfo();
                        }
                    }
                }

                return null;
            }
        };
        yearEdt = (CCNEditText) this.findViewById(R.id.i_img_picker_mid_year);
        yearEdt.setMaxLines(MAX_DATE_LINE_CNT);
        // Filters run in array order, each on the previous one's output. The custom filter returns
        // null, so the length filter still sees the original input and caps the edit at four
        // characters.
        yearEdt.setFilters(new InputFilter[] { filter, lenghFilter,
                lineFeedFilter });
        // Done, focus loss and the back key all commit the typed text through settingTextView.
        yearEdt.setOnEditorActionListener(mEditorActionListener);
        yearEdt.setOnFocusChangeListener(mFocusChangeListener);
        yearEdt.setOnBackKeyListener(mBackKeyListener);

        final InputFilter.LengthFilter dateFilter = new InputFilter.LengthFilter(
                MAX_DATE_CNT);

        // Month digits are applied at once while the edit holds fewer than two characters. dest
        // plus source is parsed, clamped by validateMonth and written to currentCal as a 0-based
        // month. Typing 1 then 3 applies month 1, then 13, which becomes 12, or becomes the
        // current month when selectedYear is this year.
        InputFilter monthFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                if (dest.length() >= 0 && dest.length() < MAX_DATE_CNT
                        && source.length() > 0) {
                    if (Character.isDigit(source.charAt(start))) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(dest);
                        sb.append(source);

                        int tmp = Integer.parseInt(sb.toString());

                        // month 검사
                        tmp = validateMonth(tmp);

                        selectedMonth = tmp;
                        currentCal.set(Calendar.MONTH, tmp - 1);
                        setConstallationInfo();
                    }
                }

                return null;
            }
        };
        monthEdt = (CCNEditText) this.findViewById(R.id.i_img_picker_mid_month);
        monthEdt.setFilters(new InputFilter[] { monthFilter, dateFilter,
                lineFeedFilter });
        monthEdt.setOnEditorActionListener(mEditorActionListener);
        monthEdt.setOnFocusChangeListener(mFocusChangeListener);
        monthEdt.setOnBackKeyListener(mBackKeyListener);

        // Day digits are clamped against a fresh Calendar set to the selected year and month,
        // which keeps the current year or month while the matching field is still 0. The bound is
        // therefore that month's real length: with selectedYear 2000 and selectedMonth 2, typing 3
        // then 1 stores 3, then 31, which becomes 29.
        InputFilter dayFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start,
                    int end, Spanned dest, int dstart, int dend) {
                if (dest.length() >= 0 && dest.length() < MAX_DATE_CNT
                        && source.length() > 0) {
                    if (Character.isDigit(source.charAt(start))) {
                        StringBuffer sb = new StringBuffer();
                        sb.append(dest);
                        sb.append(source);

                        int tmp = Integer.parseInt(sb.toString());

                        Calendar cal = Calendar.getInstance();

                        if (selectedYear != 0) {
                            cal.set(Calendar.YEAR, selectedYear);
                        }

                        if (selectedMonth != 0) {

                            cal.set(Calendar.MONTH, selectedMonth - 1);
                        }

                        if (tmp < 1) {
                            tmp = 1;
                        } else if (tmp > cal
                                .getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            tmp = cal
                                    .getActualMaximum(Calendar.DAY_OF_MONTH);
                        }

                        selectedDay = tmp;
                        currentCal.set(Calendar.DAY_OF_MONTH, tmp);
                        setConstallationInfo();
                    }
                }

                return null;
            }
        };
        dayEdt = (CCNEditText) this.findViewById(R.id.i_img_picker_mid_day);
        dayEdt.setFilters(new InputFilter[] { dayFilter, dateFilter,
                lineFeedFilter });
        dayEdt.setOnEditorActionListener(mEditorActionListener);
        dayEdt.setOnFocusChangeListener(mFocusChangeListener);
        dayEdt.setOnBackKeyListener(mBackKeyListener);

        // Starts the picker fifteen years before the current date, keeping today's month and day.
        // setConstallationInfo then fills selectedYear, selectedMonth and selectedDay, which the
        // next steps write into the edits.
        currentCal = Calendar.getInstance();
        int year = currentCal.get(Calendar.YEAR);
        currentCal.set(Calendar.YEAR, year-15);
        setConstallationInfo();

        // The cursor goes after the year so typed digits append, which matches the year filter
        // joining dest and source in that order.
        yearEdt.setText(selectedYear + "");
        yearEdt.setSelection(yearEdt.length());
        monthEdt.setText(selectedMonth + "");
        dayEdt.setText(selectedDay + "");

        final Button topDayBtn = (Button) this
                .findViewById(R.id.i_btn_picker_top_day);
        Button botDayBtn = (Button) this
                .findViewById(R.id.i_btn_picker_btm_day);
        final Button topMonthBtn = (Button) this
                .findViewById(R.id.i_btn_picker_top_month);
        Button botMonthBtn = (Button) this
                .findViewById(R.id.i_btn_picker_btm_month);
        final Button topYearBtn = (Button) this
                .findViewById(R.id.i_btn_picker_top_year);
        Button botYearBtn = (Button) this
                .findViewById(R.id.i_btn_picker_btm_year);

        // Cleared so the first long press after init can start a task.
        isCanExecute = true;

        // A long press starts a task that steps the day forward once every 100 ms. Returning true
        // consumes the event, so releasing the button does not also fire the single-step click
        // listener.
        topDayBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (isCanExecute) {
                    upper = new ContinuouslyUp(Calendar.DAY_OF_MONTH, 1);
                    upper.execute();
                    isCanExecute = false;
                }
                return true;
            }
        });

        // Releasing the finger cancels the running task and unlocks isCanExecute. Returning false
        // leaves the event to the button, so clicks and long presses are still detected.
        topDayBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                        isCanExecute = true;
                    }
                }
                return false;
            }
        });

        // Same hold behavior as the top day button, stepping the day backward.
        botDayBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (isCanExecute) {
                    upper = new ContinuouslyUp(Calendar.DAY_OF_MONTH, -1);
                    upper.execute();
                    isCanExecute = false;
                }
                return true;
            }
        });

        // Same release handling as the top day button.
        botDayBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                        isCanExecute = true;

                    }
                }
                return false;
            }
        });

        // Hold to step the month forward; Calendar.add carries into the year, so month 12 plus one
        // gives month 1 of the next year.
        topMonthBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (isCanExecute) {
                    upper = new ContinuouslyUp(Calendar.MONTH, 1);
                    upper.execute();
                    isCanExecute = false;
                }
                return true;
            }
        });

        topMonthBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                        isCanExecute = true;
                    }
                }
                return false;
            }
        });

        // Hold to step the month backward, borrowing from the year at month 1.
        botMonthBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (isCanExecute) {
                    upper = new ContinuouslyUp(Calendar.MONTH, -1);
                    upper.execute();
                    isCanExecute = false;
                }
                return true;
            }
        });

        botMonthBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                        isCanExecute = true;
                    }
                }
                return false;
            }
        });

        // Hold to step the year forward; setYMD caps the result at the current year on every tick.
        topYearBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (isCanExecute) {
                    upper = new ContinuouslyUp(Calendar.YEAR, 1);
                    upper.execute();
                    isCanExecute = false;
                }
                return true;
            }
        });

        topYearBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                        isCanExecute = true;
                    }
                }
                return false;
            }
        });

        // Hold to step the year backward; setYMD keeps the result at 1900 or later.
        botYearBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (isCanExecute) {
                    upper = new ContinuouslyUp(Calendar.YEAR, -1);
                    upper.execute();
                    isCanExecute = false;
                }
                return true;
            }
        });

        botYearBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upper != null) {
                        upper.cancel(true);
                        isCanExecute = true;
                    }
                }
                return false;
            }
        });

        // Short taps on each picker button change the date by one unit through settingYear,
        // settingMonth or settingDay, which read the button id to pick the direction.
        topYearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingYear(v);
            }
        });
        botYearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingYear(v);
            }
        });
        topMonthBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingMonth(v);
            }
        });
        botMonthBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingMonth(v);
            }
        });
        topDayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingDay(v);
            }
        });
        botDayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                settingDay(v);
            }
        });

        // 가입 버튼 클릭
        this.findViewById(R.id.i_btn_signok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm button checks the three edits and opens the confirmation
                        // dialog; registration itself only starts from that dialog.
                        SelectColonianUIHandler.this.selectBirthday(v);
                    }
                });

        // Resyncs the edits, the sign and the registration record from currentCal once, 100 ms
        // after setup, on the looper of the thread running initScreen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setYMD();
            }
        }, 100);

    }

    /**
     * 닉네임 유효성 검사
     * 
     * @param nickname
     */
    private void validationUserNickname(final String nickname) {
        // Asks the server whether the nickname can be used. On success the nickname is stored in
        // the shared registration record and the star sign panel is shown. On failure a dialog
        // shows the server's error message: dialog id 37691 when ecode is 6205, and the common
        // notification with a single OK button otherwise.
        UserThread thread = new UserThread("/rpc/usr/validname");
        thread.addParam("nickname", nickname);
        thread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                // The loading indicator is hidden first, whatever the outcome.
                showLoading(false, "");
                if (result.success) {
                    // 닉네임 저장
                    PocketColonyDirector.getInstance().registInfo.nickname = nickname;
                    checkAndContinue();
                } else {
                    // Dialogs are shown on the UI thread and skipped once the activity is
                    // finishing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.ecode == 6205) {
                                if (!mActivity.isFinishing()) {
                                    showDialog(37691,
                                            NotificationDialog.makeBundle("",
                                                    ErrorMessageUtil
                                                            .makeErrorMessage(result)));
                                }
                            } else {
                                if (!mActivity.isFinishing()) {
                                    Bundle bundle = NotificationDialog.makeBundle(
                                            "",
                                            ErrorMessageUtil
                                                    .makeErrorMessage(result));

                                    // The extra buttonNames entry gives the common notification
                                    // one button labelled with l_ok.
                                    bundle.putStringArray(
                                            "buttonNames",
                                            new String[] { getString(R.string.l_ok) });

                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                            bundle);
                                }
                            }
                        }
                    });
                }
            }
        });
        thread.start();
        showLoading(true, "");
    }

    /**
     * 별자리 입력 화면으로 전환
     * 
     * @methodName checkAndContinue
     */
    private void checkAndContinue() {

        // Posts the panel switch to the UI thread, since it is reached from the nickname check's
        // completion callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                changeStarSignUI();
            }
        });

    }

    /**
     * 화면이 구성된 후 레이아웃을 잡아준다.
     */
    private void fitLayout() {

        // Scales sizes designed for a 640-pixel-wide screen. On a 1080-pixel screen the ratio is
        // 1.6875, so a 598-wide box becomes 1009 pixels after the int cast truncates.
        double ratio = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0F;

        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.FRAME,
            mMyScreen.findViewById(R.id.i_lay_nickname_bg),
            (int) (8 * ratio),
            (int) (15 * ratio),
            (int) (598 * ratio),
            (int) (472 * ratio));

        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.FRAME,
            mMyScreen.findViewById(R.id.id_opening_nickname_btn),
            (int) (220 * ratio),
            (int) (133 * ratio),
            (int) (196 * ratio),
            (int) (80 * ratio));

        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.FRAME,
            mMyScreen.findViewById(R.id.i_btn_titlebar_l),
            (int) (390 * ratio),
            (int) (10 * ratio),
            (int) (234 * ratio),
            (int) (74 * ratio));

        // The title bar height scales the same way: 122 design pixels become 205 at a width of
        // 1080.
        LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME,
            findViewById(R.id.i_lay_titlebar),
            (int) (122 * ratio));

        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.FRAME,
            findViewById(R.id.i_btn_titlebar_l),
            (int) (390 * ratio),
            (int) (10 * ratio),
            (int) (234 * ratio),
            (int) (74 * ratio));

        // Makes the edit background visible when the layout contains it.
        if (mMyScreen != null && mMyScreen.findViewById(R.id.layout_edit_background) != null) {
            mMyScreen.findViewById(R.id.layout_edit_background).setVisibility(View.VISIBLE);
        }

        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.FRAME,
            mMyScreen.findViewById(R.id.layout_edit_background),
            (int) (94 * ratio),
            (int) (138 * ratio),
            (int) (460 * ratio),
            (int) (90 * ratio));

        LayoutUtil.setPositionAndSize(
            LayoutUtil.LayoutType.FRAME,
            mMyScreen.findViewById(R.id.id_opening_nickname_edit),
            (int) (94 * ratio),
            (int) (138 * ratio),
            (int) (460 * ratio),
            (int) (90 * ratio));

        // An alpha of 00 makes the nickname edit's own background fully transparent, so
        // layout_edit_background, placed at the same position and size, is what shows behind it.
        mMyScreen.findViewById(R.id.id_opening_nickname_edit).setBackgroundColor(Color.parseColor("#00ffffff"));
    }

    /**
     * Shows the permission rationale that PermissionUtil builds for the given request code. The
     * positive button defers to PermissionUtil.showRationalDialog, and the negative button ends
     * the app through closeApplication.
     */
    public void showRationalDialog(final int requestPermissionCode) {
        NotificationDialog notificationDialog = new NotificationDialog(getActivity());
        Bundle description = PermissionUtil.getRationalMessage(getBaseContext(), requestPermissionCode);

        notificationDialog.prepare(description);
        notificationDialog.show();
        View positiveBtn = notificationDialog.findViewById(R.id.i_btn_positive);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.showRationalDialog(getBaseContext());
            }
        });

        View negativeBtn = notificationDialog.findViewById(R.id.i_btn_negative);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeApplication();
            }
        });
    }

    /**
     * Request code 101 is the one initScreen uses for external storage write access. If
     * PermissionUtil.verifyPermissions rejects the results, the rationale dialog follows; other
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (!PermissionUtil.verifyPermissions(grantResults)) {
                    showRationalDialog(requestCode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the activity and then kills the app's own process, so nothing queued after this
     * call runs.
     */
    protected void closeApplication() {
        finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * The title bar's left button plays sound effect 0, ignoring any failure, and opens
     * SigninupActivity; every other button goes to the base handler.
     */
    @Override
    public boolean handleButtons(View v) {

        if (v.getId() == R.id.i_btn_titlebar_l) {
            try {
                SoundEffectManager.getInstance().playSoundEffects(0);
            } catch (Exception ex) {

            }
            this.goToRegisterPage();
            return true;
        }
        return super.handleButtons(v);
    }

    /**
     * Starts SigninupActivity with ba_loading_type 10000 in its extras; this screen is not
     * finished here.
     */
    private void goToRegisterPage() {
        Intent intent = new Intent(mActivity, SigninupActivity.class);
        Bundle b = new Bundle();
        b.putInt("ba_loading_type", 10000);
        intent.putExtras(b);
        this.startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(int dialogID, Bundle bundle) {
        // 37691: a nickname the server refused (6205), the common notification with its message
        if (dialogID == 37691)
            return new NotificationDialog(mActivity);
        return super.onCreateDialog(dialogID, bundle);
    }

    /**
     * Chooses the panel from the stored nickname. A non-empty one, kept from an earlier successful
     * check, skips straight to the star sign panel; otherwise the title bar and nickname panel are
     * shown and the picker is hidden.
     */
    @Override
    public void onResume() {
        final String nname = PocketColonyDirector.getInstance().registInfo.nickname;

        if (nname != null && nname.length() > 0) {
            changeStarSignUI();
        } else {
            // 닉네임 빈 값
            findViewById(R.id.i_lay_titlebar).setVisibility(View.VISIBLE);
            findViewById(R.id.i_lay_nickname).setVisibility(View.VISIBLE);
            findViewById(R.id.i_lay_content_starsign).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the avatar offers. On success the director serializes the result and hands it to the
     * native layer as SC_MODEL_DATA, the first user item's set number becomes the registration
     * default, and that set is applied natively. On failure a notification appears with popup type
     * 37682, which makes handlePopupButtons go back.
     */
    private void fetchColonianOfferList() {
        UserThread thread = new UserThread("/rpc/usr/offerlist");

        thread.setCompleteListener(new PocketColonyCompleteListener() {

            @Override
            public void onCompleteAction(final JsonResultModel result) {
                if (result.success) {
                    showLoading(false, "");
                    OfferListM data = (OfferListM) result.getResultData();

                    PocketColonyDirector director = PocketColonyDirector.getInstance();
                    String jsonText = director.makeStringWithObjValue(data);

                    JNIInterface.set(
                        ColonyInterfaceDef.ALI_SET_ID.SC_MODEL_DATA.value(),
                        jsonText);

                    // An empty item list leaves registInfo.setno as it was.
                    if (data.useritemlist.size() > 0) {
                        int setno = data.useritemlist.get(0).setno;

                        PocketColonyDirector.getInstance().registInfo.setno = setno;
                    }

                    // 서버에서 받은 기본 아바타 셋 자동 지정
                    PocketColonyDirector.Registration registInfo = PocketColonyDirector.getInstance().registInfo;

                    // A set number of 0 or more is sent as a small JSON object; setno 3 gives
                    // {"data":{"intVal":3}}.
                    if (registInfo.setno >= 0) {
                        String jsonData = "{\"data\":{\"intVal\":"
                                + registInfo.setno + "}}";
                        JNIInterface
                                .set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM.value(),
                                        jsonData);
                    }
                } else {

                    showLoading(false, "");
                    // error=>팝업
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog(
                                    AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog
                                            .makeBundle(
                                                    "",
                                                    ErrorMessageUtil
                                                            .makeErrorMessage(result),
                                                    1,
                                                    37682));
                        }
                    });
                }
            }
        });
        this.showLoading(true, "");
        thread.start();
    }

    /**
     * Popup type 37682, the offer list failure, calls onBackPressed. Type 37695, the confirmation
     * from selectBirthday, registers only on its positive button and only with a network
     * connection; without one, the method returns false before the base handler runs. Every other
     * path also reaches the base handler.
     */
    @Override
    public boolean handlePopupButtons(View v, int nPopupType, Object tag) {
        if (nPopupType == 37682) {
            onBackPressed();
        } else if (nPopupType == 37695) {
            if (v.getId() == R.id.i_btn_positive) {

                if (!Util.checkNetworkStatus(mActivity)) {
                    return false;
                }

                this.doRegistration();
            }
        }

        return super.handlePopupButtons(v, nPopupType, tag);
    }

    /**
     * Native UI actions drive the later stages: the closing intro scene starts the login, the
     * finished enter transition loads offers, and a confirmed selection stores its set number.
     */
    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID nUiActionId, Object... objs) {
        switch (nUiActionId) {
        case ON_LOAD_COMPLETE:
            break;
        case ON_INTRO_SCENE_CLOSE_PART2: {// 코코네 로그인 시작

            // This flag makes the action one-shot: only the first event hides every panel and
            // starts doElbezaLogin.
            if (isIntroSceneClosePart2) {
                isIntroSceneClosePart2 = false;
                findViewById(R.id.i_lay_titlebar).setVisibility(View.GONE);
                findViewById(R.id.i_lay_nickname).setVisibility(View.GONE);
                findViewById(R.id.i_lay_content_starsign).setVisibility(View.GONE);
                this.doElbezaLogin();
            }
        }
            break;
        case ON_ENTER_TRANSITION_DID_FINISH:
            this.fetchColonianOfferList();
            break;
        // objs[0] is a key that the director resolves to a JSON object. Its setno replaces the
        // registration's set number, and on a JSONException the old value stays.
        case SC_OK_SELECT:// 선택한 아바타 셋 저장
            String jsonKey = (String) objs[0];
            try {
                PocketColonyDirector director = PocketColonyDirector.getInstance();
                JSONObject json = director.getJSONObjectFromDataJson(jsonKey);
                PocketColonyDirector.getInstance().registInfo.setno = json.getInt("setno");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        default:
            super.onRequestUiAction(nUiActionId, objs);
            break;
        }
    }

    /**
     * Hides the title bar and nickname panel and shows the picker; it touches views, so callers
     * reach it from onResume or on the UI thread.
     */
    private void changeStarSignUI() {
        findViewById(R.id.i_lay_titlebar).setVisibility(View.GONE);
        findViewById(R.id.i_lay_nickname).setVisibility(View.GONE);
        findViewById(R.id.i_lay_content_starsign).setVisibility(View.VISIBLE);
    }

    /**
     * Recreates the RmpManager, clearing any earlier one first. It then registers pairs of view id
     * and drawable id: one image source and two backgrounds.
     */
    private void _loadBitmap() {
        int[][] srcBitmapsArr;

        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }

        rmpManager = new RmpManager(mActivity, mActivity.getWindow());

        // [0] 레이아웃ID, [1] 리소스ID
        srcBitmapsArr = new int[][] {
                { R.id.i_img_starsign, R.drawable.ico_starsign_2 } };
        rmpManager.addSrcBitmaps(srcBitmapsArr);

        srcBitmapsArr = new int[][] {
                { R.id.i_lay_content_starsign, R.drawable.bgi_signinup_box_740 },
                { R.id.i_txt_starsign_name, R.drawable.bgi_starsign_box } };

        rmpManager.addBackgroundBitmaps(srcBitmapsArr);

    }

    /**
     * Sizes the picker panel with the same 640-pixel design ratio that fitLayout uses.
     */
    private void _fitLayout() {
        float ratio = PC_Variables.getDisplayMetrics(mActivity).screenWidth / 640.0F; // ratio

        LinearLayout mainLayout = (LinearLayout) this
                .findViewById(R.id.i_lay_content_starsign);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, mainLayout,
                -100000, (int) (28 * ratio),
                (int) (598 * ratio), (int) (794 * ratio));

        // Any manufacturer name containing lg, in any letter case, gets a top padding of 32 design
        // pixels instead of 65; at ratio 1.125 that is 36 pixels instead of 73.
        if (Build.MANUFACTURER.toLowerCase().indexOf("lg") != -1) {
            mainLayout.setPadding((int) (53 * ratio), (int) (32 * ratio),
                    (int) (53 * ratio), (int) (50 * ratio));
        } else {
            mainLayout.setPadding((int) (53 * ratio), (int) (65 * ratio),
                    (int) (53 * ratio), (int) (50 * ratio));
        }

        TextView tv = (TextView) this.findViewById(R.id.i_txt_starsign_name);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * ratio));
        // The vertical offset is a fixed 100 pixels plus a scaled part, so at ratio 1.5 the name
        // box sits at 134 pixels and the image at 104.
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE, tv,
                (int) (38 * ratio), (int) (100 + (23 * ratio)),
                (int) (412 * ratio), (int) (70 * ratio));

        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.RELATIVE,
                this.findViewById(R.id.i_img_starsign),
                (int) (0 * ratio), (int) (100 + (3 * ratio)),
                (int) (108 * ratio), (int) (108 * ratio));

        // 가입 버튼
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR,
                this.findViewById(R.id.i_btn_signok), -100000,
                (int) (40 * ratio), (int) (196 * ratio), (int) (80 * ratio));

        // 날짜 선택 프레임
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR,
                this.findViewById(R.id.i_lay_picker_frame), -100000, (int) (120 * ratio));

        // These heights come from the raw screen width rather than the ratio: at 1080 pixels the
        // buttons are 118 and the edits 129 pixels high. The text sizes are truncated to whole
        // pixels before widening to float, so 44 at ratio 1.6875 gives 74.
        int buttonHeight = (int) (0.11 * PC_Variables.
                getDisplayMetrics(mActivity).screenWidth);
        int textHeight = (int) (0.12 * PC_Variables.
                getDisplayMetrics(mActivity).screenWidth);
        float textSize = (int) (44 * ratio);
        float buttonTextSize = (int) (36 * ratio);

        LinearLayout.LayoutParams params = null;
        // year
        tv = (TextView) this.findViewById(R.id.i_img_picker_mid_year);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The cast assumes each picker control sits in a LinearLayout; layout params of any other
        // type throw ClassCastException.
        params = (LinearLayout.LayoutParams) tv.getLayoutParams();
        params.height = textHeight;
        tv.setLayoutParams(params);

        Button btn = (Button) this.findViewById(R.id.i_btn_picker_top_year);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.height = buttonHeight;
        btn.setLayoutParams(params);

        btn = (Button) this.findViewById(R.id.i_btn_picker_btm_year);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.height = buttonHeight;
        btn.setLayoutParams(params);

        // month
        tv = (TextView) this.findViewById(R.id.i_img_picker_mid_month);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        params = (LinearLayout.LayoutParams) tv.getLayoutParams();
        params.height = textHeight;
        tv.setLayoutParams(params);

        btn = (Button) this.findViewById(R.id.i_btn_picker_top_month);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.height = buttonHeight;
        btn.setLayoutParams(params);

        btn = (Button) this.findViewById(R.id.i_btn_picker_btm_month);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.height = buttonHeight;
        btn.setLayoutParams(params);

        // day
        tv = (TextView) this.findViewById(R.id.i_img_picker_mid_day);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        params = (LinearLayout.LayoutParams) tv.getLayoutParams();
        params.height = textHeight;
        tv.setLayoutParams(params);

        btn = (Button) this.findViewById(R.id.i_btn_picker_top_day);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.height = buttonHeight;
        btn.setLayoutParams(params);

        btn = (Button) this.findViewById(R.id.i_btn_picker_btm_day);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.height = buttonHeight;
        btn.setLayoutParams(params);
    }

    /**
     * Steps the year by one in the direction given by the button id, then setYMD clamps and
     * redraws. Calendar.add keeps the day valid, so February 29 moved into a non-leap year becomes
     * February 28. Exceptions are printed and the date stays as Calendar left it.
     */
    public void settingYear(View v) {
        try {
            if (v.getId() == R.id.i_btn_picker_top_year) {
                this.currentCal.add(Calendar.YEAR, 1);
            } else if (v.getId() == R.id.i_btn_picker_btm_year) {
                this.currentCal.add(Calendar.YEAR, -1);
            }
            this.setYMD();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies a year typed into the edit: it clamps, stores, refreshes the sign, then writes the
     * clamped value back over the typed text.
     */
    private void settingYear2(int year) {
        selectedYear = validateYear(year);
        currentCal.set(Calendar.YEAR, selectedYear);
        setConstallationInfo();
        yearEdt.setText(selectedYear + "");
    }

    /**
     * Steps the month by one. Calendar.add carries into the year and cuts the day to the new
     * month's length, so a day 31 moved into a 30-day month becomes day 30.
     */
    public void settingMonth(View v) {
        try {
            if (v.getId() == R.id.i_btn_picker_top_month) {
                this.currentCal.add(Calendar.MONTH, 1);
            } else if (v.getId() == R.id.i_btn_picker_btm_month) {
                this.currentCal.add(Calendar.MONTH, -1);
            }
            this.setYMD();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies a typed month, clamped by validateMonth against the already stored selectedYear;
     * Calendar.MONTH takes the value minus one.
     */
    private void settingMonth2(int month) {
        selectedMonth = validateMonth(month);
        currentCal.set(Calendar.MONTH, selectedMonth - 1);
        setConstallationInfo();
        monthEdt.setText(selectedMonth + "");
    }

    /**
     * Steps the day by one. Calendar.add rolls across month and year ends, so day 1 of month 1
     * minus one gives day 31 of month 12 of the year before.
     */
    public void settingDay(View v) {
        try {
            if (v.getId() == R.id.i_btn_picker_top_day) {
                this.currentCal.add(Calendar.DAY_OF_MONTH, 1);
            } else if (v.getId() == R.id.i_btn_picker_btm_day) {
                this.currentCal.add(Calendar.DAY_OF_MONTH, -1);
            }
            this.setYMD();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies a typed day, clamped by validateDay, which takes the month length from currentCal.
     */
    private void settingDay2(int day) {
        selectedDay = validateDay(day);

        currentCal.set(Calendar.DAY_OF_MONTH, selectedDay);
        setConstallationInfo();
        dayEdt.setText(selectedDay + "");
    }

    /**
     * Rebuilds the selected fields and the edits from currentCal after any calendar step. The year
     * is clamped to 1900 through the current year before the month and day are read. The setText
     * calls on the month and day edits pass through their filters with an empty dest, so the
     * filters apply those values to currentCal again and each call setConstallationInfo once more.
     */
    private void setYMD() {
        selectedYear = validateYear(currentCal.get(Calendar.YEAR));

        if (selectedYear != currentCal.get(Calendar.YEAR)) {
            currentCal.set(Calendar.YEAR, selectedYear);
        }

        selectedMonth = currentCal.get(Calendar.MONTH) + 1;
        selectedDay = currentCal.get(Calendar.DAY_OF_MONTH);

        setConstallationInfo();

        yearEdt.setText(selectedYear + "");
        monthEdt.setText(selectedMonth + "");
        dayEdt.setText(selectedDay + "");
    }

    /**
     * Keeps a year between 1900 and the current year inclusive: 1850 becomes 1900, and any later
     * year becomes the current one.
     */
    private int validateYear(int tmp) {
        int maxYear = Calendar.getInstance().get(Calendar.YEAR);

        if (tmp < 1900) {
            tmp = 1900;
        } else if (tmp > maxYear) {
            tmp = maxYear;
        }

        return tmp;
    }

    /**
     * Keeps a 1-based month between 1 and 12, or between 1 and the current month when selectedYear
     * is the current year, so months ahead of today cannot be picked; 0 becomes 1.
     */
    private int validateMonth(int tmp) {
        Calendar current = Calendar.getInstance();

        int maxYear = current.get(Calendar.YEAR);

        int maxMonth;

        if (selectedYear == maxYear) {
            maxMonth = current.get(Calendar.MONTH) + 1;
        } else {
            maxMonth = 12;
        }

        if (tmp < 1) {
            tmp = 1;
        } else if (tmp > maxMonth) {
            tmp = maxMonth;
        }

        return tmp;
    }

    /**
     * Keeps a day between 1 and the length of currentCal's month, or up to today's day when
     * selectedYear and selectedMonth are the current year and month.
     */
    private int validateDay(int tmp) {
        Calendar current = Calendar.getInstance();

        int maxYear = current.get(Calendar.YEAR);
        int maxMonth = current.get(Calendar.MONTH) + 1;
        int maxDay = currentCal.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (selectedYear == maxYear && selectedMonth == maxMonth) {
            maxDay = current.get(Calendar.DAY_OF_MONTH);
        }

        if (tmp < 1) {
            tmp = 1;
        } else if (tmp > maxDay) {
            tmp = maxDay;
        }

        return tmp;
    }

    /**
     * Normalizes currentCal and publishes it. A date after the current moment is replaced by a new
     * Calendar for now, including its time of day, and a year before 1800 is reset to January 1,
     * 1800; both cases rewrite the edits. The month and day then pick the sign from a cutoff
     * table, the selected fields are refreshed, and the image, the name and the registration
     * record get the sign id, the formatted birthday and the Date.
     */
    private void setConstallationInfo() {
        Calendar current = Calendar.getInstance();

        if (current.before(currentCal)) {

            currentCal = current;

            int tmpYear = currentCal.get(Calendar.YEAR);
            int tmpMonth = currentCal.get(Calendar.MONTH) + 1;
            int tmpDay = currentCal.get(Calendar.DAY_OF_MONTH);
            yearEdt.setText(tmpYear + "");
            monthEdt.setText(tmpMonth + "");
            dayEdt.setText(tmpDay + "");
        } else if (currentCal.get(Calendar.YEAR) < 1800) {
            currentCal.set(Calendar.YEAR, 1800);
            currentCal.set(Calendar.MONTH, 0);
            currentCal.set(Calendar.DAY_OF_MONTH, 1);
            yearEdt.setText("1800");
            monthEdt.setText("1");
            dayEdt.setText("1");
        }

        int month = currentCal.get(Calendar.MONTH);
        int day = currentCal.get(Calendar.DAY_OF_MONTH);

        selectedYear = currentCal.get(Calendar.YEAR);
        selectedMonth = month + 1;
        selectedDay = day;

        // Every month from 1 to 12 has a branch that sets an id, so starSignId never stays 0 and
        // the index minus one below stays within 0..11.
        int starSignId = 0;

        // Each month has one cutoff day: days up to it belong to the sign that began the month
        // before, and later days to the next sign. For example, month 3 day 21 is past 20 and
        // gives SHEEP, id 4, and month 12 day 22 is past 21 and gives GOAT, id 1.
        if (month + 1 == 1) {
            if (day <= 19) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_GOAT;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_JUG;
            }
        } else if (month + 1 == 2) {
            if (day <= 18) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_JUG;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_FISH;
            }
        } else if (month + 1 == 3) {
            if (day <= 20) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_FISH;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_SHEEP;
            }
        } else if (month + 1 == 4) {
            if (day <= 19) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_SHEEP;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_OX;
            }
        } else if (month + 1 == 5) {
            if (day <= 20) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_OX;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_TWIN;
            }
        } else if (month + 1 == 6) {
            if (day <= 21) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_TWIN;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_CRAB;
            }
        } else if (month + 1 == 7) {
            if (day <= 22) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_CRAB;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_LION;
            }
        } else if (month + 1 == 8) {
            if (day <= 22) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_LION;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_VIRGIN;
            }
        } else if (month + 1 == 9) {
            if (day <= 22) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_VIRGIN;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_SCALES;
            }
        } else if (month + 1 == 10) {
            if (day <= 23) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_SCALES;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_SCORPION;
            }
        } else if (month + 1 == 11) {
            if (day <= 21) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_SCORPION;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_ARCHER;
            }
        } else if (month + 1 == 12) {
            if (day <= 21) {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_ARCHER;
            } else {
                starSignId = SelectColonianUIHandler.STAR_SIGN_ID_GOAT;
            }
        }

        starsignImg.setImageDrawable(mActivity.getResources().getDrawable(
                starsignDrawableId[starSignId - 1]));
        starsignNameTxt.setText(starsignStringId[starSignId - 1]);
        // doRegistration sends the sign id and formatted birthday, and selectBirthday reads the
        // Date, so all three change on every recomputation.
        registrationInfo.starSignid = starSignId;
        registrationInfo.birthdayFormattedStr = DateUtil
                .dateToYYYYMMDD(currentCal.getTime());
        registrationInfo.birthDate = currentCal.getTime();
    }

    /**
     * 버튼을 누르고 있는 동안 연/월/일 값을 계속 변경한다.
     */
    public class ContinuouslyUp extends AsyncTask<Void, Void, Void> {
        /**
         * Calendar field to change: DAY_OF_MONTH, MONTH or YEAR, as passed by the long-press
         * listeners.
         */
        private int ymd = 0;

        /**
         * Amount added per tick, +1 or -1.
         */
        private int plus_minus = 0;

        /**
         * Milliseconds between ticks, so a one-second hold moves the date by about ten units.
         */
        private static final int INTERVAL = 100;

        public ContinuouslyUp(int ymd, int plus_minus) {
            this.ymd = ymd;
            this.plus_minus = plus_minus;
        }

        /**
         * Loops on the background thread until cancelled: it sleeps, then requests one UI tick.
         * cancel(true) interrupts the sleep, and the InterruptedException also ends the loop.
         */
        @Override
        protected Void doInBackground(Void... params) {
            while (true) {
                if (isCancelled()) {
                    break;
                }

                try {
                    Thread.sleep(INTERVAL);
                } catch (InterruptedException e) {
                    break;
                }
                publishProgress();
            }
            return null;
        }

        /**
         * Runs on the UI thread, since AsyncTask delivers progress there, so the calendar and
         * edits are only touched from that thread. Each tick adds plus_minus to the chosen field
         * and redraws through setYMD.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            SelectColonianUIHandler.this.currentCal.add(this.ymd,
                    this.plus_minus);
            SelectColonianUIHandler.this.setYMD();
        }
    }

    /**
     * Commits the text of a date edit. Unparsable text, such as an empty field, leaves tmp at 0,
     * which the clamps turn into 1900 for the year and 1 for the month and day. The view id picks
     * the year, month or day setter; other views are ignored.
     */
    private void settingTextView(View v) {
        int tmp = 0;

        try {
            TextView txt = (TextView) v;

            tmp = Integer.parseInt(txt.getText().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (v.getId() == R.id.i_img_picker_mid_year) {
            settingYear2(tmp);
        } else if (v.getId() == R.id.i_img_picker_mid_month) {
            settingMonth2(tmp);
        } else if (v.getId() == R.id.i_img_picker_mid_day) {
            settingDay2(tmp);
        }
    }

    /**
     * Checks that no date edit is empty, then builds the confirmation text from the nickname, the
     * localized birthday, the age from TimeUtil and the sign name. The dialog carries popup type
     * 37695, which handlePopupButtons answers with doRegistration on the positive button.
     */
    public void selectBirthday(View v) {
        buttonClickSound(v);

        if (CommonUtil.isEmptyString(yearEdt.getText().toString())
                || CommonUtil.isEmptyString(monthEdt.getText().toString())
                || CommonUtil.isEmptyString(dayEdt.getText().toString())) {
            if (!mActivity.isFinishing()) {
                this.showDialog(
                        AbstractCommonDialog.DID_NOTIFICATION,
                        NotificationDialog.makeBundle("",
                                getString(R.string.m_invalid_birthday),
                                1,
                                AbstractCommonDialog.DID_NOTIFICATION));
            }

            return;
        }

        getAge(registrationInfo.birthDate);

        String confirmStr = getString(R.string.f_check_user_info,
            registrationInfo.nickname,
            dateToBirthString(registrationInfo.birthDate),
            TimeUtil.getAgeFromDate(registrationInfo.birthDate),
            getString(starsignStringId[registrationInfo.starSignid - 1]));

        Bundle bundle = NotificationDialog.makeBundle(
                getString(R.string.l_check_user_info), confirmStr,
                4,
                37695);
        if (!mActivity.isFinishing()) {
            this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
        }
        return;
    }

    /**
     * Plays sound effect 0 for a non-null view; any exception from the sound manager is ignored.
     */
    private void buttonClickSound(View v) {
        if (v != null) {
            try {
                SoundEffectManager.getInstance().playSoundEffects(0);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Counts completed years. It takes the year difference and subtracts one when the current
     * month comes before the birth month, or when the months match and the current day comes
     * before the birth day. With a year difference of 20 and the birthday one day ahead in the
     * same month, the result is 19.
     */
    private int getAge(Date birthDay) {
        Calendar current = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTime(birthDay);

        int curYear = current.get(Calendar.YEAR);
        int birthYear = cal.get(Calendar.YEAR);

        int age = curYear - birthYear;

        int curMonth = current.get(Calendar.MONTH);
        int birthMonth = cal.get(Calendar.MONTH);

        if (curMonth < birthMonth) {
            age -= 1;
        } else if (curMonth == birthMonth) {
            int curDay = current.get(Calendar.DAY_OF_MONTH);
            int birthDay2 = cal.get(Calendar.DAY_OF_MONTH);

            if (curDay < birthDay2) {
                age -= 1;
            }
        }

        return age;
    }

    /**
     * Formats the birth date through TimeUtil and returns null if that throws.
     */
    public String dateToBirthString(Date date) {
        String strBirth = null;
        try {
            strBirth = TimeUtil.dateToLocalizedStringWithLang(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strBirth;
    }

    /**
     * 회원 가입 요청
     */
    private void doRegistration() {
        // Sends the registration once: the guard returns early while a request is pending or after
        // one has succeeded.
        if (isRegistering) {
            return;
        }
        isRegistering = true;

        UserThread thread = new UserThread("/rpc/usr/registuser");
        thread.addParam("nickname", registrationInfo.nickname);
        thread.addParam("deviceToken", deviceToken);

        // With linkFB set, the id source FB, the stored id and the director's FBSvrToken are sent;
        // otherwise the source is NR with an empty id and password.
        if (registrationInfo.linkFB) {
            thread.addParam("idsrc", "FB");
            thread.addParam("openid", registrationInfo.lid);
            thread.addParam("pw", PocketColonyDirector.getInstance().registInfo.FBSvrToken);
        } else {
            thread.addParam("idsrc", "NR");
            thread.addParam("openid", "");
            thread.addParam("pw", "");
        }

        // A null or empty invitation code is sent as an empty string.
        thread.addParam("invitationcode",
                TextUtils.isEmpty(registrationInfo.invitecode) ? "" : registrationInfo.invitecode);
        thread.addParam("birthday", registrationInfo.birthdayFormattedStr);
        thread.addParam("starsignid", registrationInfo.starSignid);
        thread.addParam("setno", registrationInfo.setno);

        // 초대 정보
        Map<String, String> inviteInfo = PocketColonyDirector.getInstance().loadInviteInfo();
        // Stored invite info supplies affcode and affextra; when there is none, both are sent
        // empty.
        String affcode;
        String affextra;
        if (inviteInfo != null) {
            affcode = inviteInfo.get("affcode");
            affextra = inviteInfo.get("affextra");
        } else {
            affextra = "";
            affcode = "";
        }
        thread.addParam("affcode", affcode);
        thread.addParam("affextra", affextra);

        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(final JsonResultModel result, Object getData) {
                // On success the login source is saved in preferences, with fb_id set to -1 for
                // NR. Stored invite info is removed, the new mid is stored, and the native layer
                // disables its register button. isRegistering stays set, which blocks a second
                // registration.
                if (result.success) {
                    if (registrationInfo.linkFB) {
                        ResourcesUtil.saveStringPreference("fb_id", registrationInfo.lid);
                        ResourcesUtil.saveStringPreference("pk_id_source", "FB");
                    } else {
                        ResourcesUtil.saveStringPreference("fb_id", "-1");
                        ResourcesUtil.saveStringPreference("pk_id_source", "NR");
                    }
                    PocketColonyDirector.getInstance().removeInviteInfo();

                    RegistUserM data = (RegistUserM) result.getResultData();
                    PocketColonyDirector.getInstance().setMyMid(data.mid);

                    JNIInterface.set(
                            ColonyInterfaceDef.ALI_SET_ID.SET_REGIST_BTN_DISABLE.value(), "");
                    showLoading(false, null);
                } else {
                    DebugManager.printLog("result.ecode=>" + result.ecode);
                    // Failure clears the guard so the user can confirm again, and shows the error
                    // on the UI thread with the same 6205 split as the nickname check.
                    isRegistering = false;
                    showLoading(false, null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.ecode == 6205) {
                                if (!mActivity.isFinishing()) {
                                    showDialog(37691,
                                            NotificationDialog.makeBundle("",
                                                    ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            } else {
                                if (!mActivity.isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                            NotificationDialog.makeBundle("",
                                                    ErrorMessageUtil.makeErrorMessage(result)));
                                }
                            }
                        }
                    });
                }
            }
        });
        thread.start();
        showLoading(true, "");
    }

    @Override
    public void reloadData() {

    }

    @Override
    public View getView() {
        // The layout is inflated once and cached in mMyScreen; later calls return the same view.
        if (mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(
                    R.layout.scr_aui_select_colonian, null);
        }
        return mMyScreen;
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onBackPressed() {

        return false;
    }

    @Override
    public void initScreen(Bundle b) {
        // 이벤트 리스너 등록
        registerLayerActionListener();

        // _initUIStarSign must run before any picker callback and before its own delayed setYMD,
        // because it creates the edits, the calendar and the sign arrays that they use.
        fitLayout();

        this._initUIStarSign();
        this._loadBitmap();
        this._fitLayout();

        // Storage write permission is requested at runtime only on Android 6.0 and later, with
        // request code 101 as handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtil.checkAndRequestPermmision(getActivity(), 101, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The token arrives later on the success listener; a failure leaves deviceToken unchanged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        deviceToken = newToken;
                    }
                });

        // 닉네임 생성 btn listener
        View nicknameBtn = this.findViewById(R.id.id_opening_nickname_btn);
        nicknameBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText nicknameEdit = (EditText) findViewById(R.id.id_opening_nickname_edit);

                // Only space characters are stripped before the checks.
                String nickname = nicknameEdit.getText().toString()
                        .replace(" ", "");

                // valid check
                if (nickname.length() == 0) {
                    // An empty nickname shows a fixed prompt and stops.
                    Bundle bundle = NotificationDialog.makeBundle("",
                            "닉네임을 입력해주세요!", 1);

                    if (!mActivity.isFinishing()) {
                        SelectColonianUIHandler.this.showDialog(
                                AbstractCommonDialog.DID_NOTIFICATION,
                                bundle);
                    }

                    return;
                }
                // getBytes uses the platform default charset, UTF-8 on Android, so the limits are
                // 16 characters and 24 bytes. Eight Hangul syllables use exactly 24 bytes and
                // pass; nine use 27 and fail.
                byte[] bstr = nickname.getBytes();
                if (nickname.length() > 16 || bstr.length > 24)
                { // 글자 수 16자 또는 바이트 수 24 초과
                    Bundle bundle = NotificationDialog.makeBundle(
                            "",
                            getString(R.string.l_signup_nickname_length_error),
                            1);
                    SelectColonianUIHandler.this
                            .showDialog(
                                    AbstractCommonDialog.DID_NOTIFICATION,
                                    bundle);
                    return;
                }

                // Only a nickname within both limits goes to the server check.
                validationUserNickname(nickname);
            }
        });
    }

    /**
     * The listener fields are initialized at construction, before initScreen attaches them to the
     * edits. Done commits the typed value, and returning false lets the editor's default Done
     * handling continue.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                settingTextView(v);
            }
            return false;
        }
    };

    /**
     * Leaving an edit commits its value, which also replaces text the filters let through
     * unchanged.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // 포커스 빠질때 처리
                settingTextView(v);
            }
        }
    };

    /**
     * The back key commits the value, and the listener returns false.
     */
    private CCNEditText.OnBackKeyListener mBackKeyListener = new CCNEditText.OnBackKeyListener() {

        @Override
        public boolean onBackKey(CCNEditText edit, int keyCode, KeyEvent event) {
            settingTextView(edit);
            return false;
        }
    };

    @Override
    public void finalizeScreen() {

    }

    /**
     * One-shot flag for ON_INTRO_SCENE_CLOSE_PART2, true until that action is first handled.
     */
    private boolean isIntroSceneClosePart2 = true;

    /**
     * 코코네 자동 로그인
     */
    private void doElbezaLogin() {
        // Starts the automatic login through CommonServiceLocator with the loading indicator
        // shown. The result is handled on the UI thread. Success stores the user key from the
        // response header, reports the login to the locator and continues with StartUpAuth.
        // Failure hides the loading indicator, shows the error and clears isRegistering.
        DebugManager.printLog("doElbezaLogin");
        showLoading(true, null);

        // 코코네 로그인한다.
        final CommonServiceLocator commlocator = CommonServiceLocator.getInstance();

        commlocator.doElbezaAutoLogin(new ReqHeaderCompleteListener() {

            @Override
            public void onCompleteReqHeader(final JsonResultModel rt) {
                DebugManager.printLog("doAutoLogin rt.isSuccess() : " + rt.isSuccess());
                DebugManager.printLog("doAutoLogin rt : " + rt.getMessage());

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (rt.isSuccess()) {
                            PocketColonyDirector.getInstance().setMyUserKey(rt.getHeader().getUserkey());
                            commlocator.doSuccessLogin();
                            StartUpAuth();
                        } else {
                            // 실패하면 에러 메시지 띄우기.
                            showLoading(false,null);
                            if (!mActivity.isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                        NotificationDialog.makeBundle("",
                                                ErrorMessageUtil.makeErrorMessage(rt)));
                            }

                            isRegistering = false;
                        }

                    }
                });

            }
        });
    }


    /**
     * Requests startup info with the device token. On success the director stores the data, builds
     * the startup bundle from the activity's intent and the tutorial flag, and processes the
     * common data; then either a ban dialog or loginComplete follows. Every failure shows the
     * error on the UI thread and clears isRegistering.
     */
    private void StartUpAuth() {
        StartUpThread thread = new StartUpThread("/rpc/startup/auth/info");
        thread.addParam("deviceToken", deviceToken);

        thread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                if (result.success) {

                    StartUpAuthM data = (StartUpAuthM)result.getResultData();
                    PocketColonyDirector.getInstance().setStartUpAuth(data);

                    PocketColonyDirector.getInstance().makeStartupBundle(mActivity.getIntent(), getBaseContext(), data.istutorialfinish);

                    PocketColonyDirector.getInstance().processCommonData(result);

                    // 밴 유저 판단
                    if(data.banFlag.equals("A")) {
                        // A banFlag of A shows dialog 37704 and returns early, so the loading
                        // indicator stays and isRegistering is not cleared.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!mActivity.isFinishing()) {

                                    showDialog(
                                            37704,
                                            NotificationDialog
                                                    .makeBundle(
                                                            getString(R.string.l_notice),
                                                            getString(R.string.m_notice_block_user)));
                                }

                            }
                        });

                        return;
                    }

                    // Both branches call loginComplete and differ only in their log line.
                    if (PocketColonyDirector.getInstance().registInfo.linkFB) {
                        DebugManager.printLog("debug03", "8888 send friend");

                        loginComplete();

                    } else {
                        DebugManager.printLog("debug03", "9999 loginComplete");
                        loginComplete();
                    }

                    showLoading(false, null);

                    isRegistering = false;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, null);
                            if (!mActivity.isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                        NotificationDialog.makeBundle("",
                                                ErrorMessageUtil.makeErrorMessage(result)));
                            }

                            isRegistering = false;
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * 로그인 완료!!
     */
    private void loginComplete() {
        // Opens LoadingActivity with the bundle built in StartUpAuth, so it must run only after
        // that call succeeded.
        Intent intent = new Intent(mActivity, LoadingActivity.class);

        intent.putExtras(PocketColonyDirector.getInstance().getStartupBundle());

        this.startActivity(intent);
    }

}
