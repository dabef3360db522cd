/*
 * Lays out a fixed-size byte image of country rows and their channels for a channel table update.
 * buildFromChannelTable reads names, country mapping values and channel groups from a
 * ChannelTable. It gives countries that share a map a common table index, writes the channels of
 * each map not yet loaded into the next channel row, and then calls buildUpdateData. That method
 * writes a header, the per-country index pairs and codes, then four packed bytes and three label
 * bytes per channel slot, padding to multiples of 4. The image and its size are static, so
 * getUpdateData, getUpdateFileSize and getUpdateChecksum return whatever the last build produced.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Builds the channel table update data.
 */

public class ChannelTableBuilder{
    /**
     * Capacity of the update buffer. With N = countryListViewCount, the layout needs 156 + 525·N
     * bytes before the final padding, so 3072 fits at most five rows.
     */
    private static int maxFileSize = 3072;
    /**
     * Replaced by a new zeroed buffer on each buildUpdateData and null until the first build.
     */
    private static byte[] updateData;
    /**
     * Static, so all builders share one table, and each constructor replaces its entries. The
     * arrays sized 30 in the constructor require countryListViewCount to be at most 30.
     */
    private static CountryTableEntry[] countryTables = new CountryTableEntry[ChannelTableUpdateActivity.countryListViewCount];
    /**
     * Counts the bytes written during a build, then holds the padded final size.
     */
    private static int updateFileSize;
    /**
     * Written as header bytes 0 to 4 in the order curIndex, updateOption, totalCountry, totalMap,
     * totalModMap.
     */
    private byte curIndex;
    private byte totalCountry;
    private byte updateOption;
    private byte totalMap;
    private byte totalModMap;
    /**
     * Thirty rows of two bytes each, the table index and the mod map index, written right after
     * the header.
     */
    private byte[][] countryIndex;
    /**
     * Thirty three-byte codes, written after countryIndex.
     */
    private CountryIsoCode[] isoCodes;
    /**
     * One row per written map, filled in order by buildFromChannelTable, with 75 channel slots per
     * row.
     */
    private ChannelInfo[][] channelInfos;
    /**
     * Three label bytes per channel, written after all channelInfos.
     */
    private CountryIsoCode[][] channelData;

    /**
     * Frequency, bandwidth and filter of one channel.
     */

    class ChannelInfo
    {
        private int frequency = 0;
        private int bandwidth = 0;
        private int filter = 0;

        public void setBandwidth(int bandwidth)
        {
            this.bandwidth = bandwidth;
        }

        public void setFilter(int filter)
        {
            this.filter = filter;
        }

        public void setFrequency(int frequency)
        {
            this.frequency = frequency;
        }

        public int getBandwidth()
        {
            return bandwidth;
        }

        public int getFilter()
        {
            return filter;
        }

        public int getFrequency()
        {
            return frequency;
        }

        ChannelInfo()
        {
        }
    }

    /**
     * Map index, table index and loaded state of one country.
     */
    class CountryTableEntry
    {
        /**
         * Set by markCountryLoaded once the map's channels are written, so other rows sharing the
         * map skip them.
         */
        private boolean loaded = false;
        /**
         * Country mapping value of the row's name; rows with equal values share one channel row.
         */
        private int mapIndex = 0;
        /**
         * Set by assignTableIndexes and written as the first byte of the row's countryIndex pair.
         */
        private int tableIndex = 0;

        public boolean isLoaded()
        {
            return loaded;
        }

        public int getMapIndex() {
            return this.mapIndex;
        }

        public int getTableIndex() {
            return this.tableIndex;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public void setTableIndex(int tableIndex) {
            this.tableIndex = tableIndex;
        }

        public void setMapIndex(int mapIndex) {
            this.mapIndex = mapIndex;
        }

        CountryTableEntry()
        {
        }
    }

    /**
     * Fixed three-byte field.
     */

    class CountryIsoCode
    {
        /**
         * Always three bytes long. setCode copies at most the first three bytes of its input, so
         * longer input is cut and shorter input leaves the rest zero.
         */
        private byte[] code;

        CountryIsoCode()
        {
            byte[] empty = new byte[3];
            Arrays.fill(empty, (byte)0);
            code = empty;
        }

        public void setCode(byte[] newCode)
        {
            System.arraycopy(newCode, 0, this.code, 0, Math.min(newCode.length, 3));
        }

        public byte[] getCode()
        {
            return this.code;
        }
    }

    /**
     * Every slot gets a zeroed object, so rows and channels that are never set still serialize as
     * zero bytes.
     */
    ChannelTableBuilder()
    {
        countryIndex = new byte[30][2];
        isoCodes = new CountryIsoCode[30];
        channelInfos = new ChannelInfo[ChannelTableUpdateActivity.countryListViewCount][75];
        channelData = new CountryIsoCode[ChannelTableUpdateActivity.countryListViewCount][75];
        curIndex = 0;
        updateOption = 0;
        totalCountry = 0;
        totalMap = 0;
        totalModMap = 0;
        int i;
        Log.e("ChannelTableBuilding", "countryIndex.length = " + this.countryIndex.length);

        for(i = 0; i < this.countryIndex.length; ++i) {
            Arrays.fill(this.countryIndex[i], (byte)0);
        }

        for(i = 0; i < this.isoCodes.length; ++i) {
            this.isoCodes[i] = new CountryIsoCode();
        }

        for(i = 0; i < this.channelInfos.length; ++i) {
            for(int j = 0; j < this.channelInfos[i].length; ++j) {
                this.channelInfos[i][j] = new ChannelInfo();
            }
        }

        for(i = 0; i < this.channelData.length; ++i) {
            for(int j = 0; j < this.channelData[i].length; ++j) {
                this.channelData[i][j] = new CountryIsoCode();
            }
        }

        for(i = 0; i < countryTables.length; ++i) {
            countryTables[i] = new CountryTableEntry();
        }
    }

    void setCurIndex(byte curIndex) {
        this.curIndex = curIndex;
    }

    void setTotalCountry(byte totalCountry) {
        this.totalCountry = totalCountry;
    }

    void setTotalMap(byte totalMap) {
        this.totalMap = totalMap;
    }

    void setTotalModMap(byte totalModMap) {
        this.totalModMap = totalModMap;
    }

    void setUpdateOption(byte updateOption) {
        this.updateOption = updateOption;
    }

    /**
     * Countries sharing a map index get the same table index, numbered in order of appearance.
     */
    public void assignTableIndexes() {
        boolean[] assigned = new boolean[countryTables.length];
        Arrays.fill(assigned, false);
        int tableIndex = 0;

        // With map indexes 3, 1, 3, 1, pass 0 gives rows 0 and 2 table index 0, and pass 1 gives
        // rows 1 and 3 index 1. Later passes find their matches already assigned. Rows without a
        // name keep map index 0 and share an index with any other row mapped to 0.
        for(int i = 0; i < ChannelTableUpdateActivity.countryListViewCount; ++i) {
            int mapIndex = countryTables[i].getMapIndex();
            int found = 0;

            int j;
            for(j = 0; j < ChannelTableUpdateActivity.countryListViewCount; ++j) {
                if (countryTables[j].getMapIndex() == mapIndex && !assigned[j]) {
                    countryTables[j].setTableIndex(tableIndex);
                    assigned[j] = true;
                    found = 1;
                }
            }

            // Only a pass that assigned at least one row uses up a table index.
            if (found != 0) {
                ++tableIndex;
            }
        }

    }

    /**
     * Logs the builder state.
     */
    void logState() {
        Log.e("ChannelTableBuilding", "curIndex: " + this.curIndex + ", updateOption: " + this.updateOption + ", totalCountry: " + this.totalCountry + ", total_map: " + this.totalMap + ", total_mod_map: " + this.totalModMap);

        for(int i = 0; i < ChannelTableUpdateActivity.countryListViewCount; ++i) {
            try {
                Log.e("ChannelTableBuilding", "countryIsoCode[" + i + "] = " + new String(this.isoCodes[i].getCode(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        for(int i = 0; i < ChannelTableUpdateActivity.countryListViewCount; ++i) {
            Log.e("ChannelTableBuilding", "countryTableIndex[" + i + "].mapIndex = " + countryTables[i].getMapIndex() + ", tableIndex = " + countryTables[i].getTableIndex() + ", getLoaded = " + countryTables[i].isLoaded());
        }

    }

    void setCountryIndex(int countryIndex, byte curMapIndex, byte totalModMapIndex) {
        this.countryIndex[countryIndex][0] = curMapIndex;
        this.countryIndex[countryIndex][1] = totalModMapIndex;
    }

    public byte getUpdateChecksum() {
        // Passes the last built image, its padded size and 0 to DeviceController.computeChecksum,
        // so buildUpdateData must run first.
        return new DeviceController().computeChecksum(updateData, updateFileSize, 0);
    }

    public int getUpdateFileSize() {
        return updateFileSize;
    }

    public CountryTableEntry[] getCountryTables() {
        return countryTables;
    }

    /**
     * Serializes the table into the update buffer and returns its size, padded to a multiple of 4.
     */

    public int buildUpdateData() {
        logState();
        updateFileSize = 0;
        updateData = new byte[maxFileSize];
        Arrays.fill(updateData, (byte)0);
        updateData[0] = curIndex;
        updateData[1] = updateOption;
        updateData[2] = totalCountry;
        updateData[3] = totalMap;
        updateData[4] = totalModMap;
        byte[] bytes;

        int i;
        // The header is five bytes, so the index pairs start at offset 5.
        updateFileSize += 5;
        for(i = 0; i < this.countryIndex.length; ++i) {
            bytes = this.countryIndex[i];
            System.arraycopy(bytes, 0, updateData, updateFileSize, bytes.length);
            updateFileSize += this.countryIndex[i].length;
        }

        for(i = 0; i < this.isoCodes.length; ++i) {
            byte[] code = this.isoCodes[i].getCode();
            //3-byte country code
            System.arraycopy(code, 0, updateData, updateFileSize, 3);
            updateFileSize += 3;
        }

        Log.e("ChannelTableBuilding", "updateFileSize = " + updateFileSize);
        // 5 + 60 + 90 = 155 bytes at this point, padded to 156 so the channel words start on a
        // 4-byte boundary.
        if (updateFileSize % 4 != 0) {
            updateFileSize = (updateFileSize / 4 + 1) * 4;
        }

        Log.e("ChannelTableBuilding", "updateFileSize = " + updateFileSize);

        int j;
        for(j = 0; j < this.channelInfos.length; ++j) {
            for(i = 0; i < this.channelInfos[j].length; ++i) {
                // Frequency takes bits 0 to 19, bandwidth bits 20 to 29 and filter bits 30 to 31,
                // so each value must fit its width or it spills into the next field. Frequency
                // 0x5A3C4, bandwidth 6 and filter 1 pack to 0x4065A3C4.
                int packed = this.channelInfos[j][i].getFrequency() | this.channelInfos[j][i].getBandwidth() << 20 | this.channelInfos[j][i].getFilter() << 30;
                bytes = new byte[4];
                // Stored little-endian, so 0x4065A3C4 becomes the bytes C4 A3 65 40.
                bytes[3] = (byte)((packed & 0xff000000) >> 24);
                bytes[2] = (byte)((packed & 0xff0000) >> 16);
                bytes[1] = (byte)((packed & 0xff00) >> 8);
                bytes[0] = (byte)(packed & 0xff);
                System.arraycopy(bytes, 0, updateData, updateFileSize, 4);
                updateFileSize += 4;
            }
        }

        for(j = 0; j < this.channelData.length; ++j) {
            for(i = 0; i < this.channelData[j].length; ++i) {
                byte[] data = this.channelData[j][i].getCode();
                // Each code is three bytes, so labels longer than that were already cut in
                // setChannelData.
                System.arraycopy(data, 0, updateData, updateFileSize, data.length);
                updateFileSize += data.length;
            }
        }

        // The padding bytes are the zeros the buffer was filled with.
        if (updateFileSize % 4 != 0) {
            updateFileSize = (updateFileSize / 4 + 1) * 4;
        }

        Log.e("ChannelTableBuilding", "updateFileSize = " + updateFileSize);
        StringBuilder builder = new StringBuilder();

        // Logs the image as two-digit hex bytes separated by spaces.
        for(j = 0; j < updateFileSize; ++j) {
            String hex = Integer.toHexString(updateData[j] & 255);
            if (hex.length() < 2) {
                builder.append(0);
            }

            builder.append(hex);
            builder.append(" ");
        }

        Log.e("ChannelTableBuilding", "makeUpdateData:" + builder);
        return updateFileSize;
    }

    public void setIsoCode(int country, byte[] code) {
        // Copies at most three bytes, and shorter codes leave trailing zeros.
        this.isoCodes[country].setCode(code);
    }

    /**
     * ensemble is the channel row and must be below countryListViewCount; channel must be below
     * 75.
     */
    public void setChannelInfo(int ensemble, int channel, int freq, int bandwidth, int filter) {
        Log.e("ChannelTableBuilding", "setChInfos  index1= " + ensemble + ",index2= " + channel + ",freq= " + freq + ",bw= " + bandwidth + ",filter= " + filter);
        this.channelInfos[ensemble][channel].setFrequency(freq);
        this.channelInfos[ensemble][channel].setBandwidth(bandwidth);
        this.channelInfos[ensemble][channel].setFilter(filter);
    }

    public void setChannelData(int ensemble, int channel, byte[] data) {
        this.channelData[ensemble][channel].setCode(data);
    }

    public void setCountryDownload(int index, int mapIndex) {
        Log.e("ChannelTableBuilding", "setCountryDownload index = " + index);
        countryTables[index].setMapIndex(mapIndex);
    }

    /**
     * Marks every row whose map index equals the argument, not the row at that position.
     */
    public void markCountryLoaded(int index) {
        for(int i = 0; i < ChannelTableUpdateActivity.countryListViewCount; ++i) {
            if (countryTables[i].getMapIndex() == index) {
                countryTables[i].setLoaded(true);
            }
        }

    }

    public byte[] getUpdateData() {
        return updateData;
    }

    /**
     * Fills the builder from the channel table and builds the update data.
     * @return the update data size
     */

    int buildFromChannelTable(ChannelTable channelTable) {
        // updateOption -1 is written as the byte 0xFF, and totalModMap is 0.
        setCurIndex((byte)0);
        setUpdateOption((byte)-1);
        setTotalModMap((byte)0);
        //sets country
        setTotalCountry((byte)channelTable.getNameCount());
        int current_group;
        for(current_group = 0; current_group < ChannelTableUpdateActivity.countryListViewCount; ++current_group) {
            //get name at the current index/group
            ChannelTable.CountryName nameAt = channelTable.getNameAt(current_group);
            if (nameAt != null) {
                // The name's bytes are copied as the ISO code, so a longer name is cut. A name
                // without a country mapping gets map index 0.
                setIsoCode(current_group, nameAt.getName().getBytes());
                setCountryDownload(current_group, channelTable.getCountryMappingValue(nameAt.getName()));
            }
        }

        // Needs the map index of every named row, which the loop above sets.
        assignTableIndexes();
        CountryTableEntry[] countryTableEntries = getCountryTables();
        // Reused from here on to count the channel rows written.
        current_group = 0;
        for(int i = 0; i < ChannelTableUpdateActivity.countryListViewCount; ++i) {
            if (channelTable.getNameAt(i) != null) {
                // The map index must name a group the ChannelTable has filed through storeGroup,
                // since the array is read without checks.
                ChannelTable.ChannelEntry[] channelEntries = channelTable.getChannelGroup(countryTableEntries[i].getMapIndex());
                // Every named row gets its table index, with -1 (0xFF) as the second byte.
                setCountryIndex(i, (byte)countryTableEntries[i].getTableIndex(), (byte)-1);
                // Rows whose map is already marked loaded write nothing and use no channel row.
                if (!countryTableEntries[i].isLoaded()) {
                    // A group with more than 75 entries overflows the 75 slots of the channel row.
                    for(int j = 0; j < channelEntries.length; ++j) {
                        setChannelInfo(current_group,j,channelEntries[j].getFrequency(),channelEntries[j].getBandwidth(),channelEntries[j].getGroup());
                        setChannelData(current_group, j, channelEntries[j].getLabel().getBytes());
                        markCountryLoaded(countryTableEntries[i].getMapIndex());
                    }

                    ++current_group;
                }
            }
        }
        //set total map count
        setTotalMap((byte)current_group);
        return buildUpdateData();
    }
}
