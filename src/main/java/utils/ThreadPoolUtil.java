package utils;

import java.util.concurrent.ConcurrentHashMap;

import thread.RequestThreadPool;

public class ThreadPoolUtil {
    /**
     * A pool of nUsers threads whose tasks store their results in map.
     */
    public static RequestThreadPool createThreadPool(int nUsers, ConcurrentHashMap<String, String> map) {
        return new RequestThreadPool(nUsers, map);
    }
}
