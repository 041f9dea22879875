package utils;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class LogUtil {
    /**
     * The settings that log4j.properties was last read with.
     */
    private static String configured;

    /**
     * A logger writing to the file named by the System property logPath, at the System property
     * logLevel and above. log4j.properties is read again whenever either property has changed.
     */
    public static synchronized Logger getLogger(Class<?> clazz) {
        String settings = System.getProperty("logPath") + "|" + System.getProperty("logLevel");
        if (!settings.equals(configured)) {
            PropertyConfigurator.configure(LogUtil.class.getResource("/log4j.properties"));
            configured = settings;
        }
        return Logger.getLogger(clazz);
    }
}
