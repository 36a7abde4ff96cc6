/*
 * Mutable record of one store category: its href path, derived query path and title.
 */
package com.garbetra.cgm;

class CategoryData {
	String id = null;
	String targetURL = null;
	String title = null;

}
