/*
 * Builds a feedback report from the current user profile and hands it to Net.feedBack, choosing
 * the report endpoint from the company name.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Application;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.data.Net;
import com.dravevo.redcore.entity.Empty;
import com.dravevo.redcore.entity.UserProfile;
import com.dravevo.redcore.tools.DeviceTool;

import io.reactivex.Flowable;

import java.util.List;

public class FeedbackViewModel extends BaseViewModel {

  private UserProfile mUserProfile;
  private String mDeviceID;

  public FeedbackViewModel(Application application, UserProfile userProfile) {
    super(application);
    this.mUserProfile = userProfile;
    mDeviceID = DeviceTool.getDevicesID(mApplication);
  }

  public Flowable<Empty> feedBack(String title, String content, String category, String subject
      , String attachmentUrl, List<MediaBean> attachmentList) {
    // The profile and its company and user must be non-null.
    final String companyId = mUserProfile.company.companyId;
    final String companyName = mUserProfile.company.companyName;
    final String submitter = mUserProfile.user.userID;
    final String submitterName = mUserProfile.user.userName;
    final String submitterEmail = mUserProfile.user.userEmail;
    final String submitterPhone = mUserProfile.user.userPhoneNum;
    // A company name ending in the test suffix sends the report to the test endpoint; every other
    // name, including one that holds the suffix elsewhere, goes to production.
    String baseAPI;
    //根据公司名称
    if (companyName.endsWith("portal-test.example")) {
      //则为测试环境
      baseAPI = "https://hubtest.portal.example/api/report/";
    } else {
      baseAPI = "https://hub.portal.example/api/report/";
    }
    return Net.feedBack(baseAPI, companyId, companyName, submitter, submitterName, submitterEmail
        , submitterPhone, title, content, category, subject, attachmentUrl, attachmentList);
  }

  /**
   * Profile fields are read when feedBack is called, so a replacement affects later calls only,
   * not a Flowable already returned.
   */
  public void setUserProfile(UserProfile userProfile) {
    mUserProfile = userProfile;
  }
}
