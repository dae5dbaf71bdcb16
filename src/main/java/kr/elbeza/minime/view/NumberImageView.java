/*
 * Shows a non-negative integer as a row of ImageViews, one per digit, using ten digit images from
 * an array resource. The init methods load those images and, if a fixed digit count is given,
 * create that many child views up front. view() then fills them, zero-padding on the left or
 * keeping only the rightmost digits. Without a fixed count, view() rebuilds the children to match
 * the number's length.
 */
package kr.elbeza.minime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.elbeza.minime.R;

public class NumberImageView extends LinearLayout
{
    private final int ATTR_IMG_ARRAY   = 0x00000000;
    private final int ATTR_MAX_DIGITS  = 0x00000001;
    private final int ATTR_VALUE       = 0x00000002;

    /**
     * Only slots 0 to 9 are filled, indexed by digit value; they stay null when no image array was
     * given.
     */
    private Drawable[]      listNumberDrawable  = new Drawable[11];

    private LayoutParams mParam = null;

    private TypedArray      mRscArray;

    /**
     * Above zero, init creates the children once and view() reuses them; zero or less makes view()
     * rebuild them each call.
     */
    private int numOfDigits;

    public NumberImageView(Context context)
    {
        super(context);
        init(context, 0,0);
    }

    public NumberImageView(Context context, int imgID, int maxDigits)
    {
        super(context);
        init(context, imgID, maxDigits);
    }

    public NumberImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 0~9 번호에 해당하는 그림을 array에 등록한다
     * @param imgID 0~9 숫자 그림이 담긴 array resource ID
     * @param maxDigits layout 의 고정 자리수 (0 이하이면 값의 길이에 맞춘다)
     */
    public void init(Context context, int imgID, int maxDigits)
    {
        // In the layout editor nothing is loaded, so view() returns early there.
        if (this.isInEditMode()) {
            return;
        }

        mRscArray = null;

        // 이미지 array를 얻는다
        if(imgID != 0 )
            mRscArray = getResources().obtainTypedArray(imgID);

        // array에 담긴 이미지 리소스들을 --> drawable로 변환하여 array에 등록
        if (mRscArray != null) {
            // The array resource must hold at least ten drawables, in digit order.
            for(int i=0; i< 10; i++) {
                listNumberDrawable[i]=mRscArray.getDrawable(i);
            }
            // The reference stays non-null after recycling; view() uses it only to tell whether
            // images were loaded.
            mRscArray.recycle();
        }

        mParam = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        this.numOfDigits = maxDigits;

        // Each call adds this many children, which view() addresses by index 0 to numOfDigits-1.
        if (this.numOfDigits > 0) {
            for (int i = 0; i < this.numOfDigits; i++) {
                ImageView imgView = new ImageView(this.getContext());
                this.addView(imgView, mParam);
            }
        }
    }

    public void init(Context context, AttributeSet attrs) {
        int imgID = 0;   // img resource id
        int maxdigits = 0;

        if (this.isInEditMode()) {
            return;
        }

        // get  custom attributes
        TypedArray subTypedArr = this.getContext().obtainStyledAttributes(attrs, R.styleable.NumberImageView);

        // number 이미지 Array resource id 를 얻는다
        if(subTypedArr != null) {
            if (subTypedArr.hasValue(ATTR_IMG_ARRAY)) {
                imgID = subTypedArr.getResourceId(ATTR_IMG_ARRAY, 0);
            }
        }

        // layout 최대 자리수
        if(subTypedArr != null) {
            if (subTypedArr.hasValue(ATTR_MAX_DIGITS)) {
                maxdigits = subTypedArr.getInt(ATTR_MAX_DIGITS, 0);
            }
        }

        // Runs before the initial value is shown, so images and fixed children already exist.
        this.init(context, imgID, maxdigits);

        // initial value를 view 한다.
        if(subTypedArr.hasValue(ATTR_VALUE)) {
            this.view(subTypedArr.getInt(ATTR_VALUE, 0));
        }

        // release the acquired custom attributes
        subTypedArr.recycle();
    }

    public void view(int value)
    {
        String strVal;
        // No image array or a negative value leaves the current images unchanged.
        if( (mRscArray == null ) || (value<0)) {
            return;
        }

        strVal = Integer.toString(value);

        int len = strVal.length();

        int i;
        if (this.numOfDigits > 0)
        {
            // layout 의 자리수가 정해진 경우
            int strIdx = Math.max(0, len - this.numOfDigits);         // 문자열에서 index
            int defaultIdx= 0;

            // Slot i shows a digit only when numOfDigits - i - 1 is below len. Example: 4 slots
            // and 57 give strIdx 0, so slots 0 and 1 show zero and slots 2 and 3 show 5 and 7; 3
            // slots and 12345 start strIdx at 2 and show 345.
            for (i = 0; i < this.numOfDigits; i++) {
                // 문자열 길이보다 남는 앞자리는 0 이미지로 채운다.
                if(this.numOfDigits - i - 1 < len)
                {
                    // Subtracting 48, the code of '0', turns the digit character into its image
                    // index.
                    int idx=(
                            strVal.charAt(strIdx)
                            - 48);
                    ((ImageView)this.getChildAt(i)).setImageDrawable(listNumberDrawable[idx]);
                    strIdx += 1;
                }
                else {
                    ((ImageView)this.getChildAt(i)).setImageDrawable(listNumberDrawable[defaultIdx]);
                }
            }
        }
        else
        {
            // layout 의 자리수가 정해 지지 않은경우
            this.removeAllViews();
            // Digits whose image slot is null get no view.
            for (i = 0; i < strVal.length(); i++) {
                int idx=(
                        strVal.charAt(i)
                                - 48);

                if(listNumberDrawable[idx] != null) {
                    ImageView imgView = new ImageView(this.getContext());
                    imgView.setImageDrawable(listNumberDrawable[idx]);
                    this.addView(imgView, mParam);
                }
            }
        }
    }
}
