// Stand-in for the Alipay SDK, a billing service: it keeps the environment last set.
package com.alipay.sdk.app;

public class EnvUtils {
    static volatile EnvEnum env = EnvEnum.ONLINE;

    public enum EnvEnum { SANDBOX, ONLINE }

    public static void setEnv(EnvEnum value) {
        env = value;
    }
}
