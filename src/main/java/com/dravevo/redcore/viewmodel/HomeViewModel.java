/*
 * Backs the home screen: it chains repository calls for CRM login and menu lookup, BPM and RPA
 * sign-in, banner choice and a small password manager. Most methods wrap the work in
 * Flowable.just(seed).flatMap, so the repository is contacted per subscription rather than when
 * the method is called. Results land as side effects in PTUtils preferences, an SDK singleton, or
 * an ObjectBox store of SWAData whose entries are matched by URL origin and whose passwords are
 * encrypted under the device ID. loadTw reads the UUID that loadTwUuid saves, so that call has to
 * succeed first.
 */
package com.dravevo.redcore.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valtaren.pt.PTUtils;
import com.valtaren.pt.bpm.BPMRepository;
import com.valtaren.pt.crm.CRMNameBean;
import com.valtaren.pt.crm.MenusBean;
import com.valtaren.pt.crm.VCRMToken;
import com.valtaren.pt.crm.ZhongTaiKey;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.WenKuBean;
import com.dravevo.redcore.R;
import com.dravevo.redcore.base.BaseViewModel;
import com.dravevo.redcore.data.RStorage;
import com.dravevo.redcore.entity.AppCenterData;
import com.dravevo.redcore.entity.AppSWAInfo;
import com.dravevo.redcore.entity.SWAData;
import com.dravevo.redcore.entity.WebApp;
import com.dravevo.redcore.tools.DeviceTool;
import com.dravevo.redcore.tools.EncTool;

import io.objectbox.Box;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;

public class HomeViewModel extends BaseViewModel {

  /**
   * Drawable ids for the banner; getImages returns the three-image set in tourist mode and the
   * single image otherwise.
   */
  public final static Integer[] TOURIST_IMAGES = {R.drawable.banner1, R.drawable.banner2,
      R.drawable.banner3};
  public final static Integer[] NORMAL_IMAGES = {R.drawable.banner_release};

  public HomeViewModel(Application application) {
    super(application);
    bpmRepository = new BPMRepository(application);
    mMainRepository = new MainRepository(application);
  }

  /**
   * Source of the BPM and RPA Flowables; the wrapper methods below emit its values unchanged.
   */
  private BPMRepository bpmRepository;


  private MainRepository mMainRepository;


  private AppCenterData mAppCenterData;
  private boolean isFind = false;


  public Flowable<WenKuBean> getWenkuCookie(Activity activity) {
    return Flowable.just(1).flatMap(new Function<Integer, Publisher<WenKuBean>>() {
      @Override
      public Publisher<WenKuBean> apply(Integer integer) throws Exception {
        return mMainRepository.getWenKuCookie();
      }
    }).flatMap(new Function<WenKuBean, Publisher<? extends WenKuBean>>() {
      @Override
      public Publisher<? extends WenKuBean> apply(WenKuBean wenKuBean) throws Exception {
        return Flowable.just(wenKuBean);
      }
    });

  }

  public Flowable<Boolean> getUuidAccount(Activity activity) {
    // Each step's value is ignored and only triggers the next, so key fetch, login and name lookup
    // run in strict order, and an error in any of them ends the stream with that error.
    return Flowable.just(0).flatMap(new Function<Integer, Publisher<ZhongTaiKey>>() {
      @Override
      public Publisher<ZhongTaiKey> apply(Integer integer) throws Exception {
        return mMainRepository.getTaiKey(activity);
      }
    }).flatMap(new Function<ZhongTaiKey, Publisher<Boolean>>() {
      @Override
      public Publisher<Boolean> apply(ZhongTaiKey zhongTaiKey) throws Exception {
        return mMainRepository.getVcrmLogin(activity);
      }
    }).flatMap(new Function<Boolean, Publisher<CRMNameBean>>() {
      @Override
      public Publisher<CRMNameBean> apply(Boolean aBoolean) throws Exception {
        return mMainRepository.getVcrmName(activity);
      }
    }).flatMap(new Function<CRMNameBean, Publisher<Boolean>>() {
      @Override
      public Publisher<Boolean> apply(CRMNameBean crmNameBean) throws Exception {
        // True only for code 200 with a non-empty body, which is then stored in the SDK singleton;
        // for example code 200 with an empty body emits false and stores nothing.
        if (crmNameBean.getCode() == 200) {
          List<CRMNameBean.BodyBean> body = crmNameBean.getBody();
          if (body != null && body.size() > 0) {
            XCloudSDKManager.getInstance().setBodyBeans(body);
            return Flowable.just(true);
          }
        }
        return Flowable.just(false);
      }
    });
  }

  public Flowable<Boolean> loadTwUuid(Activity activity) {
    return Flowable.just(0).flatMap(new Function<Integer, Publisher<String>>() {
      @Override
      public Publisher<String> apply(Integer integer) throws Exception {
        return mMainRepository.getUuid(activity);
      }
    }).flatMap(new Function<String, Publisher<Boolean>>() {
      @Override
      public Publisher<Boolean> apply(String uuid) throws Exception {
        // An empty or null UUID emits false and leaves the stored value untouched.
        if (!TextUtils.isEmpty(uuid)) {
          PTUtils.setZtUuid(mApplication, uuid);
          return Flowable.just(true);
        } else {
          return Flowable.just(false);
        }
      }
    });
  }

  public Flowable<Boolean> loadTw(final String account, final String menu, final Activity activity) {
    return Flowable.just(0).flatMap(new Function<Integer, Publisher<VCRMToken>>() {
      @Override
      public Publisher<VCRMToken> apply(Integer integer) throws Exception {
        // Depends on loadTwUuid having stored the UUID earlier.
        String ztUuid = PTUtils.getZtUuid(mApplication);
        return mMainRepository.getToken(ztUuid, account, activity);
      }
    }).flatMap(new Function<VCRMToken, Publisher<Boolean>>() {
      @Override
      public Publisher<Boolean> apply(VCRMToken vcrmToken) throws Exception {
        if (vcrmToken.getCode() == 200) {
          VCRMToken.DataBean data = vcrmToken.getData();
          if (data != null) {
            List<MenusBean> menus = data.getMenus();
            // Account, auth key and token are stored whenever the menu list is non-empty, even if
            // the requested menu is absent; the emitted value only says whether it was found.
            // Example: a menu "Sales" with submenu "Sales Report" and menu "Report" stores the
            // values and emits true.
            if (menus != null && menus.size() > 0) {
              boolean aMenu = isMenu(menus, menu);
              String authKey = data.getAuthKey();
              String bdrcToken = data.getBdrcToken();
              PTUtils.setZtSubaccount(mApplication, account);
              PTUtils.setZtAuthkey(mApplication, authKey);
              PTUtils.setZtBdrctoken(mApplication, bdrcToken);
              return Flowable.just(aMenu);
            }else {
              return Flowable.just(false);
            }
          }
        }
        return Flowable.just(false);
      }
    });
  }

  /**
   * Depth-first search by substring of the menu name, submenus included.
   */
  private boolean isMenu(List<MenusBean> menus, String menu) {
    // Because the match is by substring, an empty menu string matches the first entry at once; a
    // match at any depth ends the whole search with true.
    for (int i = 0; i < menus.size(); i++) {
      MenusBean menusBean = menus.get(i);
      final boolean contains = menusBean.getName().contains(menu);
      if (contains) {
        isFind = true;
        return true;
      }
      final List<MenusBean> subMenus = menusBean.getSubMenus();
      if (subMenus != null && subMenus.size() > 0 && isMenu(subMenus, menu)) {
        return true;
      }
    }
    return false;
  }


  public Flowable<Integer[]> getImages() {
    return Flowable.just(0).map(new Function<Integer, Boolean>() {
      @Override
      public Boolean apply(Integer s) throws Exception {
        // Read at subscription, so a mode change is seen by the next subscriber; a missing key
        // counts as not tourist.
        return PreferenceManager.getDefaultSharedPreferences(mApplication).getBoolean("SP_TOURIST_PATTERN", false);
      }
    }).map(new Function<Boolean, Integer[]>() {
      @Override
      public Integer[] apply(Boolean is) throws Exception {
        return is ? TOURIST_IMAGES : NORMAL_IMAGES;
      }
    });
  }

  public AppCenterData getAppCenterData() {
    return mAppCenterData;
  }

  public void setAppCenterData(AppCenterData appCenterData) {
    mAppCenterData = appCenterData;
  }

  public String[] getPassManagerData(String url) {
    // Loads every saved entry and takes the first whose origin matches, in query result order.
    Box<SWAData> box = RStorage.getInstance().getBoxStore().boxFor(SWAData.class);
    List<SWAData> swaDatas = box.query().build().find();
    SWAData swaData = null;
    for (SWAData data : swaDatas) {
      Uri uri1 = Uri.parse(data.url);
      String host1 = uri1.getScheme() + uri1.getHost() + uri1.getPort();
      Uri uri2 = Uri.parse(url);
      String host2 = uri2.getScheme() + uri2.getHost() + uri2.getPort();
      if (host2.equals(host1)) {
        swaData = data;
        break;
      }
    }

    if (swaData != null) {
      // Returns null when no origin matches or either stored field is empty; otherwise the name
      // plus the password decrypted with the device ID, the key savePassManagerData encrypts with.
      if (!TextUtils.isEmpty(swaData.userName) && !TextUtils.isEmpty(swaData.password)) {
        Context context = mApplication.getApplicationContext();
        final String deviceID = DeviceTool.getDevicesID(context);
        final String password = EncTool.decrypt(deviceID, swaData.password);
        return new String[]{swaData.userName, password};
      }
    }
    return null;
  }

  public Flowable<Boolean> savePassManagerData(final WebApp host, final String user, final String password
      , final ArrayList<AppSWAInfo> swaInfoList) {
    return Flowable.just(1).flatMap(new Function<Integer, Publisher<Boolean>>() {
      @Override
      public Publisher<Boolean> apply(Integer integer) throws Exception {
        // Runs on subscription; the list entry is picked by the same origin comparison as
        // getPassManagerData, first match wins.
        final Box<SWAData> box = RStorage.getInstance().getBoxStore().boxFor(SWAData.class);
        AppSWAInfo appSWAInfo = null;
        for (AppSWAInfo info : swaInfoList) {
          Uri uri1 = Uri.parse(info.url);
          String host1 = uri1.getScheme() + uri1.getHost() + uri1.getPort();
          Uri uri2 = Uri.parse(host.url);
          String host2 = uri2.getScheme() + uri2.getHost() + uri2.getPort();
          if (host2.equals(host1)) {
            appSWAInfo = info;
            break;
          }
        }
        // With no matching list entry nothing is written, yet the stream still emits true.
        if (appSWAInfo != null) {
          Context context = mApplication.getApplicationContext();
          final String deviceID = DeviceTool.getDevicesID(context);
          final String encryptedPassword = EncTool.encrypt(deviceID, password);
          SWAData swaData = new SWAData(appSWAInfo.url, appSWAInfo.type,
              appSWAInfo.loginType, appSWAInfo.userNameXPath, appSWAInfo.passwordXPath,
              appSWAInfo.btnXPath, user, encryptedPassword);
          List<SWAData> swaDatas = box.query().build().find();
          // Records with exactly the same URL string are removed before the put, so each URL keeps
          // one record; records that only share the origin stay.
          for (SWAData data : swaDatas) {
            if (data.url.equals(swaData.url)) {
              box.remove(data);
            }
          }
          box.put(swaData);
        }
        return Flowable.just(true);
      }
    });
  }

  public Flowable<Boolean> authBpmUser(WebApp host, final String user, final String password
      , final ArrayList<AppSWAInfo> swaInfoList) {
    return bpmRepository.bpmAuthUser(user, password).flatMap(new Function<Boolean, Publisher<? extends Boolean>>() {
      @Override
      public Publisher<? extends Boolean> apply(Boolean aBoolean) throws Exception {
        return Flowable.just(aBoolean);
      }
    });

  }

  public Flowable<Boolean> bpmGetCookie(String ticket, String userId) {
    return bpmRepository.bpmGetCookie(ticket, userId).flatMap(new Function<Boolean, Publisher<? extends Boolean>>() {
      @Override
      public Publisher<? extends Boolean> apply(Boolean aBoolean) throws Exception {
        return Flowable.just(aBoolean);
      }
    });

  }

  public Flowable<Boolean> rpaGetCookie(String ticket, String userId) {
    return bpmRepository.rpaGetCookie(ticket, userId).flatMap(new Function<Boolean, Publisher<? extends Boolean>>() {
      @Override
      public Publisher<? extends Boolean> apply(Boolean aBoolean) throws Exception {
        return Flowable.just(aBoolean);
      }
    });

  }

  public Flowable<String> getBPMCounts(String userId) {
    return bpmRepository.getBPMCounts(userId);
  }

}
