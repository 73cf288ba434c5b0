package com.midanor.caishichang.data;

/**
 * 优惠券
 */
public class CouponBean {

}
