/*
 * Keeps the channel list, country names and four group slots in static lists shared by every
 * instance, and builds per-instance arrays of channel entries, country mappings and channel groups
 * from a pending buffer. reload replaces the channels and names with the defaults from
 * DefaultChannelTable, then resets and reassigns the slots. Parsed data goes in through
 * addCountryMapping and addBufferChannel, and buildCountryMappings and buildChannelEntries copy
 * the buffer into fresh arrays. setBufferValue and allocateGroups must run before storeGroup,
 * which files the last built entry array under a group number for getChannelGroup to return.
 */
package com.project.franklin.dcf2_menu_v4_0;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Channel table: channels, names, country mappings and the pending buffer.
 */

public class ChannelTable {
    /**
     * Rebuilt on every getNames call, so callers share the returned array only until the next
     * call.
     */
    private static String[] countryNames;
    /**
     * Static, so every ChannelTable instance reads and changes the same channels, names and slots.
     */
    private static ArrayList<ChannelEntry> channels = new ArrayList<ChannelEntry>();
    private static ArrayList<CountryName> names = new ArrayList<CountryName>();
    private static ArrayList<ChannelSlot> slots = new ArrayList<ChannelSlot>();

    /**
     * Set only by buildChannelEntries; storeGroup files this array, so it must be built before
     * each storeGroup.
     */
    private ChannelEntry[] channelEntries;
    /**
     * Sized by allocateGroups from the buffer value and indexed by group number in storeGroup and
     * getChannelGroup.
     */
    private ChannelEntry[][] channelGroups;
    /**
     * Built by buildCountryMappings; getCountryMappingValue and getSortedCountryMappings read it.
     */
    private CountryMapping[] countryMappings;

    /**
     * Collects parsed entries and mappings until the build methods copy them out.
     */
    private ChannelBuffer buffer = new ChannelBuffer();

    /**
     * A single channel: number, label, frequency, bandwidth and group.
     */

    public static class ChannelEntry
    {
        public int number;
        public String label;
        public int frequency;
        public int bandwidth;
        public int group;

        /**
         * Entries made this way start with frequency 0 and bandwidth 6.
         */
        ChannelEntry(int number, String label, int group) {
            this.number = number;
            this.label = label;
            this.group = group;
            this.frequency = 0;
            this.bandwidth = 6;
        }

        ChannelEntry(int number, String label, int frequency, int bandwidth, int group) {
            this.number = number;
            this.label = label;
            this.frequency = frequency;
            this.bandwidth = bandwidth;
            this.group = group;
        }

        public int getBandwidth() {
            return this.bandwidth;
        }

        public int getGroup() {
            return this.group;
        }

        public String getLabel() {
            return this.label;
        }

        public int getNumber() {
            return this.number;
        }

        public int getFrequency() {
            return this.frequency;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public static class CountryMapping
    {
        public String countryCode;
        public int value;

        CountryMapping(String countryCode, int value) {
            this.countryCode = countryCode;
            this.value = value;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public int getValue()
        {
            return value;
        }
    }

    /**
     * Orders mappings by String.compareTo of their country codes, so "DE" sorts before "FR".
     */
    class CountryMappingComparator implements Comparator<CountryMapping> {
        @Override
        public int compare(CountryMapping left, CountryMapping right) {
            return left.countryCode.compareTo(right.countryCode);
        }
    }

    /**
     * A country name of the table.
     */


    public class CountryName
    {
        public String name;

        CountryName(String name)
        {
            this.name=name;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        { this.name=name;}

    }

    /**
     * Channel slot class
     */
    public class ChannelSlot
    {
        /**
         * Stays -1 until assignSlots sets it to the group number; getNextSlot tests slot 0's type
         * for that.
         */
        int type;
        /**
         * Position in channels of the last channel seen with this slot's group.
         */
        int index;

        void setIndex(int index)
        {
            this.index=index;
        }

        void setType(int type)
        {
            this.type=type;
        }

        ChannelSlot()
        {
            reset();
        }

        void reset()
        {
            type = -1;
            index = 0;
        }

        int getIndex()
        {
            return index;
        }

        int getType()
        {
            return type;
        }
    }


    public class ChannelBuffer
    {
        ArrayList<CountryMapping> countryMappings = new ArrayList<CountryMapping>();
        ArrayList<ChannelEntry> channelEntries = new ArrayList<ChannelEntry>();

        private int pendingCount;
        /**
         * Group count that allocateGroups uses to size channelGroups.
         */
        private int value;

        ChannelBuffer() {
            clear();
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void clear() {
            countryMappings.clear();
            channelEntries.clear();
            pendingCount = 0;
            value = 0;
        }

        public int getValue() {
            return value;
        }
    }

    ChannelTable() {

    }

    public void addChannel(int number,int group ,String label) {
        ChannelEntry entry =new ChannelEntry(number,label,group);
        channels.add(entry);
    }

    public void setCountryName(String name, int index)
    {
        names.get(index).setName(name);
    }

    /**
     * Replaces the label's first character with "CH", so label "E5" gives "CH5"; the label needs
     * at least one character.
     */
    String getChannelLabel(int i) {
        String label = channels.get(i).getLabel();

        return "CH" + label.substring(1);
    }

    public void addName(String name) {
        CountryName countryName = new CountryName(name);
        names.add(countryName);
    }

    /**
     * Slots are reset before the default channels go in and assigned after, so each slot ends at
     * the last channel of its group.
     */
    void reload() {
        DefaultChannelTable defaultTable = new DefaultChannelTable();
        // This local shadows the static channels list, so the static lists are qualified with
        // ChannelTable below.
        ChannelEntry[] channels = defaultTable.getChannels();
        CountryMapping[] countryMappings = defaultTable.getCountryMappings();

        //flush everything
        ChannelTable.channels.clear();
        ChannelTable.names.clear();

        resetSlots();

        for (ChannelEntry channelEntry : channels) {
            ChannelTable.channels.add(channelEntry);
        }

        // Relies on the four slots that resetSlots just created.
        assignSlots();

        //one name per country mapping
        for (CountryMapping countryMapping : countryMappings) {
            // Each name starts as its mapping's country code, so names follow the default mapping
            // order.
            CountryName name = new CountryName(countryMapping.getCountryCode());
            names.add(name);
        }
    }

    public void resetSlots()
    {
        ChannelTable.slots.clear();

        // Creates four slots, one per group 0 to 3, which assignSlots and getNextSlot index
        // directly.
        for(int i=0; i <=3; i++)
        {
            ChannelSlot slot= new ChannelSlot();
            slots.add(slot);
        }

    }

    public int getChannelCount() {
        return channels.size();
    }

    public String[] getNames() {
        int nameCount = names.size();

        countryNames = new String[nameCount];

        for (int i = 0; i < nameCount; i++) {
            countryNames[i] = names.get(i).getName();
        }

        return countryNames;
    }

    public int getNameCount()
    {
        return names.size();
    }

    public CountryMapping[] getSortedCountryMappings() {
        // Sorts the array in place, so later reads of countryMappings see the sorted order;
        // buildCountryMappings must have run first.
        Arrays.sort(countryMappings, new CountryMappingComparator());
        return countryMappings;
    }

    public void clearBuffer() {
        buffer.clear();
    }

    public void clearChannels() {
        channels.clear();
    }

    public void clearBufferEntries() {
        buffer.channelEntries.clear();
    }

    public void clearNames() {
        names.clear();
    }

    /**
     * Returns the first channel index of a group, one past the last channel of the group before
     * it. With group 0 at positions 0 to 9, slot 0 holds index 9 and slot 1 gives 10. Slot 0 gives
     * 0, slot 1 also gives 0 when no channel has group 0, and numbers outside 0 to 3 give 0.
     */
    int getNextSlot(int slot) {
        int index = 0;

        if (slots.get(0).getType() >= 0) {
            if (slot == 1) {
                index = slots.get(0).getIndex() + 1;
            } else if (slot == 2) {
                index = slots.get(1).getIndex() + 1;
            } else if (slot == 3) {
                index = slots.get(2).getIndex() + 1;
            }
        } else {
            if (slot == 2) {
                index = slots.get(1).getIndex() + 1;
            } else if (slot == 3) {
                index = slots.get(2).getIndex() + 1;
            }
        }

        return index;
    }

    public void setBufferValue(int value) {
        buffer.setValue(value);
    }

    /**
     * Overwrites the entry in place; its bandwidth is kept.
     */
    public void updateChannel(int number, int group, String label, int position, int frequency) {
        ChannelEntry entry = channels.get(position);
        entry.setNumber(number);
        entry.setGroup(group);
        entry.setLabel(label);
        entry.setFrequency(frequency);
    }

    /**
     * Returns the position of the first channel with this number, or channels.size() if none
     * matches. With numbers 5, 7, 9, channel 7 gives 1 and channel 8 gives 3.
     */
    public int indexOfChannel(int channel) {
        int index = 0;
        int i = 0;

        while (i != channels.size()) {
            if (channel == channels.get(i).number) {
                index = i;
                break;
            }

            i++;
        }

        // The loop only reaches the end when nothing matched.
        if (i == channels.size()) {
            index = channels.size();
        }

        return index;
    }

    public int getChannelNumber(int ind) {
        return channels.get(ind).getNumber();
    }

    /**
     * An empty buffer keeps the previous array. Each mapping is copied into a new object, so
     * clearing the buffer later leaves the array intact.
     */
    public void buildCountryMappings() {
        if (buffer.countryMappings.size() == 0) {
            return;
        }

        countryMappings = new CountryMapping[buffer.countryMappings.size()];

        for (int i = 0; i< buffer.countryMappings.size(); i++) {
            String countryCode = buffer.countryMappings.get(i).getCountryCode();
            int value = buffer.countryMappings.get(i).getValue();

           countryMappings[i] = new CountryMapping(countryCode, value);
        }
    }

    public ChannelEntry[] getChannelGroup(int index) {
        return channelGroups[index];
    }

    /**
     * Removes only the first matching name, and the break stops the scan of the shifted list.
     */
    public void removeName(String name) {
        for(int i=0; i<names.size();i++)
        if (name.equals(names.get(i).getName())) {
            names.remove(i);
            break;
        }
    }

    /**
     * Requires allocateGroups first and a group number below the buffer value. The array filed is
     * the one last built, and buildChannelEntries makes a new array each time, so later builds
     * leave filed groups alone. Nothing is filed before the first build.
     */
    public void storeGroup(int groupNumber) {
        if (channelEntries == null) {
            return;
        }

        channelGroups[groupNumber] = channelEntries;
    }

    /**
     * An empty buffer leaves the previous array in place.
     */
    public void buildChannelEntries() {
        if (buffer.channelEntries.size() == 0) {
            return;
        }

        channelEntries = new ChannelEntry[buffer.channelEntries.size()];

        for (int i = 0; i< buffer.channelEntries.size(); i++) {
            int number = buffer.channelEntries.get(i).getNumber();
            String label = buffer.channelEntries.get(i).getLabel();
            int frequency = buffer.channelEntries.get(i).getFrequency();
            int bandwidth = buffer.channelEntries.get(i).getBandwidth();
            int group = buffer.channelEntries.get(i).getGroup();

            channelEntries[i] = new ChannelEntry(number, label, frequency, bandwidth, group);
        }
    }

    /**
     * Later channels overwrite earlier ones, so each slot ends with the position of the last
     * channel in its group; other group numbers are skipped. Groups 0, 0, 1, 1, 1 give slot 0
     * index 1 and slot 1 index 4, and slots 2 and 3 keep type -1.
     */
    public void assignSlots()
    {
        for(int i=0; i<channels.size();i++)
        {
            int group=channels.get(i).getGroup();
            if(group==0)
            {
                slots.get(group).setIndex(i);
                slots.get(group).setType(group);
            }
            else if(group==1)
            {
                slots.get(group).setIndex(i);
                slots.get(group).setType(group);
            }
            else if(group==2)
            {
                slots.get(group).setIndex(i);
                slots.get(group).setType(group);
            }
            else if(group==3)
            {
                slots.get(group).setIndex(i);
                slots.get(group).setType(group);
            }
        }
    }

    /**
     * Each group starts null until storeGroup fills it.
     */
    public void allocateGroups() {
        channelGroups = new ChannelEntry[buffer.getValue()][];
    }

    /**
     * Returns null for an index at or past the end, which buildFromChannelTable in
     * ChannelTableBuilder uses to skip rows without a name.
     */
    public CountryName getNameAt(int index) {
        if (names.size() <= index) {
            return null;
        }
        return names.get(index);
    }

    /**
     * Linear search by exact country code. With no match it logs an error and returns 0, so an
     * unmapped name reads as map value 0. buildCountryMappings must have run first.
     */
    public int getCountryMappingValue(String s) {
        for(int i=0; i<countryMappings.length;i++)
        {
            if(s.equals(countryMappings[i].getCountryCode())){
                return countryMappings[i].getValue();
            }
        }
        Log.e("ChannelTable", "getCountryMappingVal error");

        return 0;
    }

    /**
     * Returns the channel's group, the same number the slots are keyed by.
     */
    public int getChannelSlot(int channelIndex) {
        return channels.get(channelIndex).getGroup();
    }

    /**
     * Scans the whole list and returns true if any name matches.
     */
    public boolean hasName(String name) {
        boolean hasName = false;

        for (int i = 0; i < names.size(); i++) {
            if (name.equals(names.get(i).getName())) {
                hasName = true;
            }
        }

        return hasName;
    }

    /**
     * Goes into the buffer only; lookups see it after buildCountryMappings.
     */
    public void addCountryMapping(String s1, int s2) {
        CountryMapping countryMapping = new CountryMapping(s1, s2);
        buffer.countryMappings.add(countryMapping);
    }

    public void addBufferChannel(int channel, String label, int frequency, int bandwidth, int group) {
        ChannelEntry channelEntry = new ChannelEntry(channel, label, frequency, bandwidth, group);
        buffer.channelEntries.add(channelEntry);
    }
}
