/*
 * An empty Activity subclass that adds no fields or methods of its own.
 */
package com.velrevan.jdlite.locationlite;

import android.app.Activity;

public class GPSFinder extends Activity {
}
