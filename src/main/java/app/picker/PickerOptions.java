/*
 * Carries the settings for a wheel-based picker as public fields: texts, listeners, date bounds,
 * wheel options and styling. The constructor fills in default behaviour and styling and picks a
 * layout resource from its type argument. Callers then overwrite whatever fields they need before
 * the options are used.
 */
package app.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.R;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

import listener.CustomListener;
import listener.SelectChangeListener;
import listener.TimeSelectListener;

public class PickerOptions
{
    /**
     * Fields the constructor does not assign start at Java defaults of 0, false or null. These
     * include the offsets, texts, listeners, dates, years and selected options.
     */
    public int secondOffsetX;
    public int thirdOffsetX;
    public ViewGroup decorView;
    public Context context;
    public String submitText;
    public String cancelText;
    public String titleText;
    public boolean isDialog;
    public TimeSelectListener timeSelectListener;
    public View.OnClickListener cancelListener;
    public SelectChangeListener selectChangeListener;
    public CustomListener customListener;
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public int startYear;
    public int endYear;
    public String labelYear;
    public String labelMonth;
    public String labelDay;
    public String labelHours;
    public String labelMinutes;
    public String labelSeconds;
    public int firstOption;
    public int secondOption;
    public int thirdOption;
    public int firstOffsetX;
    public boolean cyclic1;
    public boolean cyclic2;
    public boolean cyclic3;
    public boolean cyclic;
    public boolean[] typeEnabled;
    public boolean isCenterLabel;
    public boolean isOutSideCancelable;
    public int gravity;
    public int submitTextColor;
    public int cancelTextColor;
    public int titleTextColor;
    public int backgroundColor;
    public int titleBackgroundColor;
    public int buttonTextSize;
    public int titleTextSize;
    public int contentTextSize;
    public int textColorOut;
    public int textColorCenter;
    public int dividerColor;
    public int outSideColor;
    public float lineSpacingMultiplier;
    public boolean isOutSideTouchable;
    public boolean isHighlight;
    public Typeface typeface;
    public WheelView.DividerType dividerType;
    public int visibleItemCount;
    public boolean isDividerHidden;
    /**
     * Chosen from the constructor's type argument; since the field is public and not final,
     * assigning it afterwards selects another layout.
     */
    public int layoutRes;

    /**
     * type only selects layoutRes; every other default is the same for both layouts.
     */
    public PickerOptions(int type)
    {
        cyclic1 = false;
        cyclic2 = false;
        cyclic3 = false;
        cyclic = false;
        // Six flags, of which only the first three start enabled.
        typeEnabled = new boolean[] { true, true, true, false, false, false };
        isCenterLabel = false;
        isOutSideCancelable = false;
        gravity = Gravity.CENTER;

        // Colors are packed ARGB ints in the form Android's color APIs take.
        submitTextColor = 0xff057dff;
        cancelTextColor = 0xff057dff;
        titleTextColor = 0xff000000;
        backgroundColor = 0xffffffff;
        titleBackgroundColor = 0xfff5f5f5;
        buttonTextSize = 17;
        titleTextSize = 18;
        contentTextSize = 18;
        textColorOut = 0xffa8a8a8;
        textColorCenter = 0xff2a2a2a;
        dividerColor = 0xffd5d5d5;
        outSideColor = 0xffffffff;
        lineSpacingMultiplier = 1.6f;
        isOutSideTouchable = true;
        isHighlight = false;
        typeface = Typeface.MONOSPACE;
        dividerType = WheelView.DividerType.FILL;
        visibleItemCount = 9;
        isDividerHidden = false;

        // type 1 uses the options layout, any other value the time layout
        if(type == 1){

            layoutRes = R.layout.pickerview_options;
        } else {
            layoutRes = R.layout.pickerview_time;

        }
    }

}
