/*
 * A TabActivity subclass with no members of its own.
 */
package elvolia.lib.baseactivity;

import android.app.TabActivity;

public class TrackedTabsHost extends TabActivity
{
}
