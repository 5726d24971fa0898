/*
 * Renders "hanzi^pinyin" or "hanzi^pinyin^translation" text as word-by-word pinyin drawn above the
 * matching hanzi, wrapping pairs across rows. When the text is empty or has no '^', it falls back
 * to plain TextView drawing. Both parts are split on whitespace and paired by index, and the
 * shorter side is padded with spaces. setText clears realH, the next onMeasure calls init to place
 * every label into items and size the view, and onDraw paints items. Highlighting marks hanzi that
 * equal a punctuation-stripped word of hightLightStr.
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

public class PinyinView extends TextView
{
	
	/**
	 * Spacing in dp. Half of it, using integer division, becomes letter_space, the gap after each
	 * label: 10 gives 5dp.
	 */
	private int space;// 间隔
	private int color_2;
	private int pyColor;
	private boolean isColor;
	/**
	 * In talk mode, colon pinyin is blanked, and a colon hanzi sets an indent for the labels on
	 * later lines.
	 */
	private boolean isTalk;
	private String hightLightStr;
	private boolean isHighLight;
	
	/**
	 * Every constructor starts in plain drawing mode with realH 0, so init waits for the first
	 * measure of text that contains '^'.
	 */
	public PinyinView(Context context, AttributeSet attrs, int dfStyle) 
	{
		super(context, attrs, dfStyle);
		space=10;
		color_2=0xffffffff;
		pyColor=0xffffffff;
		isColor=false;
		isTalk=false;
		items=null;
		drawDirectly = true;
		realH=0;
		realW=0;
	}

	public PinyinView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		space=10;
		color_2=0xffffffff;
		pyColor=0xffffffff;
		isColor=false;
		isTalk=false;
		items=null;
		drawDirectly = true;
		realH = 0;
		realW = 0;
	}

	public PinyinView(Context context) {
		super(context);
		space=10;
		color_2=0xffffffff;
		pyColor=0xffffffff;
		isColor=false;
		isTalk=false;
		items=null;
		drawDirectly = true;
		realH=0;
		realW=0;
	}
	
	protected void onDraw(Canvas canvas)
    {
        if(drawDirectly)
        {
            super.onDraw(canvas);
        } else
        {
        	// The empty group "()" matches an empty string. So besides "____", "_" and full-width
        	// "（）", any empty pinyin, such as a colon blanked in talk mode, is skipped.
        	Pattern pattern=Pattern.compile("____|()|_|（）");
    		Paint mPaint=getPaint();
    		mPaint.setTextSize(getTextSize());

    		for(Iterator iterator = items.iterator(); iterator.hasNext();)
    		{
    			Item item = (Item)iterator.next();
    			// The colour is reset for each item, so one highlight never leaks into the next
    			// label.
    			if(item.isHightLight) // 选中的字高亮
    				mPaint.setColor(getResources().getColor(R.color.dark_blue));
    			else
    				mPaint.setColor(getCurrentTextColor());
    			Matcher matcher = pattern.matcher(item.mLabel);
    			if(2 == item.type && matcher.matches())
    				continue;
    			// isColor overrides both the highlight and the text colour, but only for pinyin.
    			if(isColor && 2 == item.type)
    				mPaint.setColor(getResources().getColor(R.color.dark_blue));
    			canvas.drawText(item.mLabel, item.pointX, item.pointY, mPaint);
    		}

    		// Re-applies init's size if layout produced a shorter height or a wider width.
    		if(getMeasuredHeight() < realH)
    			setHeight(realH);
    		if(getMeasuredWidth() > realW)
    			setWidth(realW);
        }
    }

    
    public void setText(CharSequence charsequence, BufferType buffertype)
    {
        super.setText(charsequence, buffertype);
        // Clearing realH makes the next onMeasure call init() again. The size fixed for the old
        // text is released first, so init() reads the width the new text may take.
        if(realH != 0)
        {
            setMinWidth(0);
            setMaxWidth(Integer.MAX_VALUE);
            setMinHeight(0);
            setMaxHeight(Integer.MAX_VALUE);
        }
        realH = 0;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text without '^' draws as a normal TextView. Otherwise init runs once per text, because
        // setText is the only place realH returns to 0.
        if(TextUtils.isEmpty(getText()) || -1 == getText().toString().indexOf("^"))
            drawDirectly = true;
        else
        {
            if(realH == 0)
                init();
            setHeight(realH);
            setWidth(realW);
        }
    }
    
    /**
     * Lays out all labels from the measured width. The pinyin baseline sits at the text size and
     * the hanzi baseline one row lower, with rows lineHeight plus 8dp apart.
     */
    @SuppressLint("UseValueOf")
	private void init()
    {
        items = new ArrayList();
        drawDirectly = false;
        String textStr = getText().toString();
        Paint mPaint = getPaint();
        int realX = getPaddingLeft();
        int realX2 = getPaddingRight();
        int realY = (int)getTextSize();
        int maxWidth = getMeasuredWidth();
        int maxHeight = getMeasuredHeight();
        int lineHeight = getLineHeight();
        int left = getLeft();
        // A positive left position reduces the usable width: a view at x=40 with a width of 300
        // wraps at 260.
        if(left > 0)
            maxWidth -= left;
        int letter_space = DensityUtil.dip2px(getSpace()/2);
        int interval = DensityUtil.dip2px(8F);
        int realY2 = realY;
        realY = (lineHeight + interval) + realY2;
        float hzBaseX = realX;
        float hzBaseY = realY;
        float pyBaseX = realX;
        float pyBaseY = realY2;
        float morePinyinX = 0.0F;
        
        // 忽略以下标点符号
    	String ignorText = "\\p{P}|\\p{S}";
        // split drops trailing empty strings, so "你好^" yields one part and no items. A third part
        // becomes the translation row.
        String strs[] = textStr.split("\\^");
        if(strs.length > 1)
        {
            // seprateItems splits on each single whitespace character, so "你 好^ni hao" pairs 你
            // with ni and 好 with hao. Two spaces in a row yield an empty entry.
            List<String> eachHz = seprateItems(strs[0]);
            List<String> eachPinyin = seprateItems(strs[1]);
            float pyNeedWidth = 0.0F;
            float hzNeedWidth = 0.0F;
            int pySize=eachPinyin.size();
            int hzSize=eachHz.size();
	        // Pairs are counted from the longer list, and a missing side becomes a single space.
	        // Three hanzi with two pinyin draw a blank pinyin over the third.
	        int wordsCount = Math.max(pySize, hzSize);
            int lineNumber = 0;
            boolean isFirstInLine = true;
            Pattern newPattern = Pattern.compile(ignorText);
	        for(int i = 0; i < wordsCount; i++)
            {
                boolean isHightLightTextItem = false;
                String py = " "; //添加空字符以处理中文和拼音个数不匹配情况
                if(pySize > i)
              	  py = eachPinyin.get(i);
                String hz = " ";
                if(hzSize > i)
                	hz = eachHz.get(i);
                
                if("\n".equals(hz))
                {
                    isFirstInLine = true;
                    lineNumber++;
                    pyBaseY = hzBaseY + (lineHeight + interval);
                    hzBaseY = pyBaseY + (lineHeight + interval);
                } else
                {
                    // The parentheses make isTalk required for both colon forms.
                    if((":".equals(py) || "\uff1a".equals(py)) && isTalk)
                        py = "";
                    float needPinyinWidth = mPaint.measureText(py) + (float)letter_space;
                    float needHzWidth = mPaint.measureText(hz) + (float)letter_space;
                    float realMorePinyinX = 0.0F;
                    // The talk indent joins the wrap check only from the third line on, when
                    // lineNumber is above 1.
                    if(morePinyinX > 0.0D && lineNumber > 1)
                        realMorePinyinX = letter_space + morePinyinX;
                    if(isHighLight)
                   	{
                    	List targetItems=stringList(hightLightStr);
                    	// A hanzi is highlighted when it equals a punctuation-stripped word of
                    	// hightLightStr and is not itself a single punctuation or symbol
                    	// character.
                    	Matcher matcher=newPattern.matcher(hz);
                   		//去除忽略标点符号后的字符匹配
                		if (hasItemNeedHighlight(targetItems,hz)&&!matcher.matches()) {
                			isHightLightTextItem = true;
                		}
                	}
	                // A label that is not first on its line wraps when either row plus padding
	                // would exceed maxWidth. For example, a running width of 250 plus a next label
	                // of 60 exceeds 300.
	                if(!isFirstInLine && Math.max(realX + pyNeedWidth + needPinyinWidth + realMorePinyinX + realX2, realX + hzNeedWidth + needHzWidth + realMorePinyinX + realX2) > (float)maxWidth)
	                {
	                    lineNumber++;
	                    isFirstInLine = true;
	                    pyBaseY = hzBaseY + (lineHeight + interval);
	                    hzBaseY = pyBaseY + (lineHeight + interval);
	                }
	                
	                // The first label on a line starts at the left padding. Later labels start one
	                // letter_space after the running width.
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
	                    pyBaseX = realX + pyNeedWidth;
	                    pyNeedWidth += needPinyinWidth;
	                    hzNeedWidth += letter_space;
	                    hzBaseX = realX + hzNeedWidth;
	                    hzNeedWidth += needHzWidth;
	                }
	                pyBaseX = Math.max(pyBaseX, hzBaseX);
	                if(morePinyinX != 0.0F && lineNumber > 0)
	                    pyBaseX += letter_space + morePinyinX;
	                // The narrower label is shifted by half the width difference so it is centred.
	                // Pinyin of 80px over hanzi of 40px puts the hanzi 20px right of pyBaseX.
	                float offsetX = (Math.max(needPinyinWidth, needHzWidth) - Math.min(needPinyinWidth, needHzWidth)) / 2.0F;
	                boolean pyTooLong = needPinyinWidth >= needHzWidth;
	                
	                Item pinyinItem = new Item(py, pyBaseX + (float)(pyTooLong ? 0.0F : offsetX), pyBaseY, 2, isHightLightTextItem);
	                pinyinItem.length = needPinyinWidth;
	                items.add(pinyinItem);
	                Item hzItem = new Item(hz, pyBaseX + (float)(pyTooLong ? offsetX : 0.0F), hzBaseY, 1, isHightLightTextItem);
	                hzItem.length = needHzWidth;
	                items.add(hzItem);
	                // Both running widths take the larger value, so the next pair starts aligned.
	                pyNeedWidth = hzNeedWidth = Math.max(pyNeedWidth, hzNeedWidth);
	                // The width up to a talk-mode colon is stored, and labels on later lines start
	                // letter_space plus that width further right.
	                if((":".equals(hz) || "\uff1a".equals(hz)) && isTalk)
	                    morePinyinX = pyNeedWidth;
                }
            }
            
            // Exactly three parts add the translation as a hanzi-type label, at the left padding,
            // one row below the last hanzi row.
            if(strs.length == 3)
            {
            	hzBaseY += (float)(lineHeight + interval);
                Item translateItem = new Item(strs[strs.length - 1], realX, hzBaseY, 1, false);
                items.add(translateItem);
            }
            
            // Wrapped text claims the full usable width. A single line claims its running width
            // plus both paddings.
            if(lineNumber > 0)
                realW = maxWidth;
            else
                realW = (int)pyNeedWidth + realX2 + realX;
        }
        // The height is the last baseline, truncated to an int, plus 5sp.
        realH = (new Float(hzBaseY)).intValue() + DensityUtil.sp2px(5F);
    }
    
	public int getSpace() 
	{
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}
	public boolean isColor() 
	{
		return isColor;
	}

	public void setIsColor(boolean isColor) 
	{
		this.isColor = isColor;
	}
    private List<String> seprateItems(String str){
    	String []arrays=str.split("\\s");
    	List<String> list=new ArrayList<String>();
    	for(String s:arrays){
    		list.add(s);
    	}
    	return list;
    }
	/**
	 * Splits on whitespace, then splits each word on every punctuation or symbol character, so
	 * "你好，世界" yields "你好" and "世界".
	 */
	private List<String> stringList(String s)
    {
    	//忽略以下标点符号
    	String ignorText = "\\p{P}|\\p{S}";
    	String strs[] = s.split("\\s");
        List<String> list = new ArrayList<String>();
        String as1[];
        int i = (as1 = strs).length;
        for(int k = 0; k < i; k++)
        {
        	String str=as1[k];
            String [] title=str.split(ignorText);
            for (String hz : title) {
            	list.add(hz);
			}
        }
        return list;
    }
	
	/**
	 * 检查列表中是否有与该字匹配的需要加亮的项
	 */
	private boolean hasItemNeedHighlight(List<String> usersList,String str){
		//忽略以下标点符号
		String ignorText = "\\p{P}|\\p{S}";
		boolean isHightlight = false;
    	if (usersList!=null) {
    		for (String s : usersList) {
    			if (s.replaceAll(ignorText,"").equals(str)) {
    				isHightlight = true;
    				break;
    			}
    		}
		}
    	
		return isHightlight;
	}
	
	public int getColor() {
		return color_2;
	}

	public void setColor(int color) {
		color_2 = color;
	}
	public int getPyColor() {
		return pyColor;
	}

	public void setPyColor(int color) {
		pyColor = color;
	}
	public String getHightLightStr() {
		return hightLightStr;
	}

	public void setHightLightStr(String hLStr) {
		hightLightStr = hLStr;
	}

	public boolean isHighLight() {
		return isHighLight;
	}

	public void setHighLight(boolean high) {
		isHighLight = high;
	}

	/**
	 * init fills items, realW and realH, and onDraw reads items. A realH of 0 means the next
	 * measure must rebuild the layout.
	 */
	private List items;
    private boolean drawDirectly;
    private int realH;
    private int realW;

    /**
     * One label placed at a drawText baseline origin.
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
	public boolean isTalk() {
		return isTalk;
	}

	public void setTalk(boolean isTalk) {
		this.isTalk = isTalk;
	}

}
