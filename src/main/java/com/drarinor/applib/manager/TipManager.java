/*
 * Shows and removes one tip overlay per screen. The overlay is a full-screen FrameLayout with the
 * fixed id tipViewId, placed either on the activity's decor view or inside a ViewGroup the caller
 * passes. It holds an inflated layout with an image, title, message and button. Every remove path
 * finds the overlay again by that id, so showing, attachBeside and removal all depend on the id
 * staying the same. The static tipShowing flag is shared by all screens: showTipDetailed reads it
 * to drop the previous overlay, and each dismiss path resets it.
 */
package com.drarinor.applib.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.applib.AppResources;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * 页面提示层
 */
public class TipManager {
    protected static final String tag = "d";
    @IdRes
    private static final int tipViewId = Integer.MAX_VALUE;
    /**
     * The flag is global, not per activity. It is true from the moment an overlay is added until a
     * remove or dismiss path clears it, even if no overlay was found.
     */
    public static boolean tipShowing;

    public static void removeTip(Activity activity) {
        // With an activity, the overlay is looked up on its decor view. removeTipView then clears
        // the flag whether or not an overlay was found.
        if (activity != null) {
            ViewGroup decorViewGroup = ((ViewGroup) activity.getWindow().getDecorView());
            removeTipView(decorViewGroup, decorViewGroup.findViewById(tipViewId));
        } else {
            tipShowing = false;
        }
    }

    public static void removeTip(ViewGroup viewGroup) {
        if (viewGroup != null) {
            removeTipView(viewGroup, viewGroup.findViewById(tipViewId));
        } else {
            tipShowing = false;
        }
    }

    public static void removeTipView(ViewGroup parent, View view) {
        // A null view means nothing is attached, so only the flag is reset.
        if (view == null) {
            tipShowing = false;
            return;
        }
        // Without a parent, the view is detached from whichever ViewGroup currently holds it.
        if (parent == null) {
            ((ViewGroup) view.getParent()).removeView(view);
        } else {
            parent.removeView(view);
        }
        tipShowing = false;
    }

    /**
     * 把一个视图覆盖到另一个视图的上层
     *
     * @param viewCover   注意显示顺序
     */
    public static View attachBeside(View toCoverView, View viewCover) {
        // Returns the cover, or null when either view or the cover's context is missing, or when
        // toCoverView has no ViewGroup parent. tipShowing is not changed here.
        if (toCoverView == null || viewCover == null) {
            return null;
        }
        Context context = viewCover.getContext();
        if (context == null) {
            return null;
        }
        // The shared id lets removeTip find the cover later. The cover is detached from any old
        // parent first, because a view can have only one parent.
        viewCover.setId(tipViewId);
        if (viewCover.getParent() != null) {
            ((ViewGroup) viewCover.getParent()).removeView(viewCover);
        }
        // A FrameLayout parent already stacks its children. The cover is added as a later sibling,
        // so it is drawn on top and reuses the target's layout params to occupy the same area.
        if (toCoverView.getParent() instanceof FrameLayout) {
            viewCover.setLayoutParams(toCoverView.getLayoutParams());
            ((FrameLayout) toCoverView.getParent()).addView(viewCover);
        } else if (toCoverView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) toCoverView.getParent();
            // The index is read before removal so a new FrameLayout wrapper can go back into the
            // same slot with the target's original params. Inside the wrapper the target fills it
            // and the cover is drawn above. Example: a target at index 2 of a LinearLayout ends up
            // inside a wrapper at index 2.
            int index = parent.indexOfChild(toCoverView);
            parent.removeView(toCoverView);
            FrameLayout contentView = new FrameLayout(context);
            ViewGroup.LayoutParams layoutParams = toCoverView.getLayoutParams();
            contentView.setLayoutParams(layoutParams);
            toCoverView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentView.addView(toCoverView);
            contentView.addView(viewCover);
            parent.addView(contentView, index, layoutParams);
        } else {
            LogUtils.logDebug(tag, "ParentView is needed");
            return null;
        }
        return viewCover;
    }


    public static FrameLayout.LayoutParams createWrapParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ViewGroup showTip(final Activity activity, final ViewGroup contentViewGroup, int tipImage, String title, String msg, String close, final TipCallback callback) {
        return showTipDetailed(activity, -1, contentViewGroup, tipImage, title, msg, close, callback);
    }

    /**
     * 显示提示信息
     *
     * @param offsetY           大于0时在状态栏高度之外额外增加的顶部间距，仅在contentViewGroup为空时使用
     * @param contentViewGroup  内容所在ViewGroup，为空时提示层加在DecorView上
     * @param tipImage          提示图片
     * @param title             提示标题或msg的标题
     * @param msg               提示信息
     * @param btnMsg            按钮文字，为空时隐藏按钮
     * @param tipDismissListener 提示关闭时的回调；按钮文字为空时，点击整个提示层关闭提示
     * @return 提示内容所在的ViewGroup
     */
    @SuppressLint("InflateParams")
    public static ViewGroup showTipDetailed(final Activity activity, final int offsetY, final ViewGroup contentViewGroup, int tipImage, String title, String msg, String btnMsg,
                                            final TipCallback tipDismissListener) {
        // Only one tip is shown at a time, so any overlay flagged as showing is removed first.
        // With a null contentViewGroup this step needs a non-null activity.
        removeTipIfShowing(activity, contentViewGroup);

        final FrameLayout frameLayout;
        // With no container, the overlay goes on the decor view with status bar padding plus
        // offsetY. Otherwise a full-screen FrameLayout with the tip id is added to the container,
        // and offsetY is not used.
        if (contentViewGroup == null) {
            frameLayout = createTipOverlay(activity, null, false, offsetY);
        } else {
            frameLayout = new FrameLayout(activity);
            setupFullScreen(frameLayout);

            contentViewGroup.addView(frameLayout);
            tipShowing = true;
        }

        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(AppResources.Layout.vg_tipmanager_extra_ui, null);
        ImageView iv = (ImageView) viewGroup.findViewById(AppResources.Id.iv_extra_ui);
        // An id of zero or less keeps the image defined in the layout.
        if (tipImage > 0) {
            iv.setImageResource(tipImage);
        }

        // The button and the overlay share this listener. It removes the overlay by id from the
        // place chosen above, clears the flag, then notifies the callback.
        final View.OnClickListener onDismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentViewGroup == null) {
                    ViewGroup decorViewGroup = ((ViewGroup) activity.getWindow().getDecorView());
                    decorViewGroup.removeView(decorViewGroup.findViewById(tipViewId));
                } else {
                    contentViewGroup.removeView(contentViewGroup.findViewById(tipViewId));
                }
                tipShowing = false;
                if (tipDismissListener != null) {
                    tipDismissListener.onDismiss();
                }
            }
        };
        TextView tv = (TextView) viewGroup.findViewById(AppResources.Id.tv_extra_ui_title);
        // An empty or null title or message hides its TextView instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(title);
        }
        tv = (TextView) viewGroup.findViewById(AppResources.Id.tv_extra_ui_msg);
        if (TextUtils.isEmpty(msg)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(msg);
        }
        Button button = (Button) viewGroup.findViewById(AppResources.Id.btn_extra_ui);
        // Without button text, the whole overlay becomes the dismiss target. Otherwise only the
        // button dismisses the tip.
        if (TextUtils.isEmpty(btnMsg)) {
            button.setVisibility(View.GONE);
            frameLayout.setOnClickListener(onDismiss);
        } else {
            button.setText(btnMsg);
            button.setOnClickListener(onDismiss);
        }
        frameLayout.addView(viewGroup);
        return viewGroup;
    }

    private static void removeTipIfShowing(Activity activity, ViewGroup contentViewGroup) {
        // This does nothing while the flag is false, even if a view with the tip id is still
        // attached.
        if (tipShowing) {
            if (contentViewGroup == null) {
                ViewGroup decorViewGroup = ((ViewGroup) activity.getWindow().getDecorView());
                decorViewGroup.removeView(decorViewGroup.findViewById(tipViewId));
            } else {
                contentViewGroup.removeView(contentViewGroup.findViewById(tipViewId));
            }
            tipShowing = false;
        }
    }

    /**
     * Example of the top padding: a 72 px status bar with offsetY 20 gives 92 px, while offsetY 0
     * or -1 gives 72 px.
     */
    public static FrameLayout createTipOverlay(final Activity activity, final TipCallback callback, final boolean showClose, int offsetY) {

        final ViewGroup decorViewGroup = ((ViewGroup) activity.getWindow().getDecorView());
        final FrameLayout frameLayout = new FrameLayout(activity);
        setupFullScreen(frameLayout);
        // The dimmed background is used only together with the close button; otherwise the overlay
        // is fully transparent.
        if (showClose) {
            frameLayout.setBackgroundResource(AppResources.ColorRes.transparent30);
        } else {
            frameLayout.setBackgroundResource(android.R.color.transparent);
        }
        int statusBarHeight = getStatusBarHeight(activity);
        // Setting even a null click listener marks the overlay clickable, so it takes taps meant
        // for the views beneath it. A positive offsetY skips this step.
        if (offsetY > 0) {
            statusBarHeight+= offsetY;
        } else {
            frameLayout.setOnClickListener(null);
        }
        frameLayout.setPadding(0, statusBarHeight, 0, 0);

        if (showClose) {
            final ImageButton imageButton = new ImageButton(activity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            imageButton.setLayoutParams(lp);
            // 16 dp is converted to pixels for the screen density and used as padding on every
            // side of the icon.
            final int padding = DensityUtils.dpToPx(activity, 16f);
            imageButton.setPadding(padding, padding, padding, padding);
            imageButton.setBackgroundResource(AppResources.Drawable2.button_tip_close);
            imageButton.setImageResource(AppResources.Drawable2.icon_close);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empties and hides the overlay, detaches it from the decor view by id, clears
                    // the flag, then notifies the callback.
                    frameLayout.removeAllViews();
                    frameLayout.setVisibility(View.GONE);
                    ViewGroup viewGroup = ((ViewGroup) activity.getWindow().getDecorView());
                    viewGroup.removeView(viewGroup.findViewById(tipViewId));
                    tipShowing = false;
                    if (callback != null) {
                        callback.onDismiss();

                    }
                }
            });
            frameLayout.addView(imageButton);
        }


        // The overlay is added last, so it is drawn above the activity's existing content.
        decorViewGroup.addView(frameLayout);
        tipShowing = true;
        return frameLayout;
    }

    private static ViewGroup.LayoutParams setupFullScreen(FrameLayout frameLayout) {
        // Gives the overlay full-screen size and the shared id, so the remove methods can find it
        // on either path.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setId(tipViewId);
        return layoutParams;
    }


    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int statusHeight = 0;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection and
            // converts it to pixels with the caller's resources. Any failure returns 0, leaving
            // offsetY as the only top padding.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusHeight = context.getResources().getDimensionPixelSize(x);
            return statusHeight;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return 0;
    }

    /**
     * Called after a tip is closed by its button, an overlay tap or the close button. The remove
     * methods do not call it.
     */
    public interface TipCallback{
        public void onDismiss();
    }
}
