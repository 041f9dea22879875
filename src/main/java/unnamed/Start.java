/*
 * Entry point of the load test. It reads the configuration file named by the first argument, sets
 * the log and response file paths, counts the requests to be sent, runs every virtual user and
 * prints the collected results as JSON on standard output. main tells a monitor at the configured
 * server address that a test is starting and how many requests to expect, and reads one reply
 * after the run. If the connection fails, the test runs without the monitor. run chooses the order
 * and timing of users by mode and turns the shared result map into the returned JSON.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import entity.HeaderEntity;
import entity.ParameterEntity;
import entity.PropertiesEntity;
import entity.VUserEntity;
import entity.VariableEntity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.ParseException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

import path.Path;

import task.RequestTask;

import utils.DateUtil;
import utils.LogUtil;
import utils.WriteUtil;

public class Start {
    public static void main(String[] args) {
        String filePath = args[0];
        // A configuration file path must be given as the first argument; without one, args[0]
        // throws ArrayIndexOutOfBoundsException.
        PropertiesEntity properties = new PropertiesEntity(filePath);

        // 设置系统变量
        if("".equals(properties.getLogPath())) {
            System.setProperty("logPath", Path.DEFAULT_LOG_PATH);
        }else {
            System.setProperty("logPath", properties.getLogPath());
        }
        if("".equals(properties.getResponsePath())){
            System.setProperty("responsePath", Path.DEFAULT_RESPONSE_PATH);
        }else {
            System.setProperty("responsePath", properties.getResponsePath());
        }

        // 清空日志内容
        WriteUtil.write("", System.getProperty("logPath"));
        // Both files are emptied before the logger is created and before any task can append to
        // the response file.
        WriteUtil.write("", System.getProperty("responsePath"));

        System.setProperty("logLevel", properties.getLogLevel());

        log = LogUtil.getLogger(Start.class);

        // Only the write half of a new read-write lock is kept, so it behaves as one exclusive
        // lock shared by every task run below.
        Lock lock = new ReentrantReadWriteLock().writeLock();
        Lock errLock = new ReentrantLock();
        // Any non-empty others value turns on writing reports to the response file, and stop is
        // true only when region is exactly stop.
        boolean writeToLocal = !properties.getOthers().equals("");
        boolean stop = properties.getRegion().equals("stop");

        // 设置全局头部和参数
        HeaderEntity header = properties.getGlobalHeader();
        ParameterEntity parameter = properties.getGlobalPara();

        // 获取变量文件
        VariableEntity variable = properties.getVars();

        // 初始化返回结果表和错误计数器
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        // The error count must start as a numeric string because tasks parse and increment it; it
        // also comes out as an entry named error in the printed results.
        map.put("error", "0");

        // 求出总请求数
        int totalNumber = 0;
        for (VUserEntity user : properties.getUsers()) {
            // Cycle i runs number + i × increment tasks of each request, for i from 0 to
            // cycleCount − 1. For example, number 10, increment 5 and cycleCount 3 give
            // 30 + 5×3×2/2 = 45, which is 10 + 15 + 20, for each request of the user.
            totalNumber += (user.getNumber() * user.getCycleCount()
                    + user.getIncrement() * user.getCycleCount() * (user.getCycleCount()-1) / 2)
                    * user.getRequests().size();
        }

        log.info("开始测试");
        log.info("总共" + totalNumber + "个请求");

        String host = properties.getServerIp();
        int port = 12306;
        // Stays null until the test has run, so that a monitor failing after it does not run the
        // test again.
        JSONObject result = null;
        // Connecting, either write or the final read can throw IOException, and any of these leads
        // to the catch below.
        try (Socket socket = new Socket(host, port)) {
            DataInputStream inputStream = new DataInputStream(socket.getInputStream());
            DataOutputStream outputStream = new DataOutputStream(socket.getOutputStream());
            // The monitor receives two writeUTF strings in order: first start, then the total
            // request count as text.
            outputStream.writeUTF("start");
            outputStream.writeUTF(Integer.toString(totalNumber));

            result = run(properties, lock, writeToLocal, map, stop, header,
                    parameter, variable, outputStream, errLock);

            // Blocks until the monitor sends one string back after the run has finished.
            String serverResponse = inputStream.readUTF();
            result.put("server", serverResponse);
            result.put("connection", "connect");
            inputStream.close();
            outputStream.close();
            socket.close();

            System.out.println(result.toJSONString());
        } catch (IOException e) {
            log.error("无法连接至服务器监测程序：" + e.getMessage());
            // Without a monitor connection the test still runs, with a null stream, and
            // "connection" is reported as "error". A test that has already run is not run again.
            if (result == null) {
                result = run(properties, lock, writeToLocal, map, stop, header,
                        parameter, variable, null, errLock);
            }
            result.put("connection", "error");
            System.out.println(result.toJSONString());
        }
    }

    public static JSONObject run(PropertiesEntity properties, Lock lock,
                                 boolean writeToLocal, ConcurrentHashMap<String, String> map,
                                 boolean stop, HeaderEntity header, ParameterEntity parameter,
                                 VariableEntity variable, DataOutputStream outputStream,
                                 Lock errLock) {
        // Mode names are compared exactly, so any value other than jiaya or dingshi runs the users
        // in configuration order.
        if(properties.getMode().equals("jiaya")) {
            // Sorts the list returned by getUsers in place by ascending number. List.sort is
            // stable, so users with equal numbers keep their configured order; numbers 50, 10, 30
            // run as 10, 30, 50.
            properties.getUsers().sort((u1, u2) -> {
                if (u1.getNumber() < u2.getNumber()) {
                    return -1;
                } else if (u1.getNumber() > u2.getNumber()) {
                    return 1;
                } else {
                    return 0;
                }
            });

            // 开启线程处理器并开始测试
            for (VUserEntity user : properties.getUsers()) {
                // run is called directly, so each user's task returns before the next user starts.
                new RequestTask(user, lock, writeToLocal, map, stop, header,
                        parameter, variable, outputStream, errLock).run();
            }
        }else if(properties.getMode().equals("dingshi")){
            Timer timer = new Timer();
            // Counted down once the scheduled task has run every user.
            CountDownLatch done = new CountDownLatch(1);
            try {
                // Fires once, at the parsed date and time, and this thread waits for it. If parsing
                // fails, the trace is printed and nothing is scheduled.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            for(VUserEntity user: properties.getUsers()){
                                new RequestTask(user, lock, writeToLocal, map, stop, header, parameter, variable, outputStream, errLock).run();
                            }
                        } finally {
                            done.countDown();
                        }
                    }
                }, DateUtil.StringToDate(properties.getDate() + " " + properties.getTime()));
                // The calling thread waits here until the timer task counts down, so results are
                // built only after every user has run; a date already past makes Timer run the
                // task at once.
                done.await();
            } catch (ParseException | InterruptedException e) {
                e.printStackTrace();
            }
            // The timer's thread would otherwise keep the program from exiting.
            timer.cancel();
        }else{
            for(VUserEntity user: properties.getUsers()){
                new RequestTask(user, lock, writeToLocal, map, stop, header, parameter, variable, outputStream, errLock).run();
            }
        }

        // 生成返回结果
        JSONArray jsonArray = new JSONArray();
        // Each map entry becomes one name/result object, including the error count under error.
        // ConcurrentHashMap has no fixed iteration order, so the array order can differ from run
        // to run.
        for(Map.Entry<String, String> entry: map.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("name", entry.getKey());
            object.put("result", entry.getValue());
            jsonArray.fluentAdd(object);
        }

        JSONObject result = new JSONObject();
        result.put("requests", jsonArray);

        return result;
    }

    private static Logger log;

}
