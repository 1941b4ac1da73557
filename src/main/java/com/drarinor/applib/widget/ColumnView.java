/*
 * Row view inflated from a layout. It has a left label, a right value shown either as a plain
 * TextView or as an EditText, and a trailing arrow icon. initView reads the styled attributes
 * once, chooses which right-hand view is visible and stores it in tvRight, and every right-text
 * method works through that view. When the right side is editable and a style is set, a
 * TextWatcher checks the text after each change and drops the last character if the check fails.
 * Clicking the row then focuses the edit field.
 */
package com.drarinor.applib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;

/**
 * 文 件 名: ColumnView
 * 功能描述: 一行文字 可设置左、右文字
 */
public class ColumnView extends RelativeLayout implements View.OnClickListener {
    private Context context;

    private TextView leftText;
    private TextView tvRight;
    private TextView rightPlainText;
    private EditText rightEditText;

    private ImageView nextIcon;

    private String textLeft;
    private String textRight;
    private int textLeftSize;
    private int textRightSize;
    private int textRightMaxLength;
    private Drawable drawableLeft;
    /**
     * needNextIcon false removes the icon entirely (GONE). Otherwise hideNextIcon true keeps its
     * space but hides it (INVISIBLE).
     */
    private boolean hideNextIcon = false;
    private boolean needNextIcon = true;
    private boolean rightEditable = false;
    /**
     * Holds one of the STYLE_ values below and takes effect only when the right side is editable.
     */
    private int textRightStyle = STYLE_NONE;

    /**
     * STYLE_NONE leaves the input type unchanged and attaches no TextWatcher; the other values
     * select an input type and a check in onTextChanged.
     */
    public final static int STYLE_NONE = 0;
    public final static int STYLE_NUMERIC = 1;
    public final static int STYLE_UPPERCASE = 2;
    public final static int STYLE_CODE = 3;
    public final static int STYLE_PHONE = 4;

    private View contentView;

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public ColumnView(Context context) {
        this(context, null);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        contentView = inflate(context, R.layout.view_culomn, this);

        leftText = (TextView) contentView.findViewById(R.id.tv_left);
        rightPlainText = (TextView) contentView.findViewById(R.id.tv_right);
        rightEditText = (EditText) contentView.findViewById(R.id.et_right);

        nextIcon = (ImageView) contentView.findViewById(R.id.iv_next);

        setBackgroundResource(R.drawable.btn_selector_common_white_with_check);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ColumnView);


        textLeft = ta.getString(R.styleable.ColumnView_textLeft);
        String textRightHint = ta.getString(R.styleable.ColumnView_textRightHint);
        textRight = ta.getString(R.styleable.ColumnView_textRight);
        // Only the right colour is configurable, defaulting to text_gray; the left colour is
        // always text_black_deep.
        int textRightColor = ta.getColor(R.styleable.ColumnView_textRightColor, getResources().getColor(R.color.text_gray));
        int textLeftColor = getResources().getColor(R.color.text_black_deep);

        // Defaults are 15 for both text sizes and 16 characters for the right-side length limit.
        textRightSize = ta.getInt(R.styleable.ColumnView_textRightSize, 15);
        textRightMaxLength = ta.getInt(R.styleable.ColumnView_textRightMaxLength, 16);
        textLeftSize = ta.getInt(R.styleable.ColumnView_textLeftSize, 15);
        rightEditable = ta.getBoolean(R.styleable.ColumnView_textRightEditable, false);
        hideNextIcon = ta.getBoolean(R.styleable.ColumnView_hideNextIcon, false);
        needNextIcon = ta.getBoolean(R.styleable.ColumnView_needNextIcon, true);
        drawableLeft = ta.getDrawable(R.styleable.ColumnView_drawableLeft);
        textRightStyle = ta.getInt(R.styleable.ColumnView_textRightStyle, STYLE_NONE);

        ta.recycle();

        // Only one of the two right-hand views is visible, and tvRight points at that one, so
        // later calls never touch the hidden view.
        if (rightEditable) {
            rightPlainText.setVisibility(GONE);
            rightEditText.setVisibility(VISIBLE);
            tvRight = rightEditText;
            // The row listens to its own clicks only in editable mode, and onClick uses them to
            // focus the edit field.
            this.setOnClickListener(this);
            // -111 is a sentinel meaning "keep the layout's input type"; STYLE_NONE and
            // STYLE_UPPERCASE leave it unset.
            int inputType = -111;
            if (textRightStyle == STYLE_NUMERIC) {
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else if (textRightStyle == STYLE_CODE || textRightStyle == STYLE_PHONE) {
                // Code and phone styles both use the numeric keyboard with the decimal flag.
                inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
            if (inputType != -111) {
                rightEditText.setInputType(inputType);
            }
            if (textRightStyle != STYLE_NONE) {
                rightEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Reads the whole current text through tvRight rather than the changed
                        // range in s.
                        String value = getTextRight();
                        // Empty text skips all checks, so deleting everything is always allowed.
                        if (value.length() > 0) {
                            // The listener is removed before setTextRight changes the text,
                            // because that change would call onTextChanged again. It is re-added
                            // at the end.
                            getTvRight().removeTextChangedListener(this);
                            boolean invalid = false;
                            switch (textRightStyle) {
                                case STYLE_NUMERIC: {
                                    boolean isNumber = StringUtils.isNumeric(value);
                                    invalid = !isNumber;
                                    break;
                                }
                                case STYLE_UPPERCASE: {
                                    // Uppercase style converts the whole value first, so
                                    // lower-case letters are kept in upper case rather than
                                    // rejected.
                                    value = value.toUpperCase();
                                    boolean isUppercase = StringUtils.isUppercase(value);
                                    invalid = !isUppercase;
                                    break;
                                }
                                case STYLE_CODE: {
                                    boolean isValidCode = StringUtils.isValidCode(value);
                                    invalid = !isValidCode;
                                    break;
                                }
                                case STYLE_PHONE: {
                                    boolean isPhoneNumber = StringUtils.isPhoneNumber(value);
                                    invalid = !isPhoneNumber;
                                    break;
                                }
                            }
                            if (invalid) {
                                // Only the final character is removed. For example, if the numeric
                                // check rejects "12a", the text becomes "12", wherever the
                                // rejected character was typed.
                                value = value.substring(0, value.length() - 1);
                            }
                            // Writing back also updates the textRight field, and the cursor is
                            // moved to the end of the text.
                            setTextRight(value);
                            ((EditText) getTvRight()).setSelection(value.length());
                            getTvRight().addTextChangedListener(this);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        } else {
            rightPlainText.setVisibility(VISIBLE);
            rightEditText.setVisibility(GONE);
            tvRight = rightPlainText;
        }

        // needNextIcon takes priority: when it is false, hideNextIcon is never looked at.
        if (!needNextIcon) {
            nextIcon.setVisibility(GONE);
        } else {
            if (hideNextIcon) {
                nextIcon.setVisibility(INVISIBLE);
            } else {
                nextIcon.setVisibility(VISIBLE);
            }
        }


        tvRight.setTextColor(textRightColor);
        tvRight.setTextSize(textRightSize);
        tvRight.setText(textRight);
        tvRight.setHint(textRightHint);
        // Applies the max-length limit to whichever right-hand view is active, replacing any
        // filters it had.
        tvRight.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(textRightMaxLength)});

        leftText.setTextColor(textLeftColor);
        leftText.setTextSize(textLeftSize);
        leftText.setText(textLeft);
    }


    /**
     * Reads the view, not the textLeft field, so text set through the Spanned overload is
     * included.
     */
    public String getTextLeft() {
        return leftText.getText().toString();
    }

    public String getTextRight() {
        return tvRight.getText().toString();
    }

    public void setTextLeft(String textA) {
        this.textLeft = textA;
        leftText.setText(textA);
    }

    /**
     * Unlike the String overload, this does not update the textLeft field; the Spanned
     * setTextRight below likewise leaves textRight unchanged.
     */
    public void setTextLeft(Spanned textA) {
        leftText.setText(textA);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a bad
     * hex value.
     */
    public void setTextLeftColor(String textColor) {
        leftText.setTextColor(Color.parseColor(textColor));
    }


    /**
     * 设置右边的文字
     */
    public void setTextRight(String textB) {
        this.textRight = textB;
        tvRight.setText(textB);
    }

    public void setTextRightHint(String textBHint) {
        tvRight.setHint(textBHint);
    }

    public void setTextRightColor(String textColor) {
        tvRight.setTextColor(Color.parseColor(textColor));

    }

    /**
     * Returns true when the right text is empty, meaning the check failed. In that case it toasts
     * errMsg and moves focus to the field.
     */
    public boolean validateRightText(String errMsg) {
        boolean isEmpty = TextUtils.isEmpty(getTextRight());
        if (isEmpty) {
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            focusRightEdit();
        }
        return isEmpty;
    }

    public void focusRightEdit() {
        // Focusing and moving the cursor to the end only makes sense for the EditText, so
        // read-only rows do nothing.
        if (rightEditable && tvRight instanceof EditText) {
            tvRight.requestFocus();
            ((EditText) tvRight).setSelection(tvRight.getText().length());
        }
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setTextRight(Spanned textB) {
        tvRight.setText(textB);
    }

    public void setTextRightSize(int size) {
        tvRight.setTextSize(size);
    }

    public void setTextLeftSize(int size) {
        leftText.setTextSize(size);
    }



    private int toPx(int dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /**
     * Showing the icon here always makes it VISIBLE, even if hideNextIcon was set from attributes.
     */
    public void setNeedNextIcon(boolean bool) {
        if (bool) {
            nextIcon.setVisibility(VISIBLE);
        } else {
            nextIcon.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Row clicks lead to the field only in editable mode.
        if (v.getId() == getId() && rightEditable) {
            focusRightEdit();
        }
    }
}
