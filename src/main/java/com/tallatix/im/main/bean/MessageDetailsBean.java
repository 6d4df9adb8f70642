/*
 * Carries the details of one message as ten plain strings, each reached through a getter and
 * setter that store and return the value unchanged. Nothing is parsed or checked, so dates,
 * grades, flags and recipient lists stay in whatever text form the caller supplies, and unset
 * fields read back as null.
 */
package com.tallatix.im.main.bean;

public class MessageDetailsBean {
    /**
     * Fields have capitalized names and setter parameters start lowercase, which is why the
     * setters assign without this.; renaming a parameter to match its field would make the
     * assignment a self-assignment that silently drops the value.
     */
    private String EmergentGrade;
    private String MessageContent;
    private String MustBack;
    private String ReciveIType;
    private String FirstType;
    private String CreateDate;
    /**
     * Recipient ids and emails are each one string, so any separator or list format between
     * entries is left to whoever builds and reads them.
     */
    private String ReciveIds;
    private String ReciveEmails;

    private String MessageTitle;
    private String MessageId;

    public String getEmergentGrade() {
        return EmergentGrade;
    }

    public void setEmergentGrade(String emergentGrade) {
        EmergentGrade = emergentGrade;
    }

    public String getMessageContent() {
        return MessageContent;
    }

    public void setMessageContent(String messageContent) {
        MessageContent = messageContent;
    }

    public String getMustBack() {
        return MustBack;
    }

    public void setMustBack(String mustBack) {
        MustBack = mustBack;
    }

    public String getReciveIType() {
        return ReciveIType;
    }

    public void setReciveIType(String reciveIType) {
        ReciveIType = reciveIType;
    }

    public String getFirstType() {
        return FirstType;
    }

    public void setFirstType(String firstType) {
        FirstType = firstType;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getMessageTitle() {
        return MessageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        MessageTitle = messageTitle;
    }

    public String getReciveIds() {
        return ReciveIds;
    }

    public void setReciveIds(String reciveIds) {
        ReciveIds = reciveIds;
    }

    public String getReciveEmails() {
        return ReciveEmails;
    }

    public void setReciveEmails(String reciveEmails) {
        ReciveEmails = reciveEmails;
    }

    public String getMessageId() {
        return MessageId;
    }

    public void setMessageId(String messageId) {
        MessageId = messageId;
    }
}
