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
     * These lists are static, so every ChannelTable instance shares them. reload() and the clear
     * methods empty them for all instances, while the array fields below belong to each instance.
     */
    private static String[] channelNames;
    private static ArrayList<ChannelEntry> channels = new ArrayList<ChannelEntry>();
    private static ArrayList<ChannelName> names = new ArrayList<ChannelName>();
    private static ArrayList<ChannelSlot> slots = new ArrayList<ChannelSlot>();

    private ChannelEntry[] channelEntries;
    private ChannelEntry[][] channelGroups;
    private CountryMapping[] countryMappings;

    private ChannelBuffer buffer = new ChannelBuffer();

    /**
     * A single channel: number, label, flag, code and group.
     */

    public static class ChannelEntry
    {
        public int number;
        public String label;
        public int flag;
        public int code;
        public int group;

        /**
         * Entries made this way start with flag 0 and code 6.
         */
        ChannelEntry(int number, String label, int group) {
            this.number = number;
            this.label = label;
            this.group = group;
            this.flag = 0;
            this.code = 6;
        }

        ChannelEntry(int number, String label, int flag, int code, int group) {
            this.number = number;
            this.label = label;
            this.flag = flag;
            this.code = code;
            this.group = group;
        }

        public int getCode() {
            return this.code;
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

        public int getFlag() {
            return this.flag;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setFlag(int flag) {
            this.flag = flag;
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

    class CountryMappingComparator implements Comparator<CountryMapping> {
        @Override
        public int compare(CountryMapping left, CountryMapping right) {
            return left.countryCode.compareTo(right.countryCode);
        }
    }

    /**
     * A name entry of the table.
     */


    public class ChannelName
    {
        public String name;

        ChannelName(String name)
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
        int type;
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

    public void setChannelName(String name, int index)
    {
        ChannelName buff1=names.get(index);
        buff1.setName(name);
    }

    /**
     * Drops the first character of the label and puts "CH" in front, so "X12" becomes "CH12". An
     * empty label throws StringIndexOutOfBoundsException.
     */
    String getChannelLabel(int i) {
        String label = channels.get(i).getLabel();

        return "CH" + label.substring(1);
    }

    public void addName(String name) {
        ChannelName channelName = new ChannelName(name);
        names.add(channelName);
    }

    /**
     * Order matters here: the lists are cleared and the four slots recreated before assignSlots(),
     * which indexes slots 0 to 3. Names are rebuilt as one per country mapping, so names set
     * earlier are lost.
     */
    void reload() {
        //get instance of channel table 2 class
        ChannelTable2 channelTable2 = new ChannelTable2();

        //get channels from channel table 2
        ChannelEntry[] channels = channelTable2.getChannels();

        //get country mappings from channel table 2
        CountryMapping[] countryMappings = channelTable2.getTests();

        //flush everything
        ChannelTable.channels.clear();
        ChannelTable.names.clear();

        resetSlots();

        for (ChannelEntry channelEntry : channels) {
            ChannelTable.channels.add(channelEntry);
        }

        assignSlots();

        //one name per country mapping
        for (CountryMapping countryMapping : countryMappings) {
            ChannelName name = new ChannelName(countryMapping.getCountryCode());
            names.add(name);
        }
    }

    /**
     * Always leaves exactly four slots, one for each of groups 0 to 3. Type -1 means no channel of
     * that group has been seen yet.
     */
    public void resetSlots()
    {
        ChannelTable.slots.clear();

        for(int i=0; i <=3; i++)
        {
            ChannelSlot slot= new ChannelSlot();
            slots.add(slot);
        }

    }

    public int getChannelCount() {
        return channels.size();
    }

    /**
     * Each call replaces the shared static array, so an array returned earlier keeps its old
     * contents.
     */
    public String[] getNames() {
        int nameCount = names.size();

        channelNames = new String[nameCount];

        for (int i = 0; i < nameCount; i++) {
            channelNames[i] = names.get(i).getName();
        }

        return channelNames;
    }

    public int getNameCount()
    {
        return names.size();
    }

    /**
     * Sorts the built array in place and returns that same array. buildCountryMappings() must
     * first have run with a non-empty buffer.
     */
    public CountryMapping[] getSortedCountryMappings() {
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
     * Returns one past the last channel index of the previous group, which is where the group
     * "slot" begins. Example: if assignSlots() saw group 0 last at index 4, getNextSlot(1) is 5.
     * When slot 0 is unset, slot 1 gives 0. Slot values outside 1 to 3 always give 0.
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

    public void updateChannel(int number, int group, String label, int pendingCount, int index) {
        ChannelEntry entry = channels.get(pendingCount);
        entry.setNumber(number);
        entry.setGroup(group);
        entry.setLabel(label);
        entry.setFlag(index);
    }

    /**
     * Returns the position of the first channel with that number, or channels.size() when none
     * matches, so absence shows as the size. An empty list gives 0.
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

        if (i == channels.size()) {
            index = channels.size();
        }

        return index;
    }

    public int getChannelNumber(int ind) {
        return channels.get(ind).getNumber();
    }

    /**
     * An empty buffer returns early and keeps the previous array, which is null until the first
     * build. The array is filled with new objects, so later buffer changes do not reach it.
     */
    public void buildCountryMappings() {
        if (buffer.countryMappings.size() == 0) {
            return;
        }

        countryMappings = new CountryMapping[buffer.countryMappings.size()];

        for (int i = 0; i< buffer.countryMappings.size(); i++) {
            String rang = buffer.countryMappings.get(i).getCountryCode();
            int beg = buffer.countryMappings.get(i).getValue();

           countryMappings[i] = new CountryMapping(rang, beg);
        }
    }

    public ChannelEntry[] getChannelGroup(int index) {
        return channelGroups[index];
    }

    /**
     * Removes only the first match. The break also stops the loop from running on indices shifted
     * by the removal.
     */
    public void removeName(String name) {
        for(int i=0; i<names.size();i++)
        if (name.equals(names.get(i).getName())) {
            names.remove(i);
            break;
        }
    }

    /**
     * Stores a reference to the current entries array, not a copy. buildChannelEntries() creates a
     * new array each time, so groups stored earlier keep their entries. groupNumber must be below
     * the size set by allocateGroups().
     */
    public void storeGroup(int groupNumber) {
        if (channelEntries == null) {
            return;
        }

        channelGroups[groupNumber] = channelEntries;

        for (int i = 0; i < channelEntries.length; i++) {
            channelEntries[i].getNumber();
            channelEntries[i].getLabel();
            channelEntries[i].getFlag();
            channelEntries[i].getCode();
            channelEntries[i].getGroup();
        }
    }

    /**
     * An empty buffer returns early and leaves the previous array in place.
     */
    public void buildChannelEntries() {
        if (buffer.channelEntries.size() == 0) {
            return;
        }

        channelEntries = new ChannelEntry[buffer.channelEntries.size()];

        for (int i = 0; i< buffer.channelEntries.size(); i++) {
            int grah = buffer.channelEntries.get(i).getNumber();
            String gura = buffer.channelEntries.get(i).getLabel();
            int csr = buffer.channelEntries.get(i).getFlag();
            int code = buffer.channelEntries.get(i).getCode();
            int group = buffer.channelEntries.get(i).getGroup();

            channelEntries[i] = new ChannelEntry(grah, gura, csr, code, group);
        }
    }

    /**
     * For each group 0 to 3, the slot ends up holding the index of the last channel in that group,
     * because later matches overwrite earlier ones. Groups outside 0 to 3 are ignored. Example:
     * groups [0, 0, 1] give slot 0 index 1 and slot 1 index 2.
     */
    public void assignSlots()
    {
        for(int i=0; i<channels.size();i++)
        {
            int buff1=channels.get(i).getGroup();
            if(buff1==0)
            {
                slots.get(buff1).setIndex(i);
                slots.get(buff1).setType(buff1);
            }
            else if(buff1==1)
            {
                slots.get(buff1).setIndex(i);
                slots.get(buff1).setType(buff1);
            }
            else if(buff1==2)
            {
                slots.get(buff1).setIndex(i);
                slots.get(buff1).setType(buff1);
            }
            else if(buff1==3)
            {
                slots.get(buff1).setIndex(i);
                slots.get(buff1).setType(buff1);
            }
        }
    }

    /**
     * The group count is the buffer value, so with 0 every storeGroup() index is out of bounds.
     */
    public void allocateGroups() {
        channelGroups = new ChannelEntry[buffer.getValue()][];
    }

    /**
     * Returns null past the end instead of throwing; the builder relies on this to skip unused
     * positions.
     */
    public ChannelName getNameAt(int index) {
        if (names.size() <= index) {
            return null;
        }
        ChannelName channelName=names.get(index);

        return channelName;
    }

    /**
     * Needs an exact, case-sensitive match, and the first hit wins. An unknown code is logged and
     * yields 0.
     */
    public int getCountryMappingValue(String s) {
        for(int i=0; i<countryMappings.length;i++)
        {
            if(s.equals(countryMappings[i].getCountryCode())){

                int gura = countryMappings[i].getValue();

                return gura;
            }
        }
        Log.e("ChannelTable", "getCountryMappingVal error");

        return 0;
    }

    public int getChannelSlot(int channelIndex) {
        return channels.get(channelIndex).getGroup();
    }

    public boolean hasName(String name) {
        boolean hasName = false;

        for (int i = 0; i < names.size(); i++) {
            if (name.equals(names.get(i).getName())) {
                hasName = true;
            }
        }

        return hasName;
    }

    public void addCountryMapping(String s1, int s2) {
        CountryMapping countryMapping = new CountryMapping(s1, s2);
        buffer.countryMappings.add(countryMapping);
    }

    public void addBufferChannel(int channel, String label, int flag, int code, int group) {
        ChannelEntry channelEntry = new ChannelEntry(channel, label, flag, code, group);
        buffer.channelEntries.add(channelEntry);
    }
}
