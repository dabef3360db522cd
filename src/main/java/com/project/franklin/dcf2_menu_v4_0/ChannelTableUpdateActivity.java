/*
 * Lets the user tick countries from a sorted list and sends a channel table built from the ticked
 * countries to the device. initController creates a background HandlerThread with its own handler
 * and a UI handler, and hands both to a new DeviceController. Commands and UI requests are then
 * posted through the controller: handleControlMessage acts on command codes (load, clear, upload
 * the table), and handleUiMessage acts on UI codes (refresh lists, show or close dialogs).
 * handleUiMessage touches views, so it must run on the main thread. onStart posts the table load,
 * which ends by asking the UI to rebuild the checkbox list and the numbered selection list.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Arrays;

import static com.project.franklin.dcf2_menu_v4_0.MessageType.*;

public class ChannelTableUpdateActivity extends AppCompatActivity {

    /**
     * Static so that a new instance of this screen can stop the thread left by an earlier one;
     * initController and stopCommandThread both quit it and set it to null.
     */
    private static HandlerThread cmdThread;
    /**
     * Handler on cmdThread's looper, given to the controller, the dialog manager and the firmware
     * updater; its pending messages are dropped before it is set to null.
     */
    static private Handler cmdHandler;
    /**
     * Replaced by each initController; onStart, the options menu and both message handlers go
     * through it, so it must exist before onStart runs.
     */
    static DeviceController controller;
    private static Handler uiHandler;
    private Toolbar toolbar;
    private final String tag = "CTUActivity";
    private final boolean loggingEnabled = true;
    /**
     * Scratch holder used only inside the refreshSelectedList loop.
     */
    private ChannelTable.CountryName selectedCountry;
    /**
     * Sorted mappings from the filter; entry i is shown on checkbox i, so refreshCountryList
     * expects at most countryCheckBoxCount entries.
     */
    ChannelTable.CountryMapping[] countries;
    /**
     * Must equal the number of checkbox ids bound in bindViews, which is 30.
     */
    static int countryCheckBoxCount = 30;
    CheckBox[] countryCheckBoxes = new CheckBox[countryCheckBoxCount];
    /**
     * At most this many countries are listed, and countries stop being auto-checked once this many
     * are checked.
     */
    public static int countryListViewCount = 5;
    /**
     * Sized by countryListViewCount, so bindViews must bind exactly that many rows.
     */
    private TextView[] countryListViews = new TextView[countryListViewCount];
    /**
     * Count of boxes auto-ticked by the last refreshCountryList, reset to 0 by the clear command;
     * checked before any upload.
     */
    int checkedCount;
    /**
     * Number of non-null names found by the last refreshSelectedList.
     */
    private int listedCountryCount;
    Button updateButton, clearButton;
    /**
     * Set to this activity in initController; used for resources and for showing dialogs.
     */
    Context ctx;

    private View.OnClickListener onClickListener = new ButtonClickListener(this);

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new ChannelCheckListener(this);

    /**
     * Relies on initController having set the toolbar as the support action bar; the update and
     * clear buttons share one listener.
     */
    void setupToolbar() {
        setTitle(R.string.channel_table_update);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new FinishClickListener(this));

        updateButton.setOnClickListener(onClickListener);
        clearButton.setOnClickListener(onClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //keep screen on
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_channel_table_update);
        if (loggingEnabled)
            Log.d(tag, "onCreate");

        // Order matters: initController uses the toolbar bound here, and setupToolbar needs both
        // the action bar and the buttons.
        bindViews();
        initController();
        setupToolbar();
    }

    // implement menu of right top corner
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_channel_update_tool, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loggingEnabled) Log.d(tag, "onDestroy");
        // Drops queued commands and stops the worker thread so it does not outlive the screen.
        stopCommandThread();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The info dialog (type 0) is not built here; it is requested through the controller like
        // every other dialog.
        if (item.getItemId() == R.id.information) {
            Bundle bundle = new Bundle();
            bundle.putString("content", ctx.getResources().getString(R.string.channel_update_tool_country_info));
            bundle.putString("title", ctx.getResources().getString(R.string.about));
            bundle.putInt("type", 0);
            controller.sendUiMessage(UI_CREATE_NOTIFICATION_DIALOG,
                    bundle, 0, 0, 0);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (loggingEnabled) Log.d(tag, "onStart");
        // Runs on every start, so the table is reloaded each time the screen becomes visible; the
        // command path then refreshes the lists and closes the progress dialog.
        controller.sendCmdMessage(CTRL_PROCESS_FREQUENCY_TABLE, null, 0, 0, 0);
    }

    //bind each views to layout items
    void bindViews() {
        Arrays.fill(countryCheckBoxes, null);
        countryCheckBoxes[0] = (CheckBox) findViewById(R.id.checkBoxCountry01);
        countryCheckBoxes[1] = (CheckBox) findViewById(R.id.checkBoxCountry02);
        countryCheckBoxes[2] = (CheckBox) findViewById(R.id.checkBoxCountry03);
        countryCheckBoxes[3] = (CheckBox) findViewById(R.id.checkBoxCountry04);
        countryCheckBoxes[4] = (CheckBox) findViewById(R.id.checkBoxCountry05);
        countryCheckBoxes[5] = (CheckBox) findViewById(R.id.checkBoxCountry06);
        countryCheckBoxes[6] = (CheckBox) findViewById(R.id.checkBoxCountry07);
        countryCheckBoxes[7] = (CheckBox) findViewById(R.id.checkBoxCountry08);
        countryCheckBoxes[8] = (CheckBox) findViewById(R.id.checkBoxCountry09);
        countryCheckBoxes[9] = (CheckBox) findViewById(R.id.checkBoxCountry10);
        countryCheckBoxes[10] = (CheckBox) findViewById(R.id.checkBoxCountry11);
        countryCheckBoxes[11] = (CheckBox) findViewById(R.id.checkBoxCountry12);
        countryCheckBoxes[12] = (CheckBox) findViewById(R.id.checkBoxCountry13);
        countryCheckBoxes[13] = (CheckBox) findViewById(R.id.checkBoxCountry14);
        countryCheckBoxes[14] = (CheckBox) findViewById(R.id.checkBoxCountry15);
        countryCheckBoxes[15] = (CheckBox) findViewById(R.id.checkBoxCountry16);
        countryCheckBoxes[16] = (CheckBox) findViewById(R.id.checkBoxCountry17);
        countryCheckBoxes[17] = (CheckBox) findViewById(R.id.checkBoxCountry18);
        countryCheckBoxes[18] = (CheckBox) findViewById(R.id.checkBoxCountry19);
        countryCheckBoxes[19] = (CheckBox) findViewById(R.id.checkBoxCountry20);
        countryCheckBoxes[20] = (CheckBox) findViewById(R.id.checkBoxCountry21);
        countryCheckBoxes[21] = (CheckBox) findViewById(R.id.checkBoxCountry22);
        countryCheckBoxes[22] = (CheckBox) findViewById(R.id.checkBoxCountry23);
        countryCheckBoxes[23] = (CheckBox) findViewById(R.id.checkBoxCountry24);
        countryCheckBoxes[24] = (CheckBox) findViewById(R.id.checkBoxCountry25);
        countryCheckBoxes[25] = (CheckBox) findViewById(R.id.checkBoxCountry26);
        countryCheckBoxes[26] = (CheckBox) findViewById(R.id.checkBoxCountry27);
        countryCheckBoxes[27] = (CheckBox) findViewById(R.id.checkBoxCountry28);
        countryCheckBoxes[28] = (CheckBox) findViewById(R.id.checkBoxCountry29);
        countryCheckBoxes[29] = (CheckBox) findViewById(R.id.checkBoxCountry30);

        updateButton = (Button) findViewById(R.id.bt_CHTableUpdate);
        clearButton = (Button) findViewById(R.id.bt_CHTableClear);

        countryListViews[0] = (TextView) findViewById(R.id.txv_countryList1);
        countryListViews[1] = (TextView) findViewById(R.id.txv_countryList2);
        countryListViews[2] = (TextView) findViewById(R.id.txv_countryList3);
        countryListViews[3] = (TextView) findViewById(R.id.txv_countryList4);
        countryListViews[4] = (TextView) findViewById(R.id.txv_countryList5);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    //initialize thread objects and the device controller
    @SuppressLint("HandlerLeak")
    void initController() {
        checkedCount = 0;
        ctx = this;

        setSupportActionBar(toolbar);

        // An earlier instance may have left the static handler and thread running; clearing them
        // first keeps this class at one worker thread at a time.
        if (null != cmdHandler) {
            cmdHandler.removeCallbacksAndMessages(null);
            cmdHandler = null;
        }

        if (null != cmdThread) {
            cmdThread.quit();
            cmdThread.interrupt();
            cmdThread = null;
        }

        cmdThread = new HandlerThread("MainCmdCtrl");
        cmdThread.start();
        // Built after start(), because getLooper only returns the looper of a thread that has been
        // started.
        cmdHandler = new ChannelTableLooperHandler(this, cmdThread.getLooper());

        uiHandler = new ChannelTableHandler(this);
        controller = new DeviceController();

        controller.setHandlers(uiHandler, cmdHandler);
    }

    //update checked country list.
    void refreshSelectedList() {
        // Row i shows the filter's i-th name as "i+1. name", or a single space when that slot is
        // empty. For example, names at slots 0 and 2 give "1. …", a blank row, then "3. …", and
        // listedCountryCount ends at 2.
        listedCountryCount = 0;
        for (int i = 0; i < countryListViewCount; i++) {
            StringBuilder displayText = new StringBuilder(" ");
            // Blanks the row before the lookup so that stale text never stays when the slot is now
            // empty.
            countryListViews[i].setText(displayText);
            selectedCountry = null;

            selectedCountry = controller.getFilterCalc().getNameAt(i);
            if (null != selectedCountry) {
                listedCountryCount++;
                displayText.append(i + 1).append(". ").append(selectedCountry.getName());
                countryListViews[i].setText(displayText);
            }
        }
    }

    //refresh country list and selected list.
    public void refreshCountryList() {
        // Flag 1 stays set on the controller for the whole rebuild, including the listener calls
        // that setChecked triggers below.
        controller.addFlags(1);
        //init country checkboxes.
        for (int i = 0; i < countryCheckBoxCount; i++) {
            // The listener is attached before setChecked(false), so boxes that were ticked fire it
            // while being cleared.
            countryCheckBoxes[i].setOnCheckedChangeListener(onCheckedChangeListener);
            countryCheckBoxes[i].setChecked(false);
            countryCheckBoxes[i].setVisibility(View.GONE);
        }

        //show the sorted country list; the boxes ticked below are counted anew
        checkedCount = 0;
        countries = controller.getFilterCalc().getSortedCountryMappings();
        for (int i = 0; i < countries.length; i++) {
            countryCheckBoxes[i].setVisibility(View.VISIBLE);
            countryCheckBoxes[i].setText(countries[i].getCountryCode());

            //check the checkboxes which the country is on the selected list.
            if (checkedCount < countryListViewCount) {
                if (controller.getFilterCalc().hasName(countries[i].getCountryCode())) {
                    countryCheckBoxes[i].setChecked(true);
                    checkedCount++;
                }
            }
        }
        refreshSelectedList();
        controller.clearFlags(1);
    }

    void stopCommandThread() {
        if (null != cmdHandler) {
            cmdHandler.removeCallbacksAndMessages(null);
            cmdHandler = null;
        }
        if (null != cmdThread) {
            cmdThread.quit();
            cmdThread.interrupt();
            cmdThread = null;
        }
    }

    //handle command message from threads.
    void handleControlMessage(Message msg) {
        Bundle b;
        // An update runs only when at least one country is checked and that count equals the
        // number of listed countries. Otherwise an error dialog of type 1 is requested instead.
        if (msg.what == CTRL_SWU_DEVICE_FT.ordinal()) {
            //update message if no items are selected.
            if (checkedCount == 0) {
                // Error 1: nothing is ticked, so there is nothing to upload.
                b = new Bundle();
                b.putString("content", ctx.getResources().getString(R.string.tableUpdate_error1));
                b.putString("title", ctx.getResources().getString(R.string.error));
                b.putInt("type", 1);
                controller.sendUiMessage(UI_CREATE_NOTIFICATION_DIALOG,
                        b, 0, 0, 100);
            }
            //update message if checked count differs from the listed countries
            else if (checkedCount != listedCountryCount) {
                b = new Bundle();
                b.putString("content", ctx.getResources().getString(R.string.tableUpdate_error2));
                b.putString("title", ctx.getResources().getString(R.string.error));
                b.putInt("type", 1);
                controller.sendUiMessage(UI_CREATE_NOTIFICATION_DIALOG,
                        b, 0, 0, 100);
            }
            //update channel table with selected country list
            else {
                // The built table's size and checksum go to sendSwCheck first; any non-zero result
                // ends the command without uploading.
                final ChannelTableBuilder builder = new ChannelTableBuilder();
                FirmwareUpdater updater = new FirmwareUpdater(uiHandler, cmdHandler);
                builder.buildFromChannelTable(controller.getFilterCalc());
                int ret = updater.sendSwCheck(ctx, builder.getUpdateFileSize(), builder.getUpdateChecksum());
                if (ret != 0) {
                    return;
                }
                updater.uploadTable(ctx, builder.getUpdateData(), builder.getUpdateFileSize());
            }
        }
        // Empties the filter's names, then asks the UI to rebuild, which recounts ticks against an
        // empty filter.
        if (msg.what == CTRL_CLEAR_FREQUENCY_TABLE_LIST.ordinal()) {
            controller.getFilterCalc().clearNames();
            checkedCount = 0;
            controller.sendUiMessage(UI_REFRESH_ALL, null, 0, 0, 0);
        }
        // A failed load or an empty name list is only logged, so the refresh and the dialog close
        // still run with whatever the filter holds.
        if (msg.what == CTRL_PROCESS_FREQUENCY_TABLE.ordinal()) {
            controller.sendUiMessage(UI_CREATE_PROGRESS_VER, null, 0, 0, 0);
            FrequencyTableLoader loader = new FrequencyTableLoader();
            if (loader.loadTable(ctx) == false) {
                Log.e(tag, "ERROR flow");
            }
            if (controller.getFilterCalc().getNameCount() == 0) {
                Log.e(tag, "ERROR flow");
            }
            controller.sendUiMessage(UI_REFRESH_ALL, null, 0, 0, 0);
            controller.sendUiMessage(UI_CLOSE_DIALOG, null, 0, 0, 1000);
        }
    }

    //handle ui message from threads.
    void handleUiMessage(Message msg) {
        // Each dialog request first hands both handlers to the dialog manager, then shows the
        // dialog.
        if (msg.what == UI_CREATE_PROGRESS_VER.ordinal()) {
            DialogManager dm = controller.getDialogManager();

            dm.setHandlers(uiHandler, cmdHandler);
            dm.showProcessingDialog(ctx);
        } else if (msg.what == UI_REFRESH_ALL.ordinal()) {
            refreshCountryList();
        } else if (msg.what == UI_CLOSE_DIALOG.ordinal()) {
            controller.getDialogManager().dismissAll();
        } else if (msg.what == UI_CREATE_PROGRESS_HOR_UPDATE.ordinal()) {
            // The bundle carries the title under "content" and the bar maximum under "digital".
            Bundle b = (Bundle) msg.obj;
            String title = b.getString("content");
            int max = b.getInt("digital");
            DialogManager dm = controller.getDialogManager();

            dm.setHandlers(uiHandler, cmdHandler);
            dm.showHorizontalProgress(ctx, title, max);
        } else if (msg.what == UI_REFRESH_PROGRESS_HOR_UPDATE.ordinal()) {
            // The progress value travels in arg1, not in a bundle.
            int digital = msg.arg1;
            controller.getDialogManager().setProgress(digital);
            controller.getDialogManager().refreshProgress();
        } else if (msg.what == UI_CREATE_NOTIFICATION_DIALOG.ordinal()) {
            Bundle b = (Bundle) msg.obj;
            String title = b.getString("title");
            String content = b.getString("content");
            int type = b.getInt("type");

            DialogManager dm = controller.getDialogManager();
            dm.setHandlers(uiHandler, cmdHandler);
            dm.showNotificationDialog(ctx, title, content, type);
        }
    }
}
