/*
 * Central store of constants shared across the library: database key and column strings, integer
 * status and message codes, network port and buffer numbers, drawable resource ids, and a session
 * tag enum. It also holds four static helpers that are pure lookups with no shared state.
 * dbNativePath finds the directory where the app's SQLite databases live. displayedWhiteIcon,
 * displayedBlackIcon and displayedIconTitle all take the same index from 0 to 24, so one stored
 * index gives a white icon, a black icon and a title string.
 */
package com.quavotro.atmyhomelib.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quavotro.atmyhomelib.R;

import java.io.File;

/**
 * Has only static members and no instance state, so callers read every value as AHConstants.NAME.
 * Any string value changed here also changes the key under which data is stored or looked up.
 */
public class AHConstants {

    public static final String DEFAULT_DB_CODE = "DEFAULT_DB_CODE";
    public static final int DATABASE_VERSION = 39;

    public static final String ID_FIELD="oid";
    public static final String PAGE_FIELD = "page_oid";
    public static final String HOSTNAME_FIELD="hostname";
    /**
     * PASSWORD and PASSWORD_FIELD hold the same string, so they can be swapped freely as keys.
     * Changing one without the other would make keys that match today stop matching.
     */
    public static final String PASSWORD="password";
    public static final String PASSWORD_FIELD="password";
    public static final String PLANT_TABLE = "plant";

    public static final String TITLE_FIELD = "title";
    public static final String PLANT_TITLE_FIELD = "plantTitle";
    public static final String GROUP_PAGES_FIELD = "groupPages";
    public static final String ICON_FIELD = "icon";
    public static final String FRAME_FIELD = "frame";
    public static final String FAVORITE_FIELD = "favorite";
    public static final String OPTIONS_FIELD = "options";
    public static final String TIMING_FIELD = "timing";

    /**
     * Each of these column names is an entity name followed by the same "oid" text that ID_FIELD
     * and PAGE_FIELD use. A new entity id key should follow that pattern.
     */
    public static final String PLANT_ID = "plant_oid";
    public static final String LIGHT_ID = "light_oid";
    public static final String SCENARIO_ID = "scenario_oid";
    public static final String CAM_ID = "cam_oid";
    public static final String COMMAND_ID = "command_oid";
    public static final String AUTOMATION_ID = "automation_oid";
    public static final String ENVIRONMENT_DEVICE_ID = "environment_oid";
    public static final String SOUND_SYSTEM_AMPLIFIER_ID = "soundsystem_amplifier_oid";
    public static final String SOUND_SYSTEM_AMBIENT_ID = "soundsystem_ambient_oid";
    public static final String ENERGY_METER_ID = "energy_meter_oid";

    public static final String THERMOREGULATION_UNIT_ID = "thermoregulation_unit_oid";
    public static final String THERMOREGULATION_PLANT_ID = "thermoregulation_plant_oid";
    public static final String THERMOREGULATION_ZONE_ID = "thermoregulation_zone_oid";
    public static final String THERMOREGULATION_EXTERNAL_PROBE_ID = "thermoregulation_external_probe_oid";
    public static final String THERMOREGULATION_SLAVE_PROBE_ID = "thermoregulation_slave_probe_oid";

    /**
     * Three numbered keys for each of the "s" and "w" families, counted from 1 with no zero slot.
     */
    public static final String CLIMA_PROGRAMS1 = "clima_programs1";
    public static final String CLIMA_PROGRAMS2 = "clima_programs2";
    public static final String CLIMA_PROGRAMS3 = "clima_programs3";
    public static final String CLIMA_PROGRAMW1 = "clima_programw1";
    public static final String CLIMA_PROGRAMW2 = "clima_programw2";
    public static final String CLIMA_PROGRAMW3 = "clima_programw3";

    /**
     * Sixteen numbered keys per family, "s" here and "w" below, again counted from 1 to 16.
     */
    public static final String CLIMA_SCENARIOS1 = "clima_scenarios1";
    public static final String CLIMA_SCENARIOS2 = "clima_scenarios2";
    public static final String CLIMA_SCENARIOS3 = "clima_scenarios3";
    public static final String CLIMA_SCENARIOS4 = "clima_scenarios4";
    public static final String CLIMA_SCENARIOS5 = "clima_scenarios5";
    public static final String CLIMA_SCENARIOS6 = "clima_scenarios6";
    public static final String CLIMA_SCENARIOS7 = "clima_scenarios7";
    public static final String CLIMA_SCENARIOS8 = "clima_scenarios8";
    public static final String CLIMA_SCENARIOS9 = "clima_scenarios9";
    public static final String CLIMA_SCENARIOS10 = "clima_scenarios10";
    public static final String CLIMA_SCENARIOS11 = "clima_scenarios11";
    public static final String CLIMA_SCENARIOS12 = "clima_scenarios12";
    public static final String CLIMA_SCENARIOS13 = "clima_scenarios13";
    public static final String CLIMA_SCENARIOS14 = "clima_scenarios14";
    public static final String CLIMA_SCENARIOS15 = "clima_scenarios15";
    public static final String CLIMA_SCENARIOS16 = "clima_scenarios16";

    public static final String CLIMA_SCENARIOW1 = "clima_scenariow1";
    public static final String CLIMA_SCENARIOW2 = "clima_scenariow2";
    public static final String CLIMA_SCENARIOW3 = "clima_scenariow3";
    public static final String CLIMA_SCENARIOW4 = "clima_scenariow4";
    public static final String CLIMA_SCENARIOW5 = "clima_scenariow5";
    public static final String CLIMA_SCENARIOW6 = "clima_scenariow6";
    public static final String CLIMA_SCENARIOW7 = "clima_scenariow7";
    public static final String CLIMA_SCENARIOW8 = "clima_scenariow8";
    public static final String CLIMA_SCENARIOW9 = "clima_scenariow9";
    public static final String CLIMA_SCENARIOW10 = "clima_scenariow10";
    public static final String CLIMA_SCENARIOW11 = "clima_scenariow11";
    public static final String CLIMA_SCENARIOW12 = "clima_scenariow12";
    public static final String CLIMA_SCENARIOW13 = "clima_scenariow13";
    public static final String CLIMA_SCENARIOW14 = "clima_scenariow14";
    public static final String CLIMA_SCENARIOW15 = "clima_scenariow15";
    public static final String CLIMA_SCENARIOW16 = "clima_scenariow16";

    public static final String MODALITY_FIELD = "mode";

    /**
     * Four sound source slots, each with a modality key and a title key. The fourth title
     * constant, TITLE_FOURTH_SOURCE_FIELD, leaves SOUND out of its name, but its value still
     * follows the "title_..._sound_source" pattern of the other three.
     */
    public static final String MODALITY_FIRST_SOUND_SOURCE_FIELD = "modality_first_sound_source";
    public static final String MODALITY_SECOND_SOUND_SOURCE_FIELD = "modality_second_sound_source";
    public static final String MODALITY_THIRD_SOUND_SOURCE_FIELD = "modality_third_sound_source";
    public static final String MODALITY_FOURTH_SOUND_SOURCE_FIELD = "modality_fourth_sound_source";
    public static final String TITLE_FIRST_SOUND_SOURCE_FIELD = "title_first_sound_source";
    public static final String TITLE_SECOND_SOUND_SOURCE_FIELD = "title_second_sound_source";
    public static final String TITLE_THIRD_SOUND_SOURCE_FIELD = "title_third_sound_source";
    public static final String TITLE_FOURTH_SOURCE_FIELD = "title_fourth_sound_source";

//=====================================ORDINAMENTO===============================================

    public static final String SORT_FIELD = "sort";
//================================================================================================

    public static final String ADDRESS_FIELD="address";
    public static final String INTERFACE_FIELD="interface";
    public static final String URL_FIELD="url";

    public static final String UNIT_MEASURE_FIELD="unitmeasure";

    public static final String DISABLE_ICON="disable_icon";
    /**
     * The stored key is "showStairsLight", which is not the text of the constant name. Search for
     * the string value when tracing where this setting is saved.
     */
    public static final String SHOW_STAR_LIGHT_FIELD="showStairsLight";
    public static final String SHOW_DOOR_LOCK_FIELD="showDoorLock";

    /**
     * The numeric suffixes do not follow the order of declaration. KEYENABLE_FIELD is "key1",
     * KEYSTART is "key2", KEYSTOP is "key3" and KEYDISABLE is "key4", while plain KEY_FIELD has no
     * suffix.
     */
    public static final String KEY_FIELD="key";
    public static final String KEYSTART_FIELD="key2";
    public static final String KEYSTOP_FIELD="key3";
    public static final String KEYDISABLE_FIELD="key4";
    public static final String KEYENABLE_FIELD="key1";

    public static final String SLAVE_ADDRESS_FIELD="slave_address";
    public static final String PLANT_MODE_FIELD="plantMode";
    public static final String IMAGE_FIELD="image";

    public static final String ENTITY_TYPE="entity_type";
    /**
     * Same string as HOSTNAME_FIELD, so the two constants name the same key.
     */
    public static final String HOSTNAME="hostname";
    public static final String LICENSE="license";

    /**
     * Three distinct long codes, 1 to 3. Keep them distinct so a stored value maps back to exactly
     * one kind.
     */
    public static final long TEXT_COLUMN_ROW_VALUE=1;
    public static final long HOSTNAME_COLUMN_ROW_VALUE=2;
    public static final long PASSWORD_COLUMN_ROW_VALUE=3;
    /**
     * Stored as long, like the row codes above. The demo camera limit of 1 is kept apart from the
     * general demo limit of 2.
     */
    public static final long DEMO_LIMIT= 2;
    public static final long DEMO_CAM_LIMIT= 1;

    public static final String PARENT_ZONES_FIELD="parent_oid";
    public static final String LEVEL_FIELD="level";
    public static final String UNIT_MISURE="unit_measure";

    public static final String DESCRIPTION_DEVICE_TYPE="description_device_type";
    public static final String DEVICE_TYPE="device_type";
    public static final String ENVIRONMENT_AS_TABS_FIELD ="enivronmentAsTabs";

    /**
     * These fourteen codes are declared out of numeric order. Together they take every value from
     * 0 through 13 exactly once, so a new code needs 14 or higher to avoid a clash with an
     * existing one.
     */
    public static final int COMPONENTS_RECEIVED = 11;
    public static final int FRAME_RECEIVED = 12;
    public static final int LIGHT_STATUS = 0;
    public static final int AUTOMATION_STATUS = 2;
    public static final int ENERGY_STATUS = 13;
    public static final int CHANGE_STATUS = 1;
    public static final int EXTERNAL_PROBE_STATUS = 7;
    public static final int SLAVE_PROBE_STATUS = 8;
    public static final int UNIT_STATUS = 9;
    public static final int IMAGE_AVAILABLE = 6;
    public static final int ZONE_STATUS = 10;
    public static final int SOUND_AMPLIFIER_STATUS = 3;
    public static final int SOUND_AMPLIFIER_VOLUME = 4;
    public static final int SOUND_AMBIENT_STATUS = 5;

    /**
     * Boxed Integer rather than int. Autoboxing 0 and 1 goes through Integer.valueOf, which
     * returns cached instances for small values. Compare these with equals or after unboxing.
     */
    public static final Integer SECTION = 0;
    public static final Integer ITEM = 1;

    public static final int TIMEOUT = 15 * 1000; //timeout 15 seconds

    public static final String HANDLE_INPUT = "handle_input";
    public static final String HANDLE_OUTPUT_AVAILABLE = "handle_output_available";
    public static final String HANDLE_OPEN = "handle_open";
    public static final String HANDLE_CLOSE = "handle_close";

    /**
     * Port number 20000. Any port value must stay within the TCP range of 1 to 65535.
     */
    public static final int kOpenWebNetPort = 20000;

    /**
     * 65536 is 2^16 bytes, or 64 KiB.
     */
    public static final int firstMessageSize = 65536;
    public static final int WEB_SERVER_PORT = 5000;


    public static final String SESSION_START = "session_start";
    public static final String SESSION_SUCCESS = "session_success";
    public static final String SESSION_FAIL = "session_fail";

    /**
     * The string values use the spelling "gatewat_", not "gateway_". Any code that compares
     * against the raw string must use the exact spelling stored here.
     */
    public static final String GATEWAY_START = "gatewat_start";
    public static final String GATEWAY_SUCCESS = "gatewat_success";
    public static final String GATEWAY_FAIL = "gatewat_fail";

    public static final String PARCELABLE_OBJECT = "parcelable_object";

    public static final String HOME_BACKGROUND = "home_background";
    /**
     * A file name, not a key. HOME_BACKGROUND and HOME_BACKGROUND_COLOR are the keys next to it.
     */
    public static final String HOME_BACKGROUND_IMAGE = "back.jpg";
    public static final String HOME_BACKGROUND_COLOR = "home_background_color";

    public static final String PLANT_TYPE = "plant_type";
    public static final String OPTION_TYPE = "option_type";
    public static final String LICENSE_TYPE = "license_type";
    public static final String PROVA_TYPE = "prova_type";
    public static final String PAGE_DEVICE_TYPE = "page_device_type";
    public static final String DESCRIPTION_TYPE = "description_type";

    /**
     * Drawable resource ids for the home configuration entries. Each id matches a string in the
     * _TXT block below that holds the same drawable's entry name.
     */
    public static final int HOME_PLANT_CONFIG = R.drawable.appimp_small_black;
    public static final int HOME_FAVORITE_CONFIG = R.drawable.apppref_small_black;
    public static final int HOME_LIGHT_CONFIG = R.drawable.appillum_small_black;
    public static final int HOME_CAM_CONFIG = R.drawable.apptelec_small_black;
    public static final int HOME_COMMAND_CONFIG = R.drawable.appcustom_small_black;
    public static final int HOME_ENERGY_CONFIG = R.drawable.appenergy_small_black;
    public static final int HOME_ZONE_CONFIG = R.drawable.appamb_small_black;
    public static final int HOME_SCENARIO_CONFIG = R.drawable.appscen_small_black;
    public static final int HOME_SOUND_CONFIG = R.drawable.appsound_small_black;
    public static final int HOME_CLIMA_CONFIG = R.drawable.apptemp_small_black;
    public static final int HOME_AUTOMATION_CONFIG = R.drawable.appmov_small_black;
    public static final int HOME_OPTION_CONFIG = R.drawable.appopz_small_black;

    /**
     * Each string equals the resource entry name of the drawable id above. For example,
     * HOME_PLANT_CONFIG is R.drawable.appimp_small_black and HOME_PLANT_CONFIG_TXT is
     * "appimp_small_black". Renaming a drawable means updating both the id and its text.
     */
    public static final String HOME_PLANT_CONFIG_TXT = "appimp_small_black";
    public static final String HOME_LIGHT_CONFIG_TXT = "appillum_small_black";
    public static final String HOME_CAM_CONFIG_TXT = "apptelec_small_black";
    public static final String HOME_COMMAND_CONFIG_TXT = "appcustom_small_black";
    public static final String HOME_ENERGY_CONFIG_TXT = "appenergy_small_black";
    public static final String HOME_ZONE_CONFIG_TXT = "appamb_small_black";
    public static final String HOME_SCENARIO_CONFIG_TXT = "appscen_small_black";
    public static final String HOME_SOUND_CONFIG_TXT = "appsound_small_black";
    public static final String HOME_CLIMA_CONFIG_TXT = "apptemp_small_black";
    public static final String HOME_AUTOMATION_CONFIG_TXT = "appmov_small_black";
    public static final String HOME_OPTION_CONFIG_TXT = "appopz_small_black";
    public static final String HOME_FAVORITE_CONFIG_TXT = "apppref_small_black";

    public static final String NEW_PLANT_FROM_SCRATCH = "newplantfromscratch";
    public static final String FIRMWARE_TEXT = "firmware_text";
    public static final String KERNEL_TEXT = "kernel_text";
    public static final String MODEL_TEXT = "model_text";
    public static final String RELEASE_TEXT = "release_text";

    public static final int ICON_PADDING_ON_TEXT_VIEW = 10;


    /**
     * Eighteen tags. Most come in pairs of a request and its matching _ACK, and TAG_DISCONNECT has
     * an extra TAG_DISCONNECT_EXIT. Java assigns ordinal() in declaration order, so inserting a
     * constant in the middle shifts the ordinal of every constant after it.
     */
    public enum Session_Tag
    {
        TAG_CONNECTION,
        TAG_ACK,
        TAG_ACK_REQUEST,
        TAG_GATEWAY,
        TAG_GATEWAY_ACK,
        TAG_COMMAND,
        TAG_COMMAND_ACK,
        TAG_REQUEST,
        TAG_REQUEST_ACK,
        TAG_DISCONNECT,
        TAG_DISCONNECT_ACK,
        TAG_DISCONNECT_EXIT,
        TAG_FIRMWARE,
        TAG_FIRMWARE_ACK,
        TAG_KERNEL,
        TAG_KERNEL_ACK,
        TAG_RELEASE,
        TAG_RELEASE_ACK
    }

    /**
     * Returns the directory that holds the app's databases, always ending in "/". If no database
     * exists yet, the path is built from the package name, and the SdCardPath lint check is
     * suppressed because that hardcoded "/data/data" path would otherwise be flagged. Otherwise
     * the directory is taken from the first existing database. For example,
     * "/data/user/0/com.example.app/databases/home.db" becomes
     * "/data/user/0/com.example.app/databases/". Which database comes first does not matter, since
     * getDatabasePath places them all in the same directory.
     */
    @SuppressLint("SdCardPath")
    public static String dbNativePath(Context context) {

        // Both branches below overwrite this value, so the empty string is never returned.
        String filesDir = "";
        String[] databases = context.databaseList();

        if (databases.length == 0) {
            // Il database non esiste, quindi è ancora da inventare:
            filesDir = String.format("/data/data/%s/databases/", context.getPackageName());
        } else {

            // getDatabasePath gives the File for the named database, and its absolute path
            // includes the file name.
            String buf = context.getDatabasePath(databases[0]).getAbsolutePath();
            // An absolute path always contains File.separator, so lastIndexOf never returns -1
            // here. The substring cuts off the file name, and the format call adds back the
            // trailing separator that the cut removed.
            filesDir = String.format("%s/", buf.substring(0, buf.lastIndexOf(File.separator)));
        }

        return filesDir;
    }

    /**
     * Maps an index from 0 to 24 to a white drawable id. Any other index returns -1, which is not
     * a usable resource id, so callers must check for -1 before loading the image. The drawable
     * file numbers differ from the index for indices 2 to 11. For example, index 2 gives appamb6,
     * index 7 gives appamb11 and index 8 gives appamb2. Indices 12 to 24 match their file numbers.
     * Index 0 uses appamb_small, with no digit, and index 1 is the only entry with the _white
     * suffix.
     */
    public static int displayedWhiteIcon(int iconId) {

        // The -1 sentinel survives the switch when no case matches, for example for a negative
        // index or one above 24.
        int image=-1;

        switch (iconId) {

            case 0:
                image = R.drawable.appamb_small;
                break;

            case 1:
                image = R.drawable.appamb1_small_white;
                break;

            case 2:
                image = R.drawable.appamb6_small;
                break;

            case 3:
                image = R.drawable.appamb5_small;
                break;

            case 4:
                image = R.drawable.appamb4_small;
                break;

            case 5:
                image = R.drawable.appamb7_small;
                break;

            case 6:
                image = R.drawable.appamb3_small;
                break;

            case 7:
                image = R.drawable.appamb11_small;
                break;

            case 8:
                image = R.drawable.appamb2_small;
                break;

            case 9:
                image = R.drawable.appamb8_small;
                break;

            case 10:
                image = R.drawable.appamb9_small;
                break;

            case 11:
                image = R.drawable.appamb10_small;
                break;

            case 12:
                image = R.drawable.appamb12_small;
                break;

            case 13:
                image = R.drawable.appamb13_small;
                break;

            case 14:
                image = R.drawable.appamb14_small;
                break;

            case 15:
                image = R.drawable.appamb15_small;
                break;

            case 16:
                image = R.drawable.appamb16_small;
                break;

            case 17:
                image = R.drawable.appamb17_small;
                break;

            case 18:
                image = R.drawable.appamb18_small;
                break;

            case 19:
                image = R.drawable.appamb19_small;
                break;

            case 20:
                image = R.drawable.appamb20_small;
                break;

            case 21:
                image = R.drawable.appamb21_small;
                break;

            case 22:
                image = R.drawable.appamb22_small;
                break;

            case 23:
                image = R.drawable.appamb23_small;
                break;

            case 24:
                image = R.drawable.appamb24_small;
                break;
        }

        return image;
    }

    /**
     * Same index-to-file mapping as displayedWhiteIcon, but using the _small_black drawables. For
     * example, index 3 gives appamb5_small_black. Indices outside 0 to 24 also return -1 here, so
     * an index that is valid for one icon method is valid for the other.
     */
    public static int displayedBlackIcon(int iconId) {

        // Sentinel returned for any index with no case below.
        int image=-1;

        switch (iconId) {

            case 0:
                image = R.drawable.appamb_small_black;
                break;

            case 1:
                image = R.drawable.appamb1_small_black;
                break;

            case 2:
                image = R.drawable.appamb6_small_black;
                break;

            case 3:
                image = R.drawable.appamb5_small_black;
                break;

            case 4:
                image = R.drawable.appamb4_small_black;
                break;

            case 5:
                image = R.drawable.appamb7_small_black;
                break;

            case 6:
                image = R.drawable.appamb3_small_black;
                break;

            case 7:
                image = R.drawable.appamb11_small_black;
                break;

            case 8:
                image = R.drawable.appamb2_small_black;
                break;

            case 9:
                image = R.drawable.appamb8_small_black;
                break;

            case 10:
                image = R.drawable.appamb9_small_black;
                break;

            case 11:
                image = R.drawable.appamb10_small_black;
                break;

            case 12:
                image = R.drawable.appamb12_small_black;
                break;

            case 13:
                image = R.drawable.appamb13_small_black;
                break;

            case 14:
                image = R.drawable.appamb14_small_black;
                break;

            case 15:
                image = R.drawable.appamb15_small_black;
                break;

            case 16:
                image = R.drawable.appamb16_small_black;
                break;

            case 17:
                image = R.drawable.appamb17_small_black;
                break;

            case 18:
                image = R.drawable.appamb18_small_black;
                break;

            case 19:
                image = R.drawable.appamb19_small_black;
                break;

            case 20:
                image = R.drawable.appamb20_small_black;
                break;

            case 21:
                image = R.drawable.appamb21_small_black;
                break;

            case 22:
                image = R.drawable.appamb22_small_black;
                break;

            case 23:
                image = R.drawable.appamb23_small_black;
                break;

            case 24:
                image = R.drawable.appamb24_small_black;
                break;
        }

        return image;
    }

    /**
     * Maps the same index used by the two icon methods to a string resource id for a title. For
     * example, index 7 gives R.string.Garage, the same index that gives the appamb11 icons. Unlike
     * the icon methods, this one never returns a sentinel: index 0, negative indices and indices
     * above 24 all return R.string.Generic.
     */
    public static int displayedIconTitle(int idx) {

        // The default covers index 0, which has no case of its own, and any index out of range.
        int imageTitle= R.string.Generic;

        switch (idx) {

            case 1:
                imageTitle = R.string.LivingRoom;
                break;

            case 2:
                imageTitle = R.string.Kitchen;
                break;

            case 3:
                imageTitle = R.string.Bedroom;
                break;

            case 4:
                imageTitle = R.string.Bathroom;
                break;

            case 5:
                imageTitle = R.string.Terrace;
                break;

            case 6:
                imageTitle = R.string.Stairs;
                break;

            case 7:
                imageTitle = R.string.Garage;
                break;

            case 8:
                imageTitle = R.string.Garden;
                break;

            case 9:
                imageTitle = R.string.Floor;
                break;

            case 10:
                imageTitle = R.string.Day;
                break;

            case 11:
                imageTitle = R.string.Night;
                break;

            case 12:
                imageTitle = R.string.Office;
                break;

            case 13:
                imageTitle = R.string.KidsBedroom;
                break;

            case 14:
                imageTitle = R.string.Entrance;
                break;

            case 15:
                imageTitle = R.string.Lift;
                break;

            case 16:
                imageTitle = R.string.Laundry;
                break;

            case 17:
                imageTitle = R.string.StoreRoom;
                break;

            case 18:
                imageTitle = R.string.Hallway;
                break;

            case 19:
                imageTitle = R.string.Gate;
                break;

            case 20:
                imageTitle = R.string.MusicalNote;
                break;

            case 21:
                imageTitle = R.string.Car;
                break;

            case 22:
                imageTitle = R.string.Fireplace;
                break;

            case 23:
                imageTitle = R.string.Pool;
                break;

            case 24:
                imageTitle = R.string.Temperature;
                break;
        }

        return imageTitle;
    }
}
