/*
 * Shows a list of TourOrPoi objects through a DetailListAdapter and lets the user open, bookmark,
 * copy, move, save offline or delete them. Argument flags read in onCreate choose the adapter's
 * sections and which bulk actions are allowed, and the tab type picks the sort order and the
 * section index. The host reports list changes through the IDetailListFragment callbacks. These
 * update mSortedElements, which is the same list handed to the adapter, then re-sort it, rebuild
 * the section indexer and post a refresh to the list view. The edit menu item turns on checkbox
 * mode and starts an action mode handled by this same object, whose items act on the checked
 * elements through FavoritesAccess and the host, which must be a DetailListTabActivity on those
 * paths.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.DetailListTabActivity;
import de.mirorix.activities.DetailsTabActivity;
import de.mirorix.activities.SkiresortActivity;
import de.mirorix.adapters.DetailListAdapter;
import de.mirorix.adapters.SectionType;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoriteCategory;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.application.AppProperties;
import de.mirorix.community.SelectPropertyDialog;
import de.mirorix.framework.Action;
import de.mirorix.objects.Category;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.objects.TreeType;
import de.mirorix.tracing.TracingListItemListener;
import de.mirorix.tracking.TrackingTabActivity;
import de.mirorix.utils.Log;
import de.mirorix.views.NamedItemsView;
import de.mirorix.views.TitleInputDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plays three roles at once: the list fragment that receives container callbacks, the long-click
 * listener set on its own list in onActivityCreated, and the ActionMode.Callback passed to
 * startActionMode from the options menu.
 */
public class DetailListFragment extends SherlockListFragment implements IDetailListFragment, AdapterView.OnItemLongClickListener, ActionMode.Callback {

    /**
     * Assigned in onActivityCreated, so it is still null before the view exists; onResume relies
     * on it having been set by then.
     */
    private ListView mListView;

    /**
     * Built in onCreate over mSortedElements, so changes to that list are what the adapter shows
     * until setElements is given another list.
     */
    private DetailListAdapter mAdapter;

    /**
     * Set only when KEY_DISPLAY_MYCONTENT_SECTIONS is true; when a memo is removed by long click
     * in this mode, the element stays in the container and a toast is shown instead.
     */
    private boolean mMyContentMode;
    /**
     * Flipped only by toggleCheckBoxMode; onCreateActionMode builds a menu only while it is true,
     * and onDestroyActionMode switches it back off.
     */
    private boolean mCheckBoxModeEnabled;

    /**
     * The four allow flags default to false; they decide whether the edit menu item shows and
     * which action mode items survive in onCreateActionMode.
     */
    private boolean mAllowCopyElements;
    private boolean mAllowMoveElements;
    private boolean mAllowSaveElements;
    /**
     * Also decides whether a long-click removal drops the element from the activity's object
     * container.
     */
    private boolean mAllowDeleteElements;
    /**
     * Null when the argument is missing; used as the source category for move and delete and as
     * input to getCategoriesToSelect.
     */
    private String mFavoriteCategory;

    /**
     * Selects the comparator used to sort the list and the key for the adapter's section indexer.
     */
    private DetailListTabType mTabType;

    /**
     * Kept sorted by the tab type's comparator after every add; search results are shown from a
     * separate list, so this one still holds the full set when the search is cleared.
     */
    private List<TourOrPoi> mSortedElements;

    /**
     * Argument keys read in onCreate; several display keys may be true together, and each one
     * enables its own group of sections on the adapter.
     */
    public static final String KEY_DISPLAY_FAVORITES_SECTIONS = "display_favorites_sections"; // [boolean]
    public static final String KEY_DISPLAY_MEMO_SECTIONS = "display_memo_sections"; // [boolean]
    public static final String KEY_DISPLAY_MYCONTENT_SECTIONS = "display_mycontent_sections"; // [boolean]
    public static final String KEY_DISPLAY_COLLECTOR_SECTIONS = "display_collector_sections"; // [boolean]

    /**
     * When true, the adapter is switched to long titles through enableLongTitles.
     */
    public static final String KEY_ENABLE_LONG_TITLES = "enable_long_titles"; // [boolean]

    /**
     * Permission keys; a missing key reads as false, so every bulk action is off unless the caller
     * enables it.
     */
    public static final String KEY_ALLOW_COPY_ELEMENTS = "allow_copy_elements"; // [boolean]
    public static final String KEY_ALLOW_MOVE_ELEMENTS = "allow_move_elements"; // [boolean]
    public static final String KEY_ALLOW_SAVE_ELEMENTS = "allow_save_elements"; // [boolean]
    public static final String KEY_ALLOW_DELETE_ELEMENTS = "allow_delete_elements"; // [boolean]

    /**
     * String key whose value is the name of the favorite category this list shows; read with
     * getString, so it has no default.
     */
    public static final String KEY_FAVORITE_CATEGORY = "favorite_category";


    /**
     * Stores only the tab type; the display, allow and category keys are not set here, so they
     * read as false or null unless they are added to the argument bundle before onCreate runs.
     */
    public static DetailListFragment newInstance(DetailListTabType tabType) {
        DetailListFragment f = new DetailListFragment();

        Bundle args = new Bundle();

        // Saved as the enum name so that onCreate can rebuild it with DetailListTabType.valueOf.
        args.putString("IDetailListFragment-tabtype", tabType.name());

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must exist before the adapter is built, because the adapter is constructed around this
        // very list instance.
        mSortedElements = new ArrayList<TourOrPoi>();

        mAdapter = new DetailListAdapter(getActivity(), mSortedElements);
        // Without arguments every section stays disabled and every flag keeps its default of
        // false.
        if (getArguments() != null) {

            /* If this is set to true, the following sections are displayed:
             * routing tours, gpx tracks, tours, pois, huts, skiresorts, offers, conditions
             */
            if (getArguments().getBoolean(KEY_DISPLAY_FAVORITES_SECTIONS, false)) {
                mAdapter.enableSection(SectionType.ROUTING_TOURS);
                mAdapter.enableSection(SectionType.GPX_TRACKS);
                mAdapter.enableSection(SectionType.TOURS);
                mAdapter.enableSection(SectionType.POIS);
                mAdapter.enableSection(SectionType.HUTS);
                mAdapter.enableSection(SectionType.SKIRESORTS);
                mAdapter.enableSection(SectionType.OFFERS);
                mAdapter.enableSection(SectionType.CONDITIONS);
            }

            /* If this is set to true, the following sections are displayed:
             * my tracks, my planned tours, tours, pois, huts, skiresorts, offers, conditions
             */
            if (getArguments().getBoolean(KEY_DISPLAY_MEMO_SECTIONS, false)) {
                mAdapter.enableSection(SectionType.MY_TRACKS);
                mAdapter.enableSection(SectionType.MY_PLANNED_TOURS);
                mAdapter.enableSection(SectionType.TOURS);
                mAdapter.enableSection(SectionType.POIS);
                mAdapter.enableSection(SectionType.HUTS);
                mAdapter.enableSection(SectionType.SKIRESORTS);
                mAdapter.enableSection(SectionType.OFFERS);
                mAdapter.enableSection(SectionType.CONDITIONS);
            }

            /* If this is set to true, the following sections are displayed:
             * my tracks, my planned tours, my tours, my comments + conditions
             */
            if (getArguments().getBoolean(KEY_DISPLAY_MYCONTENT_SECTIONS, false)) {
                // Only this display mode changes fragment state beyond the adapter; the other
                // display keys only enable sections.
                mMyContentMode = true;
                mAdapter.enableSection(SectionType.MY_TRACKS);
                mAdapter.enableSection(SectionType.MY_PLANNED_TOURS);
                mAdapter.enableSection(SectionType.MY_TOURS);

                mAdapter.enableSection(SectionType.MY_COMMENTS);
                mAdapter.enableSection(SectionType.MY_CONDITIONS);
            }

            /*
             * If this is set to true, the following sections are displayed:
             * collected, nearby, remaining
             */
            if (getArguments().getBoolean(KEY_DISPLAY_COLLECTOR_SECTIONS, false)) {
                mAdapter.enableSection(SectionType.COLLECTED);
                mAdapter.enableSection(SectionType.NEARBY);
                mAdapter.enableSection(SectionType.REMAINING);
            }

            if (getArguments().getBoolean(KEY_ENABLE_LONG_TITLES, false)) {
                mAdapter.enableLongTitles();
            }

            // Read without a default, so a missing key reads as false; it also governs the
            // visibility of the edit and country menu items in onPrepareOptionsMenu.
            if (getArguments().getBoolean("snowreport")) {
                mAdapter.setSkiresortAsSnowreport(true);
            }

            mAllowCopyElements = getArguments().getBoolean(KEY_ALLOW_COPY_ELEMENTS, false);
            mAllowMoveElements = getArguments().getBoolean(KEY_ALLOW_MOVE_ELEMENTS, false);
            mAllowSaveElements = getArguments().getBoolean(KEY_ALLOW_SAVE_ELEMENTS, false);
            mAllowDeleteElements = getArguments().getBoolean(KEY_ALLOW_DELETE_ELEMENTS, false);
            // Left null when the argument is absent, which later makes getCategoryByName the only
            // check on the category in the discard path.
            mFavoriteCategory = getArguments().getString(KEY_FAVORITE_CATEGORY);
        }
        // Attached only after the sections are enabled, so the list first sees the adapter already
        // configured.
        setListAdapter(mAdapter);

        mCheckBoxModeEnabled = false;

        // Falls back to TEMPORARY only when there are no arguments at all; otherwise the tab type
        // key is required, and bundles built by newInstance always contain it.
        mTabType = DetailListTabType.valueOf(getArguments() != null ? getArguments().getString("IDetailListFragment-tabtype") : DetailListTabType.TEMPORARY.name());

        // Needed for the framework to call onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        this.setHasOptionsMenu(true);
        Log.e(getClass(), "OnCreate");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detaillistfragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The edit item shows only outside snowreport mode and when at least one bulk action is
        // allowed; the country item shows only in snowreport mode. Example: snowreport on with
        // copy allowed hides edit and shows country.
        menu.findItem(R.id.detaillistfragment_menu_edit).setVisible(!mAdapter.showsSkiresortsAsSnowreport() && (mAllowCopyElements || mAllowMoveElements || mAllowDeleteElements || mAllowSaveElements));
        menu.findItem(R.id.detaillistfragment_menu_country).setVisible(mAdapter.showsSkiresortsAsSnowreport());
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Checkbox mode is toggled before the action mode starts, because onCreateActionMode
        // returns false, and so no mode is created, unless mCheckBoxModeEnabled is already true.
        if (id == R.id.detaillistfragment_menu_edit) {
            toggleCheckBoxMode();
            getSherlockActivity().startActionMode(this);
        } else if (id == R.id.detaillistfragment_menu_country) {
            // Opens SkiresortActivity in snowreport mode with a header text, then finishes the
            // current activity so it is not left underneath.
            Intent intent = new Intent(getActivity(), SkiresortActivity.class);
            intent.putExtra("headerText", getString(R.string.Schneebericht));
            intent.putExtra("snowreport", true);
            startActivity(intent);
            getActivity().finish();
        } else {
            // Items this fragment does not own go to the superclass, and its return value is
            // passed back.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(getClass(), "OnCreateView called");
        // Supplies the fragment's own layout; getListView in onActivityCreated then looks up the
        // list inside it, as ListFragment does for a custom content view.
        return inflater.inflate(R.layout.listfragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        // The list view exists only once the view is created, which is why it is cached here and
        // not in onCreate.
        mListView = this.getListView();

        mListView.setOnItemLongClickListener(this);

        int bgColor = getResources().getColor(android.R.color.white);
        mListView.setBackgroundColor(bgColor);
        // The cache color hint is matched to the white background the list is given.
        mListView.setCacheColorHint(bgColor);
        mListView.setVerticalScrollBarEnabled(false);
        // When tracing is on, scroll events are also forwarded to a TracingListItemListener that
        // wraps the adapter; otherwise only the fast-scroll handling is installed.
        AbsListView.OnScrollListener listener = FastScrollWorkaroundListener.getFastScrollWorkaroundListener(AppProperties.enableTracing() ? new TracingListItemListener(this.mAdapter) : null);
        mListView.setOnScrollListener(listener);
        Log.e(getClass(), "OnActivityCreated");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Callbacks that arrive while the fragment is not resumed skip their posted refresh, so
        // the adapter is refreshed here to catch up.
        mAdapter.notifyDataSetChanged();

        // A one-shot flag: it is removed from the arguments before scrolling to the top, so later
        // resumes keep the user's position. The arguments must be non-null here, as they are when
        // built through newInstance.
        if (getArguments().getBoolean("IDetailListFragment-resetListPosition", false)) {
            getArguments().remove("IDetailListFragment-resetListPosition");
            mListView.setSelection(0);
        }
        Log.e(getClass(), "OnResume");


    }



    @Override
    public void onDestroy() {
        Log.e(getClass(), "OnDestroy");
        super.onDestroy();

    }
    @Override
    public void onDestroyView() {
        Log.e(getClass(), "OnDestroyView");
        super.onDestroyView();
    }

    /**
     * Static helpers that build the scroll listener; no state is kept between calls.
     */
    private static class FastScrollWorkaroundListener {

        private static void scrollStateChanged(AbsListView view, int scrollState) {

            // setFastScrollAlwaysVisible exists only from HONEYCOMB on, so older versions skip it
            // and keep the default fast-scroll behavior.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Idle hides the always-visible thumb and a fling shows it; touch scrolling leaves
                // whatever was set last.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        view.setFastScrollAlwaysVisible(false);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        view.setFastScrollAlwaysVisible(true);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Creates a scroll listener that shows the fast scroll thumb while the list
         * is flinging and hides it again when scrolling stops.
         *
         * @param tracingListener listener the scroll events are passed on to, may be null
         * @return the scroll listener to set on the list
         */
        private static AbsListView.OnScrollListener getFastScrollWorkaroundListener(final TracingListItemListener tracingListener) {
            // Both variants run the fast-scroll handling first; the tracing variant then forwards
            // the state change, and it forwards every onScroll call unchanged.
            if (tracingListener != null) {
                return new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        scrollStateChanged(view, scrollState);

                        tracingListener.onScrollStateChanged(view, scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        tracingListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                };
            } else {
                // Without tracing, only state changes matter and onScroll is left empty.
                return new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        scrollStateChanged(view, scrollState);
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // no listener set
                    }
                };
            }
        }

    }

    /**
     * Keeps the fragment flag and the adapter's flag in step; invalidateViews forces the visible
     * rows to rebind so their checkboxes appear or disappear at once.
     */
    private void toggleCheckBoxMode() {
        mCheckBoxModeEnabled = !mCheckBoxModeEnabled;
        mAdapter.setCheckBoxModeEnabled(mCheckBoxModeEnabled);
        getListView().invalidateViews();
    }

    @Override
    public void onListItemClick(ListView parent, View convertView, int position, long id) {

        // The cast assumes that every adapter position holds a TourOrPoi.
        TourOrPoi details = (TourOrPoi) this.mAdapter.getItem(position);

        // A GPX track opens the tracking screen with only its title as extra; a comment opens the
        // details of the object it refers to, not the comment itself; anything else opens its own
        // details.
        if (details.isOfType(DetailedTourOrPoiType.gpxtrack)) {
            Intent intent = new Intent(getActivity(), TrackingTabActivity.class);
            intent.putExtra("headerText", details.getTitle());
            startActivity(intent);

        } else if (details.isOfType(DetailedTourOrPoiType.comment)) {

            this.showDetails(details.getComment().getRelatedObject());
        } else {
            showDetails(details);
        }

    }

    /**
     * Passes id, type and title to DetailsTabActivity. The request is started on the hosting
     * activity with request code 433, so the result arrives in the activity's onActivityResult
     * rather than the fragment's.
     */
    private void showDetails(TourOrPoi object) {
        String objectId = object.getId();
        String type = object.getType();
        String title = object.getTitle();
        Log.e(this.getClass(), type);
        Intent intent = new Intent(getActivity(), DetailsTabActivity.class);
        intent.putExtra("headerText", title);
        intent.putExtra("objectId", objectId);
        intent.putExtra("objectType", type);

        getActivity().startActivityForResult(intent, 433);
    }

    /**
     * Returns false only for comments, leaving the long press unconsumed; every other item gets a
     * dialog and true. The checks run in order: editable first, then in memos, then add to memos,
     * so an editable object that is also a memo gets the first dialog.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {

        final TourOrPoi currentToP = (TourOrPoi) this.mAdapter.getItem(position);

        // Fetched once and captured by the dialog listeners below, so both delete and memo removal
        // use the same manager.
        final FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(getActivity());

        if (currentToP.isOfType(DetailedTourOrPoiType.comment)) {
            return false;
        }
        if (manager.isEditable(currentToP)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            // Not cancelable, so the dialog closes only through its positive or negative button.
            adb.setMessage(R.string.Wollen_Sie_das_Objekt_wirklich_loeschen_).setCancelable(false).setPositiveButton(getString(R.string.Ja), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The object is always removed from my content; it leaves this list only when
                    // deletion is allowed, and otherwise a toast is shown. When the adapter ends
                    // up with no enabled items, the activity shows its empty-list dialog and
                    // closes.
                    manager.removeFromMyContent(currentToP);
                    if (mAllowDeleteElements) {
                        DetailListTabActivity activity = (DetailListTabActivity) DetailListFragment.this.getActivity();
                        activity.getObjectContainer().remove(currentToP);

                        if (mAdapter.getEnabledItemCount() == 0) {
                            activity.showEmptyListDialogAndCloseActivity();
                        }
                    } else {
                        Toast.makeText(DetailListFragment.this.getActivity(), FavoritesAccess.removedFromMemosResId(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            adb.setNegativeButton(getString(R.string.Nein), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog aDialog = adb.create();
            aDialog.show();
            return true;
        } else if (manager.isInMemos(currentToP)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setMessage(FavoritesAccess.removeMemosQuestionResId()).setCancelable(false).setPositiveButton(getString(R.string.Ja), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The memo removal happens in every case; only what follows in the list
                    // depends on the flags.
                    manager.removeFromMemo(currentToP);
                    DetailListTabActivity activity = (DetailListTabActivity) DetailListFragment.this.getActivity();
                    if (mAllowDeleteElements && !mMyContentMode) {
                        activity.getObjectContainer().remove(currentToP);

                        if (mAdapter.getEnabledItemCount() == 0) {
                            activity.showEmptyListDialogAndCloseActivity();
                        }
                    } else {
                        Toast.makeText(DetailListFragment.this.getActivity(), FavoritesAccess.removedFromMemosResId(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            adb.setNegativeButton(getString(R.string.Nein), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog aDialog = adb.create();
            aDialog.show();
            return true;
        }

        // Reached only by objects that are neither editable nor memos; confirming adds the object
        // to the memos and shows a toast, and the list itself is not changed.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(FavoritesAccess.addToMemosQuestionResId()).setCancelable(false).setPositiveButton(getString(R.string.Ja), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The manager is looked up again when the button is pressed instead of reusing the
                // one fetched above.
                FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(DetailListFragment.this.getActivity());
                manager.addToMemo(currentToP);
                Toast.makeText(DetailListFragment.this.getActivity(), FavoritesAccess.addedToMemosResId(), Toast.LENGTH_LONG).show();
            }
        });
        adb.setNegativeButton(getString(R.string.Nein), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog aDialog = adb.create();
        aDialog.show();

        return true;
    }

    @Override
    public DetailListTabType getTabType() {
        return mTabType;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean result = false;
        if (mCheckBoxModeEnabled) {
            mode.getMenuInflater().inflate(R.menu.detaillisttabactivity_actionmode_menu, menu);
            result = true;
            if (!mAllowCopyElements) {
                menu.removeItem(R.id.detaillisttabactivity_actionmode_copy);
            }
            if (!mAllowMoveElements) {
                menu.removeItem(R.id.detaillisttabactivity_actionmode_move);
            }
            if (!mAllowDeleteElements) {
                menu.removeItem(R.id.detaillisttabactivity_actionmode_discard);
            }
            if (!mAllowSaveElements) {
                menu.removeItem(R.id.detaillisttabactivity_actionmode_save);
            }
        }
        return result;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Select-all is hidden once every item is checked, and deselect-all shows only while at
        // least one item is checked; this runs each time the mode is invalidated.
        menu.findItem(R.id.detaillisttabactivity_actionmode_select_all).setVisible(!mAdapter.allItemsChecked());
        menu.findItem(R.id.detaillisttabactivity_actionmode_deselect_all).setVisible(mAdapter.hasCheckedItem());
        return false;
    }


    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.detaillisttabactivity_actionmode_select_all) {
            mAdapter.selectAll(true);
            result = true;
        } else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_deselect_all) {
            mAdapter.selectAll(false);
            result = true;
        } else {
            final List<TourOrPoi> checkedElements = getCheckedItems();
            if (checkedElements.size() == 0) {
                Toast.makeText(getActivity(), R.string.Sie_haben_keine_Auswahl_getroffen_, Toast.LENGTH_SHORT).show();
            } else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_copy) {
                // Picking the item whose id is 1 asks for a new list name first, and the copy
                // happens only if addNewCustomCategory returns true for it; any other item copies
                // into the category with that item's name. The mode stays open until copy finishes
                // it.
                SelectPropertyDialog dialog = new SelectPropertyDialog(getActivity(), R.string.Kopieren_nach);
                dialog.setOnItemSelectedListener(new SelectPropertyDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(NamedItemsView.NamedItem selectedItem) {
                        if (selectedItem.getId() == 1) {
                            showNewCategoryDialog(new TitleInputDialog.ITitleInputListener() {
                                @Override
                                public void onTitleEntered(String title) {
                                    if (FavoritesAccess.getManager(getActivity()).addNewCustomCategory(title)) {
                                        copy(mode, checkedElements, title);
                                    }
                                }
                            });
                        } else {
                            copy(mode, checkedElements, selectedItem.getName());
                        }
                    }
                });
                // The dialog is given the result of getCategoriesToSelect for the current
                // category.
                dialog.selectItem(FavoritesAccess.getCategoriesToSelect(getActivity(), mFavoriteCategory));
                result = true;
            } else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_move) {
                // Same flow as copy, but the elements are moved away from mFavoriteCategory.
                SelectPropertyDialog dialog = new SelectPropertyDialog(getActivity(), R.string.Verschieben_nach);
                dialog.setOnItemSelectedListener(new SelectPropertyDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(NamedItemsView.NamedItem selectedItem) {
                        if (selectedItem.getId() == 1) {
                            showNewCategoryDialog(new TitleInputDialog.ITitleInputListener() {
                                @Override
                                public void onTitleEntered(String title) {
                                    if (FavoritesAccess.getManager(getActivity()).addNewCustomCategory(title)) {
                                        move(mode, checkedElements, title);
                                    }
                                }
                            });
                        } else {
                            move(mode, checkedElements, selectedItem.getName());
                        }
                    }
                });
                dialog.selectItem(FavoritesAccess.getCategoriesToSelect(getActivity(), mFavoriteCategory));
                result = true;
            } else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_save) {

                ((DetailListTabActivity) getActivity()).saveObjectsOffline(checkedElements);
                // Offline saving is handed to the host activity; the mode closes right away
                // without waiting for it.
                mode.finish();
                result = true;
            } else if (item.getItemId() == R.id.detaillisttabactivity_actionmode_discard) {

                // Only the MYCONTENT and MYTRACKS categories ask for confirmation; for other
                // categories, or when the name maps to no category, the deletion starts
                // immediately.
                FavoriteCategory category = FavoritesAccess.getCategoryByName(getActivity(), mFavoriteCategory);
                if (category != null && (category.equals(FavoriteCategory.MYCONTENT) || category.equals(FavoriteCategory.MYTRACKS))) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    // The plural message is used when more than one element is checked: three
                    // checked elements pick Wollen_Sie_die_Objekte_wirklich_loeschen_, one picks
                    // the singular resource.
                    adb.setMessage(checkedElements.size() > 1 ? R.string.Wollen_Sie_die_Objekte_wirklich_loeschen_ : R.string.Wollen_Sie_das_Objekt_wirklich_loeschen_)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Ja), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    deleteElements(checkedElements);
                                    mode.finish();
                                }
                            });
                    adb.setNegativeButton(getString(R.string.Nein), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog aDialog = adb.create();
                    aDialog.show();

                } else {
                    deleteElements(checkedElements);
                    mode.finish();
                }
                result = true;
            } else {
                // Any unknown item simply closes the mode and reports false.
                mode.finish();
            }
        }

        return result;
    }

    private void deleteElements(final List<TourOrPoi> checkedElements) {
        // The activity is captured now, before the asynchronous work runs, so the callbacks never
        // depend on getActivity, which returns null once the fragment is detached.
        final DetailListTabActivity activity = ((DetailListTabActivity) DetailListFragment.this.getActivity());
        final FavoritesAccess.IDeleteElementsListener listener = new FavoritesAccess.IDeleteElementsListener() {
            @Override
            public void onElementsDeleted() {
                // Both callbacks touch the UI only while the activity reports itself active, so a
                // result that arrives after the screen has gone is dropped.
                if (activity.isActive()) {
                    // On success the deleted elements leave the container, and an empty list
                    // closes the activity through its dialog.
                    activity.getObjectContainer().removeAll(checkedElements);
                    if (mAdapter.getEnabledItemCount() == 0) {
                        activity.showEmptyListDialogAndCloseActivity();
                    }
                }
            }

            @Override
            public void onDeletionFailed(int messageResId) {
                if (activity.isActive()) {
                    activity.createAndShowDialog(messageResId);
                }
            }
        };

        // The deletion runs through Action.executeAsynchronous with the current category as its
        // source, and the listener reports the outcome.
        Action.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                FavoritesAccess.deleteElements(activity, checkedElements, mFavoriteCategory, listener);
            }
        });
    }



    /**
     * The acceptor refuses any title that names an existing category, so duplicate lists cannot be
     * created; only an accepted title reaches the listener.
     */
    private void showNewCategoryDialog(TitleInputDialog.ITitleInputListener listener) {
        TitleInputDialog.create(getActivity(), listener)
            .setTitleAcceptor(new TitleInputDialog.ITitleInputAcceptor() {
                @Override
                public boolean acceptTitle(String title) {
                    return !FavoritesAccess.getManager(getActivity()).hasCategory(title);
                }
            })
            .setCaption(R.string.Neue_Liste)
            .setConfirmCaption(R.string.Erstellen)
            .show();
    }

    private void copy(ActionMode mode, List<TourOrPoi> elements, String categoryName) {
        // Copied elements also stay in this list, so only the mode is closed here.
        FavoritesAccess.copyElements(getActivity(), elements, categoryName);
        mode.finish();

        // RESULT_OK with FORCE_REFRESH tells whoever started this activity that lists have
        // changed.
        Intent result = new Intent();
        result.putExtra("FORCE_REFRESH", true);
        getActivity().setResult(Activity.RESULT_OK, result);
    }

    private void move(ActionMode mode, List<TourOrPoi> elements, String categoryName) {

        // Elements leave the container only when the move reports success; the mode is closed and
        // the refresh result is set in both cases.
        if (FavoritesAccess.moveElements(getActivity(), elements, mFavoriteCategory, categoryName)) {
            ((DetailListTabActivity) getActivity()).getObjectContainer().removeAll(elements);
        }
        mode.finish();

        Intent result = new Intent();
        result.putExtra("FORCE_REFRESH", true);
        getActivity().setResult(Activity.RESULT_OK, result);
    }


    /**
     * Scans every adapter position in order, so the returned list follows the displayed order; the
     * checked state is read from each TourOrPoi itself and not from the list view.
     */
    private List<TourOrPoi> getCheckedItems() {
        List<TourOrPoi> result = new ArrayList<TourOrPoi>();
        TourOrPoi top = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            top = (TourOrPoi) mAdapter.getItem(i);
            if (top.isCheckedInListView()) {
                result.add(top);
            }
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether by finish or by the back key; the guard makes sure
        // this can only turn checkbox mode off.
        if (mCheckBoxModeEnabled) {
            this.toggleCheckBoxMode();
        }
    }


    @Override
    public void onDetailListElementAdded(Collection<? extends TourOrPoi> newElements, TourOrPoi added) {
        // Wraps the single element so that all adds share one code path.
        List<TourOrPoi> wrapper = new ArrayList<TourOrPoi>();
        wrapper.add(added);
        onDetailListElementsAdded(newElements, wrapper);
    }

    @Override
    public void onDetailListElementsAdded(Collection<? extends TourOrPoi> newElements, Collection<? extends TourOrPoi> added) {
        TourOrPoi focusedElement = null;
        int top = 0;


        // The anchor is captured only on a resumed, non-empty list; any failure is printed and
        // leaves no anchor, with an offset of 0.
        if (this.isResumed() && this.getListView() != null && this.mAdapter.getCount() > 0) {
            try {
                focusedElement = (TourOrPoi) mAdapter.getItem(this.getListView().getFirstVisiblePosition());

                View v = this.getListView().getChildAt(0);
                top = (v == null) ? 0 : v.getTop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Duplicates are not filtered here; the added elements are appended and then sorted with
        // the rest.
        mSortedElements.addAll(added);

        Comparator<TourOrPoi> comparator = mTabType.getComparator();

        if (comparator != null) {
            // Collections.sort throws IllegalArgumentException when a comparator breaks its
            // contract; the list already holds the new elements at that point.
            try {
                Collections.sort(mSortedElements, comparator);
            } catch (IllegalArgumentException e) {
                StringBuilder sb;
                String message = e.getMessage();
                if (message == null) {
                    message = "Error occured while sorting!";
                }
                // For the distance tab the message is extended with the list size and the
                // coordinates of at most the first 50 elements, then rethrown with the tab type
                // appended.
                if (mTabType == DetailListTabType.DISTANCE) {
                    sb = new StringBuilder(message).append("\n").append(mSortedElements.size());
                    for (int i = 0; i < 50 && i < mSortedElements.size(); i++) {
                        sb.append(" ").append(mSortedElements.get(i).getLatitude());
                        sb.append(",").append(mSortedElements.get(i).getLongitude());
                    }
                    sb.append("\n");
                    message = sb.toString();
                }
                throw new IllegalArgumentException(message + "Type of tab: " + mTabType.name());
            }
        }


        // Handing mSortedElements back to the adapter also replaces any search result that was
        // being shown.
        this.mAdapter.setElements(mSortedElements);


        // Rebuilt after sorting, so the index is computed from the final order.
        this.mAdapter.initializeSectionIndexer(mTabType);

        Log.e(this.getClass(), mTabType + ": Adding "
                + added.size() + " elements to the fragmentlist. whole size is now : "
                + mSortedElements.size());

        // When not resumed, no refresh is posted and onResume's notifyDataSetChanged catches up
        // later.
        if (this.isResumed() && this.getListView() != null) {
            final TourOrPoi focused = focusedElement;
            final int topSel = top;
            // use 'post' to ensure the notification is performed
            // in the UI thread and when the current layout has been computed
            this.getListView().post(new Runnable() {

                @Override
                public void run() {
                    DetailListFragment.this.mAdapter.notifyDataSetChanged();

                    if (focused != null) {
                        // The anchor's new index comes from the adapter after the refresh, so
                        // sorting may have moved it anywhere.
                        DetailListFragment.this.getListView().setSelectionFromTop(DetailListFragment.this.mAdapter.indexOf(focused), topSel);
                    }
                }
            });
        }


    }

    @Override
    public void onDetailListElementRemoved(Collection<? extends TourOrPoi> newElements, TourOrPoi removed) {
        // Wraps the single element so that every removal goes through onDetailListElementsRemoved.
        List<TourOrPoi> toRemove = new ArrayList<TourOrPoi>();
        toRemove.add(removed);
        onDetailListElementsRemoved(newElements, toRemove);
    }

    @Override
    public void onDetailListSearchResult(Collection<? extends TourOrPoi> searchedElements) {

        // Sorted into a new list, so mSortedElements keeps the full set while the search result is
        // on screen; the scroll position is not kept.
        List<TourOrPoi> elements = new ArrayList<TourOrPoi>(searchedElements);

        Comparator<TourOrPoi> comparator = mTabType.getComparator();

        if (comparator != null) {
            Collections.sort(elements, comparator);
        }

        this.mAdapter.setElements(elements);

        this.mAdapter.initializeSectionIndexer(mTabType);

        if (this.isResumed() && this.getListView() != null) {
            // use 'post' to ensure the notification is performed
            // in the UI thread and when the current layout has been computed
            this.getListView().post(new Runnable() {

                @Override
                public void run() {
                    DetailListFragment.this.mAdapter.notifyDataSetChanged();

                }
            });
        }
    }

    @Override
    public void onDetailListSearchResultCleared(Collection<? extends TourOrPoi> newElements) {
        // An empty add re-sorts, gives mSortedElements back to the adapter, rebuilds the index and
        // restores the scroll anchor, which brings back the full list.
        this.onDetailListElementsAdded(newElements, new ArrayList<TourOrPoi>());

    }

    @Override
    public void onDetailListElementsRemoved(Collection<? extends TourOrPoi> newElements, Collection<? extends TourOrPoi> removed) {
        // removeAll drops every element equal to any removed one, then the index is rebuilt from
        // what is left.
        mSortedElements.removeAll(removed);

        this.mAdapter.initializeSectionIndexer(mTabType);

        if (this.isResumed() && this.getListView() != null) {
            // use 'post' to ensure the notification is performed
            // in the UI thread and when the current layout has been computed
            this.getListView().post(new Runnable() {

                @Override
                public void run() {
                    DetailListFragment.this.mAdapter.notifyDataSetChanged();

                }
            });

        }

    }

    @Override
    public void onDetailListElementsCleared() {
        // Empties the list the adapter was built around; the refresh is posted only while resumed.
        mSortedElements.clear();

        if (this.isResumed() && this.getListView() != null) {
            // use 'post' to ensure the notification is performed
            // in the UI thread and when the current layout has been computed
            this.getListView().post(new Runnable() {

                @Override
                public void run() {
                    DetailListFragment.this.mAdapter.notifyDataSetChanged();

                }
            });
        }

    }

    @Override
    public void onCategoryObjectsLoaded(List<Category> categories, TreeType treeType) {
        // nothing to do here
    }
}
