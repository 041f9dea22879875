/*
 * Runs one HTTP request for a load test and records how it went. run executes the request with the
 * shared client and this task's own context. It stores a status, body and time summary in the
 * shared map under the task's name. It raises the shared "error" count for a status outside
 * 200–399, a response with no entity, or any exception. A text report is logged and, when
 * writeToLocal is set, appended under lock to the file named by the responsePath system property.
 * Once the try/catch finishes, the latch is counted down.
 */
package thread;

import entity.ResponseEntity;

import java.time.Instant;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

import utils.LogUtil;
import utils.WriteUtil;

/**
 * T may be any HttpRequestBase, so the same task type serves GET, POST and other methods.
 */
public class MethodThread<T extends HttpRequestBase> implements Runnable{
    private String name;
    private final T method;
    private final CloseableHttpClient httpClient;
    /**
     * Each task gets its own BasicHttpContext from the constructor, so attributes stored during
     * execute are not shared between tasks that run at the same time, even though httpClient is
     * shared.
     */
    private final HttpContext context;
    /**
     * Shared by all tasks: it holds one entry per task name, plus the "error" key, whose value
     * must be a decimal string because run parses and rewrites it.
     */
    private ConcurrentHashMap<String, String> map;
    private CountDownLatch countDownLatch;
    /**
     * Passed to WriteUtil.append for the response file, while errLock guards only the
     * read-increment-write of the error count.
     */
    private Lock lock;
    private boolean writeToLocal;
    private Lock errLock;


    @Override
    public void run() {
        log.info(name + "开始");

        Instant start = Instant.now();
        StringBuilder stringBuilder = new StringBuilder();

        // Try-with-resources closes the response after the body has been read into a string.
        try (CloseableHttpResponse response = httpClient.execute(method, context)){
            Instant end = Instant.now();
            // Counts the milliseconds from just before execute until it returns, and the body is
            // read only afterwards. For example, a start at 1000 ms and an end at 1250 ms give
            // 250.
            int responseTime = (int) (end.toEpochMilli() - start.toEpochMilli());
            HttpEntity entity = response.getEntity();

            if(entity != null) {
                String body = EntityUtils.toString(entity);
                // A later task with the same name replaces this entry.
                this.map.put(name, ResponseEntity.toEntity(response.getStatusLine().getStatusCode(), body, responseTime).toString());
                // A status of 404 or 500 counts as an error, while 200, 302 or 399 does not; the
                // summary above is stored either way.
                if(response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 400) {
                    // The map makes each single get or put atomic but not the sequence, so without
                    // errLock two tasks could both read 3 and both write 4.
                    errLock.lock();
                    int errorCount = Integer.parseInt(this.map.get("error"));
                    errorCount++;
                    this.map.put("error", Integer.toString(errorCount));
                    errLock.unlock();
                }

                stringBuilder.append("\r\n请求：" + name);
                Header[] headerArray = response.getAllHeaders();
                stringBuilder.append("\r\n响应：");
                stringBuilder.append("\r\n");
                stringBuilder.append("响应头：");
                stringBuilder.append("\r\n");

                for (Header header : headerArray) {
                    stringBuilder.append(header.getName());
                    stringBuilder.append(": ");
                    stringBuilder.append(header.getValue());
                    stringBuilder.append("\r\n");
                }
                stringBuilder.append("响应时间：");
                stringBuilder.append(responseTime);
                stringBuilder.append("\r\n");
                stringBuilder.append("响应体：");
                stringBuilder.append("\r\n");
                stringBuilder.append(body);
                stringBuilder.append("\r\n");
            }else {
                // A response with no entity raises the error count and leaves no entry under name.
                errLock.lock();
                int errorCount = Integer.parseInt(this.map.get("error"));
                errorCount++;
                this.map.put("error", Integer.toString(errorCount));
                errLock.unlock();
                log.error("无响应");
                stringBuilder.append("error: 无响应");
            }
            log.info(stringBuilder.toString());
            if(writeToLocal) {
                WriteUtil.append(stringBuilder.toString(), System.getProperty("responsePath"), lock);
            }
            log.info(name + "结束");
        }catch (Exception e) {
            errLock.lock();
            int errorCount = Integer.parseInt(this.map.get("error"));
            errorCount++;
            this.map.put("error", Integer.toString(errorCount));
            errLock.unlock();
            // On failure the entry under name holds the exception message instead of a response
            // summary.
            this.map.put(name, e.getMessage());
            stringBuilder.append("\r\n请求：" + name);
            stringBuilder.append("出错，错误原因:\r\n");
            stringBuilder.append(e.getMessage());
            log.error(stringBuilder.toString());
            if (writeToLocal) {
                WriteUtil.append(stringBuilder.toString(), System.getProperty("responsePath"), lock);
            }
            log.info(name + "结束");
        }

        // This runs after either branch, so a thread waiting on the latch learns the task ended
        // whether it succeeded or failed.
        countDownLatch.countDown();
    }

    public MethodThread(String name, T method, CloseableHttpClient httpClient, ConcurrentHashMap<String, String> map,
                        CountDownLatch countDownLatch, boolean writeToLocal, Lock lock, Lock errLock) {
        this.method = method;
        this.httpClient = httpClient;
        this.context = new BasicHttpContext();
        this.name = name;
        this.map = map;
        this.countDownLatch = countDownLatch;
        this.writeToLocal = writeToLocal;
        this.lock = lock;
        this.errLock = errLock;
        log = LogUtil.getLogger(MethodThread.class);
    }

    /**
     * The logger is assigned again by every constructor call.
     */
    private static Logger log;

}
