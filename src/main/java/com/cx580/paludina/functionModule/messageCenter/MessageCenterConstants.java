/*
 * Declares an empty public class: no fields, constructors or methods.
 */
package com.cx580.paludina.functionModule.messageCenter;

public class MessageCenterConstants {
}
