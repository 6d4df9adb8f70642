/*
 * Carries one client log record as public fields set once through the constructor. LoggerManager
 * passes it to Net.sendLog, serialises it with Gson when caching it in journal.log, and upAppLog
 * parses it back from that file.
 */
package com.lanbenia.logger.log;

public class LoggerModel {
    //所属平台
    public String platform;
    //移动设备登录账号
    public String loginName;
    //系统登录账号
    public String systemLoginName;
    //功能所属模块
    public String module;
    //移动端类型(Android)
    public String source;
    //功能所属子模块
    public String subModule;
    //操作结果
    public String type;
    //移动设备型号
    public String model;
    //登录时间
    public long loginTime;
    //操作发生时间
    public long occurTime;
    //耗费时间
    public long timeUsed;
    //应用版本
    public String appVersion;
    //描述信息
    public String description;

    /**
     * The parameter order differs from the field order, with source before module. LoggerManager
     * passes "Android" as the source and its device info string as the model.
     */
    public LoggerModel(String platform, String loginName, String systemLoginName, String source, String module, String subModule, String type, String model, long loginTime, long occurTime, long timeUsed, String appVersion, String description) {
        this.platform = platform;
        this.loginName = loginName;
        this.systemLoginName = systemLoginName;
        this.module = module;
        this.source = source;
        this.subModule = subModule;
        this.type = type;
        this.model = model;
        this.loginTime = loginTime;
        this.occurTime = occurTime;
        this.timeUsed = timeUsed;
        this.appVersion = appVersion;
        this.description = description;
    }

    /**
     * Lists every field, with platform last. Gson does not use this method, because the JSON it
     * builds comes from the fields.
     */
    @Override
    public String toString() {
        return "LoggerModel{" +
                "loginName='" + loginName + '\'' +
                ", systemLoginName='" + systemLoginName + '\'' +
                ", source='" + source + '\'' +
                ", module='" + module + '\'' +
                ", subModule='" + subModule + '\'' +
                ", type='" + type + '\'' +
                ", model='" + model + '\'' +
                ", loginTime=" + loginTime +
                ", occurTime=" + occurTime +
                ", timeUsed=" + timeUsed +
                ", appVersion='" + appVersion + '\'' +
                ", description='" + description + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
