package de.mirorix.tileproviders;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import de.mirorix.application.MyApplication;
import de.mirorix.utils.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads a tile's image over HTTP from a URL template with {host} (the API host), {z}, {x} and {y}.
 */
public class MirorixUrlTileProvider implements TileProvider {

	private final String mUrlTemplate;

	public MirorixUrlTileProvider(String urlTemplate) {
		mUrlTemplate = urlTemplate;
	}

	/**
	 * Returns NO_TILE when the server has no tile there, null when it could not be reached.
	 */
	@Override
	public Tile getTile(int x, int y, int zoom) {
		String url = mUrlTemplate.replace("{host}", MyApplication.getApiBaseHost()).replace("{z}", Integer.toString(zoom)).replace("{x}", Integer.toString(x))
				.replace("{y}", Integer.toString(y));
		try {
			HttpResponse response = MyApplication.getHttpClient().execute(new HttpGet(url));
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || data == null) {
				return NO_TILE;
			}
			return new Tile(MirorixTileProvider.TILE_SIZE, MirorixTileProvider.TILE_SIZE, data);
		} catch (Exception e) {
			Log.e(getClass(), "Tile " + url + " not loaded: " + e.getMessage());
			return null;
		}
	}
}
