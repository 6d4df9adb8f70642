/*
 * Holds the log-settings response that Gson fills in: a status code, a message and a data block of
 * switches. LoggerManager.getLogSetting copies the android flag and the three adaptation flags
 * into its own fields, and those fields decide whether records are sent.
 */
package com.lanbenia.logger.log;

public class LogSetting {

    private int status;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Fields absent from the JSON keep their Java defaults, so a missing switch reads as false and
     * a missing adaptation block stays null.
     */
    public static class DataBean {

        /**
         * Copied into LoggerManager.isAndroid, which gates lDownloadRuntimePkg and lLoginIM; false
         * drops those records without caching them.
         */
        private boolean android;
        private boolean clock;
        private boolean ios;
        /**
         * getLogSetting reads this without a null check, after it has already stored the android
         * flag. A response that lacks it updates that flag but leaves the three adaptation
         * switches at their previous values.
         */
        private AdaptationBean adaptation;

        public boolean isAndroid() {
            return android;
        }

        public void setAndroid(boolean android) {
            this.android = android;
        }

        public boolean isClock() {
            return clock;
        }

        public void setClock(boolean clock) {
            this.clock = clock;
        }

        public boolean isIos() {
            return ios;
        }

        public void setIos(boolean ios) {
            this.ios = ios;
        }

        public AdaptationBean getAdaptation() {
            return adaptation;
        }

        public void setAdaptation(AdaptationBean adaptation) {
            this.adaptation = adaptation;
        }

        /**
         * Adaptation switches read by LoggerManager.getLogSetting. Each gates the records of its own
         * project in sendAdapterLog.
         */
        public static class AdaptationBean {

            private boolean bpm;
            private boolean ihr;
            private boolean vcrm;

            public boolean isBpm() {
                return bpm;
            }

            public void setBpm(boolean bpm) {
                this.bpm = bpm;
            }

            public boolean isIhr() {
                return ihr;
            }

            public void setIhr(boolean ihr) {
                this.ihr = ihr;
            }

            public boolean isVcrm() {
                return vcrm;
            }

            public void setVcrm(boolean vcrm) {
                this.vcrm = vcrm;
            }
        }
    }
}
