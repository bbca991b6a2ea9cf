// Stand-in for the Alipay SDK, a billing service: every payment answers unpaid (6001, cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Unlike the SDK, this never pays: it always answers 6001, with the environment name as the
     * memo.
     */
    public Map<String, String> payV2(String order, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", EnvUtils.env.name());
        result.put("result", "");
        return result;
    }
}
