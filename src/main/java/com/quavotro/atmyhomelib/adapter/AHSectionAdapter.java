/*
 * Merges several option adapters into one list in which each section gives a header row followed
 * by its adapter's rows. Every positional method walks the sections in order and subtracts each
 * section's size, its items plus one header, until the position falls inside a section; there 0
 * means the header and any other value is the child position plus one. Headers use view type 0,
 * and each section's child types are shifted past the types of earlier sections. Subclasses supply
 * only the header view.
 */
package com.quavotro.atmyhomelib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class AHSectionAdapter extends BaseAdapter {
	/**
	 * Header rows always report this view type, and child types start at 1.
	 */
	private static int TYPE_SECTION_HEADER = 0;

	private List<Section> sections = new ArrayList<Section>();

	public List<Section> sections() {
		return sections;
	}

	/**
	 * An existing section with the same caption is removed first and the new one is appended, so
	 * replacing a section moves it to the end.
	 */
	public void addSection(String caption, AHOptionAdapter adapter) {
		ListIterator<Section> it = sections.listIterator();
		Boolean exist = false;
		
		while (it.hasNext()) {
			if (it.next().caption.compareTo(caption) == 0) {

				exist = true;
				break;
			}
		}
		if (exist) {
			it.remove();
		}
		sections.add(new Section(caption, adapter));
	}
	
	public void removeSection(String caption) {
		ListIterator<Section> it = sections.listIterator();
		Boolean exist = false;
		while (it.hasNext()) {
			if (it.next().caption.compareTo(caption) == 0) {
				exist = true;
				break;
			}
		}
		if (exist) {
			it.remove();
		}
	}

	public Object getItem(int i) {

		for (Section section : this.sections) {
			// For a header row the Section object itself is returned.
			if (i == 0)
				return section;
			// With section A of 2 items and B of 3, position 0 is header A, 1–2 are A's items 0–1,
			// 3 is header B and 4–6 are B's items 0–2; position 5 loses A's size of 3 to become 2,
			// which is B's item 1.
			int size = section.adapter.getCount() + 1;
			if (i < size)
				return section.adapter.getItem(i - 1);

			// otherwise jump into next section
			i -= size;
		}
		// Positions past the last section give null.
		return null;
	}

	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Section section : this.sections)
			total += section.adapter.getCount() + 1;
		return total;
	}

	public int getViewTypeCount() {
		// assume that header counts as one more view type
		int total = 1;
		for (Section section : this.sections)
			total += section.adapter.getViewTypeCount();
		return total;
	}

	public int getItemViewType(int position) {
		// With two sections of one child type each, headers are type 0, the first section's rows
		// type 1 and the second's type 2, which matches a view type count of 3.
		int typeOffset = TYPE_SECTION_HEADER + 1; // start counting from value
													// after header
		for (Section section : this.sections) {
			if (position == 0)
				return TYPE_SECTION_HEADER;
			int size = section.adapter.getCount() + 1;

			if (position < size)
				return typeOffset + section.adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		// Header rows are disabled so they cannot be clicked; the -1 returned past the end counts
		// as enabled.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Section section : this.sections) {
			if (position == 0)
				return getHeaderView(section.caption, sectionnum, convertView,
						parent);
			int size = section.adapter.getCount() + 1;

			if (position < size)
				return section.adapter.getView(position - 1, convertView,
						parent);

			// otherwise jump into next section
			position -= size;
			// Counts the sections passed so that getHeaderView receives the header's index.
			sectionnum++;
		}
		return null;
	}

	/**
	 * Gives the caption of the section that owns an item row; header rows and positions past the
	 * end give null.
	 */
	public String getSection(int position) {
		String text = null;
		
		for (Section section : this.sections) {
			if (position == 0)
				break;

			int size = section.adapter.getCount() + 1;
			if (position < size) {
				text = section.caption;
				break;
			}

			// otherwise jump into next section
			position -= size;

		}
		return text;
	}


	public long getItemId(int position) {
		for (Section section : this.sections) {
			// Header rows get id 0.
			if (position == 0)
				return position;
			
			int size = section.adapter.getCount() + 1;
			 if (position < size)
				return section.adapter.getItemId(position-1);

			// otherwise jump into next section
			position -= size;
		}
		// Positions past the last section give -1.
		return -1;
	}

	protected abstract View getHeaderView(String caption, int index,
			View convertView, ViewGroup parent);

	/**
	 * Pairs a header caption with the adapter that supplies the rows below it.
	 */
	public class Section {
		String caption;
		AHOptionAdapter adapter;

		public String caption() {
			return caption;
		}

		public AHOptionAdapter adapter() {
			return adapter;
		}

		Section(String caption, AHOptionAdapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}
}
