/*
 * Holds one article's fields as strings, all defaulting to empty.
 */
package elvolia.lib.datadefinition;

public class Article
{
    public String id = "";
    public String title = "";
    public String des = "";
    public String full = "";
    public String foto = "";
    public String views = "";
}
