/*
 * Central controller whose static fields hold the channel manager, channel table, dialog manager,
 * USB HID driver, flags and modes, so every instance shares them, while each instance has its own
 * UI and command Handlers. Screens post work to those Handlers as messages tagged with a
 * MessageType. Reads, writes and closing reach the driver only while bit 1 of activeFlags is set.
 * activeFlags and currentMode are accessed through methods synchronized on the class; flags and
 * deviceMode are not.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class DeviceController implements HidLink
{
    static int language;
    static int lastModel;
    /**
     * A bitmask changed by addFlags and clearFlags. MenuClickListener ignores all clicks while bit
     * 1 or bit 16 is set.
     */
    private static int flags;
    private static int deviceMode;
    private static ChannelManager channelManager = new ChannelManager();            // store all channel-related info
    private static ChannelTable filterCalc = new ChannelTable();                     // for calculation of filter values
    private static DialogManager dialogManager = new DialogManager();
    /**
     * Bit 1 gates the driver calls here and the connection-dependent menu buttons.
     */
    private static int activeFlags = 0;                                               // to check if various components are already active or not
    private static int currentMode = 0;
    private static UsbHidDevice driver = new UsbHidDevice();
    private Handler uiHandler;                                               // message handler for UI messages
    private Handler cmdHandler;

    static synchronized void clearActiveFlags()
    {
        activeFlags = 0;
    }

    /**
     * True if any bit of flag is set, so a combined mask tests for any one of its bits.
     */
    boolean hasFlag(int flag)
    {
        return (flags & flag) != 0;
    }

    ChannelManager getChannelManager() {
        return channelManager;
    }

    ChannelTable getFilterCalc() {
        return filterCalc;
    }

    void setLanguage(int language) {
        // This writes the static field, so every instance sees the new language.
        this.language = language;
    }

    void addFlags(int flag)
    {
        flags |= flag;
    }

    void setDeviceMode(int value)
    {
        deviceMode = value;
    }

    void clearFlags(int flag)
    {
        flags &= ~flag;
    }

    int getDeviceMode() {
        return deviceMode;
    }

    static synchronized void setActiveFlags(int value)
    {
        activeFlags = value;
    }

    static synchronized int getActiveFlags()
    {
        return activeFlags;

    }

    static synchronized int getCurrentMode()
    {
        return currentMode;
    }

    void setHandlers(Handler uiHandler, Handler cmdHandler)
    {
        this.uiHandler = uiHandler;
        this.cmdHandler = cmdHandler;
    }

    /**
     * Does nothing until setHandlers has run. what carries the MessageType ordinal, so the
     * receiver decodes by ordinal and reordering the enum changes what a message means. delay is
     * in milliseconds and 0 sends at once; ChannelEditListener passes 100.
     */
    void sendUiMessage(MessageType msgType, Object messageBody, int arg1, int arg2, int delay)
    {
        if (uiHandler == null)
            return;

        Message msg = uiHandler.obtainMessage();
        msg.what = msgType.ordinal();
        msg.obj = messageBody;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if (delay == 0)
            uiHandler.sendMessage(msg);
        else
            uiHandler.sendMessageDelayed(msg, delay);
    }

    DialogManager getDialogManager() {
        return dialogManager;
    }

    public UsbHidDevice getDriver() {
        return driver;
    }

    boolean recordModel(int model)
    {
        lastModel = model;
        // Stores the model in the shared field and returns true.
        return model == lastModel;
    }

    /**
     * Same as sendUiMessage, but posts to the command handler.
     */
    void sendCmdMessage(MessageType msgType, Object messageBody, int arg1, int arg2, int delay)
    {
        if (cmdHandler == null)
            return;

        Message msg = cmdHandler.obtainMessage();
        msg.what = msgType.ordinal();
        msg.obj = messageBody;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if (delay == 0)
            cmdHandler.sendMessage(msg);
        else
            cmdHandler.sendMessageDelayed(msg, delay);
    }

    static synchronized void setCurrentMode(int value)
    {
        currentMode = value;
    }

    // Calculate CRC-8 checksum on given data
    byte computeChecksum(byte[] data, int len, int index)
    {
        // Each byte is XORed into bits 8 to 15, then shifted left eight times, with 0x8380 XORed
        // in whenever bit 15 is set. Bits 8 to 15 are returned. A negative byte sign-extends above
        // bit 15, but left shifts never move those bits back down, so the result is unchanged. len
        // 0 returns 0.
        int crc = 0;

        while (len > 0)
        {
            crc ^= (data[index] << 8);
            for (int i = 8; i > 0; --i)
            {
                if ((crc & 0x8000) != 0)
                    crc ^= 0x8380;
                crc = (crc << 1);
            }
            --len;
            ++index;
        }
        return (byte) (crc >> 8);
    }

    public int readStatus(Context context)
    {
        // When bit 1 is clear this returns 0 without calling the driver; writeData and
        // closeConnection below do the same.
        if ((getActiveFlags() & 1) != 0)
            return driver.read(context);
        else
            return 0;
    }

    static synchronized boolean isActive()
    {
        return (activeFlags != 0);
    }

    public int writeData(Context context, byte[] data)
    {
        if ((getActiveFlags() & 1) != 0)
            return driver.write(context, data);
        else
            return 0;

    }

    public int closeConnection(Context context)
    {
        if ((getActiveFlags() & 1) != 0)
            return driver.closeConnection(context);
        else
            return 0;
    }

    /**
     * True only for a == 2 and b == 1.
     */
    boolean matchesCustomerCode(int a, int b)
    {
        return (a == 2 && b == 1);
    }
}
