/*
 * Exercises the subscription screen against the real billing client, which reports the service
 * unavailable in this offline environment. Both tests start the screen through a helper that lets
 * a second of looper time pass. One test checks that the plans keep their unpriced labels and
 * cannot be bought. The other checks that the cancel button opens the store's subscription page
 * and that the close button finishes the screen.
 */
package com.ValteRix.bluetoothdevicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Subscribe with the real BillingClient, which offline reports the service unavailable. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    /**
     * Idling one second of looper time lets the billing client's queued callbacks reach the screen
     * before any view is read.
     */
    private Subscribe start() {
        Subscribe screen = Robolectric.buildActivity(Subscribe.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    @Test
    public void unavailableBillingLeavesPlansUnpricedAndUnpaid() {
        Subscribe screen = start();
        // With no price delivered, amount1 keeps its plain "1 Month" label, and packages 1 and 3
        // get no click listener.
        assertEquals("1 Month", ((TextView) screen.findViewById(R.id.amount1)).getText().toString());
        assertFalse(screen.findViewById(R.id.package1).hasOnClickListeners());
        assertFalse(screen.findViewById(R.id.package3).hasOnClickListeners());
        // Package 2 is checked by clicking rather than by listener: the click must start no
        // activity and must not finish the screen.
        screen.findViewById(R.id.package2).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cancelOpensStoreSubscriptionsAndCloseFinishes() {
        Subscribe screen = start();
        screen.findViewById(R.id.cancel).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Cancel only opens the store's subscriptions page and leaves the screen running; the
        // close button is what finishes it.
        assertEquals("https://play.google.com/store/account/subscriptions", store.getDataString());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }
}
