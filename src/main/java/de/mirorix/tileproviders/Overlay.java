/*
 * Pairs a map TileOverlay with its MirorixTileProvider, so that removing the overlay also closes
 * the provider's tile database and clears the overlay's cached tiles.
 */
package de.mirorix.tileproviders;

import com.google.android.gms.maps.model.TileOverlay;

import java.io.IOException;

public class Overlay {
	
	private TileOverlay mOverlay;
	private MirorixTileProvider mProvider;

	public Overlay(final TileOverlay overlay, final MirorixTileProvider provider){
		mOverlay = overlay;
		mProvider = provider;
	}

	public void remove(){
		mOverlay.remove();
		
		// Close the database right away
		if(mProvider.hasDatabase()){
			try {
				mProvider.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOverlay.clearTileCache();
		}
	}
}
