/*
 * Checks AlipayBridgePlugin's channel replies through the AlipayBridgeExample host, which is
 * already attached to the engine before each test. Each test installs or removes packages,
 * attaches the activity and compares replies. The memo in a pay reply tells which environment was
 * in force, so the pay test reads the chosen environment from it.
 */
package com.selviria.alipay_bridge;

import static com.selviria.alipay_bridge.AlipayBridgeExample.NOT_IMPLEMENTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayBridgePluginTest {
    private static final String WALLET = "com.eg.android.AlipayGphone";
    /**
     * JUnit makes a new test instance per method, so installed packages and the messenger's
     * handler never carry over between tests.
     */
    private final AlipayBridgeExample host = new AlipayBridgeExample();

    @Before
    public void attachToEngine() {
        host.plugin.onAttachedToEngine(host.engine);
    }

    @Test
    public void isAliPayInstalledNeedsTheActivityAndTheWallet() throws Exception {
        host.install(WALLET);
        // The wallet is installed but no activity is attached, and the answer is false rather than
        // an error.
        assertEquals(false, host.call("isAliPayInstalled", null));
        host.attachToActivity();
        assertEquals(true, host.call("isAliPayInstalled", null));
        shadowOf(host.activity.getPackageManager()).removePackage(WALLET);
        assertEquals(false, host.call("isAliPayInstalled", null));
    }

    @Test
    public void isAliPaySandboxInstalledWithAnyOfItsWalletsOnly() throws Exception {
        host.attachToActivity();
        host.install(WALLET);
        // The regular wallet alone does not count as a sandbox.
        assertEquals(false, host.call("isAliPaySandboxInstalled", null));
        // Each candidate is installed alone and removed afterwards, which shows that each one is
        // enough on its own.
        for (String pkg : new String[] {WALLET + "RC", "com.alipay.sandbox", WALLET + ".sandbox"}) {
            host.install(pkg);
            assertEquals(pkg, true, host.call("isAliPaySandboxInstalled", null));
            shadowOf(host.activity.getPackageManager()).removePackage(pkg);
        }
    }

    @Test
    public void payReachesTheSdkInTheEnvironmentAsked() throws Exception {
        Map<String, Object> arguments = new HashMap<>(Map.of("order", "app_id=1", "payEnv", 1));
        assertTrue(host.call("pay", arguments).toString().startsWith("error no_activity:"));
        host.attachToActivity();
        Map<?, ?> reply = (Map<?, ?>) host.call("pay", arguments);
        // Status 6001 with memo SANDBOX shows that payEnv 1 chose the sandbox.
        assertEquals("6001", reply.get("resultStatus"));
        assertEquals("SANDBOX", reply.get("memo"));
        arguments.put("payEnv", 2);
        assertEquals("ONLINE", ((Map<?, ?>) host.call("pay", arguments)).get("memo"));
        // The sandbox is asked for again, yet the next call without arguments must still come back
        // ONLINE.
        host.call("pay", Map.of("payEnv", 1));
        assertEquals("ONLINE", ((Map<?, ?>) host.call("pay", null)).get("memo"));
    }

    @Test
    public void unknownMethodIsNotImplementedAndDetachRemovesTheHandler() throws Exception {
        assertEquals(NOT_IMPLEMENTED, host.call("unknown", null));
        // With no activity attached the handler answers false. After the detach, the same call
        // finds no handler and gets notImplemented.
        assertEquals(false, host.call("isAliPayInstalled", null));
        host.plugin.onDetachedFromEngine(host.engine);
        assertEquals(NOT_IMPLEMENTED, host.call("isAliPayInstalled", null));
    }
}
