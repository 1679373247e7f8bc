/*
 * Stand-in for Crashlytics (com.crashlytics.android), a crash reporting service: a plain stand-in
 * that reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
