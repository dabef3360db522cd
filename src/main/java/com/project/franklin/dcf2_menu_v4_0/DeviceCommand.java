/*
 * Sends DCF commands to a device as short byte frames and checks the reply to each one. The first
 * byte of every frame is the command code. sendCommandAndWait does the work for a single command:
 * dispatchCommand builds the frame from a command ordinal and a Bundle of parameters and writes it
 * through DeviceController, then DeviceController.readStatus is polled until a reply comes, the
 * time runs out, or the controller stops being active. checkResponse then judges the reply, which
 * it reads from DataBuffer.getBuffer(). The longer sequences (syncAll, writeDeviceSettings,
 * selectCountry) chain many such calls, copy reply fields into the channel manager and filter
 * calc, and stop at most failures. They read each reply's bytes before they send the next command.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

/**
 * The class has no instance fields, only static constants, so any instance behaves the same. State
 * is kept only in what DeviceController and DataBuffer return.
 */
public class DeviceCommand {

    /**
     * Log tag used by the timeout, disconnect and sync diagnostics below.
     */
    private static final String TAG = "DeviceCommand";

    /**
     * Result codes of sendCommandAndWait. 0 means the reply was accepted. 1 means the controller
     * stopped being active. 2 covers both a timeout and a rejected reply.
     */
    private static final int COMMAND_CTRL_OK = 0;
    private static final int COMMAND_CTRL_DISCONNECT = 1;
    private static final int COMMAND_CTRL_TIMEOUT = 2;

    /**
     * Status codes returned by the sync and verify steps through the same int as the COMMAND_CTRL
     * codes. STATUS_SUCCESS equals COMMAND_CTRL_OK (0), so the callers' `!= COMMAND_CTRL_OK`
     * checks accept it. STATUS_DATA_ERROR has the same value 2 as COMMAND_CTRL_TIMEOUT.
     */
    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_DATA_ERROR = 2;
    private static final int STATUS_WRITE_ERROR = 4;
    private static final int STATUS_CUSTOMER_ERROR_OUTPUT = 5;

    /**
     * The ordinal of each entry is the int command id passed to sendCommandAndWait,
     * dispatchCommand and checkResponse. The wire codes are written as literals, and for every
     * entry up to DCF_SET_HW_VER they equal ordinal plus 15. For example, DCF_GET_VERSION has
     * ordinal 13 and code 28, and DCF_SET_HW_VER has ordinal 36 and code 51. If an entry is
     * inserted or reordered, the literals no longer follow the enum.
     */
    enum DcfCommand {
        DCF_SET_IO_FREQ,	//IO port 頻率設定
        DCF_SET_CH_POWER_LEVEL,	//OUT 頻道 Power level 設定
        DCF_SET_SLOPE,	//頻率 Slope 設定
        DCF_GET_CH_POWER,	//OUT 頻道 Power 讀取
        DCF_SET_AMP,	//port amp 開關
        DCF_RESET,	//reset
        DCF_UNTUNE,	//port 頻率設定重置
        DCF_SAVE,	//頻道資料儲存
        DCF_SYNC_DEVICE,	//同步所有頻道資訊或設定單一頻道資訊
        DCF_SWU_INIT,	//軟體更新 初始化
        DCF_SWU_TRANSMIT,	//軟體更新 傳輸資料
        DCF_SWU_END,	//軟體更新 結束
        DCF_CHECK_CONNECT,	//檢查連接
        DCF_GET_VERSION,	//取得設備資訊
        DCF_SET_COUNTRY,	//國別設定
        DCF_SET_ANTPOWER,	//Antenna power 設定
        DCF_SET_PASSWORD,	//DCF Menu 密碼設定
        DCF_SET_BTSTATUS,	//Bluetooth status 設定
        DCF_GET_TABLE_INFO,	//取得 table 資訊
        DCF_SYNC_TABLE,		//同步 filter table
        DCF_SYNC_TABLE_END,	//同步 filter table 結束
        DCF_GET_COUNTRY_INFO,	//取得 country 資訊
        DCF_SYNC_COUNTRY,	//取得 country 名稱
        DCF_SYNC_COUNTRY_END,	//同步 country 名稱結束
        DCF_SPECTRUM_SCAN_SET,	//spectrum scan 資料設定
        DCF_SPECTRUM_SCAN_START_GET,	//spectrum scan 開始及取得 scan 資料後台處理狀態
        DCF_SPECTRUM_SCAN_TRANSMIT,	//spectrum scan 取得傳輸資料
        DCF_SPECTRUM_SCAN_END,		//spectrum scan 結束
        DCF_SET_LED_TIMEOUT,	//設定 led 燈號 timeout
        DCF_GET_LED_TIMEOUT,	//取得 led 燈號 timeout
        DCF_MCU_REBOOT,			//MCU 重新開機
        DCF_SET_MULTILINGO,	//設定多國語言
        DCF_GET_MULTILINGO,	//取得多國語言
        DCF_GET_CUSCODE,	//取得用戶 Code
        DCF_SET_CUSCODE_MODULENUM,	//設定用戶 Code and Model Num
        DCF_GET_HW_VER,	//Get HW Version
        DCF_SET_HW_VER,	//Set HW Version
        /**
         * This entry has no frame builder. dispatchCommand sends the caller's "rawData" bytes as
         * they are.
         */
        DCF_SEND_RAW_DATA,
    }

    /**
     * Returns 0 to accept the reply in DataBuffer for command `cmd`, and 1 to reject it. Almost
     * every branch first requires byte 0 to echo the command code. Some then also need byte 1 to
     * be 0x00, and some only reject 0x01 in byte 1. checkReply is the only caller shown here. It
     * runs this method after readStatus reports a reply.
     */
    public int checkResponse(Context context, int cmd ) {
        if( cmd == DcfCommand.DCF_SET_IO_FREQ.ordinal() ) {
            // For SET_IO_FREQ the echo is 15 and byte 1 must be 0. A nonzero byte 1 is shown to
            // the user in a Toast and the reply is rejected.
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] == 15 ) {// Set_IO_FREQ Condition(1)
                if( in_buff[1] != 0x00 ) {// Set_IO_FREQ Condition(1) - fail
                    Toast.makeText(context, "DCF_SET_IO_FREQ Error: input need at range "+ in_buff[1], Toast.LENGTH_SHORT).show();
                }
                else{// Set_IO_FREQ Condition(1) - success
                    return 0;
                }
            }
            // Reached when the echo is not 15, and also after the Toast.
            return 1;// Set_IO_FREQ Condition(2)
        }
        else if( cmd == DcfCommand.DCF_SET_CH_POWER_LEVEL.ordinal() ) {// SET_CH_POWER_LEVEL Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // The power-level reply is accepted for any byte 1 except 0x01. For example, 0x00 or
            // 0x02 returns 0, and 0x01 returns 1.
            if( in_buff[0] == 16 ) {// SET_CH_POWER_LEVEL Condition(2)
                if( in_buff[1] != 0x01 ) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
            else{// SET_CH_POWER_LEVEL Condition(3)
                return 1;
            }
        }
        else if( cmd == DcfCommand.DCF_SET_SLOPE.ordinal() ) {// SET_SLOPE Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] == 17 ) {// SET_SLOPE Condition(2)
                if( in_buff[1] != 0x01 ) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
            else{// SET_SLOPE Condition(3)
                return 1;
            }
        }
        else if( cmd == DcfCommand.DCF_GET_CH_POWER.ordinal() ) {// GET_CH_POWER Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // A channel-power reply with byte 1 equal to 0xff is rejected. Any other byte 1 counts
            // as a reading.
            if( in_buff[0] == 18 ) {// GET_CH_POWER Condition(2)
                if( in_buff[1] == (byte) 0xff ) {// GET_CH_POWER Condition(2) - 0xff
                    return 1;
                }
                else {// GET_CH_POWER Condition(2) - success
                    return 0;
                }
            }
            else{// GET_CH_POWER Condition(3)
                return 1;
            }
        }
        else if( cmd == DcfCommand.DCF_SET_AMP.ordinal() ) {// SET_AMP Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] == 19 ) {// SET_AMP Condition(2)
                if( in_buff[1] != 0x01 ) {
                    return 0;
                }
                else {
                    return 1;
                }
            }
            else{// SET_AMP Condition(3)
                return 1;
            }
        }
        else if( cmd == DcfCommand.DCF_RESET.ordinal() ) {// Reset Condition(1)
            // Reset and Save (below) are accepted without reading the buffer, so any reported
            // reply counts as success.
            return 0;
        }
        else if( cmd == DcfCommand.DCF_UNTUNE.ordinal() ) {// Untune Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Untune follows the same rule as the power level: echo 21, and byte 1 must not be
            // 0x01.
            if( in_buff[0] != 21 ) {// Untune Condition(2)
                return 1;
            }
            else {
                if( in_buff[1] != 0x01 ) {// Untune Condition(3)
                    return 0;
                }
                else {
                    return 1;
                }
            }
        }
        else if( cmd == DcfCommand.DCF_SAVE.ordinal() ) {// Save Condition(1)
            return 0;
        }
        else if( cmd == DcfCommand.DCF_SYNC_DEVICE.ordinal() ) {
            byte[] in_buff = DataBuffer.getBuffer();
            // Only the echo 23 is checked here. syncAll parses the payload afterwards through
            // parseDeviceStatus or handleChannelResponse.
            if( in_buff[0] != 23) {
                return 1;// Sync Device Condition(3)
            }
            return 0;
        }
        else if( cmd == DcfCommand.DCF_SWU_INIT.ordinal() ) {// SWU_INIT Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] == 24 ) {// SWU_INIT Condition(2)
                // SWU_INIT is accepted only when bytes 1, 2 and 3 are all zero.
                if( in_buff[1] != 0x00 || in_buff[2] != 0x00 || in_buff[3] != 0x00 ) {
                    // SWU_INIT Condition(3) - fail
                    return 1;
                }
                else{// SWU_INIT Condition(3) - success
                    return 0;
                }
            }
            return 1;// SWU_INIT Condition(2)
        }
        else if( cmd == DcfCommand.DCF_SWU_TRANSMIT.ordinal() ) {// SWU_TRANSMIT Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Each SWU data block is accepted when byte 0 is 25 and byte 1 is 0.
            if( in_buff[0] == 25 ) {// SWU_TRANSMIT Condition(2)
                if( in_buff[1] != 0x00 ) {
                    return 1;// SWU_TRANSMIT Condition(3) - fail
                }
                else{
                    return 0;// SWU_TRANSMIT Condition(3) - success
                }
            }
            return 1;// SWU_TRANSMIT Condition(2)
        }
        else if( cmd == DcfCommand.DCF_SWU_END.ordinal() ) {// SWU_END Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 26 ) {// SWU_END Condition(2)
                return 1;
            }
            else {// SWU_END Condition(2) - success
                if( in_buff[1] != 0x00 ) {// SWU_END Condition(3)
                    return 1;
                }
                else {// SWU_END Condition(3) - success
                    return 0;
                }
            }
        }
        else if( cmd == DcfCommand.DCF_CHECK_CONNECT.ordinal() ) {// Check connect Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Unlike most replies, check-connect needs 0xff in byte 1, not 0x00.
            if( ( in_buff[0] != 27 ) || ( in_buff[1] != (byte) 0xff ) ) {
// Check connect Condition(2)
                return 1;
            }
            return 0;
        }
        else if( cmd == DcfCommand.DCF_GET_VERSION.ordinal() ) {// Get Version Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Only the echo is checked. readVersionInfo reads the version bytes afterwards.
            if( in_buff[0] != 28 ) {// Get Version Condition(2)
                return 1;// Fail
            }
            else {// Get Version Condition(2) - success
                return 0;// Success
            }
        }
        else if( cmd == DcfCommand.DCF_SET_COUNTRY.ordinal() ) {// Set Country Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Set-country uses the same rule as the power level: byte 1 equal to 0x01 rejects.
            if( in_buff[0] != 29 ) {// Set Country Condition(2) - fail
                return 1;
            }
            else {// Set Country Condition(2) - success
                if( in_buff[1] != 0x01 ) {// Set Country Condition(3)
                    return 0;
                }
                else {
                    return 1;
                }
            }
        }
        else if( cmd == DcfCommand.DCF_SET_ANTPOWER.ordinal() ) {// Set Port Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Antenna power uses the same echo-then-not-0x01 rule, with code 30.
            if( in_buff[0] != 30 ) {// Set Port Condition(2) - fail
                return 1;
            }
            else {// Set Port Condition(2) - success
                if( in_buff[1] != 0x01 ) {// Set Port Condition(3)
                    return 0;
                }
                else {
                    return 1;
                }
            }
        }
        else if( cmd == DcfCommand.DCF_SET_PASSWORD.ordinal() ) {// Set PWD Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Password and Bluetooth-status replies need echo plus 0x00. dispatchCommand writes no
            // frame for either command.
            if( ( in_buff[0] != 31 ) || ( in_buff[1] != 0x00 ) ) {
// Set PWD Condition(2) - fail
                return 1;
            }

            return 0;// Set PWD Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_SET_BTSTATUS.ordinal() ) {// Set BT Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( ( in_buff[0] != 32 ) || ( in_buff[1] != 0x00 ) ) {
// Set BT Condition(2) - fail
                return 1;
            }

            return 0;// Set BT Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_GET_TABLE_INFO.ordinal() ) {// Get TABLE INFO Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Table-info, table-entry and country-info replies are checked by echo only. Their
            // counts and fields are read by syncTables and syncCountries.
            if( in_buff[0] != 33 ) {// Get TABLE INFO Condition(2) - fail
                return 1;
            }
            else {
                return 0;// Get TABLE INFO Condition(2) - success
            }
        }
        else if( cmd == DcfCommand.DCF_SYNC_TABLE.ordinal() ) {// Table Info Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 34 ) {// Table Info Condition(2) - fail
                return 1;
            }
            else {
                return 0;// Table Info Condition(2) - success
            }
        }
        else if( cmd == DcfCommand.DCF_SYNC_TABLE_END.ordinal() ) {// Table Fin Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Each end-of-sequence reply (table, country, scan) needs its echo and 0x00 in byte 1.
            if( ( in_buff[0] != 35 ) || ( in_buff[1] != 0x00 ) ) {
// Table Fin Condition(2) - fail
                return 1;
            }
            return 0;// Table Fin Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_GET_COUNTRY_INFO.ordinal() ) {// Get Country INFO Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 36 ) {// Get Country INFO Condition(2) - fail
                return 1;
            }
            else {
                return 0;// Get Country INFO Condition(2) - success
            }
        }
        else if( cmd == DcfCommand.DCF_SYNC_COUNTRY.ordinal() ) {// Country Info Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 37 ) {// Country Info Condition(2) - fail
                return 1;
            }
            else {// Country Info Condition(2) - success
                return 0;
            }
        }
        else if( cmd == DcfCommand.DCF_SYNC_COUNTRY_END.ordinal() ) {// Country Fin Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( ( in_buff[0] != 38 ) || ( in_buff[1] != 0x00 ) ) {
// Country Fin Condition(2) - fail
                return 1;
            }
            return 0;// Country Fin Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_SPECTRUM_SCAN_SET.ordinal() ) {// Scan BW Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // Scan setup needs 0x00 in byte 1. The scan-start and scan-transmit replies that
            // follow are checked by echo only.
            if( ( in_buff[0] != 39 ) || ( in_buff[1] != 0x00 ) ) {
// Scan BW Condition(2) - fail
                return 1;
            }
            return 0;// Scan BW Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_SPECTRUM_SCAN_START_GET.ordinal() ) {// Get Scan Info Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 40 ) {// Get Scan Info Condition(2) - fail
                return 1;
            }
            else {
                return 0;// Get Scan Info Condition(2) - success
            }
        }
        else if( cmd == DcfCommand.DCF_SPECTRUM_SCAN_TRANSMIT.ordinal() ) {// Scan Table Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 41 ) {// Scan Table Condition(2) - fail
                return 1;
            }
            else {// Scan Table Condition(2) - success
                return 0;
            }
        }
        else if( cmd == DcfCommand.DCF_SPECTRUM_SCAN_END.ordinal() ) {// Scan Fin Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( ( in_buff[0] != 42 ) || ( in_buff[1] != 0x00 ) ) {
// Scan Fin Condition(2) - fail
                return 1;
            }
            return 0;// Scan Fin Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_SET_LED_TIMEOUT.ordinal() ) {// Led Timeout Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // LED timeout set and get are checked like the other set/get pairs. dispatchCommand
            // sends no frame for either of them.
            if( ( in_buff[0] != 43 ) || ( in_buff[1] != 0x00 ) ) {
// Led Timeout Condition(2) - fail
                return 1;
            }

            return 0;// Set LED Timeout Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_GET_LED_TIMEOUT.ordinal() ) {// Led Timeout Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 44 ) {// Led Timeout Condition(2) - fail
                return 1;
            }
            return 0;// Led Timeout Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_MCU_REBOOT.ordinal() ) {// MCU Reboot Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // The MCU-reboot reply needs code 45 and 0x00, matching the 0x00 that buildMcuReboot
            // puts in byte 1.
            if( ( in_buff[0] != 45 ) || ( in_buff[1] != 0x00 ) ) {
// MCU reboot Condition(2) - fail
                return 1;
            }
            return 0;// MCU reboot Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_SET_MULTILINGO.ordinal() ) {// MULTILINGO Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( ( in_buff[0] != 46 ) || ( in_buff[1] != 0x00 ) ) {
// MULTILINGO Condition(2) - fail
                return 1;
            }
            return 0;// MULTILINGO Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_GET_MULTILINGO.ordinal() ) {// MULTILINGO Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 47 ) {// MULTILINGO Condition(2) - fail
                return 1;
            }
            return 0;// MULTILINGO Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_GET_CUSCODE.ordinal() ) {// Get CUSCODE Condition(1)
            // The customer-code reply is checked by echo only. verifyCustomerCode then reads bytes
            // 1 and 2.
            byte[] in_buff = DataBuffer.getBuffer();
            if( in_buff[0] != 48 ) {// Get CUSCODE Condition(2) - fail
                return 1;
            }
            return 0;// Get CUSCODE Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_SET_CUSCODE_MODULENUM.ordinal() ) {// Set CUSCODE Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( ( in_buff[0] != 49 ) || ( in_buff[1] != 0x00 ) ) {
// Set CUSCODE Fail
                return 1;
            }
            return 0;// Set CUSCODE Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_GET_HW_VER.ordinal() ) {// Get HW Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            // The hardware-version reply is checked by echo only. verifyModel then reads byte 1.
            if( in_buff[0] != 50 ) {// Get HW Condition(2) - fail
                return 1;
            }
            return 0;// Get HW Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_SET_HW_VER.ordinal() ) {// Set HW Condition(1)
            byte[] in_buff = DataBuffer.getBuffer();
            if( ( in_buff[0] != 51 ) || ( in_buff[1] != 0x00 ) ) {// Set HW Fail
                return 1;
            }
            return 0;// Set HW Condition(2) - success
        }
        else if( cmd == DcfCommand.DCF_SEND_RAW_DATA.ordinal() ) {

        }
        // DCF_SEND_RAW_DATA and any id not listed above reach this line, so the reply counts as
        // accepted.
        return 0;
    }

    // IO 頻道的頻率設定
    int setIoFreq(Context context, Bundle map ) {
        // The single-command wrappers below all return 0, 1 or 2 from sendCommandAndWait. For this
        // one the map must hold "channel_in", "channel_out", "port", "index" and "type", which
        // dispatchCommand reads.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SET_IO_FREQ.ordinal(), map );
        return retval;
    }

    int setChPowerLevel(Context context, Bundle map ) {
        // The map's "sk_progress" value is sent as one byte. Only its low 8 bits reach the device,
        // so 260 is sent as 4.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SET_CH_POWER_LEVEL.ordinal(), map );
        return retval;
    }

    int setSlope(Context context, Bundle map ) {
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SET_SLOPE.ordinal(), map );
        return retval;
    }

    int getChPower(Context context, Bundle map ) {
        // The map needs "index". The power value stays in DataBuffer for the caller to read after
        // a 0 return.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_GET_CH_POWER.ordinal(), map );
        return retval;
    }

    int setAmp(Context context, Bundle map ) {
        // The map needs "sw_select" (the port) and "sw_toggle" (on or off).
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SET_AMP.ordinal(), map );
        return retval;
    }

    int setAntPower(Context context, Bundle map ) {
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SET_ANTPOWER.ordinal(), map );
        return retval;
    }

    int resetDevice(Context context, Bundle map ) {
        // The map is not read for reset, so null is accepted.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_RESET.ordinal(), map );
        return retval;
    }

    int untune(Context context, Bundle map ) {
        int retval = sendCommandAndWait(context, DcfCommand.DCF_UNTUNE.ordinal(), map );
        return retval;
    }

    int swuInit(Context context, Bundle map ) {
        // The map must carry every SWU_INIT key read in dispatchCommand. Bundle.getInt returns 0
        // for any key that is missing.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SWU_INIT.ordinal(), map );
        return retval;
    }

    int transmitSwu(Context context, Bundle map ) {
        // The frame for this command is taken from DataBuffer.getDynamicBuffer(), not from the
        // map, so the caller must fill that buffer first. The wait for this command is 10 s
        // instead of 3 s.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SWU_TRANSMIT.ordinal(), map );
        return retval;
    }

    int swuEnd(Context context, Bundle map ) {
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SWU_END.ordinal(), map );
        return retval;
    }

    int mcuReboot(Context context, Bundle map ) {
        // The map is not read. The reboot frame is fixed.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_MCU_REBOOT.ordinal(), map );
        return retval;
    }

    int setCountry(Context context, Bundle map ) {
        // The map needs "sp_select", the country index. selectCountry wraps this call with a local
        // region change and a resync.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SET_COUNTRY.ordinal(), map );
        return retval;
    }

    int sendRawData(Context context, Bundle map ) {
        // The map's "rawData" array is written as it is, and the reply is accepted as soon as
        // readStatus reports one.
        int retval = sendCommandAndWait(context, DcfCommand.DCF_SEND_RAW_DATA.ordinal(), map );
        return retval;
    }

    int syncAll(Context context, Bundle map ) {
        // The full read-back runs in this order: version, countries, tables, the device status
        // record, up to 32 channel records, then the version again. Each call must succeed, or its
        // code is returned at once.
        int retval;
        DeviceController dvcCtrl = new DeviceController();
        // The local channel list, filter table, slots and country names are cleared first, because
        // the sync steps below only append to them.
        dvcCtrl.getChannelManager().init();
        dvcCtrl.getFilterCalc().clearChannels();
        dvcCtrl.getFilterCalc().resetSlots();
        dvcCtrl.getFilterCalc().clearNames();

        retval = sendCommandAndWait(context, DcfCommand.DCF_GET_VERSION.ordinal(), map); // get version
        if (retval != COMMAND_CTRL_OK) {
            return retval;
        }
        // Must follow GET_VERSION directly, because it parses that reply from the buffer.
        retval = readVersionInfo(context);
        if (retval != COMMAND_CTRL_OK)
            return retval;

        // Countries come before tables because syncTables matches the table reply's country name
        // against the names filled in here to pick the region.
        retval = syncCountries(context, map);
        if (retval != COMMAND_CTRL_OK)
            return retval;

        retval = syncTables(context, map);
        if (retval != COMMAND_CTRL_OK)
            return retval;

        // initUsedFlags runs only after syncTables has filled the filter table.
        dvcCtrl.getChannelManager().initUsedFlags(); // after sync tables

        Bundle tempMap = new Bundle();
        // Index 0xff asks the device for its status record (level, slope, amps, filters, antenna
        // power), which parseDeviceStatus reads.
        tempMap.putInt("index", 0xff);
        retval = sendCommandAndWait(context, DcfCommand.DCF_SYNC_DEVICE.ordinal(), tempMap);
        if (retval != COMMAND_CTRL_OK)
            return retval;
        parseDeviceStatus();

        // Channel slots 0 to 31 are requested in order. A mismatched index or an empty (0xff) slot
        // ends the loop early without failing syncAll.
        for (int i = 0; i < 32; i++) {
            tempMap.putInt("index", i);
            retval = sendCommandAndWait(context, DcfCommand.DCF_SYNC_DEVICE.ordinal(), tempMap);
            if (retval != COMMAND_CTRL_OK)
                return retval;

            // A nonzero value here only stops the loop. retval is then overwritten by the
            // GET_VERSION call below, so syncAll can still return 0.
            retval = handleChannelResponse(i);
            if (retval != 0)
                break;
        }

        // The version is read a second time at the end, which also repeats the customer-code and
        // hardware checks.
        retval = sendCommandAndWait(context, DcfCommand.DCF_GET_VERSION.ordinal(), map); // get version
        if (retval != COMMAND_CTRL_OK) {
            return retval;
        }
        retval = readVersionInfo(context);
        if (retval != COMMAND_CTRL_OK)
            return retval;

        return COMMAND_CTRL_OK;
    }

    // writes the locally stored channel, slope, level, amp and antenna power settings to the device
    int writeDeviceSettings(Context context, Bundle map ) {
        // Pushes local state to the device in this order: one SET_IO_FREQ per stored channel, then
        // slope, target level, amps, antenna power, and finally a version read. The method stops
        // at the first failing command.
        int retval;
        DeviceController dvcCtrl = new DeviceController();

        for (int i = 0; i < dvcCtrl.getChannelManager().getChannelCount(); i++) {
            Bundle tempMap = new Bundle();
            // Each channel is sent with its list position as the index. Type 3 is handed to
            // calcDynamicFilter inside dispatchCommand to choose the filter byte.
            tempMap.putInt("channel_in", dvcCtrl.getChannelManager().getInChannel(i));
            tempMap.putInt("channel_out", dvcCtrl.getChannelManager().getOutChannel(i));
            tempMap.putInt("port", dvcCtrl.getChannelManager().getInPort(i));
            tempMap.putInt("index", i);
            tempMap.putInt("type", 3);
            retval = sendCommandAndWait(context, DcfCommand.DCF_SET_IO_FREQ.ordinal(), tempMap);
            if (retval != COMMAND_CTRL_OK)
                return retval;
        }

        Bundle slopeMap = new Bundle();
        // Slope and level both use the "sk_progress" key, which dispatchCommand reads for either
        // command.
        slopeMap.putInt("sk_progress", dvcCtrl.getChannelManager().getSlope());
        retval = sendCommandAndWait(context, DcfCommand.DCF_SET_SLOPE.ordinal(), slopeMap);
        if (retval != COMMAND_CTRL_OK)
            return retval;

        Bundle levelMap = new Bundle();
        levelMap.putInt("sk_progress", dvcCtrl.getChannelManager().getTargetLevel());
        retval = sendCommandAndWait(context, DcfCommand.DCF_SET_CH_POWER_LEVEL.ordinal(), levelMap);
        if (retval != COMMAND_CTRL_OK)
            return retval;

        // Pilot tone 1 adds a switch-on for port number 4, on top of the per-port loop over 0..3
        // below.
        if (dvcCtrl.getChannelManager().getPilotTone() == 1) {
            Bundle ampMap = new Bundle();
            ampMap.putBoolean("sw_toggle", true);
            ampMap.putInt("sw_select", 4);
            retval = sendCommandAndWait(context, DcfCommand.DCF_SET_AMP.ordinal(), ampMap);
            if (retval != COMMAND_CTRL_OK)
                return retval;
        }

        // Only settings equal to 1 are sent, and always with sw_toggle true. Ports whose amp or
        // antenna power is 0 get no command, so this never switches anything off.
        for (int i = 0; i < 4; i++) {
            if (dvcCtrl.getChannelManager().getPortAmp(i) == 1) {
                Bundle ampMap = new Bundle();
                ampMap.putBoolean("sw_toggle", true);
                ampMap.putInt("sw_select", i);
                retval = sendCommandAndWait(context, DcfCommand.DCF_SET_AMP.ordinal(), ampMap);
                if (retval != COMMAND_CTRL_OK)
                    return retval;
            }
            if (dvcCtrl.getChannelManager().getAntPower(i) == 1) {
                Bundle antMap = new Bundle();
                antMap.putBoolean("sw_toggle", true);
                antMap.putInt("sw_select", i);
                retval = sendCommandAndWait(context, DcfCommand.DCF_SET_ANTPOWER.ordinal(), antMap);
                if (retval != COMMAND_CTRL_OK)
                    return retval;
            }
        }

        // As in syncAll, the trailing version read runs readVersionInfo, whose result becomes the
        // result of the whole write.
        retval = sendCommandAndWait(context, DcfCommand.DCF_GET_VERSION.ordinal(), map); // get version
        if (retval != COMMAND_CTRL_OK) {
            return retval;
        }
        return readVersionInfo(context);
    }

    private byte[] buildSyncDevice(int index) {
        // Sync request: code 23, the slot index in byte 1 (0 to 31, or 0xff for the status
        // record), then seven zero bytes.
        byte out_buff[] = new byte[9];
        out_buff[0] = 23;
        out_buff[1] = (byte) (index & 0xff);
        for (int i = 2; i < out_buff.length; i++)
            out_buff[i] = 0;
        return out_buff;
    }

    public byte[] buildChannelSync(int index, int channel_in, int channel_out, int input_port) {
        // Builds a 9-byte channel record with code 23: index, input channel, output channel and
        // input port in bytes 1 to 4, then zeros. Each value is cut to its low 8 bits.
        byte out_buff[] = new byte[9];
        out_buff[0] = 23;
        out_buff[1] = (byte) (0xff & index);
        out_buff[2] = (byte) (0xff & channel_in);
        out_buff[3] = (byte) (0xff & channel_out);
        out_buff[4] = (byte) (0xff & input_port);
        out_buff[5] = 0;
        out_buff[6] = 0;
        out_buff[7] = 0;
        out_buff[8] = 0;
        return out_buff;
    }

    /**
     * Same code 23 as a sync request, with byte 1 fixed at 0xff and the setup fields starting at
     * byte 2.
     */
    public byte[] buildChannelSetup(int level, int slope, int amp, int filter, int ant) {
        // Packs level, slope, amp, filter and antenna into bytes 2 to 6. Each is reduced to its
        // low 8 bits, so 0x1FF becomes 0xff.
        byte out_buff[] = new byte[9];
        out_buff[0] = 23;
        out_buff[1] = (byte) 0xff;
        out_buff[2] = (byte) (0xff & level);
        out_buff[3] = (byte) (0xff & slope);
        out_buff[4] = (byte) (0xff & amp);
        out_buff[5] = (byte) (0xff & filter);
        out_buff[6] = (byte) (0xff & ant);
        out_buff[7] = 0;
        out_buff[8] = 0;
        return out_buff;
    }

    public byte[] buildTableInfoRequest(String countryName) {
        byte[] out_buff = new byte[9];
        // getBytes uses the platform default charset, and the name must give at least three bytes,
        // or name[2] is out of range. Only the first three bytes are sent.
        byte[] name = countryName.getBytes();
        out_buff[0] = 33;
        out_buff[1] = (byte) 0xff;
        out_buff[2] = name[0];
        out_buff[3] = name[1];
        out_buff[4] = name[2];
        out_buff[5] = 0;
        out_buff[6] = 0;
        out_buff[7] = 0;
        out_buff[8] = 0;
        return out_buff;
    }

    private int handleChannelResponse(int index) {
        // Parses one channel record from the SYNC_DEVICE reply for slot `index`. It returns 1 to
        // stop the caller's loop, and 0 after adding the channel to the channel manager.
        byte[] in_buff = DataBuffer.getBuffer();
        byte l_ch_out, l_ch_in, l_port;
        DeviceController dvcCtrl = new DeviceController();

        // The slot in byte 1 must match the one requested. index is 0 to 31 here, so comparing it
        // with the signed byte is exact.
        if (in_buff[1] != index)
            return 1;
        // 0xff in the input or output byte marks an unused slot. It is logged and treated as the
        // end of the channel list.
        if (in_buff[2] == (byte) 0xff || in_buff[3] == (byte) 0xff) {
            l_ch_in = in_buff[2];
            l_ch_out = in_buff[3];
            l_port = in_buff[4];
            Log.i(TAG, "0xff : l_ch_in = " + l_ch_in + ",l_ch_out = " + l_ch_out);
            return 1;
        }
        l_ch_in = in_buff[2];
        l_ch_out = in_buff[3];
        l_port = in_buff[4];
        Log.i(TAG, "l_ch_in = " + l_ch_in + ",l_ch_out = " + l_ch_out + ",ch_table.getChannelName(l_ch_in) = "
                + dvcCtrl.getFilterCalc().getChannelLabel(l_ch_in) + ",ch_table.getChannelName(l_ch_out) = " + dvcCtrl.getFilterCalc().getChannelLabel(l_ch_out));

        // The raw channel bytes are turned into filter-table positions with indexOfChannel before
        // they are stored, so the table must already be synced.
        dvcCtrl.getChannelManager().addChannel(l_port, dvcCtrl.getFilterCalc().indexOfChannel(l_ch_in), dvcCtrl.getFilterCalc().indexOfChannel(l_ch_out));
        return 0;
    }

    /**
     * Reads the 0xff status record. Bytes 2 and 3 are widened without masking, so codes of 0x80
     * and above reach setTargetLevelAndSlope as negative ints.
     */
    private void parseDeviceStatus() {
        // Reads the reply to the index-0xff SYNC_DEVICE request. The whole block is skipped if
        // byte 1 is not 0xff, which leaves the earlier local values in place.
        byte[] in_buff = DataBuffer.getBuffer();
        DeviceController dvcCtrl = new DeviceController();

        if (in_buff[1] == (byte) 0xff) {

            int level = in_buff[2];
            int slope = in_buff[3];
            dvcCtrl.getChannelManager().setTargetLevelAndSlope(level, slope);

            // Amp flags use bits 7 to 4 of byte 4 in reverse port order: 0x80 is port 3 and 0x10
            // is port 0. For example, 0x88 turns on port 3's amp and, through bit 3 below, the
            // pilot tone.
            for (int i = 0; i < 4; i++) {
                if ((((0x80 >> i) & in_buff[4]) != 0)) {
                    dvcCtrl.getChannelManager().setPortAmp(3 - i, 1);
                } else {
                    dvcCtrl.getChannelManager().setPortAmp(3 - i, 0);
                }
            }

            // Bit 3 of the same byte 4 is the pilot tone.
            if ((in_buff[4] & 0x08) != 0) {
                dvcCtrl.getChannelManager().setPilotTone(1);
            } else {
                dvcCtrl.getChannelManager().setPilotTone(0);
            }

            // if_second_amp_flag
            for (int i = 0; i < 4; i++) {
                // Byte 5 holds a 2-bit filter value per port, with port 0 in bits 7-6 and port 3
                // in bits 1-0. For 0xE4 (11 10 01 00) the ports get 3, 2, 1 and 0. The 0x03 mask
                // drops the sign extension of negative bytes.
                int l_port_select = (3 - i) * 2;
                int l_port_value = (in_buff[5] >> l_port_select) & 0x03;
                dvcCtrl.getChannelManager().setPortFilter(i, l_port_value);
            }

            // Antenna power in byte 6 uses the forward order: 0x80 is port 0 and 0x10 is port 3.
            // This is the opposite of the amp bits in byte 4.
            for (int i = 0; i < 4; i++) {
                int port_status = 0x80 >> i;
                if ((in_buff[6] & port_status) != 0) {
                    dvcCtrl.getChannelManager().setAntPower(i, 1);
                } else {
                    dvcCtrl.getChannelManager().setAntPower(i, 0);
                }
            }
        }
    }

    private byte[] buildSyncTable(int index) {
        // Table-entry request: code 34, the entry index, then eight 0xff bytes filled by copying
        // each byte from the one before it.
        byte out_buff[] = new byte[10];
        out_buff[0] = 34;
        out_buff[1] = (byte) (index & 0x000000ff);
        out_buff[2] = (byte) (0xff);
        out_buff[3] = out_buff[2];
        out_buff[4] = out_buff[3];
        out_buff[5] = out_buff[4];
        out_buff[6] = out_buff[5];
        out_buff[7] = out_buff[6];
        out_buff[8] = out_buff[7];
        out_buff[9] = out_buff[8];
        return out_buff;
    }

    private byte[] buildSyncTableEnd() {
        // Fixed frames: table end is 35 followed by two 0xff. Table info below is 33 followed by
        // five 0xff.
        byte[] out_buff = new byte[3];
        out_buff[0] = 35;
        out_buff[1] = (byte) 0xff;
        out_buff[2] = (byte) 0xff;
        return out_buff;
    }

    private byte[] buildGetTableInfo() {
        byte[] out_buff = new byte[6];
        out_buff[0] = 33;
        out_buff[1] = (byte) 0xff;
        out_buff[2] = out_buff[1];
        out_buff[3] = out_buff[2];
        out_buff[4] = out_buff[3];
        out_buff[5] = out_buff[4];
        return out_buff;
    }

    private int syncTables(Context context, Bundle map ) {
        // Fetches the filter table: the entry count and the current country code, then each entry
        // in order. It then assigns slots, closes the sequence and sets the region from the
        // country name. The FilterCalc channel list must be empty on entry, because placeholders
        // are appended below.
        int retval;
        byte[] in_buff;
        byte[] country_name_array = new byte[3];
        String country_name = "";
        DeviceController dvcCtrl = new DeviceController();

        // GET_TABLE_INFO reads nothing from the map, so null is passed.
        retval = sendCommandAndWait(context, DcfCommand.DCF_GET_TABLE_INFO.ordinal(), null);

        if (retval != COMMAND_CTRL_OK)
            return retval;
        in_buff = DataBuffer.getBuffer();

        // Byte 1 is read as unsigned, 0 to 255. More than 75 entries is refused with
        // STATUS_DATA_ERROR before anything is added.
        int max_index = in_buff[1] & 0x000000ff; // table number
        if (max_index > 75) {
            return STATUS_DATA_ERROR;
        }


        // 3 characters for country name
        for (int i = 0; i < 3; i++)
            country_name_array[i] = in_buff[(i + 2)];
        // Bytes 2 to 4 of the info reply are the current country's 3-byte name. UTF-8 is a charset
        // every Java platform must support, so the catch is not reached in practice.
        try {
            country_name = new String(country_name_array, "UTF-8");
            Log.i(TAG, "country_name = " + country_name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // One empty entry is added per index so that updateChannel(i, ...) below has a position to
        // overwrite.
        for (int i = 0; i < max_index; i++) {
            dvcCtrl.getFilterCalc().addChannel(0,0,"");
        }
        // i only advances on a matching reply. testCount is never reset, so 10 mismatched replies
        // across the whole table, not per entry, end with STATUS_DATA_ERROR.
        int i = 0; // _index
        int testCount = 0; // _test_count
        while (i < max_index) {
            Bundle tempMap = new Bundle();
            tempMap.putInt("index", i);
            retval = sendCommandAndWait(context, DcfCommand.DCF_SYNC_TABLE.ordinal(), tempMap);
            if (retval != COMMAND_CTRL_OK) {
                return retval;
            }
            in_buff = DataBuffer.getBuffer();
            // A reply for another index causes the same index to be requested again.
            if ((in_buff[1] & 0x000000ff) != i) {
                Log.e(TAG, "DCF_EVENT_SYNC_TABLE:ERROR:index " + i + ", but " + (in_buff[1] & 0x000000ff));
                if (++testCount >= 10) {
                    return STATUS_DATA_ERROR;
                }
                continue;
            }
            // table_name
            byte[] table_name_array = new byte[3];
            for (int j = 0; j < 3; j++)
                table_name_array[j] = in_buff[(j + 2)];

            String table_name = "";
            try {
                table_name = new String(table_name_array, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // count frequency (three bytes, big-endian)
            int f = (in_buff[5] & 0x000000ff) << 16;
            // The frequency is bytes 5 to 7 in big-endian order. For example, 0x01 0x86 0xA0 gives
            // 65536 + 34304 + 160 = 100000.
            f = f + ((in_buff[6] & 0x000000ff) << 8);
            f = f + ((in_buff[7] & 0x000000ff) << 0);
            // input frequency
            int input_index = in_buff[8] & 0x000000ff; // input number (index)

            // The entry at position i gets its input index from byte 8, the 3-byte name from bytes
            // 2 to 4, i as its slot, and the frequency.
            dvcCtrl.getFilterCalc().updateChannel(i,input_index,table_name,i,f);

            i++;

        }
        // end sync table
        dvcCtrl.getFilterCalc().assignSlots();

        // assignSlots runs once, after every entry is filled and before the end frame is sent.
        retval = sendCommandAndWait(context, DcfCommand.DCF_SYNC_TABLE_END.ordinal(), map);
        if (retval != COMMAND_CTRL_OK) {
            return retval;
        }

        // If no synced country matches the name, the region is left unchanged. If several match, the
        // last one wins because the loop does not stop.
        String[] countryNames = dvcCtrl.getFilterCalc().getNames();
        // Compares with the name from the info reply. An empty names list leaves the region as it
        // was.
        for (int k = 0; k < countryNames.length; k++) {
            if (countryNames[k].equals(country_name) == false)
                continue;
            Log.i(TAG, "[country_name, index] = [" + country_name + "," + k + "]");
            ChannelManager.setRegion(k);
        }

        return retval;
    }

    private byte[] buildSyncCountry(int index) {
        // Country request: code 37, the starting index in byte 1, then nine 0xff bytes, 11 in
        // total.
        byte out_buff[] = new byte[11];
        out_buff[0] = 37;
        out_buff[1] = (byte) (index & 0x000000ff);
        for (int i = 2; i < out_buff.length; i++) {
            out_buff[i] = (byte) (0xff);
        }
        return out_buff;
    }

    private byte[] buildSyncCountryEnd() {
        byte[] out_buff = new byte[3];
        out_buff[0] = 38;
        out_buff[1] = (byte) 0xff;
        out_buff[2] = (byte) 0xff;
        return out_buff;
    }

    private byte[] buildGetCountryInfo() {
        // Fixed frames: country info is 36 followed by two 0xff, and country end is 38 followed by
        // two 0xff.
        byte[] out_buff = new byte[3];
        out_buff[0] = 36;
        out_buff[1] = (byte) 0xff;
        out_buff[2] = (byte) 0xff;
        return out_buff;
    }

    private int syncCountries(Context context, Bundle map ) {
        // Fetches the country name list: a count, then names in groups of up to three per reply,
        // then the end frame. The FilterCalc names list must be empty on entry, because one
        // placeholder per country is appended.
        int retval;
        byte[] in_buff;
        DeviceController dvcCtrl = new DeviceController();

        retval = sendCommandAndWait(context, DcfCommand.DCF_GET_COUNTRY_INFO.ordinal(), map);

        if (retval != COMMAND_CTRL_OK)
            return retval;
        in_buff = DataBuffer.getBuffer();

        // More than 30 countries is refused with STATUS_DATA_ERROR before any placeholder is
        // added.
        int max_index = in_buff[1] & 0x000000ff;
        if (max_index > 30) {
            return STATUS_DATA_ERROR;
        }

        // create table for confirm data
        for (int i = 0; i < max_index; i++) {
            dvcCtrl.getFilterCalc().addName("");
        }

        // request event
        int testCount = 0; // _test_count
        // Each request asks for the names starting at i, and i advances by 3 only when the reply's
        // index matches. As in syncTables, 10 mismatches in total end the sync.
        for (int i = 0; i < max_index; ) {
            Bundle tempMap = new Bundle();
            tempMap.putInt("index", i);
            retval = sendCommandAndWait(context, DcfCommand.DCF_SYNC_COUNTRY.ordinal(), tempMap);
            if (retval != COMMAND_CTRL_OK)
                return retval;
            in_buff = DataBuffer.getBuffer();
            int event_index = in_buff[1] & 0x000000ff; // should be equal to i
            if (event_index != i) {
                Log.e(TAG, "DCF_EVENT_SYNC_COUNTRY:ERROR:index " + i + ", but " + event_index);
                if (++testCount >= 10) {
                    return STATUS_DATA_ERROR;
                }
                continue;
            }

            // receiving: up to 3 country names per response
            String country_name = "";
            // A reply holds up to three names at bytes 2-4, 5-7 and 8-10. With 7 countries the
            // requests are for 0, 3 and 6, and the last reply is read only for j = 0, because 6 +
            // 1 is not less than 7.
            for (int j = 0; j < 3 && (event_index + j) < max_index; j++) {
                // country_name
                byte[] country_name_array = new byte[3];
                for (int k = 0; k < 3; k++)
                    country_name_array[k] = in_buff[(j * 3) + (k + 2)];

                try {
                    country_name = new String(country_name_array, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                dvcCtrl.getFilterCalc().setCountryName(country_name, event_index + j);
            }
            // The step of 3 matches the three names read from each reply.
            i += 3;
        } // end for(i < max_index)
        // end sync state

        retval = sendCommandAndWait(context, DcfCommand.DCF_SYNC_COUNTRY_END.ordinal(), map);
        // The end frame's result becomes the method's result. A null map is accepted, because
        // dispatchCommand does not read it for this command.
        return retval;
    }

    private byte[] buildGetVersion() {
        // Version request: code 28 followed by eight zero bytes.
        byte[] out_buff = new byte[9];
        out_buff[0] = 28;
        for (int i = 1; i < 9; i++) {
            out_buff[i] = 0;
        }
        return out_buff;
    }

    private int verifyCustomerCode() {
        // Checks the GET_CUSCODE reply: byte 1 is the customer code and byte 2 a version, both
        // unsigned. It returns 5 (STATUS_CUSTOMER_ERROR_OUTPUT) when
        // DeviceController.matchesCustomerCode rejects them.
        byte[] in_buff = DataBuffer.getBuffer();
        DeviceController dvcCtrl = new DeviceController();
        int cusCode = in_buff[1] & 0x000000FF;
        int version = in_buff[2] & 0x000000FF;

        if( !dvcCtrl.matchesCustomerCode(cusCode, version) )
            return STATUS_CUSTOMER_ERROR_OUTPUT;

        return STATUS_SUCCESS;
    }

    private int verifyModel() {
        // Byte 1 of the GET_HW_VER reply is the model passed to recordModel.
        byte[] in_buff = DataBuffer.getBuffer();
        DeviceController dvcCtrl = new DeviceController();
        int model = in_buff[1] & 0x000000FF;

        // Returns 5 when DeviceController.recordModel returns false, and 0 otherwise.
        if( !dvcCtrl.recordModel(model) )
            return STATUS_CUSTOMER_ERROR_OUTPUT;

        return STATUS_SUCCESS;
    }

    private int readVersionInfo(Context context) {
        // Parses the GET_VERSION reply, then may send GET_CUSCODE and always sends GET_HW_VER.
        // Every field it needs is read into locals first, because those later replies arrive in
        // the same buffer.
        int retval;
        byte[] in_buff = DataBuffer.getBuffer();
        DeviceController dvcCtrl = new DeviceController();
        StringBuilder dcfVersion = new StringBuilder();
        StringBuilder mcuVersion = new StringBuilder();
        // Byte 4 is the hardware info and byte 5 the model number, both read as unsigned.
        int hwInfo = in_buff[4] & 0xff;
        int modelNumber = in_buff[5] & 0xff;
        // The DCF version is bytes 1 to 3 and the MCU version is bytes 6 to 8. Each byte is
        // written in signed decimal, so 0x02 0x01 0x05 gives "2.1.5".
        dcfVersion.append(in_buff[1]).append('.').append(in_buff[2]).append('.').append(in_buff[3]);
        mcuVersion.append(in_buff[6]).append('.').append(in_buff[7]).append('.').append(in_buff[8]);

        // The mode is set only when both major versions are at least 2. For example, DCF 2.1 with
        // MCU 2.1 gives mode 1 and a customer-code check, and DCF 2.0 with MCU 2.1 gives mode 0.
        // With a major version below 2, or a byte of 0x80 or more (read as negative), the mode is
        // not changed.
        if( in_buff[1] >= 2 && in_buff[6] >= 2 ) {

            if (in_buff[2] >= 1 && in_buff[7] >= 1) {
                dvcCtrl.setDeviceMode(1);// E mode

                // Only mode 1 asks for and checks the customer code. A mismatch ends the method
                // before the hardware query and before setDeviceInfo.
                retval = sendCommandAndWait(context, DcfCommand.DCF_GET_CUSCODE.ordinal(), null);

                if (retval != COMMAND_CTRL_OK)
                    return retval;

                retval = verifyCustomerCode();

                if( retval != COMMAND_CTRL_OK ) {
                    return retval;
                }
            } else {
                dvcCtrl.setDeviceMode(0);// B mode
            }
        }

        // The hardware-version check runs in every mode. Device info is stored only when this
        // check and verifyModel both pass.
        retval = sendCommandAndWait(context, DcfCommand.DCF_GET_HW_VER.ordinal(), null);
        if( retval != COMMAND_CTRL_OK ) {
            return retval;
        }

        retval = verifyModel();

        if( retval != COMMAND_CTRL_OK ) {
            return retval;
        }

        dvcCtrl.getChannelManager().setDeviceInfo(String.valueOf(hwInfo), String.valueOf(modelNumber), dcfVersion.toString(), mcuVersion.toString());
        return retval;
    }

    /**
     * Looks up the index of country_name among the synced names, sets the region locally, writes it
     * to the device as sp_select, and then reloads the tables. sp_select is added to the caller's
     * map. A missing name key yields null, which matches nothing and returns STATUS_WRITE_ERROR
     * (4).
     */
    int selectCountry(Context context, Bundle map ) {
        int retval;
        String _country_name = map.getString("country_name");
        DeviceController dvcCtrl = new DeviceController();
        String[] countryNames = dvcCtrl.getFilterCalc().getNames();
        // Unlike syncTables, this returns inside the loop, so the first matching name is the one
        // used.
        for (int i = 0; i < countryNames.length; i++) {
            if (countryNames[i].equals(_country_name) == false)
                continue;
            Log.d(TAG, "[country_name, index] = [" + _country_name + "," + i + "]");
            ChannelManager.setRegion(i);
            map.putInt("sp_select", i);

            retval = sendCommandAndWait(context, DcfCommand.DCF_SET_COUNTRY.ordinal(), map);
            if (retval != COMMAND_CTRL_OK) {
                return retval;
            }

            // Waits 6 seconds after the device accepts the new country, before the lists are
            // requested again.
            try {
                Thread.sleep(6000); // wait 6 sec
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Countries are cleared and fetched again before the tables, as in syncAll.
            dvcCtrl.getFilterCalc().clearChannels();
            // Both lists are emptied here because syncCountries and syncTables only append
            // placeholders. Slots are not reset here, unlike in syncAll.
            dvcCtrl.getFilterCalc().clearNames();
            retval = syncCountries(context, null);
            if (retval != COMMAND_CTRL_OK) {
                return retval;
            }
            retval = syncTables(context, null);
            if (retval != COMMAND_CTRL_OK) {
                return retval;
            }
            return retval;
        }
        return STATUS_WRITE_ERROR;
    }

    private byte[] buildSetCountryIndex(int sp_select) {
        // Set-country frame: code 29 followed by the index byte.
        byte out_buff[] = new byte[2];
        out_buff[0] = 29;
        out_buff[1] = (byte) (sp_select & 0x000000ff);
        return out_buff;
    }

    private byte[] buildSetAntPower(int sw_select, boolean sw_toggle) {
        // Antenna-power frame: code 30, the port, then 1 for on or 0 for off. buildSetAmp below
        // uses the same layout with code 19.
        byte out_buff[] = new byte[3];

        out_buff[0] = 30;
        out_buff[1] = (byte) (sw_select & 0x000000ff); // port number
        if (sw_toggle) {
            out_buff[2] = 1;
        } else {
            out_buff[2] = 0;
        }
        return out_buff;
    }

    private byte[] buildGetChPower(int index) {
        // Channel-power request: code 18 followed by the index byte.
        byte out_buff[] = new byte[2];
        out_buff[0] = 18;
        out_buff[1] = (byte) (index & 0x000000ff);
        return out_buff;
    }

    /**
     * Byte order is index, in, out, port, filter.
     */
    private byte[] buildSetIoFreq(int index, int channel_in, int channel_out, int port, int filter_type) {

        // Code 15, then five fields, each masked to one byte.
        byte out_buff[] = new byte[6];

        out_buff[0] = 15;
        out_buff[1] = (byte) (index & 0x000000ff);
        out_buff[2] = (byte) (channel_in & 0x000000ff);
        out_buff[3] = (byte) (channel_out & 0x000000ff);
        out_buff[4] = (byte) (port & 0x000000ff);
        out_buff[5] = (byte) (filter_type & 0x000000ff);

        return out_buff;
    }

    private byte[] buildSetSlope(int progress) {
        // Slope (17) and level (16) frames carry only the low byte of the progress value.
        byte out_buff[] = new byte[2];
        out_buff[0] = 17;
        out_buff[1] = (byte) (progress & 0x000000ff);
        return out_buff;
    }

    private byte[] buildSetChPowerLevel(int progress) {
        byte out_buff[] = new byte[2];
        out_buff[0] = 16;
        out_buff[1] = (byte) (progress & 0x000000ff);
        return out_buff;
    }

    private byte[] buildUntune(int index) {
        // Untune frame: code 21 followed by the channel index.
        byte out_buff[] = new byte[2];
        out_buff[0] = 21;
        out_buff[1] = (byte) (index & 0x000000ff);
        return out_buff;
    }

    private byte[] buildSetAmp(int sw_select, boolean sw_toggle) {
        byte out_buff[] = new byte[3];
        out_buff[0] = 19;
        out_buff[1] = (byte) (sw_select & 0x000000ff); // port number
        if (sw_toggle) {
            out_buff[2] = 1;
        } else {
            out_buff[2] = 0;
        }
        return out_buff;
    }

    private byte[] buildSwuInit(int sw_major, int sw_minor, int sw_minor_ver2, int dataLen1, int dataLen2, int dataLen3, int customercode, int model_name, int release_flag, int crc8) {

        // SWU_INIT frame: code 24, three version bytes, three data-length bytes, customer code,
        // model, release flag and a CRC byte, 11 bytes in total. Each value is cut to 8 bits. The
        // caller supplies the CRC, and it is not computed here.
        byte out_buff[] = new byte[11];
        out_buff[0] = 24;
        out_buff[1] = (byte) (sw_major & 0x000000ff);
        out_buff[2] = (byte) (sw_minor & 0x000000ff);
        out_buff[3] = (byte) (sw_minor_ver2 & 0x000000ff);
        out_buff[4] = (byte) (dataLen1 & 0x000000ff);
        out_buff[5] = (byte) (dataLen2 & 0x000000ff);
        out_buff[6] = (byte) (dataLen3 & 0x000000ff);
        out_buff[7] = (byte) (customercode & 0x000000ff);
        out_buff[8] = (byte) (model_name & 0x000000ff);
        out_buff[9] = (byte) (release_flag & 0x000000ff);
        out_buff[10] = (byte) (crc8 & 0x000000ff);

        return out_buff;
    }

    private byte[] buildSetMultilingo(int index) {
        // Language set (46) carries an index byte. Language get (47) sends 0xff.
        byte out_buff[] = new byte[2];
        out_buff[0] = 46;
        out_buff[1] = (byte) (index & 0x000000ff);
        return out_buff;
    }

    private byte[] buildGetMultilingo() {
        byte out_buff[] = new byte[2];
        out_buff[0] = 47;
        out_buff[1] = (byte) (0xff);
        return out_buff;
    }

    private byte[] buildGetCuscode() {
        // Customer-code request: code 48 followed by two 0xff.
        byte out_buff[] = new byte[3];
        out_buff[0] = 48;
        out_buff[1] = (byte) (0xff);
        out_buff[2] = (byte) (0xff);
        return out_buff;
    }

    private byte[] buildSetCuscodeModuleNum(int customercode, int modulenum) {
        // Code 49, then the customer code and module number, each masked to one byte.
        byte out_buff[] = new byte[3];
        out_buff[0] = 49;
        out_buff[1] = (byte) (customercode & 0x000000ff);
        out_buff[2] = (byte) (modulenum & 0x000000ff);
        return out_buff;
    }

    private byte[] buildGetHwVer() {
        // Hardware-version get is 50 followed by 0xff. Set is 51 followed by the module number.
        byte out_buff[] = new byte[2];
        out_buff[0] = 50;
        out_buff[1] = (byte) (0xff);
        return out_buff;
    }

    private byte[] buildSetHwVer(int modulenum) {
        byte out_buff[] = new byte[2];
        out_buff[0] = 51;
        out_buff[1] = (byte) (modulenum & 0x000000ff);
        return out_buff;
    }

    private byte[] buildSpectrumScanSet(int channel_start, int channel_end, int channel_sample_num, int port) {
        // Start and end are sent as 24-bit big-endian values and the sample count as 16 bits. For
        // example, start 100000 (0x0186A0) becomes 0x01 0x86 0xA0. Higher bits are dropped.
        byte out_buff[] = new byte[10];
        out_buff[0] = 39;
        out_buff[1] = (byte) ((channel_start >> 16) & 0xff);
        out_buff[2] = (byte) ((channel_start >> 8) & 0xff);
        out_buff[3] = (byte) ((channel_start) & 0xff);
        out_buff[4] = (byte) ((channel_end >> 16) & 0xff);
        out_buff[5] = (byte) ((channel_end >> 8) & 0xff);
        out_buff[6] = (byte) ((channel_end) & 0xff);
        out_buff[7] = (byte) ((channel_sample_num >> 8) & 0xff);
        out_buff[8] = (byte) ((channel_sample_num) & 0xff);
        out_buff[9] = (byte) ((port) & 0xff);
        return out_buff;
    }

    private byte[] buildSpectrumScanStart(int port) {
        // Scan start: code 40, the port, and two 0xff bytes.
        byte out_buff[] = new byte[4];
        out_buff[0] = 40;
        out_buff[1] = (byte) (port & 0x000000ff);
        out_buff[2] = (byte) 0xff;
        out_buff[3] = (byte) 0xff;
        return out_buff;
    }

    private byte[] buildSpectrumScanTransmit(int index) {
        // Scan-data request: code 41, the block index, and four 0xff bytes. Scan end below is 42
        // followed by 0xff.
        byte out_buff[] = new byte[6];
        out_buff[0] = 41;
        out_buff[1] = (byte) ((index) & 0xff);
        out_buff[2] = (byte) 0xff;
        out_buff[3] = (byte) 0xff;
        out_buff[4] = (byte) 0xff;
        out_buff[5] = (byte) 0xff;
        return out_buff;
    }

    private byte[] buildSpectrumScanEnd() {
        byte[] out_buff = new byte[2];
        out_buff[0] = 42;
        out_buff[1] = (byte) 0xff;
        return out_buff;
    }

    private byte[] buildSwuEnd() {
        // SWU end is 26 followed by 0. Reset (20) and Save (22) below are single-byte frames.
        byte[] out_buff = new byte[2];
        out_buff[0] = 26;
        out_buff[1] = (byte) (0x00 & 0xff);
        return out_buff;
    }

    private byte[] buildReset() {
        byte[] out_buff = new byte[1];
        out_buff[0] = 20;
        return out_buff;
    }

    private byte[] buildMcuReboot() {
        // MCU reboot is 45, 0x00, 0xff. Check-connect below is 27 followed by 0x00.
        byte[] out_buff = new byte[3];
        out_buff[0] = 45;
        out_buff[1] = (byte) 0x00;
        out_buff[2] = (byte) 0xff;
        return out_buff;
    }

    private byte[] buildSave() {
        byte[] out_buff = new byte[1];
        out_buff[0] = 22;
        return out_buff;
    }

    private byte[] buildCheckConnect() {
        byte[] out_buff = new byte[2];
        out_buff[0] = 27;
        out_buff[1] = (byte) 0x00;
        return out_buff;
    }

    int sendCommandAndWait(Context context, int cmd, Bundle map) {
        // Sends one command and waits for its reply. It returns 0 for an accepted reply, 2 for a
        // timeout or a rejected reply, and 1 if DeviceController.isActive turns false before
        // either of those.
        int retval;
        long prevTime = System.currentTimeMillis();
        // The timeout is counted from the moment the frame is written. The value here is replaced
        // in state 0 before it is used.
        long timeOut = 3000;
        DeviceController dvcCtrl = new DeviceController();

        // State 0 sends the frame once. State 1 polls for the reply every 10 ms.
        int _state = 0;

        // isActive is checked before each pass, so a lost connection ends the wait within one
        // poll.
        while (dvcCtrl.isActive()) {
            if (_state == 1) {
                // waiting for feedback
                long runTime = System.currentTimeMillis() - prevTime;
                if (runTime > timeOut) {
                    // time out
                    Log.e(TAG, "command_ctrl time out ");
                    retval = COMMAND_CTRL_TIMEOUT;
                    return retval;
                } // else, time is not out
                // Any result other than 0 from readStatus means no reply yet, and polling goes on
                // until the time runs out.
                retval = dvcCtrl.readStatus(context);
                if (retval == COMMAND_CTRL_OK) {
                    // checkReply runs checkResponse on the reply now held in DataBuffer.
                    retval = checkReply(context, cmd);
                    if (retval == COMMAND_CTRL_OK) {
                        retval = COMMAND_CTRL_OK;
                        return retval; // success leave
                    }
                    // A rejected reply is reported as COMMAND_CTRL_TIMEOUT (2). Callers cannot
                    // tell it from a real timeout.
                    retval = COMMAND_CTRL_TIMEOUT; // notifies retval fail
                    return retval;
                }

                try {
                    // The 10 ms pause limits how often readStatus is polled. An interrupt is
                    // logged and polling goes on.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } else if (_state == 0) {
                if (cmd == DeviceCommand.DcfCommand.DCF_SWU_TRANSMIT.ordinal()) {
                    // An SWU data block gets 10 s. Every other command gets 3 s.
                    timeOut = 10000; // 10 sec for each count
                } else
                    timeOut = 3000;
                prevTime = System.currentTimeMillis();
                // The state switches only after the write, so the frame is sent exactly once per
                // call.
                dispatchCommand(context, cmd, map);
                _state = 1;
            }

        }

        Log.e(TAG, "COMMAND_CTRL_DISCONNECT");
        retval = COMMAND_CTRL_DISCONNECT;
        return retval;
    }

    void dispatchCommand(Context context, int cmd, Bundle map) {
        // Builds the frame for `cmd` from the map keys and writes it with
        // DeviceController.writeData. Ids with no frame return without writing anything. The
        // commands that read the map need it to be non-null.
        byte[] out_buff = null;
        DeviceController dvcCtrl = new DeviceController();

        if (cmd == DeviceCommand.DcfCommand.DCF_SET_IO_FREQ.ordinal()) {
            // IO frequency
            int channel_out = map.getInt("channel_out");
            int channel_in = map.getInt("channel_in");
            int port = map.getInt("port");
            int index = map.getInt("index");
            int type = map.getInt("type");
            // The filter byte is not taken from the map. It comes from calcDynamicFilter using the
            // input channel, the port and the "type" value.
            int filter_select = dvcCtrl.getChannelManager().calcDynamicFilter(channel_in, port, type);
            out_buff = buildSetIoFreq(index, channel_in, channel_out, port, filter_select);

        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_CH_POWER_LEVEL.ordinal()) {
            // out channel power level
            int progress = map.getInt("sk_progress");
            out_buff = buildSetChPowerLevel(progress);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_SLOPE.ordinal()) {
            // slope
            int progress = map.getInt("sk_progress");
            out_buff = buildSetSlope(progress);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_GET_CH_POWER.ordinal()) {
            // out channel power
            int index = map.getInt("index");
            out_buff = buildGetChPower(index);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_AMP.ordinal()) {
            // AMP switch
            int sw_select = map.getInt("sw_select"); // for port selection
            boolean sw_toggle = map.getBoolean("sw_toggle");
            out_buff = buildSetAmp(sw_select, sw_toggle);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_RESET.ordinal()) {
            // reset
            out_buff = buildReset();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_UNTUNE.ordinal()) {
            // untune
            int index = map.getInt("index");
            out_buff = buildUntune(index);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SAVE.ordinal()) {
            // save
            out_buff = buildSave();
        }else if (cmd == DeviceCommand.DcfCommand.DCF_SYNC_DEVICE.ordinal()) {
            // sync device
            int index = map.getInt("index");
            out_buff = buildSyncDevice(index);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SWU_INIT.ordinal()) {
            // SWU initial  
            int sw_major = map.getInt("sw_major"); // for SWU major version
            int sw_minor = map.getInt("sw_minor"); //for SWU Minor Version 2
            int sw_minor_ver2 = map.getInt("sw_minor2");
            int dataLen1 = map.getInt("sw_dataLen1"); // for SWU dataLen 00~FF
            int dataLen2 = map.getInt("sw_dataLen2");
            int dataLen3 = map.getInt("sw_dataLen3");
            int customercode = map.getInt("custCode");
            int model_name = map.getInt("model_num");
            int release_flag = map.getInt("update_flag");
            int crc8 = map.getInt("crc8");

            // Each SWU parameter is a separate int key, and every one is cut to 8 bits by
            // buildSwuInit.
            out_buff = buildSwuInit(sw_major, sw_minor, sw_minor_ver2, dataLen1, dataLen2, dataLen3, customercode, model_name, release_flag, crc8);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SWU_TRANSMIT.ordinal()) {
            // SWU transmit
            out_buff = DataBuffer.getDynamicBuffer();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SWU_END.ordinal()) {
            // SWU end
            out_buff = buildSwuEnd();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_CHECK_CONNECT.ordinal()) {
            // check connect
            out_buff = buildCheckConnect();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_GET_VERSION.ordinal()) {
            out_buff = buildGetVersion();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_COUNTRY.ordinal()) {
            // set country
            int sp_select = map.getInt("sp_select");
            out_buff = buildSetCountryIndex(sp_select);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_ANTPOWER.ordinal()) {
            // antenna power switch
            int sw_select = map.getInt("sw_select"); // for port selection
            boolean sw_toggle = map.getBoolean("sw_toggle");
            out_buff = buildSetAntPower(sw_select, sw_toggle);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_PASSWORD.ordinal()) {
            // Password and Bluetooth status return here without writing. The LED timeout commands
            // below do the same.
            return;
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_BTSTATUS.ordinal()) {
            return;
        } else if (cmd == DeviceCommand.DcfCommand.DCF_GET_TABLE_INFO.ordinal()) {
            // get table info
            out_buff = buildGetTableInfo();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SYNC_TABLE.ordinal()) {
            // sync table event
            int index = map.getInt("index");
            out_buff = buildSyncTable(index);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SYNC_TABLE_END.ordinal()) {
            // sync table finished
            out_buff = buildSyncTableEnd();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_GET_COUNTRY_INFO.ordinal()) {
            out_buff = buildGetCountryInfo();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SYNC_COUNTRY.ordinal()) {
            // sync country event
            int index = map.getInt("index");
            out_buff = buildSyncCountry(index);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SYNC_COUNTRY_END.ordinal()) {
            // sync country finished
            out_buff = buildSyncCountryEnd();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SPECTRUM_SCAN_SET.ordinal()) {
            // scan setting
            int channel_start = map.getInt("channel_start");
            int channel_end = map.getInt("channel_end");
            int channel_sample_num = map.getInt("channel_sample_num");
            int port = map.getInt("port");
            out_buff = buildSpectrumScanSet(channel_start, channel_end, channel_sample_num, port);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SPECTRUM_SCAN_START_GET.ordinal()) {
            // scan start
            int port = map.getInt("port");
            out_buff = buildSpectrumScanStart(port);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SPECTRUM_SCAN_TRANSMIT.ordinal()) {
            // scan running
            int index = map.getInt("index");
            out_buff = buildSpectrumScanTransmit(index);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SPECTRUM_SCAN_END.ordinal()) {
            // scan finished
            out_buff = buildSpectrumScanEnd();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_LED_TIMEOUT.ordinal()) {
            return;
        } else if (cmd == DeviceCommand.DcfCommand.DCF_GET_LED_TIMEOUT.ordinal()) {
            return;
        } else if (cmd == DeviceCommand.DcfCommand.DCF_MCU_REBOOT.ordinal()) {
            out_buff = buildMcuReboot();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_MULTILINGO.ordinal()) {
            int index = map.getInt("index");
            out_buff = buildSetMultilingo(index);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_GET_MULTILINGO.ordinal()) {
            out_buff = buildGetMultilingo();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_GET_CUSCODE.ordinal()) {
            out_buff = buildGetCuscode();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_CUSCODE_MODULENUM.ordinal()) {
            int customercode = map.getInt("custCode");
            int modulenum = map.getInt("model_num");
            out_buff = buildSetCuscodeModuleNum(customercode, modulenum);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_GET_HW_VER.ordinal()) {
            out_buff = buildGetHwVer();
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SET_HW_VER.ordinal()) {
            int modulenum = map.getInt("model_num");
            out_buff = buildSetHwVer(modulenum);
        } else if (cmd == DeviceCommand.DcfCommand.DCF_SEND_RAW_DATA.ordinal()) {
            // The caller's byte array is written as it is, with no code byte added.
            out_buff = map.getByteArray("rawData");
        } else {
            // Any id outside the enum returns without a write.
            return;
        }

        // This is the only write point for every frame built above.
        dvcCtrl.writeData(context, out_buff);
    }

    /**
     * Maps checkResponse to 1 for a rejected reply and COMMAND_CTRL_OK otherwise.
     */
    int checkReply(Context context, int cmd) {
        // Passes checkResponse's verdict through unchanged: 0 is accepted and 1 is rejected.
        // sendCommandAndWait only checks for 0.
        if (checkResponse(context, cmd) != 0) {
            return 1;
        }
        return COMMAND_CTRL_OK;
    }
}
