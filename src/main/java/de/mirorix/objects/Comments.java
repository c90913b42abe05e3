/*
 * Holds Comment entries, starting empty rather than null.
 */
package de.mirorix.objects;

import java.util.ArrayList;

public class Comments {
	private ArrayList<Comment> comment = new ArrayList<Comment>();

	public ArrayList<Comment> getComment() { return comment; }
}
