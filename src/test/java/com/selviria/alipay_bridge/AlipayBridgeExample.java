/*
 * Hosts AlipayBridgePlugin the way Flutter would: an in-memory messenger, an engine binding over
 * it and a Robolectric activity. It lets a caller install packages and send method calls on the
 * plug-in's channel. The order is: install packages, attach to the engine so the plug-in registers
 * its handler on the messenger, attach to the activity, then send calls. A call that finds no
 * handler gets notImplemented. AlipayBridgePluginTest reuses these fields and helpers directly.
 */
package com.selviria.alipay_bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does Flutter's engine's part: sends the plug-in the calls that the -D properties give, prints each reply. */
@RunWith(RobolectricTestRunner.class)
public class AlipayBridgeExample {
    /**
     * The reply recorded when the channel answers notImplemented, both for an unknown method and
     * when no handler is registered. The tests compare against it.
     */
    static final String NOT_IMPLEMENTED = "notImplemented";

    /**
     * There is one messenger, shared by the engine binding and call(), so every call reaches
     * whatever handler the plug-in last set on it.
     */
    final BinaryMessenger messenger = new BinaryMessenger();
    final FlutterPluginBinding engine = new FlutterPluginBinding(messenger);
    final AlipayBridgePlugin plugin = new AlipayBridgePlugin();
    /**
     * This activity's package manager is where install() adds packages, and it is the one whose
     * contents the plug-in's answers follow.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /**
     * Until this runs, the tests expect isAliPayInstalled to answer false and pay to fail with
     * no_activity.
     */
    void attachToActivity() {
        plugin.onAttachedToActivity(new ActivityPluginBinding(activity));
    }

    /**
     * Only the package name is filled in, and the tests show that this is enough for the plug-in
     * to see the package as installed.
     */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Sends one call and idles the main looper until its reply, for 10 s at most. */
    Object call(String method, Map<String, Object> arguments) throws InterruptedException {
        // An AtomicReference holds the reply because it can be set on whichever thread the plug-in
        // answers from. Null means no answer yet.
        AtomicReference<Object> reply = new AtomicReference<>();
        messenger.send("com.selviria.app/alipay_bridge", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                reply.set(result);
            }

            public void error(String code, String message, Object details) {
                // An error becomes "error code: message", which the tests match by prefix.
                reply.set("error " + code + ": " + message);
            }

            public void notImplemented() {
                reply.set(NOT_IMPLEMENTED);
            }
        });
        // Polls at most 1000 times at 10 ms each, idling the main looper on every pass so that
        // replies posted to it can run. If nothing answers in time, null is returned.
        for (int i = 0; reply.get() == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply.get();
    }

    @Test
    public void run() throws InterruptedException {
        // -Dinstalled is a comma list, for example "a,,b" installs a and b. Splitting the default
        // empty string gives one empty entry, and the isEmpty check skips it.
        for (String pkg : System.getProperty("installed", "").split(",")) {
            if (!pkg.isEmpty()) {
                install(pkg);
            }
        }
        Map<String, Object> arguments = new HashMap<>();
        // Arguments are only put in the map when their property is set. A payEnv that is not a
        // number throws NumberFormatException before any call is sent.
        if (System.getProperty("order") != null) {
            arguments.put("order", System.getProperty("order"));
        }
        if (System.getProperty("payEnv") != null) {
            arguments.put("payEnv", Integer.valueOf(System.getProperty("payEnv")));
        }
        plugin.onAttachedToEngine(engine);
        attachToActivity();
        // Each listed method is sent in list order with the same arguments map, and the default
        // runs all three methods.
        for (String method : System.getProperty("methods", "isAliPayInstalled,isAliPaySandboxInstalled,pay").split(",")) {
            System.out.println(method + " -> " + call(method, arguments));
        }
        plugin.onDetachedFromEngine(engine);
    }
}
