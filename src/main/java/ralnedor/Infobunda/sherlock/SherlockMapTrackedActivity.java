/*
 * Declares an empty abstract activity that only extends SherlockMapActivity and adds nothing to
 * it.
 */
package ralnedor.Infobunda.sherlock;

public abstract class SherlockMapTrackedActivity extends SherlockMapActivity{

}
