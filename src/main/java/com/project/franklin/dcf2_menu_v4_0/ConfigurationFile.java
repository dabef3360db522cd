package com.project.franklin.dcf2_menu_v4_0;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Loads and saves cap532_configuration.bin in the public Downloads directory. The file is a 0x55
 * first byte followed by fixed 9-byte records.
 */
public class ConfigurationFile {

    private Handler uiHandler;
    private Handler serviceHandler;

    private final String tag = "Configuration";
    private final boolean enabled = true;

    private DeviceController controller = null;

    ConfigurationFile(Handler uiHandler,
                      Handler serviceHandler) {

        this.uiHandler = uiHandler;
        this.serviceHandler = serviceHandler;

        // Owns its own DeviceController, wired to both handlers, which routes notifications and
        // flag changes.
        controller = new DeviceController();
        controller.setHandlers(this.uiHandler, this.serviceHandler);
    }

    /**
     * Loads in two passes over the same file. All 0x21 records select countries first, then 0x17
     * records rebuild the channel manager and the configuration is applied. A missing file or read
     * error shows an error notice and returns without setting flag 2.
     */
    void loadConfiguration(Context context) {

        /**get the publice "Download" directory**/
        File path = Environment.
                getExternalStoragePublicDirectory(Environment
                        .DIRECTORY_DOWNLOADS);

        File file = new File(path, "cap532_configuration" + ".bin");

        DeviceCommand mDeviceCommand = new DeviceCommand();

        Log.e(tag, "load");

        FileInputStream in;
        try {
            in = new FileInputStream(file);

            byte[] buffer;
            buffer = new byte[1];

            int count;

            count = in.read(buffer);

            // An empty file reads -1, and a file not starting with 0x55 fails this check. Such
            // files are not read further and get the read error notice.
            if (buffer[0] == (byte) 0x55 && count > 0) {

                byte[] obuffer;
                obuffer = new byte[9];

                do {
                    count = in.read(obuffer);

                    // Bytes 2-4 of a 0x21 record form a three-byte UTF-8 country name.
                    if (obuffer[0] == (byte) 0x21) {

                        byte[] country_name_buffer;
                        country_name_buffer = new byte[3];
                        String country_name;

                        for (int i = 0; i < country_name_buffer.length; i++)
                        {
                            country_name_buffer[i] = obuffer[i + 2];
                        }

                        try {
                            /**
                             * Here we conver those bytes to proper string using
                             * the most common UTF-8 encoder
                             */
                            country_name = new String(country_name_buffer, "UTF-8");
                            Log.d(tag, "country_name = " + country_name);
                        } catch (UnsupportedEncodingException e) {
                            Log.e(tag, "country_name = null");
                            e.printStackTrace();
                            return;
                        }

                        Bundle data = new Bundle();
                        data.putString("country_name", country_name);
                        int result = mDeviceCommand.selectCountry(context, data);

                        // The first country the device rejects stops loading. Result 4 gets its
                        // own message, every other non-zero result the generic sync error, and
                        // flag 2 is still set.
                        if (result != 0) {
                            Log.e(tag, "ERROR loadConfigurationInitTable");
                            String string = context.getResources().getString(R.string.
                                    sync_error_description_err);

                            if (result == 4) {
                                string = context.getResources().getString(R.string.no_channel_table);
                            }

                            String errorString = context.getResources().
                                    getString(R.string.error);
                            showNotification(errorString, string, 1,
                                    500);
                            controller.addFlags(2);
                            in.close();

                            return;
                        }
                    }

                } while (count > 0);
            } else {
                in.close();
                throw new IOException("not a configuration file");
            }

            in.close();

            in = new FileInputStream(file);

            byte[] config_buffer;
            config_buffer = new byte[1];

            count = in.read(config_buffer);

            if (config_buffer[0] == (byte) 0x55 && count > 0) {

                byte[] obuffer;
                obuffer = new byte[9];

                // Cleared before any record is applied, so only values from this file remain.
                controller.getChannelManager().init();

                do {
                    count = in.read(obuffer);

                    if (obuffer[0] == (byte) 0x17) {

                        // 0xFF in byte 1 marks the setup record. Any other 0x17 record is a
                        // channel mapping.
                        if (obuffer[1] == (byte) 0xFF) {

                            for (int i = 0; i < 4; i++)
                            {
                                // Byte 6 uses the same bit per port as l_ant in saveConfiguration:
                                // 0x80 >> i for port i, so 0x80 is port 0 and 0x10 is port 3.
                                if ((obuffer[6] & (0x80 >> i)) != (byte) 0) {
                                    controller.getChannelManager().setAntPower(i,1);
                                }

                                // Byte 5 holds two filter bits per port, port 0 in the highest
                                // pair, as saveConfiguration writes l_filter. Channel records
                                // below widen the filter from there, as a device sync does.
                                controller.getChannelManager().setPortFilter(i,
                                        (obuffer[5] >> ((3 - i) * 2)) & 0x03);

                                if ((obuffer[4] & (0x80 >> i)) != (byte) 0) {
                                    // Byte 4 bit 0x80 >> i belongs to port 3 - i, which equals
                                    // 0x10 << port. This matches how saveConfiguration builds
                                    // l_amp, so 0x10 is port 0 and 0x80 is port 3.
                                    controller.getChannelManager().setPortAmp(3 - i,1);
                                }
                            }

                            if ((obuffer[4] & 0x08) != (byte) 0) {
                                controller.getChannelManager().setPilotTone(1);
                            }
                            // The masks read the bytes as 0-255; without them, values above 127
                            // would turn negative.
                            controller.getChannelManager().setSlope(0x0FF & obuffer[3]);
                            controller.getChannelManager().setTargetLevel(0x0FF & obuffer[2]);
                        } else if (obuffer[2] != (byte) 0xFF) {

                            // Mapping records with 0xFF in byte 2 are skipped.
                            controller.getChannelManager().addChannel(0xFF&obuffer[4],
                                    0xFF & obuffer[2],
                                    0xFF & obuffer[3]);
                        }
                    }

                } while (count > 0);

                in.close();

                /*apply the loaded configuration*/
                int result = mDeviceCommand.writeDeviceSettings(context, null);
                if (result != 0) {
                    Log.e(tag, "ERROR loadConfigurationInitTable");
                    String string = context.getResources().getString(R.string.
                            sync_error_description_err);
                    String errorString = context.getResources().
                            getString(R.string.error);
                    showNotification(errorString, string, 1,
                            500);
                    controller.addFlags(2);

                    return;
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

            /*pop a message show up*/
            String string = context.getResources().getString(R.string.no_configuration_file);
            String errorString = context.getResources().getString(R.string.error);
            showNotification(errorString,string, 1,500);

            return;
        } catch (IOException e) {
            e.printStackTrace();

            /*pop a message show up*/
            String string = context.getResources().getString(R.string.read_file_failed);
            String errorString = context.getResources().getString(R.string.error);
            showNotification(errorString,string, 1,500);

            return;
        }

        /*pop a message show up*/
        String string = context.getResources().getString(R.string.load_file_successfully);
        String informationString = context.getResources().getString(R.string.information);
        showNotification(informationString,string, 0,2000);

        // Reached only after every selectCountry and writeDeviceSettings call succeeded.
        controller.addFlags(2);
    }

    /**
     * Writes the 0x55 byte, the setup record, channel mappings padded to 32 entries, and the
     * channel-name record for the current region.
     */
    void saveConfiguration(Context context) {
        /**get the publice "Download" directory**/
        File path = Environment.
                getExternalStoragePublicDirectory(Environment.
                        DIRECTORY_DOWNLOADS);

        StringBuilder sb = new StringBuilder("");
        byte[] nextLine = "\n".getBytes();

        // Every record must fit in 512 bytes, or put throws BufferOverflowException. The whole
        // array is written, so bytes after the last record stay zero.
        ByteBuffer buffer = ByteBuffer.allocate(512);

        buffer.put((byte) 0x55);

        int l_level = controller.getChannelManager().getTargetLevel();

        int l_slope = controller.getChannelManager().getSlope();

        int l_filter = 0;
        int l_amp = 0;
        int l_ant = 0;

        // For each port: the amp flag adds 0x10 << i to l_amp, the filter takes two bits, and the
        // antenna flag adds 0x80 >> i to l_ant. For example, filters 1, 0, 2, 3 give 0x40 + 0x00 +
        // 0x08 + 0x03 = 0x4B, so each filter value must stay within 0-3.
        for (int i=0; i < 4; i++) {
            if (controller.getChannelManager().getPortAmp(i) == 1) {
                l_amp += 0x10 << i;
                sb.append("getPort_amp ");
                sb.append(i); sb.append("("); sb.append(l_amp); sb.append(")");
                sb.append("true"); sb.append("\n");
            }

            // two filter bits per port, port 0 in the highest pair
            l_filter += controller.getChannelManager().getPortFilter(i) << ((3-i) * 2);

            if (controller.getChannelManager().getAntPower(i) == 1) {
                l_ant += 0x80 >> i;
                sb.append("getPort_ant ");
                sb.append(i); sb.append("("); sb.append(l_ant); sb.append(")");
                sb.append("true"); sb.append("\n");
            }
        }

        // The region is added into l_ant below the port bits 0x80-0x10, so it must stay under 0x10
        // to keep the two apart.
        l_ant += ChannelManager.getRegion();

        if (controller.getChannelManager().getPilotTone() == 1) {
            // Bit 0x08 is the same pilot tone bit that loadConfiguration reads from byte 4.
            l_amp += 0x08;
        }

        DeviceCommand mDeviceCommand = new DeviceCommand();

        byte[] config = mDeviceCommand.buildChannelSetup(l_level, l_slope, l_amp, l_filter, l_ant);

        buffer.put(config);

        int index = 0;
        while (index < controller.getChannelManager().getChannelCount()) {

            int l_port = controller.getChannelManager().getInPort(index);

            int l_ch_in = controller.getChannelManager().getInChannel(index);

            int l_ch_out = controller.getChannelManager().getOutChannel(index);

            Log.e(tag, "save file: l_port=" + l_port + ", " +
                    "l_ch_in=" + l_ch_in + ", l_ch_out=" + l_ch_out);

            config = mDeviceCommand.buildChannelSync(index++, l_ch_in, l_ch_out, l_port);
            buffer.put(config);
        }

        // Unused slots up to 32 are written with 0xFF channels and port 0. A count above 32 writes
        // no padding.
        while (index < 32) {
            config = mDeviceCommand.buildChannelSync(index++, 0xFF, 0xFF, 0);
            buffer.put(config);
        }

        // Only the name set for the current region is saved.
        String name_buffer = controller.getFilterCalc().getNames()[ChannelManager.getRegion()];

        config = mDeviceCommand.buildTableInfoRequest(name_buffer);

        buffer.put(config);

        /**create the file at the public "Downloads" directory**/
        File file = new File(path, "cap532_configuration" + ".bin");

        /**It will create the "Downloads" directory, if not exists**/
        path.mkdirs();

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(buffer.array());
        } catch (IOException e) {
            e.printStackTrace();

            /*pop a message show up*/
            showNotification(context.getResources().getString(R.string.error),
                    context.getResources().getString(R.string.save_file_failed), 1, 500);
            return;
        }

        /*pop a message show up*/
        String string = context.getResources().getString(R.string.save_file_successfully);
        showNotification(context.getResources().
                getString(R.string.information),string, 0, 2000);
    }

    /**
     * In this class, type 0 is used for information and 1 for errors; the duration travels as the
     * last message argument.
     */
    private void showNotification(String title, String content, int type, int duration) {
        Bundle bundle = new Bundle();
        bundle.putString("content",content);
        bundle.putString("title",title);
        bundle.putInt("type", type);

        controller.sendUiMessage(MessageType.UI_CREATE_NOTIFICATION_DIALOG,
                bundle, 0, 0, duration);
    }

}
