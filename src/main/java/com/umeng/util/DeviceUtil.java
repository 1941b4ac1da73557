package com.umeng.util;

import javax.swing.JDialog;

/**
 * Screen helpers of the share-check plugin.
 */
public class DeviceUtil {
    /**
     * Sizes the dialog to its content, centres it on the screen and shows it (a modal dialog returns when closed).
     */
    public static void showDialog(JDialog dialog) {
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }
}
