/*
 * Serves as the base for SAX parsers: it fetches XML from a URL, either through Cache using the
 * subclass's kind and cacheminutes or straight over HTTP, and parses it with this object as both
 * content handler and error handler. connect is set true before the fetch and false if anything
 * throws, so callers check it after parse returns.
 */
package ralnedor.Infobunda.cache;

import android.content.Context;

import java.io.StringReader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import elvolia.lib.datatransport.getxml;
import elvolia.lib.datatransport.httpget;

public abstract class GetxmlCache extends getxml {
	private String enc="";

protected boolean getwithcache = true;
protected int cacheminutes=10;
protected String kind = "list";

	protected void parse(String url,Context c) {
		
		try {
			connect = true;
			// Selects the XmlPull SAX2 driver as a JVM-wide system property before the factory
			// builds a reader.
			System.setProperty("org.xml.sax.driver",
					"org.xmlpull.v1.sax2.Driver");
			XMLReader xr = XMLReaderFactory.createXMLReader();	
			// do not resolve external entities from downloaded XML
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			} catch (Exception e) {}
			try {
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {}
			xr.setContentHandler(this);
			xr.setErrorHandler(this);
		
			String res;
			if (getwithcache) {
				   // Minutes are turned into seconds for the cache's age check; the default of 10
				   // gives 600.
				   res = Cache.getInstance(c).getAndCache(url, realcompress, cacheminutes*60,kind);
			} else {
			httpget h = new httpget(url, enc);
			
			h.setcompress();
			if (realcompress) {h.setrealcompress();}
			
			res = h.getit();
			}
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(res));
			xr.parse(is);
		} catch (Exception e) {
			connect = false;
		}
		
	
		
	}

}
