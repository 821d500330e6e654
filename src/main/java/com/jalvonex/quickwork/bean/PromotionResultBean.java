/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.jalvonex.quickwork.bean;

public class PromotionResultBean {
}
