// Stand-in for the Crashlytics crash-report kit, which no registry here serves: a kit object that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
