// Stand-in for the Crashlytics crash reporter: inert, a kit to hand to Fabric.with and nothing
// more.
package com.crashlytics.android;

/**
 * Unlike the real Crashlytics, a Fabric kit with static calls such as logException, this class has
 * no members.
 */
public class Crashlytics {
}
