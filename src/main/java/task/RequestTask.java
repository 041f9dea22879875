/*
 * Drives the load for one virtual user. It opens a pooled HTTP client and a worker pool, then for
 * each cycle, each request in order and each simulated user, builds an HTTP method object and
 * submits it as a MethodThread. All tasks share the client, the pool's map, the latch and the two
 * locks. The latch is sized to the total task count, so run returns only after every task has
 * counted down. The whole run is skipped when the shared map already records errors and stop is
 * set.
 */
package task;

import entity.HeaderEntity;
import entity.ParameterEntity;
import entity.RequestEntity;
import entity.VUserEntity;
import entity.VariableEntity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.log4j.Logger;

import thread.MethodThread;
import thread.RequestThreadPool;

import utils.HttpMethodUtil;
import utils.LogUtil;
import utils.ThreadPoolUtil;
import utils.UriBuilder;

/**
 * 请求类
 */
public class RequestTask{

    /**
     * Supplies the request list, cycle count, base user count, increment, interval and name
     * prefix.
     */
    private VUserEntity user;
    private static Logger log;
    /**
     * Passed unchanged to every MethodThread; it is never locked here.
     */
    private Lock lock;
    //向文本中写入数据的线程锁
    private  Lock errLock;
    //表示是否向文本中写入数据
    private boolean writeToLocal;
    /**
     * Shared status map; run reads its "error" entry, and the pool is created with it.
     */
    private ConcurrentHashMap<String,String> map = new ConcurrentHashMap<>();
    //出现错误时是否需要停止
    private boolean stop;
    /**
     * Test-wide header and parameter, used only when neither the request nor the user has one.
     */
    private HeaderEntity header;
    private ParameterEntity parameter;
    private VariableEntity variable;
    /**
     * May be null, in which case no "request" marker is written.
     */
    private DataOutputStream outputStream;

    public void run(){
        // The "error" entry must exist and hold an integer, or parseInt throws; with stop false
        // the run goes ahead whatever the count.
        if(!(Integer.parseInt(map.get("error")) > 0 && stop)){
            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
            //计算线程总数
            int totalNumber = user.getNumber() * user.getCycleCount() + user.getIncrement() * user.getCycleCount()
                    * (user.getCycleCount() - 1) / 2;
            // One connection slot per task, so every task can hold a connection at the same time.
            cm.setMaxTotal(totalNumber);
            // One route may use them all too; the default allows only two connections per route.
            cm.setDefaultMaxPerRoute(totalNumber);

            CloseableHttpClient httpclient = HttpClients.custom()
                    .setConnectionManager(cm)
                    .build();

            //管理线程的线程池
            RequestThreadPool threadPool = ThreadPoolUtil.createThreadPool(user.getNumber(),map);
            log.info("线程池启动");

            // The latch is handed to every task of every request, and await() below blocks until
            // it reaches zero.
            CountDownLatch countDownLatch = new CountDownLatch(totalNumber * user.getRequests().size());


            // Submission order is cycle, then request, then user, so all users of one request are
            // submitted before the next request in the same cycle; completion order is left to the
            // pool.
            try {
                //获取虚拟用户所有的请求
                ArrayList<RequestEntity> requests = user.getRequests();
                //1.循环
                for (int i = 0; i < user.getCycleCount(); i++) {
                    // Users in cycle i grow linearly: with base 10 and increment 5, cycle 0 runs
                    // 10 users and cycle 1 runs 15. Task names read prefix-request-cycle-user,
                    // e.g. u-login-2-3.
                    int number = user.getNumber() + user.getIncrement() * i;
                    //2.顺序请求
                    for (int j = 0; j < requests.size(); j++) {
                        //3.指定用户数总用户数
                        for (int k = 0; k < number; k++) {
                            //拿取每一条请求
                            RequestEntity request = requests.get(j);
                            //拼接线程名称，用户名-请求名-当前循环次数-同用户数
                            String name = user.getPrefix() + "-" + request.getName() + "-"
                                    + (i + 1) + "-" + (k + 1);
                            //创建请求头
                            HeaderEntity header = null;
                            //创建参数
                            ParameterEntity parameter = null;

                            //选取请求头和请求体的优先级：
                            //先从请求获取，如果没有，则从用户获取，如果用户也没有，则从测试获取，如果都没有，则无
                            if(request.getHeader() != null){
                                header = request.getHeader();
                            }else if(user.getGlobalHeader() != null){
                                header = user.getGlobalHeader();
                            }else if(this.header != null){
                                // If all three levels are null, header stays null and is passed on
                                // as null.
                                header = this.header;
                            }
                            // The parameter is chosen independently of the header, so a request
                            // may take its header from the user and its parameter from the test.
                            if(request.getPara() != null){
                                parameter = request.getPara();
                            }else if(user.getGlobalPara() != null){
                                parameter = user.getGlobalPara();
                            }else if(this.parameter != null){
                                parameter = this.parameter;
                            }

                            //创建地址
                            URI uri = UriBuilder.create(request.getProtocol(),request.getIp(),
                                    request.getPath(),request.getPort());
                            //创建包含有get参数的地址
                            URI getUri = UriBuilder.create(request.getProtocol(),request.getIp(),
                                    request.getPath(),request.getPort(),parameter,variable,
                                    request.getRandom().equals("use"));

                            // Written once per task before the method is checked, so unsupported
                            // methods still write a marker; a write failure ends submission and
                            // jumps to the finally block.
                            if(outputStream != null){
                                outputStream.writeUTF("request");
                            }

                            //根据不同的请求方法，创建请求
                            if(request.getMethod().equals("get")){
                                // Method names match exactly and only in lowercase. Any other
                                // value submits nothing for this task, counts it off the latch,
                                // and still sleeps.
                                HttpGet get = HttpMethodUtil.setHeaders(new HttpGet(getUri),header);
                                //带get参数的请求不需要填充请求体，所以请求地址中使用带参数的（getUri）而不是不带参数的（uri）
                                threadPool.submit(new MethodThread(name,get,httpclient,threadPool.getMap(),
                                        countDownLatch,writeToLocal,lock,errLock));
                            }else if(request.getMethod().equals("post")){
                                // Post uses the plain uri and builds its body from the content
                                // type, rdata, header and variables; the chosen parameter is not
                                // passed.
                                HttpPost post = HttpMethodUtil.createPost(new HttpPost(uri),request.getContentType(),
                                        request.getRdata(),header,variable);
                                threadPool.submit(new MethodThread(name,post,httpclient,threadPool.getMap(),
                                        countDownLatch,writeToLocal,lock,errLock));
                            }else if(request.getMethod().equals("head")){
                                // This method and those below use the plain uri and only set
                                // headers, so the chosen parameter affects only get.
                                HttpHead head = HttpMethodUtil.setHeaders(new HttpHead(uri),header);
                                threadPool.submit(new MethodThread(name,head,httpclient,threadPool.getMap(),
                                        countDownLatch,writeToLocal,lock,errLock));
                            }else if(request.getMethod().equals("put")){
                                HttpPut put = HttpMethodUtil.setHeaders(new HttpPut(uri),header);
                                threadPool.submit(new MethodThread(name,put,httpclient,threadPool.getMap(),
                                        countDownLatch,writeToLocal,lock,errLock));
                            }else if(request.getMethod().equals("delete")){
                                HttpDelete delete = HttpMethodUtil.setHeaders(new HttpDelete(uri),header);
                                threadPool.submit(new MethodThread(name,delete,httpclient,threadPool.getMap(),
                                        countDownLatch,writeToLocal,lock,errLock));
                            }else if(request.getMethod().equals("options")){
                                HttpOptions options = HttpMethodUtil.setHeaders(new HttpOptions(uri),header);
                                threadPool.submit(new MethodThread(name,options,httpclient,threadPool.getMap(),
                                        countDownLatch,writeToLocal,lock,errLock));
                            }else if(request.getMethod().equals("trace")){
                                HttpTrace trace = HttpMethodUtil.setHeaders(new HttpTrace(uri),header);
                                threadPool.submit(new MethodThread(name,trace,httpclient,threadPool.getMap(),
                                        countDownLatch,writeToLocal,lock,errLock));
                            }else if(request.getMethod().equals("patch")){
                                HttpPatch patch = HttpMethodUtil.setHeaders(new HttpPatch(uri),header);
                                threadPool.submit(new MethodThread(name,patch,httpclient,threadPool.getMap(),
                                        countDownLatch,writeToLocal,lock,errLock));
                            }else{
                                countDownLatch.countDown();
                            }
                            //每设置完一次请求就暂停
                            Thread.sleep(user.getIntervalTime());
                        }
                    }
                }
                // Waiting starts only after every task is submitted, and the pool is shut down
                // once the latch reaches zero, or on a failure.
                countDownLatch.await();
            } catch (URISyntaxException | InterruptedException | IOException e) {
                // Any of these failures goes straight to finally without awaiting the latch.
                log.error(e.getMessage());
            }finally {
                // Runs on every path once the pool and client exist.
                threadPool.shutdown();
                try {
                    // Closing the client also closes the connection manager created above.
                    httpclient.close();
                } catch (IOException e) {
                    log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Only stores its arguments and fetches the class logger; all work happens in run.
     */
    public RequestTask(VUserEntity user, Lock lock, boolean writeToLocal, ConcurrentHashMap<String,String> map, boolean stop, HeaderEntity header, ParameterEntity parameter,
                       VariableEntity variable, DataOutputStream outputStream, Lock errLock){
        this.user = user;
        this.lock = lock;
        log = LogUtil.getLogger(RequestTask.class);
        this.writeToLocal = writeToLocal;
        this.map = map;
        this.stop = stop;
        this.header = header;
        this.parameter = parameter;
        this.variable = variable;
        this.outputStream = outputStream;
        this.errLock = errLock;
    }
}
