/*
 * Extends EditText with one right-hand compound icon, chosen from focus, text, a validity flag and
 * a tagMode read from XML: a clear cross while focused with text, a help icon when empty if
 * showInfoHelp is set, or a right or wrong mark otherwise. The view registers itself as its own
 * focus listener and text watcher, so focus changes and edits run through onFocusChange or
 * onTextChanged, which forward to the optional CheckableFocusListener or TextChangeListener and
 * then call updateFlag. Input is shaped in two places: an InputFilter built from supportSpace and
 * supportSpecialChar rejects inserted chunks, and onTextChanged rewrites the text for space
 * removal and a character or width-based length cap. Validity is set only through setValid, by
 * callers, MinLengthFocusListener or checkNotEmpty, and resetFlag redraws the mark afterwards.
 */
package com.drarinor.applib.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarinor.applib.AppResources;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 带校验标志的文本框
 * <p>
 * 此控件在原来文本框基础上，增加如下基本功能：
 * <ol>
 * <li>文本框获得焦点且有内容时，右侧显示叉号按钮，点击后可以清空输入内容。</li>
 * <li>其他情况下根据 setValid 设置的结果显示校验标志，可通过 tagMode 属性关闭。</li>
 * <li>可通过 showInfoHelp 属性在内容为空时显示帮助图标，点击后弹出 helpImage 图片。</li>
 * <li>可通过 supportSpace、supportSpecialChar 属性禁止输入空格或特殊字符。</li>
 * </ol>
 */
public class EditTextCheckable extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * 控制标志的模式:默认模式 {@value}
     */
    private static final int MODE_NORMAL = 0;

    /**
     * 控制标志的模式:不显示校验标志 {@value}
     */
    private static final int MODE_READ_ONLY = 1;

    /**
     * 控制标志的模式:不显示任何标志 {@value}
     */
    private static final int MODE_DISABLED_FLAGS = 2;

    /**
     * 特殊字符正则表达式
     */
    public static final String SPECIAL_CHAR_PATTERN = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

    /**
     * 空白及特殊字符正则表达式
     */
    public static final String SPACE_SPECIAL_PATTERN = "[\\s+`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";

    /**
     * 只包含空字符的正则表达式
     */
    public static final String WHITESPACE_PATTERN = "\\s+";

    /**
     * 英文字符、数字、下划线正则表达式
     */
    public static final String VALID_CHAR_PATTERN = "[0-9a-zA-Z_]";   //0-9、a-z、A-Z和_

    /**
     * Set only when the context is an Activity; without it, tapping the help icon shows nothing,
     * though the tap is still consumed.
     */
    private Activity activity;

    /**
     * Read from the tagMode XML attribute: MODE_READ_ONLY hides only the right or wrong mark while
     * the clear and help icons still show, and MODE_DISABLED_FLAGS hides every right-hand icon.
     */
    private int tagMode = MODE_NORMAL;              // 标志模式，默认显示
    private boolean valid = true;                // 校验标志，默认合法，在外部通过 setValid() 设置

    private boolean showInfoHelp = false;           // 是否显示帮助图标，默认不显示
    /**
     * When true, onTextChanged strips spaces from the text; set through setNeedRemoveSpaces.
     */
    private boolean removeSpaces = false;

    /**
     * Copied in onFocusChange; getCurFlag and onTextChanged read this field rather than asking the
     * view.
     */
    private boolean hasFocus;                       // 焦点
    /**
     * Set by updateFlag when it places the clear icon or the help icon, false otherwise;
     * onTouchEvent needs it true and the drawable to be clearIcon before clearing.
     */
    private boolean clearShown = false;             // 清除标志按钮是否显示出来了

    private Drawable clearIcon;
    private Drawable rightIcon;         // 标志
    private Drawable errorIcon;

    private Drawable infoHelpIcon;

    /**
     * Shown by showInfoDialog on a help-icon tap; when null a toast asks for the XML attribute
     * instead.
     */
    private Drawable helpImage;    // 帮助窗口中的图片

    // 焦点变化监听器
    private CheckableFocusListener focusChangeListener;

    // 文本变化监听器
    private TextChangeListener textChangeListener;

    /**
     * 可作为外部调用的输入框焦点变化监听器。
     */
    public abstract static class CheckableFocusListener {
        /**
         * 焦点变化事件
         *
         * @param editTextCheckable 出发焦点变化事件的 EditTextCheckable
         * @param hasFocus          是否有焦点
         */
        public abstract void onCheckableFocusChange(EditTextCheckable editTextCheckable, boolean hasFocus);
    }

    /**
     * 失去焦点时按最小长度校验输入内容
     */
    public static class MinLengthFocusListener extends CheckableFocusListener {
        private int minLength;

        public MinLengthFocusListener(int minLength) {
            this.minLength = minLength;
        }

        @Override
        public void onCheckableFocusChange(EditTextCheckable editTextCheckable, boolean hasFocus) {
            if (!hasFocus) {
                // Surrounding whitespace does not count: with minLength 6, "  abc " trims to 3
                // characters and is marked invalid.
                if (editTextCheckable.getText().toString().trim().length() < minLength) {
                    editTextCheckable.setValid(false);
                } else {
                    editTextCheckable.setValid(true);
                }
                // Redraws the right-hand icon so the new validity shows at once.
                editTextCheckable.resetFlag();
            }
        }
    }

    public EditTextCheckable(Context context) {
        this(context, null);
    }

    public EditTextCheckable(Context context, AttributeSet attrs) {
        // Defaults to the platform EditText style so the view keeps normal text field appearance
        // and behaviour.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextCheckable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof Activity){
            activity = (Activity) context;
        }
        initAttributes(attrs);
    }

    /**
     * 获取xml样式属性
     */
    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableRes.EditTextCheckable);
        tagMode = a.getInt(AppResources.StyleableRes.EditTextCheckable_tagMode, MODE_NORMAL);
        showInfoHelp = a.getBoolean(AppResources.StyleableRes.EditTextCheckable_showInfoHelp, false);

        // Both default to true, so no input filter is added unless the XML turns one off.
        supportSpace = a.getBoolean(AppResources.StyleableRes.EditTextCheckable_supportSpace, true);
        supportSpecialChar = a.getBoolean(AppResources.StyleableRes.EditTextCheckable_supportSpecialChar, true);

        helpImage = a.getDrawable(AppResources.StyleableRes.EditTextCheckable_helpImage);
        clearIcon = a.getDrawable(AppResources.StyleableRes.EditTextCheckable_iconFlagClear);
        rightIcon = a.getDrawable(AppResources.StyleableRes.EditTextCheckable_iconFlagRight);
        errorIcon = a.getDrawable(AppResources.StyleableRes.EditTextCheckable_iconFlagError);
        infoHelpIcon = a.getDrawable(AppResources.StyleableRes.EditTextCheckable_iconFlagInfoHelp);
        a.recycle();

        // Any icon not set in XML falls back to a library drawable, so all four are non-null from
        // here on.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(AppResources.Drawables.img_et_common_clear);
        }
        if (rightIcon == null) {
            rightIcon = getResources().getDrawable(AppResources.Drawables.img_et_common_right);
        }
        if (errorIcon == null) {
            errorIcon = getResources().getDrawable(AppResources.Drawables.img_et_common_wrong);
        }
        if (infoHelpIcon == null) {
            infoHelpIcon = getResources().getDrawable(AppResources.Drawables.img_et_common_info_help);
        }
        // setCompoundDrawables uses each drawable's existing bounds, so bounds must be set before
        // updateFlag places any of them.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
        errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        infoHelpIcon.setBounds(0, 0, infoHelpIcon.getIntrinsicWidth(), infoHelpIcon.getIntrinsicHeight());

        // Places the first icon: with the default valid state and empty text this is the help icon
        // when showInfoHelp is set, otherwise nothing.
        updateFlag(true, false);

        // The view listens to itself; these two registrations drive every later icon update.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);

        // The filter is null when both supportSpace and supportSpecialChar are true, and addFilter
        // ignores null.
        addFilter(getSpaceOrSpecialCharFilter());
    }

    /**
     * Field initializers run before the constructor body, so initAttributes overwrites these with
     * the XML values.
     */
    boolean supportSpace = true;
    boolean supportSpecialChar = true;

    @Nullable
    public InputFilter getSpaceOrSpecialCharFilter() {
        // Only one pattern is used: with supportSpecialChar false the special-character set is
        // chosen and the whitespace branch is not reached.
        StringBuilder reg = new StringBuilder();
        if (!supportSpecialChar){
            reg.append(SPECIAL_CHAR_PATTERN);
        }else if (!supportSpace){
            reg.append(WHITESPACE_PATTERN);
        }

        final String pattern;
        if (!TextUtils.isEmpty(reg)){
            pattern = new String(reg);
        }else {
            pattern = null;
        }

        InputFilter filter = null;
        if (pattern != null){
            filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Pattern p = Pattern.compile(pattern);
                    Matcher m = p.matcher(source.toString());
                    if (m.find()) {
                        return "";
                    }
                    return null;
                }
            };
        }
        return filter;
    }

    /**
     * Routed through addFilters, so setFilters merges into and appends to the current filters
     * instead of replacing them; clearFilters is the way to empty the list.
     */
    @Override
    @Deprecated
    public void setFilters(InputFilter[] filters) {
        addFilters(filters);
    }

    public void addFilters(InputFilter[] filters) {
        if (filters == null || filters.length < 1) {
            return;
        }
        // The result has one slot per existing filter plus one per incoming filter, e.g. two
        // existing and one incoming give three.
        InputFilter[] oldFilters = getFilters();
        InputFilter[] newFilters = new InputFilter[oldFilters.length + filters.length];

        // An existing filter of a named class with the same simple name as an incoming one is
        // swapped for it in place. The incoming filters are then appended after the existing slots.
        for (int i = 0; i < oldFilters.length; i++) {
            for (int j = 0; j < filters.length; j++) {
                // Anonymous filters, such as the one from getSpaceOrSpecialCharFilter, are never
                // swapped out.
                if (!oldFilters[i].getClass().isAnonymousClass()
                        && oldFilters[i].getClass().getSimpleName().equals(filters[j].getClass().getSimpleName())){
                    oldFilters[i] = filters[j];   // 替换同类型的过滤器
                }
            }
        }

        for (int i = 0, end = newFilters.length; i < end; i++) {
            if (i < oldFilters.length) {
                newFilters[i] = oldFilters[i];
            } else {
                newFilters[i] = filters[i - oldFilters.length];
            }
        }
        super.setFilters(newFilters);
    }

    public void clearFilters() {
        // Calls super directly because the overridden setFilters only adds.
        super.setFilters(new InputFilter[]{});
    }

    public void addFilter(@Nullable InputFilter filter) {
        if (filter == null) {
            return;
        }
        addFilters(new InputFilter[]{filter});
    }

    /**
     * 获取当前应该显示的标志图标
     *
     */
    private Drawable getCurFlag() {
        if (tagMode == MODE_READ_ONLY || tagMode == MODE_DISABLED_FLAGS) {
            return null;
        }
        // Example: valid with empty text shows no mark; invalid with empty text shows the wrong
        // mark only while unfocused; any non-empty text shows the mark for the current validity.
        if ((valid || hasFocus) && TextUtils.isEmpty(getText())) {    // 内容为空且合法或获得焦点时，不显示标志
            return null;
        }
        return valid ? rightIcon : errorIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 触摸点是否在右侧图标区域内
            boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));

            // 点击帮助图标则显示帮助窗口
            if (getCompoundDrawables()[2] != null && getCompoundDrawables()[2] == infoHelpIcon && isInnerWidth) {
                // Help taps return true and never reach EditText's own touch handling.
                if (activity != null){
                    if (helpImage == null){
                        ToastUtils.showToastQuick("请在xml对应的EditText标签中设置helpImage");
                    }else {
                        showInfoDialog(activity, helpImage);
                    }
                }
                return true;
            } else {
                // The icon is refreshed before the clear check so a tap on a focused field with
                // text sees the cross this refresh just placed.
                refreshFlag(isFocused() && getText().length() > 0);           // 获取到焦点并且有内容时显示叉号
                // 显示的时候，点击清除文字
                if (getCompoundDrawables()[2] != null && clearShown && isInnerWidth) {
                    // clearShown is also true for the help icon, so the drawable itself is
                    // compared before clearing.
                    if (getCompoundDrawables()[2] == clearIcon) {
                        // Clearing runs onTextChanged, which, while focused, swaps the cross for
                        // the help icon or nothing since the text is now empty.
                        setText("");
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored first because getCurFlag, reached from refreshFlag below, reads it.
        this.hasFocus = hasFocus;
        if (focusChangeListener != null) {
            // The external listener runs before the icon refresh, so a setValid call made there
            // shows in the mark drawn below.
            focusChangeListener.onCheckableFocusChange((EditTextCheckable) v, hasFocus);
        }

        // 显示/隐藏标志图标标志或者清除
        if (hasFocus) {
            refreshFlag(getText().length() > 0);            // 有内容时显示叉号
            setSelection(getText().length());                    // 光标移到末尾
        } else {
            // Losing focus drops the cross and shows the validity mark, or the help icon when the
            // field is empty and showInfoHelp is set.
            refreshFlag(false);                                 // 隐藏叉号，显示校验标志
        }
    }

    /**
     * 更新标志图标状态。
     *
     */
    private void refreshFlag(boolean showClear) {
        updateFlag(false, showClear);
    }

    /**
     * Checks run in priority order: a disabled view or MODE_DISABLED_FLAGS beats the help icon,
     * which beats the cross, which beats the validity mark, so an empty field with showInfoHelp
     * never shows the cross or a mark.
     */
    private void updateFlag(boolean checkFocus, boolean showClear) {
        Drawable flag = null;
        clearShown = false;

        if (tagMode == MODE_DISABLED_FLAGS || !isEnabled()) {
            flag = null;                                                // 不显示任何标志
        } else if (showInfoHelp && TextUtils.isEmpty(getText())) {     // 输入框内无数据时显示帮助图标
            flag = infoHelpIcon;
            clearShown = true;
        } else if (showClear) {            // 文本框有输入时，输入框自动显示叉号，当叉号显示时，点击可清除
            flag = clearIcon;
            clearShown = true;
        } else {
            flag = getCurFlag();
        }

        // Only the right-hand slot changes; the left, top and bottom drawables are passed back as
        // they are.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                flag,
                getCompoundDrawables()[3]);
    }

    public void setOnTextChangedListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Passing another listener here replaces this view as its own focus listener, so flag
        // updates and CheckableFocusListener callbacks stop; setOnCheckableFocusChangeListener is
        // the hook that keeps them.
        super.setOnFocusChangeListener(l);
    }

    /**
     * 设置焦点改变的监听器
     *
     * @param listener 监听器对象
     */
    public void setOnCheckableFocusChangeListener(CheckableFocusListener listener) {
        this.focusChangeListener = listener;
    }

    /**
     * 重置校验标志，相当于更新一下显示效果。
     *
     */
    public void resetFlag() {
        // showClear is false, so even a focused field with text shows the validity mark until the
        // next edit or touch brings the cross back.
        refreshFlag(false);
    }

    /**
     * Character cap applied in onTextChanged; -1 means unset, and any value of 0 or below turns
     * off both the character and the width cap.
     */
    private int maxLength = -1;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 处理文本变化后的内容

        boolean preventInput = false;
        // A listener returning true skips all rewriting below; the icon refresh at the end still
        // runs.
        if (textChangeListener != null){
            preventInput = textChangeListener.onTextChanging(this, s.toString());
        }

        if (!preventInput) {
            String newStr = s.toString();

            // Only the plain space is removed from inside: "a b " becomes "ab". trim also drops
            // leading and trailing tabs and control characters, but inner tabs stay.
            if(this.removeSpaces && newStr.contains(" ")) {
                newStr = newStr.trim().replace(" ", "");
            }

            if(maxLength > 0 && newStr.length() > maxLength) {
                newStr = newStr.substring(0, maxLength);
            }
            // Example with maxLength 5: "ab中文" has width 6 and length 4, so characters are dropped
            // one at a time; "ab中" has width 4, giving limit 3 and the text "ab中".
            if(countByteWidth && maxLength > 0) {
                int width = countWidth(newStr);
                if(width > maxLength) {
                    int limit;
                    // Equal length and width means every character is narrow, so cutting at
                    // maxLength is exact.
                    if(newStr.length() == width) {
                        limit = maxLength;
                    } else {
                        String shorter = newStr;
                        limit = -1;
                        // The loop ends because the empty string has width 0, which is at most
                        // maxLength.
                        while (limit < 0) {
                            shorter = shorter.substring(0, shorter.length() - 1);
                            if(countWidth(shorter) <= maxLength) {
                                limit = shorter.length();
                            }
                        }
                    }
                    newStr = newStr.substring(0, limit);
                }
            }
            // Writing back only on a real difference stops the loop: the edit below fires this
            // watcher again, and that pass finds nothing left to change.
            if(!newStr.equals(s.toString())) {
                if(s instanceof Editable) {
                    // The Editable is patched in place with the smallest differing range rather
                    // than reset with setText.
                    TextChangeListener.applyTextDiff((Editable)s, newStr);
                } else {
                    // For a plain CharSequence the whole text is replaced and the cursor moved to
                    // the end.
                    setText(newStr);
                    setSelection(length());
                }
            }
        }

        // 有内容时显示叉号
        if (hasFocus) {
            // Keeps the cross in step with typing: it appears with the first character and goes
            // when the field is emptied.
            refreshFlag(length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (textChangeListener != null) {
            // The old text and edit range are stored on the listener before its hook runs, so
            // onTextChanging can compare them with the new text.
            textChangeListener.oldText = s.subSequence(0, s.length());
            textChangeListener.start = start;
            textChangeListener.count =  count;
            textChangeListener.after = after;

            textChangeListener.onBeforeTextChanged(this, s, start, count, after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // 文本更改时回调

        if (textChangeListener != null) {
            textChangeListener.onAfterTextChanged(this, s);
        }
    }

    /**
     * Only the return value of onTextChanging is read; the public fields are refilled by
     * beforeTextChanged just before each change.
     */
    public static abstract class TextChangeListener {

        public CharSequence oldText;
        public int start;
        public int count;
        public int after;

        /**
         * 开始输入文字后的回调
         * @param editTextCheckable 此输入框
         * @param newText 目前输入框显示的文字
         * @return true 跳过对输入内容的处理
         */
        public boolean onTextChanging(EditTextCheckable editTextCheckable, String newText){
            return false;
        }

        /**
         * 在文本被修改前的事件回调，例如撤销修改到记录可以写在这里
         * 参考 {@link TextWatcher#beforeTextChanged(CharSequence, int, int, int)}.
         */
        public boolean onBeforeTextChanged(EditTextCheckable editTextCheckable, CharSequence s, int start, int count, int after){
            return false;
        }

        /**
         * 文本被修改后的事件回调，例如撤销修改到记录可以写在这里
         * 参考 {@link TextWatcher#afterTextChanged(Editable)}.
         */
        public boolean onAfterTextChanged(EditTextCheckable editTextCheckable, Editable s) {
            return false;
        }

        /**
         * 把新文本内容与原始的 Editable 做差量更新
         *
         * @param origin  原始的 Editable，需要被替换的对象
         * @param newStr  新文本内容
         */
        public static void applyTextDiff(Editable origin, CharSequence newStr) {
            // Finds the common prefix and suffix and replaces only the middle. Example: origin
            // "abcd" and newStr "abd": the prefix gives changeSt 2, the suffix "d" matches once so
            // changeEn is 3 and multiCountEqu 1, newDiff becomes empty, and replace(2, 3, "")
            // leaves "abd".
            int changeSt = 0, changeEn = origin.length();

            for (int i = 0; i < origin.length() && newStr.length() > i; i++) {
                if (origin.charAt(i) == newStr.charAt(i)) {
                    changeSt ++;
                } else {
                    break;
                }
            }

            CharSequence oldDiff = origin.subSequence(changeSt, origin.length());
            CharSequence newDiff = newStr.subSequence(changeSt, newStr.length());

            int multiCountEqu = 0;

            // The suffix search runs only over the parts after the prefix, so prefix and suffix
            // never overlap.
            for (int i = 0; i < oldDiff.length() && newDiff.length() > i; i++) {
                if (oldDiff.charAt(oldDiff.length() - i - 1) == newDiff.charAt(newDiff.length() - i - 1)) {
                    multiCountEqu = i + 1;
                    changeEn = origin.length() - i - 1;
                } else {
                    break;
                }
            }

            newDiff = newDiff.subSequence(0, newDiff.length() - multiCountEqu);
            origin.replace(changeSt, changeEn, newDiff);

            // 打印日志
            LogUtils.logDebug(TextChangeListener.class.getSimpleName(), "更新内容：changeSt:"+changeSt+", changeEn:"+changeEn+", diff:"+newDiff.toString().replace(" ","︺")+", rst:"+origin.toString());
        }
    }

    public void shake() {
        // Five cycles of the 10-pixel shake over 500 ms, attached to this view with setAnimation.
        Animation shakeA = createShakeAnimation(5);
        setAnimation(shakeA);
    }

    /**
     * 限制输入框长度。
     *
     * @param maxLength 最大长度
     */
    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

    /**
     * When true and maxLength is above 0, onTextChanged also caps the width measured by
     * countWidth.
     */
    private boolean countByteWidth = false;

    /**
     * 设置字节数量的限制。
     */
    public void setByteCountLimit(boolean countChineseByte, EditTextCheckable et){
        countByteWidth = countChineseByte;
        // Fills maxLength only when setMaxLength has not set it; without a LengthFilter on et,
        // getMaxLength gives 0 and no cap applies.
        if (maxLength == -1){
            maxLength = getMaxLength(et);
        }
    }

    public static Animation createShakeAnimation(int counts) {
        // CycleInterpolator runs a sine over the given count, so the x offset swings between -10
        // and 10 pixels; counts 5 gives five swings in 500 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10f, 0, 0);
        Interpolator interpolator = new CycleInterpolator(counts);        // x 次震动
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    // 不合法时弹出提示，返回是否合法
    public boolean checkValid() {
        return checkValid("");
    }

    public boolean checkValid(int resId) {
        return checkValid(getResources().getString(resId));
    }

    public boolean checkValid(String errorMsg) {
        boolean passed;
        // Only reads the stored flag; nothing here looks at the text, so setValid must have been
        // called first.
        if (!valid) {
            ToastUtils.showToastQuick(errorMsg);
            passed = false;
        } else {
            passed = true;
        }
        return passed;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * 为空则弹出Toast，并返回 true
     */
    public boolean checkNotEmpty(String tip) {
        // -1 is passed on as the gravity when none is given.
        return checkNotEmpty(tip, -1);
    }

    public boolean checkNotEmpty(int resId) {
        return checkNotEmpty(getResources().getString(resId), -1);
    }

    public boolean checkNotEmpty(int resId, int gravity) {
        return checkNotEmpty(getResources().getString(resId), gravity);
    }

    public boolean checkNotEmpty(String tip, int gravity) {
        // Whitespace-only text counts as empty. The field is marked invalid, its mark redrawn and
        // focus requested; the return is true when the check fails.
        if (TextUtils.isEmpty(getText().toString().trim())) {
            setValid(false);
            ToastUtils.showToastWithGravity(tip, gravity);
            resetFlag();
            requestFocus();
            return true;
        }
        return false;
    }

    // 中文等全角字符按两个宽度计算
    private int countWidth(String str) {
        char[] cs = str.toCharArray();
        int physicsLength = 0;

        for(int i = 0; i < cs.length; i++) {
            // Any character with code 128 or above counts as 2, the listed ranges included, and
            // all others count 1: "ab中" gives 4.
            if(cs[i] >= '\u2e80' && cs[i] <= '\ufe4f' || cs[i] >= '\ua13f' && cs[i] <= '\uaa40' || cs[i] >= 128) {
                physicsLength += 2;
            } else {
                ++physicsLength;
            }
        }

        return physicsLength;
    }

    // 通过反射读取 LengthFilter 的最大长度
    public int getMaxLength(EditText editText) {
        // Stays 0 when no LengthFilter is found or reflection fails; with several LengthFilters
        // the last one read wins.
        int maxLength = 0;
        try {
            InputFilter[] filters = editText.getFilters();

            for (InputFilter filter : filters) {
                Class<?> filterClass = filter.getClass();

                String fc = filterClass.getName();
                // Matched by exact class name, so subclasses of LengthFilter are not read.
                if (fc.equals("android.text.InputFilter$LengthFilter")) {
                    Field[] f = filterClass.getDeclaredFields();
                    for (Field field : f) {
                        if (field.getName().equals("mMax")) {
                            field.setAccessible(true);
                            maxLength = (Integer) field.get(filter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxLength;
    }

    public void setNeedRemoveSpaces(boolean needRemoveSpaces) {
        removeSpaces = needRemoveSpaces;
    }

    public static AlertDialog showInfoDialog(Activity activity, Drawable helpImage ) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View view = LayoutInflater.from(activity).inflate(AppResources.Layout.view_alertdialog_info_help, null);
        ImageView iv = (ImageView) view.findViewById(AppResources.Id.iv_help);
        iv.setImageDrawable(helpImage);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image dismisses the dialog; outside taps and back also cancel it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Content is set after show because AlertDialog installs its own layout when first shown,
        // which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is as wide as the screen less 32 dp; window attributes are changed after
        // show, once the window is set up.
        lp.width = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 32.0F);
        dialogWindow.setAttributes(lp);
        // The transparent background leaves only the inflated view visible.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }


}
