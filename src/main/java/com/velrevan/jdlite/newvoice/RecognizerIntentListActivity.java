/*
 * An abstract ListActivity subclass that adds no fields or methods.
 */
package com.velrevan.jdlite.newvoice;

import android.app.ListActivity;

public abstract class RecognizerIntentListActivity extends ListActivity {
}
