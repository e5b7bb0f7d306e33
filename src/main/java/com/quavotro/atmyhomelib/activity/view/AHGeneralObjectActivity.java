/*
 * Routes taps on a list of home objects to the matching screen, and refills that list each time
 * the screen resumes. initMain attaches a click listener to the inherited listView. The listener
 * finds out what kind of row was tapped by trying casts in turn: AHEnvironment, then
 * AHEnvironmentDevice, then AHFavorite, with each ClassCastException passing control to the next
 * try. The row's identifier, title and the activity's type go into a Bundle, which is passed to
 * mActivity.pushFragment with a new instance of the target screen. Subclasses supply fillList, and
 * may set type to tell the pushed screen where the tap came from.
 */
package com.quavotro.atmyhomelib.activity.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quavotro.atmyhomelib.activity.view.detail.AHAutomationDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHCamDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHCommandDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHEnergyDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHScenarioDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHSoundAmplifierDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHSwitchDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationExternalProbeDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationSlaveProbeDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationUnitDetail;
import com.quavotro.atmyhomelib.activity.view.detail.AHThermoregulationZoneDetail;
import com.quavotro.atmyhomelib.model.AHEnvironment;
import com.quavotro.atmyhomelib.model.AHEnvironmentDevice;
import com.quavotro.atmyhomelib.model.AHFavorite;

import java.sql.SQLException;

/**
 * Base for list screens whose rows may be environments, environment devices or favorites.
 * Subclasses must implement fillList, and they inherit the click routing once initMain has run.
 */
public abstract class AHGeneralObjectActivity extends AHBaseActivity {

    /**
     * Stays Unknown unless a subclass assigns it. While it is Unknown, no "type" key is written to
     * any Bundle, so pushed screens find the key absent rather than holding a sentinel value.
     */
    protected Type type = Type.Unknown;

    /**
     * Only registers the click listener and does no loading itself, so it can run before fillList
     * has put anything in the adapter. Items are read from the adapter at tap time, so the
     * listener always sees the list as it is when the tap happens.
     */
    protected void initMain() throws SQLException{

        // The listener is an anonymous inner class, which is why every field is reached through
        // AHGeneralObjectActivity.this. It reads type and mActivity when a tap occurs, not when
        // the listener is registered, so later changes to type still take effect.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter may hold any of three row classes, and the row kind is found by
                    // attempting the cast. A ClassCastException raised anywhere inside this try
                    // block, not only by this cast, moves control on to the device branch.
                    AHEnvironment item = (AHEnvironment) AHGeneralObjectActivity.this.listView.getAdapter().getItem(position);
                    // Casting null never throws, so a null adapter item ends here with no screen
                    // pushed and no fallback to the device or favorite branches.
                    if (item != null) {
                        Bundle bundle = new Bundle();

                        // The id is a boxed number that is unboxed into putInt, so the null check
                        // is what keeps a missing id from throwing. Without it the Bundle simply
                        // has no "zoneId" key.
                        if (item.id != null) {
                            bundle.putInt("zoneId", item.id);
                        }

                        // The enum ordinal is what crosses to the next screen. For example, a
                        // Favorites screen writes 1 and a Zones screen writes 0. Reordering the
                        // Type constants would change these integers for every receiver.
                        if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                            bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                        }
                        // A new screen object is created on every tap, so no state carries over
                        // between taps on the same zone.
                        AHGeneralObjectActivity.this.mActivity.pushFragment(new AHZoneActivity(), bundle );

                    }
                } catch (java.lang.ClassCastException ex) {
                    try {
                        // Reached only when the row was not an AHEnvironment. The same null rule
                        // applies: a null item opens nothing.
                        AHEnvironmentDevice item = (AHEnvironmentDevice) AHGeneralObjectActivity.this.listView.getAdapter().getItem(position);
                        if (item != null) {
                            // Exactly one screen opens per device, chosen by the first non-null
                            // oid in this chain. The order is light, automation, command,
                            // scenario, sound amplifier, sound ambient, camera, external probe,
                            // slave probe, thermoregulation zone, thermoregulation unit, energy
                            // meter. For example, a device with light_oid 5 and cam_oid 9 opens
                            // the switch detail with objectId 5, and the camera oid is ignored.
                            if (item.light_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.light_oid != null) {
                                    // Every device branch stores its oid under the same "objectId"
                                    // key, so each detail screen reads one key whatever the device
                                    // kind.
                                    bundle.putInt("objectId", item.light_oid);
                                }
                                if (item.title != null) {
                                    // The title goes under the key " environment_device" exactly
                                    // as written, including the leading space. A receiving screen
                                    // must use the identical string to find it.
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                // Lights open AHSwitchDetail. Because light is tested first, it
                                // takes priority over every other oid on the same device.
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHSwitchDetail(), bundle);
                            } else if (item.automation_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.automation_oid != null) {
                                    bundle.putInt("objectId", item.automation_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHAutomationDetail(), bundle);
                            } else if (item.command_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.command_oid != null) {
                                    bundle.putInt("objectId", item.command_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHCommandDetail(), bundle);
                            } else if (item.scenario_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.scenario_oid != null) {
                                    bundle.putInt("objectId", item.scenario_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHScenarioDetail(), bundle);
                            } else if (item.soundsystem_amplifier_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.soundsystem_amplifier_oid != null) {
                                    bundle.putInt("objectId", item.soundsystem_amplifier_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHSoundAmplifierDetail(), bundle);
                            } else if (item.soundsystem_ambient_oid != null) {
                                // Sound system ambients open no detail view
                            } else if (item.cam_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.cam_oid != null) {
                                    bundle.putInt("objectId", item.cam_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHCamDetail(), bundle);
                            } else if (item.thermoregulation_external_probe_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.thermoregulation_external_probe_oid != null) {
                                    bundle.putInt("objectId", item.thermoregulation_external_probe_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHThermoregulationExternalProbeDetail(), bundle);
                            } else if (item.thermoregulation_slave_probe_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.thermoregulation_slave_probe_oid != null) {
                                    bundle.putInt("objectId", item.thermoregulation_slave_probe_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHThermoregulationSlaveProbeDetail(), bundle);
                            } else if (item.thermoregulation_zone_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.thermoregulation_zone_oid != null) {
                                    bundle.putInt("objectId", item.thermoregulation_zone_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHThermoregulationZoneDetail(), bundle);
                            } else if (item.thermoregulation_unit_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.thermoregulation_unit_oid != null) {
                                    bundle.putInt("objectId", item.thermoregulation_unit_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHThermoregulationUnitDetail(), bundle);

                            } else if ( item.energy_meter_oid != null) {
                                Bundle bundle = new Bundle();
                                if (item.energy_meter_oid != null) {
                                    bundle.putInt("objectId", item.energy_meter_oid);
                                }
                                if (item.title != null) {
                                    bundle.putString(" environment_device", item.title);
                                }
                                if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                    bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                }
                                AHGeneralObjectActivity.this.mActivity.pushFragment(new AHEnergyDetail(), bundle);
                            }
                        }
                    } catch (java.lang.ClassCastException ex2) {
                        try {
                            // Favorites use the same oid priority order, keys and target screens
                            // as environment devices.
                            AHFavorite item = (AHFavorite) AHGeneralObjectActivity.this.listView.getAdapter().getItem(position);
                            // A null favorite opens nothing, just as in the two earlier branches.
                            if (item != null) {
                                if (item.light_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.light_oid != null) {
                                        bundle.putInt("objectId", item.light_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHSwitchDetail(), bundle);
                                } else if (item.automation_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.automation_oid != null) {
                                        bundle.putInt("objectId", item.automation_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHAutomationDetail(), bundle);
                                } else if (item.command_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.command_oid != null) {
                                        bundle.putInt("objectId", item.command_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHCommandDetail(), bundle);
                                } else if (item.scenario_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.scenario_oid != null) {
                                        bundle.putInt("objectId", item.scenario_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHScenarioDetail(), bundle);
                                } else if (item.soundsystem_amplifier_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.soundsystem_amplifier_oid != null) {
                                        bundle.putInt("objectId", item.soundsystem_amplifier_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    // For favorite amplifiers, pushFragment is called before the
                                    // type key is added to the Bundle.
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHSoundAmplifierDetail(), bundle);
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                } else if (item.soundsystem_ambient_oid != null) {
                                    // Sound system ambients open no detail view
                                } else if (item.cam_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.cam_oid != null) {
                                        bundle.putInt("objectId", item.cam_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHCamDetail(), bundle);
                                } else if (item.thermoregulation_external_probe_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.thermoregulation_external_probe_oid != null) {
                                        bundle.putInt("objectId", item.thermoregulation_external_probe_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHThermoregulationExternalProbeDetail(), bundle);
                                } else if (item.thermoregulation_slave_probe_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.thermoregulation_slave_probe_oid != null) {
                                        bundle.putInt("objectId", item.thermoregulation_slave_probe_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHThermoregulationSlaveProbeDetail(), bundle);
                                } else if (item.thermoregulation_zone_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.thermoregulation_zone_oid != null) {
                                        bundle.putInt("objectId", item.thermoregulation_zone_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHThermoregulationZoneDetail(), bundle);
                                } else if (item.thermoregulation_unit_oid != null) {
                                    Bundle bundle = new Bundle();
                                    if (item.thermoregulation_unit_oid != null) {
                                        bundle.putInt("objectId", item.thermoregulation_unit_oid);
                                    }
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHThermoregulationUnitDetail(), bundle);
                                } else if (item.energy_meter_oid != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("objectId", item.energy_meter_oid);
                                    if (item.title != null) {
                                        bundle.putString(" environment_device", item.title);
                                    }
                                    if ( AHGeneralObjectActivity.this.type != Type.Unknown ) {
                                        bundle.putInt("type", AHGeneralObjectActivity.this.type.ordinal() );
                                    }
                                    // Favorite energy meters are the last type tested. A favorite
                                    // with none of these oids set opens nothing.
                                    AHGeneralObjectActivity.this.mActivity.pushFragment(new AHEnergyDetail(), bundle);
                                }
                            }
                        } catch (java.lang.ClassCastException ex3) {
                            // Items of any other type are ignored
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs each time the screen comes back to the foreground, so the list is rebuilt after any
     * return from a pushed detail screen as well as on the first display.
     */
    @Override
    public void onResume() {

        // The superclass resume runs first, so anything it prepares is in place before fillList
        // touches the list.
        super.onResume();

        try {
            // The subclass's list loading runs on every resume, and the click routing reads
            // whatever this call leaves in the adapter.
            fillList();
        } catch (SQLException ex) {
            // onResume cannot declare a checked exception, so a database failure is rethrown
            // unchecked with the SQLException as its cause. Nothing here catches it.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Subclasses load their rows here and put them into listView's adapter. The rows they supply
     * must be AHEnvironment, AHEnvironmentDevice or AHFavorite objects for a tap to open anything.
     */
    abstract protected void fillList() throws SQLException;

    /**
     * Values are passed between screens by ordinal, so the position of each constant is part of
     * the contract with the receiving screens.
     */
    public enum Type {
        /**
         * Ordinal 0.
         */
        Zones,
        /**
         * Ordinal 1.
         */
        Favorites,
        /**
         * Ordinal 2. It is never written to a Bundle, because every put of "type" is skipped while
         * type equals Unknown.
         */
        Unknown,
    }
}
