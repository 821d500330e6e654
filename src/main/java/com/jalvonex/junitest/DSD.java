/*
 * Empty class with no fields or methods.
 */
package com.jalvonex.junitest;

public class DSD {
}
