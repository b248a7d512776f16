/*
 * A SAX handler base class that fetches XML over HTTP, or takes it as a string, and turns it into
 * key/value callbacks for subclasses. Every element name becomes key and its text becomes value.
 * When an element closes, fields inside items go to itemvalue, a closing item tag triggers
 * closeitem, and all other elements go to optionvalue. The public connect flag reports whether the
 * last parse succeeded.
 */
package elvolia.lib.datatransport;

import android.util.Log;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

abstract public class getxml extends DefaultHandler
{
    protected String key = "";
    protected String value = "";
    protected boolean initem = false;
    protected boolean initems = false;

    protected void openitem() {

    }

    /**
     * Parses the given string once without any network request and sets connect to the outcome.
     */
    protected void parseXml(String xml) {

        try {

            connect = true;
            // Selects the XmlPull SAX2 driver class that XMLReaderFactory instantiates.
            System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(this);
            xr.setErrorHandler(this);

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));

            xr.parse(is);

        } catch (Exception e) {
            connect = false;

        }

    }

    public boolean connect = true;

    public boolean incc2dm = false;

    private String enc = "";

    /**
     * Has effect only when called before parse; subclasses that call parse in their constructor
     * fetch with the empty default, which makes httpget decode gzipped bodies with the platform
     * charset.
     */
    public void setenc(String encode) {
        enc = encode;
    }

    protected void parse(String url) {
        String xmlto = "";

        // up to three attempts until the response could be parsed
        for (int i = 1; i <= 3; i++) {
            try {

                // Reset on each attempt; an exception from fetching or parsing clears it and
                // triggers another try. After three failures connect stays false.
                connect = true;
                System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
                XMLReader xr = XMLReaderFactory.createXMLReader();
                xr.setContentHandler(this);
                xr.setErrorHandler(this);

                // Each attempt builds a new request that posts zipped=1, plus realzip=1 and gzip
                // decoding when realcompress is set. A network error comes back as a message
                // string that then fails to parse.
                httpget h = new httpget(url, enc);
                h.setcompress();
                if (realcompress) h.setrealcompress();
                xmlto = h.getit();

                InputSource is = new InputSource();
                is.setCharacterStream(new StringReader(xmlto));

                xr.parse(is);

            } catch (Exception e) {
                Log.e("post", e.getMessage() + xmlto);
                connect = false;
            }

            if (connect) break;
        }

    }

    public boolean realcompress = true;

    abstract protected void itemvalue(String key, String value);

    abstract protected void optionvalue(String key, String value);

    abstract protected void closeitem();

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(String uri, String name, String qName,
            Attributes atts) {
        // key holds the most recently opened element, so for a leaf element it is that element's
        // name when it closes.
        key = name;
        value = "";

        if (key.compareTo("items") == 0) initems = true;
        // An item tag also sets initems, so fields are routed to itemvalue even without an
        // enclosing items element.
        if (key.compareTo("item") == 0) {
            initems = true;
            openitem();
        }

    }

    @Override
    public void endElement(String uri, String name, String qName) {

        if (name.compareTo("item") == 0) {
            this.closeitem();
            initem = false;
        } else if (name.compareTo("items") == 0) initems = false;
        else if (this.initems) itemvalue(key, value);
        else {
            optionvalue(key, value);
        }

    }

    /**
     * SAX may deliver one element's text in several chunks; appending to value joins them until
     * the next startElement resets it.
     */
    public void characters(char[] ch, int start, int length) {
        int i = start;

        try {
            while (i < start + length) {
                value += ch[i];
                i++;
            }

        } catch (Exception e) {

        }

    }

}
