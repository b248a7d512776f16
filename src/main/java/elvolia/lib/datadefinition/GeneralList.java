/*
 * Holds one list entry; every field defaults to empty, so consumers can compare without null
 * checks.
 */
package elvolia.lib.datadefinition;

public class GeneralList
{
    public String id = "";
    public String title = "";
    public String image = "";
    public String body = "";
}
