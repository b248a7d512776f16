/*
 * Fetches an article list URL in the constructor and builds an Article for each item element,
 * appending it to f. The optional maxart element sets the total count. The field keys are
 * case-sensitive, so the title must arrive as "Title", and "fotourl" fills foto.
 */
package elvolia.lib.datatransport;

import java.util.Vector;

import elvolia.lib.datadefinition.Article;

public class Getartlist extends getxml {


    public Vector<Article> f;
    /**
     * This flag is separate from getxml's protected initem; only closeitem here resets it.
     */
    private boolean initem = false;
    public Article item;
    public int maxart = 20;

    public Getartlist(String url) {

        f = new Vector<Article>();

        item = null;

        realcompress = true;

        parse(url);

    }

    @Override
    public void itemvalue(String key, String value) {
        // The Article is created on an item's first field, so an empty item element adds nothing.
        if (!initem) {
            initem = true;
            item = new Article();
        }
        if (key.compareTo("Title") == 0) {
            item.title = value;
        }
        if (key.compareTo("views") == 0) {
            item.views = value;
        }
        if (key.compareTo("fotourl") == 0) {
            item.foto = value;
        }
        if (key.compareTo("id") == 0) {
            item.id = value;
        }
    }

    @Override
    public void optionvalue(String key, String value) {
        if (key.compareTo("maxart") == 0) {
            // A non-numeric value throws during parsing, which parse treats as a failed attempt.
            maxart = Integer.parseInt(value);
        }
    }

    @Override
    public void closeitem() {

        if (initem) {
            f.addElement(item);
            initem = false;
        }

    }
}
