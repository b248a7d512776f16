package elvolia.lib.datatransport;

import java.util.Vector;

import elvolia.lib.datadefinition.GeneralList;

public class GetGeneralList extends getxml
{
    public Vector<GeneralList> f;
    private boolean initem = false;
    public GeneralList pf;
    public int maxitems = 20;

    public GetGeneralList(String url) {

        f = new Vector<GeneralList>();

        pf = null;

        realcompress = true;

        parse(url);

    }

    @Override
    public void itemvalue(String key, String value) {
        if (!initem) {
            initem = true;
            pf = new GeneralList();
        }
        if (key.compareTo("title") == 0) {pf.title = value;}
        if (key.compareTo("image") == 0) {pf.image = value;}
        if (key.compareTo("id") == 0) {pf.id = value;}
        if (key.compareTo("body") == 0) {pf.body = value;}
    }

    @Override
    public void optionvalue(String key, String value) {
        if (key.compareTo("maxitems") == 0) {maxitems = Integer.parseInt(value);}
    }

    @Override
    public void closeitem() {

        if (initem) {
            f.addElement(pf);
            initem = false;
        }

    }
}
