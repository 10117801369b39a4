/*
 * Holds a Facebook photo's name, id, source link and thumbnail link; toString shows only name and
 * id.
 */
package com.torsavex.addf.model;

public class FbPhoto {
	public String name;
	public String id;
	public String sourceUrl;
	public String thumbnailUrl;

	@Override
	public String toString() {
		return "FbPhoto: name = " + name + " id = " + id;
	}
}
