/*
 * Gson-mapped holder for the task-count answer: code, message and count are filled from JSON
 * fields of the same names, and BPMRepository.getBPMCounts reads count only when code is 200.
 */
package com.valtaren.pt.bpm;

/**
 * BPM 待处理任务数（task/count）的返回，code 为 200 时 count 有效。
 */
public class BPMCountBean {

    private int code;
    private String message;
    private int count;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
