/*
 * Runs the app in Robolectric as one configurable JUnit test and prints a trace whose lines are
 * prefixed with [app]. start validates the -Dapp options, sets permissions and the simulated
 * Bluetooth and location state, and opens either the launcher activity or a named activity or
 * receiver. It then feeds in discovered devices and ends by dumping the view tree of the last
 * screen, along with dialogs and toasts. open and settle call each other: settle follows
 * activities the app starts and opens them, and open settles each one. Option errors go through
 * fail, which both prints and throws.
 */
package com.ValteRix.bluetoothdevicemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * "Start the app" (see README): starts the app under Robolectric the way Android does and prints the screen
 * it ends on. Options are -Dapp.NAME=VALUE system properties, listed in OPTIONS and the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Option names without the app. prefix; start rejects any app. property that is not in this
     * list.
     */
    private static final List<String> OPTIONS =
            List.of("wait", "component", "extras", "grant", "bluetooth", "location", "bonded", "found");
    private Application app;
    private String pkg;
    private Activity screen;
    /**
     * Counts every open call in the run, nested ones included, to stop activity loops.
     */
    private int opened;

    @Test
    public void start() throws Exception {
        for (String key : System.getProperties().stringPropertyNames()) {
            // substring(4) drops the "app." prefix, so -Dapp.waits=3 checks "waits" and fails
            // before anything starts.
            if (key.startsWith("app.") && !OPTIONS.contains(key.substring(4))) {
                fail("unknown option -D" + key + "; known: app." + String.join(", app.", OPTIONS));
            }
        }
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        print("application " + app.getClass().getName());

        // Permissions are granted before any activity is built, so checks made while it is created
        // already see them.
        grant(opt("grant"));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!opt("bluetooth").isEmpty()) Radio.power(onOff("bluetooth"));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (!opt("location").isEmpty()) Radio.location(onOff("location"));
        List<BluetoothDevice> bonded = devices("bonded");
        // Bonded devices are marked BOND_BONDED on the device itself before they are passed to
        // Radio.bonded.
        bonded.forEach(d -> shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED));
        if (!bonded.isEmpty()) Radio.bonded(bonded.toArray(new BluetoothDevice[0]));
        print("bluetooth " + (adapter.isEnabled() ? "on" : "off") + ", bonded " + bonded.size()
                + ", location " + (lm.isLocationEnabled() ? "on" : "off"));

        String component = opt("component");
        if (component.isEmpty()) {
            // With no component given, the manifest's MAIN/LAUNCHER activity is opened, as a tap
            // on the home screen would open it.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch == null) fail("the manifest names no launcher activity (MAIN/LAUNCHER)");
            print("launcher " + launch.getComponent().getClassName());
            open(launch);
        } else {
            Class<?> cls = load(component);
            Intent intent = extras(new Intent(app, cls));
            boolean activity = Activity.class.isAssignableFrom(cls);
            if (!activity && !BroadcastReceiver.class.isAssignableFrom(cls)) {
                fail(cls.getName() + " is neither an Activity nor a BroadcastReceiver");
            }
            try {
                // The lookup only checks that the manifest declares the class; a
                // NameNotFoundException means it does not.
                if (activity) app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0);
                else app.getPackageManager().getReceiverInfo(new ComponentName(app, cls), 0);
            } catch (PackageManager.NameNotFoundException e) {
                fail(cls.getName() + " is not declared in the manifest");
            }
            if (activity) {
                open(intent);
            } else {
                print("broadcast " + intent + " " + intent.getExtras());
                // A receiver gets the intent as a broadcast, and settle lets any timers or
                // activities it starts play out.
                app.sendBroadcast(intent);
                settle();
            }
        }

        // Found devices are delivered after the screen is open, so a scanning screen can receive
        // them; settle runs only if there were any.
        List<BluetoothDevice> found = devices("found");
        for (BluetoothDevice d : found) {
            print("found " + d.getAddress() + " " + d.getName());
            Radio.found(d);
        }
        if (!found.isEmpty()) settle();
        printScreen();
    }

    /** Creates the activity the intent names (create, start, resume, visible) and runs the app's timers. */
    private void open(Intent intent) throws Exception {
        // The 21st open fails, which ends a chain in which each screen starts another.
        if (++opened > 20) fail("stopped after 20 started activities (the app keeps starting new ones)");
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        print("start " + cls.getName() + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
        // setup drives the activity through create, start, post-create, resume and visible.
        screen = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        settle();
    }

    /**
     * Advances the main looper clock by app.wait seconds in 100 ms steps, each also waited in real time
     * for the app's timer threads; opens any activity of this app started meanwhile.
     */
    private void settle() throws Exception {
        // Seconds are turned into 100 ms steps: the default 10 gives 100 steps, 0.5 gives 5, and
        // 0.26 rounds to 3.
        long steps = Math.round(Double.parseDouble(opt("wait", "10")) * 10);
        for (long i = 0; i < steps; i++) {
            // The real sleep gives background threads wall-clock time, while idleFor advances only
            // the main looper's virtual clock and runs whatever is due.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ResolveInfo r = app.getPackageManager().resolveActivity(next, 0);
                // An implicit intent is given the component it resolves to, so an activity of this
                // app started by action is followed too.
                if (next.getComponent() == null && r != null) {
                    next.setClassName(r.activityInfo.packageName, r.activityInfo.name);
                }
                if (next.getComponent() != null && pkg.equals(next.getComponent().getPackageName())) {
                    // The return ends this settle, so the remaining steps of its wait are not run;
                    // the new activity gets a full wait of its own inside open.
                    open(next); // runs its own timers
                    return;
                }
                print("intent to another app " + next);
            }
        }
    }

    private void printScreen() {
        if (screen != null) {
            print("screen " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
            views(screen.getWindow().getDecorView(), 1);
        }
        // All dialogs shown during the run are listed, dismissed ones too, but only those still
        // showing get their views printed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            print("dialog " + d.getClass().getName() + (d.isShowing() ? "" : " (dismissed)"));
            if (d.isShowing()) views(d.getWindow().getDecorView(), 1);
        }
        if (ShadowToast.shownToastCount() > 0) {
            // Only the latest toast's text is kept, together with the count of all toasts.
            print("toast \"" + ShadowToast.getTextOfLatestToast() + "\" (" + ShadowToast.shownToastCount() + " shown)");
        }
        print("bluetooth " + (BluetoothAdapter.getDefaultAdapter().isEnabled() ? "on" : "off"));
    }

    /** One line per shown view: id name, class, text or checked state; children indented. */
    private void views(View v, int depth) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Anonymous classes have an empty simple name, so their full name, such as one ending in
        // $1, is printed instead.
        String cls = v.getClass().getSimpleName().isEmpty() ? v.getClass().getName() : v.getClass().getSimpleName();
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(cls);
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                // An id with no resource entry, such as one from View.generateViewId, is printed
                // in hex.
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        // A CompoundButton is also a TextView, so it gets both its text and its on/off mark.
        if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
        if (v instanceof LottieAnimationView) {
            LottieComposition animation = ((LottieAnimationView) v).getComposition();
            line.append(animation == null ? " (no animation)" : " animation of " + animation.getLayers().size() + " layer(s)");
        }
        if (!v.isEnabled()) line.append(" (disabled)");
        print(line.toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }

    private void grant(String list) throws Exception {
        if (list.isEmpty()) return;
        // The value all takes every permission the manifest requests; any other value is read as a
        // comma-separated list.
        String[] perms = list.equals("all")
                ? app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions
                : list.split(",");
        for (int i = 0; i < perms.length; i++) {
            // Names without a dot get the platform prefix, so BLUETOOTH_SCAN becomes
            // android.permission.BLUETOOTH_SCAN, while a dotted name is kept as typed.
            perms[i] = perms[i].trim().contains(".") ? perms[i].trim() : "android.permission." + perms[i].trim();
        }
        shadowOf(app).grantPermissions(perms);
        print("granted " + String.join(", ", perms));
    }

    /** Devices from "ADDR/Name/class;..." (name and class optional; class decimal or 0x hex). */
    private List<BluetoothDevice> devices(String option) {
        List<BluetoothDevice> list = new ArrayList<>();
        // For example, 11:22:33:44:55:66/Buds/0x0404;AA:BB:CC:DD:EE:FF gives two devices: the
        // first named Buds with class 1028 from Integer.decode, the second created with a null
        // name and then left with no class. Blank entries, as from a trailing semicolon, are
        // skipped.
        for (String spec : opt(option).split(";")) {
            if (spec.isBlank()) continue;
            String[] f = spec.split("/");
            // Only the address and the class are trimmed; the name keeps any spaces as typed.
            BluetoothDevice d = Radio.device(f[0].trim(), f.length > 1 ? f[1] : null,
                    f.length > 2 ? Integer.decode(f[2].trim()) : 0, BluetoothDevice.BOND_NONE);
            // Radio.device was given class 0, so the class is cleared here when none was given.
            if (f.length < 3) shadowOf(d).setBluetoothClass(null); // none given: the device reports none
            list.add(d);
        }
        return list;
    }

    /** String extras "k=v", int "k:int=5", boolean "k:bool=true", comma separated. */
    private Intent extras(Intent intent) {
        for (String kv : opt("extras").split(",")) {
            if (kv.isBlank()) continue;
            // The limit of 2 keeps later = signs in the value, so url=a=b sets url to a=b.
            String[] f = kv.split("=", 2);
            if (f.length < 2) fail("-Dapp.extras: expected key=value, got " + kv);
            String key = f[0].trim();
            // The suffix is cut from the key, so count:int=5 puts the int 5 under count. A :bool
            // value other than true, in any letter case, gives false.
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(f[1].trim()));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(f[1].trim()));
            else intent.putExtra(key, f[1]);
        }
        return intent;
    }

    /** ".scan.Scan", "scan.Scan" or a fully qualified name. */
    private Class<?> load(String name) {
        // A leading dot means relative to the app package; other names are tried as given, then
        // with the package prefixed.
        String[] candidates = name.startsWith(".") ? new String[] {pkg + name} : new String[] {name, pkg + "." + name};
        for (String candidate : candidates) {
            try { return Class.forName(candidate); } catch (ClassNotFoundException e) { /* try the next form */ }
        }
        fail("-Dapp.component: no class " + String.join(" or ", candidates));
        return null;
    }

    private boolean onOff(String option) {
        String v = opt(option);
        // Only the exact, trimmed words on and off are accepted; On or 1 fail.
        if (!v.equals("on") && !v.equals("off")) fail("-Dapp." + option + ": expected on or off, got " + v);
        return v.equals("on");
    }

    private static String opt(String name) {
        return opt(name, "");
    }

    private static String opt(String name, String def) {
        return System.getProperty("app." + name, def).trim();
    }

    private static void fail(String message) {
        // The message is printed before the throw so it appears in the [app] trace as well as in
        // the test failure.
        print("ERROR " + message);
        throw new IllegalArgumentException(message);
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
    }
}
