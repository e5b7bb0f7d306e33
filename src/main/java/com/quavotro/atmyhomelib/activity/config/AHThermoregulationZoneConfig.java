/*
 * Edits one thermoregulation zone as a settings screen. On creation it loads the zone by id, or
 * builds a new one tied to the plant id in the arguments, and copies the plant's title and mode
 * onto it. It then lays out fields bound to an anonymous AHDeltaValue entry. The generic field
 * layouts read and write zone properties through that entry by column names such as "title",
 * "mode", "favorite" and "parent_oid". The entry's saveToDb writes the zone row, then its favorite
 * row, then syncs its environment link rows. The done button stays enabled only while both the
 * title and the address are non-empty.
 */
package com.quavotro.atmyhomelib.activity.config;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.layout.config.AHGenericSectionLayout;
import com.quavotro.atmyhomelib.model.AHDictionary;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;
import com.quavotro.atmyhomelib.model.AHField;
import com.quavotro.atmyhomelib.model.AHIntDictionary;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHSection;
import com.quavotro.atmyhomelib.model.AHStringDictionary;
import com.quavotro.atmyhomelib.model.AHThermoregulationPlant;
import com.quavotro.atmyhomelib.model.AHThermoregulationZone;
import com.quavotro.atmyhomelib.util.AHFieldType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class AHThermoregulationZoneConfig extends AHPlantObjectBaseConfig {

	/**
	 * Bundle key that getPlantId reads to attach a newly created zone to its plant.
	 */
	protected static final String CLIMA_PLANT_ID = "climaPlantId";
	
    /**
     * Zone under edit, assigned once in onActivityCreated and handed to entry. The entry's
     * accessors then reach it through mValue.
     */
    private AHThermoregulationZone zoneObject = null;
    /**
     * Set only when loading the zone by id throws. saveToDb checks it and writes nothing while it
     * is true.
     */
    private boolean mLoadFailed = false;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setTitle(R.string.Plant);
        this.setLittleIcon(R.drawable.icon_impt);
        
        // Must run before entry.setValue below, because it is what creates the entry object.
        this.initDeltaValue( );
        
        // Load the zone from the db if an id was passed
        try {
        	// -1 is treated as no id, so the finally block always creates a fresh zone in that
        	// case.
        	if( getObjectId( ) != -1 )
        		zoneObject = (AHThermoregulationZone) this.mActivity.getHelper(). getThermoregulationZoneDao( ).queryForId( getObjectId( )  );
       } catch (java.sql.SQLException e) {
    	   mLoadFailed = true;
       } finally  {
    	   // The finally block also runs after a recorded SQLException or a missing row. In both
    	   // cases the screen edits a fresh zone attached to the plant from the arguments, which
    	   // may be null. After an SQLException that zone is never saved.
    	   if ( zoneObject == null  )
    	   {
    		   zoneObject =  new AHThermoregulationZone( );
    		   // Setta il plant oid
    		   zoneObject.plant_oid = getPlantId( );
    	   }
       	  // popolateObject runs after this point and fills plantTitle and plantMode on zoneObject,
       	  // the object just handed to entry.
       	  this.entry.setValue( zoneObject ); 
       	  popolateObject( );
       }

        // Runs only after the zone and its plant data are set, so the fields built in inflateUI
        // are bound to an entry that already holds them.
        this.inflate( );
        this.inflateUI( );
        
    }

    /**
     * Reads only the title and mode columns of the plant whose oid equals zoneObject.plant_oid and
     * copies them onto the zone. A failed query is only printed, and the zone keeps whatever plant
     * values it already had.
     */
    private void popolateObject( )
    {
         try {
      	   QueryBuilder<AHThermoregulationPlant, Integer> queryBuilder =	this.mActivity.getHelper().getThermoregulationPlantDao().queryBuilder();
      		
     	    List<AHThermoregulationPlant> plants = queryBuilder.selectColumns("title","mode")
     		    .where().eq("oid", zoneObject.plant_oid).query();
      		
     	    // Copies only on exactly one match. An unknown oid gives zero rows, which leaves
     	    // plantTitle and plantMode untouched.
     	    if( plants.size() == 1 )	    	
      	    {
      	    	zoneObject.plantTitle =  plants.get(0).title;
      	    	zoneObject.plantMode = plants.get(0).getMode();
     		}	

      } catch( java.sql.SQLException e )
      {
    	  e.printStackTrace( );
      }
    }
    
    /**
     * Builds the field groups, keeps references to the title, address, favorite and optional
     * parent views, and wires the done-button rule to the title and address views.
     */
    @Override
    protected void inflateUI( )
    {
 	   	// First group
 	   	AHSection section = new AHSection(null, -1, false);
        // First group holds the plant title, plant mode and zone title fields, and the mode field
        // is added to it further down.
        AHGenericSectionLayout sec = inflateViewWithSection(section,entry);        
        
        inflateSectionWithField(sec, inflatePlantTitle( ),     entry);
        inflateSectionWithField(sec, inflatePlantModality( ),     entry);
        // mTitleView and mAddressView must both be assigned before the watchers below are
        // attached, because each watcher reads the other view.
        mTitleView = (EditText)inflateSectionWithField(sec, inflateTitle(),entry);
        
 	   	// Address group
        AHSection   section11 = new AHSection(null, -1, false);
        AHGenericSectionLayout sec11 = inflateViewWithSection(section11,entry);     
        mAddressView = (EditText)inflateSectionWithField(sec11, inflateAddress(),     entry);        

        // Adds the zone mode field to the first section sec, not to the address section created
        // just above.
        inflateSectionWithField(sec, inflateModality( ),     entry);       

       	// third Group
       	AHSection   section2 = new AHSection(null, -1, false);
        AHGenericSectionLayout sec2 = inflateViewWithSection(section2,entry);       	
       	mFavoriteView = (CheckBox) inflateSectionWithField(sec2, inflateFavorite(),     entry);
       	// The parent zone field is added only when hasZoneParent returns true, so mParentZoneView
       	// can stay unassigned.
       	if ( hasZoneParent( ) )       	
       		mParentZoneView = (EditText)inflateSectionWithField(sec2, inflateZoneParent(),     entry); 
       	 // Checks its own text and the other view's text. With title "Kitchen" and an empty
       	 // address the button stays disabled, and typing "01" into the address enables it.
       	 // Clearing either field disables it at once.
       	 mTitleView.addTextChangedListener(new TextWatcher() {
  	     
  	      public void onTextChanged(CharSequence s, int start, int before, int count) {
  	            if(s.length() == 0)
  	            	doneButton.setEnabled(false);
  	            else if( doneButton.isEnabled() != true && mAddressView.getText().length() !=0 )
  	            	doneButton.setEnabled(true);
  	         }

  	         public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  	         public void afterTextChanged(Editable s) {
  	         }
  	      });
  	    mAddressView.addTextChangedListener( new TextWatcher() {
  	     
  	   	      public void onTextChanged(CharSequence s, int start, int before, int count) {
  	   	            if(s.length() == 0)
  	   	            	doneButton.setEnabled(false);
  	   	            else if( doneButton.isEnabled() != true && mTitleView.getText().length() !=0 )
  	   	            	doneButton.setEnabled(true);
  	   	         }

  	   	         public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  	   	         public void afterTextChanged(Editable s) {
  	   	         }
  	   	      });      	
  	    
       // Sets the starting state, so an existing zone with both values filled opens with done
       // enabled.
       if( this.mTitleView.getText().length() != 0 && this.mAddressView.getText().length() !=0 )
           	doneButton.setEnabled(true);
           else 
           	doneButton.setEnabled(false);	       
    }

    /**
     * Offers addresses 1 to 99. Each entry pairs the localized Address label plus the number with
     * a two-digit code, so i = 7 gives the code "07" and i = 42 gives "42".
     */
    @Override
    protected List<? extends AHDictionary> createAddressList() {
    		List<AHDictionary> list = new ArrayList<AHDictionary>( ); 

            for ( int i = 1; i<=99; i++ )
            {
            	list.add( new AHStringDictionary( new String( getString(R.string.Address) + " " + i) , String.format("%02d", i) ) );
            }


            return list;
    }    
    /**
     * Field keyed on the "plantTitle" column, whose text getAsString takes from the zone's copied
     * plant title.
     */
    private AHField inflatePlantTitle( )
    {
       // Costruisci un item di viewtype textframe
         AHField field = new AHField( "plantTitle", AHFieldType.TEXT_VIEW_NO_CHOICE, R.string.Plant );    	
    	 return field;
    }
    
    /**
     * Single-choice field on the "mode" column. Its choices come from createModalityList and are
     * shown as text through getAsString("mode").
     */
    protected AHField inflateModality( )
    {
        AHField field =  new AHField(  "mode", AHFieldType.TEXT_VIEW_SINGLE_CHOICE, R.string.Mode );
        field.inputType = InputType.TYPE_CLASS_TEXT;
        field.chooseList = this.createModalityList();
        field.titleChooseListRes = R.string.Mode;
        return field;
    }     
    
    
    /**
     * Each entry's int value is the enum ordinal. getAsInt("mode") returns ordinals and setAsInt
     * indexes values() with them, so this list and the enum order must stay aligned.
     */
    protected List<? extends AHDictionary> createModalityList()
    {
    	List<AHDictionary> list = new ArrayList<AHDictionary>( ); 
    	list.add( new AHIntDictionary( getString(R.string.Normal), AHEntity.ThermoregulationZoneMode.ThermoregulationZoneModeNormal.ordinal() ) );
    	list.add( new AHIntDictionary( getString(R.string.Fancoil), AHEntity.ThermoregulationZoneMode.ThermoregulationZoneModeFancoil.ordinal() ) );    
    	return list;
    }


    /**
     * Creates the entry as an anonymous AHDeltaValue over the zone. Each accessor compares the
     * column name and touches the matching zone field. A null mValue, a null column or an unknown
     * column returns the default: false, null, -1 or 0L.
     */
    protected void initDeltaValue( )
    {
    	this.entry = new AHDeltaValue<AHThermoregulationZone>(R.string.Zone, R.drawable.appzona_small_2x, false) {
			

            // Handles only "favorite": true stores FavoriteOn and false stores FavoriteOff, which
            // the favorite step in saveToDb then acts on.
            public boolean setAsBool(String column, boolean value) {
                boolean ret = false;
                if( mValue != null )
                {
                	AHThermoregulationZone temp = (AHThermoregulationZone)mValue;
                    if ( column != null )
                     {            	
                     	if ( column.compareTo("favorite") == 0 )
                     	{
                     		if( value == true)
                     			temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
                     		else
                     			temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
                     		ret = true;        		
                     	}
                     }
                }
                return ret;
            }
       	 	
            @Override
            public String getAsString(String column) {
                String ret = null;
                if( mValue != null )
                {
                	AHThermoregulationZone temp = (AHThermoregulationZone)mValue;
                    if ( column != null )
                     {            	
                     	if ( column.compareTo("title") == 0 )
                     		 ret = (String) temp.title;
                     	else if ( column.compareTo("address") == 0 )
                     		 ret = (String) temp.address;
                     	else if ( column.compareTo("plantTitle") == 0 )
                    		 ret = (String)  temp.plantTitle;  
                     	else if ( column.compareTo("mode") == 0 )
                     	{
                     		// A mode without a case here leaves ret null.
                     		switch( temp.getMode() )
                     		{
                     			case ThermoregulationZoneModeNormal:
                     				ret = (String)(getString(R.string.Normal)); 
                     				break;
                     			case ThermoregulationZoneModeFancoil:
                     				ret = (String)(getString(R.string.Fancoil));                	
                     				break;
                 			}
                     		
                     	} else if ( column.compareTo("plantMode") == 0 )
                     	{
                     		// A plant mode other than these two, including one never filled by
                     		// popolateObject, leaves ret null.
                     		switch( temp.plantMode )
                     		{
        	        			case ThermoregulationPlantMode4Zones:
        	        				ret = (String)(getString(R.string.fourZones)); 
        	        				break;
        	        			case ThermoregulationPlantMode99Zones:
        	        				ret = (String)(getString(R.string.ninentyZones));                	
        	        				break;
                    		}
                     	} else if ( column.compareTo("parent_oid") == 0 )
                     	{
                     			// Fills the parent list lazily on the first read. It takes the
                     			// "zoneId" argument if present, then any environment ids linked to
                     			// this zone in the device table, and assigns the list only when
                     			// something was found. parentZone must be non-null here, since
                     			// size() is called on it.
                     			if ( temp.parentZone.size() == 0  )
	                    		{   
	                    			try {
	                    					List<Integer> parentId = new ArrayList<Integer>( );
	                    					// -1 stands for no argument as well as no Bundle, and
	                    					// is not added to the list.
	                    					int zon = (getArguments() != null)?getArguments().getInt("zoneId",-1):-1;
	                                        if( zon != -1 )
	                                        	parentId.add(zon);
	                                        // Se non ce l'hai prova dal db
                                        	if ( temp.id != null )
                                        	{
		                                            // Runs only for a zone that has an id, so a new zone
		                                            // relies on the "zoneId" argument alone.
		                                            QueryBuilder<AHEnvironmentDevice, Integer> queryBuilder =	mActivity.getHelper( ).getEnvironmentDeviceDao( ).queryBuilder();
		                                    		// A zone with id 5 and device rows for environments
		                                    		// 2 and 3 (and no zoneId argument) gets parentZone
		                                    		// [2, 3].
		                                    		List<AHEnvironmentDevice> environmentDevices = queryBuilder.selectColumns("environment_oid").where().eq("thermoregulation_zone_oid", temp.id ).query();
		                                    		for ( AHEnvironmentDevice  dev : environmentDevices )
		                                    		{
		                                    			parentId.add( dev.environment_oid );	
		                                    		}
                                        	}
	                                        if ( parentId.size() > 0 )
	                                        	temp.parentZone = parentId;
	                    			}
	                    			catch (java.sql.SQLException e) {}
	                                if ( temp.parentZone.size() == 0  )
	                               	 return (String)(getString(R.string.None)); 
	                    		}
                     			// Join the environment titles with ", "
	                            for ( Integer zoneId : temp.parentZone ) 
	                            {                   	
	                                   Dao<AHEnvironment, Integer> envDao;
									try {
										envDao = mActivity.getHelper().getEnvironmentDao();
									
	                                 // Ids with no environment row are skipped, so ids [2, 3] with
	                                 // titles "Kitchen" and "Hall" give "Kitchen, Hall". If no id
	                                 // resolves, ret stays null.
	                                 AHEnvironment env = envDao.queryForId( zoneId );        
	                                 if ( env != null )
	                                 {
	                                	 // The first found title starts from an empty string, and
	                                	 // each later title is preceded by ", ".
	                                	 if (ret == null )
	                                		 ret = new String( );
	                                	 else
	                                		 ret = ret.concat(", ");
	                                	 ret = ret.concat(env.title);
	                                 }
	                                 
									} catch (java.sql.SQLException e) {
										// Any query failure discards the titles gathered so far
										// and returns null for the whole column.
										return null;
									}
	                            }
                     		}
                    }
                }
                return ret;        	
            }

			 // Returns the enum ordinal for "mode" or "plantMode", and -1 for anything else. The
			 // two checks are separate ifs, but only one name can match.
			 public int getAsInt(String column) {
	                int i = -1;
	                if( mValue != null )
	                {
	                    AHThermoregulationZone temp = (AHThermoregulationZone)mValue;
	                    if ( column != null )
	                     {            	
	                     	
	                       	if ( column.compareTo("plantMode") == 0 )
	                             	i = (int)  temp.plantMode.ordinal(); 
	                    	if ( column.compareTo("mode") == 0 )
                            	i = (int)  temp.getMode().ordinal(); 
	                             	
	                             
	                     }
	                }
                return i;  
			 }
       	 
			 // value is used as an index into the enum's values(), so it must be a valid ordinal;
			 // anything outside that range throws ArrayIndexOutOfBoundsException.
			 public boolean setAsInt(String column, int value) 
			 {
              boolean ret = false;
              if( mValue != null )
                {
                	AHThermoregulationZone temp = (AHThermoregulationZone)mValue;
              	if ( column != null  )
                	{
              		if ( column.compareTo("plantMode") == 0 )
              		{
              			temp.plantMode = AHEntity.ThermoregulationPlantMode.values()[value];
	              		ret = true;
                  	}
              		else if ( column.compareTo("mode" ) == 0 )
              		{
              			temp.setMode( AHEntity.ThermoregulationZoneMode.values()[value] );
	              		ret = true;
                  	}
                }
            }
                return ret;
			 } 
			 // Hands back the zone's own parentZone list, not a copy, so a caller that changes it
			 // changes the zone.
			 public List<Integer> getAsIntArray(String column)  {
					List<Integer> ret = null;
	                if( mValue != null )
	                {
	                	AHThermoregulationZone temp = (AHThermoregulationZone)mValue;
	                    if ( column != null )
	                    {            	
	                    	if ( column.compareTo("parent_oid") == 0 )
	                     		 ret = (List<Integer>) temp.parentZone;
	                    }
	                }
	                return ret;       	 			 
			 }
			 
			 // Stores the caller's list itself as parentZone. saveToDb later copies it before
			 // working through the link rows.
			 public boolean setAsIntArray(String column, List<Integer> value) 
			 {
                boolean ret = false;
                if( mValue != null )
                {
                	AHThermoregulationZone temp = (AHThermoregulationZone)mValue;
              	  if ( column != null )
                     {            	
                     	if ( column.compareTo("parent_oid") == 0 )
	              		{
	              			temp.parentZone = (List<Integer>)value;
		              		ret = true;
	                  	}
                     }
            	}
            	return ret;
             }	
			 
			 // The byte, string-list, bool-list and long-list accessors below support no column
			 // for this entity: getters return null and setters return false.
			 public byte[] getAsByteArray(String column)
			 {
				 byte[] result = null;
				 return result;
			 } 

			 public boolean setAsByteArray(String column, byte[] value) 
			 {
				 return false;
			 } 
			 
			 public List<String> getAsStringArray(String column)
			 {
				 return null;
			 } 
			 public boolean setAsStringArray(String column, List<String> value) 
			 {
				 return false;
			 } 
			 
			 public boolean setAsBoolArray(String column, List<Boolean> value) 
			 {
				 return false;
			 } 

			 public boolean setAsLongArray(String column, List<Long> value) 
			 {
				 return false;
			 } 
			 
	            // Resolves "favorite" lazily. While the state is FavoriteUnknown it looks for a
	            // favorite row that references this zone id, and stores On or Off on the zone so
	            // later calls skip the query.
	            public boolean getAsBool(String column) {
	                boolean ret = false;
	                if( mValue != null )
	                {
	                	AHThermoregulationZone temp = (AHThermoregulationZone)mValue;
	                    if ( column != null )
	                     {            	
	                     	if ( column.compareTo("favorite") == 0 )
	                     	{
	                     		if( temp.favorite == AHObjectEntity.Favorite.FavoriteUnknown)
	                     		{
	                     			try {
	                     				Dao<AHFavorite, Integer> favDao = mActivity.getHelper().getFavoriteDao();
	                     				QueryBuilder<AHFavorite, Integer> queryBuilder =	favDao.queryBuilder();
	                     				List<AHFavorite> favList = queryBuilder.where().eq("thermoregulation_zone_oid", temp.id).query();
	                     				if( favList.size() > 0 )
	                     				{ // C'è ed è on
	                     					ret = true;
	                     					temp.favorite = AHObjectEntity.Favorite.FavoriteOn;
	                     				}
	                     				else{
	                     					ret = false;
	                     					temp.favorite = AHObjectEntity.Favorite.FavoriteOff;
	                     				}
	                     			} catch (java.sql.SQLException e) {
	                     				// On failure the state stays FavoriteUnknown, so the next
	                     				// call queries again.
	                     				ret = false;
	                     			}
	                     		}
	                     		else if( temp.favorite == AHObjectEntity.Favorite.FavoriteOn)
	                     		{
	                     			ret = true;
	                     		}
	                     		else if( temp.favorite == AHObjectEntity.Favorite.FavoriteOff)
	                     		{
	                     			ret = false;
	                     		}
	                     	}
	                     }
	                }
	                return ret;        	
	            }       	 
	            // For "mode" and "plantMode", value must be non-null, since compareTo is called on
	            // it. An unmatched mode label leaves the mode unchanged but still returns true,
	            // whereas plantMode returns true only on a match.
	            public boolean setAsString(String column, String value) {
	                boolean ret = false;
	                if( mValue != null )
	                {
	                	AHThermoregulationZone temp =  (AHThermoregulationZone)mValue;
	                    if ( column != null  )
	                     {            	
	                     	if ( column.compareTo("title") == 0 )
	                     	{
	                     		temp.title = value;        		
	                     		ret = true;
	                     	}
	                     	else if ( column.compareTo("address") == 0 )
	                     	{
	                     		temp.address = value;        		
	                     		ret = true;
	                     	}
                    		else if ( column.compareTo("mode") == 0 )
	                     	{
	                     		if ( value.compareTo( getString(R.string.Normal)) == 0)
	                     			temp.setMode( AHEntity.ThermoregulationZoneMode.ThermoregulationZoneModeNormal );
	                     		else if ( value.compareTo( getString(R.string.Fancoil)) == 0)
	                     			temp.setMode( AHEntity.ThermoregulationZoneMode.ThermoregulationZoneModeFancoil );
	                     		ret = true;
	                     	} else if ( column.compareTo("plantTitle") == 0 )
	                     	{
	                     		temp.plantTitle =  value;
	                     		ret = true;
	                     		
	                     	} else if ( column.compareTo("plantMode") == 0 )
	                     	{
	                     		if ( value.compareTo( getString(R.string.fourZones)) == 0)
	                     		{
	                     			temp.plantMode = AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode4Zones;
	                     			ret = true;
	                     		}
	                     		else if ( value.compareTo( getString(R.string.ninentyZones)) == 0)
	                     		{
	                     			temp.plantMode = AHEntity.ThermoregulationPlantMode.ThermoregulationPlantMode99Zones;
	                     			ret = true;
	                     		}
	                     		
	                     	}
	                     }
	                }
	                return ret;
	            }        
	            // Long values are not used by this entity: the setter refuses and the getter
	            // returns 0.
	            @Override
	             public boolean setAsLong(String column, long value) { return false; }

	            @Override
	             public long getAsLong(String column) { return 0L; }
	 
	            @Override
				public boolean saveToDb() {
	            	boolean ok = false;
	            	Object mObj = mValue;
	                try {
	                    if (mObj != null && !mLoadFailed) {
	                    	
	                    	boolean created = false;
                            Dao<AHThermoregulationZone, Integer> zoneDao = mActivity.getHelper().getThermoregulationZoneDao();
		                 	// An id with no matching row is not updated; created stays false and
		                 	// the zone is inserted instead.
		                 	if ( ((AHThermoregulationZone)mValue).id != null  )
		            	 	{
		                 		AHThermoregulationZone unit = (AHThermoregulationZone) zoneDao.queryForId(((AHThermoregulationZone)mValue).id);
		                 		if( unit != null )
		                     	{
		                     		zoneDao.update(((AHThermoregulationZone)mValue));
		                     		created = true;
		                     	}
		            	 	}
		                 	
		                 	if ( created ==  false )
		                 	{
		                 		// Create new zone
		                 		zoneDao.create(((AHThermoregulationZone)mValue));
		                 	}                  	

		                // Salva il favorite
		                 Dao<AHFavorite, Integer> favDao = mActivity.getHelper().getFavoriteDao();
                         QueryBuilder<AHFavorite, Integer> queryBuilder =	favDao.queryBuilder();
                         List<AHFavorite> favList = queryBuilder.where().eq("thermoregulation_zone_oid", (Integer)((AHThermoregulationZone)mValue).id).query();
                         // With a row present, only FavoriteOff deletes it, and only the first
                         // row. With no row, only FavoriteOn creates one. FavoriteUnknown changes
                         // nothing.
                         if ( favList.size() >0  )
                         {
                        	 if( ((AHThermoregulationZone)mValue).favorite == AHObjectEntity.Favorite.FavoriteOff )
                        		 favDao.delete( favList.get(0) );
                         }
                         else{
	                        if(  ((AHThermoregulationZone)mValue).favorite == AHObjectEntity.Favorite.FavoriteOn )
	                        {
	                       	 AHFavorite fav = new AHFavorite( );
	                       	 fav.thermoregulation_zone_oid = (Integer)((AHThermoregulationZone)mValue).id;
	                       	 favDao.create( fav );
	                        }
                         }   

                         // Sync the environment links with the selected parent zones
                         Dao<AHEnvironmentDevice, Integer> envDao = mActivity.getHelper().getEnvironmentDeviceDao();
                         QueryBuilder<AHEnvironmentDevice, Integer> queryBuilder2 =	envDao.queryBuilder();
                         
                         List<AHEnvironmentDevice> enLis = queryBuilder2.where().eq("thermoregulation_zone_oid", ((AHThermoregulationZone)mValue).id).query();
                         // Working list of selected environment ids that still need a link row,
                         // taken from parentZone.
                         List<Integer> pz = new ArrayList<Integer>( ((AHThermoregulationZone)mValue).parentZone );
                    
                         if ( enLis != null )
                         for(AHEnvironmentDevice dev : enLis )
                         {
                                 // Each existing link row whose environment is still selected
                                 // crosses that id off pz, and any other row is deleted. With
                                 // existing rows for 2 and 3 and parentZone [3, 4], row 2 is
                                 // deleted, row 3 is kept and pz ends as [4].
                                 boolean trovato = false;
                                 for( int j = 0; j < pz.size(); j++)
                                 {
                                         // Compares with equals on boxed Integers, allowing nulls
                                         // on either side.
                                         if( dev.environment_oid == null ? pz.get(j) == null : dev.environment_oid.equals(pz.get(j)) )
                                         {
                                                 // j is an int, so this removes by index, which
                                                 // matches only the first equal id.
                                                 pz.remove(j);
                                  		         trovato = true;
                                  		         break;
                                         }
                                 }
                                 if ( trovato == false )
                                         envDao.delete( dev );
                         }
                         
                         // pz is a copy, so the zone's parentZone still holds every selected id
                         // after this save.
                         for( int i = 0; i<pz.size(); i++ )
                    {
                        // Each id left in pz gets a new link row for this zone. In the example
                        // above, a row for environment 4 is created.
                        AHEnvironmentDevice ed = new AHEnvironmentDevice( );
                        ed.thermoregulation_zone_oid = (int) ((AHThermoregulationZone)mValue).id;
                        ed.environment_oid = (int) pz.get( i );
                        envDao.create(ed);
                    }
	                    ok = true;
	                    } else {
	                    	ok = false;
	                    }
	                } catch (java.sql.SQLException e) {
	                }
	                // Returns false when there is no zone, the load failed or any query throws.
	                // Rows written before the exception are not undone here.
	                return ok;
				}


		};
    }

	/**
	 * Converts the -1 default (no Bundle or no key) to null, so a new zone then carries a null
	 * plant_oid.
	 */
	private Integer getPlantId() {
		Integer plantId =  ( getArguments( ) != null )?getArguments( ).getInt(CLIMA_PLANT_ID,-1):-1;
	     if( plantId == -1 )
	    	 plantId = null;
		return plantId;		
	}

	/**
	 * Writes through the entry first. When entry is non-null, updateDone is reached only after
	 * saveToDb returns true.
	 */
	@Override
	protected void doSaveAction( int saveMode)
	{
	    // updateDone runs only when there is no entry or the write succeeded.
	    if (entry != null && !entry.saveToDb())
	   	   return;
	   updateDone();       	
	}  

}
