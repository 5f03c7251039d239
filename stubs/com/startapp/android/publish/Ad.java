// Stand-in for the StartApp ad SDK's Ad: the ad that a listener is told about.
package com.startapp.android.publish;

public class Ad {
}
