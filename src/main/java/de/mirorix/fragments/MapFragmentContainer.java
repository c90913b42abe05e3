/*
 * Extends the base map so it follows either one details object or the current list of objects.
 * Details data arriving on the loading thread recenters the map at once; on the UI thread it also
 * fills a title panel at the bottom and redraws the layer. List changes and search results
 * recenter the map on the whole collection. Loaded categories choose the map layer through
 * MapLayerContainer before redrawing.
 */
package de.mirorix.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerSelectorCategory;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Map tab of the details screen (centred on the object, its title in a panel below) and of the
 * list screen (centred on the listed objects; argument "hide_content_panel" hides the panel).
 */
public class MapFragmentContainer extends BaseMapFragment implements IDetailsFragment, IDetailListFragment {

	private static final float OBJECT_ZOOM = 13;

	/**
	 * Written on the loading thread, read on the UI thread by showContent.
	 */
	private volatile DetailedTourOrPoi mData;
	private TextView mContentPanel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContentPanel = new TextView(getActivity());
		mContentPanel.setBackgroundColor(Color.WHITE);
		mContentPanel.setTextColor(Color.BLACK);
		mContentPanel.setPadding(12, 12, 12, 12);
		// No arguments count as not hidden.
		boolean hidden = getArguments() != null && getArguments().getBoolean("hide_content_panel", false);
		mContentPanel.setVisibility(hidden ? View.GONE : View.VISIBLE);
		getRootView().addView(mContentPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		// Fills the panel now if the data arrived before the view was built.
		showContent();
		return getRootView();
	}

	@Override
	public void onDestroyView() {
		mContentPanel = null;
		super.onDestroyView();
	}

	private void showContent() {
		if (mContentPanel != null && mData != null) {
			mContentPanel.setText(mData.getTitle());
		}
	}

	@Override
	public void onNewDetailedDataAsync(DetailedTourOrPoi data) {
		mData = data;
		if (data != null) {
			// moveCamera accepts calls from this loading thread and before the view exists.
			showElements(Collections.singletonList(data));
		}
	}

	@Override
	public void onNewDetailedData(DetailedTourOrPoi data) {
		onNewDetailedDataAsync(data);
		showContent();
		showSelectedLayer();
	}

	/**
	 * Centres the map on the objects with known coordinates, zoomed so that they fit.
	 */
	private void showElements(Collection<? extends TourOrPoi> elements) {
		// Bounds start inverted so the first counted point sets all four; the check below fails
		// when no point was counted.
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (TourOrPoi element : elements) {
			// A point at exactly 0,0 counts as having no coordinates and is skipped.
			if (element.getLatitude() != 0 || element.getLongitude() != 0) {
				minLat = Math.min(minLat, element.getLatitude());
				maxLat = Math.max(maxLat, element.getLatitude());
				minLon = Math.min(minLon, element.getLongitude());
				maxLon = Math.max(maxLon, element.getLongitude());
			}
		}
		if (minLat <= maxLat) {
			double span = Math.max(maxLat - minLat, maxLon - minLon);
			// Zoom is the largest at which 360/2^zoom degrees still covers the span, clamped to
			// 2..13; for example, latitudes 47 to 48 and longitudes 11 to 13 give span 2 and
			// log2(180) of about 7.49, so zoom 7 centred at 47.5, 12; a single point gives span 0
			// and zoom 13.
			float zoom = span <= 0 ? OBJECT_ZOOM : (float) Math.max(2, Math.min(OBJECT_ZOOM, Math.floor(Math.log(360 / span) / Math.log(2))));
			moveCamera((minLat + maxLat) / 2, (minLon + maxLon) / 2, zoom);
		}
	}

	@Override
	public void onDetailListElementAdded(Collection<? extends TourOrPoi> newElements, TourOrPoi added) {
		showElements(newElements);
	}

	@Override
	public void onDetailListElementsAdded(Collection<? extends TourOrPoi> newElements, Collection<? extends TourOrPoi> added) {
		showElements(newElements);
	}

	@Override
	public void onDetailListElementRemoved(Collection<? extends TourOrPoi> newElements, TourOrPoi removed) {
		showElements(newElements);
	}

	@Override
	public void onDetailListElementsRemoved(Collection<? extends TourOrPoi> newElements, Collection<? extends TourOrPoi> removed) {
		showElements(newElements);
	}

	@Override
	public void onDetailListElementsCleared() {
		// the map keeps its position
	}

	@Override
	public void onDetailListSearchResult(Collection<? extends TourOrPoi> searchedElements) {
		showElements(searchedElements);
	}

	@Override
	public void onDetailListSearchResultCleared(Collection<? extends TourOrPoi> newElements) {
		showElements(newElements);
	}

	@Override
	public void onCategoryObjectsLoaded(List<Category> categories, TreeType treeType) {
		// The categories choose the layer in the container before the map redraws it.
		MapLayerContainer.instance(getActivity()).applyMapLayerSelector(new MapLayerSelectorCategory(categories));
		showSelectedLayer();
	}

	@Override
	public DetailListTabType getTabType() {
		return DetailListTabType.MAP;
	}
}
