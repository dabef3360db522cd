package com.project.franklin.dcf2_menu_v4_0;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The rules of validateChannel and calcDynamicFilter over the built-in table (groups 0: 0-6, 1: 7-44, 2: 45-58). */
public class ChannelValidationTest extends AppTest {
    ChannelManager manager;

    @Before
    public void table() {
        new DeviceController().getFilterCalc().reload();
        manager = new DeviceController().getChannelManager();
        manager.init();
        ChannelManager.initUsedFlags();
    }

    @Test
    public void outputAlreadyInUse() {
        manager.addChannel(0, 1, 2);
        manager.addChannel(0, 3, 4);
        assertEquals(1, manager.validateChannel(5, 2, 0, 3, 2));
        assertEquals(2, manager.validateChannel(5, 2, 0, 4, 1));
        assertEquals(0, manager.validateChannel(5, 2, 0, 4, 0));
    }

    @Test
    public void lowBandPortTakesOnlyLowBandInputs() {
        manager.addChannel(0, 1, 2);
        assertEquals(0, manager.getPortFilter(0));
        assertEquals(3, manager.validateChannel(7, 10, 0, 3, 1));
        assertEquals(0, manager.validateChannel(6, 10, 0, 3, 1));
        // Editing the only channel of the port is not checked; with two it is.
        assertEquals(0, manager.validateChannel(7, 10, 0, 4, 0));
        manager.addChannel(0, 3, 4);
        assertEquals(4, manager.validateChannel(7, 10, 0, 4, 0));
    }

    @Test
    public void highBandPortTakesOnlyHighBandInputs() {
        manager.addChannel(1, 10, 11);
        assertEquals(1, manager.getPortFilter(1));
        assertEquals(5, manager.validateChannel(6, 12, 1, 3, 1));
        assertEquals(0, manager.validateChannel(7, 12, 1, 3, 1));
        manager.addChannel(1, 12, 13);
        assertEquals(6, manager.validateChannel(6, 20, 1, 4, 0));
    }

    @Test
    public void filterFollowsTheHighestGroupOfThePort() {
        manager.addChannel(2, 10, 11);
        assertEquals(2, manager.calcDynamicFilter(50, 2, 3));
        assertEquals(1, manager.calcDynamicFilter(20, 2, 3));
        // An edit of the only channel takes the group of its new input.
        assertEquals(0, manager.calcDynamicFilter(3, 2, 4));
        assertEquals(0, manager.calcDynamicFilter(50, 2, 5));
        manager.removeChannel(0);
        assertEquals(0, manager.getPortFilter(2));
        // Rebuilt after a removal or an edit elsewhere, it is still the port's highest group.
        manager.addChannel(2, 10, 11);
        manager.addChannel(2, 50, 51);
        manager.addChannel(0, 1, 2);
        manager.removeChannel(2);
        assertEquals(2, manager.getPortFilter(2));
        manager.updateChannel(0, 2, 12, 13);
        assertEquals(2, manager.getPortFilter(2));
    }
}
