/*
 * Mutable record of one movie entry, read from database rows and shown in movie list rows.
 */
package com.garbetra.cgm;

class CGMData {
	String id = null;
	String title = null;
	String detailUrl = null;
	float price = 0;
	String category = "";
	String imageURL = null;
	float rating = 0;
	int rank = 0;
	String desc = null;
}
