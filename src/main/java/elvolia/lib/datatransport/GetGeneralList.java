/*
 * Fetches a list URL in the constructor and turns each item element into a GeneralList appended to
 * f. The optional maxitems element sets the total count. getxml drives the callbacks: itemvalue
 * for fields inside items, closeitem at each closing item tag, and optionvalue for everything
 * else.
 */
package elvolia.lib.datatransport;

import java.util.Vector;

import elvolia.lib.datadefinition.GeneralList;

public class GetGeneralList extends getxml
{
    public Vector<GeneralList> f;
    /**
     * This flag is separate from getxml's protected initem; only closeitem here resets it.
     */
    private boolean initem = false;
    public GeneralList item;
    public int maxitems = 20;

    public GetGeneralList(String url) {

        f = new Vector<GeneralList>();

        item = null;

        realcompress = true;

        parse(url);

    }

    @Override
    public void itemvalue(String key, String value) {
        // The object is created lazily on an item's first field, so an item element with no
        // children adds nothing to f.
        if (!initem) {
            initem = true;
            item = new GeneralList();
        }
        if (key.compareTo("title") == 0) {item.title = value;}
        if (key.compareTo("image") == 0) {item.image = value;}
        if (key.compareTo("id") == 0) {item.id = value;}
        if (key.compareTo("body") == 0) {item.body = value;}
    }

    @Override
    public void optionvalue(String key, String value) {
        // A non-numeric value throws inside the SAX parse, which getxml.parse counts as a failed
        // attempt and retries.
        if (key.compareTo("maxitems") == 0) {maxitems = Integer.parseInt(value);}
    }

    @Override
    public void closeitem() {

        if (initem) {
            f.addElement(item);
            initem = false;
        }

    }
}
