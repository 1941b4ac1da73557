/*
 * Builds a LayoutTransition with custom animators for the four change types. Neighbours scale
 * through zero while a slot opens and spin once while a slot closes. New children turn in about
 * the Y axis, and leaving children turn out about the X axis. Each animator resets its property
 * when it ends, so a child is not left scaled or rotated.
 */
package com.drarinor.applib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * 创建布局变化动画
 */

public class LayoutTransitions {
    public static LayoutTransition createLayoutTransition(Object obj) {
        final LayoutTransition transition = new LayoutTransition();
        //PropertyValuesHolder分别保存View的left、top、right与bottom四个变量的初始值0和结束值1;
        PropertyValuesHolder left = PropertyValuesHolder.ofInt("left", 0, 1);
        // LayoutTransition supplies each child's real start and end bounds for these properties
        // when it runs a change animation, so here only the property names and the number of
        // values matter.
        PropertyValuesHolder top = PropertyValuesHolder.ofInt("top", 0, 1);
        PropertyValuesHolder right = PropertyValuesHolder.ofInt("right", 0, 1);
        PropertyValuesHolder bottom = PropertyValuesHolder.ofInt("bottom", 0, 1);

        //PropertyValuesHolder分别保存View的scaleX与scaleY两个变量的初始值1，中间值0和结束值1
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f);


        //其他视图出现引起的变化-scaleX与scaleY由1变为0再变回1
        Animator scaleChangeAppearing = ObjectAnimator.ofPropertyValuesHolder(obj, left, top, right, bottom,
                scaleX, scaleY).setDuration(transition.getDuration(LayoutTransition.CHANGE_APPEARING));
        // The target is the child LayoutTransition is animating, not obj. onAnimationEnd also runs
        // on cancel, so scale is forced back to 1 even if the animation stops near the midpoint
        // value of 0.
        scaleChangeAppearing.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                View view = (View) ((ObjectAnimator) animation).getTarget();
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        });


        //其他视图消失引起的变化-旋转动画 rotation 由0变化到360
        PropertyValuesHolder rotate3D = PropertyValuesHolder.ofKeyframe("rotation",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.9999f, 360f),
                Keyframe.ofFloat(1f, 0f));
        // The rotation reaches 360 degrees at 99.99% of the run and drops to 0 at the end. Both
        // angles look the same, so the view finishes visually unchanged with its stored rotation
        // at 0.
        Animator rotateChangeDisappearing = ObjectAnimator.ofPropertyValuesHolder(obj, left, top, right, bottom, rotate3D).setDuration(transition.getDuration(LayoutTransition.CHANGE_DISAPPEARING));
        rotateChangeDisappearing.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                View view = (View) ((ObjectAnimator) animation).getTarget();
                view.setRotation(0f);
            }
        });


        //视图出现-沿Y轴由90变化到0
        ObjectAnimator rotateYAppear = ObjectAnimator.ofFloat(null, "rotationY", 90f, 0f).setDuration(transition.getDuration(LayoutTransition.APPEARING));
        rotateYAppear.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                View view = (View) ((ObjectAnimator) animation).getTarget();
                view.setRotationY(0f);
            }
        });

        //视图消失-沿X轴由0变化到90
        ObjectAnimator rotateXDisappear = ObjectAnimator.ofFloat(null, "rotationX", 0f, 90f).setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
        rotateXDisappear.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                View view = (View) ((ObjectAnimator) animation).getTarget();
                view.setRotationX(0f);
            }
        });

        // Each duration was read from the transition's default for the same type, so every
        // animator keeps the standard timing.
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, scaleChangeAppearing);
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, rotateChangeDisappearing);
        transition.setAnimator(LayoutTransition.APPEARING, rotateYAppear);
        transition.setAnimator(LayoutTransition.DISAPPEARING, rotateXDisappear);
        return transition;
    }
}
