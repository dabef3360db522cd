// Stand-in for the USB HID channel filter/amplifier, which is not attached here. It keeps the
// device's state in fields and answers each frame of the app from that state. Written from the
// app's own callers (DeviceCommand, FirmwareUpdater, McuUpdater); loaded for the start command
// and the tests only. Nothing but a test's own call changes its state from outside.
package standin;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FilterDevice {
    /** A channel of the device's table: 3-letter name, frequency in kHz, input group 0..3. */
    public static final class TableEntry {
        public final String name;
        public final int frequency;
        public final int group;

        TableEntry(String name, int frequency, int group) {
            this.name = name;
            this.frequency = frequency;
            this.group = group;
        }
    }

    /** A tuned slot: input and output channel (table indexes) and input port. */
    public static final class Slot {
        public int in, out, port, filter;

        public Slot(int in, int out, int port, int filter) {
            this.in = in;
            this.out = out;
            this.port = port;
            this.filter = filter;
        }
    }

    public static List<String> countries;
    public static int country;
    public static List<TableEntry> table;
    public static List<Slot> slots;
    public static int level, slope;
    /** Port amplifiers 0..3, then the pilot tone (amp port 4). */
    public static boolean[] amps;
    public static boolean[] antennas;
    /** GET_VERSION: DCF version a.b.c, hardware, model, MCU version d.e.f. */
    public static byte[] version;
    public static int[] customerCode;
    /** The reply bytes 1..3 to SWU_INIT; non-zero rejects the update. */
    public static byte[] swuInitReply;
    /** The SWU_INIT header and the data bytes of each SWU_TRANSMIT frame. */
    public static byte[] swuHeader;
    public static ByteArrayOutputStream swuData;
    public static boolean swuEnded;
    /** SWU_TRANSMIT answers status 2 with the next sequence number instead of 0. */
    public static boolean swuSeqAck;
    /** Loader mode: the file size the MCU update announced and the bytes it sent. */
    public static boolean loader;
    public static int mcuFileSize;
    public static ByteArrayOutputStream mcuData;
    /** Loader mode: the file sum it reports after the last packet is off by one. */
    public static boolean mcuSumWrong;

    private static byte[] pending;
    private static UsbDevice attached;

    private FilterDevice() {
    }

    /** Five countries, one channel table, and the setup the device was installed with. */
    public static synchronized void reset() {
        countries = new ArrayList<>(Arrays.asList("FRA", "ITA", "ESP", "DEU", "PRT"));
        country = 0;
        table = new ArrayList<>();
        for (int ch = 5; ch <= 12; ch++)
            table.add(new TableEntry(String.format("E%02d", ch), 177500 + (ch - 5) * 7000, 0));
        for (int ch = 21; ch <= 69; ch++)
            table.add(new TableEntry(String.format("E%02d", ch), 474000 + (ch - 21) * 8000, ch <= 48 ? 1 : ch <= 60 ? 2 : 3));
        version = new byte[] { 2, 1, 0, 3, 7, 2, 1, 3 };
        customerCode = new int[] { 2, 1 };
        swuInitReply = new byte[3];
        swuSeqAck = false;
        mcuSumWrong = false;
        loader = false;
        factory();
        // As installed: three channels, amplifier 1 and antenna power 1 on.
        slots.add(new Slot(8, 9, 0, 1));
        slots.add(new Slot(20, 21, 0, 1));
        slots.add(new Slot(2, 3, 1, 0));
        level = 105;
        slope = 3;
        amps[0] = true;
        antennas[0] = true;
    }

    private static void factory() {
        slots = new ArrayList<>();
        level = 103;
        slope = 0;
        amps = new boolean[5];
        antennas = new boolean[4];
        swuHeader = null;
        swuData = new ByteArrayOutputStream();
        swuEnded = false;
        mcuFileSize = 0;
        mcuData = new ByteArrayOutputStream();
        pending = null;
    }

    /** Attaches the device in app mode (or loader mode), the user having granted permission. */
    public static void attach(boolean loaderMode) {
        loader = loaderMode;
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbInterface hid = new UsbInterface(0, 0, "HID", UsbConstants.USB_CLASS_HID, 0, 0);
        hid.setEndpoints(new UsbEndpoint[] { in, out });
        UsbConfiguration configuration = new UsbConfiguration(1, "HID", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] { hid });
        attached = new UsbDevice.Builder("/dev/bus/usb/001/002", loaderMode ? 1046 : 23127,
                loaderMode ? 16128 : 37635, 0, 0, 0, "Filter", "Filter", "1.0",
                new UsbConfiguration[] { configuration }, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        Shadows.shadowOf(usbManager()).addOrUpdateUsbDevice(attached, true);
    }

    /** Unplugs the device: it leaves the USB manager and the system broadcasts the detach. */
    public static void detach() {
        if (attached != null)
            Shadows.shadowOf(usbManager()).removeUsbDevice(attached);
        attached = null;
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED);
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private static void broadcast(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
    }

    /** An OUT transfer: the device takes the frame and makes its reply ready. */
    static synchronized void write(byte[] frame, int length) {
        byte[] reply = new byte[64];
        if (loader)
            loaderPacket(Arrays.copyOf(frame, 64), reply);
        else
            command(Arrays.copyOf(frame, Math.max(length, 11)), reply);
        pending = reply;
    }

    /** An IN transfer: copies the pending reply, or times out (-1) with none. */
    static synchronized int read(byte[] buffer, int length) {
        if (pending == null)
            return -1;
        int n = Math.min(length, pending.length);
        System.arraycopy(pending, 0, buffer, 0, n);
        pending = null;
        return n;
    }

    private static int u(byte b) {
        return b & 0xff;
    }

    private static void command(byte[] f, byte[] r) {
        int code = u(f[0]);
        r[0] = f[0];
        switch (code) {
            case 15: { // SET_IO_FREQ index in out port filter
                Slot slot = new Slot(u(f[2]), u(f[3]), u(f[4]), u(f[5]));
                if (u(f[1]) < slots.size())
                    slots.set(u(f[1]), slot);
                else if (slots.size() < 32)
                    slots.add(slot);
                else
                    r[1] = 1;
                break;
            }
            case 16: level = u(f[1]); break;
            case 17: slope = u(f[1]); break;
            case 18: { // GET_CH_POWER: the measured level of a tuned slot
                int i = u(f[1]);
                if (i >= slots.size()) {
                    r[1] = (byte) 255;
                } else {
                    Slot s = slots.get(i);
                    r[1] = (byte) (55 + table.get(s.in).frequency / 8000 % 20 + (amps[s.port] ? 10 : 0));
                }
                break;
            }
            case 19: amps[u(f[1])] = f[2] != 0; break;
            case 20: factory(); break; // RESET: back to factory, no channel slots
            case 21: if (u(f[1]) < slots.size()) slots.remove(u(f[1])); break;
            case 23: syncDevice(u(f[1]), r); break;
            case 24: // SWU_INIT
                swuHeader = Arrays.copyOfRange(f, 1, 11);
                swuData = new ByteArrayOutputStream();
                swuEnded = false;
                System.arraycopy(swuInitReply, 0, r, 1, 3);
                break;
            case 25: // SWU_TRANSMIT seq 64 data[60] crc8
                if (crc8(f, 3, 60) != f[63]) {
                    r[1] = 1;
                } else {
                    swuData.write(f, 3, 60);
                    if (swuSeqAck) {
                        r[1] = 2;
                        r[2] = (byte) (u(f[1]) + 1);
                    }
                }
                break;
            case 26: swuEnded = true; break;
            case 28: System.arraycopy(version, 0, r, 1, 8); break;
            case 29: country = u(f[1]); break;
            case 30: antennas[u(f[1])] = f[2] != 0; break;
            case 33: // GET_TABLE_INFO
                r[1] = (byte) table.size();
                name(countries.get(country), r, 2);
                break;
            case 34: { // SYNC_TABLE
                TableEntry e = table.get(u(f[1]));
                r[1] = f[1];
                name(e.name, r, 2);
                r[5] = (byte) (e.frequency >> 16);
                r[6] = (byte) (e.frequency >> 8);
                r[7] = (byte) e.frequency;
                r[8] = (byte) e.group;
                break;
            }
            case 36: r[1] = (byte) countries.size(); break;
            case 37: // SYNC_COUNTRY: up to three names from index i
                r[1] = f[1];
                for (int j = 0; j < 3 && u(f[1]) + j < countries.size(); j++)
                    name(countries.get(u(f[1]) + j), r, 2 + j * 3);
                break;
            case 45: // MCU_REBOOT: the device leaves and comes back in loader mode
                new Handler(Looper.getMainLooper()).post(() -> {
                    detach();
                    attach(true);
                    broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                });
                break;
            case 48:
                r[1] = (byte) customerCode[0];
                r[2] = (byte) customerCode[1];
                break;
            case 50: r[1] = version[4]; break;
            default: // 22 SAVE, 35 and 38 END: accepted
                break;
        }
    }

    private static void syncDevice(int index, byte[] r) {
        r[1] = (byte) index;
        if (index == 0xff) {
            int ampBits = amps[4] ? 0x08 : 0, filterBits = 0, antBits = 0;
            for (int port = 0; port < 4; port++) {
                if (amps[port])
                    ampBits |= 0x10 << port;
                if (antennas[port])
                    antBits |= 0x80 >> port;
                int filter = 0;
                for (Slot s : slots)
                    if (s.port == port)
                        filter = Math.max(filter, s.filter);
                filterBits |= (filter & 3) << ((3 - port) * 2);
            }
            r[2] = (byte) level;
            r[3] = (byte) slope;
            r[4] = (byte) ampBits;
            r[5] = (byte) filterBits;
            r[6] = (byte) antBits;
        } else if (index < slots.size()) {
            Slot s = slots.get(index);
            r[2] = (byte) s.in;
            r[3] = (byte) s.out;
            r[4] = (byte) s.port;
        } else {
            r[2] = (byte) 0xff;
            r[3] = (byte) 0xff;
        }
    }

    /** Loader mode: packet number at 4; the header announces the file size at 12. */
    private static void loaderPacket(byte[] p, byte[] r) {
        int command = leInt(p, 0), packet = leInt(p, 4), sum = 0;
        for (byte b : p)
            sum += u(b);
        if (command == 160) {
            mcuFileSize = leInt(p, 12);
            mcuData = new ByteArrayOutputStream();
            mcuData.write(p, 16, Math.min(48, mcuFileSize));
        } else if (command == 0) {
            mcuData.write(p, 8, Math.max(0, Math.min(56, mcuFileSize - mcuData.size())));
        }
        int fileSum = 0;
        for (byte b : mcuData.toByteArray())
            fileSum += u(b);
        putLeInt(r, 0, sum);
        putLeInt(r, 4, packet + 1);
        putLeInt(r, 8, mcuSumWrong ? fileSum + 1 : fileSum);
    }

    private static int leInt(byte[] b, int at) {
        return u(b[at]) | u(b[at + 1]) << 8 | u(b[at + 2]) << 16 | u(b[at + 3]) << 24;
    }

    private static void putLeInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++)
            b[at + i] = (byte) (value >> (8 * i));
    }

    private static void name(String name, byte[] r, int at) {
        System.arraycopy(name.getBytes(StandardCharsets.UTF_8), 0, r, at, 3);
    }

    /** The CRC-8 the device checks each SWU_TRANSMIT frame with (polynomial 0x07). */
    static byte crc8(byte[] data, int from, int length) {
        int crc = 0;
        for (int i = from; i < from + length; i++) {
            crc ^= u(data[i]);
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
        }
        return (byte) crc;
    }
}
