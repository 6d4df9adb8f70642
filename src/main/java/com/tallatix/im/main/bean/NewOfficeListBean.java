package com.tallatix.im.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the address-book service's api/mobile/addressBook/getAddressBookList
 * ({nameDesc, deptId} in): {code, message, body: [entry]}. Each entry is a department or a person
 * of the department asked for (or, with nameDesc, the matches below it). Unlike
 * com.netease.nim.uikit.business.team.bean.NewOfficeListBean, body is a list.
 */
public class NewOfficeListBean implements Serializable {

    private int code;
    private String message;
    private List<BodyBean> body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean implements Serializable {
        /** Department type value of dataType. */
        public static final String TYPE_DEPT = "dept";
        /** Person type value of dataType. */
        public static final String TYPE_USER = "user";

        /** Department id, or the person's employee id. */
        private String dataId;
        /** Department name or person name. */
        private String nameDesc;
        /** "dept" or "user". */
        private String dataType;
        /** A person's post; empty for a department. */
        private String postName;
        /** A person's avatar address; empty for a department. */
        private String headPicture;

        public String getDataId() {
            return dataId == null ? "" : dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        public String getNameDesc() {
            return nameDesc == null ? "" : nameDesc;
        }

        public void setNameDesc(String nameDesc) {
            this.nameDesc = nameDesc;
        }

        public String getDataType() {
            return dataType == null ? "" : dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getPostName() {
            return postName == null ? "" : postName;
        }

        public void setPostName(String postName) {
            this.postName = postName;
        }

        public String getHeadPicture() {
            return headPicture == null ? "" : headPicture;
        }

        public void setHeadPicture(String headPicture) {
            this.headPicture = headPicture;
        }

        /**
         * True for a person row, false for a department row.
         */
        public boolean isUser() {
            return TYPE_USER.equals(dataType);
        }
    }
}
