/*
 * Renders text of the form "hanzi^pinyin" or "hanzi^pinyin^translation" as a pinyin row drawn
 * above a hanzi row. When the text is empty or has no '^', it falls back to plain TextView
 * drawing. setText clears realH, so the next onMeasure calls init; init splits the text, places
 * each label into items, computes realW and realH, and then the view is pinned to that size.
 * onDraw paints the stored items. Each ^-part is kept whole, so one pinyin label and one hanzi
 * label are placed, centred on each other. The highlight and talk flags are read in init, and
 * isColor is read in onDraw.
 */
package com.teldaza.interlife.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teldaza.interlife.R;
import com.teldaza.interlife.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockPinyinView extends TextView
{

    /**
     * Spacing in dp. init converts half of it, using integer division, into the gap letter_space
     * added after each label: 10 gives 5dp, and 3 gives 1dp.
     */
    private int space;// 间隔
    private int color_2;
    private int pyColor;
    private boolean isColor;
    /**
     * When set, a full-width colon given as pinyin is blanked, and a full-width colon given as
     * hanzi records an indent for later lines.
     */
    private boolean isTalk;
    /**
     * Compared whole with the hanzi part in init. On an exact match, both the pinyin and the hanzi
     * label are drawn in dark blue.
     */
    private String hightLightStr;
    private boolean isHighLight;

    /**
     * All three constructors start with drawDirectly true and realH 0, so the view draws as a
     * plain TextView until onMeasure finds a '^'.
     */
    public BlockPinyinView(Context context, AttributeSet attrs, int dfStyle)
    {
        super(context, attrs, dfStyle);
        space = 10;
        color_2 = 0xffffffff;
        pyColor = 0xffffffff;
        isColor = false;
        isTalk = false;
        items = null;
        drawDirectly = true;
        realH = 0;
        realW = 0;
        
    }

    public BlockPinyinView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        space = 10;
        color_2 = 0xffffffff;
        pyColor = 0xffffffff;
        isColor = false;
        isTalk = false;
        items = null;
        drawDirectly = true;
        realH = 0;
        realW = 0;
    }

    public BlockPinyinView(Context context)
    {
        super(context);
        space = 10;
        color_2 = 0xffffffff;
        pyColor = 0xffffffff;
        isColor = false;
        isTalk = false;
        items = null;
        drawDirectly = true;
        realH = 0;
        realW = 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(drawDirectly)
        {
            super.onDraw(canvas);
        } else
        {
            // Pinyin labels that start with one or more digits, or are exactly four underscores,
            // match this pattern and are skipped. Hanzi labels are never skipped.
            Pattern pattern = Pattern.compile("[0-9]+.*|____");
            Paint mPaint = getPaint();
            mPaint.setTextSize(getTextSize());
            Item item;
            for(Iterator iterator = items.iterator(); iterator.hasNext();)
            {
                item = (Item)iterator.next();
                // The colour is reset for every item, so a highlight on one label does not carry
                // over to the next one.
                if(item.isHightLight) // 选中的字高亮
                    mPaint.setColor(getResources().getColor(R.color.dark_blue));
                else
                    mPaint.setColor(getCurrentTextColor());
                Matcher matcher = pattern.matcher(item.mLabel);
                if(2 == item.type && matcher.matches())
                    continue;
                // With isColor set, pinyin is drawn in dark blue, overriding the highlight or text
                // colour chosen above.
                if(isColor && 2 == item.type)
                {
                    mPaint.setColor(getResources().getColor(R.color.dark_blue));
                    canvas.drawText(item.mLabel, item.pointX, item.pointY, mPaint);
                } else
                {
                    canvas.drawText(item.mLabel, item.pointX, item.pointY, mPaint);
                }
            }

            // Drawing re-applies the size from init if the laid-out height came out smaller, or
            // the width larger, than what init computed.
            if(getMeasuredHeight() < realH)
                setHeight(realH);
            if(getMeasuredWidth() > realW)
                setWidth(realW);
        }
    }

    @Override
    public void setText(CharSequence charsequence, BufferType buffertype)
    {
        super.setText(charsequence, buffertype);
        // Clearing realH makes the next onMeasure call init() again, so the layout is rebuilt for
        // the new text. The size fixed for the old text is released first, so the new text is
        // measured afresh.
        if(realH != 0)
        {
            setMinWidth(0);
            setMaxWidth(Integer.MAX_VALUE);
            setMinHeight(0);
            setMaxHeight(Integer.MAX_VALUE);
        }
        realH = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Empty text, or text without '^', switches back to plain drawing. Otherwise init runs
        // only once per text, because realH stays non-zero until setText clears it.
        if(TextUtils.isEmpty(getText()) || -1 == getText().toString().indexOf("^"))
            drawDirectly = true;
        else
        {
            if(realH == 0)
                init();
            // Pins the view in pixels to the size init computed.
            setHeight(realH);
            setWidth(realW);
        }
    }

    /**
     * Builds items from the measured size, so it must run after super.onMeasure. Widths come from
     * the view's Paint, and rows are lineHeight plus 6dp apart. The pinyin baseline sits at 16sp
     * and the hanzi baseline one row below it.
     */
    @SuppressLint("UseValueOf")
    private void init()
    {
        items = new ArrayList<Item>();
        drawDirectly = false;
        String textStr = getText().toString();
        Paint mPaint = getPaint();
        int realX = getPaddingLeft();
        int realX2 = getPaddingRight();
        int realY = DensityUtil.sp2px(16F);
        int maxWidth = getMeasuredWidth();
        int maxHeight = getMeasuredHeight();
        int lineHeight = getLineHeight();
        // A positive left offset is taken off the available width. A view at x=40 with a measured
        // width of 300 wraps at 260.
        int left = getLeft();
        if(left > 0)
            maxWidth -= left;
        int letter_space = DensityUtil.dip2px(getSpace() / 2);
        int interval = DensityUtil.dip2px(6F);
        int realY2 = realY;
        realY = (lineHeight + interval) + realY2;
        float hzBaseX = realX;
        float hzBaseY = realY;
        float pyBaseX = realX2;
        float pyBaseY = realY2;
        float morePinyinX = 0.0F;
        // split drops trailing empty strings. So "你好^" gives one part and no items are added,
        // while "a^b^c" gives three parts and c becomes a translation row.
        String strs[] = textStr.split("\\^");
        if(strs.length > 1)
        {
            // stringList keeps each part whole, so both lists hold one element and the loop below
            // runs once.
            List eachHz = stringList(strs[0]);
            List eachPinyin = stringList(strs[1]);
            float pyNeedWidth = 0.0F;
            float hzNeedWidth = 0.0F;
            int lineNumber = 0;
            boolean isFirstInLine = true;
            int maxIndex = Math.min(eachPinyin.size(), eachHz.size());
            for(int i = 0; i < maxIndex; i++)
            {
                boolean isHightLightTextItem = false;
                String py = (String)eachPinyin.get(i);
                String hz = (String)eachHz.get(i);
                // A bare newline as the hanzi part places no labels and moves both baselines down
                // by two rows.
                if("\n".equals(hz))
                {
                    isFirstInLine = true;
                    lineNumber++;
                    pyBaseY = hzBaseY + (lineHeight + interval);
                    hzBaseY = pyBaseY + (lineHeight + interval);
                } else
                {
                    // The pinyin is blanked when it is an ASCII colon in any mode, or a full-width
                    // colon while isTalk is set.
                    if(":".equals(py) || "\uff1a".equals(py) && isTalk)
                        py = "";
                    // Each width includes letter_space. With 5dp at density 2, a 40px label counts
                    // as 50px.
                    float needPinyinWidth = mPaint.measureText(py) + (float)letter_space;
                    float needHzWidth = mPaint.measureText(hz) + (float)letter_space;
                    float realMorePinyinX = 0.0F;
                    if((double)morePinyinX > 0.0D && lineNumber > 1)
                        realMorePinyinX += (float)letter_space + morePinyinX;
                    if(isHighLight) // 如果有选中的字则加亮
                    {
                        // stringList wraps hightLightStr in a one-element list, so contains() is
                        // an exact equality test against the whole hanzi part.
                        List targetItems = stringList(hightLightStr);
                        if(targetItems.contains(hz))
                            isHightLightTextItem = true;
                    }
                    // Wrap check: a label that is not first on its line, and would push either row
                    // plus padding past maxWidth, starts a new pair of rows. For example, a
                    // running width of 250 plus a next label of 60 exceeds 300.
                    if(!isFirstInLine && Math.max((float)realX + pyNeedWidth + needPinyinWidth + realMorePinyinX + (float)realX2, (float)realX + hzNeedWidth + needHzWidth + realMorePinyinX + (float)realX2) > (float)maxWidth)
                    {
                        lineNumber++;
                        isFirstInLine = true;
                        pyBaseY = hzBaseY + (lineHeight + interval);
                        hzBaseY = pyBaseY + (lineHeight + interval);
                    }
                    // A line's first label starts at the left padding. Later labels start after
                    // the running width plus one letter_space.
                    if(i == 0 || isFirstInLine)
                    {
                        pyBaseX = realX;
                        hzBaseX = realX;
                        pyNeedWidth = needPinyinWidth;
                        hzNeedWidth = needHzWidth;
                        isFirstInLine = false;
                    } else
                    {
                        pyNeedWidth += letter_space;
                        pyBaseX = (float)realX + pyNeedWidth;
                        pyNeedWidth += needPinyinWidth;
                        hzNeedWidth += letter_space;
                        hzBaseX = (float)realX + hzNeedWidth;
                        hzNeedWidth += needHzWidth;
                    }
                    pyBaseX = Math.max(pyBaseX, hzBaseX);
                    if(morePinyinX != 0.0F && lineNumber > 0)
                        pyBaseX += (float)letter_space + morePinyinX;
                    // The shorter label is shifted by half the width difference to centre it.
                    // Pinyin of 80px over hanzi of 40px puts the hanzi 20px right of pyBaseX.
                    float offsetX = (Math.max(needPinyinWidth, needHzWidth) - Math.min(needPinyinWidth, needHzWidth)) / 2.0F;
                    boolean pyTooLong = needPinyinWidth >= needHzWidth;
                    Item pinyinItem = new Item(py, pyBaseX + (float)(pyTooLong ? 0.0F : offsetX), pyBaseY, 2, isHightLightTextItem);
                    pinyinItem.length = needPinyinWidth;
                    items.add(pinyinItem);
                    Item hzItem = new Item(hz, pyBaseX + (float)(pyTooLong ? offsetX : 0.0F), hzBaseY, 1, isHightLightTextItem);
                    hzItem.length = needHzWidth;
                    items.add(hzItem);
                    // Both running widths take the larger value, so the next pinyin and hanzi
                    // start at the same x.
                    pyNeedWidth = hzNeedWidth = Math.max(pyNeedWidth, hzNeedWidth);
                    // An ASCII colon hanzi in any mode, or a full-width one in talk mode, stores
                    // the width so far. Labels on later lines are shifted right past it.
                    if(":".equals(hz) || "\uff1a".equals(hz) && isTalk)
                        morePinyinX = pyNeedWidth;
                }
            }

            // Exactly three parts add the third as a hanzi-type label, at the left padding, one
            // row below the last hanzi row.
            if(strs.length == 3)
            {
                hzBaseY += (float)(lineHeight + interval);
                Item translateItem = new Item(strs[strs.length - 1], realX, hzBaseY, 1, false);
                items.add(translateItem);
            }
            // Wrapped text takes the full available width. A single line takes only its running
            // width plus both paddings.
            if(lineNumber > 0)
                realW = maxWidth;
            else
                realW = (int)pyNeedWidth + realX2 + realX;
        }
        // The height is the last baseline, truncated to an int, plus 5sp of room below it.
        realH = (new Float((int)hzBaseY)).intValue() + DensityUtil.sp2px(5F);
    }

    public int getSpace()
    {
        return space;
    }

    public void setSpace(int i)
    {
        space = i;
    }

    public boolean isColor()
    {
        return isColor;
    }

    public void setIsColor(boolean flag)
    {
        isColor = flag;
    }

    /**
     * Returns the whole string as the only element, which is what keeps each ^-part as one block.
     */
    private List stringList(String pinyinStr)
    { // 整段文本作为一个整体
        List list = new ArrayList();
        list.add(pinyinStr);
        return list;
    }

    public int getColor()
    {
        return color_2;
    }

    public void setColor(int i)
    {
        color_2 = i;
    }

    public int getPyColor()
    {
        return pyColor;
    }

    public void setPyColor(int i)
    {
        pyColor = i;
    }

    public String getHightLightStr()
    {
        return hightLightStr;
    }

    public void setHightLightStr(String s)
    {
        hightLightStr = s;
    }

    public boolean isHighLight()
    {
        return isHighLight;
    }

    public void setHighLight(boolean flag)
    {
        isHighLight = flag;
    }

    /**
     * Layout state shared across calls: init fills items, realW and realH, and onDraw reads items.
     * A realH of 0 means init must run at the next measure.
     */
    private List items;
    private boolean drawDirectly;
    private int realH;
    private int realW;

    /**
     * One positioned label. pointX and pointY are the baseline origin passed to drawText.
     */
    private class Item
    {

        public String mLabel;
        public float pointX;
        public float pointY;
        public int type; // 1 中文，2 拼音
        public boolean isHightLight;
        public float length; // 长度

        public Item(String s, float f, float f1, int i, boolean flag)
        {
            mLabel = s;
            pointX = f;
            pointY = f1;
            type = i;
            isHightLight = flag;
        }
    }

    public boolean isTalk()
    {
        return isTalk;
    }

    public void setTalk(boolean flag)
    {
        isTalk = flag;
    }
}
