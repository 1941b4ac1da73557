package com.nineoldandroids.b;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Queues property changes for one view and runs each batch of requests on its own animator,
 * created in startAnimation(). Requests made before the posted start runs share one animator.
 */
class ViewPropertyAnimatorPreHC extends ViewPropertyAnimator {

    // property bit flags
    private static final int NONE = 0;
    private static final int TRANSLATION_X = 1;
    private static final int TRANSLATION_Y = 1 << 1;
    private static final int SCALE_X = 1 << 2;
    private static final int SCALE_Y = 1 << 3;
    private static final int ROTATION = 1 << 4;
    private static final int ROTATION_X = 1 << 5;
    private static final int ROTATION_Y = 1 << 6;
    private static final int X = 1 << 7;
    private static final int Y = 1 << 8;
    private static final int ALPHA = 1 << 9;
    /**
     * 0x1ff = 511 = 1 + 2 + ... + 256, the flags TRANSLATION_X through Y; ALPHA (512) lies outside this mask.
     */
    private static final int TRANSFORM_MASK = 0x1ff;           // mask of the flags TRANSLATION_X to Y
    /**
     * Held weakly so these animations do not keep the view alive; once it is collected, posting
     * and invalidation are skipped.
     */
    private final WeakReference<View> viewRef;//view弱引用

    private final AnimatorProxy proxy;

    private long duration;
    private boolean durationSet = false;
    private long startDelay = 0;
    private boolean startDelaySet = false;
    private Interpolator interpolator;
    private boolean interpolatorSet = false;
    private Animator.AnimatorListener listener = null;
    private AnimatorEventListener animatorEventListener = new AnimatorEventListener();

    ArrayList<NameValuesHolder> pendingAnimations = new ArrayList<>();//装载着的即将修改的属性
    private Runnable animationStarter = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };//用于启动动画的Runnable

    /**
     * Each animator started by startAnimation() maps to the properties it still drives. An entry is removed
     * only by the listener callback onAnimationEnd().
     */
    private HashMap<Animator, PropertyBundle> animatorMap = new HashMap<>();//Animator 映射，带着对应操作的属性

    /**
     * proxy is fetched once per view here; every read and write of a property goes through it.
     */
    ViewPropertyAnimatorPreHC(View view) {
        viewRef = new WeakReference<>(view);
        proxy = AnimatorProxy.wrap(view);
    }

    /**
     * Sets the duration for the underlying animator that animates the requested properties.
     * @param duration The length of ensuing property animations, in milliseconds. The value
     * cannot be negative.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    @Override
    public ViewPropertyAnimator setDuration(long duration) {
        // Zero is accepted; only negative values are rejected.
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    duration);
        }
        // Marks the duration as explicit so that startAnimation() applies it; otherwise the animator keeps its
        // own default.
        durationSet = true;
        this.duration = duration;
        return this;
    }

    /**
     * Returns the current duration of property animations. If the duration was set on this
     * object, that value is returned. Otherwise, the default value of the underlying Animator
     * is returned.
     *
     * @see #setDuration(long)
     * @return The duration of animations, in milliseconds.
     */
    @Override
    public long getDuration() {
        // Without an explicit duration, this reports what a fresh ValueAnimator returns from startAnimation().
        if (durationSet) {
            return duration;
        } else {
            // Just return the default from ValueAnimator
            return new ValueAnimator().getDuration();
        }
    }

    /**
     * Returns the current startDelay of property animations. If the startDelay was set on this
     * object, that value is returned. Otherwise, 0 is returned.
     *
     * @see #setStartDelay(long)
     * @return The startDelay of animations, in milliseconds.
     */
    @Override
    public long getStartDelay() {
        if (startDelaySet) {
            return startDelay;
        } else {
            return 0;
        }
    }

    /**
     * Sets the startDelay for the underlying animator that animates the requested properties.
     * @param startDelay The delay of ensuing property animations, in milliseconds. The value
     * cannot be negative.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    @Override
    public ViewPropertyAnimator setStartDelay(long startDelay) {
        if (startDelay < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    startDelay);
        }
        // Only an explicitly set delay is passed on to new animators.
        startDelaySet = true;
        this.startDelay = startDelay;
        return this;
    }

    /**
     * Sets the interpolator for the underlying animator that animates the requested properties.
     *
     * @param interpolator The interpolator to be used for ensuing property animations.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    @Override
    public ViewPropertyAnimator setInterpolator(Interpolator interpolator) {
        // The flag is set even for a null interpolator, so null is then passed on to later
        // animators.
        interpolatorSet = true;
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Sets the listener that receives the notifications of the underlying animators.
     *
     * @param listener The listener to be called with notifications. A value of <code>null</code>
     * removes any existing listener.
     * @return This object, allowing calls to methods in this class to be chained.
     */
    @Override
    public ViewPropertyAnimator setListener(Animator.AnimatorListener listener) {
        // animatorEventListener forwards to whatever listener holds when an event fires, so this also affects animators
        // already running. listener is cleared once animatorMap becomes empty, so set it again for each new round.
        this.listener = listener;
        return this;
    }

    /**
     * Starts the currently pending property animations immediately instead of waiting
     * for the posted start.
     */
    @Override
    public void start() {
        View view = viewRef.get();
        if (view != null) {
            view.removeCallbacks(animationStarter);
        }
        startAnimation();
    }

    /**
     * Cancels all property animations that are currently running or pending.
     */
    @Override
    public void cancel() {
        // Cancels the running animators, drops requests not yet started, and removes the posted
        // start.
        if (animatorMap.size() > 0) {
            // Iterates a copy because the listener animatorEventListener removes entries from animatorMap in onAnimationEnd(); changing animatorMap
            // during its own iteration would throw.
            for (Animator animator : ((HashMap<Animator, PropertyBundle>) animatorMap
                    .clone()).keySet()) {
                animator.cancel();
            }
        }
        pendingAnimations.clear();
        View view = viewRef.get();
        if (view != null) {
            view.removeCallbacks(animationStarter);
        }
    }

    /** Animates property {@code X} to the given value. */
    @Override
    public ViewPropertyAnimator x(float value) {
        animateProperty(X, value);
        return this;
    }

    /** Animates property {@code X} by the given amount. */
    @Override
    public ViewPropertyAnimator xBy(float value) {
        animatePropertyBy(X, value);
        return this;
    }

    /** Animates property {@code Y} to the given value. */
    @Override
    public ViewPropertyAnimator y(float value) {
        animateProperty(Y, value);
        return this;
    }

    /** Animates property {@code Y} by the given amount. */
    @Override
    public ViewPropertyAnimator yBy(float value) {
        animatePropertyBy(Y, value);
        return this;
    }

    /** Animates property {@code ROTATION} to the given value. */
    @Override
    public ViewPropertyAnimator rotation(float value) {
        animateProperty(ROTATION, value);
        return this;
    }

    /** Animates property {@code ROTATION} by the given amount. */
    @Override
    public ViewPropertyAnimator rotationBy(float value) {
        animatePropertyBy(ROTATION, value);
        return this;
    }

    /** Animates property {@code ROTATION_X} to the given value. */
    @Override
    public ViewPropertyAnimator rotationX(float value) {
        animateProperty(ROTATION_X, value);
        return this;
    }

    /** Animates property {@code ROTATION_X} by the given amount. */
    @Override
    public ViewPropertyAnimator rotationXBy(float value) {
        animatePropertyBy(ROTATION_X, value);
        return this;
    }

    /** Animates property {@code ROTATION_Y} to the given value. */
    @Override
    public ViewPropertyAnimator rotationY(float value) {
        animateProperty(ROTATION_Y, value);
        return this;
    }

    /** Animates property {@code ROTATION_Y} by the given amount. */
    @Override
    public ViewPropertyAnimator rotationYBy(float value) {
        animatePropertyBy(ROTATION_Y, value);
        return this;
    }

    /** Animates property {@code TRANSLATION_X} to the given value. */
    @Override
    public ViewPropertyAnimator translationX(float value) {
        animateProperty(TRANSLATION_X, value);
        return this;
    }

    /** Animates property {@code TRANSLATION_X} by the given amount. */
    @Override
    public ViewPropertyAnimator translationXBy(float value) {
        animatePropertyBy(TRANSLATION_X, value);
        return this;
    }

    /** Animates property {@code TRANSLATION_Y} to the given value. */
    @Override
    public ViewPropertyAnimator translationY(float value) {
        animateProperty(TRANSLATION_Y, value);
        return this;
    }

    /** Animates property {@code TRANSLATION_Y} by the given amount. */
    @Override
    public ViewPropertyAnimator translationYBy(float value) {
        animatePropertyBy(TRANSLATION_Y, value);
        return this;
    }

    /** Animates property {@code SCALE_X} to the given value. */
    @Override
    public ViewPropertyAnimator scaleX(float value) {
        animateProperty(SCALE_X, value);
        return this;
    }

    /** Animates property {@code SCALE_X} by the given amount. */
    @Override
    public ViewPropertyAnimator scaleXBy(float value) {
        animatePropertyBy(SCALE_X, value);
        return this;
    }

    /** Animates property {@code SCALE_Y} to the given value. */
    @Override
    public ViewPropertyAnimator scaleY(float value) {
        animateProperty(SCALE_Y, value);
        return this;
    }

    /** Animates property {@code SCALE_Y} by the given amount. */
    @Override
    public ViewPropertyAnimator scaleYBy(float value) {
        animatePropertyBy(SCALE_Y, value);
        return this;
    }

    /** Animates property {@code ALPHA} to the given value. */
    @Override
    public ViewPropertyAnimator alpha(float value) {
        animateProperty(ALPHA, value);
        return this;
    }

    /** Animates property {@code ALPHA} by the given amount. */
    @Override
    public ViewPropertyAnimator alphaBy(float value) {
        animatePropertyBy(ALPHA, value);
        return this;
    }

    //加入操作的属性
    private void animatePropertyBy(int property, float startValue, float delta) {
        // A new request for a property takes it away from any animator already driving it, so two
        // animators never write the same property. An animator left with no flags is cancelled,
        // but only the first one found.
        if (animatorMap.size() > 0) {
            Animator runningAnim = null;
            for (Animator animator :
                    animatorMap.keySet()) {
                PropertyBundle bundle = animatorMap.get(animator);
                if (bundle.cancel(property)) {
                    if (bundle.propertyMask == NONE) {
                        runningAnim = animator;
                        break;
                    }
                }
            }
            if (runningAnim != null) {
                runningAnim.cancel();
            }
        }
        final NameValuesHolder pending = new NameValuesHolder(property, startValue, delta);
        pendingAnimations.add(pending);
        View v = viewRef.get();
        if (v != null) {
            // Removing before posting keeps one start pending, so chained calls run together in a
            // single startAnimation(). With no view, the request waits in pendingAnimations until start() runs or a later call
            // posts.
            v.removeCallbacks(animationStarter);
            v.post(animationStarter);
        }
    }

    //临时对象
    private static class NameValuesHolder {
        int property;      // property flag
        float startValue;    // start value
        float delta;    // change from the start value

        NameValuesHolder(int property, float startValue, float delta) {
            this.property = property;
            this.startValue = startValue;
            this.delta = delta;
        }
    }

    //属性操作集合
    private static class PropertyBundle {
        int propertyMask;
        ArrayList<NameValuesHolder> properties;

        PropertyBundle(int propertyFlags, ArrayList<NameValuesHolder> properties) {
            propertyMask = propertyFlags;
            this.properties = properties;
        }


        /**
         * Removes only the first entry for the flag and returns true only if one was removed. A
         * set bit with a null list returns false.
         */
        boolean cancel(int property) {
            if ((propertyMask&property) != NONE) {
                if (properties != null) {
                    int propertyCount = properties.size();
                    for (int propertyIndex = 0; propertyIndex < propertyCount; ++propertyIndex) {
                        if (properties.get(propertyIndex).property == property) {
                            properties.remove(propertyIndex);//移除
                            propertyMask &= ~property;//更新标记
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    //属性动画执行器监听者代理
    private class AnimatorEventListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationStart(Animator animation) {
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (listener != null) {
                listener.onAnimationCancel(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
        }

        /**
         * Drops this animator's bundle. When the last one goes, the listener is cleared, so it
         * never outlives the current animations.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            animatorMap.remove(animation);
            if (animatorMap.isEmpty()) {
                listener = null;
            }
        }

        /**
         * Called with each new fraction: writes every property of this animator's bundle to the
         * view through proxy.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            PropertyBundle propertyBundle = animatorMap.get(animation);
            // Properties outside TRANSFORM_MASK (only ALPHA) do not trigger this invalidate, but the unconditional
            // invalidate below still runs.
            if ((propertyBundle.propertyMask&TRANSFORM_MASK) != 0) {
                View view = viewRef.get();
                if (view != null)
                    view.invalidate();
            }
            ArrayList<NameValuesHolder> valueList = propertyBundle.properties;
            if (valueList != null) {
                int count = valueList.size();
                for (int i = 0; i < count; ++i) {
                    NameValuesHolder values = valueList.get(i);
                    // For example, start 100 and delta -60 at fraction 0.25 gives 85.
                    float value = values.startValue+values.delta*fraction;
                    ViewPropertyAnimatorPreHC.this.setValue(values.property, value);
                }
            }
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Turns every pending request into one animator. pendingAnimations is cloned and cleared first, so requests
     * made from here on go into the next batch.
     */
    private void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f);
        ArrayList<NameValuesHolder> propertyClone = (ArrayList<NameValuesHolder>) pendingAnimations.clone();
        pendingAnimations.clear();
        int i = 0, count = propertyClone.size();
        int flags = NONE;//记录所有属性标记
        for (; i < count; ++i) {
            flags |= propertyClone.get(i).property;
        }
        // Registered before the start call so that the listener's first callback already finds the
        // bundle.
        animatorMap.put(animator, new PropertyBundle(flags, propertyClone));//加入mapping
        animator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) animatorEventListener);
        animator.addListener((Animator.AnimatorListener) animatorEventListener);
        // Delay, duration and interpolator are applied only if they were set explicitly.
        if (startDelaySet) {
            animator.setStartDelay(startDelay);
        }
        if (durationSet) {
            animator.setDuration(duration);
        }
        if (this.interpolatorSet) {
            animator.setInterpolator(interpolator);
        }
        animator.start();
    }

    //执行属性动画：动画到目标值
    private void animateProperty(int property, float start) {
        // Animates to an absolute target: delta = target - current. With current 100 and target
        // 40, the delta is -60.
        float value = getValue(property);
        animatePropertyBy(property, value, start-value);
    }

    //执行属性动画：在当前值上增加
    private void animatePropertyBy(int property, float start) {
        // Animates by a relative amount: with current 100 and amount 40, it ends at 140.
        float value = getValue(property);
        animatePropertyBy(property, value, start);
    }

    // writes a property value to the view proxy
    private void setValue(int property, float value) {
        // Unknown flags are ignored silently.
        switch (property) {
            case TRANSLATION_X:
                proxy.setTranslationX(value);
                break;
            case TRANSLATION_Y:
                proxy.setTranslationY(value);
                break;
            case SCALE_X:
                proxy.setScaleX(value);
                break;
            case SCALE_Y:
                proxy.setScaleY(value);
                break;
            case ROTATION:
                proxy.setRotation(value);
                break;
            case ROTATION_X:
                proxy.setRotationX(value);
                break;
            case ROTATION_Y:
                proxy.setRotationY(value);
                break;
            case X:
                proxy.setX(value);
                break;
            case Y:
                proxy.setY(value);
                break;
            case ALPHA:
                proxy.setAlpha(value);
                break;
        }
    }

    // reads a property value from the view proxy
    private float getValue(int property) {
        switch (property) {
            case TRANSLATION_X:
                return proxy.getTranslationX();
            case TRANSLATION_Y:
                return proxy.getTranslationY();
            case SCALE_X:
                return proxy.getScaleX();
            case SCALE_Y:
                return proxy.getScaleY();
            case ROTATION:
                return proxy.getRotation();
            case ROTATION_X:
                return proxy.getRotationX();
            case ROTATION_Y:
                return proxy.getRotationY();
            case X:
                return proxy.getX();
            case Y:
                return proxy.getY();
            case ALPHA:
                return proxy.getAlpha();
        }
        // Unknown flags read as 0.
        return 0;
    }
}
