/*
 * Declares an empty type with no fields or behaviour of its own.
 */
package com.jalvonex.quickwork.bean;

public class SelectQuestionBean {
}
