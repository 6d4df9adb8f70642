/*
 * Performs port knocking toward one host and port, then checks with a TCP connect whether the port
 * opened. knock sends the packet through RedcoreSPA with the device id, a clock offset in seconds
 * and two fixed keys. Only if that returns 0 does it try a connect with a 200 ms timeout; on any
 * failure it calls itself again, for at most three attempts per instance, and then logs failure.
 */
package com.dravevo.redcore.data;

import android.app.Application;
import android.content.Context;

import com.dravevo.redcore.spa.RedcoreSPA;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.MLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Fwknop {
    private String ip;
    private int port;
    private int dateTimeDelta;
    private Context context;
    private RedcoreSPA redcoreSPA = new RedcoreSPA();
    /**
     * count is never reset, so the three attempts are shared by every knock call on this instance;
     * once they are used up, later calls only log failure.
     */
    private int count = 0; //最多敲门三次

    private static final int MAX_COUNT = 3;


    public Fwknop(Application application, String ip, int port, int dateTimeDelta) {
        this.ip = ip;
        this.port = port;
        this.dateTimeDelta = dateTimeDelta;
        this.context = application.getApplicationContext();
    }

    public void knock() {
        if (count < MAX_COUNT) {
            count++;
            // Integer division truncates the offset: a delta of 2500 passes 2, and -1500 passes
            // -1.
            int ret = redcoreSPA.fwknop(DeviceTool.getDevicesID(context), "redcore", dateTimeDelta / 1000, "tcp/" + port, ip,
                    "RIJNDAEL_KEY_PLACEHOLDER",
                    "HMAC_KEY_PLACEHOLDER");

            // Only a return of 0 counts as a sent packet; any other value skips the probe and goes
            // straight to the retry.
            if (ret == 0) {
                Socket socket = null;
                try {
                    socket = new Socket();
                    // connect throws on timeout or refusal, and the catch lets control fall
                    // through to the retry.
                    socket.connect(new InetSocketAddress(ip, port), 200);
                    if (socket.isConnected()) {
                        MLog.s("端口敲门成功->" + ip + "：" + port);
                        // The finally block still runs on this return, so the probe socket is
                        // closed on success too.
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Recursion depth is bounded by MAX_COUNT, because count grows before each attempt.
            knock();
        } else {
            MLog.s("端口敲门失败->" + ip + "：" + port);
        }
    }

}
