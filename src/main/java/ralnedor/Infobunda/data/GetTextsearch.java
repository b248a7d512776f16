/*
 * Parses a search response through the getxml base. Each itemvalue call fills the current
 * Textsearch_def, and closeitem appends it to f.
 */
package ralnedor.Infobunda.data;

import java.util.Vector;

import elvolia.lib.datatransport.getxml;

// reads the hits of textsearch.php / textsearch_new.php: <item> with the keys named like the fields of Textsearch_def
public class GetTextsearch extends getxml implements Appconfig {

	public Vector<Textsearch_def> f;
	public Textsearch_def pf;

	public GetTextsearch(String url) {
		f = new Vector<Textsearch_def>();
		pf = null;
		// realcompress must be set before parse, which runs here inside the constructor.
		realcompress = true;
		parse(url);
	}

	@Override
	protected void itemvalue(String key, String value) {
		// The first key after a closed item starts a new Textsearch_def, and initem marks that one
		// is open.
		if (!initem) {
			initem = true;
			pf = new Textsearch_def();
		}
		// kind is trimmed, then parsed; a non-numeric value makes parseInt throw. Unknown keys are
		// ignored.
		if (key.equals("kind")) pf.kind = Integer.parseInt(value.trim());
		if (key.equals("id")) pf.id = value;
		if (key.equals("title")) pf.title = value;
		if (key.equals("name")) pf.name = value;
		if (key.equals("posted")) pf.posted = value;
		if (key.equals("picurl")) pf.picurl = value;
		if (key.equals("subject")) pf.subject = value;
		if (key.equals("question")) pf.question = value;
	}

	@Override
	protected void optionvalue(String key, String value) {
	}

	@Override
	protected void closeitem() {
		if (initem) {
			f.addElement(pf);
			initem = false;
		}
	}
}
