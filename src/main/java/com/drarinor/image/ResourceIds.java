/*
 * Gathers the layout and view ids used by this package's image screens as constants in nested
 * classes, each holding the value of the matching applib R field, so the screens can refer to them
 * through one class.
 */
package com.drarinor.image;

import com.drarinor.applib.R;

/**
 * The image screens' layouts and views.
 */
public final class ResourceIds {

    public static final class LayoutIds {
        public static final int cxyimage_activity_customize_camera = R.layout.cxyimage_activity_customize_camera;
        public static final int cxyimage_activity_get_pic = R.layout.cxyimage_activity_get_pic;
    }

    /**
     * View ids; GetPicActivity uses bt_take_photo, bt_pick_album and bt_cancel from here.
     */
    public static final class WidgetIds {
        public static final int ib_capture = R.id.ib_capture;
        public static final int layout_confirm = R.id.layout_confirm;
        public static final int tv_note = R.id.tv_note;
        public static final int bt_retake = R.id.bt_retake;
        public static final int bt_use = R.id.bt_use;
        public static final int bt_cancel = R.id.bt_cancel;
        public static final int layout_preview1 = R.id.layout_preview1;
        public static final int layout_preview = R.id.layout_preview;
        public static final int bt_take_photo = R.id.bt_take_photo;
        public static final int bt_pick_album = R.id.bt_pick_album;
    }
}
