/*
 * Tests the ongoing notification from three sides: MainScreen's drawer switch, which stores a
 * boolean under "noti" in the "noti_value" preferences and starts NotificationServices; the
 * service itself, which posts the notification; and Notification_Receiver, which acts on the "mm"
 * extra. The notification is produced by running the service directly. Its content view is then
 * inflated into a FrameLayout, so its buttons can be tapped like ordinary views. Activities
 * started from the receiver come off the application's queue rather than an activity's.
 */
package com.ValteRix.bluetoothdevicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.ValteRix.bluetoothdevicemanager.classicscan.ScreenScanSmallActivity;
import com.ValteRix.bluetoothdevicemanager.paireddevice.ScreenPairSmallActivity;
import com.ValteRix.bluetoothdevicemanager.services.NotificationServices;
import com.ValteRix.bluetoothdevicemanager.utils.AppAdsOpenManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notifications: the drawer switch, NotificationServices' notification and Notification_Receiver. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The same preference file and key the app code reads. Tests seed "noti" here before building
     * screens.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("noti_value", Context.MODE_PRIVATE);
    }

    /**
     * Selecting the notifications drawer item sets up the switch that tests then click. Idling
     * runs work posted by that selection, including a service restart when noti is already true.
     */
    private MainScreen screenWithDrawerSwitch() {
        MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
        screen.navigationView.getMenu().performIdentifierAction(R.id.notifications, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Creates the service and delivers one start command, with flags 0 and start id 1. Returns the
     * first posted notification and throws IndexOutOfBoundsException if none was posted.
     */
    private Notification postNotification() {
        Robolectric.buildService(NotificationServices.class).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * An explicit broadcast to Notification_Receiver carrying the given "mm" value. Radio.send
     * idles, so the receiver has run on return.
     */
    private void broadcast(String mm) {
        Radio.send(new Intent(app, Notification_Receiver.class).putExtra("mm", mm));
    }

    /**
     * Reads from the application's queue, because the receiver starts activities through a context
     * and not an activity.
     */
    private String nextActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchOnSavesNotiAndStartsTheServiceWhichPostsTheNotification() {
        MainScreen screen = screenWithDrawerSwitch();
        screen.findViewById(R.id.drawer_switch).performClick();
        assertTrue(prefs().getBoolean("noti", false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationServices.class.getName(), started.getComponent().getClassName());

        Notification notification = postNotification();
        // The notification must be ongoing, posted on the channel from AppAdsOpenManager, and
        // built from the custom notificationlayout.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(AppAdsOpenManager.CHANNELID, notification.getChannelId());
        assertEquals(R.layout.notificationlayout, notification.contentView.getLayoutId());
    }

    @Test
    public void notificationButtonsReachTheReceiver() {
        prefs().edit().putBoolean("noti", true).apply();
        // Applying the RemoteViews gives real views whose clicks send the notification's
        // broadcasts to Notification_Receiver.
        View views = postNotification().contentView.apply(app, new FrameLayout(app));
        Radio.power(true);
        Radio.tap(views.findViewById(R.id.icon_1));
        assertEquals(ScreenScanSmallActivity.class.getName(), nextActivity());
        Radio.tap(views.findViewById(R.id.icon_21));
        assertEquals(ScreenPairSmallActivity.class.getName(), nextActivity());
        // With Bluetooth on, icon_11 turns the adapter off.
        Radio.tap(views.findViewById(R.id.icon_11));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // icon_31 both clears the stored flag and cancels every posted notification.
        Radio.tap(views.findViewById(R.id.icon_31));
        assertFalse(prefs().getBoolean("noti", true));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void switchOffAsksThroughDlgNotiThenClearsNotiAndCancels() {
        prefs().edit().putBoolean("noti", true).apply();
        postNotification();
        MainScreen screen = screenWithDrawerSwitch();
        CompoundButton drawerSwitch = screen.findViewById(R.id.drawer_switch);
        assertTrue(drawerSwitch.isChecked());
        // Clicking the checked switch only opens a confirmation dialog; noti stays true until the
        // remove button is pressed.
        drawerSwitch.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(prefs().getBoolean("noti", false));
        dialog.findViewById(R.id.remove).performClick();
        assertFalse(prefs().getBoolean("noti", true));
        assertEquals(0, shadowOf(manager).size());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawerTapRestartsTheServiceWhenNotiIsOn() {
        prefs().edit().putBoolean("noti", true).apply();
        screenWithDrawerSwitch();
        assertEquals(NotificationServices.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void receiverWithBluetoothOffToastsOrAsksToEnable() {
        // With Bluetooth off, "mm" and "m5" only toast. "m4" instead asks the system to enable
        // Bluetooth, and m5 must start nothing.
        Radio.power(false);
        broadcast("mm");
        assertEquals("Enabled Bluetooth", ShadowToast.getTextOfLatestToast());
        broadcast("m5");
        assertEquals("Enable Bluetooth", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        broadcast("m4");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
    }
}
