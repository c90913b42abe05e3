package de.mirorix.objects;

/**
 * The compass directions a climbing route faces.
 */
public class Exposition {
	private boolean n, ne, e, se, s, sw, w, nw;
}
