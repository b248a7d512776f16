/*
 * A ListActivity subclass with no members of its own; ShowGeneralListSherlock extends it.
 */
package elvolia.lib.baseactivity;

import android.app.ListActivity;

public class TrackedListActivity extends ListActivity
{
}
