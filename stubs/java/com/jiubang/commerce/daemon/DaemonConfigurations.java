/* Stand-in for the jiubang keep-alive daemon SDK: the configuration of the process pair it keeps alive. */
package com.jiubang.commerce.daemon;

public class DaemonConfigurations {

    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration daemonConfig;
    public boolean statisticsDaemonEffect;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonConfig) {
        this.persistentConfig = persistentConfig;
        this.daemonConfig = daemonConfig;
    }

    public void setStatisticsDaemonEffect(boolean enabled) {
        statisticsDaemonEffect = enabled;
    }

    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }
}
