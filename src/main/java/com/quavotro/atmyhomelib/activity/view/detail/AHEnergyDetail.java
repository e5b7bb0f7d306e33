/*
 * Shows the live reading and the history of one energy meter. The meter is loaded by id through
 * the activity helper's DAO, and a section is inflated that matches both the meter's type and the
 * current skin. The view has four modes: an instant reading, a day of hourly values, a month of
 * daily values and a year of monthly values. Mode buttons call updateLayout, which rebuilds one
 * content container, creates a fresh chart and list, and calls refresh to request the period at
 * currentDate. The fragment observes an energy connection that is opened in onResume and closed in
 * onPause. Status messages lock or unlock the controls, while energy messages reach
 * connectionChangeEnergyStatus, which renders the reading and calls updateData to chart the
 * connection's cached values.
 */
package com.quavotro.atmyhomelib.activity.view.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavotro.atmyhomelib.R;
import com.quavotro.atmyhomelib.activity.view.AHGeneralObjectActivity;
import com.quavotro.atmyhomelib.model.AHEnergyMeter;
import com.quavotro.atmyhomelib.model.AHEnergyMeterDayData;
import com.quavotro.atmyhomelib.model.AHEnergyMeterHourData;
import com.quavotro.atmyhomelib.model.AHEnergyMeterMonthData;
import com.quavotro.atmyhomelib.model.AHEnergyMeterYearData;
import com.quavotro.atmyhomelib.model.AHEntity;
import com.quavotro.atmyhomelib.model.AHObjectEntity;
import com.quavotro.atmyhomelib.model.AHObserverMessage;
import com.quavotro.atmyhomelib.model.AHOpenWebNetBaseConnection;
import com.quavotro.atmyhomelib.model.AHOpenWebNetConnectionEnergy;
import com.quavotro.atmyhomelib.model.AHPlant;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import org.joda.time.DateTime;

/**
 * Detail fragment bound to AHEnergyMeter; the inherited object field holds the meter loaded in
 * onActivityCreated, and most methods read its mode and unit names while building text and charts.
 */
public class AHEnergyDetail extends AHAbstractBaseDetail<AHEnergyMeter> {

    /**
     * Tag values stored on leftButton to record which view is showing: CHART means the chart is
     * visible and the button offers the table, TABLE the reverse; updateLayout resets it to CHART
     * each time it rebuilds.
     */
    final private static int CHART = 0;
    final private static int TABLE = 1;

    /**
     * Root of the meter-type section added to mContent; the status callbacks enable and disable it
     * together with the buttons.
     */
    private FrameLayout section;
    private ImageButton chartButton;
    private Button previousButton;
    private ImageButton leftButton;
    private ImageButton upButton;
    private ImageButton downButton;
    private ImageButton stateButton;
    /**
     * Overlay made visible while the connection is busy or unreachable and hidden again when it
     * becomes ready.
     */
    private View disabledView;

    /**
     * Rolling window of instant readings, oldest first; updateData appends one entry per call in
     * Instant mode and trims the front so no more than maximumAxisValue (50) entries remain.
     */
    private List<Float> instantValues = new ArrayList<>();
    /**
     * Date whose day, month or year is shown; null until the first gateway date arrives, reset to
     * connection.gatewayDate on every mode change, and stepped by the up and down buttons.
     */
    private Date currentDate;

    /**
     * Modes ordered from finest to coarsest; chartButton steps Instant to Day to Month to Year,
     * and previousButton walks the same chain backwards.
     */
    public enum Mode {
        Instant,
        Month,
        Day,
        Year
    }

    /**
     * The screen opens on the live reading; onActivityCreated builds that layout first.
     */
    private Mode mode = Mode.Instant;

    private ListView listView;
    private LinearLayout detailLayout;
    private LinearLayout listViewLayout;
    private LinearLayout chartLayout;
    private LinearLayout instantLayout;
    private TextView titleView;
    /**
     * Energy connection shared by connect, disconnect, the adapters and the navigation helpers;
     * connect creates it lazily and reuses it across pause and resume.
     */
    private AHOpenWebNetConnectionEnergy connection;
    private TextView dateText;
    private TextView instant;
    /**
     * List adapter for the current history mode; updateLayout replaces it when entering Day, Month
     * or Year, and updateListView moves it to currentDate.
     */
    private BaseEnergyListAdapter adapter;
    /**
     * Chart for the current mode, replaced on every updateLayout: a line graph in Instant mode, a
     * bar graph otherwise.
     */
    private GraphView mChartView;
    /**
     * One container per mode, in the order Instant, Day, Month, Year; updateLayout inflates the
     * shared detail layout into only the active one and clears the rest, so id lookups in
     * basicContentLayout resolve to that single copy.
     */
    protected LinearLayout scrollContent;
    protected LinearLayout scrollContent2;
    protected LinearLayout scrollContent3;
    protected LinearLayout scrollContent4;
    /**
     * Posts the one-second instant refresh; onPause clears both handlers so no callback runs after
     * the connection is closed.
     */
    private Handler handler = new Handler();
    private Handler chartHandler = new Handler();
    /**
     * Number format with exactly three decimals and the meter's cumulative unit as a suffix, set
     * up in onActivityCreated once the meter is known.
     */
    private DecimalFormat valueFormatter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class builds the frame; the energy layout is then added into
        // basicContentLayout, and detailLayout is looked up from the returned root.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.energy_base_layout, basicContentLayout, true);
        detailLayout = (LinearLayout) v.findViewById(R.id.detailLayout);

        scrollContent = (LinearLayout) basicContentLayout.findViewById(R.id.scrollContent);
        scrollContent2 = (LinearLayout) basicContentLayout.findViewById(R.id.scrollContent2);
        scrollContent3 = (LinearLayout) basicContentLayout.findViewById(R.id.scrollContent3);
        scrollContent4 = (LinearLayout) basicContentLayout.findViewById(R.id.scrollContent4);
        // The generic detail icon is hidden and the header title is fixed to the energy meter
        // string; the section title is set later from the meter or the arguments.
        mIconDetail.setVisibility(View.GONE);
        mTitle.setText(R.string.EnergyMeter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When a device argument is present, the type argument picks the title and icon. Because
        // the type defaults to Unknown, a missing type leaves both unchanged. The argument key
        // must match the caller's key exactly, leading space included.
        if (getArguments() != null && getArguments().getString(" environment_device") != null) {
            if (getArguments() != null) {
                if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Zones.ordinal()) {
                    setTitle(R.string.Zones);
                    setLittleIcon(R.drawable.appamb_small);
                } else if (getArguments().getInt("type", AHGeneralObjectActivity.Type.Unknown.ordinal()) == AHGeneralObjectActivity.Type.Favorites.ordinal()) {
                    setTitle(R.string.Favorites);
                    setLittleIcon(R.drawable.apppref_small);
                }
            }
        } else {
            setTitle(R.string.Energy);
            setLittleIcon(R.drawable.appenergy_small);
        }

        try {
            // Any lookup failure or a missing row makes this return before any section, listener
            // or layout is set up, leaving only the frame built in onCreateView.
            object = mActivity.getHelper().getEnergyMeterDao().queryForId(getObjectId());
            if (object == null) return;
        } catch (Exception ex) {
            ex.printStackTrace();
            object = null;
            return;
        }

        // The section layout is chosen first by meter mode, then by skin, and any unlisted skin
        // falls back to the default layout; hot water and water meters share the water layouts.
        if (object.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeElectricity) {
            switch (skin) {
                case Default:
                    section = (FrameLayout) mInflater.inflate(R.layout.default_energy_electricity_detail, this.mContent, false);
                    break;
                case Arteor:
                    section = (FrameLayout) mInflater.inflate(R.layout.arteor_energy_electricity_detail, this.mContent, false);
                    break;
                case Polyx:
                    section = (FrameLayout) mInflater.inflate(R.layout.polyx_energy_electricity_detail, this.mContent, false);
                    break;
                case Glass:
                    section = (FrameLayout) mInflater.inflate(R.layout.glass_energy_electricity_detail, this.mContent, false);
                    break;
                case Rainbow:
                    section = (FrameLayout) mInflater.inflate(R.layout.rainbow_energy_electricity_detail, this.mContent, false);
                    break;
                case Axolute_Light:
                    section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_energy_electricity_detail, this.mContent, false);
                    break;
                case Axolute_Dark:
                    section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_energy_electricity_detail, this.mContent, false);
                    break;
                default:
                    section = (FrameLayout) mInflater.inflate(R.layout.default_energy_electricity_detail, this.mContent, false);
                    break;
            }
        } else if (object.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeGas) {
            switch (skin) {
                case Default:
                    section = (FrameLayout) mInflater.inflate(R.layout.default_energy_gas_detail, this.mContent, false);
                    break;
                case Arteor:
                    section = (FrameLayout) mInflater.inflate(R.layout.arteor_energy_gas_detail, this.mContent, false);
                    break;
                case Polyx:
                    section = (FrameLayout) mInflater.inflate(R.layout.polyx_energy_gas_detail, this.mContent, false);
                    break;
                case Glass:
                    section = (FrameLayout) mInflater.inflate(R.layout.glass_energy_gas_detail, this.mContent, false);
                    break;
                case Rainbow:
                    section = (FrameLayout) mInflater.inflate(R.layout.rainbow_energy_gas_detail, this.mContent, false);
                    break;
                case Axolute_Light:
                    section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_energy_gas_detail, this.mContent, false);
                    break;
                case Axolute_Dark:
                    section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_energy_gas_detail, this.mContent, false);
                    break;
                default:
                    section = (FrameLayout) mInflater.inflate(R.layout.default_energy_gas_detail, this.mContent, false);
                    break;
            }
        } else if (object.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeHeatingCooling) {
            switch (skin) {
                case Default:
                    section = (FrameLayout) mInflater.inflate(R.layout.default_energy_heating_detail, this.mContent, false);
                    break;
                case Arteor:
                    section = (FrameLayout) mInflater.inflate(R.layout.arteor_energy_heating_detail, this.mContent, false);
                    break;
                case Polyx:
                    section = (FrameLayout) mInflater.inflate(R.layout.polyx_energy_heating_detail, this.mContent, false);
                    break;
                case Glass:
                    section = (FrameLayout) mInflater.inflate(R.layout.glass_energy_heating_detail, this.mContent, false);
                    break;
                case Rainbow:
                    section = (FrameLayout) mInflater.inflate(R.layout.rainbow_energy_heating_detail, this.mContent, false);
                    break;
                case Axolute_Light:
                    section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_energy_heating_detail, this.mContent, false);
                    break;
                case Axolute_Dark:
                    section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_energy_heating_detail, this.mContent, false);
                    break;
                default:
                    section = (FrameLayout) mInflater.inflate(R.layout.default_energy_heating_detail, this.mContent, false);
                    break;
            }
        } else if (object.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeHotWater || object.getMode() == AHEntity.EnergyMeterMode.EnergyMeterModeWater) {
            switch (skin) {
                case Default:
                    section = (FrameLayout) mInflater.inflate(R.layout.default_energy_water_detail, this.mContent, false);
                    break;
                case Arteor:
                    section = (FrameLayout) mInflater.inflate(R.layout.arteor_energy_water_detail, this.mContent, false);
                    break;
                case Polyx:
                    section = (FrameLayout) mInflater.inflate(R.layout.polyx_energy_water_detail, this.mContent, false);
                    break;
                case Glass:
                    section = (FrameLayout) mInflater.inflate(R.layout.glass_energy_water_detail, this.mContent, false);
                    break;
                case Rainbow:
                    section = (FrameLayout) mInflater.inflate(R.layout.rainbow_energy_water_detail, this.mContent, false);
                    break;
                case Axolute_Light:
                    section = (FrameLayout) mInflater.inflate(R.layout.axolute_light_energy_water_detail, this.mContent, false);
                    break;
                case Axolute_Dark:
                    section = (FrameLayout) mInflater.inflate(R.layout.axolute_dark_energy_water_detail, this.mContent, false);
                    break;
                default:
                    section = (FrameLayout) mInflater.inflate(R.layout.default_energy_water_detail, this.mContent, false);
                    break;
            }
        }

        // The section must be attached before the lookups below, which search detailLayout for the
        // title and the buttons.
        mContent.addView(section);

        titleView = (TextView) detailLayout.findViewById(R.id.titleView);
        // A device name passed in the arguments takes precedence over the meter's own title.
        if (getArguments() != null && getArguments().getString(" environment_device") != null) {
            if (getArguments() != null)
                titleView.setText(getArguments().getString(" environment_device"));
        } else {
            titleView.setText(((AHEnergyMeter)object).title);
        }

        setImageDetail();
        // Hidden at start; connectionChangeStatus and connectionNotAvailable show it.
        disabledView = (LinearLayout) detailLayout.findViewById(R.id.disableView);
        disabledView.setVisibility(View.INVISIBLE);
        chartButton = (ImageButton) detailLayout.findViewById(R.id.btn_on);
        leftButton = (ImageButton) detailLayout.findViewById(R.id.bnt_off);
        // Starts as CHART, matching the chart shown by default.
        leftButton.setTag(0);
        upButton = (ImageButton) detailLayout.findViewById(R.id.btn_up);
        previousButton = (Button) detailLayout.findViewById(R.id.previous_button);
        downButton = (ImageButton) detailLayout.findViewById(R.id.btn_dw);
        stateButton = (ImageButton) detailLayout.findViewById(R.id.btn_light);

        // Moves one period back. The button disables itself at once, and the next Ready status
        // sets it again from canMoveToPrevDate. For example, in Month mode a date on the 15th
        // moves to the 15th of the previous month, after which that month's values are requested.
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upButton.setEnabled(false);
                currentDate = prevDateFromDate(currentDate);
                updateDateLabel(currentDate);
                refreshData();
            }
        });

        // Moves one period forward, the mirror of the up button; canMoveToNextDate re-enables it
        // once the connection reports Ready.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downButton.setEnabled(false);
                currentDate = nextDateFromDate(currentDate);
                updateDateLabel(currentDate);
                refreshData();
            }
        });

        // Toggles between the chart and the table view
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is compared by reference. This matches because Integer.valueOf caches
                // small values, so the Integer boxed by setTag and Integer.valueOf(CHART) or
                // (TABLE) are the same instance; CHART and TABLE must stay within the cached range
                // of -128 to 127.
                if (leftButton.getTag() == Integer.valueOf(CHART)) {
                    leftButton.setTag(TABLE);
                    switch (skin){
                        case Default:
                            leftButton.setBackgroundResource(R.drawable.default_bt_chart);
                            break;
                        case Arteor:
                            leftButton.setBackgroundResource(R.drawable.arteor_bt_chart);
                            break;
                        case Polyx:
                            leftButton.setBackgroundResource(R.drawable.polyx_bt_chart);
                            break;
                        case Glass:
                            leftButton.setBackgroundResource(R.drawable.glass_bt_chart);
                            break;
                        case Rainbow:
                            leftButton.setBackgroundResource(R.drawable.rainbow_bt_chart);
                            break;
                        case Axolute_Light:
                            leftButton.setBackgroundResource(R.drawable.axolute_light_bt_chart);
                            break;
                        case Axolute_Dark:
                            leftButton.setBackgroundResource(R.drawable.axolute_dark_bt_chart);
                            break;
                        default:
                            leftButton.setBackgroundResource(R.drawable.default_bt_chart);
                            break;
                    }
                    // Table showing: the list is made visible and the chart hidden, while the
                    // button shows the chart icon to switch back.
                    listViewLayout.setVisibility(View.VISIBLE);
                    chartLayout.setVisibility(View.GONE);
                } else if (leftButton.getTag() == Integer.valueOf(TABLE)) {
                    leftButton.setTag(CHART);
                    switch (skin){
                        case Default:
                            leftButton.setBackgroundResource(R.drawable.default_bt_table);
                            break;
                        case Arteor:
                            leftButton.setBackgroundResource(R.drawable.arteor_bt_table);
                            break;
                        case Polyx:
                            leftButton.setBackgroundResource(R.drawable.polyx_bt_table);
                            break;
                        case Glass:
                            leftButton.setBackgroundResource(R.drawable.glass_bt_table);
                            break;
                        case Rainbow:
                            leftButton.setBackgroundResource(R.drawable.rainbow_bt_table);
                            break;
                        case Axolute_Light:
                            leftButton.setBackgroundResource(R.drawable.axolute_light_bt_table);
                            break;
                        case Axolute_Dark:
                            leftButton.setBackgroundResource(R.drawable.axolute_dark_bt_table);
                            break;
                        default:
                            leftButton.setBackgroundResource(R.drawable.default_bt_table);
                            break;
                    }
                    // Chart showing again: the button shows the table icon and the list is hidden.
                    listViewLayout.setVisibility(View.GONE);
                    chartLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Steps to the next coarser mode and restarts from the gateway's date; in Year mode
        // nothing happens, and the button is hidden there in any case.
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == Mode.Instant) {
                    mode = Mode.Day;
                    currentDate = connection.gatewayDate;
                    updateLayout();
                } else if (mode == Mode.Day) {
                    mode = Mode.Month;
                    currentDate = connection.gatewayDate;
                    updateLayout();
                } else if (mode == Mode.Month) {
                    mode = Mode.Year;
                    currentDate = connection.gatewayDate;
                    updateLayout();
                }
            }
        });

        // Steps to the next finer mode. Returning to Instant calls connectionChangeEnergyStatus
        // directly because the one-second loop only reschedules itself while the mode is Instant
        // and has therefore stopped.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == Mode.Year) {
                    mode = Mode.Month;
                    currentDate = connection.gatewayDate;
                    updateLayout();
                } else if (mode == Mode.Month) {
                    mode = Mode.Day;
                    currentDate = connection.gatewayDate;
                    updateLayout();
                } else if (mode == Mode.Day) {
                    mode = Mode.Instant;
                    currentDate = connection.gatewayDate;
                    updateLayout();
                    connectionChangeEnergyStatus(connection);
                }
            }
        });

        // Built only after the meter is loaded, because the suffix comes from its cumulative unit;
        // for example, 2.5 is shown with three decimals and then the unit.
        valueFormatter = (DecimalFormat) DecimalFormat.getInstance();
        valueFormatter.setPositiveSuffix(String.format(" %s", object.cumulativeUnitMeasureName()));
        valueFormatter.setMinimumFractionDigits(3);
        valueFormatter.setMaximumFractionDigits(3);

        // The first build is in Instant mode, where refreshData requests nothing, so the
        // not-yet-opened connection is not touched.
        updateLayout();

        // Cleared so that the connect call in onResume builds the connection for this meter.
        connection = null;
    }

    private void updateLayout() {
        // All four containers are emptied so that only one copy of the inflated ids exists before
        // the findViewById calls below.
        scrollContent.removeAllViews();
        scrollContent2.removeAllViews();
        scrollContent3.removeAllViews();
        scrollContent4.removeAllViews();

        if (mode == Mode.Instant) {
            mInflater.inflate(R.layout.energy_detail_layout, scrollContent, true);
        } else if (mode == Mode.Day) {
            mInflater.inflate(R.layout.energy_detail_layout, scrollContent2, true);
        } else if (mode == Mode.Month) {
            mInflater.inflate(R.layout.energy_detail_layout, scrollContent3, true);
        } else if (mode == Mode.Year) {
            mInflater.inflate(R.layout.energy_detail_layout, scrollContent4, true);
        }

        // These views belong to the copy just inflated and must be fetched again after every
        // rebuild.
        instantLayout = (LinearLayout) basicContentLayout.findViewById(R.id.instantLayout);
        listViewLayout = (LinearLayout) basicContentLayout.findViewById(R.id.listViewLayout);
        chartLayout = (LinearLayout) basicContentLayout.findViewById(R.id.chartLayout);
        instant = (TextView) basicContentLayout.findViewById(R.id.instant);
        dateText = (TextView) basicContentLayout.findViewById(R.id.title);
        // Series are removed from the old chart before the field points at a new one.
        resetAxis();
        if (mode == Mode.Instant) {
            dateText.setVisibility(View.GONE);
            // Instant mode draws a filled line over the rolling window; the history modes draw
            // bars, one per hour, day or month.
            mChartView = new LineGraphView(this.getContext(), "");
            ((LineGraphView) mChartView).setDrawBackground(true);
        } else {
            dateText.setVisibility(View.VISIBLE);
            mChartView = new BarGraphView(this.getContext(), "");
        }

        // Kept hidden until updateDataset adds a series, so a period with no data shows an empty
        // area rather than stale axes.
        mChartView.setVisibility(View.INVISIBLE);

        mChartView.getGraphViewStyle().setGridColor(Color.WHITE);
        mChartView.getGraphViewStyle().setHorizontalLabelsColor(Color.WHITE);
        mChartView.getGraphViewStyle().setVerticalLabelsColor(Color.WHITE);
        mChartView.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.chart_text_size));
        mChartView.getGraphViewStyle().setHorizontalTextSize(getResources().getDimension(R.dimen.chart_horizontal_text_size));
        mChartView.setShowLegend(true);
        mChartView.setLegendAlign(GraphView.LegendAlign.TOP);

        // A new list is created for each rebuild and placed in the freshly inflated list layout.
        listView = new ListView(this.getContext());

        chartLayout.addView(mChartView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listViewLayout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Instant mode shows the live value and the state button; there is no date navigation or
        // table toggle, and chartButton offers the way into Day mode.
        if (mode == Mode.Instant) {
            instantLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.INVISIBLE);
            downButton.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
            chartButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.GONE);
            stateButton.setVisibility(View.VISIBLE);
            switch (skin){
                case Default:
                    chartButton.setBackgroundResource(R.drawable.default_bt_chart);
                    break;
                case Arteor:
                    chartButton.setBackgroundResource(R.drawable.arteor_bt_chart);
                    break;
                case Polyx:
                    chartButton.setBackgroundResource(R.drawable.polyx_bt_chart);
                    break;
                case Glass:
                    chartButton.setBackgroundResource(R.drawable.glass_bt_chart);
                    break;
                case Rainbow:
                    chartButton.setBackgroundResource(R.drawable.rainbow_bt_chart);
                    break;
                case Axolute_Light:
                    chartButton.setBackgroundResource(R.drawable.axolute_light_bt_chart);
                    break;
                case Axolute_Dark:
                    chartButton.setBackgroundResource(R.drawable.axolute_dark_bt_chart);
                    break;
                default:
                    chartButton.setBackgroundResource(R.drawable.default_bt_chart);
                    break;
            }
        } else if (mode == Mode.Day || mode == Mode.Month || mode == Mode.Year) {
            instantLayout.setVisibility(View.GONE);
            stateButton.setVisibility(View.GONE);
            leftButton.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.VISIBLE);
            upButton.setVisibility(View.VISIBLE);
            chartButton.setVisibility(View.VISIBLE);
            if (mode == Mode.Day) {
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(String.format("< %s", getString(R.string.Back)));
                // Each history mode gets its own adapter, built with the shared connection and the
                // cumulative unit; updateListView later sets its date.
                adapter = new EnergyListDailyAdapter(this.getContext(), connection, object.cumulativeUnitMeasureName());
            } else if (mode == Mode.Month) {
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(String.format("< %s", getString(R.string.Daily)));
                adapter = new EnergyListMonthlyAdapter(this.getContext(), connection, object.cumulativeUnitMeasureName());
            } else if (mode == Mode.Year) {
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(String.format("< %s", getString(R.string.Monthly)));
                adapter = new EnergyListYearlyAdapter(this.getContext(), connection, object.cumulativeUnitMeasureName());
            }
            listView.setAdapter(adapter);

            // A new layout always starts with the chart showing, so the tag and the table icon are
            // reset to match.
            leftButton.setTag(CHART);
            switch (skin){
                case Default:
                    leftButton.setBackgroundResource(R.drawable.default_bt_table);
                    chartButton.setBackgroundResource(R.drawable.default_bt_rg);
                    break;
                case Arteor:
                    leftButton.setBackgroundResource(R.drawable.arteor_bt_table);
                    chartButton.setBackgroundResource(R.drawable.arteor_bt_rg);
                    break;
                case Polyx:
                    leftButton.setBackgroundResource(R.drawable.polyx_bt_table);
                    chartButton.setBackgroundResource(R.drawable.polyx_bt_rg);
                    break;
                case Glass:
                    leftButton.setBackgroundResource(R.drawable.glass_bt_table);
                    chartButton.setBackgroundResource(R.drawable.glass_bt_rg);
                    break;
                case Rainbow:
                    leftButton.setBackgroundResource(R.drawable.rainbow_bt_table);
                    chartButton.setBackgroundResource(R.drawable.rainbow_bt_rg);
                    break;
                case Axolute_Light:
                    leftButton.setBackgroundResource(R.drawable.axolute_light_bt_table);
                    chartButton.setBackgroundResource(R.drawable.axolute_light_bt_rg);
                    break;
                case Axolute_Dark:
                    leftButton.setBackgroundResource(R.drawable.axolute_dark_bt_table);
                    chartButton.setBackgroundResource(R.drawable.axolute_dark_bt_rg);
                    break;
                default:
                    leftButton.setBackgroundResource(R.drawable.default_bt_table);
                    chartButton.setBackgroundResource(R.drawable.default_bt_rg);
                    break;
            }
            // Year is the coarsest mode, so there is nothing further for chartButton to step to.
            if (mode == Mode.Year)
                chartButton.setVisibility(View.INVISIBLE);
        }

        // Only the container for the current mode stays visible.
        if (mode == Mode.Instant) {
            scrollContent.setVisibility(View.VISIBLE);
            scrollContent2.setVisibility(View.GONE);
            scrollContent3.setVisibility(View.GONE);
            scrollContent4.setVisibility(View.GONE);
        } else if (mode == Mode.Day) {
            scrollContent.setVisibility(View.GONE);
            scrollContent2.setVisibility(View.VISIBLE);
            scrollContent3.setVisibility(View.GONE);
            scrollContent4.setVisibility(View.GONE);
        } else if (mode == Mode.Month) {
            scrollContent.setVisibility(View.GONE);
            scrollContent2.setVisibility(View.GONE);
            scrollContent3.setVisibility(View.VISIBLE);
            scrollContent4.setVisibility(View.GONE);
        } else if (mode == Mode.Year) {
            scrollContent.setVisibility(View.GONE);
            scrollContent2.setVisibility(View.GONE);
            scrollContent3.setVisibility(View.GONE);
            scrollContent4.setVisibility(View.VISIBLE);
        }

        // Requests the period at currentDate and updates the date label.
        refresh();
    }

    /**
     * Does nothing without a loaded meter. The connection is created once, from the first stored
     * plant; a SQL error or an empty plant table returns without a connection or observer.
     */
    private void connect() {
        if (object == null) return;
        if (connection == null) {
            AHPlant plant = null;
            try {
                plant = mActivity.getHelper().getPlantDao().queryForAll().get(0);
            }catch (SQLException ex){}
            catch (IndexOutOfBoundsException ex){}
            if (plant == null) return;

            // Built from the plant's host and password together with the meter's address and mode,
            // so it only carries this meter's data.
            connection = new AHOpenWebNetConnectionEnergy(plant.hostname, plant.password, 15000, ((AHEnergyMeter) object).address, object.getMode());
        }
        // Registered again on every connect; disconnect removes it, so each onResume and onPause
        // pair adds and removes one registration.
        connection.addObserver(AHEnergyDetail.this);
        connection.connect();
    }

    /**
     * Keeps the connection object, so a later connect or a Retry reuses it together with its
     * cached values.
     */
    private void disconnect() {
        if (connection != null) {
            connection.deleteObserver(this);
            connection.disconnect();
        }
    }

    /**
     * Left empty: this screen has no detail image to set.
     */
    @Override
    protected void setImageDetail() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the connection each time the fragment becomes visible; readings and status then
        // arrive through update.
        connect();
    }

    @Override
    public void onPause() {
        // Pending instant refreshes are cancelled before the connection is closed, so no callback
        // touches it after disconnect.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (chartHandler != null) {
            chartHandler.removeCallbacksAndMessages(null);
        }
        disconnect();
        super.onPause();
    }

    /**
     * Safe to call before the first chart exists; it only removes series and leaves the chart view
     * in place.
     */
    private void resetAxis() {
        if (mChartView != null)
            mChartView.removeAllSeries();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Observer callback. A payload of another type raises ClassCastException, which is swallowed,
     * so such messages are ignored. what 1 carries a status change and what 13 energy data; any
     * other value is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            AHObserverMessage message = (AHObserverMessage) data;
            switch (message.what) {
                case 1:
                    AHOpenWebNetBaseConnection connection = (AHOpenWebNetBaseConnection)message.connection;
                    connectionChangeStatus(connection);
                    break;
                case 13:
                    AHOpenWebNetConnectionEnergy energyConnection = (AHOpenWebNetConnectionEnergy)message.connection;
                    connectionChangeEnergyStatus(energyConnection);
                    break;
            }
        } catch (ClassCastException ex) {
        }
    }

    /**
     * Maps the connection status onto the controls. Error closes the connection and shows the
     * retry dialog, Busy locks everything behind the overlay, and Ready unlocks.
     */
    private void connectionChangeStatus(AHOpenWebNetBaseConnection connection) {
        switch (connection.getStatus()) {
            case OpenWebNetConnectionStatusError:
                connection.disconnect();
                connectionNotAvailable();
                break;
            case OpenWebNetConnectionStatusBusy:
                mProgressBar.setVisibility(View.VISIBLE);
                chartButton.setEnabled(false);
                upButton.setEnabled(false);
                previousButton.setEnabled(false);
                leftButton.setEnabled(false);
                downButton.setEnabled(false);
                section.setEnabled(false);
                disabledView.setVisibility(View.VISIBLE);
                break;
            case OpenWebNetConnectionStatusReady:
                mProgressBar.setVisibility(View.INVISIBLE);
                chartButton.setEnabled(true);
                leftButton.setEnabled(true);
                previousButton.setEnabled(true);
                // Navigation is enabled only when the neighbouring period can be requested; with
                // no currentDate yet, both arrows stay off.
                upButton.setEnabled(currentDate != null ? canMoveToPrevDate(prevDateFromDate(currentDate)) : false);
                downButton.setEnabled(currentDate != null ? canMoveToNextDate(nextDateFromDate(currentDate)) : false);
                section.setEnabled(true);
                disabledView.setVisibility(View.INVISIBLE);
                break;
        }
    }


    /**
     * Renders the reading and the chart for the current mode. In Instant mode it also schedules
     * itself again, which gives a refresh loop of about one call per second.
     */
    private void connectionChangeEnergyStatus(AHOpenWebNetConnectionEnergy connection) {
        if (connection.acquiredValue != null) {
            // The reading is rounded to a whole number, so 1234.6 is shown as 1235 followed by the
            // unit; a missing reading shows dashes instead.
            instant.setText(String.format("%.0f %s", connection.acquiredValue, object.unitMeasureName()));
        } else {
            instant.setText(String.format("--- %s", object.unitMeasureName()));
        }

        // currentDate is seeded only once from the gateway. Until the gateway date is known, the
        // method returns here, so no chart is drawn and no one-second loop starts until a later
        // message brings the date.
        if (currentDate == null) {
            if (connection.gatewayDate == null) {
                return;
            } else {
                currentDate = connection.gatewayDate;
            }
        }

        final AHOpenWebNetConnectionEnergy aConnection = connection;
        // Uses the device's default time zone, so the day, month and year read from it match what
        // updateDateLabel shows.
        final Calendar gatewayCal = Calendar.getInstance();
        gatewayCal.setTime(currentDate);

        updateData(connection, gatewayCal);

        // In instant mode the value is refreshed every second
        if (mode == Mode.Instant) {
            // Pending posts are removed before a new one is added, so at most one refresh is
            // queued. The loop ends when the mode leaves Instant or onPause clears the handler.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed((new Runnable() {
                @Override
                public void run() {
                    connectionChangeEnergyStatus(aConnection);
                }
            }), 1000);
        }
    }

    /**
     * Builds the chart series for the current mode from the connection's cached values and
     * refreshes the list. If the period has no data, the chart is cleared and the list still
     * follows the date.
     */
    private void updateData(AHOpenWebNetConnectionEnergy connection, Calendar gatewayCal) {
        double[] data = null;
        Float maxValue = 0.f;
        String axisLabel = null;
        int color = Color.LTGRAY;
        if (mode == Mode.Instant) {
            // Without a reading there is nothing to add, so the chart and the list are left as
            // they were.
            if (connection.acquiredValue == null) return;
            axisLabel = object.unitMeasureName();
            Float value = connection.acquiredValue;
            // Each call appends the cached reading, so the one-second loop adds an entry even when
            // the value has not changed, and the x axis advances about one step per second.
            instantValues.add(value);

            if (instantValues == null) {
                resetAxis();
                return;
            } else if (instantValues.isEmpty()) {
                resetAxis();
                return;
            }

            color = Color.BLUE;
            int iterations = instantValues.size();
            // Keeps the newest readings: with 51 entries, the first is removed and 50 are plotted,
            // so the line scrolls left as new values arrive.
            if (instantValues.size() > maximumAxisValue()) {
                iterations = maximumAxisValue();
                while (instantValues.size() > maximumAxisValue())
                    instantValues.remove(0);
            }

            data = new double[iterations];
            // maxValue starts at 0, so the y axis always includes zero, and its top follows the
            // largest reading in the window.
            for (int x = 0; x < iterations; ++x) {
                data[x] = instantValues.get(x);
                Float f = instantValues.get(x);
                if (f != null) {
                    if (f.compareTo(maxValue) > 0) {
                        maxValue = f;
                    }
                }
            }

        } else if (mode == Mode.Month) {
            // Calendar months are zero-based while the connection's months start at 1, so the
            // third month of the year is requested as 3.
            AHEnergyMeterMonthData monthData = connection.monthDataForMonth(gatewayCal.get(Calendar.MONTH) + 1, gatewayCal.get(Calendar.YEAR));

            // Without data for the shown month, the chart is cleared and the list follows the date.
            if (monthData == null) {
                resetAxis();
                updateListView();
                return;
            } else if (monthData.days.isEmpty()) {
                resetAxis();
                updateListView();
                return;
            }

            axisLabel = object.cumulativeUnitMeasureName();
            // One bar per day of the shown month, so a 31-day month gives 31 bars.
            // maximumAxisValue reads currentDate, the same date gatewayCal was set from.
            data = new double[maximumAxisValue()];
            for (int x = 0; x < maximumAxisValue(); ++x) {
                // Each returned entry is dereferenced, so once a month has any days, the
                // connection must return an entry for every day of it.
                AHEnergyMeterDayData dayData = connection.dayDataForDay(x + 1, gatewayCal.get(Calendar.MONTH) + 1, gatewayCal.get(Calendar.YEAR));

                // Days without a value are drawn as 0 so that the bar positions stay aligned with
                // the day numbers.
                data[x] = (dayData.value != null) ? dayData.value : 0;

                Float f = dayData.value;
                if (f != null) {
                    if (f.compareTo(maxValue) > 0) {
                        maxValue = f;
                    }
                }
            }
        } else if (mode == Mode.Day) {
            // Day mode charts the hours of the single day at currentDate; a missing day or one
            // with no hours clears the chart but still moves the list.
            AHEnergyMeterDayData dayData = connection.dayDataForDay(gatewayCal.get(Calendar.DAY_OF_MONTH), gatewayCal.get(Calendar.MONTH) + 1, gatewayCal.get(Calendar.YEAR));

            if (dayData == null) {
                resetAxis();
                updateListView();
                return;
            } else if (dayData.hours.isEmpty()) {
                resetAxis();
                updateListView();
                return;
            }

            axisLabel = object.cumulativeUnitMeasureName();
            data = new double[maximumAxisValue()];
            for (int x = 0; x < maximumAxisValue(); ++x) {
                // Hours are requested as 1 to 24, matching the 24 bars of Day mode.
                AHEnergyMeterHourData hourData = connection.hourDataForHour(x + 1, gatewayCal.get(Calendar.DAY_OF_MONTH), gatewayCal.get(Calendar.MONTH) + 1, gatewayCal.get(Calendar.YEAR));

                data[x] = (hourData.value != null) ? hourData.value : 0;

                Float f = hourData.value;
                if (f != null) {
                    if (f.compareTo(maxValue) > 0) {
                        maxValue = f;
                    }
                }
            }
        } else if (mode == Mode.Year) {
            // Year mode charts the 12 months of currentDate's year, with months requested as 1 to
            // 12.
            AHEnergyMeterYearData yearData = connection.yearDataForYear(gatewayCal.get(Calendar.YEAR));

            if (yearData == null) {
                resetAxis();
                updateListView();
                return;
            } else if (yearData.months.isEmpty()) {
                resetAxis();
                updateListView();
                return;
            }

            axisLabel = object.cumulativeUnitMeasureName();
            data = new double[maximumAxisValue()];
            for (int x = 0; x < maximumAxisValue(); ++x) {
                AHEnergyMeterMonthData monthData = connection.monthDataForMonth(x + 1, gatewayCal.get(Calendar.YEAR));

                data[x] = (monthData.value != null) ? monthData.value : 0;

                Float f = monthData.value;
                if (f != null) {
                    if (f.compareTo(maxValue) > 0) {
                        maxValue = f;
                    }
                }
            }
        }

        // The x range runs from 0 to the bar count while updateDataset places points at 1 to n,
        // which leaves a margin before the first bar; the y range runs from 0 to the largest value
        // found.
        updateXYChar(0, maximumAxisValue(), 0, maxValue, axisLabel, color, data);
        // The list follows currentDate whether or not a chart was drawn.
        updateListView();
    }

    /**
     * The adapter is null while no history mode has been opened yet; in that case there is nothing
     * to move.
     */
    private void updateListView() {
        if (adapter != null)
            adapter.setCurrentDate(currentDate);
    }

    /**
     * The label format follows the mode: day, month name and year in Day mode, month name and year
     * in Month mode, and the year alone in Year mode, using the device's default locale. A null
     * date shows dashes, and Instant mode leaves the label hidden.
     */
    private void updateDateLabel(Date date) {
        if (mode != Mode.Instant) {
            SimpleDateFormat sdf = null;
            if (mode == Mode.Day) {
                sdf = new SimpleDateFormat("dd MMMM yyyy");
            } else if (mode == Mode.Year) {
                sdf = new SimpleDateFormat("yyyy");
            } else if (mode == Mode.Month) {
                sdf = new SimpleDateFormat("MMMM yyyy");
            }
            if (sdf != null)
                dateText.setText(String.format("%s", (date != null ? sdf.format(date) : "---")));
        }
    }

    /**
     * Uses Joda-Time arithmetic and returns null in Instant mode. Stepping back a month keeps the
     * day of month where possible, so from the 31st it lands on the last valid day of a shorter
     * month.
     */
    private Date prevDateFromDate(Date fromDate) {
        Date toDate;
        if (mode == Mode.Instant) {
            toDate = null;
        } else {
            DateTime dt = new DateTime(fromDate);
            toDate = (mode == Mode.Day) ? dt.minusDays(1).toDate() :
                    (mode == Mode.Year) ? dt.minusYears(1).toDate() :
                            ((mode == Mode.Month) ? dt.minusMonths(1).toDate() : dt.toDate());
        }
        return toDate;
    }

    /**
     * Forward counterpart of prevDateFromDate, with the same rules, including null in Instant
     * mode.
     */
    private Date nextDateFromDate(Date fromDate) {
        Date toDate;
        if (mode == Mode.Instant) {
            toDate = null;
        } else {
            DateTime dt = new DateTime(fromDate);
            toDate = (mode == Mode.Day) ? dt.plusDays(1).toDate() :
                    (mode == Mode.Year) ? dt.plusYears(1).toDate() :
                            ((mode == Mode.Month) ? dt.plusMonths(1).toDate() : dt.toDate());
        }
        return toDate;
    }

    /**
     * Asks the connection for the period containing currentDate; the values arrive later through
     * energy messages. Instant mode requests nothing, since the live value is pushed.
     */
    private void refreshData() {
        if (mode == Mode.Day)
            connection.requestDailyValuesForDate(currentDate);
        else if (mode == Mode.Month)
            connection.requestMonthlyValuesForDate(currentDate);
        else if (mode == Mode.Year)
            connection.requestYearlyValuesForDate(currentDate);
    }

    /**
     * Number of x positions for the mode: a 50-entry window in Instant mode, 24 hours, the length
     * of currentDate's month, or 12 months. Month mode needs a non-null currentDate.
     */
    private Integer maximumAxisValue() {
        Integer maxValue;
        if (mode == Mode.Instant) {
            maxValue = 50;
        } else if (mode == Mode.Day) {
            maxValue = 24;
        } else if (mode == Mode.Month) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            maxValue = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else if (mode == Mode.Year) {
            maxValue = 12;
        } else {
            maxValue = 0;
        }
        return maxValue;
    }

    /**
     * Lets the connection decide whether the period after the shown one can be requested; Instant
     * mode always answers false.
     */
    private boolean canMoveToNextDate(Date nextDate) {
        if (mode == Mode.Day)
            return connection.canRequestDailyValuesForDate(nextDate);
        else if (mode == Mode.Month)
            return connection.canRequestMonthlyValuesForDate(nextDate);
        else if (mode == Mode.Year)
            return connection.canRequestYearlyValuesForDate(nextDate);

        return false;
    }

    /**
     * Same check for the previous period; the Ready status uses it to enable the up button.
     */
    private boolean canMoveToPrevDate(Date prevDate) {
        if (mode == Mode.Day)
            return connection.canRequestDailyValuesForDate(prevDate);
        else if (mode == Mode.Month)
            return connection.canRequestMonthlyValuesForDate(prevDate);
        else if (mode == Mode.Year)
            return connection.canRequestYearlyValuesForDate(prevDate);

        return false;
    }

    /**
     * Requests data before relabelling; both steps use the current mode and currentDate.
     */
    private void refresh() {
        refreshData();
        updateDateLabel(currentDate);
    }

    /**
     * Applies the bounds and labels first, then replaces the series with the new data.
     */
    private void updateXYChar(double xmin, double xmax, double ymin, double ymax, String datasetName, int color, double[] data) {
        setChartSettings(xmin, xmax, ymin, ymax);
        updateDataset(datasetName, color, data);
    }

    protected void setChartSettings(double xMin, double xMax, double yMin, final double yMax) {
        // The library call takes the maximum first and the minimum second.
        mChartView.setManualYAxisBounds(yMax, yMin);

        // y labels show up to two decimals, so 12.5 stays 12.5 and 3.0 becomes 3.
        final DecimalFormat format = new DecimalFormat("#.##");
        if (mode == Mode.Instant) {
            // The x axis has no labels in Instant mode, and y labels are truncated to whole
            // numbers, so 12.9 is labelled 12.
            mChartView.setShowHorizontalLabels(false);
            mChartView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    return (isValueX) ? null : String.format("%d", ((int) (Double.valueOf(value).intValue())));
                }
            });
        } else if (mode == Mode.Day) {
            // One x label slot per hour. The formatter returns null for x values and formats only
            // the y values.
            mChartView.getGraphViewStyle().setNumHorizontalLabels(24);
            mChartView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    return (isValueX) ? null : String.format("%s", format.format(value));
                }
            });
        } else if (mode == Mode.Month) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            // One x label slot per day of currentDate's month, the same count as the bars built in
            // updateData.
            mChartView.getGraphViewStyle().setNumHorizontalLabels(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            mChartView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    return (isValueX) ? null : String.format("%s", format.format(value));
                }
            });
        } else if (mode == Mode.Year) {
            mChartView.getGraphViewStyle().setNumHorizontalLabels(12);
            mChartView.setCustomLabelFormatter(new CustomLabelFormatter() {
                @Override
                public String formatLabel(double value, boolean isValueX) {
                    if (isValueX) {
                        // x values 1 to 12 are mapped to the default locale's short month names,
                        // with a guard on the array length; any other x value gets null.
                        String[] months = new DateFormatSymbols().getShortMonths();
                        return (value == 1) ? (months.length > 0 ? months[0] : "") :
                                (value == 2) ? (months.length > 1 ? months[1] : "") :
                                        (value == 3) ? (months.length > 2 ? months[2] : "") :
                                                (value == 4) ? (months.length > 3 ? months[3] : "") :
                                                        (value == 5) ? (months.length > 4 ? months[4] : "") :
                                                                (value == 6) ? (months.length > 5 ? months[5] : "") :
                                                                        (value == 7) ? (months.length > 6 ? months[6] : "") :
                                                                                (value == 8) ? (months.length > 7 ? months[7] : "") :
                                                                                        (value == 9) ? (months.length > 8 ? months[8] : "") :
                                                                                                (value == 10) ? (months.length > 9 ? months[9] : "") :
                                                                                                        (value == 11) ? (months.length > 10 ? months[10] : "") :
                                                                                                                (value == 12) ? (months.length > 11 ? months[11] : "") : null;
                    } else {
                        return String.format("%s", format.format(value));
                    }
                }
            });
        }
    }

    protected void updateDataset(String datasetName, int color, double[] data) {
        // Null or empty data leaves the chart untouched, including its visibility.
        if (data == null || data.length == 0)
            return;

        mChartView.removeAllSeries();

        GraphView.GraphViewData[] graphViewData = new GraphView.GraphViewData[data.length];
        for (int x = 0; x < data.length; ++x) {
            // Points are numbered from 1, so data[0] becomes the first hour, day or month on the x
            // axis.
            graphViewData[x] = new GraphView.GraphViewData(x + 1, data[x]);
        }

        // A single series, named after the axis label and drawn in the chosen color with thickness
        // 1, replaces any earlier series.
        final GraphViewSeries series = new GraphViewSeries(datasetName, new GraphViewSeries.GraphViewSeriesStyle(color, 1), graphViewData);

        mChartView.addSeries(series);
        // The chart becomes visible only once it holds data, undoing the hidden state set by
        // updateLayout.
        mChartView.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the controls, including the state button, and shows the overlay. A dialog is built
     * only while the fragment still has a context.
     */
    private void connectionNotAvailable() {
        mProgressBar.setVisibility(View.INVISIBLE);

        previousButton.setEnabled(false);
        stateButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        chartButton.setEnabled(false);
        section.setEnabled(false);
        disabledView.setVisibility(View.VISIBLE);

        if (getContext() == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setMessage(getString(R.string.UnableToConnectToServer))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Retry calls connect, which reuses the existing connection object and
                        // registers this observer again before dialing; Cancel only closes the
                        // dialog and leaves the controls locked.
                        connect();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
