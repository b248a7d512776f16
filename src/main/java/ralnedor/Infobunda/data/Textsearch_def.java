/*
 * Plain holder for one text-search hit, filled key by key by GetTextsearch; its fields default to
 * zero or empty.
 */
package ralnedor.Infobunda.data;

public class Textsearch_def {
	public int kind = 0;
	public String id = "";
	public String title = "";
	public String name = "";
	public String posted = "";
	public String picurl = "";
	public String subject = "";
	public String question = "";
}
