/*
 * An AppCompatActivity subclass with no members of its own.
 */
package elvolia.lib.baseactivity;

import android.support.v7.app.AppCompatActivity;

public class TrackedActivity extends AppCompatActivity
{
}
