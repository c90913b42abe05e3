/*
 * Holds a single string id, with a getter and no setter.
 */
package de.mirorix.objects;

public class Id {
	private String id;

	public String getId() { return id; }
}
