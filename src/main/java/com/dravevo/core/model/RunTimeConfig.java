/*
 * Data bean for the runtime configuration reply. It holds a code plus a body with the granted
 * runtimes and the document preview setting, and that setting nests a SettingBean with the server
 * url and the accepted file formats.
 */
package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of api/client/configuration: the runtime engines and the online document preview setting.
 */
public class RunTimeConfig {

    /**
     * There are no setters; the fields keep whatever the reply deserializer writes into them.
     */
    private int code;
    private BodyBean body;

    public int getCode() {
        return code;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        /**
         * Null when the reply omits the key; the getters return fields as stored, with no
         * defaults.
         */
        private List<RuntimesBean> runtimes;
        private DocOnlinePreviewBean docOnlinePreview;

        public List<RuntimesBean> getRuntimes() {
            return runtimes;
        }

        public DocOnlinePreviewBean getDocOnlinePreview() {
            return docOnlinePreview;
        }

        /**
         * {"value": true, "setting": {"url": "...", "format": ["doc", ...]}}
         */
        public static class DocOnlinePreviewBean {
            /**
             * A primitive boolean, so it reads false when the key is absent.
             */
            private boolean value;
            private SettingBean setting;

            public boolean isValue() {
                return value;
            }

            public SettingBean getSetting() {
                return setting;
            }

            public static class SettingBean {
                private String url;
                /**
                 * Extensions as listed in the reply, e.g. "doc"; a missing key leaves this null
                 * rather than empty.
                 */
                private ArrayList<String> format;

                public String getUrl() {
                    return url;
                }

                public ArrayList<String> getFormat() {
                    return format;
                }
            }
        }
    }
}
