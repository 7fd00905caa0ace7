/*
 * Runs the shared bonded-list flow from ScreenPairActivityTest against ScreenPairSmallActivity,
 * then checks that the returned activity's window width is 600.
 */
package com.ValteRix.bluetoothdevicemanager.paireddevice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ScreenPairSmallActivity: the paired list in a small window. */
@RunWith(RobolectricTestRunner.class)
public class ScreenPairSmallActivityTest {

    @Test
    public void opensInSmallWindowListsBondedDeviceUnpairsItAndFabOpensScan() {
        assertEquals(600, ScreenPairActivityTest.listBondedLaptopUnpairItAndOpenScan(ScreenPairSmallActivity.class)
                .getWindow().getAttributes().width);
    }
}
