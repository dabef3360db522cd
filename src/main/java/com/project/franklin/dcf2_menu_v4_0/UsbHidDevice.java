/*
 * Finds a USB HID device by product and vendor id, opens it and moves raw bytes over its
 * endpoints. The USB manager, chosen device, endpoints and connection live in static fields, so
 * every instance shares one link. requestPermission puts a device into application mode 1 or
 * loader mode 2 by its ids and stores those ids as the target. It then either asks for permission
 * or, if permission is already granted, calls connectAndNotify. connectAndNotify runs
 * findHidDevice and then openDevice, and broadcasts a connected or failed intent. readData and
 * writeBytes need endpoints set by findHidDevice; close clears the endpoints, the target and the
 * mode.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UsbHidDevice implements HidLink {
    /**
     * Ids that mark a device as running the application; requestPermission maps them to mode 1.
     */
    public final int appProductId = 37635; //0x9303
    public final int appVendorId = 23127;//0x5a57
    /**
     * Ids that mark a device in its loader; requestPermission maps them to mode 2.
     */
    public final int loaderProductId = 16128; //0x3f00
    public final int loaderVendorId = 1046;//0x0416
    private static UsbManager _usbManager;
    private static HashMap<String, UsbDevice> _deviceList;
    private static Iterator<UsbDevice> _deviceIterator;
    private boolean _isInitalized = false;
    private static UsbDevice _currentDevice; // usb device

    private static UsbEndpoint _readEndpoint;
    private static UsbEndpoint _writeEndpoint;
    /**
     * Set by requestPermission and zeroed by close; findHidDevice matches attached devices against
     * them.
     */
    private static int _usbVendorIdTarget;
    private static int _usbProductIdTarget;
    private static int deviceInterfaceClass;
    private static UsbInterface _hidInterface;
    private static UsbDeviceConnection _connection;
    /**
     * Filled by collectDevices and emptied by initUsbManager.
     */
    private static ArrayList<UsbDevice> _devices = new ArrayList<>();

    public UsbHidDevice() {
    }

    //  public function:

    public int write(Context app, byte[] buffer) {
        return writeBytes(app, buffer);
    }

    /**
     * Only a found device leads to a broadcast: HID_CONNECTED when openDevice returns 0,
     * HID_CONNECT_FAILS otherwise.
     */
    void connectAndNotify(Context appCtx) {
        // exits if no HID device was found
        if (findHidDevice(appCtx) != 0) {
            return;
        }
        if (openConnection(appCtx) == 0) {
            Intent intent
                    = new Intent("com.project.franklin.dcf2_menu_v4_0_hid.HID_CONNECTED");
            appCtx.sendBroadcast(intent);
        } else {
            Intent intent =
                    new Intent("com.project.franklin.dcf2_menu_v4_0_hid.HID_CONNECT_FAILS");
            appCtx.sendBroadcast(intent);
        }
    }

    /**
     * Always returns 0. Clearing the active flag lets the next openDevice really open, and mode 0
     * makes requestPermission skip any request until a known device sets a mode again.
     */
    public int close(Context appCtx) {

        if (_connection != null) {
            _connection.releaseInterface(_hidInterface);
            _connection.close();
            _connection = null;
        }
        // No transfer may reach the closed connection: the next findHidDevice sets both again.
        _readEndpoint = null;
        _writeEndpoint = null;

        _usbVendorIdTarget = 0;
        _usbProductIdTarget = 0;
        DeviceController.clearActiveFlags();
        DeviceController.setCurrentMode(0);
        return 0;
    }

    public int openDevice(Context appCtx) {
        // An already open link (active flag 1) counts as success without reopening.
        if (DeviceController.getActiveFlags() == 1) {
            return 0;
        }
        _connection = null;
        // Never asks for permission itself; without permission it returns 1, and requestPermission
        // is where permission is asked.
        if (_usbManager.hasPermission(_currentDevice)) {
            _connection = _usbManager.openDevice(_currentDevice);
            if (_connection == null) {
                return 1;
            }
            // Force detaches any kernel driver holding the interface; on failure the connection is
            // closed so none is left open without its interface.
            if (!_connection.claimInterface(_hidInterface, true)) {
                _connection.close();
                _connection = null;
                return 1;
            }
            DeviceController.setActiveFlags(1);
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Takes a snapshot of the attached devices; the iterator is consumed later by collectDevices.
     * Returns 1 when there is no USB service.
     */
    public int initUsbManager(Context appCtx) {
        _usbManager = (UsbManager) appCtx.getSystemService(Context.USB_SERVICE);
        if (_usbManager == null)
            return 1;

        _deviceList = _usbManager.getDeviceList();
        _deviceIterator = _deviceList.values().iterator();

        if (_deviceList == null || _deviceIterator == null) {
            Log.e("HidBridge", "_deviceList == null || _deviceIterator == null ");
            return 1;
        }
        _devices.clear();
        return 0; //success result
    }

    public int openConnection(Context appCtx) {
        return openDevice(appCtx);
    }

    public int closeConnection(Context appCtx) {
        return close(appCtx);
    }

    public int read(Context appCtx) {
        return readData(appCtx);
    }

    /**
     * The first device follows the HashMap's iteration order, which is unspecified, not the order
     * in which devices were attached.
     */
    UsbDevice findFirstDevice(Context appCtx) {
        UsbDevice ret = null;
        int _initFlag = initUsbManager(appCtx);
        if (_initFlag == 0) {
            collectDevices();
            ret = getDevice(0);
        }
        return ret;
    }

    public int readData(Context appCtx) {
        if (_readEndpoint == null) return 1;
        // Reads at most one packet into the shared DataBuffer with a 200 ms timeout and records
        // the byte count with setStatus. A result of 0 is logged but still returns 0; only a
        // negative result returns 1.
        int maxPacketSize = _readEndpoint.getMaxPacketSize();
        int ret = _connection.bulkTransfer(_readEndpoint, DataBuffer.getBuffer(), maxPacketSize, 200);

        if (ret > 0) {
            byte[] fullBuffer = DataBuffer.getBuffer();
            StringBuilder total = new StringBuilder();
            String str;
            for (int i = 0; i < ret; i++) {
                str = Integer.toHexString(fullBuffer[i] & 0xff);
                if (str.length() < 2) total.append(0);
                total.append(str).append(" ");
            }
            DataBuffer.setStatus(ret);
        } else {
            Log.e("HidBridge", "hid read ret = " + ret);
            if (ret < 0)
                return 1;
        }
        return 0;
    }

    public void collectDevices() {
        if (_deviceIterator == null) {
            return;
        }
        // Appends whatever the iterator still holds, and leaves _currentDevice at the last device
        // seen. A second call adds nothing until initUsbManager makes a new iterator.
        while (_deviceIterator.hasNext()) {
            _currentDevice = _deviceIterator.next();
            _devices.add(_currentDevice);
        }
    }

    /**
     * Only the empty case is guarded; the index must be below the list size.
     */
    public UsbDevice getDevice(int index) {
        if (_devices.size() > 0) {
            return _devices.get(index);
        } else {
            return null;
        }
    }

    public boolean requestPermission(Context appContext, UsbDevice device) {
        Intent permissionIntent = new Intent("com.project.franklin.dcf2_menu_v4_0_hid.USB_PERMISSION_APP");
        // A device matching neither id pair leaves the mode and target as they were. With mode 0
        // nothing is requested and false is returned.
        if (device.getProductId() == appProductId && device.getVendorId() == appVendorId) {
            DeviceController.setCurrentMode(1);
            setTargetIds(appProductId, appVendorId);
            permissionIntent = new Intent("com.project.franklin.dcf2_menu_v4_0_hid.USB_PERMISSION_APP");
        } else if (device.getProductId() == loaderProductId && device.getVendorId() == loaderVendorId) {
            DeviceController.setCurrentMode(2);
            setTargetIds(loaderProductId, loaderVendorId);
            permissionIntent = new Intent("com.project.franklin.dcf2_menu_v4_0_hid.USB_PERMISSION_LD");
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, permissionIntent, 0);

        // True means the system permission dialog was requested and the answer comes back as a
        // broadcast. False covers both a device that is already permitted, which is connected at
        // once, and a device that is not acted on.
        boolean flag = false;
        if (DeviceController.getCurrentMode() != 0) {
            if (!_usbManager.hasPermission(device)) {
                _usbManager.requestPermission(device, pendingIntent);
                flag = true;
            } else {
                connectAndNotify(appContext);
            }
        }
        return flag;
    }

    public int writeBytes(Context appCtx, byte[] buffer) {
        if (_writeEndpoint == null) {
            return 1; // no device
        }
        StringBuilder total = new StringBuilder();
        String str;
        // Builds a hex dump for the failure log: byte 0x0a becomes "0a ", so the bytes [10, 255]
        // read "0a ff ".
        for (int i = 0; i < buffer.length; i++) {
            str = Integer.toHexString(buffer[i] & 0xff);
            if (str.length() < 2) total.append(0);
            total.append(str).append(" ");
        }

        // Only -1 is reported as failure.
        int ret = _connection.bulkTransfer(_writeEndpoint, buffer, buffer.length, 200);
        if (ret == -1) {
            Log.e("HidBridge", "FAILED_HID_WRITE:writeData:" + total);
            return 1;
        }
        return 0;
    }

    public void setTargetIds(int productId, int vendorId) {
        _usbProductIdTarget = productId;
        _usbVendorIdTarget = vendorId;
    }

    /**
     * Picks the first attached device whose ids equal the stored target and takes its interface 0.
     * That interface must be of HID class, with endpoint 1 OUT for writes and endpoint 0 IN for
     * reads. Returns 0 only when all of these hold. The endpoints are reset once a device is
     * found, so a later check failing leaves readData and writeBytes returning 1.
     */
    public int findHidDevice(Context appCtx) {
        _usbManager = (UsbManager) appCtx.getSystemService(Context.USB_SERVICE);
        if (_usbManager == null) {
            Log.e("HidBridge", "NO_HID_SERVICE");
            return 1;
        }
        _deviceList = _usbManager.getDeviceList();
        _deviceIterator = _deviceList.values().iterator();
        UsbDevice listDevice;
        while (_deviceIterator.hasNext()) {
            listDevice = _deviceIterator.next();
        }
        // A fresh iterator is needed because the loop above used up the first one.
        _deviceIterator = _deviceList.values().iterator();
        _currentDevice = null;

        while (_deviceIterator.hasNext()) {
            UsbDevice usbDevice = _deviceIterator.next();
            if (usbDevice.getProductId() == _usbProductIdTarget
                    && usbDevice.getVendorId() == _usbVendorIdTarget) {
                _currentDevice = usbDevice;
                break;
            }
        }
        if (_currentDevice == null) {
            // NOT_FOUND_HID_DEVICE
            Log.e("HidBridge", "NOT_FOUND_HID_DEVICE");
            return 1;
        }
        _readEndpoint = null;
        _writeEndpoint = null;

        UsbInterface usbIf = _currentDevice.getInterface(0);
        deviceInterfaceClass = usbIf.getInterfaceClass();
        if (deviceInterfaceClass != UsbConstants.USB_CLASS_HID) {
            // NO_HID_SERVICE
            Log.e("HidBridge", "NO_HID_SERVICE");
            return 1;
        }
        // Endpoint order is fixed here: if index 1 is not OUT or index 0 is not IN, that endpoint
        // stays null and the check below returns 1.
        UsbEndpoint epOut = usbIf.getEndpoint(1);
        if (epOut.getDirection() == UsbConstants.USB_DIR_OUT) {
            _writeEndpoint = epOut;
        }
        UsbEndpoint epIn = usbIf.getEndpoint(0);
        if (epIn.getDirection() == UsbConstants.USB_DIR_IN) {
            _readEndpoint = epIn;
        }
        _hidInterface = usbIf;

        if (_writeEndpoint == null || _readEndpoint == null) {
            // NO_HID_ENDPOINT
            Log.e("HidBridge", "NO_HID_ENDPOINT");
            return 1;
        }
        if (_hidInterface == null) {
            // NOT_FOUND_HID_INTERFACE
            Log.e("HidBridge", "NOT_FOUND_HID_INTERFACE");
            return 1;
        }
        return 0;
    }
}
