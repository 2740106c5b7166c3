/*
 * An Activity subclass that adds no members or behaviour of its own.
 */
package base;

import android.app.Activity;

public class BaseActivity extends Activity {
}
