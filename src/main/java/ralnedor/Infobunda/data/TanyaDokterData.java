/*
 * Plain holder for one question and its poster, with defaults of zero or empty.
 */
package ralnedor.Infobunda.data;

public class TanyaDokterData {
	public int id = 0;
	public String subject = "";
	public String posted = "";
	public String question = "";
	public String username = "";
	public String avatar = "";
}
