package com.jalvonex.quickwork.bean;

/**
 * Declares no fields; an instance carries only its type.
 */
public class ChallengeResultBean {
}
