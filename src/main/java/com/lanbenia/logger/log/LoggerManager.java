/*
 * Collects client log records and passes them to Net's send methods, caching failed ones in a
 * local file for a later batch upload. The typed methods build a LoggerModel and queue it on a
 * per-instance single-thread executor. If the send fails, the record's JSON and a trailing comma
 * are appended to journal.log under a shared lock. upAppLog turns that file into a JSON array,
 * sends it as one batch and, on success, removes exactly the text it read. Switches fetched by
 * getLogSetting gate both these records and the JSON records given to sendAdapterLog.
 */
package com.lanbenia.logger.log;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoggerManager {
    /**
     * mDeviceInfo through mLoginTimeStamp are filled by init and copied into every LoggerModel;
     * before init they are null or zero.
     */
    private String mDeviceInfo;
    private String mVersion;
    private String mUserName;
    private long mLoginTimeStamp;
    private static final String LOG_FILE_NAME = "journal.log";
    /**
     * Static and separate from singleThreadExecutor; sendLog uses it only to write failed records
     * to the cache file.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Starts as the external storage root. init replaces it with a per-package folder ending in a
     * slash, which matters because the file paths append LOG_FILE_NAME to it directly.
     */
    private static String mLogRootPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Guards the append in writeLogFile and the read, delete and rewrite in send, so no record can
     * be written between the two halves of the trim.
     */
    private static Object lock = new Object();
    private LogSetting mLogSetting;
    /**
     * All four switches start true, so every record passes its gate until getLogSetting brings
     * back the server's values.
     */
    private boolean isAndroid = true;
    private boolean isBpm = true;
    private boolean isIhr = true;
    private boolean isVcrm = true;
    /**
     * Holds the bracketed text last built by upAppLog.
     */
    private String logJson;

    /**
     * Runs the queued sends one at a time, in the order they were submitted.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();


    /**
     * The holder class is initialised only on the first call, and class initialisation makes that
     * single creation thread-safe.
     */
    public static LoggerManager get() {
        return Holder.instance;
    }

    private LoggerManager() {
    }

    public void init(Context context, String userName, long loginTimeStamp) {
        // Device info and version are looked up once and kept on later calls, while the path, user
        // and login time are overwritten on every call.
        if (TextUtils.isEmpty(mDeviceInfo)) {
            mDeviceInfo = Device.getInfo(context.getApplicationContext());
        }
        if (TextUtils.isEmpty(mVersion)) {
            mVersion = Device.getVersionName(context.getApplicationContext());
        }
        // Gives <external storage>/<package name>/Log日志/; makeLogPath creates the folder on the
        // first write.
        mLogRootPath = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator + context.getPackageName() + File.separator + "Log日志/";
        mUserName = userName;
        mLoginTimeStamp = loginTimeStamp;
    }


    /**
     * 下载运行包
     *
     * @param systemLoginName 平台登录账号
     * @param module          功能模块
     * @param subModule       功能子模块
     * @param occurTime       发生时间
     * @param timeUsed        花费时间
     * @param type            类型
     * @param description     描述信息
     */
    public void lDownloadRuntimePkg(String systemLoginName, String module, String subModule, long occurTime, long timeUsed, String type, String description) {
        // When the server's android switch is off, the record is dropped and never cached.
        if (!isAndroid) return;

        // The fourth argument is the source, so module comes after it; mDeviceInfo lands in the
        // model field.
        LoggerModel loggerModel = new LoggerModel("在线办公平台", mUserName, systemLoginName, "Android",
                module, subModule, type, mDeviceInfo, mLoginTimeStamp,
                occurTime, timeUsed, mVersion, description);

        sendLog(loggerModel);

    }


    /**
     * IM登录
     *
     * @param systemLoginName 平台登录账号
     * @param module          功能模块
     * @param subModule       功能子模块
     * @param occurTime       发生时间
     * @param timeUsed        花费时间
     * @param type            类型
     * @param description     描述信息
     */
    public void lLoginIM(String systemLoginName, String module, String subModule, long occurTime, long timeUsed, String type, String description) {
        // Same gate and record shape as lDownloadRuntimePkg; only the caller's values differ.
        if (!isAndroid) return;

        LoggerModel loggerModel = new LoggerModel("在线办公平台", mUserName, systemLoginName, "Android",
                module, subModule, type, mDeviceInfo, mLoginTimeStamp,
                occurTime, timeUsed, mVersion, description);

        sendLog(loggerModel);
    }


    /**
     * 上传缓存的错误日志
     */
    public void upAppLog() {
        // The raw file text is kept so that send can later remove exactly this prefix after a
        // successful upload.
        String cached = "";
        try {
            cached = logJson = readSDFile();
            // The file holds records each followed by a comma, e.g. {a},{b}, which becomes
            // [{a},{b}]: the last comma is dropped and brackets are added. Empty text is left as
            // it is.
            if (logJson.length() > 1)
                logJson = "[" + logJson.substring(0, logJson.length() - 1) + "]";
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null means the text was empty or was not a list Gson could read; the cache file is then
        // left untouched.
        if (fromJsonToList(logJson) == null) {
            return;
        }
        if (fromJsonToList(logJson).size() > 0)
            send(fromJsonToList(logJson), cached);
    }

    /**
     * Returns null for empty input or for any parse failure, and the exception is printed instead
     * of thrown.
     */
    public static <T> List<LoggerModel> fromJsonToList(String json) {
        Gson gson = new Gson();
        List<LoggerModel> loggerModel = null;
        try {
            Type type = new TypeToken<List<LoggerModel>>() {
            }.getType();
            if (!TextUtils.isEmpty(json) && type != null) {
                loggerModel = gson.fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loggerModel;
    }


    /**
     * 发送适配日志
     * log 为 JSON 字符串
     */
    public void sendAdapterLog(String log, String deviceInfo, String userLoginName, String[] userInfo) {
        Log.d("loggerBpm", "---log---" + log);
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The log must be a JSON object string. Anything else is logged and
                // dropped on the executor thread.
                JsonObject record;
                try {
                    record = new JsonParser().parse(log).getAsJsonObject();
                } catch (RuntimeException e) {
                    Log.d("ysp_logger", e.toString());
                    return;
                }
                // 每条记录由其所属项目（BPM、IHR、VCRM）的开关控制
                String model = record.has("model") ? record.get("model").getAsString() : "";
                // Only an exact "BPM" or "IHR" selects its own switch. Any other value, including
                // a missing model or a lower-case "bpm", is gated by isVcrm; e.g. {"model":"IHR"}
                // with isIhr false is dropped.
                if (!("BPM".equals(model) ? isBpm : "IHR".equals(model) ? isIhr : isVcrm)) {
                    return;
                }
                // The app version comes from init, while the device info and login name come from
                // the caller.
                Net.send(record, deviceInfo, userLoginName, mVersion, userInfo)
                        .subscribe(new io.reactivex.functions.Consumer<SendLogResponse>() {
                                       @Override
                                       public void accept(SendLogResponse sendResultModel) throws Exception {
                                           Log.d("ysp_logger", sendResultModel.message);
                                       }
                                   },
                                e -> Log.d("ysp_logger", e.toString()));
            }
        });

    }


    /**
     * 批量发送日志，成功后删除缓存文件，失败则留在文件中
     *
     * @param loggerModel
     */
    private void send(List<LoggerModel> loggerModel, String cached) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                Net.send(loggerModel)
                        .subscribe(new io.reactivex.functions.Consumer<SendLogResponse>() {
                                       @Override
                                       public void accept(SendLogResponse sendResultModel) throws Exception {
                                           Log.d("ysp_logger", sendResultModel.message);
                                           // On success the batch is dropped from the cache file;
                                           // entries appended after it was read stay there.
                                           File file = new File(makeLogPath() + LOG_FILE_NAME);
                                           synchronized (lock) {
                                               // The file is re-read inside the lock. E.g. cached
                                               // "A," and now "A,B," rewrites the file as "B,"; if
                                               // now equals cached, or no longer starts with it,
                                               // the file is simply deleted.
                                               String now = readSDFile();
                                               if (file.exists()) file.delete();
                                               if (now.startsWith(cached) && now.length() > cached.length()) {
                                                   FileWriter writer = new FileWriter(file);
                                                   writer.write(now.substring(cached.length()));
                                                   writer.close();
                                               }
                                           }
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Log.d("ysp_logger", throwable.toString());
                                        // On failure the batch stays in the cache file it was
                                        // read from, for the next upAppLog.
                                    }
                                });
            }
        });

    }


    /**
     * 获取日志配置信息
     */
    public void getLogSetting() {
        // Runs the request on a new thread and updates the switches only when a response arrives;
        // on failure they keep their current values.
        Net.getLogSetting().subscribeOn(Schedulers.newThread()).subscribe(new Consumer<LogSetting>() {
            @Override
            public void accept(LogSetting logSetting) throws Exception {
                // isAndroid is stored first, so a response with no adaptation block changes that
                // switch alone.
                isAndroid = logSetting.getData().isAndroid();
                isBpm = logSetting.getData().getAdaptation().isBpm();
                isIhr = logSetting.getData().getAdaptation().isIhr();
                isVcrm = logSetting.getData().getAdaptation().isVcrm();


            }
        }, new Consumer<Throwable>() { //网络异常
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d("log_setting", throwable.toString());
            }
        });

    }


    /**
     * 写入日志文件
     */
    public void writeLogFile(String logJson) {
        // The exact string "[null]" is ignored. Any other text is appended with a trailing comma,
        // the layout upAppLog expects.
        if (logJson.equals("[null]")) return;
        synchronized (lock) {
            try {
                // The true flag appends. makeLogPath gives an empty prefix when storage is not
                // mounted or the folder cannot be made, which leaves a bare file name.
                FileWriter fileWriter = new FileWriter(makeLogPath() + LOG_FILE_NAME, true);
                BufferedWriter buffWriter = new BufferedWriter(fileWriter);
                buffWriter.write(logJson);
                buffWriter.write(",");
                buffWriter.flush();
                buffWriter.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 设置Log写入位置
     */
    private String makeLogPath() {
        // Returns the root folder only when external storage is mounted and the folder exists or
        // can be created; otherwise it returns an empty string.
        String status = android.os.Environment.getExternalStorageState();
        if (status.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File root = new File(mLogRootPath);
            if ((root.exists()) || (root.mkdirs())) {
                return mLogRootPath;
            }
        }
        return "";
    }


    /**
     * 带\n的读文件
     */
    public String readSDFile() throws IOException {

        // Reads the whole file as UTF-8 one char at a time, keeping newlines. A missing or
        // unreadable file gives an empty string, because the IOException is caught here.
        StringBuffer buffer = new StringBuffer();
        try {
            FileInputStream fis = new FileInputStream(mLogRootPath + LOG_FILE_NAME);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            Reader in = new BufferedReader(isr);
            int i;
            while ((i = in.read()) > -1) {
                buffer.append((char) i);
            }
            in.close();
        } catch (IOException e) {
        }
        return buffer.toString();
    }

    /**
     * Returns at most the last 1000 characters of the cache, trimmed, or an empty string when the
     * file is missing or anything fails.
     */
    public static String readLogText() {
        String logText;
        BufferedReader bufferStream = null;

        try {
            File sdCardFile = new File(mLogRootPath + LOG_FILE_NAME);
            if (!sdCardFile.exists()) return "";
            long fileLength = sdCardFile.length();

            bufferStream = new BufferedReader(new InputStreamReader(new FileInputStream(mLogRootPath + LOG_FILE_NAME), "UTF-8"));
            // 只读取文件末尾最多 1000 个字符
            // The whole file is read as chars, then only the last 1000 chars are kept.
            StringBuilder text = new StringBuilder();
            // The buffer only sets the chunk size, one more than the file length capped at 1000.
            // E.g. a 10-byte file is read in 11-char chunks, and an empty file gives a 1-char
            // buffer and empty text.
            char[] buffer = new char[(int) Math.min(fileLength, 1000) + 1];
            int count;
            while ((count = bufferStream.read(buffer)) > -1) {
                text.append(buffer, 0, count);
            }
            // E.g. 2500 characters keep those from index 1500 onward; shorter text is kept whole.
            logText = text.substring(Math.max(0, text.length() - 1000)).trim();


        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        } finally {
            if (bufferStream != null) {
                try {
                    bufferStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return logText;
    }


    /**
     * 发送普通日志
     *
     * @param loggerModel
     */
    private void sendLog(LoggerModel loggerModel) {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                Net.sendLog(loggerModel)
                        .subscribe(new io.reactivex.functions.Consumer<SendLogResponse>() {
                                       @Override
                                       public void accept(SendLogResponse sendResultModel) throws Exception {
                                           Log.d("ysp_logger", sendResultModel.message);
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Log.d("ysp_logger", throwable.toString());
                                        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loggerModel == null) return;
                                                writeLogFile(new Gson().toJson(loggerModel));
                                            }
                                        });
                                    }
                                });
            }
        });

    }

    /**
     * Holds the single instance, created on the first call to get.
     */
    private static final class Holder {
        private static final LoggerManager instance = new LoggerManager();
    }
}
