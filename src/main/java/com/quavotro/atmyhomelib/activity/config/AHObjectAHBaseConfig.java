package com.quavotro.atmyhomelib.activity.config;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.AHBaseFragment;
import com.quavotro.atmyhomelib.layout.config.AHGenericConfigLayout;
import com.quavotro.atmyhomelib.layout.config.AHGenericEditorViewLayout;
import com.quavotro.atmyhomelib.layout.config.AHGenericPhotoEditorViewLayout;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHUpdateDbMessage;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.quavotro.atmyhomelib.util.CommonUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the editor screens. A subclass creates its entry (initDeltaValue), gives it the object
 * under edit, then calls inflate() and inflateUI(); the sections and fields it adds read and write
 * the object through the entry. Done saves through doSaveAction, Discard leaves without saving.
 * The ids come from the arguments "objectId", "pageId" and "zoneId".
 */
public class AHObjectAHBaseConfig extends AHBaseFragment {
	protected static final String OBJECT_ID = "objectId";
	protected static final String PAGE_ID = "pageId";
	protected static final String ZONE_ID = "zoneId";
	protected static final String CLIMA_PLANT_ID = "climaPlantId";

	protected static final int SAVE_MODE_DONE = 0;

	protected AHDeltaValue entry;
	protected AHGenericConfigLayout layout;
	protected Button doneButton;
	protected Button discardButton;
	protected EditText mTitleView;
	protected EditText mHostNameView;
	protected EditText mPasswordView;

	private LinearLayout mContent;
	private int objectId = -1;
	private Integer pageId;
	private Integer zoneId;

	/**
	 * The object under edit, seen by the fields through its column names. The three constructor
	 * values fill the header: the page name (-1 for none), the icon (-1 keeps the default) and
	 * whether the photo editor shows.
	 */
	public static abstract class AHDeltaValue<T extends AHEntity> {
		public T mValue;
		private int pageNameId;
		private int resId;
		private boolean photoEditor;

		public AHDeltaValue(int pageNameId, int resId, boolean hasPhotoEditor) {
			this.pageNameId = pageNameId;
			this.resId = resId;
			this.photoEditor = hasPhotoEditor;
		}

		public void setValue(T value) {
			mValue = value;
		}

		public T getValue() {
			return mValue;
		}

		public int getPageNameId() {
			return pageNameId;
		}

		public int getResId() {
			return resId;
		}

		public boolean hasPhotoEditor() {
			return photoEditor;
		}

		/**
		 * Runs off the UI thread after UpdateDb has written the object, for the linked rows
		 * (favorites, zones) that need its id.
		 */
		public boolean dbOperation() {
			return true;
		}

		public abstract boolean saveToDb();

		public abstract String getAsString(String column);

		public abstract boolean setAsString(String column, String value);

		public abstract long getAsLong(String column);

		public abstract boolean setAsLong(String column, long value);

		public abstract int getAsInt(String column);

		public abstract boolean setAsInt(String column, int value);

		public abstract boolean getAsBool(String column);

		public abstract boolean setAsBool(String column, boolean value);

		public abstract byte[] getAsByteArray(String column);

		public abstract boolean setAsByteArray(String column, byte[] value);

		public abstract List<Integer> getAsIntArray(String column);

		public abstract boolean setAsIntArray(String column, List<Integer> value);

		public abstract List<String> getAsStringArray(String column);

		public abstract boolean setAsStringArray(String column, List<String> value);

		public abstract boolean setAsBoolArray(String column, List<Boolean> value);

		public abstract boolean setAsLongArray(String column, List<Long> value);
	}

	/**
	 * Writes each message's object through its DAO, then runs the entry's dbOperation, behind a
	 * progress dialog; updateDone follows only when everything was written.
	 */
	protected class UpdateDb extends AsyncTask<AHUpdateDbMessage, Void, Boolean> {
		private int messageRes;
		private AlertDialog progressDialog;

		public UpdateDb(int messageRes) {
			this.messageRes = messageRes;
		}

		@Override
		protected void onPreExecute() {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, null);
			((TextView) view.findViewById(R.id.text)).setText(getString(messageRes) + "...");
			progressDialog = new AlertDialog.Builder(getContext()).setView(view).setCancelable(false).create();
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(AHUpdateDbMessage... messages) {
			try {
				for (AHUpdateDbMessage message : messages) {
					message.save();
				}
			} catch (SQLException e) {
				return false;
			}
			return (entry == null) || entry.dbOperation();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				updateDone();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 means the argument is absent; page and zone then stay null.
		if (getArguments() != null) {
			objectId = getArguments().getInt(OBJECT_ID, -1);
			int id = getArguments().getInt(PAGE_ID, -1);
			if (id != -1) {
				pageId = id;
			}
			id = getArguments().getInt(ZONE_ID, -1);
			if (id != -1) {
				zoneId = id;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		ScrollView scroll = new ScrollView(context);
		// The field rows share their ids, so a restored view state would give every field the text
		// of the last one; the fields are filled from the entry instead.
		scroll.setSaveFromParentEnabled(false);
		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(mContent);
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(context);
		discardButton = new Button(context);
		discardButton.setText(R.string.Cancel);
		doneButton = new Button(context);
		doneButton.setText(R.string.accept);
		buttons.addView(discardButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(doneButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(getContext());
				doSaveAction(SAVE_MODE_DONE);
			}
		});
		discardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.hideKeyboard(getContext());
				close();
			}
		});
		return root;
	}

	/**
	 * Builds the header (page name, icon, photo) from the entry; the sections go below it.
	 */
	protected void inflate() {
		Context context = getContext();
		mContent.removeAllViews();

		layout = new AHGenericConfigLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.mInflater = LayoutInflater.from(context);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		layout.mHeaderColorBar = new ImageView(context);
		layout.mHeaderIcon = new ImageView(context);
		layout.mHeaderPageDescription = new TextView(context);
		header.addView(layout.mHeaderColorBar);
		header.addView(layout.mHeaderIcon);
		header.addView(layout.mHeaderPageDescription);
		layout.addView(header);

		layout.mSecondaryDivider = new View(context);
		layout.addView(layout.mSecondaryDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		layout.mPhoto = new AHGenericPhotoEditorViewLayout(context);
		layout.addView(layout.mPhoto);

		LinearLayout general = new LinearLayout(context);
		general.setOrientation(LinearLayout.VERTICAL);
		layout.mName = new AHGenericEditorViewLayout<AHEntity>(context);
		general.addView(layout.mName);
		layout.mGeneral = general;
		layout.addView(general);

		mContent.addView(layout);
		layout.init(entry);

		if ((entry != null) && layout.hasPhotoEditor()) {
			byte[] image = entry.getAsByteArray("image");
			if (image != null) {
				layout.setPhotoBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			}
		}
	}

	/**
	 * Subclasses add their sections and fields here.
	 */
	protected void inflateUI() {
	}

	protected AHGenericSectionLayout inflateViewWithSection(AHSection section, AHDeltaValue value) {
		AHGenericSectionLayout sec = new AHGenericSectionLayout(getContext());
		sec.init(section);
		layout.mGeneral.addView(sec);
		return sec;
	}

	/**
	 * Adds the field's row to the section and returns its input view.
	 */
	protected View inflateSectionWithField(AHGenericSectionLayout sec, AHField field, AHDeltaValue value) {
		return sec.inflateLayout(field, value);
	}

	protected AHField inflateTitle() {
		AHField field = new AHField("title", AHFieldType.EDIT_TEXT, R.string.Title);
		field.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		return field;
	}

	protected void doSaveAction(int saveMode) {
		if (entry != null) {
			entry.saveToDb();
		}
	}

	/**
	 * Called once the object is saved: back to the screen that opened this one.
	 */
	protected void updateDone() {
		close();
	}

	private void close() {
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	protected int getObjectId() {
		return objectId;
	}

	protected Integer getPageId() {
		return pageId;
	}

	protected Integer getZoneId() {
		return zoneId;
	}
}
