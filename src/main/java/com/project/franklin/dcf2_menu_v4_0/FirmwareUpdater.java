/*
 * Pushes either an upgrade image or a frequency table to the device and reports progress and
 * outcomes as UI messages through a DeviceController. sendSwInfo or sendSwCheck announces a
 * transfer with SWU_INIT. runUpgrade streams a file and uploadTable streams an in-memory array,
 * each as 64-byte frames carrying up to 60 data bytes, and both end with SWU_END. The static
 * swVersion and swDataLength fields are set by readVersion, sendSwInfo and sendSwCheck and read by
 * runUpgrade for its progress dialog, so one of those must run before runUpgrade for the dialog to
 * show a version and length. Checksum replies cause a resend, while sequence mismatches and
 * unknown replies abort with an error dialog.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

class FirmwareUpdater {
    /**
     * Version text in major.minor.sub form from the last parsed header. It is null after a failed
     * readVersion and empty after sendSwCheck. Being static, it is shared by all instances and by
     * the static readVersion.
     */
    private static String swVersion;
    /**
     * Total data length from the last header or sendSwCheck call; runUpgrade passes it to the
     * progress dialog as "digital".
     */
    private static int swDataLength;
    /**
     * Running count of data bytes accepted in the current transfer. It is reset to zero at the
     * start of runUpgrade and uploadTable and is the value sent with each progress refresh.
     */
    private static int bytesSent;
    private final String logTag = "UpdateSW";
    /**
     * Constant switch for the sequence and crc8 debug logs; the other error logs are written
     * regardless of it.
     */
    private final boolean enabled = true;
    private Handler mainHandler;
    private Handler workHandler;
    /**
     * This instance's own DeviceController, used for UI messages, checksums and the final flag
     * update.
     */
    private DeviceController messenger;

    /**
     * The handlers are handed to the new DeviceController here, before any method in this class
     * sends a UI message through it.
     */
    FirmwareUpdater(Handler mainHandler, Handler workHandler) {
        this.mainHandler = mainHandler;
        this.workHandler = workHandler;
        messenger = new DeviceController();
        messenger.setHandlers(this.mainHandler, this.workHandler);
    }

    /* read software version information from file. */
    static String readVersion(int type) {
        // Picks the file in the public Downloads folder: type 0 is the upgrade image and type 1
        // the frequency table. Any other type returns null before the static fields are touched.
        File file = null;
        File path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        if (type == 0) {
            file = new File(path, "cap532_sw_upgrade.bin");
        } else if (type == 1) {
            file = new File(path, "cap532_frequencyTable_upgrade.bin");
        }

        StringBuilder sb = new StringBuilder("");
        if (file == null) {
            return null;
        }

        FileInputStream inputStream;
        // Cleared first so that a missing or empty file yields null rather than a stale version;
        // swDataLength keeps its old value in those cases.
        swVersion = null;
        try {
            inputStream = new FileInputStream(file);
            byte[] swData = new byte[1];
            byte[] buffer = new byte[10];
            // Header layout: the first byte is the major number, followed by minor, sub-minor and
            // a 24-bit big-endian length. For example, bytes 2, 1, 5, 0x00, 0x12, 0x34 give
            // version "2.1.5" and length 0x1234 = 4660.
            if (inputStream.read(swData) > 0) {
                /* read program information. */
                inputStream.read(buffer);
                // & 0xFF turns a signed byte into 0..255, so a byte 0xC8 prints as 200 rather than
                // -56.
                sb.append(swData[0] & 0xFF);
                sb.append(".");
                sb.append(buffer[0] & 0xFF);
                sb.append(".");
                sb.append(buffer[1] & 0xFF);
                swVersion = sb.toString();
                // The byte is shifted first and the mask then strips the sign-extension bits, so a
                // byte 0xF0 still contributes 0xF00000 instead of a negative value.
                swDataLength = buffer[2] << 16 & 0xffffff;
                swDataLength += buffer[3] << 8 & 0xffff;
                swDataLength += buffer[4] & 0xFF;
            }
            inputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return swVersion;
    }

    /* software update process: transmit the upgrade file frame by frame. */
    void runUpgrade(Context context, int type) {
        // Uses the same file choice as readVersion. The dialog below reads the static version and
        // length, so a header must have been parsed earlier for them to hold this file's values.
        File file = null;
        File path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        if (type == 0) {
            file = new File(path, "cap532_sw_upgrade.bin");
        } else if (type == 1) {
            file = new File(path, "cap532_frequencyTable_upgrade.bin");
        }

        Bundle bundle = new Bundle();
        // Only the upgrade image (type 0) shows the version in the dialog text; the table update
        // shows fixed text. The same bundle is later passed to every DeviceCommand call in this
        // method.
        bundle.putString("content", type == 0 ? context.getResources().getString(R.string.SwUpdate_content) + swVersion : context.getResources().getString(R.string.TableUpdate_content));
        bundle.putInt("digital", swDataLength);
        messenger.sendUiMessage(MessageType.UI_CREATE_PROGRESS_HOR_UPDATE, bundle, 0, 0, 0);

        // Start time for throttling progress refreshes to about one per second.
        long startTime = System.currentTimeMillis();
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            int len;
            byte[] swData = new byte[10];
            byte[] buffer = new byte[60];
            // Frames are built in place in the 64-byte dynamic buffer from DataBuffer; transmitSwu
            // itself is given only the context and the bundle.
            DataBuffer.allocateDynamicBuffer(64);
            byte[] send = DataBuffer.getDynamicBuffer();
            bytesSent = 0;
            // seq is a signed byte, so after 127 it wraps to -128; the comparisons below use seq &
            // 0xFF to work in 0..255.
            byte seq = 0;
            // Counts checksum replies over the whole transfer, not per frame, so the fifth one
            // aborts even if it comes on a different chunk.
            byte crcErrorTimes = 0;
            // The first read of up to 10 bytes is the header and is skipped, so only the bytes
            // after it are framed. An empty file sends no frames and goes straight to the final
            // refresh and SWU_END.
            if ((len = inputStream.read(swData)) > 0) {
                /* read program data and transmit it in frames. */
                while ((len = inputStream.read(buffer)) > 0) {

                    // Progress is refreshed only when more than 1000 ms have passed since the last
                    // refresh, with bytesSent as the value.
                    if ((System.currentTimeMillis() - startTime) > 1000) {
                        messenger.sendUiMessage(MessageType.UI_REFRESH_PROGRESS_HOR_UPDATE, null, bytesSent, 0, 0);
                        startTime = System.currentTimeMillis();
                    }

                    // Sends one frame per pass. The loop repeats only on a checksum reply; every
                    // other outcome breaks out or returns.
                    do {
                        // Frame layout: byte 0 is 25, byte 1 is seq, byte 2 is 64, bytes 3..62
                        // hold the data padded with 0xFF, and byte 63 holds the checksum. For
                        // example, a 20-byte last chunk fills bytes 3..22 and leaves bytes 23..62
                        // as 0xFF.
                        Arrays.fill(send, (byte) 0xFF);
                        send[0] = 25;
                        send[1] = seq;
                        send[2] = (byte) 64;

                        System.arraycopy(buffer, 0, send, 3, len);
                        byte sum = messenger.computeChecksum(send, 60, 3);

                        send[63] = sum;

                        DeviceCommand cmd = new DeviceCommand();
                        // A zero result counts the frame as delivered. On a non-zero result, the
                        // reply in DataBuffer.getBuffer() decides between resending, going on and
                        // aborting.
                        if (cmd.transmitSwu(context, bundle) != 0) {
                            byte[] buf = DataBuffer.getBuffer();
                            String tip, title;
                            tip = context.getResources().getString(R.string.sw_init_failed);
                            title = context.getResources().getString(R.string.error);

                            // A reply whose first byte is not 25, the value this frame starts
                            // with, aborts without sending SWU_END.
                            if (buf[0] != 25) {
                                Log.e(logTag, "ERROR RET_FAILED2");
                                showDialog(title, tip, 1, 500);
                                inputStream.close();
                                return;
                            } else {
                                byte status = buf[1];
                                // Reply status 1 asks for a resend. Status 2 carries in buf[2] a
                                // sequence number that must equal seq + 1. Any other status
                                // aborts.
                                switch (status) {
                                    case 1: /* checksum error */
                                        ++crcErrorTimes;
                                        // The fifth checksum reply in one transfer ends it with an
                                        // error dialog and SWU_END.
                                        if (crcErrorTimes == 5) {
                                            tip = context.getResources().getString(R.string.crc_error_description);
                                            showDialog(title, tip, 1, 500);
                                            if (cmd.swuEnd(context, bundle) != 0) {
                                                Log.e(logTag, "ERROR doSWUEnd");
                                            }
                                            inputStream.close();
                                            return;
                                        }

                                        send[63] = messenger.computeChecksum(send, len, 3);
                                        // continue in a do-while(true) jumps back to the top, so
                                        // the same chunk is rebuilt with the same seq and sent
                                        // again.
                                        continue;
                                    case 2:
                                        /* check the sequence number. */
                                        int s = seq & 0xFF;
                                        int sr = buf[2] & 0xFF;

                                        if (enabled) {
                                            Log.e(logTag, " seq = " + s + ", reply seq = " + sr);
                                        }

                                        // The reply must be seq + 1 modulo 256: for seq 5 it must
                                        // be 6, and for seq 255 (stored as -1) it must be 0.
                                        if (((s + 1) & 0xFF) != sr) {
                                            tip = context.getResources().getString(R.string.sequence_error_description);
                                            showDialog(title, tip, 1, 500);
                                            if (cmd.swuEnd(context, bundle) != 0) {
                                                Log.e(logTag, "ERROR doSWUEnd");
                                            }
                                            inputStream.close();
                                            return;
                                        }
                                        // Only a matching reply advances seq and counts the chunk
                                        // as sent.
                                        ++seq;
                                        bytesSent += len;
                                        break;
                                    default: /* failed. */
                                        Log.e(logTag, "ERROR RET_FAILED1");
                                        // An unknown status keeps the generic sw_init_failed text.
                                        showDialog(title, tip, 1, 500);
                                        inputStream.close();
                                        return;
                                }
                            }
                        } else {
                            // A zero result accepts the frame directly and moves on to the next
                            // chunk.
                            ++seq;
                            bytesSent += len;
                        }
                        // Leaves the retry loop after any frame that was not resent for a checksum
                        // reply.
                        break;
                    } while (true);

                    // A chunk shorter than 60 is taken as the end of the data. Data that is an
                    // exact multiple of 60 ends instead when read returns -1.
                    if (len != 60) {
                        break;
                    }
                }
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file reports its own name through the no_file format string.
            showDialog(context.getResources().getString(R.string.error),
                    String.format(context.getResources().getString(R.string.no_file), file.getName()), 1, 500);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showDialog(context.getResources().getString(R.string.error),
                    context.getResources().getString(R.string.read_file_failed), 1, 500);
            return;
        }

        // A final refresh makes the bar show the full count even if no refresh fell in the last
        // second.
        messenger.sendUiMessage(MessageType.UI_REFRESH_PROGRESS_HOR_UPDATE, null, bytesSent, 0, 0);

        /* emit SWU_END to terminate upgrade process. */
        DeviceCommand cmd = new DeviceCommand();
        // A failed SWU_END is only logged, and the success dialog still follows.
        if (cmd.swuEnd(context, bundle) != 0) {
            Log.e(logTag, "ERROR doSWUEnd");
        }

        String tip = context.getResources().getString(R.string.successfully_update);
        showDialog(context.getResources().getString(R.string.information), tip, 0, 2000);
        // Sets flag value 2 on the DeviceController once a transfer has completed.
        messenger.addFlags(2);
    }

    /* send SWU_INIT command with the given data length and crc8. */
    int sendSwCheck(Context context, int length, byte crc8) {
        // Announces a transfer of length bytes with SWU_INIT without reading a file. The version
        // fields are zero and the other header fields are fixed values. It returns 0 on success,
        // or 1 after showing an error dialog.
        Bundle bundle = new Bundle();
        bundle.putInt("sw_major", 0);
        bundle.putInt("sw_minor", 0);
        bundle.putInt("sw_minor2", 0);
        // The length is split big-endian into three bytes, so only its low 24 bits are sent; for
        // example, 70000 = 0x011170 becomes 1, 17, 112.
        bundle.putInt("sw_dataLen1", (length & 0xff0000) >> 16);
        bundle.putInt("sw_dataLen2", (length & 0xff00) >> 8);
        bundle.putInt("sw_dataLen3", (length & 0xff));
        bundle.putInt("custCode", 1);
        bundle.putInt("update_flag", 2);
        bundle.putInt("model_num", 2);
        bundle.putInt("crc8", crc8 & 0xFF);
        if (enabled) {
            Log.e(logTag, "crc8 = " + Integer.toHexString(crc8));
        }
        // The empty version and this length become the static values that a later runUpgrade
        // dialog shows.
        swVersion = "";
        swDataLength = length;
        DeviceCommand cmd = new DeviceCommand();
        if (cmd.swuInit(context, bundle) != 0) {
            byte[] buf = DataBuffer.getBuffer();
            String tip, title;
            tip = context.getResources().getString(R.string.sw_init_failed);
            title = context.getResources().getString(R.string.error);

            /* failed to send SWU_INIT command. */
            if (buf[0] == 24) {
                if (buf[1] != 0) {
                    tip = context.getResources().getString(R.string.sw_check_description1);
                } else if (buf[2] != 0) {
                    tip = context.getResources().getString(R.string.sw_check_description2);
                } else if (buf[3] != 0) {
                    tip = context.getResources().getString(R.string.sw_check_description3);
                }
            }
            showDialog(title, tip, 1, 500);
            return 1;
        }
        return 0;
    }

    /**
     * Reads the header of the chosen file, copies its fields into an SWU_INIT bundle, sends it,
     * and updates swVersion and swDataLength along the way. It returns 1 for an unknown type, a
     * missing file, a read error or a rejected SWU_INIT, and 0 otherwise. An empty file returns 0
     * without sending anything.
     */
    int sendSwInfo(Context context, int type) {
        File file = null;
        File path = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        if (type == 0) {
            file = new File(path, "cap532_sw_upgrade.bin");
        } else if (type == 1) {
            file = new File(path, "cap532_frequencyTable_upgrade.bin");
        }

        StringBuilder sb = new StringBuilder("");
        if (file == null) {
            return 1;
        }

        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(file);
            byte[] swData = new byte[1];
            byte[] buffer = new byte[10];
            if (inputStream.read(swData) > 0) {
                inputStream.read(buffer);                           // read update program information

                Bundle bundle = new Bundle();
                // Header bytes map in order to major, minor, sub-minor, three length bytes,
                // customer code, model, update flag and crc8, each widened to 0..255.
                bundle.putInt("sw_major", swData[0] & 0xFF);
                bundle.putInt("sw_minor", buffer[0] & 0xFF);    // minor major
                bundle.putInt("sw_minor2", buffer[1] & 0xFF);   // minor sub
                bundle.putInt("sw_dataLen1", buffer[2] & 0xFF); // data size
                bundle.putInt("sw_dataLen2", buffer[3] & 0xFF); // data size
                bundle.putInt("sw_dataLen3", buffer[4] & 0xFF); // data size
                bundle.putInt("custCode", buffer[5] & 0xFF);    // customer id
                bundle.putInt("model_num", buffer[6] & 0xFF);   // model
                bundle.putInt("update_flag", buffer[7] & 0xFF); // flag
                bundle.putInt("crc8", buffer[8] & 0xFF);        // crc

                sb.append(swData[0] & 0xFF);
                sb.append(".");
                sb.append(buffer[0] & 0xFF);
                sb.append(".");
                sb.append(buffer[1] & 0xFF);
                swVersion = sb.toString();

                // Uses the same 24-bit big-endian decoding as readVersion, starting from zero
                // because every term is added.
                swDataLength = 0;
                swDataLength += buffer[2] << 16 & 0xffffff;
                swDataLength += buffer[3] << 8 & 0xffff;
                swDataLength += buffer[4] & 0xFF;

                // send SWU_INIT command
                DeviceCommand cmd = new DeviceCommand();
                // A non-zero result shows an error dialog and closes the stream before returning
                // 1.
                if (cmd.swuInit(context, bundle) != 0) {
                    byte[] buf = DataBuffer.getBuffer();
                    String tip, title;
                    tip = context.getResources().getString(R.string.sw_init_failed);
                    title = context.getResources().getString(R.string.error);

                    /* failed to send SWU_INIT command. */
                    if (buf[0] == 24) {
                        if (buf[1] != 0) {
                            tip = context.getResources().getString(R.string.sw_check_description1);
                        } else if (buf[2] != 0) {
                            tip = context.getResources().getString(R.string.sw_check_description2);
                        } else if (buf[3] != 0) {
                            tip = context.getResources().getString(R.string.sw_check_description3);
                        }
                    }
                    showDialog(title, tip, 1, 500);
                    inputStream.close();
                    return 1;
                }
            }
            inputStream.close();
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /* table update process: transmit the given table data frame by frame. */
    void uploadTable(Context context, byte[] table, int length) {
        // Sends an in-memory table with the same framing, resend and abort rules as runUpgrade.
        // There is no header to skip, and length caps how many bytes go out in total.
        Bundle bundle = new Bundle();
        bundle.putString("content", context.getResources().getString(R.string.TableUpdate_content));
        bundle.putInt("digital", length);
        messenger.sendUiMessage(MessageType.UI_CREATE_PROGRESS_HOR_UPDATE, bundle, 0, 0, 0);
        long startTime = System.currentTimeMillis();
        ByteArrayInputStream inputStream;
        int len = 0;

        byte[] buffer = new byte[60];
        DataBuffer.allocateDynamicBuffer(64);
        byte[] send = DataBuffer.getDynamicBuffer();
        bytesSent = 0;
        byte seq = 0;
        byte crcErrorTimes = 0;

        // The table is read from its start in chunks of up to 60 bytes.
        inputStream = new ByteArrayInputStream(table);
        try {
            while ((len = inputStream.read(buffer)) > 0) {
                if ((System.currentTimeMillis() - startTime) > 1000) {
                    messenger.sendUiMessage(MessageType.UI_REFRESH_PROGRESS_HOR_UPDATE, null, bytesSent, 0, 0);
                    startTime = System.currentTimeMillis();
                }
                // flag is set to 1 only on a checksum reply, which makes the do-while resend the
                // same chunk; every other path clears it or returns.
                int flag = 0;
                do {
                    for (int i = 0; i < send.length; i++) {
                        send[i] = (byte) 0xFF;
                    }
                    send[0] = 25;
                    send[1] = seq;
                    send[2] = (byte) 64;

                    // Caps the chunk so that no more than length bytes are sent in total. For
                    // example, with length 100 and a 150-byte table, the second chunk of 60 is cut
                    // to 40, and being short it then ends the loop.
                    if ((bytesSent + len) > length) {
                        len = length - bytesSent;
                    }
                    Log.e(logTag, "size = " + length + ",size_get = " + bytesSent + ", len = " + len);
                    System.arraycopy(buffer, 0, send, 3, len);
                    byte sum = messenger.computeChecksum(send, 60, 3);

                    send[63] = sum;

                    DeviceCommand cmd = new DeviceCommand();
                    if (cmd.transmitSwu(context, bundle) != 0) {

                        byte[] buf = DataBuffer.getBuffer();
                        String tip, title;
                        tip = context.getResources().getString(R.string.sw_init_failed);
                        title = context.getResources().getString(R.string.error);

                        if (buf[0] != 25) {
                            Log.e(logTag, "ERROR RET_FAILED2");
                            showDialog(title, tip, 1, 500);
                            inputStream.close();
                            return;
                        } else {
                            byte status = buf[1];
                            switch (status) {
                                case 1: /* checksum error */
                                    ++crcErrorTimes;
                                    if (crcErrorTimes == 5) {
                                        tip = context.getResources().getString(R.string.crc_error_description);
                                        showDialog(title, tip, 1, 500);
                                        if (cmd.swuEnd(context, bundle) != 0) {
                                            Log.e(logTag, "ERROR doSWUEnd");
                                        }
                                        inputStream.close();
                                        return;
                                    }

                                    send[63] = messenger.computeChecksum(send, len, 3);
                                    flag = 1;
                                    // With flag set, continue reaches the while test, which
                                    // repeats the loop and resends the chunk.
                                    continue;
                                case 2:
                                    /* check the sequence number. */
                                    int s = seq & 0xFF;
                                    int sr = buf[2] & 0xFF;

                                    if (enabled) {
                                        Log.e(logTag, " seq = " + s + ", reply seq = " + sr);
                                    }

                                    if (((s + 1) & 0xFF) != sr) {
                                        tip = context.getResources().getString(R.string.sequence_error_description);
                                        showDialog(title, tip, 1, 500);
                                        if (cmd.swuEnd(context, bundle) != 0) {
                                            Log.e(logTag, "ERROR doSWUEnd");
                                        }
                                        inputStream.close();
                                        return;
                                    }
                                    ++seq;
                                    bytesSent += len;
                                    break;
                                default: /* failed. */
                                    Log.e(logTag, "ERROR RET_FAILED1");
                                    showDialog(title, tip, 1, 500);
                                    inputStream.close();
                                    return;
                            }
                        }
                    } else {
                        ++seq;
                        bytesSent += len;
                    }
                    flag = 0;
                } while (flag != 0);

                // A chunk under 60 bytes ends the transfer, whether it comes from the end of the
                // array or from the length cap.
                if (len != 60) {
                    break;
                }
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The final refresh, SWU_END and the success dialog follow in the same order as in
        // runUpgrade.
        messenger.sendUiMessage(MessageType.UI_REFRESH_PROGRESS_HOR_UPDATE, null, bytesSent, 0, 0);

        /* emit SWU_END to terminate upgrade process. */
        DeviceCommand cmd = new DeviceCommand();
        if (cmd.swuEnd(context, bundle) != 0) {
            Log.e(logTag, "ERROR doSWUEnd");
        }

        String tip = context.getResources().getString(R.string.successfully_update);
        showDialog(context.getResources().getString(R.string.information), tip, 0, 2000);
        messenger.addFlags(2);
    }

    /**
     * Requests a notification dialog. Title and content go in the bundle and status is its type: 1
     * for the error dialogs here, 0 for success. time goes as the last sendUiMessage argument: 500
     * for errors, 2000 for success.
     */
    private void showDialog(String title, String content, int status, int time) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("title", title);
        bundle.putInt("type", status);
        messenger.sendUiMessage(MessageType.UI_CREATE_NOTIFICATION_DIALOG, bundle, 0, 0, time);
    }
}
