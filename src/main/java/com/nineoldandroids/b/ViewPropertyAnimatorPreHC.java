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
 * created in d(). Requests made before the posted start runs share one animator.
 */
class e extends ViewPropertyAnimator {

    // property bit flags
    private static final int l = 0;
    private static final int m = 1;
    private static final int n = 1 << 1;
    private static final int o = 1 << 2;
    private static final int p = 1 << 3;
    private static final int q_2 = 1 << 4;
    private static final int r = 1 << 5;
    private static final int s = 1 << 6;
    private static final int t = 1 << 7;
    private static final int u = 1 << 8;
    private static final int v = 1 << 9;
    /**
     * 0x1ff = 511 = 1 + 2 + ... + 256, the flags m through u; v (512) lies outside this mask.
     */
    private static final int w = 0x1ff;           // mask of the flags m to u
    /**
     * Held weakly so these animations do not keep the view alive; once it is collected, posting
     * and invalidation are skipped.
     */
    private final WeakReference<View> c;//view弱引用

    private final AnimatorProxy b;

    private long d;
    private boolean e_3 = false;
    private long f = 0;
    private boolean g = false;
    private Interpolator h;
    private boolean i = false;
    private Animator.AnimatorListener j = null;
    private a_2 k = new a_2();

    ArrayList<b> a = new ArrayList<>();//装载着的即将修改的属性
    private Runnable x = new Runnable() {
        @Override
        public void run() {
            d();
        }
    };//用于启动动画的Runnable

    /**
     * Each animator started by d() maps to the properties it still drives. An entry is removed
     * only by the listener callback b().
     */
    private HashMap<Animator, c> y = new HashMap<>();//Animator 映射，带着对应操作的属性

    /**
     * b is fetched once per view here; every read and write of a property goes through it.
     */
    e(View view) {
        c = new WeakReference<>(view);
        b = AnimatorProxy.wrap(view);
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
        // Marks the duration as explicit so that d() applies it; otherwise the animator keeps its
        // own default.
        e_3 = true;
        this.d = duration;
        return this;
    }

    /**
     * Returns the current duration of property animations. If the duration was set on this
     * object, that value is returned. Otherwise, the default value of the underlying Animator
     * is returned.
     *
     * @see #a(long)
     * @return The duration of animations, in milliseconds.
     */
    @Override
    public long getDuration() {
        // Without an explicit duration, this reports what a fresh q returns from d().
        if (e_3) {
            return d;
        } else {
            // Just return the default from q
            return new ValueAnimator().getDuration();
        }
    }

    /**
     * Returns the current startDelay of property animations. If the startDelay was set on this
     * object, that value is returned. Otherwise, 0 is returned.
     *
     * @see #b(long)
     * @return The startDelay of animations, in milliseconds.
     */
    @Override
    public long getStartDelay() {
        if (g) {
            return f;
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
        g = true;
        this.f = startDelay;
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
        i = true;
        this.h = interpolator;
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
        // k forwards to whatever j holds when an event fires, so this also affects animators
        // already running. j is cleared once y becomes empty, so set it again for each new round.
        this.j = listener;
        return this;
    }

    /**
     * Starts the currently pending property animations immediately instead of waiting
     * for the posted start.
     */
    @Override
    public void start() {
        View view = c.get();
        if (view != null) {
            view.removeCallbacks(x);
        }
        d();
    }

    /**
     * Cancels all property animations that are currently running or pending.
     */
    @Override
    public void cancel() {
        // Cancels the running animators, drops requests not yet started, and removes the posted
        // start.
        if (y.size() > 0) {
            // Iterates a copy because the listener k removes entries from y in b(); changing y
            // during its own iteration would throw.
            for (Animator animator : ((HashMap<Animator, c>) y
                    .clone()).keySet()) {
                animator.cancel();
            }
        }
        a.clear();
        View view = c.get();
        if (view != null) {
            view.removeCallbacks(x);
        }
    }

    /** Animates property {@code t} to the given value. */
    @Override
    public ViewPropertyAnimator x(float value) {
        a(t, value);
        return this;
    }

    /** Animates property {@code t} by the given amount. */
    @Override
    public ViewPropertyAnimator xBy(float value) {
        b(t, value);
        return this;
    }

    /** Animates property {@code u} to the given value. */
    @Override
    public ViewPropertyAnimator y(float value) {
        a(u, value);
        return this;
    }

    /** Animates property {@code u} by the given amount. */
    @Override
    public ViewPropertyAnimator yBy(float value) {
        b(u, value);
        return this;
    }

    /** Animates property {@code q_2} to the given value. */
    @Override
    public ViewPropertyAnimator rotation(float value) {
        a(q_2, value);
        return this;
    }

    /** Animates property {@code q_2} by the given amount. */
    @Override
    public ViewPropertyAnimator rotationBy(float value) {
        b(q_2, value);
        return this;
    }

    /** Animates property {@code r} to the given value. */
    @Override
    public ViewPropertyAnimator rotationX(float value) {
        a(r, value);
        return this;
    }

    /** Animates property {@code r} by the given amount. */
    @Override
    public ViewPropertyAnimator rotationXBy(float value) {
        b(r, value);
        return this;
    }

    /** Animates property {@code s} to the given value. */
    @Override
    public ViewPropertyAnimator rotationY(float value) {
        a(s, value);
        return this;
    }

    /** Animates property {@code s} by the given amount. */
    @Override
    public ViewPropertyAnimator rotationYBy(float value) {
        b(s, value);
        return this;
    }

    /** Animates property {@code m} to the given value. */
    @Override
    public ViewPropertyAnimator translationX(float value) {
        a(m, value);
        return this;
    }

    /** Animates property {@code m} by the given amount. */
    @Override
    public ViewPropertyAnimator translationXBy(float value) {
        b(m, value);
        return this;
    }

    /** Animates property {@code n} to the given value. */
    @Override
    public ViewPropertyAnimator translationY(float value) {
        a(n, value);
        return this;
    }

    /** Animates property {@code n} by the given amount. */
    @Override
    public ViewPropertyAnimator translationYBy(float value) {
        b(n, value);
        return this;
    }

    /** Animates property {@code o} to the given value. */
    @Override
    public ViewPropertyAnimator scaleX(float value) {
        a(o, value);
        return this;
    }

    /** Animates property {@code o} by the given amount. */
    @Override
    public ViewPropertyAnimator scaleXBy(float value) {
        b(o, value);
        return this;
    }

    /** Animates property {@code p} to the given value. */
    @Override
    public ViewPropertyAnimator scaleY(float value) {
        a(p, value);
        return this;
    }

    /** Animates property {@code p} by the given amount. */
    @Override
    public ViewPropertyAnimator scaleYBy(float value) {
        b(p, value);
        return this;
    }

    /** Animates property {@code v} to the given value. */
    @Override
    public ViewPropertyAnimator alpha(float value) {
        a(v, value);
        return this;
    }

    /** Animates property {@code v} by the given amount. */
    @Override
    public ViewPropertyAnimator alphaBy(float value) {
        b(v, value);
        return this;
    }

    //加入操作的属性
    private void a(int property, float startValue, float delta) {
        // A new request for a property takes it away from any animator already driving it, so two
        // animators never write the same property. An animator left with no flags is cancelled,
        // but only the first one found.
        if (y.size() > 0) {
            Animator runningAnim = null;
            for (Animator animator :
                    y.keySet()) {
                c bundle = y.get(animator);
                if (bundle.cancel(property)) {
                    if (bundle.a == l) {
                        runningAnim = animator;
                        break;
                    }
                }
            }
            if (runningAnim != null) {
                runningAnim.cancel();
            }
        }
        final b pending = new b(property, startValue, delta);
        a.add(pending);
        View v = c.get();
        if (v != null) {
            // Removing before posting keeps one start pending, so chained calls run together in a
            // single d(). With no view, the request waits in a until c() runs or a later call
            // posts.
            v.removeCallbacks(x);
            v.post(x);
        }
    }

    //临时对象
    private static class b {
        int a;      // property flag
        float b;    // start value
        float c;    // change from the start value

        b(int property, float startValue, float delta) {
            this.a = property;
            this.b = startValue;
            this.c = delta;
        }
    }

    //属性操作集合
    private static class c {
        int a;
        ArrayList<b> b;

        c(int propertyFlags, ArrayList<b> properties) {
            a = propertyFlags;
            this.b = properties;
        }


        /**
         * Removes only the first entry for the flag and returns true only if one was removed. A
         * set bit with a null list returns false.
         */
        boolean cancel(int property) {
            if ((a&property) != l) {
                if (b != null) {
                    int propertyCount = b.size();
                    for (int propertyIndex = 0; propertyIndex < propertyCount; ++propertyIndex) {
                        if (b.get(propertyIndex).a == property) {
                            b.remove(propertyIndex);//移除
                            a &= ~property;//更新标记
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    //属性动画执行器监听者代理
    private class a_2 implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationStart(Animator animation) {
            if (j != null) {
                j.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (j != null) {
                j.onAnimationCancel(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (j != null) {
                j.onAnimationRepeat(animation);
            }
        }

        /**
         * Drops this animator's bundle. When the last one goes, the listener is cleared, so it
         * never outlives the current animations.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            if (j != null) {
                j.onAnimationEnd(animation);
            }
            y.remove(animation);
            if (y.isEmpty()) {
                j = null;
            }
        }

        /**
         * Called with each new fraction: writes every property of this animator's bundle to the
         * view through b.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            c propertyBundle = y.get(animation);
            // Properties outside w (only v) do not trigger this invalidate, but the unconditional
            // invalidate below still runs.
            if ((propertyBundle.a&w) != 0) {
                View view = c.get();
                if (view != null)
                    view.invalidate();
            }
            ArrayList<b> valueList = propertyBundle.b;
            if (valueList != null) {
                int count = valueList.size();
                for (int i = 0; i < count; ++i) {
                    b values = valueList.get(i);
                    // For example, start 100 and delta -60 at fraction 0.25 gives 85.
                    float value = values.b+values.c*fraction;
                    e.this.c(values.a, value);
                }
            }
            View view = c.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Turns every pending request into one animator. a is cloned and cleared first, so requests
     * made from here on go into the next batch.
     */
    private void d() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f);
        ArrayList<b> propertyClone = (ArrayList<b>) a.clone();
        a.clear();
        int i = 0, count = propertyClone.size();
        int flags = l;//记录所有属性标记
        for (; i < count; ++i) {
            flags |= propertyClone.get(i).a;
        }
        // Registered before the start call so that the listener's first callback already finds the
        // bundle.
        y.put(animator, new c(flags, propertyClone));//加入mapping
        animator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) k);
        animator.addListener((Animator.AnimatorListener) k);
        // Delay, duration and interpolator are applied only if they were set explicitly.
        if (g) {
            animator.setStartDelay(f);
        }
        if (e_3) {
            animator.setDuration(d);
        }
        if (this.i) {
            animator.setInterpolator(h);
        }
        animator.start();
    }

    //执行属性动画：动画到目标值
    private void a(int property, float start) {
        // Animates to an absolute target: delta = target - current. With current 100 and target
        // 40, the delta is -60.
        float value = a(property);
        a(property, value, start-value);
    }

    //执行属性动画：在当前值上增加
    private void b(int property, float start) {
        // Animates by a relative amount: with current 100 and amount 40, it ends at 140.
        float value = a(property);
        a(property, value, start);
    }

    // writes a property value to the view proxy
    private void c(int property, float value) {
        // Unknown flags are ignored silently.
        switch (property) {
            case m:
                b.setTranslationX(value);
                break;
            case n:
                b.setTranslationY(value);
                break;
            case o:
                b.setScaleX(value);
                break;
            case p:
                b.setScaleY(value);
                break;
            case q_2:
                b.setRotation(value);
                break;
            case r:
                b.setRotationX(value);
                break;
            case s:
                b.setRotationY(value);
                break;
            case t:
                b.setX(value);
                break;
            case u:
                b.setY(value);
                break;
            case v:
                b.setAlpha(value);
                break;
        }
    }

    // reads a property value from the view proxy
    private float a(int property) {
        switch (property) {
            case m:
                return b.getTranslationX();
            case n:
                return b.getTranslationY();
            case o:
                return b.getScaleX();
            case p:
                return b.getScaleY();
            case q_2:
                return b.getRotation();
            case r:
                return b.getRotationX();
            case s:
                return b.getRotationY();
            case t:
                return b.getX();
            case u:
                return b.getY();
            case v:
                return b.getAlpha();
        }
        // Unknown flags read as 0.
        return 0;
    }
}
