/*
 * Wraps text into lines no wider than a pixel limit by inserting newlines, measuring with one
 * shared TextPaint set to the target TextView's text size and typeface.
 */
package kr.elbeza.minime.activity.fam;

import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

public class TextViewHelper {

    private TextViewHelper() {
    }

    /**
     * Created lazily on the first call and reused after that; size and typeface are reset on each
     * call, so no earlier caller's settings carry over.
     */
    private static Paint mStaticMasurePaint;

    public static String shrinkWithWordUnit(TextView tv, String text, float destMaxWidth) {

        if (mStaticMasurePaint == null) {
            mStaticMasurePaint = new TextPaint();
        }

        mStaticMasurePaint.setTextSize(tv.getTextSize());
        mStaticMasurePaint.setTypeface(tv.getTypeface());

        StringBuilder stringBuilder = new StringBuilder();
        // Splits only on a space followed by a newline; a newline without a space before it stays
        // inside a line.
        String[] strlines = text.split(" \n");
        String piece;
        for (String line : strlines) {

            // The measured width includes one leading space, so a line fits only if the line plus
            // a space stays within destMaxWidth.
            if (mStaticMasurePaint.measureText(" " + line) > destMaxWidth) {
                piece = "";
                for (int idx = 0; idx != line.length(); idx++) {
                    // The character that crosses the limit starts the next line.
                    if (piece.length() > 0 && mStaticMasurePaint.measureText(" " + piece + line.charAt(idx)) > destMaxWidth) {
                        stringBuilder.append(piece + '\n');
                        piece = "";
                    }
                    piece += line.charAt(idx);
                }
                stringBuilder.append(piece);
            } else {
                stringBuilder.append(line);
            }

        }//-- for()

        return stringBuilder.toString();
    }

}
