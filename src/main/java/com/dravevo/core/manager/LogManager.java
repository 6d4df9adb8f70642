/*
 * Records SDK logs on external storage and uploads them. saveAdapterLog and saveNativeLog turn
 * each record into JSON, merge in the base info gathered by init, and append it with a trailing
 * comma to dynamic.log. saveDebugLog writes timestamped text lines to one file per day instead.
 * All writes, the read before an upload and the trim after it are queued on one single-thread
 * executor, so they run one at a time in the order submitted. sendLog captures the file's length
 * together with its text, uploads the text Base64-encoded, and then removes only that many leading
 * bytes, so records appended during the upload survive.
 */
package com.dravevo.core.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.dravevo.core.common.Callback;
import com.dravevo.core.model.SDKMessage;
import com.dravevo.core.net.SDKNet;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.SystemUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

public final class LogManager {

    /**
     * This is the only thread that touches the log files from the save and send paths. Its tasks
     * run one at a time in submission order, which keeps appends, upload reads and trims from
     * interleaving.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String LOG_FILE_NAME = "dynamic.log";
    /**
     * Held only while sendLog checks the file and subscribes; the read, upload and trim run later
     * on other threads, after the lock is released.
     */
    private static final Object LOCK = new Object();

    public static final int STATUS_START = 0;
    public static final int STATUS_END = 1;

    // 日志根目录
    private String mLogRootPath = Environment.getExternalStorageDirectory().getPath() + File.separator
            + "com.ysp.xcloud" + File.separator + "log";

    /**
     * Holds the session, device, version, platform and OS values. init fills it once and
     * appendBaseInfo copies it into every JSON record; before init it is empty, so records carry
     * none of these values.
     */
    private Map<String, String> mBaseInfo = new HashMap<>();

    /**
     * Makes init run its body only once; later calls, even with another context, keep the first
     * folder and session id.
     */
    private boolean mIsInit = false;

    private LogManager() {
    }

    public static LogManager getInstance(){
        return EnterLogManagerInner.instance;
    }

    public void init(Context ctx){
        if (!mIsInit){
            // Moves the log folder to one named after the app's package. Anything written before
            // init went to the field's default folder, which sendLog and deleteLog no longer look
            // at.
            mLogRootPath = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator
                    + ctx.getPackageName() + File.separator + "log";
            // The session id is the init time in milliseconds, so it stays the same for the whole
            // process.
            String sessionId = System.currentTimeMillis() + "";
            String devicesName = SystemUtils.getDevicesName();
            String versionName = SystemUtils.getVersionName(ctx.getApplicationContext());
            String platform = SystemUtils.getPlatform(ctx.getApplicationContext());
            String OSVersion = SystemUtils.getSystemVersion();
            mBaseInfo.put("sessionID", sessionId);
            mBaseInfo.put("device", devicesName);
            mBaseInfo.put("version", versionName);
            mBaseInfo.put("platform", platform);
            mBaseInfo.put("OSVersion", OSVersion);
            mBaseInfo.put("OS", "Android");
            mIsInit = true;
        }
    }

    /**
     * @param traceJsonStr 适配器日志
     */
    public void saveAdapterLog(final String traceJsonStr) {
        // Parsing happens on the log thread; text that is not a JSON object is printed and
        // dropped, and nothing reaches the caller.
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writeLog(new JSONObject(traceJsonStr));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void saveNativeLog(String level,String action,JSONObject content,int status,String scope,String rtVersion){
        try {
            // The record is built on the caller's thread, so "time" is the call time, while the
            // append happens later on the log thread.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", SystemUtils.getISOTimeFormat());
            jsonObject.put("level", level);
            jsonObject.put("action", action);
            jsonObject.put("RTVersion", rtVersion);
            jsonObject.put("scope",scope);
            jsonObject.put("role","Android");
            jsonObject.put("content", content);
            jsonObject.put("status", status);
            SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeLog(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            // Any failure while building the record is printed, and the record is dropped without
            // being queued.
            e.printStackTrace();
        }
    }

    public void saveDebugLog(final String log) {
        SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // With no mounted external storage, or a folder that can't be created, the line is
                // dropped without any error.
                String logPath = makeLogPath();
                if (TextUtils.isEmpty(logPath)) return;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // One timestamp, taken when the task runs on the log thread rather than when
                // saveDebugLog was called, both names the day file and prefixes the line.
                Date date = new Date(System.currentTimeMillis());
                // The name follows the pattern yyyy-MM-dd.log in the default locale, so each
                // calendar day gets its own file beside dynamic.log.
                String logName = sdf.format(date);
                logName = logName + ".log";
                File writeFile = new File(logPath, logName);
                // Existence is checked before FileWriter creates the file, so the base-info JSON
                // header is written only as the first line of a new day file.
                boolean needWriteBaseInfo = !writeFile.exists();
                FileWriter fileWriter = null;
                try {
                    fileWriter = new FileWriter(writeFile, true);
                    if (needWriteBaseInfo) {
                        JSONObject jsonObject = appendBaseInfo(new JSONObject());
                        fileWriter.write(jsonObject + System.getProperty("line.separator"));
                    }
                    SimpleDateFormat sdf2 = new SimpleDateFormat("[HH:mm:ss:SSS] ", Locale.getDefault());
                    // Debug lines end with the system line separator, unlike writeLog's records,
                    // which end with a comma.
                    fileWriter.write(sdf2.format(date) + log + System.getProperty("line.separator"));
                    fileWriter.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the base info into the given object and returns that same object. A record key equal
     * to a base-info key, such as "version", takes the base-info value.
     */
    private JSONObject appendBaseInfo(JSONObject jsonObject) throws JSONException {
        for (Map.Entry<String, String> entry : mBaseInfo.entrySet()) {
            jsonObject.put(entry.getKey(), entry.getValue());
        }
        return jsonObject;
    }

    /**
     * CheckResult flags a dropped Disposable; the subscription below is not kept, so an upload,
     * once started, can't be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public void sendLog(final Context context, final String uid, final Callback callback) {
        synchronized (LOCK) {
            final File logFile = new File(mLogRootPath, LOG_FILE_NAME);
            // A missing or empty dynamic.log reports an error to the callback at once, on the
            // calling thread, and starts no upload.
            if (!logFile.exists() || logFile.length() <= 0) {
                if (callback != null) {
                    callback.error("没有日志");
                }
                return;
            }
            // A one-element array lets the read task hand the length it saw to the later trim
            // task, since anonymous classes can only capture effectively final locals.
            final long[] sentLength = new long[1];
            // 上传日志
            Flowable.just(logFile)
                    .flatMap(new Function<File, Publisher<SDKMessage>>() {
                        @Override
                        public Publisher<SDKMessage> apply(File file) throws Exception {
                            // The read is queued on the log thread and the io thread waits on
                            // get(). It therefore runs after any writes queued before it, and no
                            // write can slip in between taking the length and reading the text.
                            String fileStr = SINGLE_THREAD_EXECUTOR.submit(new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    sentLength[0] = logFile.length();
                                    return FileUtils.readFile(logFile.getAbsolutePath());
                                }
                            }).get();
                            if (TextUtils.isEmpty(fileStr)) {
                                return Flowable.error(new RuntimeException("日志文件为空"));
                            }
                            // Base64.DEFAULT breaks the output into lines; getBytes uses the
                            // platform's default charset.
                            String encryptFileStr = Base64.encodeToString(fileStr.getBytes(), Base64.DEFAULT);
                            String deviceName = SystemUtils.getDevicesName();
                            String deviceUUID = SystemUtils.getDevicesID(context.getApplicationContext());
                            // A missing profile, data profile, company or company id makes the
                            // chain fail before uploading, so XCloudSDKManager.setEntityProfile
                            // must have succeeded first.
                            String companyId = XCloudSDKManager.getInstance().getEntityProfile() != null &&
                                    XCloudSDKManager.getInstance().getEntityProfile().dataProfile != null &&
                                    XCloudSDKManager.getInstance().getEntityProfile().dataProfile.company != null ?
                                    XCloudSDKManager.getInstance().getEntityProfile().dataProfile.company.companyID : "";
                            final String packageName = "";
                            if (TextUtils.isEmpty(companyId))
                                return Flowable.error(new RuntimeException("请登录成功后在发送日志"));
                            String version = "";
                            String newDynamicLogName = uploadLogName(packageName, uid);
                            // Each message the upload emits leads to the trim step below; an
                            // upload error skips the trim and leaves the file unchanged.
                            return SDKNet.instance().uploadLogs(uid, deviceName, deviceUUID, companyId, newDynamicLogName, version, encryptFileStr);
                        }
                    }).map(new Function<SDKMessage, SDKMessage>() {
                @Override
                public SDKMessage apply(SDKMessage sdkMessage) throws Exception {
                    // 删除已上传的日志
                    SINGLE_THREAD_EXECUTOR.submit(new Callable<Void>() {
                        @Override
                        public Void call() {
                            // Runs on the log thread after any records queued during the upload,
                            // and the io thread waits for it. Example: 1000 bytes were read and
                            // 200 were appended meanwhile, so the file is 1200 bytes and the trim
                            // keeps the last 200.
                            dropUploadedPart(logFile, sentLength[0]);
                            return null;
                        }
                    }).get();
                    return sdkMessage;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<SDKMessage>() {
                        @Override
                        public void accept(SDKMessage sdkMessage) throws Exception {
                            // observeOn delivers both outcomes on the main thread; failures from
                            // the read, the company check, the upload or the trim all end in the
                            // error consumer below.
                            if (callback != null) {
                                callback.success();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (callback != null) {
                                callback.error(throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Moves the bytes after uploadedLength to the start of the file and truncates it, all in
     * place. Example: for a 1200-byte file with 1000 bytes uploaded, it reads bytes 1000 to 1199,
     * writes them at offset 0 and sets the length to 200. If nothing remains, the file is deleted
     * instead.
     */
    private static void dropUploadedPart(File file, long uploadedLength) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            long restLength = raf.length() - uploadedLength;
            if (restLength <= 0) {
                raf.close();
                raf = null;
                file.delete();
                return;
            }
            // The remainder is held in memory in one array, so its size has to fit in an int.
            byte[] rest = new byte[(int) restLength];
            raf.seek(uploadedLength);
            raf.readFully(rest);
            raf.seek(0);
            raf.write(rest);
            raf.setLength(restLength);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With uid u1 the name looks like "<package>+u1+<yyyy-MM-dd HH:mm:ss>.log", using the local
     * clock and the default locale.
     */
    private String uploadLogName(String packageName, String uid) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return packageName + "+" + uid + "+" + dateFormat.format(new Date()) + ".log";
    }

    /**
     * Returns the root folder, creating it if needed, only when external storage is mounted.
     * Otherwise, or if creation fails, it returns an empty string, which every caller treats as
     * "skip this write".
     */
    private String makeLogPath() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File logFilePath = new File(mLogRootPath);
            if (!logFilePath.exists() && !logFilePath.mkdirs()) return "";
            return mLogRootPath;
        }
        return "";
    }

    /**
     * Each record is appended as its JSON text plus a comma and no line break, so the file reads
     * {..},{..}, and sendLog uploads that run as it stands.
     */
    private void writeLog(JSONObject jsonObject) throws JSONException {
        jsonObject = appendBaseInfo(jsonObject);
        String logStr = jsonObject.toString();
        logStr += ",";
        String logPath = makeLogPath();
        if (TextUtils.isEmpty(logPath)) return;
        File writeFile = new File(logPath, LOG_FILE_NAME);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(writeFile, true);
            fileWriter.write(logStr);
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除日志文件夹
     */
    public void deleteLog(){
        // Runs on the caller's thread, not the log thread, and removes the whole folder, including
        // dynamic.log and the day files.
        FileUtils.deletePathReal(mLogRootPath);
    }
    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily under the JVM's class-initialisation locking.
     */
    private static final class EnterLogManagerInner {
        private static final LogManager instance = new LogManager();
    }
}
