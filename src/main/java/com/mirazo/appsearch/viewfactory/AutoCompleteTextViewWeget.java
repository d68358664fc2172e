/*
 * An AutoCompleteTextView whose suggestion picks do not write into the box: replaceText only
 * clears the composing text and stores the picked string, which a caller reads back through
 * getSelectItemStr and places into the box itself.
 */
package com.mirazo.appsearch.viewfactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class AutoCompleteTextViewWeget extends AutoCompleteTextView{
    /** 选择的条目字符串 */
    private String selectItemStr = "";

    /**
     * 构造函数
     * @param context
     */
    public AutoCompleteTextViewWeget(Context context) {
        super(context);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public AutoCompleteTextViewWeget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     * @param defStyle
     */
    public AutoCompleteTextViewWeget(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * 在列表中选中一个条目时
     */
    @Override
    protected void replaceText(CharSequence text) {
        // 清除预输入单词
        clearComposingText();
        // 获取选择条目字符串
        selectItemStr = text.toString();
    }
    /**
     * 获取选择的条目
     */
    public String getSelectItemStr() {
        // Holds the empty string until the first pick, then keeps the last picked item even after
        // the user edits the text.
        return selectItemStr;
    }
}
