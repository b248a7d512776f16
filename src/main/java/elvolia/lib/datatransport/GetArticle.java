/*
 * Fills a caller-supplied Article from elements outside items/item, through optionvalue, and
 * fetches and parses in the constructor. Keys title, short, full, foto and id map onto Article
 * fields; other keys are ignored.
 */
package elvolia.lib.datatransport;

import elvolia.lib.datadefinition.Article;

public class GetArticle extends getxml
{
    public Article artic;
    public boolean isempty = true;

    public GetArticle(String url, Article art) {
        realcompress = true;
        artic = art;
        parse(url);
    }

    @Override
    public void itemvalue(String key, String value) {
    }

    @Override
    public void optionvalue(String key, String value) {
        // Any option element at all, even one with an unknown key, marks the result as non-empty.
        isempty = false;
        if (key.compareTo("title") == 0) {artic.title = value;}
        if (key.compareTo("short") == 0) {artic.des = value;}
        if (key.compareTo("full") == 0) {artic.full = value;}
        if (key.compareTo("foto") == 0) {artic.foto = value;}
        if (key.compareTo("id") == 0) {artic.id = value;}
    }

    @Override
    public void closeitem() {
    }
}
