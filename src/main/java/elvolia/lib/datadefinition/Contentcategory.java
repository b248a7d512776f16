/*
 * Holds one content category's fields as strings, all defaulting to empty.
 */
package elvolia.lib.datadefinition;

public class Contentcategory
{
    public String id = "";
    public String providerid = "";
    public String name = "";
    public String icon = "";
}
