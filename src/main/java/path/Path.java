/*
 * Default log and response file paths, built at class load under the JVM's working directory with
 * the platform separator.
 */
package path;

import java.io.File;

/**
 * 有关默认路径的封装类
 */
public class Path {
    public final static String DEFAULT_ROOT_PATH = System.getProperty("user.dir");

    public final static String DEFAULT_LOG_PATH = Path.DEFAULT_ROOT_PATH + File.separator + "log" + File.separator +"log.log";

    public final static String DEFAULT_RESPONSE_PATH = Path.DEFAULT_ROOT_PATH + File.separator + "data" + File.separator +"resonse.txt";
}
