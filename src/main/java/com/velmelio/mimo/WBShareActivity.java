/*
 * Declares an empty Activity subclass with no behaviour beyond the platform Activity.
 */
package com.velmelio.mimo;

import android.app.Activity;

public class WBShareActivity extends Activity
{

}
