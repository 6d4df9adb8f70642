/*
 * Plain mutable holder for one submitted log entry: when the event ended, its result code, the
 * accessed URL, the response duration, the strategy result and the referer, each read and written
 * through a matching getter and setter with no checks or conversion.
 */
package com.dravevo.core.model;

/**
 * 提交的日志包含的内容
 */
public class LogResponseItem {
    private String eventEndTime;
    /**
     * Both int fields start at 0 until their setters run, while every String field stays null
     * until set.
     */
    private int eventResult;
    private String url;         //资源访问的URL
    private int responseDuration;
    private String strategyResult;
    private String referer;

    public String getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public int getEventResult() {
        return eventResult;
    }

    public void setEventResult(int eventResult) {
        this.eventResult = eventResult;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getResponseDuration() {
        return responseDuration;
    }

    public void setResponseDuration(int responseDuration) {
        this.responseDuration = responseDuration;
    }

    public String getStrategyResult() {
        return strategyResult;
    }

    public void setStrategyResult(String strategyResult) {
        this.strategyResult = strategyResult;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }
}
