/*
 * Maps icon and form-field names to fixed int resource identifiers for the views that show them.
 * Icon constants are grouped by room, device or section. Most groups have a white and a black
 * variant, and some add _2x variants or _DETAIL images. Some groups lack one of these variants.
 * The last five constants use a separate numeric range from the icons. Each member is a public
 * static final int literal, so the compiler copies its value into every class that reads it, and
 * those classes must be recompiled when a value changes.
 */
package com.quavotro.atmyhomelib.util;

/**
 * 	This class contains resource identifiers for ImageView/Button/TextView.
 * 	These id's are used for icons creation.
 *
 */
public class AHFieldRes {

	/**
	 * Each _2x value here sits one above its plain twin declared further down: white 2130837717
	 * against 2130837716, and black 2130837719 against 2130837718. Nothing in the code ties the
	 * two numbers together, so each must be edited on its own.
	 */
	public static final int LIGHT_SMALL_WHITE_2x_RES		= 2130837717;
	public static final int LIGHT_SMALL_BLACK_2x_RES		= 2130837719;

	/**
	 * The _2x variants are declared further down at 2130837823 and 2130837825, one above each of
	 * these values.
	 */
	public static final int CLIMA_SMALL_WHITE_RES			= 2130837822;
	public static final int CLIMA_SMALL_BLACK_RES			= 2130837824;

	/**
	 * PLANTS_SMALL_BLACK_RES shares 2130837729 with IMP_SMALL_BLACK_RES, so both names resolve to
	 * one resource. Only the black variant gets a _2x name, declared later.
	 */
	public static final int PLANTS_SMALL_WHITE_RES			= 2130837727;
	public static final int PLANTS_SMALL_BLACK_RES			= 2130837729;

	public static final int TEMPERATURE_SMALL_WHITE_RES		= 2130837642;
	public static final int TEMPERATURE_SMALL_BLACK_RES		= 2130837643;

	public static final int INFO_SMALL_WHITE_2x_RES			= 2130837739;
	public static final int INFO_SMALL_BLACK_2x_RES			= 2130837741;

	public static final int INFO_SMALL_WHITE_RES			= 2130837738;
	public static final int INFO_SMALL_BLACK_RES			= 2130837740;

	/**
	 * AUTOMATION_SHUTTER_SMALL_WHITE_RES and AUTOMATION_SHUTTER_BLACK_RES hold these same two
	 * values, so the general automation icon and the shutter icon are one resource.
	 */
	public static final int AUTOMATION_SMALL_WHITE_RES		= 2130837752;
	public static final int AUTOMATION_SMALL_BLACK_RES		= 2130837754;

	public static final int COMMAND_SMALL_BLACK_2x_RES		= 2130837692;
	public static final int COMMAND_SMALL_WHITE_2x_RES		= 2130837690;

	public static final int COMMAND_SMALL_BLACK_RES			= 2130837691;
	public static final int COMMAND_SMALL_WHITE_RES			= 2130837689;

	public static final int ENVIRONMENT_SMALL_BLACK_2x_RES		= 2130837672;
	public static final int ENVIRONMENT_SMALL_WHITE_2x_RES		= 2130837670;

	/**
	 * GENERIC_SMALL_WHITE_RES and GENERIC_SMALL_BLACK_RES reuse these plain values, 2130837669 and
	 * 2130837671.
	 */
	public static final int ENVIRONMENT_SMALL_BLACK_RES			= 2130837671;
	public static final int ENVIRONMENT_SMALL_WHITE_RES			= 2130837669;

	/**
	 * These are the plain light icons, whose _2x pair is declared above. In both sizes the white
	 * value is two below the black one.
	 */
	public static final int LIGHT_SMALL_WHITE_RES = 2130837716;
	public static final int LIGHT_SMALL_BLACK_RES = 2130837718;

	public static final int CLIMA_SMALL_WHITE_2x_RES				= 2130837823;
	public static final int CLIMA_SMALL_BLACK_2x_RES				= 2130837825;
	public static final int CLIMA_PLANT_SMALL_WHITE_2x_RES			= 2130837734;
	public static final int CLIMA_PLANT_SMALL_BLACK_2x_RES			= 2130837736;
	public static final int CLIMA_PLANT_SMALL_WHITE_RES				= 2130837733;
	public static final int CLIMA_PLANT_SMALL_BLACK_RES				= 2130837735;

	public static final int AUTOMATION_SMALL_WHITE_2x_RES		= 2130837753;
	public static final int AUTOMATION_SMALL_BLACK_2x_RES		= 2130837755;
	/**
	 * Orange appears only here and in LIGHT_SMALL_ORANGE_2x_RES, and both are _2x size only.
	 */
	public static final int AUTOMATION_SMALL_ORANGE_2x_RES		= 2130837758;

	public static final int LIGHT_SMALL_ORANGE_2x_RES					= 2130837722;
	/**
	 * The group icons, LIGHT_GROUP and AUTOMATION_GROUP, come in white only, with no black or _2x
	 * counterpart.
	 */
	public static final int LIGHT_GROUP_SMALL_WHITE_RES					= 2130837723;

	public static final int AUTOMATION_GROUP_SMALL_WHITE_RES			= 2130837759;

	/**
	 * CUSTOM and COMMAND share all four values, for example 2130837691 here and in
	 * COMMAND_SMALL_BLACK_RES. Changing one name's value splits the pair apart.
	 */
	public static final int CUSTOM_SMALL_BLACK_RES			= 2130837691;
	public static final int CUSTOM_SMALL_WHITE_RES			= 2130837689;

	public static final int CUSTOM_SMALL_BLACK_2x_RES		= 2130837692;
	public static final int CUSTOM_SMALL_WHITE_2x_RES		= 2130837690;

	/**
	 * The icons from here to POOL come in plain white and black only. Their values do not follow
	 * list order: KIDSBEDROOM at 2130837604 is declared after FLOOR at 2130837663.
	 */
	public static final int KITCHEN_SMALL_WHITE_RES		= 2130837657;
	public static final int KITCHEN_SMALL_BLACK_RES		= 2130837658;
	public static final int LIVING_ROOM_SMALL_WHITE_RES	= 2130837627;
	public static final int LIVING_ROOM_SMALL_BLACK_RES	= 2130837625;
	public static final int TERRACE_SMALL_WHITE_RES	= 2130837660;
	public static final int TERRACE_SMALL_BLACK_RES	= 2130837661;
	public static final int GARDEN_SMALL_WHITE_RES		= 2130837645;
	public static final int GARDEN_SMALL_BLACK_RES		= 2130837646;
	public static final int BATHROOM_SMALL_WHITE_RES	= 2130837651;
	public static final int BATHROOM_SMALL_BLACK_RES	= 2130837652;
	public static final int STAIRS_SMALL_WHITE_RES			= 2130837648;
	public static final int STAIRS_SMALL_BLACK_RES			= 2130837649;
	public static final int BEDROOM_SMALL_WHITE_RES			= 2130837654;
	public static final int BEDROOM_SMALL_BLACK_RES			= 2130837655;
	public static final int FLOOR_SMALL_WHITE_RES	= 2130837663;
	public static final int FLOOR_SMALL_BLACK_RES	= 2130837664;
	public static final int KIDSBEDROOM_SMALL_WHITE_RES	= 2130837604;
	public static final int KIDSBEDROOM_SMALL_BLACK_RES	= 2130837605;
	public static final int DAY_SMALL_BLACK_RES	= 2130837667;
	public static final int DAY_SMALL_WHITE_RES	= 2130837666;
	public static final int GATE_SMALL_BLACK_RES		= 2130837623;
	public static final int GATE_SMALL_WHITE_RES		= 2130837622;
	public static final int HALLWAY_SMALL_BLACK_RES		= 2130837620;
	public static final int HALLWAY_SMALL_WHITE_RES		= 2130837619;
	public static final int STOREROOM_SMALL_BLACK_RES	= 2130837617;
	public static final int STOREROOM_SMALL_WHITE_RES	= 2130837616;
	public static final int LAUNDRY_SMALL_BLACK_RES		= 2130837614;
	public static final int LAUNDRY_SMALL_WHITE_RES		= 2130837613;
	public static final int LIFT_SMALL_BLACK_RES		= 2130837611;
	public static final int LIFT_SMALL_WHITE_RES		= 2130837610;
	public static final int ENTRANCE_SMALL_BLACK_RES	= 2130837608;
	public static final int ENTRANCE_SMALL_WHITE_RES	= 2130837607;
	public static final int CAR_SMALL_BLACK_RES			= 2130837634;
	public static final int CAR_SMALL_WHITE_RES			= 2130837633;
	public static final int FIREPLACE_SMALL_BLACK_RES	= 2130837637;
	public static final int FIREPLACE_SMALL_WHITE_RES	= 2130837636;
	public static final int POOL_SMALL_BLACK_RES			= 2130837640;
	public static final int POOL_SMALL_WHITE_RES			= 2130837639;
	/**
	 * MUSICAL_NOTE and SOUND_AMBIENT plain icons resolve to the same two resources, white
	 * 2130837628 and black 2130837630, listed in opposite order. Only SOUND_AMBIENT has _2x names.
	 */
	public static final int MUSICAL_NOTE_SMALL_BLACK_RES	= 2130837630;
	public static final int MUSICAL_NOTE_SMALL_WHITE_RES	= 2130837628;
	public static final int SOUND_AMBIENT_SMALL_WHITE_RES	= 2130837628;
	public static final int SOUND_AMBIENT_SMALL_BLACK_RES	= 2130837630;
	public static final int SOUND_AMBIENT_SMALL_WHITE_2x_RES	= 2130837629;
	public static final int SOUND_AMBIENT_SMALL_BLACK_2x_RES	= 2130837631;
	public static final int GENERIC_SMALL_WHITE_RES		= 2130837669;
	public static final int GENERIC_SMALL_BLACK_RES		= 2130837671;

	/**
	 * This is a full set. Each _2x value sits one above its plain twin: 2130837771 and 2130837772
	 * for white, 2130837773 and 2130837774 for black.
	 */
	public static final int FAVORITES_SMALL_WHITE_RES	= 2130837771;
	public static final int FAVORITES_SMALL_BLACK_RES	= 2130837773;
	public static final int FAVORITES_SMALL_WHITE_2x_RES	= 2130837772;
	public static final int FAVORITES_SMALL_BLACK_2x_RES	= 2130837774;

	public static final int NIGHT_SMALL_WHITE_RES	= 2130837595;
	public static final int NIGHT_SMALL_BLACK_RES	= 2130837596;

	public static final int OFFICE_SMALL_WHITE_RES		= 2130837601;
	public static final int OFFICE_SMALL_BLACK_RES		= 2130837602;

	/**
	 * AUTOMATION_TILTING_SMALL_BLACK_RES and AUTOMATION_TILTING_SMALL_WHITE_RES reuse these
	 * values, 2130837599 and 2130837598.
	 */
	public static final int GARAGE_SMALL_BLACK_RES		= 2130837599;
	public static final int GARAGE_SMALL_WHITE_RES		= 2130837598;

	/**
	 * The device groups from here to TILTING declare white, black and black _2x, with no white
	 * _2x. Each also has a _DETAIL image, though some of those are declared further down.
	 */
	public static final int AUTOMATION_CONTROLLED_SOCKET_SMALL_WHITE_RES	= 2130837778;
	public static final int AUTOMATION_CONTROLLED_SOCKET_SMALL_BLACK_RES	= 2130837779;
	public static final int AUTOMATION_CONTROLLED_SOCKET_SMALL_BLACK_2x_RES	= 2130837780;

	public static final int AUTOMATION_FAN_SMALL_WHITE_RES			= 2130837837;
	public static final int AUTOMATION_FAN_SMALL_BLACK_RES			= 2130837838;
	public static final int AUTOMATION_FAN_SMALL_BLACK_2x_RES			= 2130837839;
	/**
	 * The _DETAIL constants carry no colour or size. In most groups the detail value sits one
	 * below the white icon, for example 2130837836 against 2130837837.
	 */
	public static final int AUTOMATION_FAN_DETAIL			= 2130837836;

	public static final int AUTOMATION_LOCK_SMALL_WHITE_RES			= 2130837748;
	public static final int AUTOMATION_LOCK_SMALL_BLACK_RES			= 2130837749;
	public static final int AUTOMATION_LOCK_SMALL_BLACK_2x_RES			= 2130837750;

	public static final int AUTOMATION_GATE_SMALL_WHITE_RES			= 2130837677;
	public static final int AUTOMATION_GATE_SMALL_BLACK_RES			= 2130837678;
	public static final int AUTOMATION_GATE_SMALL_BLACK_2x_RES			= 2130837679;
	public static final int AUTOMATION_GATE_DETAIL			= 2130837676;

	public static final int AUTOMATION_IRRIGATION_SMALL_WHITE_RES		= 2130837744;
	public static final int AUTOMATION_IRRIGATION_SMALL_BLACK_RES		= 2130837745;
	public static final int AUTOMATION_IRRIGATION_SMALL_BLACK_2x_RES	= 2130837746;
	public static final int AUTOMATION_IRRIGATION_DETAIL		= 2130837743;

	/**
	 * The shutter names drop SMALL on the black variants. All three reuse AUTOMATION_SMALL values,
	 * including 2130837755 from AUTOMATION_SMALL_BLACK_2x_RES.
	 */
	public static final int AUTOMATION_SHUTTER_SMALL_WHITE_RES			= 2130837752;
	public static final int AUTOMATION_SHUTTER_BLACK_RES				= 2130837754;
	public static final int AUTOMATION_SHUTTER_BLACK_2x_RES				= 2130837755;
	public static final int AUTOMATION_SHUTTER_DETAIL				= 2130837751;

	public static final int AUTOMATION_CURTAIN_SMALL_WHITE_RES			= 2130837832;
	public static final int AUTOMATION_CURTAIN_SMALL_BLACK_RES			= 2130837833;
	public static final int AUTOMATION_CURTAIN_SMALL_BLACK_2x_RES		= 2130837834;
	public static final int AUTOMATION_CURTAIN_DETAIL			= 2130837831;

	/**
	 * White and black reuse the GARAGE values, while the black _2x value 2130837600 and the detail
	 * value 2130837708 appear under no other name.
	 */
	public static final int AUTOMATION_TILTING_SMALL_WHITE_RES			= 2130837598;
	public static final int AUTOMATION_TILTING_SMALL_BLACK_RES			= 2130837599;
	public static final int AUTOMATION_TILTING_SMALL_BLACK_2x_RES		= 2130837600;
	public static final int AUTOMATION_TILTING_DETAIL			= 2130837708;

	/**
	 * In the zone groups each _2x value sits one above its plain twin, for example white
	 * 2130837845 and 2130837846.
	 */
	public static final int CLIMA_ZONA_SMALL_WHITE_2x_RES = 	2130837846;
	public static final int CLIMA_ZONA_SMALL_BLACK_2x_RES = 	2130837848;
	public static final int CLIMA_ZONA_SMALL_WHITE_RES = 		2130837845;
	public static final int CLIMA_ZONA_SMALL_BLACK_RES = 		2130837847;
	public static final int CLIMA_ZONANC_SMALL_WHITE_2x_RES = 	2130837852;
	public static final int CLIMA_ZONANC_SMALL_BLACK_2x_RES = 	2130837854;
	public static final int CLIMA_ZONANC_SMALL_WHITE_RES = 		2130837851;
	public static final int CLIMA_ZONANC_SMALL_BLACK_RES = 		2130837853;
	/**
	 * CLIMA_ENERGY_SMALL_WHITE_RES and ENERGY_SMALL_WHITE_RES both hold 2130837703. Only the
	 * ENERGY name has a black variant.
	 */
	public static final int CLIMA_ENERGY_SMALL_WHITE_RES = 		2130837703;
	public static final int ENERGY_SMALL_WHITE_RES = 		2130837703;
	public static final int ENERGY_SMALL_BLACK_RES			= 2130837705;

	public static final int CLIMA_CENTR_SMALL_WHITE_2x_RES = 	2130837681;
	public static final int CLIMA_CENTR_SMALL_BLACK_2x_RES = 	2130837683;
	public static final int CLIMA_CENTR_SMALL_WHITE_RES = 	2130837680;
	public static final int CLIMA_CENTR_SMALL_BLACK_RES = 	2130837682;

	public static final int CLIMA_SLAVE_PROBE_DETAIL = 			2130837850;
	public static final int CLIMA_ZONE_DETAIL = 				2130837844;
	public static final int CLIMA_UNIT_DETAIL = 				2130837828;

	public static final int CLIMA_SONDA_SMALL_WHITE_RES = 		2130837799;
	public static final int CLIMA_SONDA_SMALL_WHITE_2x_RES = 	2130837800;
	public static final int CLIMA_SONDA_SMALL_BLACK_RES = 		2130837801;
	public static final int CLIMA_SONDA_SMALL_BLACK_2x_RES = 	2130837802;

	public static final int AUTOMATION_LOCK_DETAIL			= 2130837747;

	/**
	 * The IMP values equal the PLANTS black ones, and PLANTS_SMALL_BLACK_2x_RES below repeats
	 * 2130837730.
	 */
	public static final int IMP_SMALL_BLACK_2x_RES			= 2130837730;
	public static final int IMP_SMALL_BLACK_RES			= 2130837729;

	public static final int PLANTS_SMALL_BLACK_2x_RES 	= 2130837730;

	public static final int LIGHT_DETAIL 	= 2130837712;

	/**
	 * Status variants of the light icon exist in white only, as this inactive name and the on name
	 * below.
	 */
	public static final int LIGHT_SMALL_WHITE_STATUS_INACTIVE_RES 	= 2130837713;

	public static final int LIGHT_SMALL_WHITE_STATUS_ON_RES 	= 2130837715;

	public static final int COMMAND_DETAIL 	= 2130837688;
	public static final int SCENARIO_DETAIL	= 2130837791;

	/**
	 * SHARE and DOWNLOAD are declared in white only, each with a _2x value one above the plain
	 * one.
	 */
	public static final int SHARE_SMALL_WHITE_2x_RES = 2130837804;
	public static final int SHARE_SMALL_WHITE_RES	 = 2130837803;

	public static final int OPTIONS_SMALL_WHITE_2x_RES = 2130837768;
	public static final int OPTIONS_SMALL_BLACK_2x_RES = 2130837764;
	public static final int OPTIONS_SMALL_WHITE_RES    = 2130837767;
	public static final int OPTIONS_SMALL_BLACK_RES    = 2130837763;

	public static final int DOWNLOAD_SMALL_WHITE_2x_RES = 2130837697;
	public static final int DOWNLOAD_SMALL_WHITE_RES	 = 2130837696;

	public static final int CAMERA_DETAIL                          = 2130837814;
	public static final int CLIMA_EXTERNAL_PROBE_DETAIL            = 2130837798;
	/**
	 * ENERGY_DETAIL and SOUND_SYSTEM_AMPLIFIER_DETAIL share 2130837786, so both resolve to one
	 * image.
	 */
	public static final int ENERGY_DETAIL                          = 2130837786;
	public static final int SOUND_SYSTEM_AMPLIFIER_DETAIL          = 2130837786;
	public static final int SOUND_SYSTEM_AMBIENT_DETAIL            = 2130837807;

	public static final int CAMERAS_SMALL_WHITE_RES 		= 2130837815;
	public static final int CAMERAS_SMALL_WHITE_2x_RES 	= 2130837816;
	public static final int CAMERAS_SMALL_BLACK_RES 		= 2130837817;
	public static final int CAMERAS_SMALL_BLACK_2x_RES 	= 2130837818;

	public static final int SOUND_SMALL_WHITE_RES 		= 2130837808;
	public static final int SOUND_SMALL_WHITE_2x_RES 	= 2130837809;
	public static final int SOUND_SMALL_BLACK_RES 		= 2130837810;
	public static final int SOUND_SMALL_BLACK_2x_RES 	= 2130837811;
	public static final int SOUND_AMPLIFIER_SMALL_WHITE_RES 	= 2130837787;
	public static final int SOUND_AMPLIFIER_SMALL_WHITE_2x_RES 	= 2130837788;
	public static final int SOUND_AMPLIFIER_SMALL_BLACK_RES 	= 2130837789;
	public static final int SOUND_AMPLIFIER_SMALL_BLACK_2x_RES 	= 2130837790;

	public static final int AUTOMATION_CONTROLLED_SOCKET_DETAIL = 2130837777;

	/* Layout resources for form fields */

	public static final int CHECK_BOX_FIELD_RES = 2130968829;
	/**
	 * These layout ids are not declared in numeric order: toggle 2130968831 falls between edit
	 * text 2130968830 and text view 2130968832. AHFieldType has members named like four of these,
	 * but an enum member carries no int, so nothing there stores these numbers.
	 */
	public static final int EDIT_TEXT_FIELD_RES = 2130968830;
	public static final int TEXT_VIEW_FIELD_RES = 2130968832;
	public static final int TOGGLE_BUTTON_FIELD_RES = 2130968831;
	/**
	 * Unlike the four above, this name has no matching AHFieldType member.
	 */
	public static final int TEXT_VIEW_WITH_ICON_FIELD_RES = 2130968833;

	/**
	 * This is a full scenario set: white 2130837792 and 2130837793, black 2130837794 and
	 * 2130837795, with SCENARIO_DETAIL one below at 2130837791.
	 */
	public static final int SCENARIOS_SMALL_BLACK_RES = 2130837794;
	public static final int SCENARIOS_SMALL_WHITE_RES = 2130837792;
	public static final int SCENARIOS_SMALL_BLACK_2x_RES = 2130837795;
	public static final int SCENARIOS_SMALL_WHITE_2x_RES = 2130837793;

}
