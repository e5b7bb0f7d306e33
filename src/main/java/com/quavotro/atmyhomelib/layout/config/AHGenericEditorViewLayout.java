/*
 * Builds one editor row per AHField inside the mFields container and ties each row to an
 * AHDeltaValue entry, so user edits are written straight back through the entry's typed setters.
 * onFinishInflate must run before inflateLayout, because it supplies the inflater and the
 * container. Choice rows open a list dialog through AHTextViewListener and createChooseDialog.
 * Those two pass state through mCurrentField and mSelectedView, which name the column to write and
 * the view to relabel. A tapped item in single mode goes to onFieldChanged, and the checked set in
 * multiple mode goes to onMultipleFieldChanged. Both write into mEntry, which each inflateLayout
 * call replaces.
 */
package com.quavotro.atmyhomelib.layout.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.config.AHObjectAHBaseConfig;
import com.quavotro.atmyhomelib.adapter.AHProveAdapter;
import com.quavotro.atmyhomelib.model.AHBoolDictionary;
import com.quavotro.atmyhomelib.model.AHChoiceType;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.util.AHConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the entity type carried by the entry. The OnClickListener implementation has an empty body.
 */
public class AHGenericEditorViewLayout<T extends AHEntity> extends RelativeLayout implements View.OnClickListener {
	/**
	 * Resource id of the platform's one-line list item layout.
	 */
	static final protected int RES_LABEL_ITEM = android.R.layout.simple_list_item_1;
	
	/**
	 * Replaced on every inflateLayout call. The toggle, check box and dialog callbacks read this
	 * field when they fire, so they write into the entry passed most recently, not necessarily the
	 * one their row was built for.
	 */
	protected AHObjectAHBaseConfig.AHDeltaValue<T> mEntry;
	protected LayoutInflater mInflater;
	/**
	 * Set by showChoice just before a dialog opens. The dialog callbacks read it for the column to
	 * write.
	 */
	public AHField mCurrentField;
	/**
	 * The EditText that opened the current dialog. The dialog callbacks overwrite its text with
	 * the chosen titles.
	 */
	public View mSelectedView;
	
	/**
	 * Looked up in onFinishInflate, so it stays null for a layout built in code and never inflated
	 * from XML.
	 */
	public ViewGroup mFields;
	/**
	 * Created on the constructing thread. Used to post list scrolls after the dialog marks items
	 * as checked.
	 */
	private Handler myHandler = new Handler();
	
	public AHGenericEditorViewLayout(Context context) {
		super(context);
	}

	public AHGenericEditorViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate () {
		// onFinishInflate only runs when this view is inflated from XML. That XML must contain
		// R.id.edit_fields.
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFields = (ViewGroup)findViewById(R.id.edit_fields);
	}
	
	/**
	 * Holds its own entry reference, captured when constructed. Later inflateLayout calls with
	 * another entry don't redirect edits from this row.
	 */
	public class AHTextWatcher implements TextWatcher
	{
		public String column;
		public AHObjectAHBaseConfig.AHDeltaValue<T> mEntry;
		
		public AHTextWatcher (AHObjectAHBaseConfig.AHDeltaValue<T> entry, String column) {
			mEntry = entry;
			this.column = column;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every change, so the entry always holds the full current text under the
			// column.
			mEntry.setAsString(column,s.toString());
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
	
		}
	}

	/**
	 * Maps a stored value to its display title by scanning chooseList as string dictionaries. For
	 * example, an entry with value "1" and title "Kitchen", given strValue "1", returns "Kitchen".
	 * With no match, strValue comes back unchanged. The list cast is unchecked, so the
	 * ClassCastException surfaces while iterating if the elements are another dictionary type. In
	 * that case the raw value is returned.
	 */
	private String updateValue(AHField field, String strValue) {
		try {
			@SuppressWarnings("unchecked")
			List<AHStringDictionary> stringList = (List<AHStringDictionary>)field.chooseList;
			for (AHStringDictionary dic : stringList)
				if (dic.getValue().compareTo(strValue) == 0)
					return dic.title;
		} catch (ClassCastException e) {
		}

		return strValue;
	}
	
	/**
	 * Builds the row for field.type, appends it to mFields and returns its input view. The return
	 * is an EditText, ToggleButton or CheckBox, or null for a type no case handles. The raw-typed
	 * entry becomes mEntry.
	 */
	public View inflateLayout (final AHField field, AHObjectAHBaseConfig.AHDeltaValue entry) {

		mEntry = entry;
		View fieldView = null;
		final String column = field.column;

		RelativeLayout rl = null;

		switch (field.type) {
		case TEXT_VIEW_SINGLE_CHOICE: 
			// The entry's own "icon" value wins. When displayedWhiteIcon gives -1, the field's
			// default icon is used instead.
			int iconId = AHConstants.displayedWhiteIcon(mEntry.getAsInt("icon"));
			if (iconId == -1)
				iconId = field.iconRes;
			
			// attachToRoot is false so the row takes layout params from mFields. The row is
			// appended explicitly at the end of the method.
			rl = (RelativeLayout)mInflater.inflate(R.layout.item_view_field, mFields,false);
			fieldView = (EditText)rl.findViewById(R.id.textViewContent);
			((EditText)fieldView).setKeyListener(null);
			
			// The key listener was removed so the text can't be typed. Both focus and click route
			// to this listener, which opens the single-choice dialog.
			AHTextViewListener list = new AHTextViewListener(getContext(), field, AHChoiceType.CHOICE_MODE_SINGLE);
			((EditText)fieldView).setOnFocusChangeListener(list);
			((EditText)fieldView).setOnClickListener(list);
			
			TextView tv = (TextView)rl.findViewById(R.id.textView); 
			if (field.titleRes > 0) {
				tv.setText(field.titleRes);
			}
			tv.setSingleLine(field.singleLine);
			
			// When the value is empty, the hint string is shown as text and also stored in the
			// entry, so the entry's value becomes the hint text. With no hint the text and entry
			// stay empty.
			String strValue = mEntry.getAsString(column);
			if ((strValue == null) || (strValue.length() == 0)) {
				if (field.hintRes > 0) {
					((EditText)fieldView).setText(getResources().getString(field.hintRes));
					mEntry.setAsString(column,getContext().getString(field.hintRes));
				}
			} else {
				// Stored values are shown by title, not by raw value.
				strValue = updateValue(field,strValue);
				((EditText)fieldView).setText(strValue);
			}
			
			// Draws the icon on the left with 10 pixels of padding. A -1 id from both sources
			// leaves no icon.
			if (iconId > -1) {
				Drawable dr = getResources().getDrawable(iconId);
				if (dr != null) {
					((EditText)fieldView).setCompoundDrawablePadding(10);
					((EditText)fieldView).setCompoundDrawablesWithIntrinsicBounds(dr,null,null,null);
				}
			}
			break;
			
		// Same row as single choice, except that the stored value is shown as-is, without
		// updateValue. Also, singleLine applies to the content view here rather than to the label.
		case TEXT_VIEW_MULTIPLE_CHOICE:
			rl = (RelativeLayout)mInflater.inflate(R.layout.item_view_field, mFields,false);
			fieldView = (EditText)rl.findViewById(R.id.textViewContent);
			((EditText)fieldView).setKeyListener(null);
			
			AHTextViewListener list1 = new AHTextViewListener(getContext(), field, AHChoiceType.CHOICE_MODE_MULTIPLE);
			
			((EditText)fieldView).setOnFocusChangeListener(list1);
			((EditText)fieldView).setOnClickListener(list1);
			
			TextView tv1 = (TextView)rl.findViewById(R.id.textView); 
			if (field.titleRes > 0) {
				tv1.setText(field.titleRes);
			}
			((EditText)fieldView).setSingleLine(field.singleLine);
			
			String strValue1 = mEntry.getAsString(column);
			if ((strValue1 == null) || (strValue1.length() == 0)) {
				if (field.hintRes > 0) {
					((EditText)fieldView).setText(field.hintRes);
					mEntry.setAsString(column,getContext().getString(field.hintRes));
				}
			} else {
				((EditText)fieldView).setText(strValue1);
			}
			break;
			
		// The listener built here is not attached, and both listeners are cleared. The row only
		// displays the value and opens no dialog.
		case TEXT_VIEW_NO_CHOICE:
			rl = (RelativeLayout)mInflater.inflate(R.layout.item_view_field, mFields,false);
			fieldView = (EditText)rl.findViewById(R.id.textViewContent);
			((EditText)fieldView).setKeyListener(null);
			
			new AHTextViewListener(getContext(), field, AHChoiceType.CHOICE_MODE_NONE);
			
			((EditText)fieldView).setOnFocusChangeListener(null);
			((EditText)fieldView).setOnClickListener(null);
			
			TextView tv2 = (TextView)rl.findViewById(R.id.textView); 
			if (field.titleRes > 0) {
				tv2.setText(field.titleRes);
			}
			tv2.setSingleLine(field.singleLine);
			
			String strValue2 = mEntry.getAsString(column);
			if ((strValue2 == null) || (strValue2.length() == 0)) {
				if (field.hintRes > 0) {
					((EditText)fieldView).setText(field.hintRes);
					mEntry.setAsString(column,getContext().getString(field.hintRes));
				}
			} else {
				((EditText)fieldView).setText(strValue2);
			}
			break;
			
		// Read-only display row with no listeners at all. Apart from that, empty values and hints
		// are handled like the choice rows.
		case TEXT_VIEW:
			rl = (RelativeLayout)mInflater.inflate(R.layout.item_view_field, mFields,false);
			fieldView = (EditText)rl.findViewById(R.id.textViewContent);
			((EditText)fieldView).setKeyListener(null);
			
			TextView tv3 = (TextView)rl.findViewById(R.id.textView); 
			if (field.titleRes > 0) {
				tv3.setText(field.titleRes);
			}
			((EditText)fieldView).setSingleLine(field.singleLine);
			
			String strValue3 = mEntry.getAsString(column);
			if ((strValue3 == null) || (strValue3.length() == 0)) {
				if (field.hintRes > 0) {
					((EditText)fieldView).setText(field.hintRes);
					mEntry.setAsString(column,getContext().getString(field.hintRes));
				}
			} else {
				((EditText)fieldView).setText(strValue3);
			}
			break;
			
		// The only row type the user can type into. Its edits reach the entry through
		// AHTextWatcher.
		case EDIT_TEXT :
			rl = (RelativeLayout)mInflater.inflate(R.layout.item_editor_field, mFields,false);
			fieldView = (EditText)rl.findViewById(R.id.editText);
			TextView tv4 = (TextView)rl.findViewById(R.id.textView); 
			if (field.titleRes > 0) {
				tv4.setText(field.titleRes);
			}

			tv4.setSingleLine(field.singleLine);
			
			String strValue4 = mEntry.getAsString(column);
			if ((strValue4 == null) || (strValue4.length() == 0)) {
				if (field.hintRes > 0) {
					((EditText)fieldView).setText(field.hintRes);
					mEntry.setAsString(column,getContext().getString(field.hintRes));
				}
			} else
				((EditText)fieldView).setText(strValue4);
			
			// The input type comes straight from the field, for example a number or password flag
			// set.
			int inputType = field.inputType;
			((EditText)fieldView).setInputType(inputType);
			
			// The text is set again after setInputType. An empty value is not set again, so the
			// view keeps the hint text that the entry also holds. The watcher is added last
			// so none of these setText calls write back into the entry.
			if ((strValue4 != null) && (strValue4.length() > 0))
				((EditText)fieldView).setText(strValue4);
			((EditText)fieldView).addTextChangedListener(new AHTextWatcher(mEntry,column));
			break;
			
		// The click handler writes the new checked state through mEntry as it stands at click
		// time.
		case TOGGLE_BUTTON :
			rl = (RelativeLayout)mInflater.inflate(R.layout.item_toggle_button, mFields,false);
			fieldView = (ToggleButton)rl.findViewById(R.id.toggleButton);
			TextView tv5 = (TextView)rl.findViewById(R.id.textView); 
			if (field.titleRes > 0) {
				tv5.setText(field.titleRes);
			}
			((ToggleButton)fieldView).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ToggleButton bt = (ToggleButton)v;
					if (bt.isChecked())
						mEntry.setAsBool(column,true);
					else
						mEntry.setAsBool(column,false);
				}
			});
			
			if (field.hintRes > 0) {
				((ToggleButton)fieldView).setHint(field.hintRes);
			}
			
			// The initial state is read from the entry argument. setChecked doesn't fire onClick,
			// so this doesn't write back.
			boolean bValue = entry.getAsBool(column);
			((ToggleButton)fieldView).setChecked(bValue);
			break;
			
		// The change listener is attached before setChecked. If the stored value is true, the
		// initial check therefore fires it and writes true back to the entry.
		case CHECK_BOX :
			rl = (RelativeLayout)mInflater.inflate(R.layout.item_check_box, mFields,false);
			fieldView = (CheckBox)rl.findViewById(R.id.checkBox);
			TextView tv6 = (TextView)rl.findViewById(R.id.textView); 
			if (field.titleRes > 0) {
				tv6.setText(field.titleRes);
			}
			((CheckBox)fieldView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mEntry.setAsBool(column,isChecked);
				}
			});
			
			boolean bValue1 = entry.getAsBool(column);
			((CheckBox)fieldView).setChecked(bValue1);
			break;
		}
		
		// Rows of unhandled types are never created, so nothing is added and null is returned.
		if (rl != null)
			mFields.addView(rl);

		return fieldView;
	}
	
	/**
	 * Opens the choice dialog for one field in the chosen choice mode. The context argument is not
	 * kept.
	 */
	public class AHTextViewListener implements View.OnFocusChangeListener, View.OnClickListener {
		private AHField mField;
		private AHChoiceType singleChoice;
		
		
		public AHTextViewListener(Context context, AHField field, AHChoiceType singleChoice) {
			mField = field;
			this.singleChoice = singleChoice;
		}

		/**
		 * The field and view are recorded before the list check, so they are updated even when the
		 * list is empty and no dialog opens.
		 */
		private void showChoice(View v) {
			mCurrentField = mField;
			mSelectedView = v;
			if ((mField.chooseList == null) || (mField.chooseList.size() == 0))
				return;
			createChooseDialog(mField.chooseList,mField.titleChooseListRes,singleChoice);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus)
				showChoice(v);
		}

		@Override
		public void onClick(View v) {
			showChoice(v);
		}
	}
	
	/**
	 * Shows a dialog listing the choices through AHProveAdapter. Single mode commits on an item
	 * tap and dismisses the dialog. Multiple mode commits only through the accept button. In none
	 * mode the dialog has no choice mode, no buttons and an item handler that does nothing.
	 */
	public void createChooseDialog (List<?extends AHDictionary> choices, int titleRes, final AHChoiceType singleChoice) {
		final ListAdapter adapter = new AHProveAdapter(getContext(),choices,singleChoice);
		
		final AlertDialog.Builder d = new AlertDialog.Builder(getContext());
		
		// A titleRes of -1 means no title. Otherwise the title is drawn in opaque white.
		if (titleRes != -1) {
			Spannable title = new SpannableString(getContext().getString(titleRes));
			title.setSpan(new ForegroundColorSpan(0xFFffffff), 0, title.length(), 0); 
			d.setTitle(title);
		}
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.select_dialog, null);
		d.setView(view);
		
		final ListView ls = (ListView)view.findViewById(R.id.selectListView);
		ls.setSmoothScrollbarEnabled(false);
		ls.setFastScrollEnabled(true);
		ls.setAdapter(adapter);
		
		// CHOICE_MODE_NONE leaves the ListView's choice mode unset.
		if (singleChoice == AHChoiceType.CHOICE_MODE_SINGLE)
			ls.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		else if (singleChoice == AHChoiceType.CHOICE_MODE_MULTIPLE)
			ls.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		d.setCancelable(true);
			
		// Only multiple mode gets accept and cancel buttons. Single mode is closed by a tap or by
		// cancelling.
		if (singleChoice == AHChoiceType.CHOICE_MODE_MULTIPLE) {
			d.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Joins the titles of checked positions in list order. For example, checked
					// "A" and "C" give "A, C", and nothing checked gives the None string.
					String str = new String();
					
					List<Object> objectList  = null;
					
					SparseBooleanArray ids = ls.getCheckedItemPositions();
					for (int i=0; i<adapter.getCount(); i++)
						if (ids.get(i)) {
							if (str.length() != 0)
								str = str + ", ";
							str = str + ((AHDictionary)adapter.getItem(i)).title;
							
							if (objectList == null)
								objectList = new ArrayList<Object>();
							objectList.add(adapter.getItem(i));
						}
					
					if (str.length() == 0)
						str = getResources().getString(R.string.None);
					
					// With some items checked, the values are handed to onMultipleFieldChanged.
					// With none checked, the column is cleared with an empty array whose type
					// follows the first adapter item. If that item is none of the three dictionary
					// types, the method returns and the view text is left unchanged.
					if (objectList != null)
						onMultipleFieldChanged (mCurrentField.column,objectList);
					else {
						Object object = adapter.getItem(0);
						
						try {
							AHStringDictionary dictionary = (AHStringDictionary)object;
							mEntry.setAsStringArray(mCurrentField.column,new ArrayList<String>());
							
						} catch (ClassCastException e) {
							try {
								AHIntDictionary dictionary = (AHIntDictionary)object;
								mEntry.setAsIntArray(mCurrentField.column,new ArrayList<Integer>());
							} catch (ClassCastException e1) {
								try {
									AHBoolDictionary dictionary = (AHBoolDictionary)object;
									mEntry.setAsBoolArray(mCurrentField.column,new ArrayList<Boolean>());
								} catch (ClassCastException e2) {
									return;
								}
							}
						}
					}
					
					// The field's text shows the joined titles, not the stored values.
					EditText sv = (EditText)mSelectedView;
					sv.setText(str);
				}
			});

			d.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}

		final AlertDialog dialog = d.create();
		// Pre-checks the items that match the entry's current value once the dialog is visible. In
		// single mode the loop stops at the first match, and it also stops at the first item that
		// is neither a string nor an int dictionary. In multiple mode every match is checked.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        	@Override
        	public void onShow(DialogInterface dialog) {
        		if (adapter != null) {
        			for (int i=0; i<adapter.getCount();i++) {
        				if (singleChoice == AHChoiceType.CHOICE_MODE_SINGLE) {
        					try {
	        					AHStringDictionary strDict = (AHStringDictionary)adapter.getItem(i);
	        					String current = mEntry.getAsString(mCurrentField.column);
	        					// A null stored string matches nothing, so no item is pre-checked.
	        					if (current != null && strDict.getValue().compareTo(current) == 0) {
	        						ls.setItemChecked(i,true);
	        						final int pos = i;
	        						// Each match drops any scroll still pending on myHandler. Only
	        						// the latest posted position runs, once the list has been laid
	        						// out.
	        						myHandler.removeCallbacksAndMessages(null);
	        						myHandler.post(new Runnable() {
	        							public void run() {
	        								ls.setSelection(pos);
	        							}
	        						});
	        						break;
	        					}
        					} catch (ClassCastException e) {
        						try {
        							AHIntDictionary intDict = (AHIntDictionary)adapter.getItem(i);
	        						// Int items are compared to the entry read as an int.
	        						if (intDict.value == mEntry.getAsInt(mCurrentField.column)) {
	        							ls.setItemChecked(i, true);
	        							final int pos = i;
	        							myHandler.removeCallbacksAndMessages(null);
		        						myHandler.post(new Runnable() {
		        							public void run() {
		        								ls.setSelection(pos);
		        							}
		        						});
	        							break;
	        						}
        						} catch (ClassCastException e1) {
        							break;
        						}
        					}
        					
        				} else if (singleChoice == AHChoiceType.CHOICE_MODE_MULTIPLE) {
        					try {
	        					AHStringDictionary strDict = (AHStringDictionary)adapter.getItem(i);
	        					List<String> list = mEntry.getAsStringArray(mCurrentField.column);
	        					if (list != null)
	        						for (String strs : list) {
		        						// The loop does not stop after a match, so the final
		        						// scroll goes to the last matched position.
		        						if (strs.compareTo(strDict.getValue()) == 0) {
		        							ls.setItemChecked(i,true);
		        							final int pos = i;
		        							myHandler.removeCallbacksAndMessages(null);
		            						myHandler.post(new Runnable() {
		            							public void run() {
		            								ls.setSelection(pos);
		            							}
		            						});
		        						}
	        						}
        					} catch (ClassCastException e) {
        						try {
        							AHIntDictionary intDict = (AHIntDictionary)adapter.getItem(i);
        							List<Integer> list = mEntry.getAsIntArray(mCurrentField.column);
        							if (list != null)
        								for (Integer inte : list) {
        									if (inte.intValue() == intDict.value) {
	        		        					ls.setItemChecked(i, true);
	        		        					final int pos = i;
	        		        					myHandler.removeCallbacksAndMessages(null);
	            		        				myHandler.post(new Runnable() {
	            		        					public void run() {
	            		        						ls.setSelection(pos);
	            		        					}
	            		        				});
        									}
        								}
        						} catch (ClassCastException e1) {
        							// An item that is neither a string nor an int dictionary ends
        							// the pre-check loop.
        							break;
        						}
        					}
        				}
        			}
        		}
        	}
		}); 
		
		
		// Item taps only act in single mode. In multiple mode the ListView itself toggles the
		// check state, which the accept button reads later.
		ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (singleChoice == AHChoiceType.CHOICE_MODE_SINGLE) {
					dialog.dismiss();
					
					// Stores the value before relabelling the view, which shows the item's title.
					onFieldChanged(mCurrentField.column,adapter.getItem(position));
					
					EditText sv = (EditText)mSelectedView;
					sv.setText(((AHDictionary)adapter.getItem(position)).title);
					
					// The icon prefers selectResId and falls back to resId. If both are -1 the
					// existing icon is kept.
					int selectedResId = ((AHDictionary)adapter.getItem(position)).selectResId;
					if (selectedResId == -1)
						selectedResId = ((AHDictionary)adapter.getItem(position)).resId;

					if (selectedResId != -1) {
						sv.setCompoundDrawablePadding(10);
						sv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(selectedResId), null,null,null);
						
					}
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Tries the string, int and bool dictionary types in turn and stores the value through the
	 * matching setter. Any other type is ignored silently.
	 */
	public void onFieldChanged(String column, Object object) {
		try {
			AHStringDictionary  str = (AHStringDictionary)object;
			mEntry.setAsString(column, str.getValue());
		} catch (ClassCastException e) {
			try {
				AHIntDictionary  in = (AHIntDictionary)object;
				mEntry.setAsInt(column, in.value);
			} catch (ClassCastException e1) {
				try {
					AHBoolDictionary bDic = (AHBoolDictionary)object;
					mEntry.setAsBool(column, bDic.getValue());
				} catch (ClassCastException e2) {	
				}
			}
		}
	}
	
	/**
	 * Collects values per dictionary type. Any element of another type aborts the method with
	 * nothing written.
	 */
	public void onMultipleFieldChanged(String column, List<Object> objectList) {
		List<String> stringList = null;
		List<Integer> intList = null;
		List<Boolean> boolList = null;
		
		boolean multiString = false;
		boolean multiInt = false;
		boolean multiBool = false;
		
		for (int i=0; i<objectList.size(); i++) {
			Object object = objectList.get(i);
			try {
				AHStringDictionary  str = (AHStringDictionary)object;
				multiString = true;

				if (stringList == null)
					stringList = new ArrayList<String>();
				stringList.add(str.getValue());
			} catch (ClassCastException e) {
				try {
					AHIntDictionary  in = (AHIntDictionary)object;
					multiInt = true;
					
					if (intList == null)
						intList = new ArrayList<Integer>();
					intList.add(in.value);
				} catch (ClassCastException e1) {
					try {
						AHBoolDictionary bDic = (AHBoolDictionary)object;
						multiBool = true;
						
						if (boolList == null)
							boolList = new ArrayList<Boolean>();
						boolList.add(bDic.getValue());
					} catch (ClassCastException e2) {
						return;
					}
				}
			}
		}
		
		// Only one list is written, in priority string, then int, then bool. For example, a list
		// holding one string and two int dictionaries writes just the single string and drops the
		// ints.
		if (multiString)
			mEntry.setAsStringArray(column, stringList);
		else if (multiInt)
			mEntry.setAsIntArray(column, intList);
		else if (multiBool)
			mEntry.setAsBoolArray(column, boolList);
	}

	/**
	 * Does nothing. It only satisfies the listener interface.
	 */
	@Override
	public void onClick(View v) {
	}
}
