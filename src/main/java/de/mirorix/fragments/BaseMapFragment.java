/*
 * Shows a Google map whose overlays come from the layer chosen in MapLayerContainer, with a row of
 * buttons for choosing layers, the compass, fullscreen and, when offline saving is enabled, saving
 * the visible tiles. onCreateView builds the map and buttons, applies the last stored camera and
 * draws the selected layer. onDestroyView tears down the overlays, the compass and the map, after
 * which showSelectedLayer returns early. Layer, compass and fullscreen changes are reported to the
 * activity when it implements MapFragmentContainerHolder. Subclasses position the map through
 * moveCamera, which stores the target in volatile fields so it works before the view exists and
 * from other threads.
 */
package de.mirorix.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.application.AppProperties;
import de.mirorix.maps.CompassLayer;
import de.mirorix.maps.GeocoderTask;
import de.mirorix.maps.MainMapLayer;
import de.mirorix.maps.MapAccess;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerSelectorUser;
import de.mirorix.saveoffline.SaveMapTilesTask;
import de.mirorix.tileproviders.Overlay;
import de.mirorix.tileproviders.OverlayOptions;
import de.mirorix.views.TitleInputDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Map of the selected map layer with buttons for the layer choice, the compass and fullscreen;
 * the activity hears of these through MapFragmentContainerHolder.
 */
public class BaseMapFragment extends SherlockFragment {

	public interface MapFragmentContainerHolder {
		void onFragmentFullscreenToggled(boolean fullscreen);

		void onCompassToggled(boolean compassEnabled);

		void onSelectedLayerChanged();
	}

	private static final float PLACE_ZOOM = 13;

	private MapAccess mMap;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private FrameLayout mRootView;
	private Button mSaveButton;
	private CompassLayer mCompassLayer;
	private boolean mFullscreen;
	/**
	 * Last requested camera target and zoom, written by moveCamera on any thread and read on the
	 * UI thread; they start at 0,0 with zoom 2.
	 */
	private volatile LatLng mCenter = new LatLng(0, 0);
	private volatile float mZoom = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mapfragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mapfragment_menu_search) {
			searchPlace();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = new FrameLayout(getActivity());
		MapView mapView = new MapView(getActivity());
		mMap = new MapAccess(mapView);
		mRootView.addView(mapView);

		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.addView(createButton(R.string.Karte, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayerDialog();
			}
		}));
		buttons.addView(createButton(R.string.Kompass, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCompass();
			}
		}));
		buttons.addView(createButton(R.string.Vollbild, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment only keeps the flag; laying out fullscreen is left to the holder.
				mFullscreen = !mFullscreen;
				if (getHolder() != null) {
					getHolder().onFragmentFullscreenToggled(mFullscreen);
				}
			}
		}));
		if (AppProperties.getOfflineSettings().offlineSavingEnabled()) {
			mSaveButton = createButton(R.string.Offline_speichern, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveVisibleArea();
				}
			});
			buttons.addView(mSaveButton);
		}
		mRootView.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		// Applies the position stored by a moveCamera call made before the view existed, or the
		// 0,0 zoom 2 start.
		mMap.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mCenter, mZoom));
		showSelectedLayer();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// Overlays and compass are released before mMap is cleared; with mMap null,
		// showSelectedLayer and moveCamera do nothing until the next onCreateView.
		removeOverlays();
		if (mCompassLayer != null) {
			mCompassLayer.deactivate();
			mCompassLayer = null;
		}
		mMap = null;
		super.onDestroyView();
	}

	private Button createButton(int textResId, View.OnClickListener listener) {
		Button button = new Button(getActivity());
		button.setText(textResId);
		button.setOnClickListener(listener);
		return button;
	}

	private MapFragmentContainerHolder getHolder() {
		// Null when the activity does not implement the interface, and also while detached, since
		// instanceof on a null activity is false.
		return getActivity() instanceof MapFragmentContainerHolder ? (MapFragmentContainerHolder) getActivity() : null;
	}

	/**
	 * Centres the map; may be called from any thread and before the map exists.
	 */
	protected void moveCamera(double latitude, double longitude, float zoom) {
		mCenter = new LatLng(latitude, longitude);
		mZoom = zoom;
		// Copied to a local so the posted runnable keeps the map even if onDestroyView clears mMap
		// first; the runnable reads mCenter and mZoom when it runs, so each of several queued
		// calls applies the latest target.
		final MapAccess map = mMap;
		if (map != null) {
			map.getMapView().post(new Runnable() {
				@Override
				public void run() {
					map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mCenter, mZoom));
				}
			});
		}
	}

	protected FrameLayout getRootView() {
		return mRootView;
	}

	private void removeOverlays() {
		for (Overlay overlay : mOverlays) {
			overlay.remove();
		}
		mOverlays.clear();
	}

	/**
	 * Draws the overlays of the selected main layer (or of the default layer) in their order.
	 */
	protected void showSelectedLayer() {
		if (mMap == null) {
			return;
		}
		// Old overlays go first, otherwise each redraw would stack a new set on the map.
		removeOverlays();
		MapLayerContainer container = MapLayerContainer.instance(getActivity());
		MainMapLayer layer = container.getSelectedLayer();
		// Without a stored selection the default layer is drawn; the save button below is then
		// hidden, since it checks getSelectedLayer itself.
		if (layer == null) {
			layer = container.getDefaultSelectedLayer();
		}
		mMap.setMapTypeOf(layer.getLayerType());
		if (mSaveButton != null) {
			// saving is offered for a selected layer that can be saved
			mSaveButton.setVisibility(container.getSelectedLayer() != null && container.selectedLayerIsSaveable() ? View.VISIBLE : View.GONE);
		}
		// Z-indices follow list order, 0, 1, 2 and so on, so later overlays draw above earlier
		// ones.
		int zIndex = 0;
		for (OverlayOptions options : layer.getOverlays()) {
			options.zIndex(zIndex++);
			mOverlays.add(options.createOverlay(mMap));
		}
	}

	private void showLayerDialog() {
		final MapLayerContainer container = MapLayerContainer.instance(getActivity());
		// Titles are in container index order, so the dialog's which is a layer index.
		String[] titles = new String[container.getLayerCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = container.getLayer(i).getTitle();
		}
		new AlertDialog.Builder(getActivity()).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				// the user's choice is stored in the settings; its sub-layers are the stored ones, else their defaults
				container.applyMapLayerSelector(new MapLayerSelectorUser() {
					@Override
					public MainMapLayer getPreferredLayer(MapLayerContainer layerContainer) {
						return layerContainer.getLayer(which);
					}
				});
				// Redraws and notifies the holder before the sub-layer dialog opens for the same
				// index.
				onLayerChanged();
				showSubLayerDialog(container, which);
			}
		}).show();
	}

	/**
	 * Lets the user switch the sub-layers of the chosen main layer on and off.
	 */
	private void showSubLayerDialog(final MapLayerContainer container, final int index) {
		MainMapLayer layer = container.getLayer(index);
		String[] titles = new String[layer.getSubLayerCount()];
		boolean[] selected = new boolean[titles.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = layer.getSubLayer(i).getTitle();
			selected[i] = layer.getSubLayer(i).isSelected();
		}
		if (titles.length > 0) {
			new AlertDialog.Builder(getActivity()).setMultiChoiceItems(titles, selected,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// Each tick changes the container's selection of sub-layer which on
							// layer index and redraws at once, while the dialog stays open.
							container.setSubLayerSelected(index, which);
							onLayerChanged();
						}
					}).show();
		}
	}

	private void onLayerChanged() {
		showSelectedLayer();
		if (getHolder() != null) {
			getHolder().onSelectedLayerChanged();
		}
	}

	/**
	 * Saves the tiles of the area the map view shows (web mercator, 256 px tiles) for offline use.
	 */
	private void saveVisibleArea() {
		View view = mMap.getMapView();
		CameraPosition camera = mMap.getMap().getCameraPosition();
		// Projects the camera target to world pixels at the integer zoom (a fractional zoom is
		// truncated); for example, zoom 2 gives size 1024, and target 0,0 gives x = 512 and y =
		// 512.
		double size = 256 << (int) camera.zoom, latRad = Math.toRadians(camera.target.latitude);
		double x = (camera.target.longitude + 180) / 360 * size;
		double y = (1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * size;
		// Half the view size either way gives the pixel box, which is converted back to degrees
		// and passed as north, west, east, south; a 400 by 300 view in the example above gives
		// west -70.3125, east 70.3125 and north about 46.6.
		new SaveMapTilesTask(getActivity()).run(latitude(y - view.getHeight() / 2.0, size), (x - view.getWidth() / 2.0) / size * 360 - 180,
				(x + view.getWidth() / 2.0) / size * 360 - 180, latitude(y + view.getHeight() / 2.0, size));
	}

	/**
	 * Inverse of the mercator y above: y = size/2 gives 0 degrees, y = 0 gives about 85.05 and y =
	 * size about -85.05.
	 */
	private static double latitude(double y, double size) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
	}

	/**
	 * Asks for a place name and moves the map to the first address the geocoder finds for it.
	 */
	private void searchPlace() {
		TitleInputDialog.create(getActivity(), new TitleInputDialog.ITitleInputListener() {
			@Override
			public void onTitleEntered(String title) {
				new GeocoderTask(getActivity()) {
					@Override
					protected void onPostExecuteWrapped(List<Address> addresses) {
						// A failed or empty lookup only shows a toast and leaves the map where it
						// is.
						if (addresses == null || addresses.isEmpty()) {
							Toast.makeText(getActivity(), R.string.Kein_Ergebnis, Toast.LENGTH_LONG).show();
							return;
						}
						Address address = addresses.get(0);
						// Going through moveCamera keeps the target for the next onCreateView if
						// the view is gone by now.
						moveCamera(address.getLatitude(), address.getLongitude(), PLACE_ZOOM);
						Toast.makeText(getActivity(), GeocoderTask.addressToString(address), Toast.LENGTH_LONG).show();
					}
				}.runOnThreadPool(GeocoderTask.TYPE_FROM_STRING, title);
			}
		}).setCaption(R.string.Ort_suchen).setConfirmCaption(R.string.Suche).show();
	}

	private void toggleCompass() {
		if (mCompassLayer == null) {
			// activate and deactivate return the layer itself, so the calls chain to its view.
			mCompassLayer = new CompassLayer(getActivity()).activate();
			mRootView.addView(mCompassLayer.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		} else {
			mRootView.removeView(mCompassLayer.deactivate().getView());
			mCompassLayer = null;
		}
		if (getHolder() != null) {
			// Reports the new state: true just after creating the compass, false after removing
			// it.
			getHolder().onCompassToggled(mCompassLayer != null);
		}
	}
}
