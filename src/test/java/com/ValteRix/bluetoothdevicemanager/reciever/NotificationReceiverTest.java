/*
 * Robolectric tests for NotificationReceiver, driven by explicit broadcasts whose mm extra selects
 * the action. The send helper posts the broadcast and returns the next activity started on the
 * application, or null if none was started. Each test reads the action's effect from that intent,
 * the latest toast, the adapter state, or the notification manager.
 */
package com.ValteRix.bluetoothdevicemanager.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.ValteRix.bluetoothdevicemanager.Radio;
import com.ValteRix.bluetoothdevicemanager.paired.Paired;
import com.ValteRix.bluetoothdevicemanager.scan.ScanSmall;
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** NotificationReceiver: the notification actions, sent as broadcasts with the "mm" extra. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A null action sends the intent with no mm extra at all.
     */
    private Intent send(String action) {
        Intent intent = new Intent(app, NotificationReceiver.class);
        if (action != null) {
            intent.putExtra("mm", action);
        }
        Radio.send(intent);
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // broadcast started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void scanActionOpensScanSmallWhenBluetoothIsOn() {
        Radio.power(true);
        Intent next = send("mm");
        assertEquals(ScanSmall.class.getName(), next.getComponent().getClassName());
        // The started intent must carry FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from a non-activity context such as a receiver.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void scanAndPairedActionsOnlyToastWhenBluetoothIsOff() {
        Radio.power(false);
        // With the radio off, mm and m5 start nothing and differ only in their toast text. Once
        // the radio is on, m5 opens Paired.
        assertNull(send("mm"));
        assertEquals("Enabled Bluetooth", ShadowToast.getTextOfLatestToast());
        assertNull(send("m5"));
        assertEquals("Enable Bluetooth", ShadowToast.getTextOfLatestToast());
        Radio.power(true);
        assertEquals(Paired.class.getName(), send("m5").getComponent().getClassName());
    }

    @Test
    public void toggleActionRequestsEnableWhenOffAndDisablesWhenOn() {
        Radio.power(false);
        // When the radio is off, m4 starts the enable request. When it is on, m4 starts nothing
        // and turns the adapter off.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, send("m4").getAction());
        Radio.power(true);
        assertNull(send("m4"));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void offActionClearsFlagAndCancelsNotificationsWhileNoExtraDoesNothing() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The noti flag is set true and one notification is posted beforehand, so the m6 action
        // can be seen clearing both.
        app.getSharedPreferences("noti_value", Context.MODE_PRIVATE).edit().putBoolean("noti", true).apply();
        manager.notify(1, new Notification.Builder(app, AppAdsOpenManager.CHANNELID)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth).build());
        Radio.power(true);

        // With no extra, no activity starts and the notification is left in place.
        assertNull(send(null));
        assertEquals(1, shadowOf(manager).size());

        send("m6");
        assertEquals(0, shadowOf(manager).size());
        // The read defaults to true. A false result therefore shows the receiver wrote false, not
        // merely removed the key.
        assertFalse(app.getSharedPreferences("noti_value", Context.MODE_PRIVATE).getBoolean("noti", true));
    }
}
