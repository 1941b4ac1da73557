/*
 * An ImageView that redraws its bitmap in the shape of the ease_chatto_bg_normal bubble drawable.
 * onDraw copies the current bitmap and passes it to getBitmap2, which decodes the bubble and runs
 * getRoundCornerImage. That step masks the photo to the bubble's opaque area on a 500x500 canvas.
 * getShardImage then draws the result inset by 2 pixels over a fresh bubble, so an edge of the
 * bubble shows around it.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hyphenate.easeui.R;

public class CxyChatRowImage extends ImageView {
    private Context context;
    public CxyChatRowImage(Context context) {
        super(context);
        this.context = context;
    }

    public CxyChatRowImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CxyChatRowImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Draws the nine-patch bubble stretched to 500x500. It then draws all of b scaled to the same
     * square with SRC_IN, so photo pixels are kept only where the bubble has alpha and take on its
     * transparency.
     */
    public static Bitmap getRoundCornerImage(Bitmap bg,Bitmap b) {
        Bitmap output = Bitmap.createBitmap(500,
                500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, 500,
                500);
        final Rect rectBitmap = new Rect(0, 0, b.getWidth(),
                b.getHeight());

        paint.setAntiAlias(true);
        NinePatch bitmapWithNinePatch = new NinePatch(bg, bg.getNinePatchChunk(), null);
        bitmapWithNinePatch.draw(canvas, rect);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(b, rectBitmap, rect, paint);
        return output;
    }

    /**
     * Paints the bubble at 500x500, then draws b's region (0,0)-(500,500) scaled into
     * (2,2)-(498,498), a 496-pixel square, so a 2-pixel band of bubble frames it. With a 500x500
     * b, as getRoundCornerImage produces, the whole image is used.
     */
    public static Bitmap getShardImage(Bitmap bg,Bitmap b) {
        Bitmap output = Bitmap.createBitmap(500,
                500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, 500,
                500);
        final Rect rectBitmap = new Rect(2, 2, 498,
                498);
        paint.setAntiAlias(true);
        NinePatch bitmapWithNinePatch = new NinePatch(bg, bg.getNinePatchChunk(), null);
        bitmapWithNinePatch.draw(canvas, rect);
        canvas.drawBitmap(b, rect, rectBitmap, paint);
        return output;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Each early return leaves the view blank, since super.onDraw is not called in this
        // method.
        if (drawable == null) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (null == bitmap) {
            return;
        }

        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        bitmap = getBitmap2(bitmap);
        // The composed bitmap is drawn at the top-left at its 500x500 pixel size, not scaled to
        // the view's width, height or scale type.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private Bitmap getBitmap2(Bitmap bitmap) {
        Bitmap bg = BitmapFactory.decodeResource(getResources(),
                R.drawable.ease_chatto_bg_normal);
        return getShardImage(bg, getRoundCornerImage(bg,bitmap));
    }

    /**
     * Performs the same steps as getBitmap2.
     */
    private Bitmap getBitmap(Bitmap bitmap){
        Bitmap bg = BitmapFactory.decodeResource(getResources(),
                R.drawable.ease_chatto_bg_normal);
        return getShardImage(bg, getRoundCornerImage(bg,bitmap));
    }
}
