/*
 * Plain holder for one inbox message, with defaults of zero and empty strings.
 */
package ralnedor.Infobunda.data;

public class DataInbox {
	public int id = 0;
	public int sender = 0;
	public int read = 0;
	public int posttime = 0;
	public String senderName = "";
	public String subject = "";
	public String message = "";
}
