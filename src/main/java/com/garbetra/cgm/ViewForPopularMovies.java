/*
 * Gives the base view a fixed collection key for its listing.
 */
package com.garbetra.cgm;

public class ViewForPopularMovies extends ViewForBaseView{
	private String key="collection/topselling_paid";

	@Override
	public String getKey() {
		return key;
	}
}
