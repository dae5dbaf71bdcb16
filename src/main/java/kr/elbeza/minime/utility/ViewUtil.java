/*
 * Converts between px, dp and sp using the application's display metrics, logging each conversion,
 * and cuts a TextView's text down to a given line count with "..." once the view has been laid
 * out.
 */
package kr.elbeza.minime.utility;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.Locale;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.util.CommonServiceLocator;

public class ViewUtil {
    private final static String tag = ViewUtil.class.getName();

    public static int pixcelToDP(int pixcel) {
        Resources res = CommonServiceLocator.getInstance().getApplication().getResources();
        // The division result is truncated toward zero: 45 px at density 2.0 gives 22 dp.
        int dp = (int) (pixcel / res.getDisplayMetrics().density);
        DebugManager.printLog(tag,
                String.format(Locale.getDefault(), "%d px -> %d dp", pixcel, dp));

        return dp;
    }

    public static int DPtoPixcel(int dp) {
        Resources res = CommonServiceLocator.getInstance().getApplication().getResources();
        // applyDimension returns a float that the cast truncates: 10 dp at density 1.5 gives 15
        // px.
        int pixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
        DebugManager.printLog(tag,
                String.format(Locale.getDefault(), "%d dp -> %d px", dp, pixcel));

        return pixcel;
    }

    public static int SPtoPixcel(int sp) {
        Resources res = CommonServiceLocator.getInstance().getApplication().getResources();
        // The sp unit also scales with the user's font-size setting, so the result can differ from
        // the dp result for the same number.
        int pixcel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
        DebugManager.printLog(tag,
                String.format(Locale.getDefault(), "%d sp -> %d px", sp, pixcel));
        return pixcel;
    }

    /**
     * TextView의 줄 수가 전달한 레벨 이상이면 {@code ...}으로 표시하도록 한다.
     * 
     * @param content view
     * @param checkLine 조사할 줄수의 최대치
     */
    public static void applyContentViewEllipsize(final TextView content, final int checkLine) {
        ViewTreeObserver vto = content.getViewTreeObserver();

        // The line count is only known after layout, so the check waits for the pre-draw pass; the
        // listener is removed first so that the relayout caused by setText does not run it again.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                {
                    if (content.getLineCount() > checkLine) {
                        // Takes the end offset of line index checkLine (counted from zero), then
                        // drops three characters for the ellipsis: with checkLine 2 and that line
                        // ending at offset 60, the first 57 characters plus "..." remain.
                        int index = content.getLayout().getLineEnd(checkLine);

                        // 이 부분을 삭제하고 "..." 문자열을 붙인다.
                        String ellipsisString;
                        if (content.getText().length() > 3) {
                            // Math.max keeps the end index from going negative when the offset is
                            // below 3.
                            CharSequence charSequence = content.getText().subSequence(0, Math.max(0, index - 3));
                            ellipsisString = charSequence + "...";
                        } else {
                            ellipsisString = content.getText() + "...";
                        }

                        content.setText(ellipsisString);
                    }
                }

                // Returning false cancels this draw so the view is drawn again with the shortened
                // text.
                return false;
            }
        });
    }
}
