/*
 * Holds the built-in channel list and country mappings. The constructor fills both through
 * initTables, so neither getter returns null afterwards. Both getters hand out the arrays
 * themselves, not copies.
 */
package com.project.franklin.dcf2_menu_v4_0;

import com.project.franklin.dcf2_menu_v4_0.ChannelTable.ChannelEntry;
import com.project.franklin.dcf2_menu_v4_0.ChannelTable.CountryMapping;

/**
 * Fixed table of 63 channel entries plus one country mapping. initTables() can be called again and
 * replaces both arrays.
 */
public class DefaultChannelTable {
	/**
	 * Entry i is built with i as its first argument, so an entry's first value matches its
	 * position in this array.
	 */
	private ChannelEntry[] channels;
    private CountryMapping[] countryMappings;
    
    /**
     * Runs initTables so the table is ready before any getter is called.
     */
    DefaultChannelTable() {
    	initTables();
    }
	
    /**
     * Allocates new arrays rather than writing into the existing ones, so arrays already handed
     * out by the getters keep their old contents after a reload.
     */
    public void initTables() {
        // Entry i has name i + 7 as three digits ("007" to "069"). Its third value grows by 6000
        // per entry within each run: 177143 to 213143 for entries 0-6, then 473143 to 803143 for
        // entries 7-62. For example, entry 10 = 473143 + 3 * 6000 = 491143.
        channels = new ChannelEntry[63];
        // The last argument groups the entries: 0 for entries 0-6, 1 for 7-44, 2 for 45-58 and 3
        // for 59-62. The fourth argument is 6 throughout.
        channels[0] = new ChannelEntry(0, "007", 177143,6, 0);
        channels[1] = new ChannelEntry(1, "008", 183143,6, 0);
        channels[2] = new ChannelEntry(2, "009", 189143,6, 0);
        channels[3] = new ChannelEntry(3, "010", 195143,6, 0);
        channels[4] = new ChannelEntry(4, "011", 201143,6, 0);
        channels[5] = new ChannelEntry(5, "012", 207143,6, 0);
        channels[6] = new ChannelEntry(6, "013", 213143,6, 0);
        // The run breaks here: the third value jumps from 213143 at entry 6 to 473143, a gap of
        // 260000 instead of 6000, and the group goes from 0 to 1.
        channels[7] = new ChannelEntry(7, "014", 473143,6, 1);
        channels[8] = new ChannelEntry(8, "015", 479143,6, 1);
        channels[9] = new ChannelEntry(9, "016", 485143,6, 1);
        channels[10] = new ChannelEntry(10, "017", 491143,6, 1);
        channels[11] = new ChannelEntry(11, "018", 497143,6, 1);
        channels[12] = new ChannelEntry(12, "019", 503143,6, 1);
        channels[13] = new ChannelEntry(13, "020", 509143,6, 1);
        channels[14] = new ChannelEntry(14, "021", 515143,6, 1);
        channels[15] = new ChannelEntry(15, "022", 521143,6, 1);
        channels[16] = new ChannelEntry(16, "023", 527143,6, 1);
        channels[17] = new ChannelEntry(17, "024", 533143,6, 1);
        channels[18] = new ChannelEntry(18, "025", 539143,6, 1);
        channels[19] = new ChannelEntry(19, "026", 545143,6, 1);
        channels[20] = new ChannelEntry(20, "027", 551143,6, 1);
        channels[21] = new ChannelEntry(21, "028", 557143,6, 1);
        channels[22] = new ChannelEntry(22, "029", 563143,6, 1);
        channels[23] = new ChannelEntry(23, "030", 569143,6, 1);
        channels[24] = new ChannelEntry(24, "031", 575143,6, 1);
        channels[25] = new ChannelEntry(25, "032", 581143,6, 1);
        channels[26] = new ChannelEntry(26, "033", 587143,6, 1);
        channels[27] = new ChannelEntry(27, "034", 593143,6, 1);
        channels[28] = new ChannelEntry(28, "035", 599143,6, 1);
        channels[29] = new ChannelEntry(29, "036", 605143,6, 1);
        channels[30] = new ChannelEntry(30, "037", 611143,6, 1);
        channels[31] = new ChannelEntry(31, "038", 617143,6, 1);
        channels[32] = new ChannelEntry(32, "039", 623143,6, 1);
        channels[33] = new ChannelEntry(33, "040", 629143,6, 1);
        channels[34] = new ChannelEntry(34, "041", 635143,6, 1);
        channels[35] = new ChannelEntry(35, "042", 641143,6, 1);
        channels[36] = new ChannelEntry(36, "043", 647143,6, 1);
        channels[37] = new ChannelEntry(37, "044", 653143,6, 1);
        channels[38] = new ChannelEntry(38, "045", 659143,6, 1);
        channels[39] = new ChannelEntry(39, "046", 665143,6, 1);
        channels[40] = new ChannelEntry(40, "047", 671143,6, 1);
        channels[41] = new ChannelEntry(41, "048", 677143,6, 1);
        channels[42] = new ChannelEntry(42, "049", 683143,6, 1);
        channels[43] = new ChannelEntry(43, "050", 689143,6, 1);
        channels[44] = new ChannelEntry(44, "051", 695143,6, 1);
        // Group 2 starts here, and the third value still follows the second run: 473143 + (45 - 7)
        // * 6000 = 701143.
        channels[45] = new ChannelEntry(45, "052", 701143,6, 2);
        channels[46] = new ChannelEntry(46, "053", 707143,6, 2);
        channels[47] = new ChannelEntry(47, "054", 713143,6, 2);
        channels[48] = new ChannelEntry(48, "055", 719143,6, 2);
        channels[49] = new ChannelEntry(49, "056", 725143,6, 2);
        channels[50] = new ChannelEntry(50, "057", 731143,6, 2);
        channels[51] = new ChannelEntry(51, "058", 737143,6, 2);
        channels[52] = new ChannelEntry(52, "059", 743143,6, 2);
        channels[53] = new ChannelEntry(53, "060", 749143,6, 2);
        channels[54] = new ChannelEntry(54, "061", 755143,6, 2);
        channels[55] = new ChannelEntry(55, "062", 761143,6, 2);
        channels[56] = new ChannelEntry(56, "063", 767143,6, 2);
        channels[57] = new ChannelEntry(57, "064", 773143,6, 2);
        channels[58] = new ChannelEntry(58, "065", 779143,6, 2);
        // Group 3 starts here, with 473143 + (59 - 7) * 6000 = 785143.
        channels[59] = new ChannelEntry(59, "066", 785143,6, 3);
        channels[60] = new ChannelEntry(60, "067", 791143,6, 3);
        channels[61] = new ChannelEntry(61, "068", 797143,6, 3);
        // Entry 62 fills the last slot of the 63-element array, so a further entry would need the
        // array size above raised as well.
        channels[62] = new ChannelEntry(62, "069", 803143,6, 3);
        
        // Holds only the "TEST" mapping, with value 0.
        countryMappings = new CountryMapping[1];
    	// Index 0 is the only valid index of this array.
    	countryMappings[0] = new CountryMapping("TEST", 0);
    };
    
    /**
     * Returns the array itself, so writes by callers change this table.
     */
    ChannelTable.ChannelEntry[] getChannels() {
    	return channels;
    };

    ChannelTable.CountryMapping[] getCountryMappings() {
    	// Like getChannels, this hands out the array itself, so a caller writing into it changes
    	// this table until initTables runs again.
    	return countryMappings;
    };
}
