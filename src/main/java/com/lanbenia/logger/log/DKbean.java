package com.lanbenia.logger.log;

/**
 * 适配页面上报的日志（sendLog 的 JSON）。
 */
public class DKbean {
    //操作结果 info / error
    private String type;
    //失败原因
    private String failedReason;
    //操作发生时间
    private long occurTime;
    //所属项目，如 BPM
    private String model;

    public String getType() {
        return type;
    }

    public String getFailedReason() {
        return failedReason;
    }

    /**
     * Stays 0 when never set; this class has no setter or constructor to fill it.
     */
    public long getOccurTime() {
        return occurTime;
    }

    public String getModel() {
        return model;
    }
}
