package com.quavotro.atmyhomelib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavotro.atmyhomelib.model.AHObjectEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A class for creating a custom adapter with marker for a section between items.
 * To create a custom adapter you should derive this class, init the class calling its constructor.
 * and overriding a getHeaderView method for building a header view.
 *
 * @see getHeaderView(String caption, int index, View convertView, ViewGroup parent)
 * @see getView(int position, View convertView, ViewGroup parent)
 *
 */
public abstract class AHSectionedAdapter extends BaseAdapter {
	/**
	 * An class storing for each section a caption and a related adapter.
	 */
	public class Section {		
		String caption;
		AHValueAdapter adapter;
		
		/**
		 * Returns section caption.
		 * @return The caption.
		 */
		public String caption() {
			return caption;
		}
		
		/**
		 * Returns section adapter. This is where values for the section are stored.
		 * @return The adapter.
		 */
		public AHValueAdapter adapter() {
			return adapter;
		}
		
		/**
		 * Default constructor initializing section fields.
		 * 
		 * @param caption Section caption.
		 * @param adapter Adapter for the section.
		 */
		Section(String caption, AHValueAdapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}
	private static int TYPE_SECTION_HEADER = 0;
	
	private List<Section> sections = new ArrayList<Section>();
	
	
	/**
	 * Returns a list of adapter sections.
	 * 
	 * @return The list.
	 */
	public List<Section> sections() {
		// The live list is returned; changing it alters the rows without notifying the list.
		return sections;
	}
	
	/**
	 * Insert an item from a specified position.
	 * 
	 * @param item Entity to insert.
	 * @param position Insertion position.
	 */
	public void insert(Object item, int position) {
		
		// Here position is an index inside a section, not a flat row. Each section accepts 0 up to
		// its item count, and the rest carries on to the next section. With sections of 2 and 3
		// items, position 4 becomes index 1 of the second section. Non-entity items and positions
		// past the end are ignored.
		if (item instanceof AHObjectEntity) {
			AHObjectEntity ob = (AHObjectEntity) item;		
			for (Section section : sections) {
				int size = section.adapter.getCount() + 1;
				if (position < size) {
					section.adapter.insertItem(ob, position);					
					return;
				}
				position -= size;
			}
		}
		
	}
	
	/**
	 * Remove an entity from the first section containing it.
	 * @param item Object to be removed.
	 */
	public void remove(Object item) {
		// Relies on the child adapter's remove, so only the first matching section loses the item.
		for (Section section : sections) {
			if (section.adapter.removeItem(item)) {
				break;
			}
		}
		
	}
	
	/**
	 * Check if an item at a given position is the first of list in case of sectioned adapter
	 * @param pos Position of adapter.
	 * @return TRUE if is the first of list, FALSE otherwise.
	 */
	public boolean isFirstInSection(int pos) {
	
		if (sections.size()==0) return false;
		
		int secNumber = 0;
		int index = 1;
		int boundary = sections.get(0).adapter.getCount()+1;
		
		// secNumber ends as the flat index of the header before pos, so true means pos is the row
		// right after a header. With sections of 2 and 3 items, positions 1 and 4 give true.
		// Positions well beyond the last row read past the section list and throw.
		while (pos > boundary){
			secNumber = boundary;
			boundary += sections.get(index).adapter.getCount()+1;
			index++;
		}		
		
		return (secNumber + 1 == pos);
	}
	
	/**
	 * Return section number of the given view item.
	 * @param item The view item.
	 * @return The section index.
	 */
	public int getSectionFromView(View item) {
		// Gives -1 when the view has no Integer tag, the same value headers are tagged with.
		int pos=-1;
		if (item != null && item.getTag() != null && item.getTag() instanceof Integer)
			pos = (Integer) item.getTag();
		return pos;
	}
	
	 /**
	  * Add section to the adapter. If section with such name exist
	  * it is overwritten.
	  * 
	  * @param caption Section caption.
	  * @param adapter Related adapter.
	  */
	public void addSection(String caption, AHValueAdapter adapter) {
		
		// A replaced section is removed and the new one appended at the end, so its place in the
		// list changes. A null caption makes compareTo throw once any section exists.
		ListIterator<Section> it = sections.listIterator();
		Boolean exist = false;
		while (it.hasNext()) {
			if (it.next().caption.compareTo(caption) == 0) {
				exist = true;
				break;
			}
		}
		
		if (exist)
			it.remove();
		
		sections.add(new Section(caption, adapter));
	}
	
	/**
	 * Returns object list in a specified section.
	 * @param section Zero-based index of the section.
	 * @return The Entity list
	 */
	public List<AHObjectEntity> getValuesForSection(int section){
		// Negative indexes are not checked and make get throw. Only entity items are copied.
		if (sections.size() <= section){
			return null;
		}
		else{
			List<AHObjectEntity> ls = new ArrayList<AHObjectEntity>();			
			for (int i = 0; i < sections.get(section).adapter.getCount(); i++){
				if (sections.get(section).adapter.getItem(i) instanceof AHObjectEntity){
					ls.add((AHObjectEntity)sections.get(section).adapter.getItem(i));
				}
			}
			return ls;
		}
	}
	
	/**
	 * Returns sections count.
	 * 
	 * @return Number of sections.
	 */
	public int sectionsCount(){
		return sections.size();
	}
	
	/**
	 * Get all values inserted in the adapter.
	 * @return The list of all plant values.
	 */
	public List<AHObjectEntity> getValues(){		
		List<AHObjectEntity> ls = new ArrayList<AHObjectEntity>();			
		
		for (Section section : sections){
			for (int i = 0; i < section.adapter.getCount(); i++){
				if (section.adapter.getItem(i) instanceof AHObjectEntity){
					ls.add((AHObjectEntity)section.adapter.getItem(i));
				}
			}
		}
		return ls;
	}
	
	/**
	 * Removes a section from adapter. 
	 * @param caption Caption of the section to remove.
	 */
	public void removeSection(String caption) {
		ListIterator<Section> it = sections.listIterator();
		Boolean exist = false;
		while (it.hasNext()) {
			if (it.next().caption.compareTo(caption) == 0) {
				exist = true;
				break;
			}
		}
		
		if (exist)
			it.remove();
	}
	
	public Object getItem(int position) {
		for (Section section : sections) {
			// A header row returns its Section object rather than a value.
			if (position == 0) return section;
			int size = section.adapter.getCount() + 1;
			if (position < size) return section.adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}
	
	/**
	 * Return a reference to a child adapter for view item at specified position
	 * @param position Position of the view item in list.
	 * @return The reference to adapter.
	 */
	public AHValueAdapter getChildAdapter(int position){
		
		// Stays null for header rows and for positions past the end.
		AHValueAdapter adapter = null;
		
		for (Section section : sections) {
			if (position == 0) break;
			
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				adapter = section.adapter;
				break;
			}
			position -= size;
		}
		
		return adapter;
	}

	/**
	 * Flat layout: each section takes one header row followed by its items. With sections of 2 and
	 * 3 items the rows are 0 header A, 1–2 items, 3 header B and 4–6 items, so the total is 7.
	 * Every position method walks the sections this same way and must stay in step with this
	 * count.
	 */
	public int getCount() {
		int total = 0;
		for (Section section : sections)
			total += section.adapter.getCount() + 1; // Add number of elements in section adding 1 for header
		
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1; // Views for headers
		for (Section section : sections)
			total += section.adapter.getViewTypeCount(); // Add number of types in all the sections' adapters

		return total;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is kept for headers. Each section's own types are shifted past the header type
		// and past all earlier sections' types. With two sections of 2 and 3 types, the second
		// section's type 0 becomes 3. This keeps every result below getViewTypeCount.
		int typeOffset = TYPE_SECTION_HEADER + 1; // Start counting from here
		for (Section section : sections) {
			if (position == 0) return TYPE_SECTION_HEADER;
			
			int size = section.adapter.getCount() + 1;
			if (position < size) return typeOffset + section.adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	
	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Section section : sections) {
			if (position == 0) {
				View sectionView = getHeaderView(section.caption, sectionnum, convertView, parent);
				// Headers are tagged -1 and item rows with their section index. getSectionFromView
				// reads this tag back, and it replaces any tag the child adapter set on the row.
				sectionView.setTag(new Integer(-1));
				return sectionView;				
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				// convertView is passed on unchanged. The list only recycles a view into a row of
				// the same view type, which is why types are offset per section.
				View child = section.adapter.getView(position - 1, convertView, parent);	
				child.setTag(new Integer(sectionnum));				
				return child;
			}
								
			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
		
	}
	
	
	/**
	 * Get section for given position.
	 * @param position Position of the object.
	 * @return Section caption.
	 */
	public String getSection(int position) {
		for (Section section : sections) {
			// Header rows and positions past the end give null.
			if (position == 0) return null;
			
			int size = section.adapter.getCount() + 1;
			if (position < size) return section.caption;
	
			// otherwise jump into next section
			position -= size;
		}
		return null;
		
	}
	
	@Override
	public long getItemId(int position) {
		for (Section section : sections) {
			// A header row's id is 0, since position is 0 there; past the end the id is -1.
			if (position == 0) return  position;
			int size = section.adapter.getCount()+ 1;
			if (position < size) return section.adapter.getItemId(position-1);
			position -= size;
		}
		return -1;
	}
	

	
	/**
	 * Override this method to determine how to print section title headers.
	 * @param caption Section caption.
	 * @param section Zero-based partition index.
	 * @param convertView The view convertor.
	 * @param parent View parent.
	 * @return The view instance object.
	 */
	protected abstract View getHeaderView(String caption, int section, View convertView, ViewGroup parent);

	
}
