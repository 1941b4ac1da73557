/*
 * LinearLayout that keeps at most one RadioButton checked. It counts buttons that are direct
 * children and, for each direct child that is a ViewGroup, the first RadioButton found depth-first
 * inside it. When such a child is added, the internal hierarchy listener gives id-less buttons
 * their hash code as id and attaches one shared checked listener; on removal it detaches it.
 * check(), the shared listener, addView and onFinishInflate all uncheck the previous button by id,
 * then record the new one through setCheckedId, which notifies the callback. suppressCallback is
 * raised while the group flips buttons itself, so those flips are not handled as choices.
 */
package com.drarinor.applib.widget.thirdparty;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/** 可以嵌套RadioButton的RadioGroup */
public class RadioGroupNest extends LinearLayout {
    /**
     * Id of the checked button, or -1 for none. findViewById on this id also reaches nested
     * buttons.
     */
    private int checkedId = -1;
    private CheckedChangeCallback checkedChangeCallback;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * True while the group changes buttons itself. The shared listener then ignores the resulting
     * callbacks, which stops it from recursing.
     */
    private boolean suppressCallback = false;

    private ChildChangeListener hierarchyListener;


    public RadioGroupNest(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    /**
     * Instances built in code are vertical. The XML constructor leaves orientation to the
     * attributes.
     */
    public RadioGroupNest(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initListeners();
    }

    private void initListeners() {
        checkedListener = new CheckedChangeHandler();
        hierarchyListener = new ChildChangeListener();
        // Installed through super so the public override below cannot replace it; outside
        // listeners are chained as its delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // Stores the caller's listener as delegate instead of replacing the internal one, which
        // would stop buttons from being wired.
        hierarchyListener.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // checkedId is the radiobutton that should be checked the checkbox is inflated
        if (checkedId != -1) {
            suppressCallback = true;
            setButtonChecked(checkedId, true);
            suppressCallback = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Runs before super.addView, so a checked button being added takes over the selection: the
        // current one is unchecked and the new id is recorded. With two checked buttons A then B
        // in XML, A ends unchecked and checkedId is B's id.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                suppressCallback = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                suppressCallback = false;
                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            // For a nested layout, only its first RadioButton counts.
            RadioButton button = findRadioButton((ViewGroup) child);
            if (button != null && button.isChecked()) {
                suppressCallback = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                suppressCallback = false;
                setCheckedId(button.getId());
            }
        }
        super.addView(child, index, params);
    }

    /**
     * Depth-first search that returns the first RadioButton found, or null when there is none.
     */
    public RadioButton findRadioButton(ViewGroup vg) {
        RadioButton radioButton = null;
        for (int i = 0, count = vg.getChildCount(); i < count; i++) {
            if (vg.getChildAt(i) instanceof RadioButton) {
                radioButton = (RadioButton) vg.getChildAt(i);
                break;
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                radioButton = findRadioButton((ViewGroup) vg.getChildAt(i));
                if (radioButton != null) break;
            }
        }
        return radioButton;
    }

    public void check(int id) {
        // Checking the already-checked id does nothing, but check(-1) always runs on, so
        // clearCheck reports -1 to the callback even when nothing was checked.
        if (id != -1 && id == checkedId) {
            return;
        }

        suppressCallback = true;
        if (checkedId != -1) {
            setButtonChecked(checkedId, false);
        }

        if (id != -1) {
            setButtonChecked(id, true);
        }
        suppressCallback = false;

        setCheckedId(id);
    }

    /**
     * The single place where the choice is recorded. The callback fires on every call, even when
     * the id is unchanged.
     */
    private void setCheckedId(int id) {
        checkedId = id;

        if (checkedChangeCallback != null) {
            checkedChangeCallback.onCheckedChanged2(this, checkedId);
        }
    }

    private void setButtonChecked(int id, boolean checked) {
        // Ids that are not found, or that do not belong to a RadioButton, are ignored.
        View v = findViewById(id);
        if (v != null && v instanceof RadioButton) {
            ((RadioButton) v).setChecked(checked);
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void clearCheck() {
        check(-1);
    }

    public void setOnCheckedChangeListener(CheckedChangeCallback listener) {
        checkedChangeCallback = listener;
    }

    /**
     * Layout params built from XML and the default params are both NestLayoutParams, and
     * checkLayoutParams accepts no other type.
     */
    @Override
    public NestLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new NestLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof NestLayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new NestLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Flips made by the group itself stop here, so only a change from outside the group
            // moves the selection.
            if (suppressCallback) {
                return;
            }

            suppressCallback = true;
            // The previous button is unchecked under suppression, so its own change callback does
            // nothing; then the toggled button's id becomes checkedId.
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            suppressCallback = false;

            final int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    public static interface CheckedChangeCallback {
        public void onCheckedChanged2(RadioGroupNest group, int checkedId);
    }

    /**
     * <p>
     * This set of layout parameters defaults the width and the height of the
     * children to {@link #WRAP_CONTENT} when they are not specified in the
     * XML file. Otherwise, this class uses the value read from the XML file.
     * </p>
     */
    public static class NestLayoutParams extends LinearLayout.LayoutParams {
        /**
         * <p>Creates a new set of layout parameters with the specified values.</p>
         *
         * @param width Either {@link #FILL_PARENT}, {@link #WRAP_CONTENT} or a fixed size in pixels
         * @param height Either {@link #FILL_PARENT}, {@link #WRAP_CONTENT} or a fixed size in pixels
         */
        public NestLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * <p>Creates a new set of layout parameters with the specified values.</p>
         *
         * @param width Either {@link #FILL_PARENT}, {@link #WRAP_CONTENT} or a fixed size in pixels
         * @param height Either {@link #FILL_PARENT}, {@link #WRAP_CONTENT} or a fixed size in pixels
         * @param weight the weight
         */
        public NestLayoutParams(int width, int height, float weight) {
            super(width, height, weight);
        }

        public NestLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public NestLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public NestLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of being
            // required.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    private class ChildChangeListener implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // radio buttons
            if (parent == RadioGroupNest.this && child instanceof RadioButton) {
                // Buttons need an id because the group finds and tracks them by id; hashCode is
                // used when none was set.
                if (child.getId() == View.NO_ID) {
                    child.setId(child.hashCode());
                }

                ((RadioButton) child).setOnCheckedChangeListener(RadioGroupNest.this.checkedListener);

                // other possible views
            } else if (parent == RadioGroupNest.this && child instanceof ViewGroup) {
                // Only the first RadioButton inside a child layout gets an id and the listener.
                RadioButton button = findRadioButton((ViewGroup) child);
                if (button != null) {
                    if (button.getId() == View.NO_ID) {
                        button.setId(button.hashCode());
                    }
                    button.setOnCheckedChangeListener(RadioGroupNest.this.checkedListener);
                }
            }
            // The listener set through setOnHierarchyChangeListener still hears every add and
            // remove.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // radio buttons
            if (parent == RadioGroupNest.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);

                // other possible views
            } else if (parent == RadioGroupNest.this && child instanceof ViewGroup) {
                // Removed buttons lose the shared listener, so they no longer change this group's
                // selection.
                RadioButton button = findRadioButton((ViewGroup) child);
                if (button != null) {
                    button.setOnCheckedChangeListener(null);
                }
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}
