/*
 * Thread pool sized from a user count, which keeps a shared result map for callers to read back
 * through getMap. The core size is nUsers and the maximum is 1.2 × nUsers truncated, so 10 gives
 * 10 and 12, and 1 gives 1 and 1. The queue is unbounded, so the executor adds no threads beyond
 * the core size, and tasks are rejected, and only logged, after shutdown.
 */
package thread;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import utils.LogUtil;

public class RequestThreadPool extends ThreadPoolExecutor {

    private static Logger log;
    private ConcurrentHashMap<String, String> map;


    public RequestThreadPool(int nUsers, ConcurrentHashMap<String, String> map) {
        // nUsers must be at least 1, because a maximum size of 0 makes the ThreadPoolExecutor
        // constructor throw IllegalArgumentException.
        super(nUsers, (int)(nUsers * 1.2),0, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
        super.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                log.info("任务" + r.toString() + "被丢弃");
            }
        });
        this.map = map;
        log = LogUtil.getLogger(RequestThreadPool.class);
    }

    @Override
    protected void terminated() {
        log.info("线程池退出");
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {

    }


    @Override
    protected void afterExecute(Runnable r, Throwable t) {
    }

    public ConcurrentHashMap<String, String> getMap() {
        return map;
    }
}
