/*
 * Plain holder for a photo album's name, id, cover photo link, cover photo id and item count;
 * toString prints every field on one line.
 */
package com.torsavex.addf.model;

public class AlbumModel {
	public String name;
	public String id;
	public String coverPhotoUrl;
	public int count;
	public String coverPhotoId;

	@Override
	public String toString() {
		return "AlbumModel: name = " + name + " id = " + id + " coverPhotoUrl = " + coverPhotoUrl + " count = " + count
				+ " coverPhotoId = " + (coverPhotoId == null ? "null" : coverPhotoId);
	}
}
