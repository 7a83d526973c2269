/*
 * A compound view that inflates a label and an underline into itself and forwards the text, colour
 * and underline-visibility setters to them. When built from XML, it takes its initial text from
 * the first attribute of the TextViewWithLine styleable.
 */
package com.norletia.picqas.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.picqas.R;

public class TextViewWithLine extends RelativeLayout {
    private View view;
    private TextView subTv;
    private View line;
    private LayoutInflater mInflater;

    public TextViewWithLine(Context context) {
        super(context);
        init(context);

    }

    public TextViewWithLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setViewAttributes(context, attrs, 0);

    }

    /**
     * This constructor and the two-argument one read the text attribute.
     */
    public TextViewWithLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        setViewAttributes(context, attrs, defStyle);
    }

    /**
     * Must run before setViewAttributes, which writes into subTv.
     */
    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        view = mInflater.inflate(R.layout.custom_textview_layout, null);
        subTv = (TextView) view.findViewById(R.id.custom_subject_text);
        line = view.findViewById(R.id.custom_subject_line);
        addView(view);
    }

    private void setViewAttributes(Context context, AttributeSet attrs,
                                   int defStyle) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithLine, defStyle, 0);
        // Index 0 is the first attribute declared in the TextViewWithLine styleable; when the XML
        // omits it, the result is null and the label shows no text.
        String tempText = array.getString(0);
        // The TypedArray is returned to the pool right after the single read, before it is needed
        // by anything else.
        array.recycle();
        subTv.setText(tempText);
    }

    public void setTextColor(int color) {
        subTv.setTextColor(color);

    }

    public void setText(String text) {
        subTv.setText(text);
    }

    public void setLineVisibility(int visibility) {
        line.setVisibility(visibility);

    }
}
