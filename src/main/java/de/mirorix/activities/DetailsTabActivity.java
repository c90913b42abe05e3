/*
 * Shows one tour or point of interest in action-bar tabs, taking its type and id either from a
 * data URI (host and first path segment) or from intent extras. onCreate builds the tabs from a
 * resource order, chooses the start tab and starts LoadElementTask. That task reads the object
 * from internal storage or the web, fills in linked objects, weather and multimedia points off the
 * UI thread, and stores the result in currentObjectData in onPostExecute. The menu, gallery,
 * offline-saving and media-player methods all read currentObjectData, so they rely on a finished
 * load. The audio player is built after a load, released in onStop and rebuilt in onResume.
 */
package de.mirorix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.api.OAApiV1;
import de.mirorix.api.WebUtils;
import de.mirorix.application.AppProperties;
import de.mirorix.fragments.ActionBarManager;
import de.mirorix.fragments.BaseMapFragment;
import de.mirorix.fragments.DetailsWebViewFragment;
import de.mirorix.fragments.GalleryFragment;
import de.mirorix.fragments.IDetailsFragment;
import de.mirorix.fragments.MapFragmentContainer;
import de.mirorix.fragments.TabListener;
import de.mirorix.framework.Action;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.images.IImageHolder;
import de.mirorix.location.LocalService;
import de.mirorix.location.LocalServiceConnector;
import de.mirorix.location.LocalServiceOptions;
import de.mirorix.location.LocationManagement;
import de.mirorix.maps.MapLayerContainer;
import de.mirorix.maps.MapLayerSelectorQRCode;
import de.mirorix.maps.MapLayerSelectorTourOrPoi;
import de.mirorix.objects.Comment;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.Pois;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.Weather;
import de.mirorix.saveoffline.DownloadFileTask;
import de.mirorix.saveoffline.IOfflineSaver;
import de.mirorix.saveoffline.ISaveOfflineListener;
import de.mirorix.saveoffline.SaveContentsTask;
import de.mirorix.tracing.UsageTracing;
import de.mirorix.utils.DetailsMenuHelper;
import de.mirorix.utils.Log;
import de.mirorix.utils.MediaPlayerThread;
import de.mirorix.utils.OrientationUtils;
import de.mirorix.views.MediaPlayerView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents the Details activity, i.e. the
 * one which shows the details of a tour or poi in tabs.
 * 
 */
public class DetailsTabActivity extends ActionBarActivity implements BaseMapFragment.MapFragmentContainerHolder, ActionBarManager.GlobalTabListener, IImageHolder, IOfflineSaver,IActivity{

	/**
	 * Intent extra key. When true, onCreate locks the screen to portrait and then passes the
	 * activity and 5000 to OrientationUtils.resetActivityToAutoOrientation.
	 */
	public static final String EXTRA_ORIENTATION_PORTRAIT = "orientation_portrait";
	/**
	 * Null until LoadElementTask.onPostExecute receives a non-null result. onCreateOptionsMenu
	 * checks it for null, but the gallery, offline and media methods dereference it directly.
	 */
	private DetailedTourOrPoi currentObjectData;
	/**
	 * Comes from the URI host or the "objectType" extra. It picks the tab order, decides whether
	 * the LIFTS tab is added, and makes STRICT the default update policy for ski resorts.
	 */
	private String mObjectType;
    /**
     * The first URI path segment, "" when the URI has no path, or else the "objectId" extra. Every
     * LoadElementTask run, including reloads, receives this value as its only parameter.
     */
    private String mObjectId;
    /**
     * Set to true only by prepareMediaPlayer(String) once the file is found. releaseMediaPlayer
     * leaves it true, which is how resumeMediaPlayer knows to rebuild a player after onStop.
     */
    private boolean mMediaPlayerInitialized = false;
	private OAApiV1 mApi;
    /**
     * Set only from the "headerText" extra and stays null in the URI branch, so in that case the
     * title later comes from the loaded object.
     */
    private String mHeaderText;
    /**
     * Replaced on every reload, so onDestroy cancels only the most recent load.
     */
    private LoadElementTask mLoadElementTask;
    private DownloadFileTask mDownloadFileTask;
    private SaveContentsTask mSaveContentsTask;
    /**
     * Also used as the monitor for every pause, resume and stop of playback progress. It exists
     * only for audio.
     */
    private MediaPlayerThread mMediaPlayerThread;
    private MediaPlayer mMediaPlayer;
    private MediaPlayerView mMediaPlayerView;
    /**
     * Binds LocalService with the multimedia POIs of the current object. It is replaced on each
     * load and unbound in onDestroy when still bound.
     */
    private LocalServiceConnector localServiceConnector;

	/**
	 * Strategy with which cached dataobjects (DetailedTourOrPoi) are checked
	 * for their age before the cached version is used; may be passed in the
	 * intent (updatePolicy).
	 * 
	 */
	public static enum UpdatePolicy {
		/**
		 * The constant names must match the "updatePolicy" extra exactly, because
		 * estimateUpdatePolicy uses valueOf. An unknown name falls back to NONE.
		 */
		NONE, MODERATE, STRICT;
	}

	@Override
	public void onCreate(Bundle instanceState) {
        super.onCreate(instanceState, Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.details_tabactivity);

        mApi = OAApiV1.instance(this);

		if (getIntent().getData() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Uri data = getIntent().getData();
			mObjectType = data.getHost();

			List<String> params = data.getPathSegments();

			if (params.size() > 0) {
				mObjectId = params.get(0);
			} else {
				mObjectId = "";
			}

			// The returned instance is discarded, so only the call itself matters here.
			LocationManagement.instance();
		} else {
            mHeaderText = getIntent().getStringExtra("headerText");
			mObjectId = getIntent().getStringExtra("objectId");
			mObjectType = getIntent().getStringExtra("objectType");
		}

        // restore current location if not already loaded and instanceState available
        if (instanceState != null && LocationManagement.CURRENT_LOCATION == null) {
            // The array is {latitude, longitude}, as written by onSaveInstanceState. Because this
            // runs only while the static CURRENT_LOCATION is null, a location already known in the
            // process wins over the saved one.
            double[]currentLocation = instanceState.getDoubleArray("currentLocation");
            if (currentLocation != null) {
                Location location = new Location("current");
                location.setLatitude(currentLocation[0]);
                location.setLongitude(currentLocation[1]);
                LocationManagement.CURRENT_LOCATION = location;
            }
        }

        // The tabs must exist before the load starts, because LoadElementTask walks
        // getFragmentsTags to notify the tab fragments.
        createAndAddTabs();

        if (mHeaderText != null) {
            // Setting the title here stops onPostExecute from replacing it, since that method only
            // overwrites an empty title or one equal to the app name.
            setActionBarTitle(mHeaderText);
        }

		if (getIntent().getBooleanExtra(EXTRA_ORIENTATION_PORTRAIT, false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			OrientationUtils.resetActivityToAutoOrientation(this, 5000);
		}

        // check for existing MapLayer-Selection (-> QR-Code)
        if (getIntent().hasExtra("qrCodeContent")) {
            // Applying the QR-code layer selection here makes onPostExecute skip its tour/poi
            // layer selector, so the QR choice is kept.
            MapLayerContainer mapLayerContainer = MapLayerContainer.instance(this);
            mapLayerContainer.applyMapLayerSelector(new MapLayerSelectorQRCode(getIntent().getStringExtra("qrCodeContent")));
        }

		mLoadElementTask = new LoadElementTask(this);
		// doInBackground reads params[0] as the object id.
		mLoadElementTask.runOnThreadPool(mObjectId);
	}

    /**
     * The tab order comes from a string-array resource: the tour array for tour types and the poi
     * array otherwise, including a null type. Each entry is mapped through fromAlpBuilderKey, and
     * entries that map to null are skipped, so the array order becomes the tab order. Each tab is
     * tagged with the DetailsTabType name. After the tabs are added, the start tab is chosen from
     * the intent extras.
     */
    private void createAndAddTabs() {
        Resources r = getResources();
        String[] tabOrder = null;
        if (mObjectType != null && DetailedTourOrPoiType.isTour(mObjectType)) {
            tabOrder = r.getStringArray(R.array.tab_order_details_tour);
        } else {
            tabOrder = r.getStringArray(R.array.tab_order_details_poi);
        }

        // create tabs
        if (tabOrder != null && tabOrder.length > 0) {

            for(int i = 0; i < tabOrder.length; i++) {
                IDetailsFragment.DetailsTabType type =  IDetailsFragment.DetailsTabType.fromAlpBuilderKey(tabOrder[i]);

                if (type != null) {
                    // Only the DetailsWebViewFragment tabs receive "IDetailsFragment-tabtype",
                    // which tells one shared fragment class which content to show. IMAGES and MAP
                    // use their own fragment classes and get no bundle.
                    Bundle b = new Bundle();
                    switch (type) {
                        case IMAGES:
                            getActionBarManager().addABNavigationItem(getSupportActionBar().newTab().setText(R.string.Bilder),
                                    new TabListener<GalleryFragment>(this,IDetailsFragment.DetailsTabType.IMAGES.name(), GalleryFragment.class));
                            break;
                        case MAP:
                            getActionBarManager().addABNavigationItem(getSupportActionBar().newTab().setText(R.string.Karte),
                                    new TabListener<MapFragmentContainer>(this, IDetailsFragment.DetailsTabType.MAP.name(), MapFragmentContainer.class));
                            break;
                        case DETAILS:
                            b.putString("IDetailsFragment-tabtype",type.name());
                            getActionBarManager().addABNavigationItem( getSupportActionBar().newTab().setText(R.string.Details),
                                    new TabListener<DetailsWebViewFragment>(this, type.name(),DetailsWebViewFragment.class, b));
                            break;
                        case LIFTS:
                            // LIFTS appears only for ski resorts. For any other type the break
                            // leaves the tab out, even though the resource lists it.
                            if (!DetailedTourOrPoiType.skiresort.matches(mObjectType)) {
                                break;
                            }
                            b.putString("IDetailsFragment-tabtype",type.name());
                            getActionBarManager().addABNavigationItem( getSupportActionBar().newTab().setText(getString(R.string.Lifte_Pisten)),
                                    new TabListener<DetailsWebViewFragment>(this, type.name(),DetailsWebViewFragment.class, b));
                            break;
                        case ELEVATIONPROFILE:
                            b.putString("IDetailsFragment-tabtype",type.name());
                            getActionBarManager().addABNavigationItem( getSupportActionBar().newTab().setText(R.string.Profil),
                                    new TabListener<DetailsWebViewFragment>(this, type.name(),DetailsWebViewFragment.class, b));
                            break;
                        case OFFLINE:
                            b.putString("IDetailsFragment-tabtype",type.name());
                            getActionBarManager().addABNavigationItem( getSupportActionBar().newTab().setText(R.string.Offline),
                                    new TabListener<DetailsWebViewFragment>(this, type.name(),DetailsWebViewFragment.class, b));
                            break;
                    }
                };
            }
        }

        /** initialize actionbar navigation */
        getActionBarManager().init(getSupportActionBar());

        /** set Tab Selected Listener */
        getActionBarManager().setGlobalTabListener(this);

        // set start tab
        if (getIntent().getStringExtra("forcedSingleTabKey") != null) {
            String tabTag =  getIntent().getStringExtra("forcedSingleTabKey");
            if (!getActionBarManager().containsAndShowsABNavigationItem(getSupportActionBar(),tabTag)) {
                IDetailsFragment.DetailsTabType type = IDetailsFragment.DetailsTabType.fromAlpBuilderKey(tabTag);
                if (type != null) {
                    tabTag = type.name();
                }
            }
            if ( getActionBarManager().containsAndShowsABNavigationItem(getSupportActionBar(),tabTag)) {
                getActionBarManager().selectNavigationItem(getSupportActionBar(), tabTag);
                getActionBarManager().hideNavigation(getSupportActionBar());
            }

        } else if ( getIntent().getStringExtra("startTabKey") != null) {
            // The same two-step lookup as the forced key, but navigation stays visible.
            String tabTag =  getIntent().getStringExtra("startTabKey");

            // if navigation item was not found in NavigationMenu there is chance, tabTag is based on alpBuilder-tabkey
            // -> if the corresponding DetailTabType could be determined, use this for selection
            if ( !getActionBarManager().containsAndShowsABNavigationItem(getSupportActionBar(),tabTag)) {
                IDetailsFragment.DetailsTabType type = IDetailsFragment.DetailsTabType.fromAlpBuilderKey(tabTag);
                if (type != null) {
                    tabTag = type.name();
                }

            }

            if ( getActionBarManager().containsAndShowsABNavigationItem(getSupportActionBar(),tabTag)) {
                getActionBarManager().selectNavigationItem(getSupportActionBar(), tabTag);
            }
        } else {
            // With no start extras, the first tab added is selected.
            getSupportActionBar().setSelectedNavigationItem(0);
        }
    }

	/**
	 * An explicit "updatePolicy" extra always wins, even for a ski resort, and an invalid name
	 * gives NONE. Without the extra, ski resorts get STRICT and everything else gets NONE.
	 */
	private UpdatePolicy estimateUpdatePolicy() {
		UpdatePolicy updatePolicy = UpdatePolicy.NONE;

		if (getIntent().hasExtra("updatePolicy")) {
			try {
				updatePolicy = UpdatePolicy.valueOf(getIntent().getStringExtra("updatePolicy"));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				updatePolicy = UpdatePolicy.NONE;
			}
		} else {

            // a skiresort should be updated periodically
			if (DetailedTourOrPoiType.skiresort.matches(mObjectType))
				updatePolicy = UpdatePolicy.STRICT;
		}

		return updatePolicy;
	}
	
	/**
	 * will load details of the current Element
	 * 
	 * the updatePolicy determine how to proof/compare dataAge between
	 * internalStorage and WebDownload
	 * 
	 */
	@SuppressWarnings("incomplete-switch")
	private class LoadElementTask extends LoadWithProgressTask<Object, Object, DetailedTourOrPoi> {
		public LoadElementTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onDialogCancelled() {
			getActivity().finish();
		}

		@Override
		protected DetailedTourOrPoi doInBackground(Object... params) {
			final String objectId = (String) params[0];
			DetailedTourOrPoi objectData = null;
			
			UpdatePolicy updatePolicy = estimateUpdatePolicy();
			try {
				objectData = mApi.receiveDetailedGsonFromInternalStorage(objectId);

				// updatePolicy can force refresh of dataObject
				switch (updatePolicy) {
				case STRICT:
					// The cache only decides whether the web must be asked. Any exception thrown
					// in this try block, including these age checks and a failed cache read, falls
					// through to the catch block, which fetches synchronously from the web. STRICT
					// rejects copies older than an hour; MODERATE rejects copies older than a week.
					// NONE accepts any cached age.
					if (System.currentTimeMillis() - objectData.getExtractionTime() > DateUtils.HOUR_IN_MILLIS) { throw new IOException(
							"Cache version out of date. Update policy is "+updatePolicy.name()); }
					break;
				case MODERATE:
					if (System.currentTimeMillis() - objectData.getExtractionTime() > DateUtils.WEEK_IN_MILLIS) { throw new IOException(
							"Cache version out of date. Update policy is "+updatePolicy.name()); }
					break;
				}
				// start asynchron thread to reload detailData from Web
				// and immediate takup of them will be done from internalStorage
				Action.executeOnThread(new Runnable() {
					@Override
					public void run() {
						Set<DetailedTourOrPoi> wrapperList = mApi
								.receiveDetailedTourOrPoisFromWeb(objectId);
						if (wrapperList.size() > 0) {
							// Only the first element of the returned set is used.
							DetailedTourOrPoi update = wrapperList
									.iterator().next();
							if (update != null)
								mApi.cacheDetailedGsonToInternalStorage(
										objectId, MODE_PRIVATE, update);
						}
					}
				});
				
				Log.d(getClass(), "PopulateTourTemplateTask: recieved detailData from InternalStorage, updateThread started.");
				
			} catch (Exception e) {
				// do nothing on exception of cached data,
				// condition will load detailData from Web
				e.printStackTrace();
				
				// If the web returns null or nothing, objectData keeps whatever the cache read
				// gave before an age check threw, or stays null when the cache read itself failed.
				Set<DetailedTourOrPoi> wrapperList = mApi.receiveDetailedTourOrPoisFromWeb(objectId);
				if (wrapperList != null && wrapperList.size() > 0)
					objectData = wrapperList.iterator().next();
				
				if (objectData != null) {
					Log.d(getClass(), "PopulateTourTemplateTask: recieved detailData from web");
					// A fresh web copy is cached at once, so the next load can use it under any
					// policy.
					mApi.cacheDetailedGsonToInternalStorage(objectId, MODE_PRIVATE, objectData);
				}
			}
			
			if (objectData != null) {
				// The multimedia POIs are resolved and the service is bound only when an audio or
				// video guide is enabled, and this happens on the background thread.
				if (AppProperties.includeAudioGuide() || AppProperties.includeVideoGuide()) {
					Log.e(getClass(), "Getting mmPois");
					Set<TourOrPoi> mmPois = getAndCacheMultimediaPois(objectData);
					initLocalServiceConnector(mmPois);
				}
			}
            // Each complete step ignores a null object. Together they swap id-only lists for
            // detailed objects and add the weather, all before any fragment is notified.
            completeConditions(objectData);
            completeRelatedObjects(objectData);
            completeTourRecommendations(objectData);
            completeTransitTours(objectData);
            completeAccessTours(objectData);
            completeWeather(objectData);

            // invoke onNewDetailedDataAsync() for every Fragment which implements IDetailsFragment
            List<String> fragmentTags= getActionBarManager().getFragmentsTags();
            Log.e(getClass(), "Trying to invoke onNewDetailedDataAsync for " + fragmentTags.size() + " fragments." );
            Iterator<String> tagIter = fragmentTags.iterator();
            while (tagIter.hasNext()) {
                String currentTag = tagIter.next();
                Fragment f = getSupportFragmentManager().findFragmentByTag(currentTag);
                if ( f != null && f instanceof IDetailsFragment) {
                    Log.e(getClass(), "onNewDetailedDataAsync called for Fragment with tag " + currentTag);
                    ((IDetailsFragment)f).onNewDetailedDataAsync(objectData);
                } else {
                    Log.e(getClass(), "onNewDetailedDataAsync NOT called for Fragment with tag " + currentTag);
                }
            }

            /**add recent entry **/
            if (objectData!=null) {
                // Only a loaded object is added to the recent list.
                FavoritesAccess.IFavoritesManager fManager = FavoritesAccess.getManager(DetailsTabActivity.this);
                fManager.addToRecent(objectData);
            }

			return objectData;
		}
		
		@Override
		protected void onPostExecute(DetailedTourOrPoi result) {
			super.onPostExecute(result);
			
			if (result != null) {
				currentObjectData = result;

                CharSequence title = getSupportActionBar().getTitle();
                // An empty title or the app name counts as not yet set. For example, a title taken
                // from "headerText" is kept.
                if (title == null || title.length() == 0 || title.equals(getString(R.string.app_name))) {
					getSupportActionBar().setTitle(currentObjectData.getTitle());
				}
				
				// customize presence of tabs depending on currentObjectData
				organizeTabs();

				// Grouped as (audio enabled and audio present) or (video enabled and video
				// present).
				if ((AppProperties.includeAudioGuide() && currentObjectData.getAudio() != null
                        || (AppProperties.includeVideoGuide() && currentObjectData.getVideo() != null))) {
					initMediaPlayer();
				}

                // refresh actionBar
                supportInvalidateOptionsMenu();

                // select map layer
                if (!getActivity().getIntent().hasExtra("qrCodeContent")) {
                    MapLayerContainer mapLayerContainer = MapLayerContainer.instance(getActivity());
                    mapLayerContainer.applyMapLayerSelector(new MapLayerSelectorTourOrPoi(currentObjectData));
                }

                // Only the fragment shown in the tab content container gets onNewDetailedData on
                // the UI thread. The cast assumes it implements IDetailsFragment.
                IDetailsFragment iDetailsFragment = (IDetailsFragment)getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
                if (iDetailsFragment != null) {
                    iDetailsFragment.onNewDetailedData(currentObjectData);
                }

                // track object view
				if (AppProperties.enableTracing() && !currentObjectData.isOfType(DetailedTourOrPoiType.gpxtrack) && !currentObjectData.isOfType(DetailedTourOrPoiType.routingTour))
					UsageTracing.instance().onLoadedObject(UsageTracing.AspectX.DETAIL, currentObjectData.getId());
			} else {

				// A null result means neither the cache nor the web gave data. The dialog cannot
				// be cancelled, and OK finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(DetailsTabActivity.this);
				builder.setTitle(getString(R.string.Verbindungsfehler))
						.setMessage(getString(R.string.Die_Daten_konnten_nicht_geladen_werden__bitte_ueberpruefen_Sie_Ihre_Internetverbindung_))
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();

			}
		}
		
		/**
		 * Tabs are hidden, not removed. IMAGES is hidden when the images container or list is null
		 * or empty, and ELEVATIONPROFILE when the object has no profile.
		 */
		private void organizeTabs() {
			if (currentObjectData.getImages() == null || currentObjectData.getImages().getImage() == null
					|| currentObjectData.getImages().getImage().size() <= 0) {
				getActionBarManager().hideABNavigationItem(getSupportActionBar(),IDetailsFragment.DetailsTabType.IMAGES.name());
			}
			
			if (currentObjectData.getElevationProfile() == null) {
				getActionBarManager().hideABNavigationItem(getSupportActionBar(),IDetailsFragment.DetailsTabType.ELEVATIONPROFILE.name());
			}
		}
		
		/**
		 * Splits the object's POI ids into cached ones (bufferUpdate) and uncached ones
		 * (bufferLoad). Cached POIs with audio or video are kept. Uncached POIs are fetched in one
		 * web call, cached, and filtered to those with media. The cached ids are then refreshed
		 * from the web on another thread. For example, with ids a, b and c and only a cached,
		 * listToLoad is "b,c" and updateIds is "a". The method returns null when the object has no
		 * pois, and otherwise a set that may be empty.
		 */
		private Set<TourOrPoi> getAndCacheMultimediaPois(DetailedTourOrPoi currentObjectData) {
			Set<TourOrPoi> mmPois = null;
			
			if (currentObjectData != null){
									
				Pois pois = currentObjectData.getPois(); 
				
				if (pois == null) { return null; }
								
				ArrayList<String> poiIds = pois.getPoiIds();
				
				StringBuffer bufferLoad = new StringBuffer();
				StringBuffer bufferUpdate = new StringBuffer();
				String id;
				Set<DetailedTourOrPoi> elements = null;
				
				Set<DetailedTourOrPoi> cacheElements = new HashSet<DetailedTourOrPoi>();
				for (int i = 0; i < poiIds.size(); i++){
					
					id = poiIds.get(i);
					DetailedTourOrPoi inCache = null;
					
					try {
						
						inCache = mApi.receiveDetailedGsonFromInternalStorage(id);
						
						// A cached POI is queued for refresh whether or not it has media. Only the
						// media check decides whether it is returned.
						if (inCache.getAudio() != null || inCache.getVideo() != null) {
							cacheElements.add(inCache);
						}
						
						bufferUpdate.append(id).append(",");
						
					} catch (Exception e) {
						bufferLoad.append(id).append(",");
					}
				}
				
				String listToLoad = bufferLoad.toString();
								
				// Removes the trailing separator, so "b,c," becomes "b,c".
				if (listToLoad.endsWith(",")) {listToLoad = listToLoad.substring(0, listToLoad.length()-1);}
				
				if (listToLoad.length() > 0) {
					elements = mApi.receiveDetailedTourOrPoisFromWeb(listToLoad);
				} 
				
				if (elements == null || elements.size() == 0) {
					elements = new HashSet<DetailedTourOrPoi>();
				}
				
				HashSet<DetailedTourOrPoi> toRemove = new HashSet<DetailedTourOrPoi>();
								
				Iterator<DetailedTourOrPoi> iter = elements.iterator();
				
				while(iter.hasNext()) {
					
					DetailedTourOrPoi element = iter.next();
					
					// && binds tighter than ||, so an element is dropped when it is null or when
					// it has neither audio nor video.
					if (element == null || element.getAudio() == null && element.getVideo() == null) {
						toRemove.add(element);
					}
					
					if (element != null) {
						// Every non-null downloaded element is cached, including those filtered
						// out below.
						mApi.cacheDetailedGsonToInternalStorage(element.getId(), MODE_PRIVATE, element);
					}
				}
								
				elements.removeAll(toRemove);
				elements.addAll(cacheElements);
								
				String updateString = bufferUpdate.toString();
				
				if (updateString.endsWith(",")) {updateString = updateString.substring(0, updateString.length()-1);}
				
				final String updateIds = updateString;
				
				// The refreshed cached POIs go only to internal storage; they do not change the
				// set returned by this call.
				Action.executeOnThread(new Runnable() {


					@Override
					public void run() {
						Set<DetailedTourOrPoi> updateElements = mApi.receiveDetailedTourOrPoisFromWeb(updateIds);
						mApi.cacheDetailedGsonsToInternalStorage(updateElements, MODE_PRIVATE);
					}
				});
								
				iter = elements.iterator();
				
				// The copy is needed because a Set<DetailedTourOrPoi> cannot be returned as a
				// Set<TourOrPoi>, even though each element is a TourOrPoi.
				mmPois = new HashSet<TourOrPoi>();

				while(iter.hasNext()) {
					mmPois.add(iter.next());
				}
			}
			
			return mmPois;
		}
		
		
		/**
		 * use the given conditionIds and add detailed data
		 * to the list
		 */
		private void completeConditions(DetailedTourOrPoi objectData) {
			if (objectData != null && objectData.hasConditionIds()){
				objectData.setConditions(loadAdditionalObjects(objectData.getConditionIds()));
			}
		}

        /**
		 * use the given relatedObjectIds and add detailed data
		 * to the list
		 */
		private void completeRelatedObjects(DetailedTourOrPoi objectData) {
			if (	objectData != null 
					&& objectData.getRelatedObjects() != null 
					&& objectData.getRelatedObjects().size() > 0) {
				objectData.setRelatedObjects(loadAdditionalObjects(objectData.getRelatedObjects()));
			}
		}

        /**
		 * use the given tour recommendations and add detailed data
		 * to the list
		 */
		private void completeTourRecommendations(DetailedTourOrPoi objectData) {
			if (	objectData != null 
					&& objectData.getTourRecommendations() != null 
					&& objectData.getTourRecommendations().size() > 0) {
				objectData.setTourRecommendations(loadAdditionalObjects(objectData.getTourRecommendations()));
			}
		}
        /**
		 * use the given transit tours and add detailed data
		 * to the list
		 */
		private void completeTransitTours(DetailedTourOrPoi objectData) {
			if (	objectData != null
					&& objectData.getMountainHut() != null 
					&& objectData.getMountainHut().getTransitTours() != null 
					&& objectData.getMountainHut().getTransitTours().size() > 0) {
				objectData.getMountainHut().setTransitTours(loadAdditionalObjects(objectData.getMountainHut().getTransitTours()));
			}
		}
        
        /**
		 * use the given access tours and add detailed data
		 * to the list
		 */
		private void completeAccessTours(DetailedTourOrPoi objectData) {
			if (	objectData != null
					&& objectData.getMountainHut() != null 
					&& objectData.getMountainHut().getAccessTours() != null 
					&& objectData.getMountainHut().getAccessTours().size() > 0) {
				objectData.getMountainHut().setAccessTours(loadAdditionalObjects(objectData.getMountainHut().getAccessTours()));
			}
		}
		
		
		/**
		 * The weather is fetched synchronously on the background thread, and only when weather is
		 * enabled.
		 */
		private void completeWeather(DetailedTourOrPoi objectData) {
		    if (AppProperties.weatherEnabled() && objectData != null) {
	            Weather weather = OAApiV1.instance(DetailsTabActivity.this).getWeather(objectData);
	            objectData.setWeather(weather);
		    }
		}

		/**
		 * the list of given objects will be replaced by objects
		 * which are detailed (contains details data), either from the
		 * internal storage or filled with data from the ApiService.
		 * 
		 * @param emptyDummies
		 * @return the new list with detailed objects
		 */
		private ArrayList<TourOrPoi> loadAdditionalObjects(List<TourOrPoi> emptyDummies){
			// Objects found in the cache come first, in input order, followed by the web results
			// in set order. For example, with input [A, B, C] and only B cached, the result is B
			// and then A and C as the web returns them. Any id found in neither the cache nor the
			// web is dropped from the list.
			List<String> idList = new ArrayList<String>();
			ArrayList<TourOrPoi> fullObjects = new ArrayList<TourOrPoi>();

            // check if object already stored in Cache and contains full details
            // (clarification: relationship TourOrPoi and DetailedTourOrPoi: instance of DetailedTourOrPoi represents Object with full details)
			for (TourOrPoi empty : emptyDummies) {
                try {
                    TourOrPoi filled = mApi.receiveDetailedGsonFromInternalStorage(empty.getId());
                    fullObjects.add(filled);
                } catch (Exception e) {
                    e.printStackTrace();
                    idList.add(empty.getId());
                }
            }

            // for any object not already saved in Cache with details receive details from WebService
			String[] requests;
			// The missing ids are split into request strings, and each string becomes one web call
			// whose results are cached and appended.
			requests = WebUtils.requestifyIdCollection(idList);
			
			for (int i=0; i < requests.length; i++) {
				Set<DetailedTourOrPoi> missingTours = mApi.receiveDetailedTourOrPoisFromWeb(requests[i]);
				if (missingTours != null && missingTours.size() > 0) {
					mApi.cacheDetailedGsonsToInternalStorage(missingTours, MODE_PRIVATE);
					fullObjects.addAll(missingTours);
				}
			}

			return fullObjects;
		}
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only latitude and longitude are saved. onCreate rebuilds a Location from them when the
        // static one is empty.
        if (LocationManagement.CURRENT_LOCATION!=null) {
            double[] currentLocation = new double[] {LocationManagement.CURRENT_LOCATION.getLatitude(), LocationManagement.CURRENT_LOCATION.getLongitude()};
            outState.putDoubleArray("currentLocation",currentLocation );
        }
        super.onSaveInstanceState(outState);
    }

    @Override
	public void onResume() {
		super.onResume();
		// Rebuilds the audio player released in onStop, if one had been set up before.
		resumeMediaPlayer();
	}
	
	@Override
	public void onStop() {
		// Releasing in onStop frees the player and stops its progress thread while the activity is
		// not visible.
		releaseMediaPlayer();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mLoadElementTask != null) {
			mLoadElementTask.cancel(true);
			mLoadElementTask = null;
		}
		if (mDownloadFileTask != null) {
			mDownloadFileTask.cancel(false);
			mDownloadFileTask = null;
		}
		if (mSaveContentsTask != null) {
			mSaveContentsTask.cancel(false);
			mSaveContentsTask = null;
		}

        // Unbinding is guarded because Android throws IllegalArgumentException when it is asked to
        // unbind a connection that is not bound.
        if (localServiceConnector != null && localServiceConnector.isBoundToService()) {
            unbindService(localServiceConnector);
        }
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        Log.e(getClass(), "ONCREATEOPTIONSMENU");
        // Until a load succeeds, no details items are inflated, so only the base class items
        // appear.
        if (currentObjectData!=null) {
            getSupportMenuInflater().inflate(R.menu.detailstabactivity_menu, menu);
            Log.e(getClass(), "CurrentObjectData != null ");
        }

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        // The helper receives currentObjectData, which may still be null here, and adjusts the
        // menu items to match it.
        DetailsMenuHelper.onPrepareOptionsMenu(this,currentObjectData,menu);

        MenuItem miMehr = menu.findItem(R.id.details_submenu_mehr);
		if (miMehr != null && miMehr.hasSubMenu()) {
			SubMenu submenu = miMehr.getSubMenu();
			// The "more" entry is hidden when none of its submenu items is visible.
			miMehr.setVisible(submenu.hasVisibleItems());
		}

        Log.e(getClass(), "ONPREPAREOPTIONSMENU, MenuSize: " + menu.size());
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
        // The helper's return value is used and the base class result is ignored.
        return DetailsMenuHelper.onOptionsItemSelected(this,currentObjectData,item);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 432 and 434 reload on any RESULT_OK. Code 433 reloads only when the returned
		// intent carries FORCE_REFRESH true, the same extra that startOfflineSaving sets as its
		// own result.
		if (requestCode == 432
				|| requestCode == 434) {
			if (resultCode == RESULT_OK) {
				Log.i(getClass(), "forced refreshing data after new condition or comment was created");
				mLoadElementTask = new LoadElementTask(this);
				mLoadElementTask.runOnThreadPool(mObjectId);								
			}
		} else if (requestCode == 433) {
			if (resultCode == RESULT_OK && data != null) {
                if (data.getBooleanExtra("FORCE_REFRESH", false)) {
                    Log.i(getClass(),"forced refreshing data after details view closed");
                    mLoadElementTask = new LoadElementTask(this);
                    mLoadElementTask.runOnThreadPool(mObjectId);
                }
			}
		}
	}

	@Override
	public String[] getCommentImagesForGalleryPager(int commentIndex) {
		// commentIndex must be a valid index into getComments. The returned ids follow gallery
		// order, matching the descriptions from the next method index by index.
		Comment comment = currentObjectData.getComments().get(commentIndex);
		String[] imageIds = new String[comment.getGalleryImages().size()];
		for (int i = 0; i < comment.getGalleryImages().size(); i++) {
			imageIds[i] = comment.getGalleryImages().get(i).getId();
		}
		return imageIds;
	}

	@Override
	public String[] getCommentImageDescriptionsForGalleryPager(int commentIndex) {
		Comment comment = currentObjectData.getComments().get(commentIndex);
		String[] imageDescriptions = new String[comment.getGalleryImages().size()];
		for (int i = 0; i < comment.getGalleryImages().size(); i++) {
			imageDescriptions[i] = comment.getGalleryImages().get(i).getDescription();
		}
		return imageDescriptions;
	}

	@Override
	public void startOfflineSaving() {
		// After a successful save, the menu is refreshed, the object is reloaded, and RESULT_OK
		// with FORCE_REFRESH true is set for the caller. Failure and cancel change nothing.
		startOfflineSaving(new ISaveOfflineListener() {
			@Override
			public void onSavingFinished() {
                // refresh actionBar
                supportInvalidateOptionsMenu();

                mLoadElementTask = new LoadElementTask(DetailsTabActivity.this);
				mLoadElementTask.runOnThreadPool(mObjectId);
                Intent results = new Intent();
                results.putExtra("FORCE_REFRESH",true);
                setResult(RESULT_OK,results);
            }

			@Override
			public void onSavingFailed(int errorMessageResID) {
				// do nothing
			}

			@Override
			public void onSavingCanceled() {
                // do nothing
			}
		});
	}

	
	@SuppressWarnings("incomplete-switch")
	@Override
	public void startOfflineSaving(ISaveOfflineListener listener) {
        // The object is flagged before saving starts. Any running save is cancelled first, so only
        // the latest save task is kept.
        currentObjectData.setCheckedInListView( true );

        if (mSaveContentsTask != null) {
			mSaveContentsTask.cancel(false);
		}
		
		mSaveContentsTask = new SaveContentsTask(this);
		mSaveContentsTask.setListener(listener);
		mSaveContentsTask.run(currentObjectData);
	}
	
	public void initLocalServiceConnector(Set<TourOrPoi> mmPois) {
		
		LocalServiceOptions options = new LocalServiceOptions(mmPois);
		// Any earlier binding is dropped first, so at most one connector stays bound.
		if (localServiceConnector != null && localServiceConnector.isBoundToService()) {
			unbindService(localServiceConnector);
		}

        localServiceConnector = new LocalServiceConnector(this, options);
		
		Intent intent = new Intent(this, LocalService.class);
        bindService(intent, localServiceConnector, BIND_AUTO_CREATE);
	}

	/**
	 * Shows the player view and wires its controls: play toggles, the forward and back buttons
	 * move 15000 ms, and the progress bar seeks only on user drags. It then tries to prepare the
	 * file, which shows the download dialog when the file is missing.
	 */
	public void initMediaPlayer() {
        mMediaPlayerView = (MediaPlayerView) findViewById(R.id.detailsMediaPlayer);
		mMediaPlayerView.setVisibility(View.VISIBLE);
		mMediaPlayerView.setOnPlayButtonClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayButtonClicked();
			}
		});
		mMediaPlayerView.setOnFwdButtonClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSpeedButtonClicked(15000);
			}
		});
		mMediaPlayerView.setOnBwdButtonClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSpeedButtonClicked(-15000);
			}
		});
		mMediaPlayerView.setOnProgressChangedListener(new MediaPlayerView.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(int progress, boolean fromUser) {
				if (fromUser && mMediaPlayer != null) {
					mMediaPlayer.seekTo(progress);
				}
			}
		});
        prepareMediaPlayer();

	}
	
	/**
	 * There are three cases. A file that was never found opens the download dialog; audio toggles
	 * play and pause; video opens VideoViewActivity with the unencoded filename. Pause and resume
	 * happen inside the thread's monitor, and notify wakes any thread waiting on it so progress
	 * updates continue.
	 */
	private void onPlayButtonClicked() {
        String filename = getMultimediaFilename();
        if (mMediaPlayerInitialized) {
            if (currentObjectData.getAudio() != null) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayerView.setIsPlaying(false);
					synchronized (mMediaPlayerThread) {
						mMediaPlayerThread.pauseMe();
						mMediaPlayer.pause();
					}
				} else {
					mMediaPlayerView.setIsPlaying(true);
					synchronized (mMediaPlayerThread) {
						mMediaPlayerThread.resumeMe();
						mMediaPlayerThread.notify();
						mMediaPlayer.start();
					}
				}
			} else {
				Intent intent = new Intent(DetailsTabActivity.this, VideoViewActivity.class);
				intent.putExtra("VIDEO_URI", filename);
				startActivity(intent);
			}
		} else {
			showMissingMultimediaFileDialog(filename);
		}
	}
	
	private void onSpeedButtonClicked(int additionalProgress) {
		// A video has no player here; it plays in VideoViewActivity.
		if (mMediaPlayerInitialized && mMediaPlayer != null) {
			// For example, at 5000 of 60000, going back 15000 gives max(0, -10000) = 0. At 50000,
			// going forward 15000 gives 65000, which min caps at 60000.
			int newPosition = Math.max(0, mMediaPlayer.getCurrentPosition() + additionalProgress);
			newPosition = Math.min(mMediaPlayer.getDuration(), newPosition);
			mMediaPlayer.seekTo(newPosition);
			
			mMediaPlayerView.setProgress(mMediaPlayer.getCurrentPosition());
		}
	}
	
	/**
	 * Expects the URL-encoded name and looks for it in the AlpRegio directory on external storage.
	 * It throws IOException when storage is not mounted or the file is absent. For video it only
	 * marks the media as initialised, because playback happens in VideoViewActivity. For audio,
	 * the new player resumes at the view's current progress, and its thread starts paused.
	 */
	public void prepareMediaPlayer(String filename) throws Exception {
		File dir = null;
		File fileOnSD = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = new File(Environment.getExternalStorageDirectory(), "AlpRegio");
			fileOnSD = new File(dir + File.separator + filename); 
		}
		
		if (fileOnSD != null && fileOnSD.exists()) {
			if (currentObjectData.getAudio() != null) {
				// A player kept from an earlier load is released first, with its progress thread.
				releaseMediaPlayer();
	            mMediaPlayer = new MediaPlayer();
	            mMediaPlayer.setDataSource(fileOnSD.getPath());
	            mMediaPlayer.prepare();
	            mMediaPlayer.seekTo(mMediaPlayerView.getProgress());
	            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
		                // When playback ends, the progress thread is paused and the bar is set to
		                // the full duration.
		                synchronized (mMediaPlayerThread) {
		            		mMediaPlayerThread.pauseMe();
		            		mMediaPlayerView.setProgress(mp.getDuration());
		            	}
		            }
		        });
				mMediaPlayerView.setDuration(mMediaPlayer.getDuration());
				mMediaPlayerThread = new MediaPlayerThread(mMediaPlayer, mMediaPlayerView);
				synchronized (mMediaPlayerThread) {	
					mMediaPlayerThread.pauseMe();
					mMediaPlayerThread.start();
				}
			}
			
			mMediaPlayerInitialized = true;
        } else {
        	throw new IOException("Multimediafile not found.");
        }
	}
	
	private void showMissingMultimediaFileDialog(final String filename) {
		
		// The video text is the default, and the audio text replaces it when the object has audio.
		int idMessage = R.string.Der_Videokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_;
		if (currentObjectData.getAudio() != null) {
			idMessage = R.string.Der_Audiokommentar_ist_aktuell_nicht_auf_Ihrem_Geraet_verfuegbar__Soll_dieser_jetzt_geladen_werden_;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);													
		builder.setTitle(R.string.Hinweis)
			.setMessage(idMessage)
			.setCancelable(false)
			.setPositiveButton(R.string.Herunterladen, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					mDownloadFileTask = new DownloadFileTask(DetailsTabActivity.this, false);
					// The task receives "audio" and the plain, unencoded filename.
					mDownloadFileTask.runOnThreadPool(new String[]{"audio", filename});
				}
			})
			.setNegativeButton(R.string.Abbrechen, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			
			AlertDialog alert = builder.create(); 
			alert.show();
	}
	
	private void resumeMediaPlayer() {
        // The player is recreated only after it was initialized once and onStop released it.
        if ((AppProperties.includeAudioGuide() || AppProperties.includeVideoGuide()) && mMediaPlayerInitialized && mMediaPlayer == null) {
        	prepareMediaPlayer();
        }
    }
	
	private void releaseMediaPlayer() {
        // The thread is told to stop inside its monitor, and notify wakes it if it is waiting.
        // Setting the player to null afterwards is what resumeMediaPlayer checks.
        if (AppProperties.includeAudioGuide() && mMediaPlayerInitialized && mMediaPlayer != null) {
        	if (mMediaPlayerThread != null) {
        		synchronized (mMediaPlayerThread) {
					mMediaPlayerThread.stopMe();
					mMediaPlayerThread.notify();
        		}
        	}
			
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;

            if (mMediaPlayerView != null) {
            	mMediaPlayerView.setIsPlaying(false);
            }
        }
    }
	
	/**
	 * Any failure to prepare, such as a missing file or a null encoded name, ends in the download
	 * offer, which uses the plain filename.
	 */
	private void prepareMediaPlayer() {
		String filename = getEncodedMultimediaFilename();
		if (filename != null) {
			try {
				prepareMediaPlayer(filename);
			} catch (Exception e) {
				showMissingMultimediaFileDialog(getMultimediaFilename());
			}
		} else {
			showMissingMultimediaFileDialog(getMultimediaFilename());
		}
	}
	
	private String getMultimediaFilename() {
		// Audio takes precedence over video when an object has both.
		return currentObjectData.getAudio() != null ? currentObjectData.getAudio() : currentObjectData.getVideo();
	}
	
	private String getEncodedMultimediaFilename() {
		String toEncodeFilename = getMultimediaFilename();
		String filename = null;
		try {
			// URLEncoder turns spaces into "+", and the replace turns those into "%20". For
			// example, "my tour.mp3" becomes "my%20tour.mp3". A literal "+" in the name is encoded
			// as "%2B", so the replace does not touch it.
			filename = URLEncoder.encode(toEncodeFilename , "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			
		}
		return filename;
	}

    @Override
    public void onFragmentFullscreenToggled(boolean fullscreen) {
        if (fullscreen) {
            // Fullscreen in a fragment hides the action bar, and with it the tab navigation.
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    @Override
    public void onCompassToggled(boolean compassEnabled) {

    }

    @Override
    public void onSelectedLayerChanged() {

    }

    public boolean containsTab(String tabtype) {
        // This uses containsABNavigationItem, not the containsAndShows variant that start-tab
        // selection uses.
        return getActionBarManager().containsABNavigationItem(getSupportActionBar(),tabtype);
    }

    public DetailedTourOrPoi getCurrentObjectData() {
        return currentObjectData;
    }

    @Override
    public void onTabSelected(String tag) {
        if (mMediaPlayerInitialized && mMediaPlayerView !=null) {
            // After media is set up, the player view shows only on the DETAILS tab and is gone on
            // every other tab.
            mMediaPlayerView.setVisibility(tag.equals(IDetailsFragment.DetailsTabType.DETAILS.name()) ? View.VISIBLE : View.GONE );
        }
    }
}
