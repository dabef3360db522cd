/*
 * Keeps the channel list, four per-port records and the device info in static fields, so every
 * instance shares one state and each construction resets it through init. addChannel,
 * updateChannel and removeChannel keep each port's channel count and filter in step with the list
 * through calcDynamicFilter, while channelUsed marks which output channels are taken.
 * initUsedFlags must run before these methods, because they index channelUsed and it stays null
 * until then. validateChannel and findFreeChannel read the same state to check or suggest an input
 * and output before a change is applied.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChannelManager
{
    /**
     * Replaced by init on every construction, so values set through setDeviceInfo or the setters
     * go back to the reset defaults whenever another manager is created.
     */
    private static DeviceInfo deviceInfo;
    private static Boolean[] channelUsed;                                              // keep track of which output channels are used
    private static int region;

    private static ArrayList<ChannelInfo> channels;                                         // store/update channel-related info
    /**
     * init fills this with exactly four entries, and port arguments index it directly, so ports
     * must be 0 to 3.
     */
    private static ArrayList<PortInfo> portInfos;                                             // per port information

    ChannelManager()
    {
        // init is an instance method, but it writes static fields, so a new manager clears the
        // channels and ports seen by every other reference. channelUsed is left as it is.
        init();
    }

    public static void setRegion(int region) {
        ChannelManager.region = region;
    }

    public void setDeviceInfo(String hwInfo, String modelNumber, String dcfVersion, String mcuVersion) {
        deviceInfo.setAll(hwInfo, modelNumber, dcfVersion, mcuVersion);
    }

    /**
     * Returns 0xFF for an empty list whatever the index; otherwise the index must be inside the
     * list. getOutChannel and getInPort below follow the same rule.
     */
    int getInChannel(int index)
    {
        if (channels.isEmpty())
            return 0xFF;
        else
            return channels.get(index).getInChannel();
    }

    int getOutChannel(int index)
    {
        if (channels.isEmpty())
            return 0xFF;
        else
            return channels.get(index).getOutChannel();
    }

    int getInPort(int index)
    {
        if (channels.isEmpty())
            return 0xFF;
        else
            return channels.get(index).getInPort();
    }

    public int getPortAmp(int index) {

        return portInfos.get(index).getAmp();

    }

    public int getAntPower(int index) {
        return portInfos.get(index).getAntPower();
    }

    int getPortChannelCount(int index) {
        return portInfos.get(index).getChannelCount();
    }

    public int getPortFilter(int index)
    {
        return portInfos.get(index).getPortFilter();
    }

    public String getMcuVersion() {
        return deviceInfo.getMcuVersion();
    }

    public String getModelNumber() {
        return deviceInfo.getModelNumber();
    }

    public int getSlope() {
        return deviceInfo.getSlope();
    }

    /**
     * Creates four PortInfo entries with amp, antenna power, filter and count all 0, plus a
     * DeviceInfo holding the reset defaults.
     */
    void init()
    {
        channels = new ArrayList<ChannelInfo>();
        portInfos = new ArrayList<PortInfo>();
        for (int i = 0; i < 4; i++) {
            PortInfo info = new PortInfo();
            portInfos.add(info);
        }
        deviceInfo = new DeviceInfo();
    }

    public static int getRegion() {
        return region;
    }

    /**
     * Appends without validating. validateChannel is the separate check callers run first. The
     * output must be an index inside channelUsed.
     */
    public void addChannel(int port, int inChannel, int outChannel)
    {
        // The filter is computed before the port count is raised, because type 3 checks whether
        // the port already has channels.
        int port_filter = calcDynamicFilter(inChannel, port, 3);
        setPortFilter(port, port_filter);
        // A remove argument of 0 raises the port's channel count by one.
        adjustPortCount(port, 0);
        ChannelInfo info = new ChannelInfo(port, inChannel, outChannel);
        Log.i("addChannel_info", "inport=" + port + ", in_ch=" + inChannel + ", out_ch=" + outChannel + ", port_filter=" + port_filter);
        channels.add(info);
        // Marking the output as taken makes validateChannel reject it and findFreeChannel skip it.
        channelUsed[outChannel] = true;
    }

    public void setPortFilter(int index, int value)
    {
        portInfos.get(index).setPortFilter(value);
    }

    public String getDcfVersion()
    {
        return deviceInfo.getDcfVersion();
    }

    public String getHwInfo()
    {
        return deviceInfo.getHwInfo();
    }

    public int getTargetLevel()
    {
        return deviceInfo.getTargetLevel();
    }

    public void setPilotTone(int pilotTone)
    {
        deviceInfo.setPilotTone(pilotTone);
    }

    public void setTargetLevel(int targetLevel)
    {
        deviceInfo.setTargetLevel(targetLevel);
    }

    public void setSlope(int slope)
    {
        deviceInfo.setSlope(slope);
    }

    List getChannels()
    {
        return channels;
    }

    int getChannelCount()
    {
        return channels.size();
    }

    /**
     * 0 increments the count, and any other value decrements it.
     */
    public void adjustPortCount(int port, int remove)
    {
        int portCount = getPortChannelCount(port);
        if (remove == 0)
        {
            portInfos.get(port).setChannelCount(portCount + 1);
        } else
        {
            portInfos.get(port).setChannelCount(portCount - 1);
        }
    }

    public int getPilotTone()
    {
        return deviceInfo.getPilotTone();
    }

    public void setTargetLevelAndSlope(int targetLevel, int slope)
    {
        deviceInfo.setTargetLevelAndSlope(targetLevel, slope);
    }

    public void setPortAmp(int index, int amp) {
        portInfos.get(index).setAmp(amp);
    }

    public void setAntPower(int index, int antPower) {
        portInfos.get(index).setAntPower(antPower);
    }

    // Calculates the filter value of a port for the given input channel.
    public int calcDynamicFilter(int inChannel, int inPort, int type)
    {
        // The result depends on the port's current filter, so during a replay it also depends on
        // the channels handled before this one.
        int filter = getPortFilter(inPort);
        ChannelTable filterTable = new ChannelTable();

        switch (type) {
            // Used when adding or replaying a channel. With filter 0 and an empty port, the result
            // is the input's slot, for example 6. With filter 0 and a port that already has
            // channels, it stays 0. With a non-zero filter, it becomes the larger of filter and
            // slot: filter 5 and slot 7 give 7, while slot 3 keeps 5.
            case 3:
                if (filter == 0) {
                    if (getPortChannelCount(inPort) != 0)
                        filter = 0;
                    else
                        filter = filterTable.getChannelSlot(inChannel);
                }
                else {
                    int slot = filterTable.getChannelSlot(inChannel);
                    if (slot >= filter) {
                        filter = slot;
                    }
                }
                break;
            // Used when editing. With at most one channel on the port, the result is the input's
            // slot even if that is lower: filter 5, count 1 and slot 3 give 3. With more channels
            // it works like type 3, so filter 0 stays 0 and a non-zero filter takes the larger
            // value.
            case 4:
                if (filter == 0) {
                    if (getPortChannelCount(inPort) <= 1)
                        filter = filterTable.getChannelSlot(inChannel);
                    else
                        filter = 0;
                }
                else {
                    if (getPortChannelCount(inPort) <= 1)
                        filter = filterTable.getChannelSlot(inChannel);
                    else {
                        int slot = filterTable.getChannelSlot(inChannel);
                        if (slot >= filter)
                            filter = slot;
                    }
                }
                break;
            // Any type other than 3 or 4 gives filter 0.
            default:
                filter = 0;
                break;
        }
        Log.i("calFilterDynamic", "ret = " + filter);
        return filter;
    }

    /**
     * Returns the input port of the last channel in the list, or 0 when the list is empty, which
     * is the same value as port 0.
     */
    public int getLastInPort() {

        int count = channels.size();
        if (count > 0) {
            return channels.get(count - 1).getInPort();
        }
        return 0;
    }

    public void updateChannel(int itemIndex, int port, int inChannel, int outChannel)
    {
        int[] max_filter = new int[] { 0, 0, 0, 0 };
        int[] filter = new int[] { 0, 0, 0, 0 };

        // The old output is cleared before the new one is set, so an edit that keeps the same
        // output leaves that output marked as used.
        int oldOutCh = channels.get(itemIndex).getOutChannel();
        channelUsed[oldOutCh] = false;
        channels.get(itemIndex).setValues(port, inChannel, outChannel);
        int curOutCh = channels.get(itemIndex).getOutChannel();
        channelUsed[curOutCh] = true;

        // Every port's filter and count are zeroed, then the whole list is replayed in order as if
        // each channel were added again. This keeps both ports consistent when a channel moves
        // from one port to another.
        for (int i = 0; i < 4; i++) {
            setPortFilter(i, 0);
            portInfos.get(i).setChannelCount(0);
        }
        for (int i = 0; i < getChannelCount(); i++) {
            int port1 = getInPort(i);
            // As in addChannel, each channel's filter is set before the next one is replayed, so
            // the port ends with the highest slot of its channels.
            filter[port1] = calcDynamicFilter(getInChannel(i), port1, 3);
            setPortFilter(port1, filter[port1]);
            adjustPortCount(port1, 0);
            // A port's replayed filter never goes down: once it is non-zero, type 3 only raises
            // it. So this maximum equals the last value set. For example, slots 4 then 2 on port 0
            // give 4, while a first slot of 0 keeps the port at 0. The final loop writes 0 for
            // ports with no channels.
            if (filter[port1] > max_filter[port1])
                max_filter[port1] = filter[port1];
        }
        for (int i = 0; i < 4; i++) {
            setPortFilter(i, max_filter[i]);
            Log.i("updateChannel_info", "setPort_filter=" + max_filter[i]);
        }
    }

    public void removeChannel(int index)
    {
        int[] max_filter = new int[] { 0, 0, 0, 0 };
        int[] filter = new int[] { 0, 0, 0, 0 };

        // After the removal, later entries shift down by one index, and the same full rebuild of
        // every port's count and filter follows.
        int oldOutCh = channels.get(index).getOutChannel();
        channelUsed[oldOutCh] = false;
        channels.remove(index);
        for (int i = 0; i < 4; i++) {
            setPortFilter(i, 0);
            portInfos.get(i).setChannelCount(0);
        }
        for (int i = 0; i < getChannelCount(); i++) {
            int port = getInPort(i);
            filter[port] = calcDynamicFilter(getInChannel(i), port, 3);
            setPortFilter(port, filter[port]);
            adjustPortCount(port, 0);
            if (filter[port] > max_filter[port])
                max_filter[port] = filter[port];
        }
        for (int i = 0; i < 4; i++) {
            setPortFilter(i, max_filter[i]);
            Log.i("deleteChannel_info", "setPort_filter=" + max_filter[i]);
        }
    }

    /**
     * Returns 0 if the input and output are acceptable. 1 or 2: output already used; type 4 skips
     * the entry being edited. 3 or 4: port filter 0 and the input is at or above getNextSlot(1). 5
     * or 6: port filter non-zero and the input is below it. Odd codes come from type 3, even codes
     * from type 4. Any other type returns 0.
     */
    public int validateChannel(int input, int output, int port, int type, int index)
    {
        ChannelTable filterTable = new ChannelTable();
        //Check if the output channel is already in use or not
        for (int i = 0; i < getChannelCount(); i++) {
            switch (type) {
                case 3:
                    if (output == getOutChannel(i))
                        return 1;
                    break;
                case 4:
                    if (i == index)
                        continue;
                    if (output == getOutChannel(i))
                        return 2;
                    break;
            }
        }

        // The range checks here and below run only when the port already has channels, and type 4
        // needs more than one. They compare the input's channel number with getNextSlot(1), not
        // with the port's filter value.
        if (getPortFilter(port) == 0 && getPortChannelCount(port) != 0) {
            switch (type) {
                case 3:
                    if (getPortChannelCount(port) > 0)
                        if (filterTable.getChannelNumber(input) >= filterTable.getNextSlot(1))
                            return 3;
                    break;
                case 4:
                    if (getPortChannelCount(port) > 1)
                        if (filterTable.getChannelNumber(input) >= filterTable.getNextSlot(1))
                            return 4;
                    break;
            }
        }

        if (getPortFilter(port) != 0 && getPortChannelCount(port) != 0) {
            switch (type) {
                case 3:
                    if (getPortChannelCount(port) > 0) {
                        if (filterTable.getChannelNumber(input) < filterTable.getNextSlot(1))
                            return 5;
                    }
                    break;
                case 4:
                    if (getPortChannelCount(port) > 1) {
                        if (filterTable.getChannelNumber(input) < filterTable.getNextSlot(1))
                            return 6;
                    }
                    break;

            }
        }

        return 0;
    }

    //to initiate the used flags of all channels.
    public static void initUsedFlags()
    {
        // One flag per channel in the table, all false. Calling this again clears the marks even
        // for channels still in the list.
        ChannelTable filterTable = new ChannelTable();
        ChannelManager.channelUsed = new Boolean[filterTable.getChannelCount()];
        Arrays.fill(channelUsed, false);
    }

    /**
     * Returns 0 if initUsedFlags has not run, or if no free output is found. With a non-zero
     * filter or an empty port, it returns the first unused output at index or above: index 3 with
     * 3 taken and 4 free gives 4. With filter 0 on a port that has channels, it searches only
     * below index, starting from 0.
     */
    public int findFreeChannel(int index, int port)
    {
        int filter = getPortFilter(port);
        int nextChannel;

        if (channelUsed == null)
            return 0;
        else {
            if (filter != 0) {
                for (nextChannel = index; nextChannel < channelUsed.length; ++nextChannel) {
                    if (channelUsed[nextChannel] == false)
                        return nextChannel;
                }
                return 0;
            }
            else {
                if (getPortChannelCount(port) == 0) {
                    for (nextChannel = index; nextChannel < channelUsed.length; ++nextChannel) {
                        if (channelUsed[nextChannel] == false)
                            return nextChannel;
                    }
                    return 0;
                }
                else {
                    for (int i = 0; i < index; i++) {
                        if (channelUsed[i] == false)
                            return i;
                    }
                    return 0;
                }
            }
        }
    }

    /**
     * Device hardware info, versions and tuning values. The outer class reaches its private members
     * directly.
     */
    private class DeviceInfo
    {
        String hwInfo;
        String modelNumber;
        String dcfVersion;
        String mcuVersion;
        int pilotTone;
        int targetLevel;
        int slope;

        DeviceInfo()
        {
            reset();
        }

        private String getDcfVersion()
        {
            return dcfVersion;
        }

        private int getSlope()
        {
            return slope;
        }

        private String getHwInfo()
        {
            return hwInfo;
        }

        private int getTargetLevel()
        {
            return targetLevel;
        }

        private String getMcuVersion() {
            return mcuVersion;
        }

        private String getModelNumber() {
            return modelNumber;
        }

        private int getPilotTone()
        {
            return pilotTone;
        }

        private void setTargetLevel(int targetLevel)
        {
            this.targetLevel = targetLevel;
        }

        private void setSlope(int slope)
        {
            this.slope = slope;
        }

        // Reset defaults
        void reset()
        {
            // Defaults until setAll and the target level and slope setters run.
            hwInfo = "255";
            modelNumber = "255";
            dcfVersion = "0.1.0";
            mcuVersion = "0.1.0";
            pilotTone = 0;
            targetLevel = 103;
            slope = 0;
        }

        private void setAll(String hwInfo, String modelNumber, String dcfVersion, String mcuVersion) {
            this.hwInfo = hwInfo;
            this.modelNumber = modelNumber;
            this.dcfVersion = dcfVersion;
            this.mcuVersion = mcuVersion;
        }

        private void setTargetLevelAndSlope(int targetLevel, int slope)
        {
            this.targetLevel = targetLevel;
            this.slope = slope;
        }

        private void setPilotTone(int value)
        {
            pilotTone = value;
        }
    }

    /**
     * One configured channel. setValues overwrites all three fields in place, so an edit keeps the
     * channel's position in the list.
     */
    private class ChannelInfo
    {
        int inPort;
        int inChannel;
        int outChannel;

        ChannelInfo(int port, int in, int out)
        {
            inPort = port;
            inChannel = in;
            outChannel = out;
        }

        private int getOutChannel()
        {
            return outChannel;
        }

        private int getInPort()
        {
            return inPort;
        }

        private void setValues(int inPort, int inChannel, int outChannel)
        {
            this.inPort = inPort;
            this.inChannel = inChannel;
            this.outChannel = outChannel;
        }

        private int getInChannel()
        {
            return inChannel;
        }
    }

    /**
     * Per-port values. Filter and channel count are rewritten by add, update and remove, while amp
     * and antenna power change only through their setters.
     */
    private class PortInfo
    {
        int amp;
        int antPower;
        int portFilter;
        int channelCount;

        PortInfo()
        {
            reset();
        }

        private int getPortFilter() {
            return portFilter;
        }

        private int getAmp() {
            return amp;
        }

        private int getAntPower() {
            return antPower;
        }

        private int getChannelCount() {
            return channelCount;
        }

        void reset()
        {
            amp = 0;
            antPower = 0;
            portFilter = 0;
            channelCount = 0;
        }

        private void setAntPower(int antPower)
        {
            this.antPower = antPower;
        }

        private void setChannelCount(int channelCount)
        {
            this.channelCount = channelCount;
        }

        private void setPortFilter(int portFilter)
        {
            this.portFilter = portFilter;
        }

        private void setAmp(int amp)
        {
            this.amp = amp;
        }
    }
}
