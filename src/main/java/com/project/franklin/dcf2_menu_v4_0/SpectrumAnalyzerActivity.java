/*
 * Shows two spectrum charts, one for input and one for output channels, with data read from a
 * SpectrumService bound by this activity. Each chart combines one bar per channel, drawn as a
 * fixed placeholder, with a line of per-channel values spread across that bar's width. The service
 * is bound in onStart and unbound in onStop, and the chart builders read the service field, so it
 * must be set before they run. Both refresh paths clear and rebuild the data of both charts from
 * the service, while refresh() only posts a message to the UI handler. The inner UpdateTask keeps
 * the running flag, timing, and the per-chart center X and highlight that outlast a rebuild.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;

/**
 * Implements Refreshable through refresh(), which queues work on uiHandler instead of drawing
 * directly.
 */
public class SpectrumAnalyzerActivity extends BaseActivity implements Refreshable {

    /**
     * UI thread handler
     */	
    Handler uiHandler;
    /**
     * Bound service 
     */
    SpectrumService service;
	
	/**
	 * Idle mode value
	 */
	private final int idleMode = 0x0000;
	/**
	 * Active mode value
	 */
	private final int activeMode = 0x0001;

	/**
	 * Max number of channels
	 */
	private final int maxChannels = 5;
	
	/**
	 * Bar width in X units, shared by bar building and line point placement; it is 0 until
	 * setupViews sets 0.5, and createLineData relies on it already being set.
	 */
	private float barWidth;
	
	/**
	 * Built with the activity and reused across start and stop, so its center X and highlight
	 * values remain after onStop resets them.
	 */
	UpdateTask updateTask = new UpdateTask();
	
	/**
	 * internal chart model
	 */
	class ChartHolder {
		/**
		 * Each holder keeps references to the pieces that the builders replace on every rebuild;
		 * only the two entry lists are reused, being cleared and refilled each time.
		 */
		public CombinedChart  chart;
		public CombinedData combinedData;
		public BarDataSet barDataSet;
		public BarData barData;
		/**
		 * One BarEntry per channel; createBarData clears this list before refilling it, so it
		 * never holds entries from an earlier build.
		 */
		public ArrayList<BarEntry> barEntries = new ArrayList<>();
		public ArrayList<Entry> lineEntries = new ArrayList<>();
		public LineDataSet lineDataSet;
		public LineData lineData;
		public YAxis rightAxis;
		public YAxis leftAxis;
		public XAxis xAxis;

	}
	/**
	 * Input chart
	 */
	ChartHolder chartIn = new ChartHolder();
	
	/**
	 * Output chart
	 */
	ChartHolder chartOut = new ChartHolder();

	/**
	 * Spectrum mode variable 
	 */
	private int mode = idleMode;
	
	/**
	 * Level value visibility flag 
	 */
	private boolean levelVisible = false;

    /*
     * Connection to service 
     */
    private final ServiceConnection serviceConnection;

    /*
     * Formatter for Y coordinate digits 
     */
    private FloatValueFormatter yFormatter;

    /*
     * Formatter for X coordinate digits 
     */
    private FloatValueFormatter xFormatter;

    /*
     * Listener for chart gestures 
     */
    private OnChartGestureListener gestureListener;
    
    /*
     * Listener for 'RF' spinner events 
     */
    private AdapterView.OnItemSelectedListener spinnerListener; 
    
    /*
     * Listener for show levels switch 
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    
    /*
     * Listener for action buttons  
     */
    private View.OnClickListener clickListener;
    
	/*
	 * Create instance and initialize references to local objects 
	 */
	public SpectrumAnalyzerActivity()
	{
		// Every helper below receives this activity before onCreate has run, so none of them may
		// touch views or the service while being constructed.
		super();
		
		// refresh() sends its messages through this handler.
		uiHandler =  new SpectrumAnalyzerHandler(this);
		serviceConnection = new SpectrumServiceConnection(this);
		
		yFormatter = new AmplitudeFormatter(this);
		xFormatter = new ChannelNameFormatter(this);
	    gestureListener = new NoOpChartGestureListener(this);
        spinnerListener = new SpinnerSelectionListener(this); 
		checkedListener = new SpectrumCheckListener(this);
		clickListener = new SpectrumButtonListener(this);

		updateRunnable = new TableUpdateRunnable(this);
	}
	
	/**
	 * Must run after onCreate has looked up the views and set context, because it dereferences the
	 * spinner, buttons and switches and builds the adapter from context.
	 */
	private void setupViews(){
		// chart parameters:
		barWidth = 0.5f;

		// set toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.spec_toolbar);
		setSupportActionBar(toolbar);
		
		// set spinner  
        ArrayAdapter<CharSequence> spin_adapter = new ArrayAdapter<CharSequence>(context, 
        		android.R.layout.simple_spinner_item,
        		context.getResources().getStringArray(R.array.rf_list));
        spin_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner entries come from the rf_list string array, and each one is shown with the
        // platform's stock spinner layouts.
        rfSpinner.setAdapter(spin_adapter);
        // Selection events go to the single listener created in the constructor.
        rfSpinner.setOnItemSelectedListener(spinnerListener); 
        
        // Set up buttons
        doButton.setOnClickListener(clickListener);         
        // All three buttons share one click listener, which has to tell them apart by the view it
        // is given.
        undoButton.setOnClickListener(clickListener);         
        backButton.setOnClickListener(clickListener);         

        // Both switches share one checked-change listener, in the same way the buttons do.
        inSwitch.setOnCheckedChangeListener(checkedListener);
        outSwitch.setOnCheckedChangeListener(checkedListener);
	}
	
	/**
	 * Layout components 
	 */
	Button doButton;
	Button undoButton;
	Button backButton;
	
	Spinner rfSpinner;

	Switch inSwitch;
	Switch outSwitch;
	
	TextView chInLabel;
	TextView chOutLabel;
	TextView rfLabel;
	
	/**
	 * Context shortcut 
	 */
	Context context;	
	
	/**
	 * Order matters: the layout is set before any findViewById call, and context is set before
	 * setupViews uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.e("SpectrumAnalyzer", "onCreate");

		// make the activity on full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_portrait_spectrum_analyzer);
		
		// context is read by setupViews and onStart.
		context = this;
		chartIn.chart=(CombinedChart)findViewById(R.id.chartIn);
		chartOut.chart=(CombinedChart)findViewById(R.id.chartOut);

		doButton = (Button) findViewById(R.id.button_spectrum_do);         
		undoButton = (Button) findViewById(R.id.button_spectrum_undo);         
		backButton = (Button) findViewById(R.id.button_spectrum_back);         
		rfSpinner = (Spinner) findViewById(R.id.sp_InRF);
		inSwitch = (Switch) findViewById(R.id.switch_spec_in);
		outSwitch = (Switch) findViewById(R.id.switch_spec_out);
		
		chInLabel =(TextView) findViewById(R.id.txv_spec_CHIn);
		chOutLabel =(TextView) findViewById(R.id.txv_spec_CHOut);
		rfLabel =(TextView) findViewById(R.id.txv_spec_RF);
		
		// Runs last, once every view field is filled in.
		setupViews();
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_spectrum_analyzer, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("SpectrumAnalyzer", "onDestroy");
	}

	@Override
	protected void onBaseReady() {
	}
	
	
	/**
	 * The level items only flip levelVisible; the charts show the change the next time
	 * createLineData builds their lines.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// About is handled only by logging and consuming the event.
		if (id == R.id.spec_about) {
			Log.e("SpectrumAnalyzer", "spec_about");			
			return true;
		} else if (id == R.id.spec_levelOn) {
			Log.e("SpectrumAnalyzer", "spec_levelOn");			
			// Read by createLineData through setDrawValues, so value labels appear on the
			// following rebuild rather than immediately.
			levelVisible = true;
			return true;
		} else if (id == R.id.spec_levelOff) {
			Log.e("SpectrumAnalyzer", "spec_levelOff");			
			levelVisible = false;
			return true;
		} else {
			// Items not listed here go to the base class.
			return super.onOptionsItemSelected(item);
		}

	}
	
	/**
	 * BIND_AUTO_CREATE creates the service if it is not already running; the service field is
	 * filled in later by the connection, not by this call.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("SpectrumAnalyzer", "onStart");
		
		// make Intent for service binding 
	    Intent bindIntent = new Intent(context, SpectrumService.class);
	    // try to bind the spectrum service
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Before unbinding, stops the update task and clears both stored center X values, so a later
	 * start begins with no selected center.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("SpectrumAnalyzer", "onStop");
		
		updateTask.stopUpdateTask();;
		// typeNone is -1, the same value the center fields start with.
		updateTask.setCenterX(updateTask.typeNone, updateTask.typeIn);
		updateTask.setCenterX(updateTask.typeNone, updateTask.typeOut);

		// Paired with the bindService call in onStart.
		unbindService(serviceConnection);
	}

	/*
	 * Build bar data: 0 for the input chart, 1 for the output chart
	 */
	private BarData createBarData(int type) {
		// Takes 0 for the input chart and 1 for the output chart, unlike the typeIn and typeOut
		// values of 1 and 2; any other value yields null.
		if (type == 0){
			// BarDataSet1
	   		Log.e("SpectrumAnalyzer", "generateBarData() size = " + service.getChannelCount());
			// Needs service to be set, since the channel count decides how many bars are built.
			chartIn.barEntries.clear();
			for (int i = 0; i < service.getChannelCount(); i++) {
		    	// Each bar is a constant -20 at X equal to the channel index, so bars mark channel
		    	// slots rather than measured values.
		    	chartIn.barEntries.add(new BarEntry(i, -20));
			}
			chartIn.barDataSet = new BarDataSet(chartIn.barEntries, "CH Button");
			chartIn.barDataSet.setColor(Color.rgb(192, 255, 140));
			chartIn.barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			chartIn.barDataSet.setDrawValues(false);
			// Resets the shared width to 0.5 on every build, which keeps bar width and line point
			// placement in step.
			barWidth = 0.5f;
			chartIn.barData = new BarData(chartIn.barDataSet);
			chartIn.barData.setBarWidth(barWidth); 

			return chartIn.barData;
		} else if (type == 1){
			// BarDataSet1
	   		Log.e("SpectrumAnalyzer", "generateBarData() size = " + service.getChannelCount());
			chartOut.barEntries.clear();
			for (int i = 0; i < service.getChannelCount(); i++) {
		    	chartOut.barEntries.add(new BarEntry(i, -20));
			}
			chartOut.barDataSet = new BarDataSet(chartOut.barEntries, "CH Button");
			// One color per bar, in channel order, because setColors matches colors to entries by
			// index.
			ArrayList<Integer> colorPreset = new ArrayList<Integer>(); 
			for (int i = 0; i < service.getChannelCount(); i++) {
				// A slot whose channel differs from its fallback is drawn light green, and a slot
				// still on its fallback is drawn dark brown; with 3 channels where only slot 1
				// differs, the colors are brown, green, brown.
				if(service.getSlotChannel(i) != service.getSlotFallback(i)) {
					colorPreset.add(Color.rgb(192, 255, 140));
				} else {
					colorPreset.add(Color.rgb(130, 110, 50));
				}
			}
			chartOut.barDataSet.setColors(colorPreset);
			chartOut.barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			chartOut.barDataSet.setDrawValues(false);
			barWidth = 0.5f;
			chartOut.barData = new BarData(chartOut.barDataSet);
			chartOut.barData.setBarWidth(barWidth); 
			
			return chartOut.barData;
		} else {
			return null;
		}
	}

	
	/**
	 * Configures both charts and fills them with their first data; it reads the service through
	 * the builders, so the service must already be bound, and the views must already be found.
	 */
	final void initCombinedChart() {
		Log.e("SpectrumAnalyzer", "initCombinedChart()");		
		
	    chartIn.chart.getDescription().setEnabled(false);
	    chartIn.chart.setBackgroundColor(Color.WHITE);
	    chartIn.chart.setDrawGridBackground(false);
	    chartIn.chart.setDrawBarShadow(false);

	    // disable toggled higlighting mode
	    chartIn.chart.setHighlightFullBarEnabled(false);

	    chartOut.chart.getDescription().setEnabled(false);
	    chartOut.chart.setBackgroundColor(Color.WHITE);
	    chartOut.chart.setDrawGridBackground(false);
	    chartOut.chart.setDrawBarShadow(false);

	    // disable toggled higlighting mode
	    chartOut.chart.setHighlightFullBarEnabled(false);

	    // draw lines first, bars on top
	    chartIn.chart.setDrawOrder(new CombinedChart.DrawOrder[] { 
	        CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR
	    });
	    chartOut.chart.setDrawOrder(new CombinedChart.DrawOrder[] { 
	 	        CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.BAR
	 	    });

	    Legend lng = chartIn.chart.getLegend();
	    lng.setWordWrapEnabled(true);
	    lng.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
	    lng.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
	    lng.setOrientation(Legend.LegendOrientation.HORIZONTAL);
	    lng.setDrawInside(false);
	    lng.setEnabled(false);

	    Legend lngOut = chartOut.chart.getLegend();
	    lngOut.setWordWrapEnabled(true);
	    lngOut.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
	    lngOut.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
	    lngOut.setOrientation(Legend.LegendOrientation.HORIZONTAL);
	    lngOut.setDrawInside(false);
	    lngOut.setEnabled(false);

	    chartIn.rightAxis = chartIn.chart.getAxisRight();
	    chartIn.rightAxis.setDrawGridLines(false);
	    // Every Y axis starts at -20, the height of the placeholder bars, so the bars fill the
	    // span from zero down to the floor.
	    chartIn.rightAxis.setAxisMinimum(-20f);
	    chartIn.rightAxis.setValueFormatter(yFormatter);
	    chartIn.rightAxis.setEnabled(false);
	    
	    chartIn.leftAxis = chartIn.chart.getAxisLeft();
	    chartIn.leftAxis.setDrawGridLines(false);
	    chartIn.leftAxis.setAxisMinimum(-20f);
	    chartIn.leftAxis.setValueFormatter(yFormatter);

	    chartOut.rightAxis = chartOut.chart.getAxisRight();
	    chartOut.rightAxis.setDrawGridLines(false);
	    chartOut.rightAxis.setAxisMinimum(-20f);
	    chartOut.rightAxis.setValueFormatter(yFormatter);
	    chartOut.rightAxis.setEnabled(false);
	    
	    chartOut.leftAxis = chartOut.chart.getAxisLeft();
	    chartOut.leftAxis.setDrawGridLines(false);
	    chartOut.leftAxis.setAxisMinimum(-20f);
	    chartOut.leftAxis.setValueFormatter(yFormatter);
	    
	    chartIn.xAxis = chartIn.chart.getXAxis();
	    chartIn.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	    // The 0.6 margin on each side keeps the half-width bars at 0 and at the last index inside
	    // the axis; for example, with 5 channels and a largest X near 4.15, the axis runs from
	    // -0.6 to about 4.75.
	    chartIn.xAxis.setAxisMinimum(-0.6f);
	    chartIn.xAxis.setGranularity(1f);
	    chartIn.xAxis.setValueFormatter(xFormatter);

	    chartOut.xAxis = chartOut.chart.getXAxis();
	    chartOut.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
	    chartOut.xAxis.setAxisMinimum(-0.6f);
	    chartOut.xAxis.setGranularity(1f); 
	    chartOut.xAxis.setValueFormatter(xFormatter);
	    
	    chartIn.combinedData = new CombinedData();
	    // Builds the line data before the bars so the line builder sees a barWidth set by
	    // setupViews or by an earlier bar build.
	    chartIn.combinedData.setData(createLineData(updateTask.typeIn));
	    chartIn.combinedData.setData(createBarData(0));
	    chartIn.combinedData.setValueTypeface(typeface);

	    // The maximum comes from the combined data and so includes line points placed slightly to
	    // the right of the last bar.
	    chartIn.xAxis.setAxisMaximum(chartIn.combinedData.getXMax()+0.6f);

	    // With a largest X of about 10, at most 2 units are shown at once and the rest is reached
	    // by scrolling. The chart takes its data first: it sizes the range from the data's x axis.
	    chartIn.chart.setData(chartIn.combinedData);
	    chartIn.chart.setVisibleXRangeMaximum(chartIn.combinedData.getXMax()/5);

	    // The output chart's Y ceiling is taken from the input chart's highest level, so both
	    // charts share a vertical scale set at this point; the refresh methods do not change it
	    // afterwards.
	    chartOut.leftAxis.setAxisMaximum(chartIn.combinedData.getLineData().getYMax()); //set the maximum
	    chartOut.rightAxis.setAxisMaximum(chartIn.combinedData.getLineData().getYMax()); //set the maximum

	    chartOut.combinedData = new CombinedData();
	    chartOut.combinedData.setData(createLineData(updateTask.typeOut));
	    chartOut.combinedData.setData(createBarData(1));
	    chartOut.combinedData.setValueTypeface(typeface);
	    
	    // Uses the output chart's own largest X, following the same margin rule as the input
	    // chart.
	    chartOut.xAxis.setAxisMaximum(chartOut.combinedData.getXMax()+0.6f);

	    chartOut.chart.setData(chartOut.combinedData);
	    chartOut.chart.setVisibleXRangeMaximum(chartOut.combinedData.getXMax()/5);

	    // Only horizontal zoom is allowed, so the fixed Y limits set above stay in effect.
	    chartIn.chart.setScaleYEnabled(false);
	    chartOut.chart.setScaleYEnabled(false);
	    
	    chartIn.chart.animateY(1000);
	    chartOut.chart.animateY(1000);

	    // custom marker view
	    ChartMarkerView mMarker = new ChartMarkerView(this, R.layout.custom_marker_view);
	    // Only the input chart gets a marker; bounding it to that chart keeps the marker inside
	    // the chart area.
	    mMarker.setChartView(chartIn.chart); // For bounds control																	  
	    chartIn.chart.setMarker(mMarker); // Set the marker to the chart

	    chartIn.chart.notifyDataSetChanged();
	    chartOut.chart.notifyDataSetChanged();

	    // Each chart gets its own selection listener type, so input and output selections are
	    // handled separately.
	    chartIn.chart.setOnChartValueSelectedListener(new ChartValueSelectionListener(this));
	    chartOut.chart.setOnChartValueSelectedListener(new SpectrumChartListener(this));
	    
	    chartIn.chart.invalidate();
	    chartOut.chart.invalidate();
	}

	/**
	 * Refresh our combined chart from reported amplitudes
	*/
	public void refreshCombinedChart(int type) {
		// The type argument is only logged; both charts are rebuilt every time, and then the
		// stored input highlight is applied again.
		Log.e("SpectrumAnalyzer", "refreshCombinedChart: type = " + type);		
		
		// Clears the old values and redraws the empty charts before new data is built, so stale
		// entries never mix with new ones.
		chartIn.combinedData.clearValues();
		chartOut.combinedData.clearValues();
	    
		chartIn.combinedData.notifyDataChanged();
		chartOut.combinedData.notifyDataChanged();
	    
		chartIn.chart.clear();
		chartOut.chart.clear();
	    
		chartIn.chart.invalidate();
		chartOut.chart.invalidate();
		
		// Output is rebuilt before input, each time as line first and bar second, the same order
		// initCombinedChart uses.
		chartOut.combinedData.setData(createLineData(updateTask.typeOut));
		chartOut.combinedData.setData(createBarData(1));
		chartOut.chart.setData(chartOut.combinedData);

		chartIn.combinedData.setData(createLineData(updateTask.typeIn));
		chartIn.combinedData.setData(createBarData(0));
		chartIn.chart.setData(chartIn.combinedData);
        
		chartIn.combinedData.notifyDataChanged();
		chartOut.combinedData.notifyDataChanged();
	        
		chartIn.chart.invalidate();
		chartOut.chart.invalidate();
		
		// Restores the input selection saved in updateTask; when nothing was saved, getHighlight
		// returns null.
		chartIn.chart.highlightValue(updateTask.getHighlight(updateTask.typeIn));
		chartIn.chart.notifyDataSetChanged();
		chartIn.chart.invalidate();
	}
	
	/**
	 * Refresh our chart from reported amplitudes
	 */
	@Override
	public void refresh() {
		// Does no chart work here; it queues a message with code 2 on uiHandler, which decides
		// what to run and runs it on that handler's thread.
		Message m = uiHandler.obtainMessage();
    	m.what = 2;
    	uiHandler.sendMessage(m);
	}
	
	/*
	 * Refresh our combined chart from reported amplitudes
	 * Don't interfere with user selection 
	 */
	public void refreshChartWithoutHighlight() {
		// Same rebuild as refreshCombinedChart but with no highlightValue call, so a selection the
		// user is making is left alone.
		Log.e("SpectrumAnalyzer", "refreshCombinedChartWithoutHightlight");		
		
		chartIn.combinedData.clearValues();
		chartOut.combinedData.clearValues();
	    
		chartIn.combinedData.notifyDataChanged();
		chartOut.combinedData.notifyDataChanged();
	    
		chartIn.chart.clear();
		chartOut.chart.clear();
	    
		chartIn.chart.invalidate();
		chartOut.chart.invalidate();
		
		chartOut.combinedData.setData(createLineData(updateTask.typeOut));
		chartOut.combinedData.setData(createBarData(1));
		chartOut.chart.setData(chartOut.combinedData);

		chartIn.combinedData.setData(createLineData(updateTask.typeIn));
		chartIn.combinedData.setData(createBarData(0));
		chartIn.chart.setData(chartIn.combinedData);
        
		chartIn.combinedData.notifyDataChanged();
		chartOut.combinedData.notifyDataChanged();
	        
		chartIn.chart.invalidate();
		chartOut.chart.invalidate();
	}

	/*
	 * Generate line data with levels for the given chart type
	 * - @param type typeIn or typeOut
	 */
	private LineData createLineData(int type) {
		// Input levels come from getChannelValues and output levels from getSlotValues, and the
		// resulting points are placed inside each channel's bar.
		if (type == updateTask.typeIn){
			chartIn.lineEntries.clear();
			
			Log.e("SpectrumAnalyzer", "GenerateLineData(): TYPE_IN");		
			
			// Generate data for selected RF channel 
	    	for (int i = 0; i < service.getChannelCount(); i++) {
	        	ArrayList<Integer> powerDetail = service.getChannelValues(i);
	        	for(int j = 0; j < powerDetail.size(); j++) {
	        		// Spreads a channel's values over 80% of the bar width, offset by 0.1. For
	        		// example, with barWidth 0.5, channel 2 and 4 values, the step is 0.4 / 4 =
	        		// 0.1, so X runs 1.85, 1.95, 2.05, 2.15, all inside the bar from 1.75 to 2.25.
	        		float val = i - barWidth /2 + j * (barWidth * 0.8f / powerDetail.size()) + 0.1f; 
	        		Log.e("SpectrumAnalyzer",  "powerDetail[" + i + "][" + j + "] = " + val);				
	        		// The Y value is the service's integer level for that point; a channel with an
	        		// empty list adds no points.
	        		chartIn.lineEntries.add(new Entry(val, powerDetail.get(j)));
	        	}
	    	}
			
			Log.e("SpectrumAnalyzer", "entriesLine():size " + chartIn.lineEntries.size());
			chartIn.lineDataSet = new LineDataSet(chartIn.lineEntries, "Line DataSet");
			chartIn.lineDataSet.setColor(Color.rgb(240, 238, 70));
			chartIn.lineDataSet.setLineWidth(2.5f);
			chartIn.lineDataSet.setFillColor(Color.rgb(240, 238, 70));
			chartIn.lineDataSet.setMode(LineDataSet.Mode.LINEAR);
			chartIn.lineDataSet.setValueTextSize(10f);
			chartIn.lineDataSet.setHighlightEnabled(false);   // this should disable touch highlighting
			// Value labels follow the flag set from the options menu at the time of this build.
			chartIn.lineDataSet.setDrawValues(levelVisible);

			chartIn.lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			
			chartIn.lineData = new LineData();
			chartIn.lineData.addDataSet(chartIn.lineDataSet);

			return chartIn.lineData;
		} else if (type == updateTask.typeOut){
			chartOut.lineEntries.clear();
			
			Log.e("SpectrumAnalyzer", "GenerateLineData(): TYPE_OUT");		

			// Generate data for selected RF channel 
	    	for (int i = 0; i < service.getChannelCount(); i++) {
	        	ArrayList<Integer> powerDetail = service.getSlotValues(i);
	        	// A slot with no value list still gets one point at its bar center with level 0,
	        	// so every channel appears on the output line.
	        	if (powerDetail == null) { // no values for this slot
	        		chartOut.lineEntries.add(new Entry(i, 0));    			
	        		Log.e("SpectrumAnalyzer",  "powerDetail[" + i + "][0] = 0");				

	        	} else {
	        		for(int j = 0; j < powerDetail.size(); j++) {
	        			// Same placement as the input line, so input and output points line up
	        			// across the two charts.
	        			float val = i - barWidth /2 + j * (barWidth * 0.8f / powerDetail.size()) + 0.1f; 
	        			Log.e("SpectrumAnalyzer",  "powerDetail[" + i + "][" + j + "] = " + val);				
	        			chartOut.lineEntries.add(new Entry(val, powerDetail.get(j)));
	        		}
	        	}
	    	}
			
			Log.e("SpectrumAnalyzer", "entriesLine():size " + chartOut.lineEntries.size());
			chartOut.lineDataSet = new LineDataSet(chartOut.lineEntries, "Line DataSet");
			chartOut.lineDataSet.setColor(Color.rgb(240, 238, 70));
			chartOut.lineDataSet.setLineWidth(2.5f);
			chartOut.lineDataSet.setFillColor(Color.rgb(240, 238, 70));
			chartOut.lineDataSet.setMode(LineDataSet.Mode.LINEAR);
			chartOut.lineDataSet.setValueTextSize(10f);
			chartOut.lineDataSet.setHighlightEnabled(false);   // this should disable touch highlighting
			chartOut.lineDataSet.setDrawValues(levelVisible);

			chartOut.lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			
			chartOut.lineData = new LineData();
			chartOut.lineData.addDataSet(chartOut.lineDataSet);

			return chartOut.lineData;
		} else {
			// Any type other than typeIn or typeOut gives null.
			return null;
		}
	}

	/**
	 * Holds timing, center X and highlight state for the spectrum charts
	 */
	class UpdateTask {
		private final String tag = "mUpdateTask";
		
		private final boolean enabled = true;
		
		/**
		 * Time the update task was started
		 */
		private long startTime;
	
		/**
		 * Chart types: none, incoming and outgoing spectra
		 */
		public final int typeNone = -1;
		/**
		 * These are the type codes used by createLineData and by the center and highlight
		 * accessors; typeNone is also used as the "no center" value.
		 */
		public final int typeIn  = 1;
		public final int typeOut  = 2;
		
		/**
		 * Indicates status of update task ({@code true} for
		 * running, {@code false} for stopped)
		 */
		private boolean running = false;
		
		/**
		 * Indicate last update time
		 */
		private long lastUpdate = 0;
		
		/**
		 * Last center X per chart type
		 */
		private int centerXIn = -1;
		/**
		 * -1 matches typeNone and means no center has been chosen for that chart yet.
		 */
		private int centerXOut = -1;
		
		/**
		* Indicate currently highlighted data point
		 */
		private Highlight highlightIn;
		/**
		 * Kept here so a rebuilt chart can restore its selection; only the input value is read
		 * back by refreshCombinedChart.
		 */
		private Highlight highlightOut;

		/**
		* Combined chart data container 
		 */
		private CombinedData combinedData = new CombinedData();
		
		/*
		 * Return elapsed since last refresh 
		 */
		public long getElapsedTime() {
			// Milliseconds since the last resetTimer or start; before either has been called,
			// lastUpdate is 0, so the result is the full current epoch time.
			return System.currentTimeMillis() - lastUpdate;
		}
		
		/**
		 * Determine whether update task is running 
		 * @return true or false
		 */
		public boolean isRunning() {
			return running;
		}
		
		/**
		 * Reset time to current
		 */
		public void resetTimer() {
			// Restarts the elapsed-time count without changing the running state.
			lastUpdate = System.currentTimeMillis();
		}
		
		/**
		* StartTheUpdateTask 
		*/
		public void startUpdateTask() {
			Log.e(tag, "startUpdateTask");
			// Sets running first, then records the start time and lastUpdate from the clock, so
			// getElapsedTime starts near 0.
			setRunning(true);
	        // Save time of task start
	        startTime = System.currentTimeMillis();
	        // Reset action time
	        lastUpdate = System.currentTimeMillis();
		}
		
		/**
		 * StopTheUpdateTask 
		 */
		public void stopUpdateTask() {
			Log.e(tag, "stopUpdateTask");
			// Only clears the flag; startTime and lastUpdate keep their values.
			setRunning(false);
		}
		
		/**
		 * Sets update task status
		 * 
		 * @param running - true for running mode, false for stopped
		 */
		public void setRunning(boolean running) {
			this.running = running;
		}
		
		/*
		 * Get highlight for the given chart type
		 */
		public Highlight getHighlight(int type) {
			// Returns whatever was last stored, which may be null if nothing was set for that
			// chart.
			if(type == typeIn) {
				Log.e(tag, "getHighlight:TYPE_IN: " + centerXIn);		
				return highlightIn;
			} else if(type == typeOut) {
				Log.e(tag, "getHighlight:TYPE_OUT: " + centerXOut);		
	        	return highlightOut;
			} else {
	        	return null;
			}
		}

		/**
		 * Set central X value (integer)
		 * 
		 * @param position - value to  assign
		 */
		public void setCenterX(int position, int type) {
			// Any type other than typeIn or typeOut is ignored without error.
			if(type == typeIn) {
				Log.e(tag, "centerXIn: " + position);				
        		centerXIn =  position;
			} else if(type == typeOut) {
				Log.e(tag, "centerXOut: " + position);				
        		centerXOut = position;
			}
		}

		/**
		 * Get central X value (integer)
		 */
		public int getCenterX(int type) {
			// For an unknown type, returns typeNone (-1), the same value as an unset center, so
			// callers cannot tell the two cases apart.
			if(type == typeIn) {
				Log.e(tag, "centerXIn: " + centerXIn);		
        		return centerXIn;
			} else if(type == typeOut) {
				Log.e(tag, "centerXOut: " + centerXOut);		
        		return centerXOut;
			} else
				return typeNone;
		}
		
	    /**
	     * Remember currently highlighted bar
	     */    
		public void setHighlight(Highlight highlight, int type) {
			// As with setCenterX, an unknown type stores nothing; passing null clears the saved
			// highlight for that chart.
			Log.e(tag, "setHighlightX: " + highlight);		
			if(type == typeIn) { 
				Log.e(tag, "setHighlightX:TYPE_IN: " + highlight);		
				highlightIn = highlight;
			} else if(type == typeOut) {
				Log.e(tag, "setHighlightX:TYPE_OUT: " + highlight);		
				highlightOut = highlight;
			}
		}

	}

	/*
	 * Update runnable
	 */
	Runnable updateRunnable;
	
}
