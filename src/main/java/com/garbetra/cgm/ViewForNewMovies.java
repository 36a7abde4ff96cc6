/*
 * Gives the base view a fixed collection key for its listing.
 */
package com.garbetra.cgm;

public class ViewForNewMovies extends ViewForBaseView {
	private String key="category/MOVIE/collection/movers_shakers";
	
	@Override
	public String getKey() {
		return key;
	}
}
