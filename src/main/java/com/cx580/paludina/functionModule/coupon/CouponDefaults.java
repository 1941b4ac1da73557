/*
 * Declares an empty public class with no fields and no methods.
 */
package com.cx580.paludina.functionModule.coupon;

public class CouponDefaults {

}
