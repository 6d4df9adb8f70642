/*
 * Process-wide holder of one flag telling whether the current BPM user has the RPA role; it starts
 * false.
 */
package com.valtaren.pt;

/**
 * 当前 BPM 用户是否有 RPA 角色（登录 BPM 后从角色信息中解析），只在内存中保存。
 */
public class BpmUtils {

    private static final BpmUtils instance = new BpmUtils();

    /**
     * Volatile, so a value set on one thread is seen by readers on others.
     */
    private volatile boolean bpmRpa = false;

    private BpmUtils() {
    }

    public static BpmUtils getInstance() {
        return instance;
    }

    public boolean isBpmRpa() {
        return bpmRpa;
    }

    public void setBpmRpa(boolean bpmRpa) {
        this.bpmRpa = bpmRpa;
    }
}
