/*
 * Horizontal button layout that shows a centered label. While loading, it also shows a spinner in
 * front of the label, swaps the label for a "wait" text and disables itself. Construction builds
 * both child views from styled attributes. startLoading and stopLoading switch between the two
 * states. setTextMiddle updates the stored label, so a later stopLoading shows the newest text.
 */
package com.drarinor.applib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.DensityUtils;

public class ActionButton extends LinearLayout {
    private TextView tvMiddle;
    private ProgressBar progressBar;

    /**
     * textMiddle is the label restored by stopLoading; textLoading comes from a string resource
     * and replaces it while loading.
     */
    private String textMiddle;
    private String textLoading;

    private int textColor;
    private int textSize;

    private Context context;

    private enum Mode {
        Normal, Loading
    }

    public ActionButton(Context context) {
        this(context, null);
    }

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        textLoading = context.getString(R.string.wait_a_minute);
        // Default background, replaced below only when the background attribute is set.
        setBackgroundResource(R.drawable.btn_selector_common_white_with_stroke);
        setGravity(Gravity.CENTER);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ActionButton);
        textMiddle = ta.getString(R.styleable.ActionButton_text);
        Drawable background = ta.getDrawable(R.styleable.ActionButton_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }

        // Falls back to the text_red colour resource. The same colour tints the spinner and
        // colours the label, so the two always match.
        textColor = ta.getColor(R.styleable.ActionButton_textColor, getResources().getColor(R.color.text_red));

        ta.recycle();

        progressBar = new ProgressBar(this.context);
        // setIndeterminateTintList exists only from API 21; on older versions the spinner keeps
        // its theme colour.
        if (Build.VERSION.SDK_INT >= 21) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(textColor));
        }
        // The spinner is 20dp square with an 8dp right margin. It is added before the label, so in
        // this horizontal layout it sits to the label's left.
        LinearLayout.LayoutParams progressBarLayoutParam = new LinearLayout.LayoutParams(toPx(20), toPx(20));
        progressBarLayoutParam.setMargins(0, 0, toPx(8), 0);
        progressBar.setLayoutParams(progressBarLayoutParam);
        this.addView(progressBar);
        // GONE rather than INVISIBLE, so the hidden spinner takes no space and the label stays
        // centered in normal mode.
        progressBar.setVisibility(View.GONE);

        tvMiddle = new TextView(this.context);
        tvMiddle.setGravity(Gravity.CENTER_VERTICAL);
        tvMiddle.setTextColor(textColor);
        textSize = 18;
        // An int passed to setTextSize is read as scaled pixels, so the label is 18sp.
        tvMiddle.setTextSize(textSize);
        tvMiddle.setText(textMiddle);
        this.addView(tvMiddle);
    }


    public void startLoading() {
        setMode(Mode.Loading);
    }


    public void stopLoading() {
        setMode(Mode.Normal);
    }


    /**
     * Loading also disables the whole button, so clicks are ignored until stopLoading re-enables
     * it.
     */
    private void setMode(Mode mode) {
        switch (mode) {
            case Normal:
                tvMiddle.setText(textMiddle);
                progressBar.setVisibility(View.GONE);
                this.setEnabled(true);
                break;
            case Loading:
                tvMiddle.setText(textLoading);
                progressBar.setVisibility(View.VISIBLE);
                this.setEnabled(false);
                break;
        }
    }

    public String getTextMiddle() {
        return textMiddle;
    }

    public TextView getTvMiddle() {
        return tvMiddle;
    }

    /**
     * Calling this while loading replaces the loading text on screen at once, and stopLoading
     * later shows the same text.
     */
    public void setTextMiddle(String text) {
        this.textMiddle = text;
        tvMiddle.setText(text);
    }

    public void setTextMiddle(int resID) {
        this.textMiddle = context.getString(resID);
        tvMiddle.setText(this.textMiddle);
    }

    private int toPx(int dp) {
        return DensityUtils.dpToPx(context, dp);
    }

}
