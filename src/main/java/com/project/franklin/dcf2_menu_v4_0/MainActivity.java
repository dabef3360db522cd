/*
 * Runs the main screen for a USB HID device: it shows port amplifier, antenna power, pilot tone,
 * level, slope, region and channel-list state, and turns user actions into messages.
 * DeviceController receives two handlers from initController: cmdHandler runs on the "MainCmdCtrl"
 * HandlerThread, and uiHandler handles screen work. handleControlMessage handles the control
 * message types by issuing DeviceCommand calls and posting UI messages back, while handleUiMessage
 * opens dialogs and redraws the screen through refreshAll. Most device commands go ahead only when
 * bit 1 of DeviceController.getActiveFlags is set and getCurrentMode matches. Two ConnectMonitor
 * objects hold shared state: one debounces channel edits and gates power polling, and the other
 * throttles connection checks.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

/**
 * View fields stay null until bindViews fills them and return to null in releaseViews, so any code
 * that reads them must run between onCreate and onDestroy.
 */
public class MainActivity extends AppCompatActivity {

	private Toolbar toolbar = null;

	Switch port1Switch=null;
	Switch port2Switch=null;
	Switch port3Switch=null;
	Switch port4Switch=null;

	Switch ant1Switch=null;
	Switch ant2Switch=null;
	Switch ant3Switch=null;
	Switch ant4Switch=null;

	Switch fm1Switch=null;

	ProgressControl powerLevelControl = null;
	ProgressControl slopeControl = null;

	Button loadButton = null;
	Button swUpdateButton = null;
	Button chTableUpdateButton = null;
	Button restoreButton = null;
	Button saveButton = null;

	ImageButton slPlusButton = null;
	ImageButton slMinusButton = null;
	ImageButton plPlusButton = null;
	ImageButton plMinusButton = null;

	FloatingActionButton fabInput = null;

	Spinner countrySpinner = null;
	Spinner languageSpinner = null;


	private TextView hwInfoText = null;
	private TextView modelNumText= null;
	private TextView hwInfoTitleText =null;
	private TextView modelNumTitleText=null;
	private TextView dcfVersionText=null;
	private TextView mcuVersionText=null;

	private TextView interfaceText=null;

	Context context= null;

	private RecyclerView recyclerView= null;
	private LinearLayout chTableUpdateLayout= null;
	ChannelAdapter channelAdapter = null;

	private ItemTouchHelper itemTouchHelper= null;

	Handler uiHandler =null;
	private HandlerThread cmdThread =null;
	Handler cmdHandler =null;

	DeviceController controller =null;

	/**
	 * Pairs a seek bar with the text view that shows its value. refreshAll writes to both objects,
	 * and each reset clears both references and sets the stored progress to 0.
	 */
	class ProgressControl{
		private SeekBar seekBar;
		private TextView textView;
		private int progress;

		ProgressControl(){
			reset();
		}

		void setSeekBar(SeekBar seek_bar){seekBar=seek_bar;}
		void setTextView(TextView text_view){textView=text_view;}
		int getProgress(){return progress;}
		void setProgress(int progress){this.progress=progress;}
		SeekBar getSeekBar(){return seekBar;}
		TextView getTextView(){return textView;}
		void reset(){seekBar=null;textView=null;progress=0;}
	}

	/**
	 * The order is required. bindViews must run before initController, because setSupportActionBar
	 * reads the toolbar. initController must run before setupListeners, because that step uses
	 * context, the controller and the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The locale is applied before setContentView, so the layout inflates after the locale
		// step has run.
		LocaleSetting ls = new LocaleSetting();
		ls.applyLocale(this);

		setContentView(R.layout.activity_main);

		Log.d("MainActivity", "onCreate");
		bindViews();

		initController();

		setupListeners();

		requestStoragePermission();

		requestBatteryOptimization();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * The command thread is stopped before the views are released, so queued command work is
	 * dropped before the widget references are cleared.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();

		Log.d("MainActivity", "onDestroy");

		//stop command thread
		stopCommandThread();

		//release view
		releaseViews();
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Log.d("MainActivity", "onNewIntent");
	}

	/**
	 * The About item does not open a dialog directly. It posts UI_CREATE_NOTIFICATION_DIALOG with
	 * type 0, and handleUiMessage builds the dialog from the bundle's title and content strings.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();

		if(id == R.id.about){
			Bundle ui_bundle = new Bundle();
			ui_bundle.putString("content", context.getResources().getString(R.string.aboutContent));
			ui_bundle.putString("title", context.getResources().getString(R.string.about));
			ui_bundle.putInt("type",0);
			controller.sendUiMessage(MessageType.UI_CREATE_NOTIFICATION_DIALOG,ui_bundle, 0, 0, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause(){
		super.onPause();

		Log.d("MainActivity", "onPause");

		// Dropping pending messages stops delayed work such as the power poll and connection
		// checks while paused. onResume restarts the connection check and a pending channel edit.
		if(uiHandler!=null){
			uiHandler.removeCallbacksAndMessages(null);
		}
		if(cmdHandler!=null){
			cmdHandler.removeCallbacksAndMessages(null);
		}
		// The receiver is registered in onResume and unregistered here. Keeping this pairing
		// matters, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		context.unregisterReceiver(usbReceiver);
	}

	@Override
	protected void onRestart(){
		super.onRestart();
		Log.d("MainActivity", "onRestart");
	}

	@Override
	public void onResume(){
		super.onResume();
		Log.d("MainActivity", "onResume");

		//register usb receiver
		context.registerReceiver(usbReceiver, createUsbFilter());

		//check device
		controller.addFlags(8);
		// The connection check is delayed by 2000 ms. SYS_INIT_CONNECTION ignores requests that
		// arrive within 3000 ms of the previous check.
		controller.sendUiMessage(MessageType.SYS_INIT_CONNECTION, null, 0, 0, 2000);

		// A channel edit whose monitor run onPause dropped is written now.
		if(settingMonitor.monitorStarted){
			controller.sendCmdMessage(MessageType.CTRL_CH_SETTING_MONITOR, null, 0, 0, 1000);
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		Log.d("MainActivity", "onStart");
	}

	@Override
	protected void onStop(){
		super.onStop();
		Log.d("MainActivity", "onStop");

		// Dialogs are dismissed when the screen is no longer visible, so none stay attached to a
		// window that has stopped.
		controller.getDialogManager().dismissAll();
	}

	/**
	 * On API levels below O this method only logs. On O and later, if the package is not exempt
	 * from battery optimization, it asks the system settings screen to grant the exemption. Any
	 * failure to start that screen is printed and ignored.
	 */
	@SuppressLint("BatteryLife")
	private void requestBatteryOptimization(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
			Log.e("MainActivity", "Build.VERSION.SDK_INT < Build.VERSION_CODES.O");
		}
		else{
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			boolean bIsIgnoring = pm.isIgnoringBatteryOptimizations(context.getPackageName());
			if(bIsIgnoring == false){
				try{
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

					intent.setData(Uri.parse("package:" + context.getPackageName()));
					Log.i("MainActivity", "ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS : package:" + context.getPackageName());

					startActivity(intent);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	////////////////////////////////////////////////
	//  USB Receiver
	////////////////////////////////////////////////
	private BroadcastReceiver usbReceiver = new UsbEventReceiver(this);


	////////////////////////////////////////////////
	//  Methods
	////////////////////////////////////////////////
	private static IntentFilter createUsbFilter(){
		// The filter covers system attach and detach events plus four custom HID actions. The
		// receiver built from it is registered in onResume.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

		filter.addAction("com.project.franklin.dcf2_menu_v4_0_hid.HID_CONNECTED");
		filter.addAction("com.project.franklin.dcf2_menu_v4_0_hid.HID_CONNECT_FAILS");
		filter.addAction("com.project.franklin.dcf2_menu_v4_0_hid.USB_PERMISSION_APP");
		filter.addAction("com.project.franklin.dcf2_menu_v4_0_hid.USB_PERMISSION_LD");
		return filter;
	}

	/**
	 * Dispatches on m.what by comparing it with MessageType ordinals. Each branch returns, and
	 * types with no matching branch are ignored. Handlers that send device commands create a fresh
	 * DeviceCommand for each call. Most of them check bit 1 of the active flags and the current
	 * mode first, and return quietly if either check fails.
	 */
	void handleControlMessage(Message m){
		if(m.what==MessageType.CTRL_DELETE_CHANNEL.ordinal()){
				// The channel is removed from ChannelManager before the device untune call. The
				// local list therefore loses the entry even if untune fails; the screen is
				// refreshed only when untune returns 0.
				controller.getChannelManager().removeChannel(m.arg1);

				Bundle command_bundle = new Bundle();
				command_bundle.putInt("index",m.arg1);
				DeviceCommand cmd = new DeviceCommand();
				int ret = cmd.untune(context, command_bundle);
				if(ret!=0){
					Log.e("MainActivity","ERROR : CTRL_DELETE_CHANNEL");
				}
				else{
					controller.sendUiMessage(MessageType.UI_REFRESH_ALL, null, 0, 0, 0);
				}
			return;
		}
		else if(m.what==MessageType.CTRL_CHECK_EVENT.ordinal()){
			return;
		}
		else if(m.what==MessageType.CTRL_SYNC_DEVICE.ordinal()){
			// Syncing requires bit 1 of the active flags and mode 1. In any other state the
			// message is dropped without feedback.
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			DeviceCommand cmd = new DeviceCommand();
			int ret = cmd.syncAll(context, null);
			// If the sync fails, the local state is rebuilt from scratch: the channel manager is
			// reinitialised, the filter table reloaded, the used flags cleared and the region set
			// to 0. The error dialog is then posted.
			if(ret!=0){
				Log.e("MainActivity","ERROR : CTRL_SYNC_DEVICE, ret = "+ret);
				controller.getChannelManager().init();
				controller.getFilterCalc().reload();
				ChannelManager.initUsedFlags();
				ChannelManager.setRegion(0);

				Bundle bundle = new Bundle();
				// Only return codes 2, 3 and 5 fill in title and content. Codes 3 and 5 also set
				// flags 2 and 16. Any other nonzero code still posts a type 1 dialog, but its
				// bundle has no title or content.
				if(ret==2){
					bundle.putString("content", context.getResources().getString(R.string.sync_error_description_err));
					bundle.putString("title", context.getResources().getString(R.string.error));
				}
				else if(ret==3){
					bundle.putString("content", context.getResources().getString(R.string.sync_error_description_ver));
					bundle.putString("title", context.getResources().getString(R.string.error));

					controller.addFlags(2);
					controller.addFlags(16);
				}
				else if(ret==5){
					bundle.putString("content", context.getResources().getString(R.string.sync_error_description_pairing));
					bundle.putString("title", context.getResources().getString(R.string.error));

					controller.addFlags(2);
					controller.addFlags(16);
				}
				bundle.putInt("type",1);
				// The error dialog is posted 2000 ms late, which gives time for the screen work
				// queued before it.
				controller.sendUiMessage(MessageType.UI_CREATE_NOTIFICATION_DIALOG, bundle, 0, 0, 2000);
				return;
			}

			// On success flag 16 is cleared, the screen is redrawn and any open dialog is closed
			// 3000 ms later.
			controller.clearFlags(16);
			controller.sendUiMessage(MessageType.UI_REFRESH_ALL, null, 0, 0, 0);
			controller.sendUiMessage(MessageType.UI_CLOSE_DIALOG, null, 0, 0, 3000);
			return;
		}
		else if(m.what==MessageType.CTRL_DO_SOMETHING_CHECK.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			controller.sendUiMessage(MessageType.UI_CREATE_PROGRESS_VER, null, 0, 0, 1000);

			// Flag 4 is checked before flag 2. With flag 4 set and mode 2, an MCU update is
			// queued. With flag 2 set and mode 1, a sync is queued. If the mode does not match,
			// the flag is cleared and the progress dialog closes after 3000 ms.
			if(controller.hasFlag(4)){
				if(DeviceController.getCurrentMode()!=2){
					controller.sendUiMessage(MessageType.UI_CLOSE_DIALOG, null, 0, 0, 3000);
					controller.clearFlags(4);return;
				}
				controller.sendCmdMessage(MessageType.CTRL_SWU_DEVICE_MCU, null, 0, 0, 2000);
				return;
			}
			else if(controller.hasFlag(2)){
				if (DeviceController.getCurrentMode()!=1){
					controller.sendUiMessage(MessageType.UI_CLOSE_DIALOG, null, 0, 0, 3000);
					controller.clearFlags(2);return;
				}
				controller.sendCmdMessage(MessageType.CTRL_SYNC_DEVICE, null, 0, 0, 1000);
				controller.clearFlags(2);return;
			}

			controller.sendUiMessage(MessageType.UI_CLOSE_DIALOG, null, 0, 0, 3000);
			return;
		}
		else if(m.what==MessageType.CTRL_USB_DETACHED.ordinal()){
			// After a detach the connection is closed first. The state line is redrawn afterwards,
			// so it reads the updated flags.
			controller.closeConnection(context);
			controller.sendUiMessage(MessageType.UI_REFRESH_STATE, null, 0, 0, 0);
			return;
		}
		else if(m.what==MessageType.CTRL_USB_PERMISSION_GRANTED.ordinal()){
			// Permission for the device has been granted, so the driver connects and reports the
			// result itself.
			controller.getDriver().connectAndNotify(context);
			return;
		}
		else if(m.what==MessageType.CTRL_SELECT_COUNTRY.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			Log.d("MainActivity", " CTRL_SELECT_COUNTRY");
			Bundle bundle = (Bundle)m.obj;
			int ori_region =0;
			// "sp_select" holds the spinner position and is used as the region index.
			int new_region = bundle.getInt("sp_select");
			ori_region = ChannelManager.getRegion();

			Log.d("MainActivity", " newRegion : "+ new_region+",oriRegion : "+ori_region);
			// Choosing the current region again does nothing. Otherwise the region is stored
			// locally before the command is sent, so the stored region changes even if setCountry
			// fails.
			if(ori_region != new_region){
				ChannelManager.setRegion(new_region);
				controller.sendUiMessage(MessageType.UI_CREATE_PROGRESS_VER, null, 0, 0, 0);

				DeviceCommand cmd = new DeviceCommand();
				int ret = cmd.setCountry(context, bundle);
				if(ret!=0){
					Log.e("MainActivity", "ERROR : CTRL_SELECT_COUNTRY");
				}
				// The six-second sleep blocks the thread running this handler. The sync that
				// follows is queued only after the sleep.
				try {
					Thread.sleep(6000);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				controller.sendCmdMessage(MessageType.CTRL_SYNC_DEVICE, null,0, 0, 0);
			}
			return;
		}
		else if(m.what==MessageType.CTRL_SEEK_BAR_MOVE.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			Bundle bundle = (Bundle)m.obj;
			DeviceCommand cmd = new DeviceCommand();
			int ret;
			// arg1 selects the control: 0 is power level and 1 is slope. sk_progress carries the
			// value to check.
			int progress = bundle.getInt("sk_progress");
			switch (m.arg1) {
				case 0://dBuV
				{
					// The power level must be between 93 and 113 inclusive. For example, 114 or 92
					// returns here before any command is sent and without a redraw.
					if(progress>113){return;}
					if(progress<93){return;}

					ret = cmd.setChPowerLevel(context, bundle);
					if(ret!=0){
						Log.e("MainActivity", "ERROR : CTRL_SEEK_BAR_MOVE setLevel");
					}
					// The local target level is updated even when setChPowerLevel reports an
					// error, because ret is only logged.
					controller.getChannelManager().setTargetLevel(progress);
				}

				break;
				case 1://Slope
				{
					// The slope must be between 0 and 9, which matches the slope seek bar's
					// maximum of 9 set in setupListeners.
					if(progress>9){return;}
					if(progress<0){return;}

					ret = cmd.setSlope(context, bundle);
					if(ret!=0){
						Log.e("MainActivity", "ERROR : CTRL_SEEK_BAR_MOVE setSlope");
					}
					controller.getChannelManager().setSlope(progress);
				}
				break;
				default:
					Log.e("MainActivity", "ERROR : CTRL_SEEK_BAR_MOVE parameter error");
					return;
			}

			// Both controls redraw the whole screen, so the seek bar and its text show the value
			// now stored in ChannelManager.
			controller.sendUiMessage(MessageType.UI_REFRESH_ALL, null, 0, 0, 0);

			return;
		}
		else if(m.what==MessageType.CTRL_IMG_BT_PRESS.ordinal()){
			return;
		}
		else if(m.what==MessageType.CTRL_AMP_TOGGLE.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			Bundle bundle = (Bundle)m.obj;
			DeviceCommand cmd = new DeviceCommand();
			int ret = cmd.setAmp(context, bundle);
			if(ret!=0){
				Log.e("MainActivity", "ERROR : CTRL_AMP_TOGGLE");
			}

			// sw_select 4 means the pilot tone, which refreshAll shows on fm1Switch. Values 0 to 3
			// are port indices, so port1Switch corresponds to index 0. The local state follows
			// sw_toggle whatever setAmp returned.
			int sw_select=bundle.getInt("sw_select");
			if(bundle.getBoolean("sw_toggle")){
				if(sw_select==4){
					controller.getChannelManager().setPilotTone(1);
				}
				else{
					controller.getChannelManager().setPortAmp(sw_select, 1);
				}
			}
			else{
				if(sw_select==4){
					controller.getChannelManager().setPilotTone(0);
				}
				else{
					controller.getChannelManager().setPortAmp(sw_select, 0);
				}
			}
			return;
		}
		else if(m.what==MessageType.CTRL_ANT_TOGGLE.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			Bundle bundle = (Bundle)m.obj;
			DeviceCommand cmd = new DeviceCommand();
			int ret = cmd.setAntPower(context, bundle);
			if(ret!=0){
				Log.e("MainActivity", "ERROR : CTRL_ANT_TOGGLE");
			}

			// Antenna indices 0 to 3 follow the same numbering as ant1Switch to ant4Switch in
			// refreshAll. As with the amplifier, local state follows sw_toggle even if the device
			// call failed.
			int sw_select=bundle.getInt("sw_select");
			if(bundle.getBoolean("sw_toggle")){
				controller.getChannelManager().setAntPower(sw_select, 1);
			}
			else{
				controller.getChannelManager().setAntPower(sw_select, 0);
			}
			return;
		}
		else if(m.what==MessageType.CTRL_CH_SETTING_MODIFY.ordinal()){
			Bundle bundle = (Bundle)m.obj;
			// Each edit moves the debounce timestamp forward and stops power polling. Only the
			// first edit of a burst schedules a monitor run.
			long currentTime =bundle.getLong("update_time");
			settingMonitor.updateTime=currentTime;
			settingMonitor.powerChecking=false;

			if(settingMonitor.monitorStarted==false){
				settingMonitor.monitorStarted=true;
				controller.sendCmdMessage(MessageType.CTRL_CH_SETTING_MONITOR, null, 0, 0, 1000);
			}
			return;
		}
		else if(m.what==MessageType.CTRL_CH_SETTING_MONITOR.ordinal()){
			long currentTime = System.currentTimeMillis();
			// The channel is written only after more than 1000 ms with no new edit. For example,
			// with edits at t=0 and t=600, the run at t=1000 sees 400 ms and reschedules; the run
			// at t=2000 sees 1400 ms and writes the channel.
			if(currentTime-settingMonitor.updateTime>1000){
				int ret=-1;
				int index=0;
				int channelIn=0;
				int channelOut=0;
				int port=0;
				int type=0;

				Bundle bundle2 = controller.getDialogManager().buildChannelBundle();
				channelIn = bundle2.getInt("channel_in");
				channelOut = bundle2.getInt("channel_out");
				port = bundle2.getInt("port");
				index = bundle2.getInt("index");
				type = bundle2.getInt("type");
				// The values come from the dialog's current entries. A nonzero validation code
				// skips the write and is passed to the screen in arg1.
				ret = controller.getChannelManager().validateChannel(channelIn, channelOut, port, type, index);
				if(ret==0){
					DeviceCommand cmd = new DeviceCommand();
					Bundle bundle3 = new Bundle();
					bundle3.putInt("channel_in",channelIn);
					bundle3.putInt("channel_out",channelOut);
					bundle3.putInt("port",port);
					bundle3.putInt("index",index);
					bundle3.putInt("type",type);
					ret = cmd.setIoFreq(context, bundle3);
					if(ret!=0){
						Log.e("MainActivity", "ERROR : CTRL_CH_SETTING_MONITOR");
						settingMonitor.reset();
						return;
					}

					// powerChecking starts the power poll loop. reset() does not clear
					// powerChecking, so the loop continues after the monitor resets below.
					settingMonitor.powerChecking = true;
					controller.sendCmdMessage(MessageType.CTRL_CH_CHECK_POWER, null, 0, 0, 0);

					controller.sendUiMessage(MessageType.UI_REFRESH_CH_SETTING, null, ret, 0, 0);
				}
				else{
					controller.sendUiMessage(MessageType.UI_REFRESH_CH_SETTING, null, ret, 0, 0);
				}
				// Resetting clears monitorStarted, so the next edit schedules a new monitor run.
				settingMonitor.reset();
				return;
			}
			// An edit arrived less than 1000 ms ago, so the run checks again one second later.
			controller.sendCmdMessage(MessageType.CTRL_CH_SETTING_MONITOR, null, 0, 0, 1000);
			return;
		}
		else if(m.what==MessageType.CTRL_CH_CHECK_POWER.ordinal()){
			// The poll stops as soon as powerChecking is false. That happens on a new edit, on
			// refreshAll, or after a failed read.
			if(settingMonitor.powerChecking==false){return;}

			DeviceCommand cmd = new DeviceCommand();
			Bundle bundle = controller.getDialogManager().buildChannelBundle();
			int index = bundle.getInt("index");
			bundle.putInt("index",index);

			Log.i("MainActivity", "CTRL_CH_CHECK_POWER index = "+ index);

			int ret = cmd.getChPower(context, bundle);
			if(ret!=0){
				Log.e("MainActivity", "ERROR : CTRL_CH_CHECK_POWER");
				settingMonitor.powerChecking = false;
				return;
			}

			// Byte 1 of the shared response buffer is masked to an unsigned value from 0 to 255;
			// for example, the byte -56 becomes 200.
			int level = (int)((DataBuffer.getBuffer())[1])&0xff;
			controller.getDialogManager().setSignalLevel(level);

			controller.sendUiMessage(MessageType.UI_REFRESH_CH_SETTING, null, 0, 0, 0);
			// While powerChecking stays true, the poll reschedules itself every 2000 ms. onPause
			// drops the pending run.
			controller.sendCmdMessage(MessageType.CTRL_CH_CHECK_POWER, null, 0, 0, 2000);
			return;
		}
		else if(m.what==MessageType.CTRL_CH_SETTING_UNTUNE.ordinal()){
			// Untuning deletes the channel on the device only. The local database entry is left as
			// it is. A pending monitor run is dropped so it cannot write the channel back.
			settingMonitor.reset();
			cmdHandler.removeMessages(MessageType.CTRL_CH_SETTING_MONITOR.ordinal());

			Bundle bundle = new Bundle();
			bundle.putInt("index",m.arg1);
			DeviceCommand cmd = new DeviceCommand();
			int ret = cmd.untune(context, bundle);
			if(ret!=0){
				Log.e("MainActivity", "ERROR : CTRL_CH_SETTING_UNTUNE");
			}
			return;
		}
		else if(m.what==MessageType.CTRL_RESTORE_TO_FACTORY.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			// The progress dialog appears before the reset. The sync queued after the six-second
			// wait closes the dialog when it succeeds.
			controller.sendUiMessage(MessageType.UI_CREATE_PROGRESS_VER, null, 0, 0, 0);
			DeviceCommand cmd = new DeviceCommand();
			int ret = cmd.resetDevice(context, null);
			if(ret!=0){
				Log.e("MainActivity", "ERROR : CTRL_RESTORE_TO_FACTORY");
			}

			try {
				Thread.sleep(6000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			controller.sendCmdMessage(MessageType.CTRL_SYNC_DEVICE, null,0, 0, 0);
			return;
		}
		else if(m.what==MessageType.CTRL_CH_SETTING_SETIOFREQ.ordinal()){
			// Setting the I/O frequency commits at once and bypasses the debounce. Resetting the
			// monitor and dropping its pending run keeps it from committing afterwards.
			settingMonitor.reset();
			cmdHandler.removeMessages(MessageType.CTRL_CH_SETTING_MONITOR.ordinal());

			// This write uses the original channel bundle, not the edited one used by the debounce
			// path. The result is only logged, and no screen refresh follows.
			Bundle bundle2 = controller.getDialogManager().buildOriginalChannelBundle();
			int ret=-1;
			int index=0;
			int channelIn=0;
			int channelOut=0;
			int port=0;
			int type=0;

			channelIn = bundle2.getInt("channel_in");
			channelOut = bundle2.getInt("channel_out");
			port = bundle2.getInt("port");
			index = bundle2.getInt("index");
			type = bundle2.getInt("type");
			ret = controller.getChannelManager().validateChannel(channelIn, channelOut, port, type, index);
			if(ret==0){
				DeviceCommand cmd = new DeviceCommand();
				Bundle bundle3;
				bundle3 = new Bundle();
				bundle3.putInt("channel_in",channelIn);
				bundle3.putInt("channel_out",channelOut);
				bundle3.putInt("port",port);
				bundle3.putInt("index",index);
				bundle3.putInt("type",type);
				ret = cmd.setIoFreq(context, bundle3);
				if(ret!=0){
					Log.e("MainActivity", "ERROR : CTRL_CH_SETTING_SETIOFREQ");
				}
			}
			return;
		}
		else if(m.what==MessageType.CTRL_SWU_DEVICE_SW.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			int type = m.arg1;
			FirmwareUpdater firmwareUpdater = new FirmwareUpdater(uiHandler,cmdHandler);
			int ret = firmwareUpdater.sendSwInfo(context, type);
			// runUpgrade runs only if sendSwInfo returned 0. On any other result the method
			// returns without a message.
			if(ret!=0){return;}

			firmwareUpdater.runUpgrade(context, type);
			return;
		}
		else if(m.what==MessageType.CTRL_SWU_DEVICE_MCU.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			// The MCU update runs only in mode 2, whereas the other commands here need mode 1.
			if(DeviceController.getCurrentMode()!=2){return;}

			McuUpdater mcuUpdater = new McuUpdater(uiHandler,cmdHandler);
			mcuUpdater.sendUpgrade(context);
			return;
		}

		else if(m.what==MessageType.CTRL_REBOOT_DEVICE.ordinal()){
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			DeviceCommand cmd = new DeviceCommand();
			// A failed reboot command is only logged; no state changes and no dialog is shown.
			int ret = cmd.mcuReboot(context, null);
			if(ret!=0){
				Log.e("MainActivity", "ERROR : CTRL_REBOOT_DEVICE");
			}
			return;
		}
		else if(m.what==MessageType.CTRL_SW_UPDATE_BT_PRESS.ordinal()){
			return;
		}
		else if(m.what==MessageType.CTRL_GOTO_CH_TABLE_UPDATE.ordinal()){//start ChannelTableUpdate activity
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			// The channel table screen opens only while bit 1 of the active flags is set and the
			// mode is 1.
			Intent intent = new Intent(context, ChannelTableUpdateActivity.class);
			startActivity(intent);
			return;
		}
		else if(m.what==MessageType.CTRL_LOAD_CONFIGURATION_BT_PRESS.ordinal()){//pop warning dialog

			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			Bundle bundle = new Bundle();
			bundle.putString("content", context.getResources().getString(R.string.recover_warning));
			bundle.putString("title", context.getResources().getString(R.string.load_Configuration_load));
			// This only asks the user to confirm, passing type 4 to the decision dialog. The load
			// itself is a separate message, CTRL_DO_LOAD_CONFIGURATION.
			bundle.putInt("type",4);
			controller.sendUiMessage(MessageType.UI_CREATE_DETERMINE_DIALOG,bundle, 0, 0, 0);
			return;
		}
		else if(m.what==MessageType.CTRL_DO_LOAD_CONFIGURATION.ordinal()){//Load Configuration
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			controller.sendUiMessage(MessageType.UI_CREATE_PROGRESS_VER, null, 0, 0, 0);

			// The progress dialog is posted before loading starts. ConfigurationFile receives both
			// handlers so it can post its own follow-up messages.
			ConfigurationFile configurationFile = new ConfigurationFile(uiHandler,cmdHandler);
			configurationFile.loadConfiguration(context);
			return;
		}
		else if(m.what==MessageType.CTRL_SAVE_CONFIGURATION_BT_PRESS.ordinal()){//Save Configuration
			if(((DeviceController.getActiveFlags())&(1))==0){return;}
			if(DeviceController.getCurrentMode()!=1){return;}

			ConfigurationFile configurationFile = new ConfigurationFile(uiHandler,cmdHandler);
			configurationFile.saveConfiguration(context);
			return;
		}
		else if(m.what==MessageType.CTRL_ADD_CH_BT_PRESS.ordinal()){//ADD DIALOG
			controller.sendUiMessage(MessageType.UI_CREATE_ADD_DIALOG, null, 0, 0, 0);
			return;
		}
	}

	/**
	 * Dispatches screen work on m.what. Every dialog branch passes both handlers to the shared
	 * DialogManager before showing a dialog, so the dialog can post messages back.
	 */
	void handleUiMessage(Message m){
		if(m.what==MessageType.UI_CREATE_EDIT_DIALOG.ordinal()){//EDIT DIALOG
			DialogManager dialog = controller.getDialogManager();
			// The edit and add dialogs also need the channel manager and filter table before they
			// open. arg1 chooses which channel the edit dialog shows.
			dialog.setChannelManager(controller.getChannelManager());
			dialog.setChannelTable(controller.getFilterCalc());
			dialog.setHandlers(uiHandler,cmdHandler);
			dialog.openChannelConfig(context,m.arg1);
			return;
		}
		else if(m.what==MessageType.UI_CREATE_ADD_DIALOG.ordinal()){//ADD DIALOG
			DialogManager dialog = controller.getDialogManager();
			dialog.setChannelManager(controller.getChannelManager());
			dialog.setChannelTable(controller.getFilterCalc());
			dialog.setHandlers(uiHandler,cmdHandler);
			dialog.showChannelAddDialog(context);
			return;
		}
		else if(m.what==MessageType.UI_CREATE_NOTIFICATION_DIALOG.ordinal()){//Notification DIALOG
			// The bundle must be present. A missing title or content reaches the dialog as null.
			Bundle bundle = (Bundle)m.obj;
			String title = bundle.getString("title");
			DialogManager dialog = controller.getDialogManager();
			String content = bundle.getString("content");
			int type = bundle.getInt("type");
			dialog.setHandlers(uiHandler,cmdHandler);
			dialog.showNotificationDialog(context, title, content,type);
			return;
		}

		else if(m.what==MessageType.UI_REFRESH_ALL.ordinal()){//Refresh all
			refreshAll();
			return;
		}
		else if(m.what==MessageType.UI_REFRESH_STATE.ordinal()){//Refresh connection state
			refreshConnectionState();
			return;
		}
		else if(m.what==MessageType.SYS_START.ordinal()){
			// SYS_START only schedules the connection check for one second later.
			controller.sendUiMessage(MessageType.SYS_INIT_CONNECTION, null, 0, 0, 1000);
			return;
		}
		else if(m.what==MessageType.SYS_INIT_DB_UI.ordinal()){
			// This reset matches the one done after a failed sync: the channel manager is
			// reinitialised, the filter table reloaded, the used flags cleared and the region set
			// to 0, and then the screen is redrawn.
			controller.getChannelManager().init();
			controller.getFilterCalc().reload();
			ChannelManager.initUsedFlags();
			ChannelManager.setRegion(0);
			refreshAll();
			return;
		}
		else if(m.what==MessageType.SYS_INIT_CONNECTION.ordinal()){
			Log.d("MainActivity", "SYS_INIT_CONNECTION connectMonitor.updateTime = "+connectMonitor.updateTime+", connectMonitor.monitor_started="+connectMonitor.monitorStarted);
			// Checks less than 3000 ms apart are ignored. updateTime is 0 after a reset, so the
			// first check always continues.
			if(connectMonitor.updateTime!=0){
				if(System.currentTimeMillis()-connectMonitor.updateTime<3000){
					return;
				}
			}
			// While a check is marked started, further checks are skipped. On the path where a
			// device is found the mark stays set and the driver handles the permission request.
			if(connectMonitor.monitorStarted==false){
				Log.d("MainActivity", "SYS_INIT_CONNECTION ");
				connectMonitor.monitorStarted=true;
				connectMonitor.updateTime=System.currentTimeMillis();

				UsbHidDevice hid = controller.getDriver();
				UsbDevice device = hid.findFirstDevice(context);
				if(device != null){
					hid.requestPermission(context, device);
				}
				else{
					// When no device is present, flag 8 is cleared and the monitor is reset so a
					// later check can run. The connection is then closed and the local data
					// reloaded.
					controller.clearFlags(8);
					connectMonitor.reset();
					controller.closeConnection(context);
					controller.sendUiMessage(MessageType.SYS_INIT_DB_UI, null, 0, 0, 0);
				}
			}
			return;
		}
		else if(m.what==MessageType.UI_CREATE_PROGRESS_VER.ordinal()){//Progress Dialog
			DialogManager dialog = controller.getDialogManager();
			dialog.setHandlers(uiHandler,cmdHandler);
			dialog.showProcessingDialog(context);
			return;
		}
		else if(m.what==MessageType.UI_CREATE_PROGRESS_HOR_UPDATE.ordinal()){//Progress update Dialog
			Bundle bundle = (Bundle)m.obj;
			String content = bundle.getString("content");
			int max = bundle.getInt("digital");
			DialogManager dialog = controller.getDialogManager();
			dialog.setHandlers(uiHandler,cmdHandler);
			dialog.showHorizontalProgress(context, content, max);
			return;
		}
		else if(m.what==MessageType.UI_REFRESH_PROGRESS_HOR_UPDATE.ordinal()){//Progress update process
			// arg1 carries the new value for the horizontal progress dialog. It is stored first
			// and then redrawn.
			int progress = m.arg1;
			controller.getDialogManager().setProgress(progress);
			controller.getDialogManager().refreshProgress();
			return;
		}
		else if(m.what== MessageType.UI_CREATE_SW_UPDATE_SELECT_DIALOG.ordinal()){//select update file

			DialogManager dialog = controller.getDialogManager();
			dialog.setHandlers(uiHandler,cmdHandler);
			dialog.showUpdateDialog(context);
			return;
		}
		else if(m.what==MessageType.UI_CLOSE_DIALOG.ordinal()){//close Dialog
			controller.getDialogManager().dismissAll();
			return;
		}

		else if(m.what==MessageType.UI_CREATE_DETERMINE_DIALOG.ordinal()){//DETERMINE DIALOG
			Bundle bundle = (Bundle)m.obj;
			String title = bundle.getString("title");
			DialogManager dialog = controller.getDialogManager();
			String content = bundle.getString("content");
			int type = bundle.getInt("type");
			dialog.setHandlers(uiHandler,cmdHandler);
			// No extra argument is passed to the decision dialog; the type number tells the dialog
			// which action to take.
			dialog.showDetermineDialog(context, title, content,null,type);
			return;
		}

		else if(m.what==MessageType.UI_REFRESH_CH_SETTING.ordinal()){//refresh channel setting activity
			// arg1 holds whatever the sender placed there; for example, the monitor path passes
			// its validation code.
			int index=m.arg1;
			controller.getDialogManager().refreshChannelViews(index,false);
			return;
		}
	}

	/**
	 * The listeners are built during construction with this activity, before onCreate runs, and
	 * are attached in setupListeners.
	 */
	private AdapterView.OnItemSelectedListener spinnerListener = new SpinnerSelectListener(this);

	private View.OnClickListener buttonClickListener = new SeekButtonClickListener(this);

	private View.OnClickListener clickListener = new MenuClickListener(this);

	CompoundButton.OnCheckedChangeListener checkedListener = new SwitchCheckListener(this);

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

	////////////////////////////////////////////////
	//  for communication
	////////////////////////////////////////////////

	class ConnectMonitor{
		/**
		 * updateTime is a System.currentTimeMillis value, and 0 means unset. powerChecking is used
		 * only by settingMonitor.
		 */
		long updateTime;
		boolean monitorStarted;
		boolean powerChecking;

		ConnectMonitor(){
			reset();}

		/**
		 * reset() clears only the time and the started mark. powerChecking keeps its value and
		 * must be set separately.
		 */
		void reset(){
			updateTime=0;
			monitorStarted=false; //Check if monitor is started
		}
	}

	/**
	 * settingMonitor debounces channel edits and gates the power poll. connectMonitor throttles
	 * connection checks.
	 */
	private ConnectMonitor settingMonitor =null;
	ConnectMonitor connectMonitor =null;

	/**
	 * requestCode 123 tags the storage permission request. Only the write permission is checked
	 * before the request.
	 */
	public final String[] permissions={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public final int requestCode=123;

	public boolean hasStoragePermission(){
		return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}



	////////////////////////////////////////////////
	//  Initialize methods
	////////////////////////////////////////////////
	void bindViews(){
		// Both ProgressControl objects are created here before their seek bars and text views are
		// attached.
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		powerLevelControl = new ProgressControl();
		slopeControl = new ProgressControl();
		recyclerView =(RecyclerView)findViewById(R.id.R_view_channelContent);

		//Input monitor binding
		powerLevelControl.setSeekBar((SeekBar)findViewById(R.id.seekBarPowerLevel));
		slopeControl.setSeekBar((SeekBar)findViewById(R.id.seekBarSlope));

		powerLevelControl.setTextView((TextView)findViewById(R.id.textView_powerLevel));
		slopeControl.setTextView((TextView)findViewById(R.id.textView_slope));

		//switch binding
		port1Switch = (Switch)findViewById(R.id.switch_port1);
		port2Switch = (Switch)findViewById(R.id.switch_port2);
		port3Switch = (Switch)findViewById(R.id.switch_port3);
		port4Switch = (Switch)findViewById(R.id.switch_port4);

		ant1Switch = (Switch)findViewById(R.id.switch_ant1);
		ant2Switch = (Switch)findViewById(R.id.switch_ant2);
		ant3Switch = (Switch)findViewById(R.id.switch_ant3);
		ant4Switch = (Switch)findViewById(R.id.switch_ant4);

		fm1Switch = (Switch)findViewById(R.id.switch_fm1);

		//button binding
		loadButton = (Button)findViewById(R.id.button_load);
		swUpdateButton = (Button)findViewById(R.id.button_swUpdate);
		chTableUpdateButton = (Button)findViewById(R.id.button_CHTableUpdate);
		saveButton = (Button)findViewById(R.id.button_save);
		restoreButton = (Button)findViewById(R.id.button_restore);

		//Spinner binding
		countrySpinner = (Spinner)findViewById(R.id.sp_country_info);
		languageSpinner = (Spinner)findViewById(R.id.sp_language_info);

		//device info Object binding
		hwInfoText = (TextView)findViewById(R.id.textView_hw_info);
		modelNumText = (TextView)findViewById(R.id.textView_model_num);
		hwInfoTitleText = (TextView)findViewById(R.id.textView_hw_info_title);
		modelNumTitleText = (TextView)findViewById(R.id.textView_model_num_title);

		// The hardware info and model number rows start hidden. refreshAll fills in their text but
		// does not change their visibility.
		hwInfoText.setVisibility(View.GONE);
		modelNumText.setVisibility(View.GONE);
		hwInfoTitleText.setVisibility(View.GONE);
		modelNumTitleText.setVisibility(View.GONE);

		dcfVersionText = (TextView)findViewById(R.id.textView_dcf_version);
		mcuVersionText = (TextView)findViewById(R.id.textView_mcu_version);
		interfaceText = (TextView)findViewById(R.id.textView_Value_Interface);

		slPlusButton= (ImageButton)findViewById(R.id.imbSlPlus);
		slMinusButton= (ImageButton)findViewById(R.id.imbSlMinus);
		plPlusButton= (ImageButton)findViewById(R.id.imbPLPlus);
		plMinusButton= (ImageButton)findViewById(R.id.imbPLMinus);

		//Start Fab binding
		fabInput = (FloatingActionButton)findViewById(R.id.fab_input);
		//End Fab binding

		chTableUpdateLayout= (LinearLayout)findViewById(R.id.ll_CHTableUpdate);
	}

	/**
	 * Any existing command handler and thread are cleared first, so a repeated call does not leave
	 * an older thread running.
	 */
	@SuppressLint("HandlerLeak")
	void initController(){
		// context must be set first, because setupListeners, the dialogs and the device commands
		// all use it.
		context = this;

		setSupportActionBar(toolbar);

		if(cmdHandler!=null){
			cmdHandler.removeCallbacksAndMessages(null);
			cmdHandler = null;
		}

		if(cmdThread!=null){
			cmdThread.quit();
			cmdThread.interrupt();
			cmdThread = null;
		}
		cmdThread = new HandlerThread("MainCmdCtrl");
		cmdThread.start();

		// cmdHandler is bound to the new thread's looper, so its messages run there. uiHandler is
		// created without a looper argument.
		cmdHandler = new MainCmdHandler( this, cmdThread.getLooper());
		uiHandler=new MainMessageHandler(this);

		// The controller is given both handlers so its send methods can post to either queue.
		controller=new DeviceController();
		controller.setHandlers(uiHandler, cmdHandler);

		// Both monitors are recreated, so a new activity instance starts with no pending edit and
		// no connection-check timestamp.
		settingMonitor =new ConnectMonitor();
		connectMonitor = new ConnectMonitor();
	}

	void setupListeners(){


		setTitle(R.string.app_name);
		//Button listener
		loadButton.setOnClickListener(clickListener);
		swUpdateButton.setOnClickListener(clickListener);
		chTableUpdateButton.setOnClickListener(clickListener);
		restoreButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		fabInput.setOnClickListener(clickListener);
		//end Button listener

		powerLevelControl.getSeekBar().setMax(20);
		slopeControl.getSeekBar().setMax(9);

		powerLevelControl.getSeekBar().setKeyProgressIncrement(1);
		slopeControl.getSeekBar().setKeyProgressIncrement(1);

		powerLevelControl.getSeekBar().setOnSeekBarChangeListener(seekBarListener);
		slopeControl.getSeekBar().setOnSeekBarChangeListener(seekBarListener);

		//Start Switch listener
		port1Switch.setOnCheckedChangeListener(checkedListener);
		port2Switch.setOnCheckedChangeListener(checkedListener);
		port3Switch.setOnCheckedChangeListener(checkedListener);
		port4Switch.setOnCheckedChangeListener(checkedListener);

		ant1Switch.setOnCheckedChangeListener(checkedListener);
		ant2Switch.setOnCheckedChangeListener(checkedListener);
		ant3Switch.setOnCheckedChangeListener(checkedListener);
		ant4Switch.setOnCheckedChangeListener(checkedListener);

		fm1Switch.setOnCheckedChangeListener(checkedListener);
		//end switch listener

		//start Button listener
		slPlusButton.setOnClickListener(buttonClickListener);
		slMinusButton.setOnClickListener(buttonClickListener);
		plPlusButton.setOnClickListener(buttonClickListener);
		plMinusButton.setOnClickListener(buttonClickListener);
		//end Button listener

		//start spinner listener
		ArrayAdapter<CharSequence> country_adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.country_list));
		country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(country_adapter);
		countrySpinner.setOnItemSelectedListener(spinnerListener);

		// The saved language index (default 0) is given to the controller and selects the language
		// spinner entry before its listener is attached.
		SharedPreferences settings = getSharedPreferences("CFSetting", 0);
		int device_language= settings.getInt("LANG",0);
		controller.setLanguage(device_language);

		ArrayAdapter<CharSequence> language_adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.language_list));
		language_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(language_adapter);

		languageSpinner.setSelection(device_language);

		languageSpinner.setOnItemSelectedListener(spinnerListener);
		//end spinner listener


		//start interface text listener
		interfaceText.setOnClickListener(new EmptyClickListener(this));
		


		//start Recyclerview listener
		RecyclerView.LayoutManager recyclerViewOrientation1= new LinearLayoutManager(context);
		//set to vertical.
		((LinearLayoutManager)recyclerViewOrientation1).setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(recyclerViewOrientation1);

		// Swipe and drag handling for the channel list comes from ChannelTouchCallback.
		new ItemTouchHelper(new ChannelTouchCallback(this)).attachToRecyclerView(recyclerView);
		//end Recyclerview listener
	}

	private boolean hasPermission(String permission){
		int result= ContextCompat.checkSelfPermission(this,permission);
		return result==PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Connection type 0 shows the disconnected text in red. Type 1 shows green text, with HID_app
	 * for mode 1 and HID_ld otherwise. Any other type leaves the text unchanged.
	 */
	void refreshConnectionState(){
		int connectType= DeviceController.getActiveFlags();
		int connectMode= DeviceController.getCurrentMode();
		if(connectType ==0){
			interfaceText.setText(R.string.disconnected);
			interfaceText.setTextColor(Color.RED);
		}
		else if(connectType ==1){
			interfaceText.setTextColor(Color.GREEN);
			if(connectMode==1){
				interfaceText.setText(R.string.HID_app);
			}
			else{
				interfaceText.setText(R.string.HID_ld);
			}
		}

		return;
	}

	/**
	 * Redraws every control from ChannelManager and the controller. Flag 1 is set for the duration
	 * of the redraw and cleared at the end.
	 */
	void refreshAll(){
		// Stopping the power poll here means any open channel setting poll must restart through a
		// new edit.
		settingMonitor.powerChecking=false;
		controller.addFlags(1);

		// A stored value of 0 unchecks a switch; any other value checks it. Calling setChecked
		// fires checkedListener when the state changes.
		Integer port1VolSet = Integer.valueOf(controller.getChannelManager().getPortAmp(0));
		if( port1VolSet==0){
			port1Switch.setChecked(false);
		}
		else{
			port1Switch.setChecked(true);
		}

		Integer port2VolSet = Integer.valueOf(controller.getChannelManager().getPortAmp(1));
		if( port2VolSet==0){
			port2Switch.setChecked(false);
		}
		else{
			port2Switch.setChecked(true);
		}
		Integer port3VolSet = Integer.valueOf(controller.getChannelManager().getPortAmp(2));
		if( port3VolSet ==0){
			port3Switch.setChecked(false);
		}
		else{
			port3Switch.setChecked(true);
		}
		Integer port4VolSet = Integer.valueOf(controller.getChannelManager().getPortAmp(3));
		if( port4VolSet ==0){
			port4Switch.setChecked(false);
		}
		else{
			port4Switch.setChecked(true);
		}

		Integer ant1PowerSet = Integer.valueOf(controller.getChannelManager().getAntPower(0));
		if( ant1PowerSet ==0){
			ant1Switch.setChecked(false);
		}
		else{
			ant1Switch.setChecked(true);
		}
		Integer ant2PowerSet = Integer.valueOf(controller.getChannelManager().getAntPower(1));
		if( ant2PowerSet ==0){
			ant2Switch.setChecked(false);
		}
		else{
			ant2Switch.setChecked(true);
		}

		Integer ant3PowerSet = Integer.valueOf(controller.getChannelManager().getAntPower(2));
		if( ant3PowerSet ==0){
			ant3Switch.setChecked(false);
		}
		else{
			ant3Switch.setChecked(true);
		}

		Integer ant4PowerSet = Integer.valueOf(controller.getChannelManager().getAntPower(3));
		if( ant4PowerSet ==0){
			ant4Switch.setChecked(false);
		}
		else{
			ant4Switch.setChecked(true);
		}
		Integer pilotToneSet = Integer.valueOf(controller.getChannelManager().getPilotTone());
		if( pilotToneSet ==0){
			fm1Switch.setChecked(false);
		}
		else{
			fm1Switch.setChecked(true);
		}

		// A new adapter is built on every refresh, so the list always reflects the current
		// ChannelManager contents.
		channelAdapter = new ChannelAdapter(controller.getChannelManager(), controller);
		recyclerView.setAdapter(channelAdapter);

		Integer targetLevel = (controller.getChannelManager().getTargetLevel());
		// The seek bar position is the level minus 93; for example, a target of 100 puts the bar
		// at 7 and the text shows "100 dBuV".
		powerLevelControl.getSeekBar().setProgress(targetLevel -93);
		powerLevelControl.getTextView().setText(targetLevel.toString()+" dBuV");

		Integer slope = (controller.getChannelManager().getSlope());
		slopeControl.getSeekBar().setProgress(slope-0);
		// The slope text is the stored value negated; for example, a slope of 3 puts the bar at 3
		// and the text shows "-3 dBuV".
		slope = slope *-1;
		slopeControl.getTextView().setText(slope.toString()+" dBuV");

		// The channel table update row is hidden only when the device mode is 0.
		if(controller.getDeviceMode()== 0){
			chTableUpdateLayout.setVisibility(View.GONE);
		}
		else{
			chTableUpdateLayout.setVisibility(View.VISIBLE);
		}

		// The country spinner is refilled from the filter table's names, replacing the resource
		// list set in setupListeners, and its selection follows the stored region.
		ArrayAdapter country_adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, controller.getFilterCalc().getNames());
		country_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(country_adapter);
		countrySpinner.setSelection(ChannelManager.getRegion());

		String strHwInfo = controller.getChannelManager().getHwInfo();
		hwInfoText.setText(strHwInfo);

		String strModelNum = controller.getChannelManager().getModelNumber();
		modelNumText.setText(strModelNum);

		String strDcfVersion = controller.getChannelManager().getDcfVersion();
		dcfVersionText.setText(strDcfVersion);

		String strMcuVersion = controller.getChannelManager().getMcuVersion();
		mcuVersionText.setText(strMcuVersion);

		refreshConnectionState();
		controller.clearFlags(1);

		return;
	}

	/**
	 * Runtime permission requests apply only from API level M. Earlier levels grant them at
	 * install time.
	 */
	public void requestStoragePermission(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(hasStoragePermission()==false){
				requestPermissions(permissions,requestCode);
			}
		}
	}

	/**
	 * Pending messages are removed before the looper quits, and the fields are cleared so the
	 * thread can end.
	 */
	void stopCommandThread(){
		if(cmdHandler!=null){
			cmdHandler.removeCallbacksAndMessages(null);
			cmdHandler = null;
		}
		if(cmdThread!=null){
			cmdThread.quit();
			cmdThread.interrupt();
			cmdThread = null;
		}
		return;
	}

	/**
	 * Only references are cleared here. The views themselves belong to the destroyed layout.
	 */
	void releaseViews(){
		loadButton = null;
		swUpdateButton = null;
		chTableUpdateButton = null;
		restoreButton = null;
		saveButton = null;

		fabInput = null;

		powerLevelControl = null;
		slopeControl = null;

		port1Switch= null;
		port2Switch= null;
		port3Switch= null;
		port4Switch= null;

		ant1Switch= null;
		ant2Switch= null;
		ant3Switch= null;
		ant4Switch= null;

		fm1Switch= null;

		slPlusButton= null;
		slMinusButton= null;
		plPlusButton= null;
		plMinusButton= null;

		countrySpinner= null;
		languageSpinner= null;

		interfaceText =null;
		recyclerView =null;
		itemTouchHelper =null;
	}
}
