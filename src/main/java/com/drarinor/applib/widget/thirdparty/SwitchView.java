/*
 * Custom-drawn on/off switch: a stadium-shaped track with a round white knob that slides between
 * its ends. onSizeChanged derives every bound, radius, travel distance and path from the view
 * size. onDraw paints the track, then a white inner track scaled by the fill animation, then the
 * knob shifted by computeKnobOffset. A tap in a settled state enters CLOSING or OPENING and calls
 * the state listener; the default listener finishes the change via transitionTo, which sets both
 * progress values to 1. Each onDraw lowers them by 0.1 and redraws while either is above 0, so a
 * transition lasts about ten frames.
 */
package com.drarinor.applib.widget.thirdparty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class SwitchView extends View {
    /**
     * States are numbered so that state minus previousState identifies the transition in
     * computeKnobOffset.
     */
    public static final int STATE_CLOSED = 1;
    public static final int STATE_CLOSING = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_OPEN = 4;

    private float topBound;
    private float leftBound;
    private float rightBound;
    private float bottomBound;

    private float contentWidth;
    private float contentHeight;

    private float centerX;
    private float centerY;

    public static final int DEFAULT_ON_COLOR = 0xFF2FB3FE;
    public static final int DEFAULT_OFF_COLOR = 0xFFBFBFBF;
    private int onBgColor = DEFAULT_ON_COLOR;

    public static final int DEFAULT_ON_STROKE_COLOR = 0xFF2FB3FE;
    public static final int DEFAULT_OFF_STROKE_COLOR = 0xFFBFBFBF;
    private int strokeColor = DEFAULT_ON_STROKE_COLOR;


    public void setSwitchOnBgColor(int onBgColor){
        this.onBgColor = onBgColor;
    }

    public void setSwitchStrokeColor(int strokeColor){
        this.strokeColor = strokeColor;
    }

    /**
     * Scale of the fully shown white inner track. It is always 0.95 in effect, since strokeWidth
     * is 5% of the content height, and this leaves a thin coloured border.
     */
    private float shrinkScale;

    private float knobLeft;
    private float knobTop;
    private float knobRight;
    private float knobBottom;


    private float knobSize;
    private float knobRadius;
    private float strokeWidth;
    private float shadowWidth;

    /**
     * How far the knob slides: the content width minus the knob diameter. midTravelDistance stops
     * short of that by the shadow width.
     */
    private float travelDistance;
    private float midTravelDistance;


    /**
     * Both offsets are set to 0 in onSizeChanged and are not changed elsewhere, so the offset
     * formulas reduce to fractions of the travel distances.
     */
    private float openingOffset;
    private float closingOffset;
    private float trackOffsetY;
    private final Paint paint = new Paint();
    private final Path trackPath = new Path();
    private final Path knobPath = new Path();
    private final RectF trackRect = new RectF();
    private RadialGradient shadowGradient;

    /**
     * Animation progress, running from 1 down to 0. fillProgress drives the inner track;
     * knobProgress drives the knob's position and stretch.
     */
    private float fillProgress;
    private float knobProgress;

    /**
     * A factor of 2 maps progress t to t to the fourth power, so the value drops fast at first as
     * t falls from 1; for example, t 0.5 gives 0.0625.
     */
    private final AccelerateInterpolator interpolator = new AccelerateInterpolator(2);

    private int viewWidth;
    private int viewHeight;

    //
    // SHould Be One Of The Above Defined Constants
    //
    private int state = STATE_CLOSED;
    /**
     * Together with state, this encodes the last transition; setState keeps it as the state before
     * the current one.
     */
    private int previousState = state;

    /**
     * Public on/off flag. setState updates it on reaching OPEN or CLOSED, and setOpenedAnimated
     * sets it at once.
     */
    private boolean opened = false;
    /**
     * Default listener that completes a tap: after onTouchEvent enters CLOSING or OPENING, it
     * moves to the settled state with animation. A replacement must do this itself, or the switch
     * stays in CLOSING or OPENING, where taps go to View's default handling.
     */
    private OnStateChangedListener stateListener = new OnStateChangedListener() {

        @Override
        public void onOpened(View view) {
            transitionTo(STATE_OPEN);
        }

        @Override
        public void onClosed(View view) {
            transitionTo(STATE_CLOSED);
        }
    };

    public SwitchView(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // From API 11 on, this view draws into a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is always 65% of the width, whatever the height spec says; for example, 100px
        // wide gives 65px high.
        int height = (int) (width * 0.65f);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        //
        // Bounds
        //


        topBound = 0;
        leftBound = 0;

        rightBound = viewWidth;
        // The track takes the top 91% of the height. The strip below it, trackOffsetY, is the
        // distance by which the shadow is drawn shifted down.
        bottomBound = viewHeight * 0.91f;

        contentWidth = rightBound - leftBound;
        contentHeight = bottomBound - topBound;

        centerX = (rightBound + leftBound) / 2f;
        centerY = (bottomBound + topBound) / 2f;

        trackOffsetY = viewHeight - bottomBound;

        //
        // Knob
        //
        knobTop = 0;
        knobLeft = 0;

        knobBottom = bottomBound;
        // The knob is a circle whose diameter equals the track height, starting at the left end.
        // For a 100x65 view, knobSize is 59.15 and travelDistance is 40.85.
        knobRight = knobBottom;
        knobSize = knobRight - knobLeft;

        // The radius is 95% of half the track height. That 5% gap, doubled, becomes strokeWidth,
        // and shadowWidth is a fifth of the radius; for a 100x65 view these are 28.10, 2.96 and
        // 5.62.
        knobRadius = (bottomBound - topBound) / 2;

        knobRadius = knobRadius * 0.95f; // knob radius = radius * 0.95

        shadowWidth = knobRadius * 0.2f;

        strokeWidth = ((bottomBound - topBound) / 2 - knobRadius) * 2;

        travelDistance = contentWidth - knobSize;
        midTravelDistance = travelDistance - shadowWidth;

        openingOffset = 0;
        closingOffset = 0;


        shrinkScale = (1f - (strokeWidth / contentHeight));


        //
        // Paths
        //
        RectF rect = new RectF(leftBound, topBound, bottomBound, bottomBound);
        // The track outline is the left semicircle in the square at the left end, arced from 90 to
        // 270 degrees, then the right semicircle in the square at the right end, closed into a
        // stadium.
        trackPath.reset();
        trackPath.arcTo(rect, 90, 180);
        rect.left = rightBound - bottomBound;
        rect.right = rightBound;
        trackPath.arcTo(rect, 270, 180);
        trackPath.close();

        // trackRect keeps the top and bottom set here, inset by half the stroke. buildKnobPath
        // rewrites only its left and right each frame, so it depends on this having run.
        trackRect.left = knobLeft;
        trackRect.right = knobRight;
        trackRect.top = knobTop + strokeWidth / 2;
        trackRect.bottom = knobBottom - strokeWidth / 2;


        // The shadow fades from black at the knob centre to transparent at its edge.
        shadowGradient = new RadialGradient(knobSize / 2, knobSize / 2, knobSize / 2, 0xff000000, 0x00000000, TileMode.CLAMP);
    }

    /**
     * Builds the knob outline as a pill. The left half-circle stays put while the right half moves
     * right by percentage times shadowWidth, so 0 gives a circle and 1 stretches it by
     * shadowWidth.
     */
    private void buildKnobPath(float percentage) {
        knobPath.reset();
        trackRect.left = knobLeft + strokeWidth / 2;
        trackRect.right = knobRight - strokeWidth / 2;

        //
        // Left Arc
        //
        knobPath.arcTo(trackRect, 90, 180);
        trackRect.left = knobLeft + percentage * shadowWidth + strokeWidth / 2;
        trackRect.right = knobRight + percentage * shadowWidth - strokeWidth / 2;



        //
        // Right Arc
        //
        knobPath.arcTo(trackRect, 270, 180);
        knobPath.close();
    }

    /**
     * Picks the knob's x offset from the state change and the interpolated progress p, which falls
     * from 1 to 0. A tap that opens goes CLOSED, CLOSING, OPEN, leaving a difference of 2 and an
     * offset of travelDistance times (1 - p), so the knob moves from 0 to the far end; with travel
     * 40.85, p 0.0625 gives 38.30. A tap that closes ends with a difference of -2 and an offset of
     * midTravelDistance times p. Unmatched cases give 0.
     */
    private float computeKnobOffset(float percentage) {
        float offset = 0;
        switch (state - previousState) {
            case -3:
                offset = openingOffset + (travelDistance - openingOffset) * percentage;
                break;
            case -2:
                if (state == STATE_CLOSED) {
                    offset = openingOffset + (midTravelDistance - openingOffset) * percentage;
                } else if (state == STATE_CLOSING) {
                    offset = closingOffset + (travelDistance - closingOffset) * percentage;
                }
                break;
            case -1:
                if (state == STATE_OPENING) {
                    offset = midTravelDistance + (travelDistance - midTravelDistance) * percentage;
                } else if (state == STATE_CLOSED) {
                    offset = openingOffset + (closingOffset - openingOffset) * percentage;
                }
                break;
            case 1:
                if (state == STATE_CLOSING) {
                    offset = closingOffset - (closingOffset - openingOffset) * percentage;
                } else if (state == STATE_OPEN) {
                    offset = travelDistance - (travelDistance - midTravelDistance) * percentage;
                }
                break;
            case 2:
                if (state == STATE_OPEN) {
                    offset = travelDistance - (travelDistance - closingOffset) * percentage;
                } else if (state == STATE_OPEN) {
                    offset = midTravelDistance - (midTravelDistance - openingOffset) * percentage;
                }
                break;
            case 3:
                offset = travelDistance - (travelDistance - openingOffset) * percentage;
        }

        return offset - openingOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        // Opening and open count as on for the colours; the CLOSING state passed through on the
        // way to OPEN counts as off.
        boolean switchOnState = state == STATE_OPEN || state == STATE_OPENING;
        //
        // Draw Track
        //
        paint.setStyle(Style.FILL);
        paint.setColor(switchOnState ? onBgColor : DEFAULT_OFF_COLOR);
        canvas.drawPath(trackPath, paint);


        //
        // Animation Progresses
        //
        fillProgress = fillProgress - 0.1f > 0 ? fillProgress - 0.1f : 0;
        // Each frame lowers both progress values by 0.1, clamped at 0.
        knobProgress = knobProgress - 0.1f > 0 ? knobProgress - 0.1f : 0;
        final float fillInterpolation = interpolator.getInterpolation(fillProgress);
        final float knobInterpolation = interpolator.getInterpolation(knobProgress);

        //
        // Draw Track Hole
        //
        float scale = shrinkScale * (switchOnState ? fillInterpolation : 1f - fillInterpolation);
        // When turning on, the white inner track shrinks from shrinkScale to 0 while its pivot
        // moves from the centre toward the knob's open position, centerX plus 18.95 for a 100x65
        // view. Turning off reverses this, and a scale of 0 lets the full colour show.
        float translateX = (travelDistance + knobRadius - centerX) * (!switchOnState ? fillInterpolation : 1f - fillInterpolation);
        canvas.save();
        canvas.scale(scale, scale, centerX + translateX, centerY);

        paint.setColor(0xffffffff);
        canvas.drawPath(trackPath, paint);
        canvas.restore();

        //
        // Draw Knob
        //
        canvas.save();
        // The knob is shifted sideways by computeKnobOffset and down by trackOffsetY for the
        // shadow. Its stretch is 1 - p in CLOSING or OPENING and p otherwise, so in a settled
        // state it shrinks back to a circle as p falls.
        canvas.translate(computeKnobOffset(knobInterpolation), trackOffsetY);
        boolean animating = state == STATE_OPENING || state == STATE_CLOSING;
        buildKnobPath(animating ? 1f - knobInterpolation : knobInterpolation);


        //
        // Draw Shadow
        //
        paint.setStyle(Style.FILL);
        paint.setColor(0xFF333333);
        paint.setShader(shadowGradient);
        canvas.drawPath(knobPath, paint);
        paint.setShader(null);
        // Moves back up so the white knob and its ring sit on the track, above the shadow.
        canvas.translate(0, -trackOffsetY);

        //
        // Draw Outer Circle
        //
        canvas.scale(0.98f, 0.98f, knobSize / 2, knobSize / 2); // shrink to 98%
        paint.setStyle(Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(knobPath, paint);

        //
        // Draw Ring
        //
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 0.5f); // strokeWidth = strokeWidth * 0.5
        paint.setColor(switchOnState ? strokeColor : DEFAULT_OFF_STROKE_COLOR);
        canvas.drawPath(knobPath, paint);

        canvas.restore();
        paint.reset();

        //
        // Loop Rendering
        //
        if (fillProgress > 0 || knobProgress > 0) {
            // Keeps redrawing until both progress values reach 0.
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only settled states handle touches; during CLOSING or OPENING, events go to View's
        // default handling.
        if (state != STATE_OPEN && state != STATE_CLOSED) {
            return super.onTouchEvent(event);
        }

        // Taps are also passed on while both animations are still running.
        if (fillProgress * knobProgress != 0) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN is what lets the matching ACTION_UP arrive.
                return true;

            case MotionEvent.ACTION_UP:
                // Any ACTION_UP counts as a tap, wherever the finger was lifted. The switch first
                // passes through CLOSING from closed, or OPENING from open, then calls onOpened or
                // onClosed respectively.
                previousState = state;
                if (state == STATE_CLOSED) {
                    setState(STATE_CLOSING);
                } else if (state == STATE_OPEN) {
                    setState(STATE_OPENING);
                }
                knobProgress = 1;
                invalidate();

                if (state == STATE_CLOSING) {
                    stateListener.onOpened(this);
                } else if (state == STATE_OPENING) {
                    stateListener.onClosed(this);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Central state change: it keeps the opened flag in step for OPEN and CLOSED, records the
     * prior state for computeKnobOffset and schedules a redraw, but starts no animation by itself.
     */
    private void setState(int state) {
        if (!opened && state == STATE_OPEN) {
            opened = true;
        } else if (opened && state == STATE_CLOSED) {
            opened = false;
        }
        previousState = this.state;
        this.state = state;
        postInvalidate();
    }

    //
    // How To Trigger Switch Programmatically
    //
    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        // Jumps straight to the new state. Progress is left as it is, so when nothing is animating
        // the knob is drawn at the end position at once.
        setState(opened ? STATE_OPEN : STATE_CLOSED);
    }

    /**
     * Sets the flag now and posts the animated transition to the message queue, so it runs after
     * the current call returns.
     */
    public void setOpenedAnimated(final boolean opened) {
        this.opened = opened;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                transitionTo(opened ? STATE_OPEN : STATE_CLOSED);
            }
        }, NO_DELAY);
    }

    /**
     * Restarts the fill animation only when the side changes relative to previousState, but always
     * restarts the knob animation. Any state other than OPEN or CLOSED is ignored.
     */
    private synchronized void transitionTo(int state) {
        if (state == STATE_OPEN || state == STATE_CLOSED) {
            if (state == STATE_OPEN && (previousState == STATE_CLOSED || previousState == STATE_CLOSING)) {
                fillProgress = 1;
            } else if (state == STATE_CLOSED && (previousState == STATE_OPEN || previousState == STATE_OPENING)) {
                fillProgress = 1;
            }
            knobProgress = 1;
            setState(state);
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // Null is rejected, so onTouchEvent always has a listener to call.
        if (listener == null) {
            throw new IllegalArgumentException("empty listener");
        }

        this.stateListener = listener;
    }

    public interface OnStateChangedListener {
        void onOpened(View view);

        void onClosed(View view);
    }

    private static final long NO_DELAY = 0;

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.opened = opened;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the on/off flag is restored. It is written straight into state without setState, so
        // no animation starts.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        opened = ss.opened;
        this.state = opened ? STATE_OPEN : STATE_CLOSED;
    }

    static final class SavedState extends BaseSavedState {
        private boolean opened;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The flag travels as an int, 1 for open and 0 for closed, matching writeToParcel.
            opened = 1 == in.readInt();

        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(opened ? 1 : 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
