/*
 * Turns a list of TourOrPoi into list rows, optionally grouped into sections, with a fast-scroll
 * index. setElements and the enable calls only store configuration. buildRows, run from
 * notifyDataSetChanged, derives mRows, the parallel mRowSections and the index, and the count,
 * item and check queries read those derived lists. After changing the elements or sections,
 * callers need notifyDataSetChanged before the rows reflect the change. Row views are built in
 * code and reused through a tag that holds their child views.
 */
package de.mirorix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.FavoritesAccess;
import de.mirorix.fragments.IDetailListFragment.DetailListTabType;
import de.mirorix.objects.DetailedTourOrPoiType;
import de.mirorix.objects.TourOrPoi;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a detail list, grouped under section headings when sections are enabled.
 */
public class DetailListAdapter extends BaseAdapter implements SectionIndexer {

	private final Context mContext;
	private List<TourOrPoi> mElements;
	/**
	 * An EnumSet iterates in declaration order, which fixes both the order of the sections and
	 * which section claims an element.
	 */
	private final EnumSet<SectionType> mEnabledSections = EnumSet.noneOf(SectionType.class);
	private final List<TourOrPoi> mRows = new ArrayList<TourOrPoi>();
	/**
	 * Parallel to mRows: entry i is the section of row i. It stays empty when no sections are
	 * enabled, and getView uses that to skip headers.
	 */
	private final List<SectionType> mRowSections = new ArrayList<SectionType>();
	private boolean mLongTitles;
	private boolean mSnowreport;
	private boolean mCheckBoxMode;
	private DetailListTabType mIndexType;
	private String[] mIndexSections = new String[0];
	/**
	 * mIndexPositions[k] is the first row of index section k, whose label is mIndexSections[k].
	 */
	private final List<Integer> mIndexPositions = new ArrayList<Integer>();

	public DetailListAdapter(Context context, List<TourOrPoi> elements) {
		mContext = context;
		mElements = elements;
	}

	public void enableSection(SectionType section) {
		mEnabledSections.add(section);
	}

	public void enableLongTitles() {
		mLongTitles = true;
	}

	public void setSkiresortAsSnowreport(boolean snowreport) {
		mSnowreport = snowreport;
	}

	public boolean showsSkiresortsAsSnowreport() {
		return mSnowreport;
	}

	/**
	 * Switching the mode clears all checks.
	 */
	public void setCheckBoxModeEnabled(boolean enabled) {
		mCheckBoxMode = enabled;
		// Clears checks only on the rows currently built, and does not refresh the views itself.
		for (TourOrPoi element : mRows) {
			element.setCheckedInListView(false);
		}
	}

	public void setElements(List<TourOrPoi> elements) {
		mElements = elements;
	}

	/**
	 * The index (fast scroll sections) follows the section headings, or the first letters on the
	 * alphabet tab; it is built with the rows.
	 */
	public void initializeSectionIndexer(DetailListTabType tabType) {
		mIndexType = tabType;
	}

	/**
	 * @return the number of elements the list shows, counted on the current elements
	 */
	public int getEnabledItemCount() {
		// Counts on mElements, not mRows, so the result holds even before buildRows has run. With
		// sections enabled, elements that no enabled section takes are left out.
		if (mEnabledSections.isEmpty()) {
			return mElements.size();
		}
		FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(mContext);
		int count = 0;
		for (TourOrPoi element : mElements) {
			if (sectionOf(element, manager) != null) {
				count++;
			}
		}
		return count;
	}

	/**
	 * True for an empty list, since no row is unchecked.
	 */
	public boolean allItemsChecked() {
		for (TourOrPoi element : mRows) {
			if (!element.isCheckedInListView()) {
				return false;
			}
		}
		return true;
	}

	public boolean hasCheckedItem() {
		for (TourOrPoi element : mRows) {
			if (element.isCheckedInListView()) {
				return true;
			}
		}
		return false;
	}

	public void selectAll(boolean checked) {
		for (TourOrPoi element : mRows) {
			element.setCheckedInListView(checked);
		}
		notifyDataSetChanged();
	}

	public int indexOf(TourOrPoi element) {
		// Position among the built rows, or -1 when the element is not shown.
		return mRows.indexOf(element);
	}

	@Override
	public void notifyDataSetChanged() {
		// Rows are rebuilt before the views are notified, so getCount and getView already see the
		// new rows.
		buildRows();
		super.notifyDataSetChanged();
	}

	private SectionType sectionOf(TourOrPoi element, FavoritesAccess.IFavoritesManager manager) {
		// The first enabled section in declaration order wins. Null means no section takes the
		// element, and such elements get no row.
		for (SectionType section : mEnabledSections) {
			if (section.contains(element, manager)) {
				return section;
			}
		}
		return null;
	}

	private void buildRows() {
		mRows.clear();
		mRowSections.clear();
		if (mEnabledSections.isEmpty()) {
			mRows.addAll(mElements);
		} else {
			FavoritesAccess.IFavoritesManager manager = FavoritesAccess.getManager(mContext);
			// Sections form the outer loop, so each section's rows stay together and keep the
			// element order within it. Each element lands in at most one section because sectionOf
			// returns a single section.
			for (SectionType section : mEnabledSections) {
				for (TourOrPoi element : mElements) {
					if (sectionOf(element, manager) == section) {
						mRows.add(element);
						mRowSections.add(section);
					}
				}
			}
		}

		List<String> sections = new ArrayList<String>();
		mIndexPositions.clear();
		for (int i = 0; i < mRows.size(); i++) {
			String label = null;
			// Section captions take precedence. First letters are used only without sections and
			// on the alphabet tab; in other cases no index is built.
			if (!mRowSections.isEmpty()) {
				label = mContext.getString(mRowSections.get(i).getCaptionResId());
			} else if (mIndexType == DetailListTabType.ALPHABET && !TextUtils.isEmpty(mRows.get(i).getTitle())) {
				// Titles "Alm", "Arber", "Berg" give labels A, A, B and so index sections A at 0
				// and B at 2. A new section starts only when the label differs from the one before
				// it.
				label = mRows.get(i).getTitle().substring(0, 1).toUpperCase(Locale.GERMAN);
			}
			if (label != null && (sections.isEmpty() || !label.equals(sections.get(sections.size() - 1)))) {
				sections.add(label);
				mIndexPositions.add(i);
			}
		}
		mIndexSections = sections.toArray(new String[sections.size()]);
	}

	@Override
	public Object[] getSections() {
		return mIndexSections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mIndexPositions.isEmpty()) {
			return 0;
		}
		// Out-of-range sections are clamped, so a request maps to the first or the last section.
		return mIndexPositions.get(Math.max(0, Math.min(section, mIndexPositions.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Linear scan for the last section starting at or before the position: with starts {0, 2,
		// 5}, position 3 gives section 1.
		while (section + 1 < mIndexPositions.size() && mIndexPositions.get(section + 1) <= position) {
			section++;
		}
		return section;
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as id, so ids change whenever the rows are rebuilt.
		return position;
	}

	private static class RowViews {
		TextView header;
		CheckBox checkBox;
		TextView title;
		TextView info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViews views;
		if (convertView == null) {
			convertView = createRow();
		}
		// Every row comes from createRow, which stores this RowViews tag.
		views = (RowViews) convertView.getTag();
		final TourOrPoi element = mRows.get(position);

		SectionType section = mRowSections.isEmpty() ? null : mRowSections.get(position);
		// A header shows only on the first row of each run of one section, found by comparing with
		// the row above.
		boolean firstOfSection = section != null && (position == 0 || mRowSections.get(position - 1) != section);
		views.header.setVisibility(firstOfSection ? View.VISIBLE : View.GONE);
		if (firstOfSection) {
			views.header.setText(section.getCaptionResId());
		}

		views.checkBox.setVisibility(mCheckBoxMode ? View.VISIBLE : View.GONE);
		// The old listener is removed before setChecked, so a recycled row does not write the new
		// state into the element it showed before.
		views.checkBox.setOnCheckedChangeListener(null);
		views.checkBox.setChecked(element.isCheckedInListView());
		views.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				element.setCheckedInListView(isChecked);
			}
		});

		views.title.setText(element.getTitle());
		views.title.setSingleLine(!mLongTitles);

		String info = null;
		// In snow report mode, ski resorts show snow data instead of the distance. Other rows show
		// the distance only when it is not negative.
		if (mSnowreport && element.isOfType(DetailedTourOrPoiType.skiresort) && element.getSkiresort() != null) {
			info = mContext.getString(R.string.Schneehoehe) + ": " + element.getSkiresort().getSnowDepth() + " cm";
			long lastSnowfall = element.getSkiresort().getLastSnowfall();
			// A last-snowfall time of 0 or less counts as unknown and is left out.
			if (lastSnowfall > 0) {
				info += ", " + mContext.getString(R.string.Letzter_Schneefall) + ": "
						+ DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(lastSnowfall));
			}
		} else if (element.getDistance() >= 0) {
			info = element.getDistanceString();
		}
		views.info.setVisibility(info != null ? View.VISIBLE : View.GONE);
		views.info.setText(info);
		return convertView;
	}

	private View createRow() {
		RowViews views = new RowViews();
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.VERTICAL);

		views.header = new TextView(mContext);
		views.header.setTypeface(Typeface.DEFAULT_BOLD);
		views.header.setTextColor(Color.WHITE);
		views.header.setBackgroundColor(Color.GRAY);
		views.header.setPadding(12, 4, 12, 4);
		row.addView(views.header);

		LinearLayout line = new LinearLayout(mContext);
		line.setPadding(12, 12, 12, 12);
		views.checkBox = new CheckBox(mContext);
		// Not focusable, so a tap on the row still reaches the list's item click.
		views.checkBox.setFocusable(false);
		line.addView(views.checkBox);

		LinearLayout texts = new LinearLayout(mContext);
		texts.setOrientation(LinearLayout.VERTICAL);
		views.title = new TextView(mContext);
		views.title.setTextColor(Color.BLACK);
		views.title.setTextSize(17);
		// Single-line titles end in an ellipsis; getView lifts the single-line limit in long-title
		// mode.
		views.title.setEllipsize(TextUtils.TruncateAt.END);
		views.info = new TextView(mContext);
		views.info.setTextColor(Color.DKGRAY);
		texts.addView(views.title);
		texts.addView(views.info);
		line.addView(texts);
		row.addView(line);

		row.setTag(views);
		return row;
	}
}
