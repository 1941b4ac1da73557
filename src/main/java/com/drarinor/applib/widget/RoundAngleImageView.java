/*
 * ImageView that clips its drawable to a circle, rounded rectangle or oval by painting it through
 * a BitmapShader, while the rectangle type leaves drawing to ImageView. onMeasure squares the view
 * for the circle type and stores the diameter, onSizeChanged keeps rectF matching the view, and
 * each onDraw rebuilds the shader through updateShader and toBitmap before drawing the shape. Type
 * and corner radius come from XML and can be changed later with setType and setRoundRadius.
 */
package com.drarinor.applib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.drarinor.applib.AppResources;
import com.drarinor.applib.utils.DensityUtils;

/**
 * 该自定义控件支持 圆角、圆形和椭圆的 实现，使用时可直接当作 ImageView 一样使用。
 * <p/>
 * 说明：考虑到圆角、圆形和椭圆三者无法完美平滑过渡，可以单独使用
 * <p>
 * 注：
 * 请在布局 xml 中配置属性，已有属性如下：
 * <p>
 * app:type    图片显示类型，值为0：圆形、1：圆角、2：椭圆、3：矩形，默认是 1
 * app:radius  圆角的弧度,显示的图片的类型是圆角的话，可以设置此参数，默认是 3dp.
 */
public class RoundAngleImageView extends ImageView {

    /** 圆形 */
    public static final int TYPE_CIRCLE = 0;
    /** 圆角矩形 */
    public static final int TYPE_ROUND_RECT = 1;
    /** 椭圆 */
    public static final int TYPE_OVAL = 2;
    /** 矩形 */
    public static final int TYPE_RECT = 3;

    /** 默认类型 */
    public static final int DEFAULT_TYPE = TYPE_ROUND_RECT;

    private int type;
    /**
     * Read as an integer in dp and converted to pixels at each draw; default 3.
     */
    private int roundRadius;                // 圆角的弧度
    /**
     * Set only in onMeasure for the circle type; with diameter it places the circle in the
     * top-left square of the view.
     */
    private int centerRadius;            // 圆心的半径
    private int diameter;
    private int size;

    private BitmapShader shader;
    /**
     * Covers the whole view; rebuilt in onSizeChanged and used by the rounded rectangle and oval.
     */
    private RectF rectF;
    private Paint paint;
    private Matrix matrix;
    private Context context;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        this.context = context;

        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableRes.RoundAngleImageView);
        type = a.getInt(AppResources.StyleableRes.RoundAngleImageView_type, DEFAULT_TYPE);        // 样式类型
        roundRadius = a.getInt(AppResources.StyleableRes.RoundAngleImageView_radius, 3);        // 默认3dp
        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (type == TYPE_CIRCLE) {  // 圆形时应将View测量为正方形
            // Example: measured 200 by 120 gives diameter 120 and radius 60, and the view is then
            // measured as 120 by 120.
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            centerRadius = diameter / 2;
            setMeasuredDimension(diameter, diameter);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the rectangle type calls super.onDraw. The other types bypass scaleType and
        // ImageView's own drawing and draw only the shader shape.
        if (getDrawable() == null) {
            return;
        }
        // Rebuilt on each draw, so a changed drawable or view size shows up without extra calls.
        updateShader();

        if (type == TYPE_CIRCLE) {    // 圆形
            canvas.drawCircle(centerRadius, centerRadius, centerRadius, paint);
        } else if (type == TYPE_ROUND_RECT) {    // 圆角矩形
            paint.setColor(Color.RED);
            // The corner radius is converted from dp on every draw, so a new value from
            // setRoundRadius needs only invalidate.
            canvas.drawRoundRect(rectF, DensityUtils.dpToPx(context, roundRadius), DensityUtils.dpToPx(context, roundRadius), paint);
        } else if (type == TYPE_OVAL) {    // 椭圆
            canvas.drawOval(rectF, paint);
        } else if (type == TYPE_RECT) {    // 矩形
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout runs onSizeChanged before the first onDraw, so rectF is set by the time the
        // rounded rectangle or oval is drawn.
        rectF = new RectF(0, 0, getWidth(), getHeight());
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = toBitmap(drawable);
        // CLAMP repeats edge pixels wherever the scaled bitmap falls short of the shape.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = 1.0f;
        if (type == TYPE_CIRCLE) {
            int bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // The shorter bitmap side is fitted to the diameter: a 300 by 200 bitmap with diameter
            // 120 gives scale 0.6 and a 180 by 120 image; the matrix has no translation, so the
            // image starts at the top-left corner.
            scale = diameter * 1.0f / bSize;
        } else if (type == TYPE_ROUND_RECT || type == TYPE_OVAL) {
            // 按比例填充控件
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        }

        // Round rectangle and oval use the larger ratio so the bitmap covers the view: a 100 by
        // 100 bitmap in a 200 by 100 view scales by 2 and its lower half falls outside. The
        // rectangle type keeps 1, since its shader is not drawn.
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    private Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is used at its native size; any other drawable is drawn
        // into a new ARGB_8888 bitmap on each call.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The floor of 1 keeps createBitmap from getting 0 before the view has a size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(getWidth(), 1);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(getHeight(), 1);

        // Non-bitmap drawables are rendered at their intrinsic size, or at the view's size when
        // they have none (a colour or a shape reports -1).
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;

    }

    public int dpToPx(int dp) {
        // The result is truncated toward zero: 3 dp at density 1.5 is 4.5 px, returned as 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Setting the current type again does nothing; a change re-measures because only the
        // circle type is squared.
        if (this.type != type) {
            this.type = type;
            // 刷新View; measured again, because a circle is measured as a square
            requestLayout();
            invalidate();
        }
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(int radius) {
        // Only a redraw is needed because the radius does not affect measurement.
        if (roundRadius != radius) {
            roundRadius = radius;
            // 刷新View
            invalidate();
        }

    }

}
