/*
 * Plain holder for one member's id, names and avatar, with defaults of zero or empty.
 */
package ralnedor.Infobunda.data;

public class Members {
	public int userid = 0;
	public String username = "";
	public String name = "";
	public String avatar = "";
}
