/*
 * Pushes a firmware image from the public Downloads folder to a device in 64-byte packets, and
 * reports progress and errors through UI messages. sendUpgrade first reads the whole file to learn
 * its size and byte sum. It then sends a start packet, a header packet carrying the size and the
 * first 48 bytes, and then 56-byte data packets. Every packet goes out through sendPacket, which
 * records the packet's checksum in expectedChecksum. verifyReply then checks the device's answer
 * in the shared DataBuffer against that checksum and the expected reply number, so the two calls
 * must stay paired and in that order.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

class McuUpdater {
    private final boolean enabled = true;
    private final String tag = "UpdateMCU";
    private Handler cmdHandler;
    private DeviceController bridge;
    private Handler uiHandler;
    /**
     * Byte sum of the last packet handed to sendPacket; verifyReply compares the device's echoed
     * checksum against it.
     */
    private int expectedChecksum;

    McuUpdater(Handler uiHandler, Handler cmdHandler) {
        this.uiHandler = uiHandler;
        this.cmdHandler = cmdHandler;
        // The controller is given both handlers before any UI message is sent through it.
        this.bridge = new DeviceController();
        this.bridge.setHandlers(this.uiHandler, this.cmdHandler);
    }

    /**
     * Copies size bytes from the start of src into dest at destPos. A negative size copies nothing
     * instead of throwing, and src must hold at least size bytes.
     */
    private void copyBytes(byte[] dest, byte[] src, int size, int destPos) {
        if (size >= 0) {
            System.arraycopy(src, 0, dest, destPos, size);
        }
    }

    /**
     * Sums the first length bytes as unsigned values (0-255), so a 64-byte packet of all 0xFF
     * gives 64 × 255 = 16320, far below int overflow.
     */
    private int checksum(byte[] buffer, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += buffer[i] & 255;
        }
        return sum;
    }

    // Stores the value little-endian in the first four bytes.
    private void writeInt(byte[] buffer, int value) {
        // For example 164 becomes A4 00 00 00 and 0x12345678 becomes 78 56 34 12. Only
        // buffer[0..3] are written, so callers stage the value in a 4-byte temp array and then
        // copy it into place.
        buffer[0] = (byte) (value & 255);
        buffer[1] = (byte) ((value >> 8) & 255);
        buffer[2] = (byte) ((value >> 16) & 255);
        buffer[3] = (byte) ((value >> 24) & 255);
    }

    // Reads a little-endian int starting at index.
    private int readInt(byte[] buffer, int index) {
        // Masks each shifted byte so sign extension of negative bytes cannot leak into higher
        // bits; bytes 34 12 00 00 at index give 0x1234 = 4660.
        return ((buffer[index + 3] << 24) & 0xff000000) | ((buffer[index + 2] << 16) & 0xff0000) |
                ((buffer[index + 1] << 8) & 0xff00) | (buffer[index] & 0xff);
    }

    private void showChecksumError(Context context) {
        String msg = context.getResources().getString(R.string.checksum_error);
        String title = context.getResources().getString(R.string.error);
        // Type 1 is used for every error dialog here and type 0 for the success dialog; 500 is
        // passed as the message delay in milliseconds.
        showDialog(title, msg, 1, 500);
    }

    private void showTransmitError(Context context) {
        String msg = context.getResources().getString(R.string.transmit_error);
        String title = context.getResources().getString(R.string.error);
        showDialog(title, msg, 1, 500);
    }

    /**
     * Returns 0 when sendRawData reports 0 and 1 otherwise. The checksum covers all 64 bytes and
     * is taken before sending, so the frame must be fully prepared, zero padding included.
     */
    private int sendPacket(Context context, byte[] packet) {
        this.expectedChecksum = checksum(packet, 64);
        Bundle rawData = new Bundle();
        rawData.putByteArray("rawData", packet);
        DeviceCommand deviceCommand = new DeviceCommand();
        if (deviceCommand.sendRawData(context, rawData) != 0) {
            Log.e(this.tag, "ERROR : SendData");
            return 1;
        }
        return 0;
    }

    private int verifyReply(int packetNumber) {
        // The reply is read from the shared DataBuffer as it stands when this runs, and the whole
        // buffer is logged as two-digit hex.
        byte[] data = DataBuffer.getBuffer();
        StringBuilder sBuilder = new StringBuilder();
        for (byte aData : data) {
            String str = Integer.toHexString(aData & 255);
            if (str.length() < 2) {
                sBuilder.append(0);
            }
            sBuilder.append(str).append(" ");
        }
        Log.e(this.tag, "rcvbuf:" + sBuilder);
        // The device echoes the packet checksum in bytes 0-3 and its packet number in bytes 4-7,
        // both little-endian.
        int checksumReturn = readInt(data, 0);
        int packetNum = readInt(data, 4);
        Log.e(this.tag, "lcksum: " + checksumReturn);
        Log.e(this.tag, "r_packno: " + packetNum);
        Log.e(this.tag, "gcksum: " + this.expectedChecksum);
        Log.e(this.tag, "g_packno: " + packetNumber);
        // Returns 0 only when both match; callers treat any other value as a checksum failure and
        // stop.
        if (checksumReturn == this.expectedChecksum && packetNum == packetNumber) {
            return 0;
        }
        return 1;
    }

    /**
     * Blocks the calling thread throughout, including a 20 ms sleep before each data packet. It
     * stops at the first failed send or reply check, after showing a dialog.
     */
    void sendUpgrade(Context context) {
        if (this.enabled) {
            byte[] buffer = null;
            long fileChecksum = 0L;

            int fileCount = 0;
            byte[] dtbuf = new byte[64];
            File swFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(swFile, "cap532_mcu_upgrade.bin");

            // A missing or unreadable file ends the upgrade with only a log entry and no dialog.
            if (!file.exists() || !file.canRead()) {
                Log.e(this.tag, "error flow 2!!!");
                return;
            }

            Log.d(this.tag, "file: " + file);

            try {
                FileInputStream inputStream = new FileInputStream(file);
                buffer = new byte[54];
                fileChecksum = 0L;
                fileCount = 0;
                // First pass: reads the file in 54-byte chunks only to total its length and
                // unsigned byte sum. The data is read again later from a fresh stream.
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count <= 0) {
                        break;
                    }
                    for (int i = 0; i < count; i++) {
                        fileChecksum += buffer[i] & 255;
                    }
                    fileCount += count;
                }
                Log.e(this.tag, "size = " + fileCount);
                inputStream.close();
            } catch (IOException e) {
                // Without the file's size and checksum nothing can be sent.
                e.printStackTrace();
                showDialog(context.getResources().getString(R.string.error),
                        context.getResources().getString(R.string.read_file_failed), 1, 500);
                return;
            }

            try {
                byte[] tempInt = new byte[4];
                // Start packet: word 0 = 164, words 1 and 2 = 1, rest zero; the reply must carry
                // packet number 2.
                Arrays.fill(dtbuf, (byte) 0);
                writeInt(tempInt, 164);
                copyBytes(dtbuf, tempInt, 4, 0);
                writeInt(tempInt, 1);
                copyBytes(dtbuf, tempInt, 4, 4);
                copyBytes(dtbuf, tempInt, 4, 8);
                if (sendPacket(context, dtbuf) != 0) {
                    showTransmitError(context);
                } else if ((verifyReply(2) != 0)) {
                    showChecksumError(context);
                } else {
                    // Header packet: word 0 = 160, packet number 3, word 2 = 0, word 3 = file
                    // size. Bytes 16-63 carry the first 48 file bytes, so 16 + 48 fills the
                    // 64-byte frame; the reply must carry number 4.
                    writeInt(tempInt, 160);
                    copyBytes(dtbuf, tempInt, 4, 0);
                    writeInt(tempInt, 3);
                    copyBytes(dtbuf, tempInt, 4, 4);
                    writeInt(tempInt, 0);
                    copyBytes(dtbuf, tempInt, 4, 8);
                    writeInt(tempInt, fileCount);
                    copyBytes(dtbuf, tempInt, 4, 12);
                    FileInputStream inputStream = new FileInputStream(file);
                    buffer = new byte[56];
                    byte[] file_name = new byte[48];
                    // This new stream starts at the file's beginning, so after these 48 bytes it
                    // is positioned for the data packets.
                    long temp = inputStream.read(file_name);
                    Log.d(this.tag, "file_count:" + temp);
                    copyBytes(dtbuf, file_name, 48, 16);
                    if (sendPacket(context, dtbuf) != 0) {
                        showTransmitError(context);
                        inputStream.close();
                    } else if (verifyReply(4) != 0) {
                        showChecksumError(context);
                        inputStream.close();
                    } else {
                        // Data packets are numbered 5, 7, 9 and so on, and each reply must carry
                        // the next number (6, 8, 10). That is why packnum is increased once after
                        // writing it and once more after a good reply.
                        int packnum = 5;
                        // The first 48 bytes were already sent with the header packet.
                        int i = 48;
                        Bundle dataBundle = new Bundle();
                        String content = context.getResources().getString(R.string.MCUUpdate_content);
                        dataBundle.putString("content", content);
                        dataBundle.putInt("digital", fileCount);
                        // Opens a horizontal progress bar whose maximum is the file size in bytes.
                        this.bridge.sendUiMessage(MessageType.UI_CREATE_PROGRESS_HOR_UPDATE,
                                dataBundle, 0, 0, 0);
                        long checkTime = System.currentTimeMillis();
                        // For a 200-byte file, i goes 48 → 104 → 160 with full 56-byte packets.
                        // Then 40 bytes remain, the last packet carries them, and i becomes 216,
                        // ending the loop.
                        while (i < fileCount) {
                            Thread.sleep(20);
                            long currTime = System.currentTimeMillis();
                            // Progress is refreshed at most about once per second, with the number
                            // of bytes already confirmed.
                            if (currTime - checkTime > 1000) {
                                this.bridge.sendUiMessage(MessageType.UI_REFRESH_PROGRESS_HOR_UPDATE, null,
                                        i, 0, 0);
                                checkTime = System.currentTimeMillis();
                            }
                            inputStream.read(buffer);
                            // Clearing the frame keeps word 0 zero and pads a short final packet
                            // with zeros, which matters because the checksum covers all 64 bytes.
                            Arrays.fill(dtbuf, (byte) 0);
                            writeInt(tempInt, packnum);
                            copyBytes(dtbuf, tempInt, 4, 4);
                            packnum++;
                            // More than 56 bytes left means a full data packet; otherwise this is
                            // the last one and carries only fileCount - i bytes.
                            if (fileCount - i > 56) {
                                copyBytes(dtbuf, buffer, 56, 8);
                                if (sendPacket(context, dtbuf) != 0) {
                                    showTransmitError(context);
                                    inputStream.close();
                                    return;
                                } else if (verifyReply(packnum) != 0) {
                                    showChecksumError(context);
                                    inputStream.close();
                                    return;
                                } else {
                                    i += 56;
                                    packnum++;
                                }
                            } else {
                                copyBytes(dtbuf, buffer, fileCount - i, 8);
                                if (sendPacket(context, dtbuf) != 0) {
                                    showTransmitError(context);
                                    inputStream.close();
                                    return;
                                } else if (verifyReply(packnum) != 0) {
                                    showChecksumError(context);
                                    inputStream.close();
                                    return;
                                } else {
                                    packnum++;
                                    // On the last reply the device also reports a data sum in
                                    // bytes 8-11, and only its low 16 bits are compared with the
                                    // sum from the first pass.
                                    int deviceChecksum = readInt(DataBuffer.getBuffer(), 8);
                                    if ((fileChecksum & 0xffff) != (deviceChecksum & 0xffff)) {
                                        Log.e(this.tag, "cecheck: 0x" + Long.toHexString(deviceChecksum));
                                        Log.e(this.tag, "DE: 0x" + Long.toHexString(fileChecksum));
                                        showChecksumError(context);
                                        inputStream.close();
                                        return;
                                    }
                                    // Success fills the bar to the file size, clears flag 4 on the
                                    // controller and shows an information dialog; adding 56 to i
                                    // then ends the loop.
                                    this.bridge.sendUiMessage(MessageType.UI_REFRESH_PROGRESS_HOR_UPDATE, null,
                                            fileCount, 0, 0);
                                    this.bridge.clearFlags(4);
                                    String content2 = context.getResources().getString(R.string.successfully_update);
                                    showDialog(context.getResources().getString(R.string.information),
                                            content2, 0, 500);
                                    i += 56;
                                }
                            }
                        }
                        inputStream.close();
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file at this stage is only logged, with no dialog, while other I/O
                // errors show the transmit error.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                showTransmitError(context);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status so code further up the thread can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Packs title, content and type into a Bundle and asks the controller to create a notification
     * dialog after delay_ms.
     */
    private void showDialog(String title, String content, int type, int delay_ms) {
        Bundle dialogMsg = new Bundle();
        dialogMsg.putString("content", content);
        dialogMsg.putString("title", title);
        dialogMsg.putInt("type", type);
        this.bridge.sendUiMessage(MessageType.UI_CREATE_NOTIFICATION_DIALOG, dialogMsg, 0, 0, delay_ms);
    }
}
