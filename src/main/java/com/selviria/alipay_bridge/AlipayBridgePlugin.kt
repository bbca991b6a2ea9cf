/*
 * Bridges a Flutter method channel to the Alipay SDK on Android, answering installation checks and
 * running payments. The plugin registers itself as the channel handler on engine attach, keeps the
 * current Activity from the activity callbacks, and dispatches each call by method name.
 * Installation checks query the package manager synchronously and reply at once. A payment selects
 * the SDK environment on the main thread, runs the blocking payV2 call on the IO dispatcher, and
 * replies back on the main thread. One SupervisorJob owns every payment coroutine and is cancelled
 * on engine detach.
 */
package com.selviria.alipay_bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Android MethodChannel plugin entry for alipay_bridge.
 *
 * Exposes to Flutter:
 * - com.selviria.app/alipay_bridge.isAliPayInstalled -> Boolean
 * - com.selviria.app/alipay_bridge.isAliPaySandboxInstalled -> Boolean
 * - com.selviria.app/alipay_bridge.pay -> Map<String, String>
 *
 * The Alipay SDK is called only when [pay] is invoked.
 */
class AlipayBridgePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Null before engine attach and after engine detach.
     */
    private var channel: MethodChannel? = null
    /**
     * Set on activity attach and reattach; each handler reads it once into a local and treats null
     * as having no Activity.
     */
    private var activity: Activity? = null

    /**
     * With a SupervisorJob, one failed payment coroutine does not cancel the others, while
     * cancelling this job cancels all of them.
     */
    private val job = SupervisorJob()
    /**
     * The Main dispatcher keeps coroutine bodies on the platform thread unless they switch with
     * withContext.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        // A cancelled job cannot be restarted, so any payment later launched on this instance is
        // cancelled immediately.
        job.cancel()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
    }

    /**
     * Unrecognised method names get notImplemented, which the Dart side receives as a
     * MissingPluginException.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_IS_ALIPAY_INSTALLED -> isAliPayInstalled(result)
            METHOD_IS_ALIPAY_SANDBOX_INSTALLED -> isAliPaySandboxInstalled(result)
            METHOD_PAY -> pay(call, result)
            else -> result.notImplemented()
        }
    }

    private fun isAliPayInstalled(result: MethodChannel.Result) {
        val act = activity
        if (act == null) {
            // Without an Activity, report not installed.
            result.success(false)
            return
        }
        // Alipay's general-release package name is `com.eg.android.AlipayGphone`.
        // Package presence is treated as "installed".
        result.success(isPackageInstalled(act, "com.eg.android.AlipayGphone"))
    }

    private fun isAliPaySandboxInstalled(result: MethodChannel.Result) {
        val act = activity
        if (act == null) {
            result.success(false)
            return
        }
        // any stops at the first installed candidate, so the order only affects how many lookups
        // run.
        val candidates = listOf(
            "com.eg.android.AlipayGphoneRC",
            "com.alipay.sandbox",
            "com.eg.android.AlipayGphone.sandbox",
        )
        val ok = candidates.any { isPackageInstalled(act, it) }
        result.success(ok)
    }

    /**
     * getPackageInfo throws when the package is absent; that exception, or any other, yields
     * false. Flag 0 requests no extra package data.
     */
    private fun isPackageInstalled(act: Activity, pkg: String): Boolean {
        return try {
            act.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (_: Exception) {
            false
        }
    }

    private fun logSandboxWalletDetection(act: Activity) {
        try {
            val pm = act.packageManager
            val candidates = listOf(
                "com.eg.android.AlipayGphone",
                "com.eg.android.AlipayGphoneRC",
                "com.alipay.sandbox",
                "com.eg.android.AlipayGphone.sandbox",
            )
            val installed = candidates.filter { pkg -> isPackageInstalled(act, pkg) }

            val alipaysInfo = pm.queryIntentActivities(
                Intent(Intent.ACTION_VIEW, Uri.parse("alipays://")),
                0,
            )
            val alipayInfo = pm.queryIntentActivities(
                Intent(Intent.ACTION_VIEW, Uri.parse("alipay://")),
                0,
            )

            if (alipaysInfo.isEmpty()) {
            }
            if (alipayInfo.isEmpty()) {
            }
        } catch (_: Exception) {
            // Detection is best-effort; errors are ignored.
        }
    }

    private fun pay(call: MethodCall, result: MethodChannel.Result) {
        // A missing order argument is passed on as an empty string rather than being rejected.
        val order = call.argument<String>("order").orEmpty()
        // Only payEnv 1 selects the sandbox. Any other value, including a missing argument
        // (defaulting to 0), selects ONLINE; for example, 2 gives ONLINE.
        val payEnv = call.argument<Int>("payEnv") ?: 0
        val act = activity
        if (act == null) {
            result.error("no_activity", "AlipayBridge requires a foreground Activity", null)
            return
        }

        // This runs synchronously on the calling thread, before the coroutine starts.
        if (payEnv == 1) {
            logSandboxWalletDetection(act)
        }

        scope.launch {
            try {
                // The environment is set before PayTask is built, so that the task is created
                // under the chosen environment.
                if (payEnv == 1) {
                    EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
                } else {
                    EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
                }

                // payV2 blocks until the user finishes or leaves the payment flow, so it runs off
                // the main thread. A null result becomes an empty map.
                val payResult: Map<String, String> = withContext(Dispatchers.IO) {
                    val payTask = PayTask(act)
                    payTask.payV2(order, true) ?: emptyMap()
                }
                // Result methods must be called on the platform main thread, hence the explicit
                // switch back.
                withContext(Dispatchers.Main) { result.success(payResult) }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    result.error("alipay_pay_exception", e.message ?: e.toString(), null)
                }
            }
        }
    }

    /**
     * These names must match the channel and method names used on the Dart side.
     */
    companion object {
        private const val CHANNEL_NAME = "com.selviria.app/alipay_bridge"
        private const val METHOD_IS_ALIPAY_INSTALLED = "isAliPayInstalled"
        private const val METHOD_IS_ALIPAY_SANDBOX_INSTALLED = "isAliPaySandboxInstalled"
        private const val METHOD_PAY = "pay"
    }
}
