/*
 * Declares an empty abstract activity base on top of AppCompatActivity that adds no behaviour of
 * its own.
 */
package ralnedor.Infobunda.sherlock;

import android.support.v7.app.AppCompatActivity;

public abstract class SherlockMapActivity extends AppCompatActivity{
}
