/*
 * Builds and runs the app's modal dialogs: a processing or horizontal progress dialog, a channel
 * add/edit dialog, a yes/no confirmation or one-button notification dialog, and an update-type
 * picker. Each show method first calls dismissAll, so at most one of these dialogs is up, then
 * inflates a layout, stores its views in a fresh holder object and hooks the three forwarder
 * listeners, which call back into onButtonClick, onSeekBarChanged and onSwuTypeSelected. Those
 * handlers change views by posting runnables to the UI handler, post channel and confirm work to
 * the work handler, and send commands or UI requests through the DeviceController. setHandlers
 * must run before any dialog event arrives, because every handler posts to those handlers.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Holds one holder object per dialog kind and the shared dialogShowing flag; the holders are
 * replaced wholesale by dismissAll, so any view reference held outside them goes stale once
 * another dialog is shown.
 */
class DialogManager
{
    /**
     * uiHandler receives every runnable that touches views; workHandler receives the add, edit and
     * confirm-yes actions. Both stay null until setHandlers is called.
     */
    private Handler uiHandler, workHandler;
    /**
     * Channel label and slot lookup; showChannelConfigDialog does nothing until both this and
     * channelManager are set.
     */
    ChannelTable channelTable;
    ChannelManager channelManager;
    DeviceController messenger;

    ProgressDialogHolder progressDialog;

    ChannelDialogHolder channelDialog;

    DetermineDialogHolder determineDialog;

    UpdateDialogHolder updateDialog;

    boolean dialogShowing; // indicate whether the app is showing dialog

    private AdapterView.OnItemSelectedListener itemSelectedListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private View.OnClickListener clickListener;

    /**
     * View references and working values for the channel add/edit dialog; port, channelIn and
     * channelOut mirror the three seek bar positions, and the original* fields are only filled
     * when an existing channel is edited, staying at their default 0 when adding.
     */
    class ChannelDialogHolder
    {
        AlertDialog.Builder builder;

        AlertDialog dialog = null;
        TextView titleView;
        View contentView;
        TextView portView, channelInView, channelOutView; // the TextViews in the custom layout R.layout.layout_channel_configuration
        TextView signalLevelView, descriptionView; // the TextViews in the custom layout R.layout.layout_channel_configuration
        SeekBar portSeekBar, channelInSeekBar, channelOutSeekBar; // the SeekBar in the custom layout R.layout.layout_channel_configuration
        ImageButton portPlusButton, portMinusButton, channelInPlusButton, channelInMinusButton,
                channelOutPlusButton, channelOutMinusButton; // the ImageButton in the custom layout R.layout.layout_channel_configuration
        Context context;
        Button addButton, editButton, cancelButton; // the Button in the custom layout R.layout.layout_channel_configuration

        int port, channelIn, channelOut; // three parameters of the current channel
        int signalLevel; // signal level of the current channel
        int channelIndex; // channel index
        int dialogType; // dialog type : to add a channel (3), to edit a channel (4)
        int originalPort, originalChannelIn, originalChannelOut; // parameters of the edited channel before any change
        boolean settingsValid; // set once the current parameters were reported valid; gates the add/edit buttons
    }

    /**
     * View references for both the two-button confirmation dialog and the one-button notification
     * dialog, which share this holder; resultType keeps the type passed to showDetermineDialog.
     */
    class DetermineDialogHolder
    {
        AlertDialog.Builder builder;

        Context context;
        TextView titleView, descriptionView, description2View;
        View contentView;
        Button contentButton, yesButton, noButton;
        AlertDialog dialog = null;

        int resultType;
    }

    /**
     * maxValue and currentValue survive between calls so refreshProgress can repaint the bar after
     * setProgress changes the current value.
     */
    class ProgressDialogHolder
    {
        AlertDialog.Builder builder;

        TextView titleView, descriptionView, percentView, stateView;
        View contentView;
        ProgressBar progressBar;
        AlertDialog dialog = null;

        int reserved = 0;
        int maxValue = 0, currentValue = 0;
    }
    /**
     * selectedType is the spinner position: 0, 1 or 2, matched against the same numbers in
     * onButtonClick to pick the file name and the confirmation type.
     */
    class UpdateDialogHolder {
        AlertDialog.Builder builder;
        AlertDialog dialog = null;

        Context context;
        TextView titleView;
        TextView descriptionView;
        View contentView;
        Spinner typeSpinner;
        Button selectButton;
        Button okButton;
        Button cancelButton;

        int selectedType;
    }
    /**
     * The three listeners are forwarders bound to this instance, so the same objects can be
     * attached to every dialog that is built later; handlers, channel table and channel manager
     * must be supplied afterwards through their setters.
     */
    DialogManager()
    {
        uiHandler = null;
        workHandler = null;
        messenger = new DeviceController();

        progressDialog = new ProgressDialogHolder();
        channelDialog = new ChannelDialogHolder();
        determineDialog = new DetermineDialogHolder();
        updateDialog = new UpdateDialogHolder();

        itemSelectedListener = new ItemSelectionForwarder(this);
        seekBarListener = new DialogSeekBarListener(this);
        clickListener = new DialogClickListener(this);

        channelManager = null;
        channelTable = null;

        dialogShowing = false;
    }
    /**
     * Only the update dialog's spinner is handled; choosing a new type clears the file description
     * and makes OK unclickable, so the file check shown for the previous type no longer stands for
     * the new one.
     */
    void onSwuTypeSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == updateDialog.typeSpinner) {
            Log.d("DialogManager", "onItemSelectedListener position = " + position);
            updateDialog.selectedType = position;
            updateDialog.descriptionView.setText("");
            updateDialog.okButton.setClickable(false);
        }
    }
    /**
     * fromUser is ignored, so a change made in code fires this just as a drag does. All three bars
     * are read, not only the one that moved, so port, channelIn and channelOut always match the
     * bars together.
     */
    void onSeekBarChanged( SeekBar seekBar, int val, boolean fromUser )
    {
        if ( seekBar == channelDialog.portSeekBar || seekBar == channelDialog.channelInSeekBar
                || seekBar == channelDialog.channelOutSeekBar )
        {
            channelDialog.port = channelDialog.portSeekBar.getProgress();
            channelDialog.channelIn = channelDialog.channelInSeekBar.getProgress();
            channelDialog.channelOut = channelDialog.channelOutSeekBar.getProgress();
            Log.i( "DialogManager", "l_port = " + channelDialog.port +
                    ", l_ch_in = " + channelDialog.channelIn +
                    ", l_ch_out = " + channelDialog.channelOut );

            // Views are reset on the UI thread, and a CTRL_CH_SETTING_MODIFY command stamped with
            // the current time reports the new setting to the device side.
            uiHandler.post( new ChannelViewsResetRunnable( this ) );

            Bundle ctrlData = new Bundle();
            ctrlData.putLong( "update_time", System.currentTimeMillis() );
            messenger.sendCmdMessage( MessageType.CTRL_CH_SETTING_MODIFY, ctrlData, 0, 0, 0 );
        }
    }

    /**
     * Dispatch is by identity against the views held in the current holders. After dismissAll
     * those fields are null, so a click from any real view of a dismissed dialog matches none of
     * the branches and is ignored.
     */
    void onButtonClick( View v )
    {
        if ( v == channelDialog.portPlusButton || v == channelDialog.portMinusButton )
        {
            // The plus and minus buttons only compute the neighbouring value from the stored port,
            // e.g. port 2 gives 3 or 1; the bar itself is moved by the posted runnable on the UI
            // thread.
            int tmp = channelDialog.port;
            if ( v == channelDialog.portPlusButton )
            {
                tmp++;
            }
            else
            {
                tmp--;
            }
            Log.i( "DialogManager", "imb_port_plus/minus : val = " + tmp );

            uiHandler.post( new PortProgressRunnable( this, tmp ) );
        }
        else if ( v == channelDialog.channelInPlusButton || v == channelDialog.channelInMinusButton )
        {
            int tmp = channelDialog.channelIn;
            if ( v == channelDialog.channelInPlusButton )
            {
                tmp++;
            }
            else
            {
                tmp--;
            }
            Log.i( "DialogManager", "imb_chIn_plus/minus : val = " + tmp );

            uiHandler.post( new ChannelInProgressRunnable( this, tmp ) );
        }
        else if ( v == channelDialog.channelOutPlusButton || v == channelDialog.channelOutMinusButton )
        {
            int tmp = channelDialog.channelOut;
            if ( v == channelDialog.channelOutPlusButton )
            {
                tmp++;
            }
            else
            {
                tmp--;
            }
            Log.i( "DialogManager", "imb_chOut_plus/minus : val = " + tmp );

            uiHandler.post( new ChannelOutProgressRunnable( this, tmp ) );
        }
        else if ( v == channelDialog.addButton ||
                v == channelDialog.cancelButton ||
                v == channelDialog.editButton )
        {
            // Add and edit act only when settingsValid is true, which refreshChannelViews sets
            // once it is called with type 0 and refresh false, and clears whenever refresh is
            // true.
            if ( v == channelDialog.addButton )
            {
                if ( channelDialog.settingsValid )
                {
                    workHandler.post( new AddChannelRunnable( this ) );
                }
            }
            else if ( v == channelDialog.editButton )
            {
                if ( channelDialog.settingsValid )
                {
                    workHandler.post( new EditChannelRunnable( this ) );
                }
            }
            else if ( v == channelDialog.cancelButton )
            {
                Bundle ctrlData = new Bundle();
                // A new channel is given the index equal to the channel count in
                // showChannelConfigDialog, so an index equal to the count marks a cancelled add;
                // that case sends UNTUNE for that index, while a cancelled edit sends SETIOFREQ
                // with no data.
                if (channelDialog.channelIndex == channelManager.getChannelCount())
                { // Cancel to configure a new channel
                    ctrlData.putInt("index", channelDialog.channelIndex);
                    messenger.sendCmdMessage(
                            MessageType.CTRL_CH_SETTING_UNTUNE,
                            ctrlData,
                            channelDialog.channelIndex,
                            0,
                            0
                    );
                }
                else
                {
                    messenger.sendCmdMessage( MessageType.CTRL_CH_SETTING_SETIOFREQ, null, 0, 0, 0 );
                }
            }
            // The refresh is posted only when an action was actually taken, so pressing add or
            // edit while the settings are not valid leaves the dialog as it is.
            if ( ( v == channelDialog.addButton && channelDialog.settingsValid ) ||
                    (v == channelDialog.editButton && channelDialog.settingsValid) ||
                    v == channelDialog.cancelButton )
            {
                uiHandler.post( new RefreshAllRunnable( this ) );
            }
        }
        else if ( v == determineDialog.contentButton || v == determineDialog.noButton ||
                v == updateDialog.cancelButton ) {
            uiHandler.post( new DetermineActionRunnable( this ) );
        }
        else if ( v == determineDialog.yesButton ) {
            workHandler.post( new DetermineYesRunnable( this ) );
        }
        else if ( v == updateDialog.selectButton || v == updateDialog.okButton ) {
            int type;
            // Select only inspects the file for the chosen type and reports its path and size; OK,
            // handled below, asks for the confirmation dialog.
            if ( v == updateDialog.selectButton ) {
                type = updateDialog.selectedType;
                File updateFile = null;
                // Update files are looked up by fixed names in the public Downloads folder; a
                // selectedType outside 0 to 2 leaves updateFile null and ends the click after
                // logging.
                File updatePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (type == 0) // Software Update.
                {
                    updateFile = new File(updatePath, "cap532_sw_upgrade.bin");
                } else if (type == 1) {
                    updateFile = new File(updatePath, "cap532_mcu_upgrade.bin");
                } else if (type == 2) {
                    updateFile = new File(updatePath, "cap532_frequencyTable_upgrade.bin");
                }

                if (updateFile == null) {
                    Log.e("DialogManager", "error flow !!!");
                    return;
                }

                // A missing or unreadable file turns OK off, and the no-file message is posted
                // only when the description view exists.
                if (!updateFile.exists() || !updateFile.canRead()) {
                    Log.e("DialogManager", "no file");
                    updateDialog.okButton.setClickable(false);
                    if (updateDialog.descriptionView != null) {
                       uiHandler.post(new NoFileTextRunnable(this));
                    }
                    return;
                }

                Log.e("DialogManager", "file: " + updateFile);

                // The size is found by reading the whole file in 54-byte chunks and summing the
                // counts: a 120-byte file reads 54, 54 and 12, then read returns -1 and the loop
                // stops with size 120.
                byte[] buf = new byte[54];
                int size = 0;
                long size_long = 0;
                StringBuilder description = new StringBuilder();

                try {
                    FileInputStream fis = new FileInputStream(updateFile);

                    // size_long takes the int returned by read and is cast back when added, so the
                    // running total is an int.
                    while ((size_long = fis.read(buf)) > 0) {
                        size = (int) (size + size_long);
                    }

                    Log.e("DialogManager", "size = " + size);

                    description = description.append("File Path:  " + updateFile.getPath())
                            .append("\n\n")
                            .append("File Size:  " + size + " Bytes");

                    // A copy of the text is handed to the UI-thread runnable, which writes it into
                    // the description view.
                    StringBuilder result = new StringBuilder(description);

                    if (updateDialog.descriptionView != null) {
                        uiHandler.post(new ResultDisplayRunnable(this, result));
                    }

                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return;
            }

            // OK maps the spinner position to a confirmation dialog type: 0 gives type 1, 1 gives
            // type 2 and 2 gives type 3. The dialog is not built here but requested with
            // UI_CREATE_DETERMINE_DIALOG, carrying title, content and type in the bundle.
            type = updateDialog.selectedType;
            if (type == 0){
                Bundle ctrlData = new Bundle();
                // When a software version string is returned it is appended to the prompt; when it
                // is null the bare prompt is used.
                String swVerStr = FirmwareUpdater.readVersion(0);
                String desStr = "";
                if (swVerStr != null)
                {
                    desStr = updateDialog.context.getResources().getString(R.string.SwUpdate_prompt) + swVerStr;
                }
                else
                {
                    desStr = updateDialog.context.getResources().getString(R.string.SwUpdate_prompt);
                }

                ctrlData.putString("content", desStr);
                ctrlData.putString("title",
                        updateDialog.context.getResources().getString(R.string.SwUpdate));
                ctrlData.putInt("type", 1); // dialog type

                messenger.sendUiMessage(MessageType.UI_CREATE_DETERMINE_DIALOG, ctrlData, 0, 0, 0);
            } else if (type == 1){
                Bundle ctrlData = new Bundle();
                ctrlData.putString("content",
                        updateDialog.context.getResources().getString(R.string.McuUpdate_prompt));
                ctrlData.putString("title",
                        updateDialog.context.getResources().getString(R.string.MCUUpdate));
                ctrlData.putInt("type", 2); // dialog type

                messenger.sendUiMessage(MessageType.UI_CREATE_DETERMINE_DIALOG, ctrlData, 0, 0, 0);
            } else if (type == 2){
                Bundle ctrlData = new Bundle();
                ctrlData.putString("content",
                        updateDialog.context.getResources().getString(R.string.TableUpdate_prompt));
                ctrlData.putString("title",
                        updateDialog.context.getResources().getString(R.string.TableUpdate));
                ctrlData.putInt("type", 3); // dialog type

                messenger.sendUiMessage(MessageType.UI_CREATE_DETERMINE_DIALOG, ctrlData, 0, 0, 0);
            }
            return;
        }
    }

    /**
     * Drops all holders, handlers, channel table and channel manager without cancelling any dialog
     * that is on screen, unlike dismissAll; the DeviceController and the listeners are kept, and
     * setHandlers must be called again before any event is handled.
     */
    void resetState()
    {
        progressDialog = new ProgressDialogHolder();
        channelDialog = new ChannelDialogHolder();
        determineDialog = new DetermineDialogHolder();
        updateDialog = new UpdateDialogHolder();

        uiHandler = null;
        workHandler = null;

        channelManager = null;
        channelTable = null;

        dialogShowing = false;
    }

    /**
     * The same two handlers are passed on to the DeviceController, so its commands and UI messages
     * go to the same queues this class posts to.
     */
    void setHandlers( Handler uiHandler, Handler workHandler )
    {
        this.uiHandler = uiHandler;
        this.workHandler = workHandler;
        messenger.setHandlers( this.uiHandler, this.workHandler );
    }

    /**
     * Builds a non-cancelable dialog around the vertical progress layout with its bar set to
     * determinate; only progressBar and descriptionView are looked up, so percentView and
     * stateView stay null for this dialog.
     */
    void showProcessingDialog(Context context)
    {
        dismissAll();

        progressDialog.builder = new AlertDialog.Builder(context);

        progressDialog.titleView = new TextView(context);
        progressDialog.titleView.setText(context.getResources().getString(R.string.Processing));
        progressDialog.titleView.setBackgroundColor(Color.DKGRAY);
        progressDialog.titleView.setPadding(10, 10, 10, 10);
        progressDialog.titleView.setGravity(Gravity.CENTER);
        progressDialog.titleView.setTextColor(Color.WHITE);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressDialog.contentView = inflater.inflate(R.layout.progressbar_vertical, null);

        progressDialog.builder.setView(progressDialog.contentView);
        // The flag is set before the dialog is created, and the same order is used in the other
        // show methods.
        dialogShowing = true;

        ProgressDialogHolder holder = progressDialog;
        holder.progressBar = (ProgressBar)holder.contentView.findViewById(R.id.pgb_progress_ver);
        holder.descriptionView = (TextView)holder.contentView.findViewById(R.id.txv_progress_description);
        holder.descriptionView.setText(R.string.Processing);
        holder.progressBar.setIndeterminate(false);

        holder.builder.setCancelable(false);
        holder.dialog = holder.builder.create();
        holder.dialog.show();
    }

    /**
     * Builds the update-type picker; the caller's Context is kept in the holder because the OK
     * branch of onButtonClick reads string resources through it.
     */
    void showUpdateDialog(Context context)
    {
        dismissAll();

        updateDialog.builder = new AlertDialog.Builder(context);

        updateDialog.titleView = new TextView(context);
        updateDialog.titleView.setText(context.getResources().getString(R.string.SwUpdate));
        updateDialog.titleView.setBackgroundColor(Color.DKGRAY);
        updateDialog.titleView.setPadding(10, 10, 10, 10);
        updateDialog.titleView.setGravity(Gravity.CENTER);
        updateDialog.titleView.setTextColor(Color.WHITE);

        UpdateDialogHolder holder = updateDialog;
        holder.builder.setCustomTitle(holder.titleView);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateDialog.contentView = inflater.inflate(R.layout.layout_update_dialog, null);

        holder.builder.setView(holder.contentView);
        dialogShowing = true;

        holder.context = context;
        holder.selectButton = (Button)holder.contentView.findViewById(R.id.button_layout_select);
        holder.okButton = (Button)holder.contentView.findViewById(R.id.button_layout_ok);
        holder.cancelButton = (Button)holder.contentView.findViewById(R.id.button_layout_cancel);
        holder.descriptionView = (TextView)holder.contentView.findViewById(R.id.textView_layout_description);
        holder.typeSpinner = (Spinner)holder.contentView.findViewById(R.id.sp_swu_type);

        // In device mode 0 the spinner offers the first three entries of swu_type; in any other
        // mode only the first two, so position 2, the frequency table file, can only be chosen in
        // mode 0. The array must hold at least three entries.
        String[] array_types = context.getResources().getStringArray(R.array.swu_type);
        String[] swu_types;
        if (messenger.getDeviceMode() == 0){
            swu_types = new String[3];
            System.arraycopy(array_types, 0, swu_types, 0, 3);
        } else {
            swu_types = new String[2];
            System.arraycopy(array_types, 0, swu_types, 0, 2);
        }

        final ArrayAdapter<String> adapter
                = new ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_item,
                swu_types);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.typeSpinner.setAdapter(adapter);
        // selectedType starts at 0 to match the spinner's first item before any selection callback
        // arrives.
        holder.selectedType = 0;
        holder.typeSpinner.setOnItemSelectedListener( itemSelectedListener );

        holder.selectButton.setOnClickListener ( clickListener );
        holder.okButton.setOnClickListener( clickListener );
        holder.cancelButton.setOnClickListener( clickListener );

        holder.builder.setCancelable(false);
        // This must come after setOnClickListener, which on Android makes the view clickable
        // again; reversing the order would leave OK active before a file has been checked.
        holder.okButton.setClickable(false);
        holder.dialog = holder.builder.create();
        holder.dialog.show();
    }
    /**
     * Repaints the progress views from the stored values; it relies on percentView and stateView,
     * which only showHorizontalProgress looks up.
     */
    void refreshProgress()
    {
        updateProgress( progressDialog.currentValue, progressDialog.maxValue );
    }

    void setChannelTable( ChannelTable table )
    {
        channelTable = table;
    }

    void setChannelManager( ChannelManager manager )
    {
        channelManager = manager;
    }

    /**
     * Cancels every dialog that exists, then replaces all four holders so no view reference or
     * value carries into the next dialog; currentValue and maxValue restart at 0 and the original*
     * channel values are lost.
     */
    void dismissAll()
    {
        Dialog dialog = progressDialog.dialog;
        if ( dialog != null )
        {
            dialog.cancel();
        }

        dialog = channelDialog.dialog;
        if ( dialog != null )
        {
            dialog.cancel();
        }

        dialog = determineDialog.dialog;
        if ( dialog != null )
        {
            dialog.cancel();
        }

        dialog = updateDialog.dialog;
        if ( dialog != null )
        {
            dialog.cancel();
        }

        progressDialog = new ProgressDialogHolder();
        channelDialog = new ChannelDialogHolder();
        determineDialog = new DetermineDialogHolder();
        updateDialog = new UpdateDialogHolder();

        dialogShowing = false;
    }

    /**
     * Builds a non-cancelable horizontal progress dialog with max as the bar's range. Because
     * dismissAll has just made a fresh holder, currentValue is 0 and the first paint shows 0 %,
     * e.g. "0/ 200" when max is 200.
     */
    void showHorizontalProgress(Context context, String str, int max) {
        dismissAll();

        progressDialog.builder = new AlertDialog.Builder(context);

        progressDialog.titleView = new TextView(context);
        progressDialog.titleView.setText(context.getResources().getString(R.string.Processing));
        progressDialog.titleView.setBackgroundColor(Color.DKGRAY);
        progressDialog.titleView.setPadding(10, 10, 10, 10);
        progressDialog.titleView.setGravity(Gravity.CENTER);
        progressDialog.titleView.setTextColor(Color.WHITE);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressDialog.contentView = inflater.inflate(R.layout.progressbar_horizontal_update, null);

        progressDialog.builder.setView(progressDialog.contentView);
        dialogShowing = true;

        ProgressDialogHolder holder = progressDialog;
        holder.progressBar = (ProgressBar)holder.contentView.findViewById(R.id.pgb_progress_hor);
        holder.descriptionView = (TextView)holder.contentView.findViewById(R.id.txv_progress_description);
        holder.percentView = (TextView)holder.contentView.findViewById(R.id.txv_progress_percent);
        holder.stateView = (TextView)holder.contentView.findViewById(R.id.txv_progress_state);
        progressDialog.descriptionView.setText(str);
        holder.maxValue = max;
        holder.progressBar.setMax(max);
        updateProgress(holder.currentValue, holder.maxValue);
        holder.progressBar.setIndeterminate(false);

        holder.builder.setCancelable(false);
        holder.dialog = holder.builder.create();
        holder.dialog.show();
    }

    /**
     * Only stores the value; nothing is drawn until refreshProgress or updateProgress runs.
     */
    void setProgress(int progress) {
        progressDialog.currentValue = progress;
    }
    void openChannelConfig( Context context, int index )
    {
        showChannelConfigDialog( context, index );
    }

    /**
     * Bundle of the channel as currently set in the dialog, with type 3 for add or 4 for edit; the
     * keys match those of buildOriginalChannelBundle so the receiver can read either.
     */
    Bundle buildChannelBundle() {
        Bundle data = new Bundle();

        data.putInt("index", channelDialog.channelIndex);
        data.putInt("channel_in", channelDialog.channelIn);
        data.putInt("channel_out", channelDialog.channelOut);
        data.putInt("port", channelDialog.port);

        data.putInt("type", channelDialog.dialogType);

        return data;
    }

    /**
     * Same layout as buildChannelBundle but with the values captured when the edit dialog opened,
     * so the receiver can tell what the channel was before the change; for an add dialog these
     * values are 0.
     */
    Bundle buildOriginalChannelBundle() {
        Bundle data = new Bundle();

        data.putInt("index", channelDialog.channelIndex);
        data.putInt("channel_in", channelDialog.originalChannelIn);
        data.putInt("channel_out", channelDialog.originalChannelOut);
        data.putInt("port", channelDialog.originalPort);

        data.putInt("type", channelDialog.dialogType);

        return data;
    }

    /**
     * The percentage is truncated, not rounded: 50 of 200 gives 25 %, and 1 of 3 gives 33.33,
     * shown as 33 %. A maxVal of 0 makes the float division produce NaN or infinity, which the int
     * cast turns into 0 or Integer.MAX_VALUE.
     */
    void updateProgress(int currentVal, int maxVal) {
        progressDialog.progressBar.setProgress(currentVal);

        StringBuilder text = new StringBuilder();
        int val = (int) ((float) currentVal / maxVal * 100);
        text = text.append(val).append(" %");
        progressDialog.percentView.setText(text);

        text = new StringBuilder();
        text = text.append(currentVal).append("/ ").append(maxVal);
        progressDialog.stateView.setText(text);
    }

    /**
     * A null context, title or description returns before dismissAll, so whatever dialog was
     * showing stays up. description_2 is optional; its view is only looked up when text is given.
     */
    void showDetermineDialog(Context context, String title, String description, String description_2, int type)
    {
        if ( context == null )
        {
            return;
        }

        if ( title == null )
        {
            return;
        }

        if ( description == null )
        {
            return;
        }

        dismissAll();

        determineDialog.context = context;
        determineDialog.builder = new AlertDialog.Builder(context);

        determineDialog.titleView = new TextView(context);
        determineDialog.titleView.setText(title);
        determineDialog.titleView.setBackgroundColor(Color.RED);
        determineDialog.titleView.setPadding(10, 10, 10, 10);
        determineDialog.titleView.setGravity(Gravity.CENTER);
        determineDialog.titleView.setTextColor( Color.WHITE);

        DetermineDialogHolder holder = determineDialog;
        holder.builder.setCustomTitle(holder.titleView);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        determineDialog.contentView = inflater.inflate(R.layout.layout_determine, null);

        holder.builder.setView(holder.contentView);
        dialogShowing = true;

        holder.descriptionView = (TextView)holder.contentView.findViewById(R.id.textView_layout_determine);
        determineDialog.descriptionView.setText( description );
        if (description_2 != null) {
            holder.description2View = (TextView) holder.contentView.findViewById(R.id.textView_layout_determine2);
            determineDialog.description2View.setText(description_2);
        }
        holder.yesButton = (Button)holder.contentView.findViewById(R.id.button_layout_determine_yes);
        holder.noButton = (Button)holder.contentView.findViewById(R.id.button_layout_determine_no);

        determineDialog.yesButton.setOnClickListener(clickListener);
        determineDialog.noButton.setOnClickListener(clickListener);

        // resultType records which confirmation this is, e.g. 1, 2 or 3 for the three update kinds
        // requested from onButtonClick.
        holder.resultType = type;

        holder.builder.setCancelable(false);
        holder.dialog = holder.builder.create();
        holder.dialog.show();
    }

    /**
     * Reuses the confirmation holder for a one-button message; titleColor 0 gives a dark gray
     * title and any other value red. Its button is routed to the same action as the confirmation's
     * no button.
     */
    void showNotificationDialog(Context context, String title, String description, int titleColor)
    {
        dismissAll();

        determineDialog.context = context;
        determineDialog.builder = new AlertDialog.Builder(context);

        determineDialog.titleView = new TextView(context);
        determineDialog.titleView.setText(title);
        if (titleColor == 0 ) {
            determineDialog.titleView.setBackgroundColor(Color.DKGRAY);
        } else {
            determineDialog.titleView.setBackgroundColor(Color.RED);
        }

        determineDialog.titleView.setPadding(10, 10, 10, 10);
        determineDialog.titleView.setGravity(Gravity.CENTER);
        determineDialog.titleView.setTextColor( Color.WHITE);

        DetermineDialogHolder holder = determineDialog;
        holder.builder.setCustomTitle(holder.titleView);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        determineDialog.contentView = inflater.inflate(R.layout.layout_notification, null);

        holder.builder.setView(holder.contentView);
        dialogShowing = true;

        holder.descriptionView = (TextView)holder.contentView.findViewById(R.id.textView_layout_content);
        determineDialog.descriptionView.setText( description );

        holder.contentButton = (Button)holder.contentView.findViewById(R.id.button_layout_content);
        determineDialog.contentButton.setOnClickListener(clickListener);

        holder.builder.setCancelable(false);
        holder.dialog = holder.builder.create();
        holder.dialog.show();
    }

    /**
     * Position -1 selects add mode in showChannelConfigDialog.
     */
    void showChannelAddDialog( Context context )
    {
        showChannelConfigDialog( context, -1 );
    }

    /**
     * dismissAll runs before the null checks, so when the channel table or manager is missing the
     * previous dialog is closed and nothing replaces it.
     */
    void showChannelConfigDialog( Context context, int pos )
    {
        dismissAll();

        if ( channelTable == null )
        {
            return;
        }

        if ( channelManager == null )
        {
            return;
        }

        channelDialog.context = context;
        channelDialog.builder = new AlertDialog.Builder(context);

        channelDialog.titleView = new TextView(context);
        // In edit mode the title shows the 1-based channel number: pos 0 shows as channel 1.
        if ( pos < 0 )
        {
            channelDialog.titleView.setText(context.getResources().getString(R.string.channel_add));
        }
        else
        {
            String title = String.format(context.getResources().getString(R.string.channel_edit), pos+1);
            channelDialog.titleView.setText(title);
        }
        channelDialog.titleView.setBackgroundColor(Color.DKGRAY);
        channelDialog.titleView.setPadding(10, 10, 10, 10);
        channelDialog.titleView.setTextSize(18);
        channelDialog.titleView.setGravity(Gravity.CENTER);
        channelDialog.titleView.setTextColor(Color.WHITE);

        ChannelDialogHolder holder = channelDialog;
        holder.builder.setCustomTitle(holder.titleView);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        channelDialog.contentView = inflater.inflate( R.layout.layout_channel_configuration, null );
        holder.builder.setView(holder.contentView);
        dialogShowing = true;

        holder.portView = (TextView)holder.contentView.findViewById(R.id.textView_configuration_port);
        holder.channelInView = (TextView)holder.contentView.findViewById(R.id.textView_configuration_chaIn);
        holder.channelOutView = (TextView)holder.contentView.findViewById(R.id.textView_configuration_chaOut);
        holder.signalLevelView = (TextView)holder.contentView.findViewById(R.id.textView_configuration_chaPower);
        holder.descriptionView = (TextView)holder.contentView.findViewById(R.id.textView_configuration_description);
        holder.portPlusButton = (ImageButton)holder.contentView.findViewById(R.id.imbPortPlus);
        holder.portMinusButton = (ImageButton)holder.contentView.findViewById(R.id.imbPortMinus);
        holder.channelInPlusButton = (ImageButton)holder.contentView.findViewById(R.id.imbChInPlus);
        holder.channelInMinusButton = (ImageButton)holder.contentView.findViewById(R.id.imbChInMinus);
        holder.channelOutPlusButton = (ImageButton)holder.contentView.findViewById(R.id.imbChOutPlus);
        holder.channelOutMinusButton = (ImageButton)holder.contentView.findViewById(R.id.imbChOutMinus);

        channelDialog.portPlusButton.setOnClickListener (clickListener);
        channelDialog.portMinusButton.setOnClickListener (clickListener);
        channelDialog.channelInPlusButton.setOnClickListener (clickListener);
        channelDialog.channelInMinusButton.setOnClickListener (clickListener);
        channelDialog.channelOutPlusButton.setOnClickListener (clickListener);
        channelDialog.channelOutMinusButton.setOnClickListener (clickListener);

        holder.portSeekBar = (SeekBar)holder.contentView.findViewById(R.id.seekBar_configuration_port);
        holder.channelInSeekBar = (SeekBar)holder.contentView.findViewById(R.id.seekBar_configuration_chaIn);
        holder.channelOutSeekBar = (SeekBar)holder.contentView.findViewById(R.id.seekBar_configuration_chaOut);
        // The same layout button serves as add or edit, so only one of addButton and editButton is
        // set; the other stays null and matches no click.
        if ( pos < 0 )
        {
            holder.addButton = (Button)holder.contentView.findViewById(R.id.button_layout_warning_yes);
        }
        else
        {
            holder.editButton = (Button)holder.contentView.findViewById(R.id.button_layout_warning_yes);
        }
        holder.cancelButton = (Button)holder.contentView.findViewById(R.id.button_layout_warning_no);

        // Channel bars run from 0 to count - 1 so a bar position is a table index; the port bar
        // runs 0 to 3, shown to the user as ports 1 to 4.
        channelDialog.channelInSeekBar.setMax(channelTable.getChannelCount()-1);
        channelDialog.channelOutSeekBar.setMax(channelTable.getChannelCount() - 1);

        channelDialog.portSeekBar.setMax(3);

        channelDialog.channelInSeekBar.setKeyProgressIncrement(1);
        channelDialog.channelOutSeekBar.setKeyProgressIncrement(1);
        channelDialog.portSeekBar.setKeyProgressIncrement(1);

        // All values start at 0, including signalLevel, before the mode-specific values are
        // loaded.
        holder.port = holder.channelIn = holder.channelOut = holder.signalLevel = 0;
        if ( pos < 0 )
        {
            // The port must be stored before the next line, which reads channelDialog.port to
            // search for a free channel from getNextSlot(1); channelOut starts equal to channelIn.
            holder.port = channelManager.getLastInPort();
            holder.channelIn = channelManager.findFreeChannel(channelTable.getNextSlot(1), channelDialog.port);
            holder.channelOut = holder.channelIn;
        }
        else
        {
            holder.port = channelManager.getInPort( pos );
            channelDialog.channelIn = channelManager.getInChannel( pos );
            channelDialog.channelOut = channelManager.getOutChannel( pos );
            // The originals are taken only in edit mode, for buildOriginalChannelBundle.
            holder.originalPort = holder.port;
            holder.originalChannelIn = holder.channelIn;
            holder.originalChannelOut = holder.channelOut;
        }

        // Positions are set before the seek bar listeners are attached below, so these initial
        // values do not trigger onSeekBarChanged and its MODIFY command.
        holder.channelInSeekBar.setProgress( holder.channelIn );
        holder.channelOutSeekBar.setProgress( holder.channelOut );
        holder.portSeekBar.setProgress(holder.port);

        // An added channel gets the index one past the last existing channel, e.g. 5 when 5
        // channels exist, which the cancel branch of onButtonClick tests for.
        if (pos < 0) {
            channelDialog.channelIndex = channelManager.getChannelCount();
            channelDialog.dialogType = 3;
        } else {
            holder.channelIndex = pos;
            holder.dialogType = 4;
        }

        channelDialog.channelInSeekBar.setOnSeekBarChangeListener( seekBarListener );
        channelDialog.channelOutSeekBar.setOnSeekBarChangeListener( seekBarListener );
        channelDialog.portSeekBar.setOnSeekBarChangeListener( seekBarListener );

        if ( pos < 0 )
        {
            channelDialog.addButton.setOnClickListener( clickListener );
            channelDialog.addButton.setText( context.getResources().getString(R.string.add) );
        }
        else
        {
            channelDialog.editButton.setOnClickListener( clickListener );
            channelDialog.editButton.setText( context.getResources().getString(R.string.edit) );
        }
        channelDialog.cancelButton.setOnClickListener( clickListener );
        channelDialog.cancelButton.setText( context.getResources().getString(R.string.cancel) );

        // This call works only because dialogShowing was already set to true above; it fills the
        // labels and starts with settingsValid false.
        refreshChannelViews(0, true);
        holder.builder.setCancelable(false);
        holder.dialog = holder.builder.create();
        channelDialog.dialog.show();

        // After the dialog is shown, a MODIFY command with the current time reports the starting
        // setting, just as a seek bar change does.
        Bundle ctrlData = new Bundle();
        ctrlData.putLong( "update_time", System.currentTimeMillis() );

        messenger.sendCmdMessage( MessageType.CTRL_CH_SETTING_MODIFY,
                ctrlData, 0, 0, 0 );
    }

    /**
     * Does nothing unless a dialog is flagged as showing. With refresh true it clears the result,
     * sets signalLevel to 0 and marks the settings not valid; with refresh false, type picks a
     * line of channel_notification, so that array needs an entry for each type used, up to index
     * 6.
     */
    void refreshChannelViews( int type, boolean refresh )
    {
        if ( !dialogShowing )
        {
            return;
        }

        ChannelDialogHolder holder = channelDialog;
        holder.channelInView.setText( channelTable.getChannelLabel( holder.channelIn ) );
        holder.channelOutView.setText( channelTable.getChannelLabel( holder.channelOut ) );
        holder.portView.setText( String.valueOf(holder.port + 1) );
        // A level of 52 or below, or 255, is shown as "<50 dBuV"; e.g. 60 shows "60 dBuV" and 40
        // shows "<50 dBuV".
        if ( (holder.signalLevel <= 52) || (holder.signalLevel == 255) )
        {
            channelDialog.signalLevelView.setText( "<50 dBuV" );
        }
        else
        {
            channelDialog.signalLevelView.setText( channelDialog.signalLevel + " dBuV" );
        }

        if ( refresh )
        {
            holder.settingsValid = false;
            holder.descriptionView.setText("");
            holder.signalLevel = 0; // default signal level value is zero
            // This overwrites the text set just above, so after a refresh the view reads "0 dBuV".
            holder.signalLevelView.setText(channelDialog.signalLevel + " dBuV");
        }
        else
        {
            String[] notifications = channelDialog.context.getResources().getStringArray( R.array.channel_notification );
            // Type 0 is the only case that sets settingsValid, and it shows the result in green
            // with the in and out labels and the 1-based port; every other type shows red, and a
            // type above 6 leaves the text unchanged but still turns it red.
            if ( type == 0 )
            {
                holder.settingsValid = true;
                holder.descriptionView.setText(
                        String.format(
                                notifications[0],
                                channelTable.getChannelLabel(holder.channelIn),
                                channelTable.getChannelLabel(channelDialog.channelOut),
                                channelDialog.port + 1));

                channelDialog.descriptionView.setTextColor( Color.GREEN );
            }
            else
            {
                if ((type == 1) || (type == 2) )
                {
                    channelDialog.descriptionView.setText( notifications[type] );
                }
                else if ((type == 3) || (type == 4) )
                {
                    holder.descriptionView.setText( String.format(
                            notifications[type],
                            channelDialog.port + 1,
                            channelTable.getChannelLabel(0),
                            channelTable.getChannelLabel(channelTable.getNextSlot(1)-1)));
                }
                else if ((type == 5) || (type == 6) )
                {
                    holder.descriptionView.setText( String.format(
                            notifications[type],
                            channelDialog.port + 1,
                            channelTable.getChannelLabel(channelTable.getNextSlot(1)),
                            channelTable.getChannelLabel(channelTable.getChannelCount()-1)));
                }

                channelDialog.descriptionView.setTextColor( Color.RED );
            }
        }
    }

    /**
     * Only stores the level while a dialog is flagged as showing; it is drawn at the next
     * refreshChannelViews call with refresh false, since a call with refresh true resets it to 0.
     */
    void setSignalLevel( int level )
    {
        if ( !dialogShowing )
        {
            return;
        }

        channelDialog.signalLevel = level;
    }
}
