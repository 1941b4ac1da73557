// Stand-in for IntelliJ's com.intellij.openapi.ui.MessageType (later IDE versions, absent from openapi 7.0.3):
// the kind of a notification and its popup colour.
package com.intellij.openapi.ui;

import java.awt.Color;

public class MessageType {
    public static final MessageType ERROR = new MessageType("ERROR", new Color(0xffcccc));
    public static final MessageType INFO = new MessageType("INFO", new Color(0xbaeeba));

    private final String name;
    private final Color popupBackground;

    private MessageType(String name, Color popupBackground) {
        this.name = name;
        this.popupBackground = popupBackground;
    }

    public Color getPopupBackground() {
        return popupBackground;
    }

    @Override
    public String toString() {
        return name;
    }
}
