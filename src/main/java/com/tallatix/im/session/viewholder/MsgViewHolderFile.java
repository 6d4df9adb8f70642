package com.tallatix.im.session.viewholder;

import java.util.List;

/**
 * Shapes of the answer of the document conversion service (dcs.web/onlinefile) that file rows use
 * to open an online preview of a file: {result, message, data: [preview address]}. result 0 means
 * converted; data then holds the addresses of the converted pages.
 */
public class MsgViewHolderFile {

    /**
     * The status part of the answer.
     */
    public static class PdfileBean {
        private int result;
        private String message;

        /**
         * Reads 0, the int default, until setResult is called.
         */
        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * The preview addresses of a converted file.
     */
    public static class YZFileBean {
        private List<String> data;

        /**
         * Returns null until setData is called, so callers check before reading pages.
         */
        public List<String> getData() {
            return data;
        }

        public void setData(List<String> data) {
            this.data = data;
        }
    }
}
