/*
 * Holds a user profile as an ObjectBox entity that Gson fills from JSON and that is passed between
 * components as a Parcelable. Two ids coexist: _id is the local store key, while userID holds the
 * JSON id string. The parcel constructor and writeToParcel must list all sixteen fields in the
 * same order and types, because a Parcel is read by position.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * @Description 管理员实体
 */
@Entity
public class User implements Parcelable {

    @Id
    @Expose
    public long _id;

    /**
     * Fields with an empty-string default keep it when the JSON leaves out the key, because Gson
     * fills an object made by the no-arg constructor. userDepartmentId, userLoginName and the
     * fields from employeeNo onward stay null instead.
     */
    @SerializedName("id")
    public String userID = "";

    @SerializedName("departmentId")
    public String userDepartmentId;

    @SerializedName("name")
    public String userName = "";

    @SerializedName("email")
    public String userEmail = "";

    @SerializedName("mobile")
    public String userPhoneNum = "";

    @SerializedName("source")
    public int source;

    @SerializedName("loginName")
    public String userLoginName;

    @SerializedName("title")
    public String userJob = "";

    @SerializedName("avatarPath")
    public String userAvatar = "";

    @SerializedName("employeeNo")
    public String employeeNo;

    @SerializedName("personLevel")
    public String personLevel;

    @SerializedName("locality")
    public String locality;

    @SerializedName("telephone")
    public String telephone;

    @SerializedName("lastLoginTime")
    public String lastLoginTime;

    @SerializedName("lastUpdate")
    public String lastUpdate;

    public User() {
    }


    /**
     * Overwrites the empty-string defaults with whatever was written, so a null written out comes
     * back as null.
     */
    protected User(Parcel in) {
        _id = in.readLong();
        userID = in.readString();
        userDepartmentId = in.readString();
        userName = in.readString();
        userEmail = in.readString();
        userPhoneNum = in.readString();
        source = in.readInt();
        userLoginName = in.readString();
        userJob = in.readString();
        userAvatar = in.readString();
        employeeNo = in.readString();
        personLevel = in.readString();
        locality = in.readString();
        telephone = in.readString();
        lastLoginTime = in.readString();
        lastUpdate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(userID);
        dest.writeString(userDepartmentId);
        dest.writeString(userName);
        dest.writeString(userEmail);
        dest.writeString(userPhoneNum);
        // source is the only int among the strings; moving it changes how every later field is
        // read.
        dest.writeInt(source);
        dest.writeString(userLoginName);
        dest.writeString(userJob);
        dest.writeString(userAvatar);
        dest.writeString(employeeNo);
        dest.writeString(personLevel);
        dest.writeString(locality);
        dest.writeString(telephone);
        dest.writeString(lastLoginTime);
        dest.writeString(lastUpdate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
