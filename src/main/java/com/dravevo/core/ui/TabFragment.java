/*
 * Runs a stack of TabItem web views inside one fragment, configured from an arguments Bundle that
 * Builder fills and onCreate reads. onCreateView pushes the first TabItem. openNewWebViewLoadUrl
 * pushes more items and hides the one below, while back and close calls pop items through
 * showPreviousTabItem, or remove the whole fragment when one item is left. Most TabItem callbacks
 * land here and are answered locally or forwarded to an OnFragmentInteractionListener taken from
 * the host activity or the parent fragment. Document previews are Flowables run by
 * subscribeFilePreview, whose result URL opens a new TabItem. The web page's pending file-chooser
 * callback is shared state that camera, picker and upload paths each answer once and then clear.
 */
package com.dravevo.core.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.pt.PTUtils;
import com.google.gson.JsonObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.netease.nim.uikit.common.PermissionsDialog;
import com.dravevo.core.R;
import com.dravevo.core.common.PageLocationListener;
import com.dravevo.core.common.QRCodeDecoderListener;
import com.dravevo.core.common.XCloudException;
import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.download.EnterDownloadListener;
import com.dravevo.core.download.preview.FilePreview;
import com.dravevo.core.download.preview.KingGridDocPreview;
import com.dravevo.core.manager.TabManager;
import com.dravevo.core.manager.XCloudSDKManager;
import com.dravevo.core.model.AutoLoginModel;
import com.dravevo.core.model.CookieModel;
import com.dravevo.core.model.DataProfile;
import com.dravevo.core.model.EntityProfile;
import com.dravevo.core.model.FilePreviewConfig;
import com.dravevo.core.model.HttpAuthModel;
import com.dravevo.core.model.JSCameraConfigModel;
import com.dravevo.core.model.NativeEventModel;
import com.dravevo.core.model.RequestHeaderSSOModel;
import com.dravevo.core.model.UrlTokenSSOModel;
import com.dravevo.core.model.WPSPreviewConfig;
import com.dravevo.core.model.WaterMarkConfig;
import com.dravevo.core.model.XCloudJsModel;
import com.dravevo.core.model.XCloudManifest;
import com.dravevo.core.model.XDownloadModel;
import com.dravevo.core.net.DocConvertApi;
import com.dravevo.core.net.DownloadApi;
import com.dravevo.core.net.JsCallBack;
import com.dravevo.core.net.ProxyChangeListener;
import com.dravevo.core.net.SDKClient;
import com.dravevo.core.net.ServiceApi;
import com.dravevo.core.ui.dialog.DocPreviewDialog;
import com.dravevo.core.ui.dialog.showPhotoWindow;
import com.dravevo.core.ui.view.WaterMarkView;
import com.dravevo.core.utils.CameraUtil;
import com.dravevo.core.utils.CommonUtils;
import com.dravevo.core.utils.FileSizeUtils;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.core.utils.PathUtils;
import com.dravevo.core.utils.PhotoUtils;
import com.dravevo.core.utils.TypeDict;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Each TabItem is built with this fragment as its OnTabItemInteractionListener, so the overridden
 * listener methods below are how a web view reaches navigation, SSO data, downloads and pickers.
 */
public class TabFragment extends Fragment implements TabItem.OnTabItemInteractionListener {
    /**
     * Request code handed to PhotoUtils.takePicture in camera(); onActivityResultAboveL ignores
     * any other code.
     */
    public static final int PHOTO_REQUEST = 100;
    /**
     * Set by camera() just before the capture starts, and used by onActivityResultAboveL when the
     * result intent is null. Being static, one value is shared by every TabFragment instance, so
     * the latest camera() call decides it.
     */
    public static Uri imageUri;
    /**
     * Stack of open tab items: the last element is the visible top (see getTopTabItem), and their
     * content views are added to mWebViewContainer in the same order.
     */
    private LinkedList<TabItem> mTabItems = new LinkedList<>();

    private FrameLayout mWebViewContainer;
    private ImageView mImageView;
    /**
     * Taken from the activity in onAttach, or from the parent fragment in onCreate when the
     * activity is not a listener; it can stay null, so every use checks it first.
     */
    private OnFragmentInteractionListener mTabFragmentInteractionListener;
    /**
     * When true, optLastSSOTime reports 0 whatever timestamp was stored.
     */
    private boolean isAlwaysAutoLogin;
    private boolean isDefault2WebView;

    private FilePreviewConfig mFilePreviewConfig;
    private WPSPreviewConfig mWpsPreviewConfig;


    private ArrayList<RequestHeaderSSOModel> mRequestHeaderSSOModels;
    private ArrayList<UrlTokenSSOModel> mUrlTokenSSOModels;
    private ArrayList<CookieModel> mCookieModels;
    private ArrayList<HttpAuthModel> mHttpAuthModels;

    private WaterMarkView mWaterMarkView;
    private WaterMarkConfig mWaterMarkConfig;

    /**
     * Read in onCreate, replaced by jsCallBack.ihrMenuUrl, tested by upIhrFile to choose the
     * upload directory and by openNewWebViewLoadUrl for the YSP_PROTOCOL scheme.
     */
    private String mStartUrl = "";
    private String mDesc = "";
    private String mMenu = "";
    private boolean isDebugMode;
    private String mGlobalRTVersion = "";
    /**
     * Text zoom handed to every TabItem this fragment creates; 100 when the argument is absent.
     */
    private int mTextZoom = 100;

    /**
     * Filled only by addJavascriptInterface and handed to tab items through getXCloudJsModels;
     * entries with the same name are kept side by side.
     */
    private List<XCloudJsModel> xCloudJsModels = new ArrayList<>();
    /**
     * Last snapshot taken from the top item; getTabAvatarName returns it unchanged unless asked to
     * refresh.
     */
    private String mViewSnapshot = "";
    /**
     * Starts true, becomes false in onViewCreated and true again in onDestroyView, so it tracks
     * whether the fragment currently has a live view.
     */
    private boolean isViewDestroy = true;
    /**
     * Kept across view destruction, so onCreateView hands back the same view tree and the same web
     * views instead of inflating again.
     */
    private View mRootView;
    protected Context mContext;
    private RelativeLayout image_back_rv;
    private TextView title_tv;
    /**
     * Holds only the dialog from the most recent showDialog call; hideDialog cannot reach an
     * earlier one once this is overwritten.
     */
    private DocPreviewDialog previewDialog;
    /**
     * Subscription of the running document preview, disposed by the cancel button of the preview
     * dialog.
     */
    private Disposable mDocPreviewDisposable;
    /**
     * Layout params of the web view container: a preview result sets a top margin of 80, and
     * onTabBack puts it back to 0.
     */
    private FrameLayout.LayoutParams lp;
    /**
     * Used by onShowFileChooser; onActivityResult passes this code on to openFileChooser so the
     * TabItem can tell which web view asked.
     */
    public static final int FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE = 5174;

    /**
     * Used by onOpenFileChooser; its result follows the same route as
     * FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE, with this code as the discriminator.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 5173;

    /**
     * The page's pending file-chooser callback, stored by jsCallBack.onShowFileChooser. Each path
     * that answers calls onReceiveValue and then sets this to null, so one chooser request gets
     * one answer.
     */
    private ValueCallback mUploadCallbackAboveL;
    /**
     * Request code of the plain file picker opened by onShowTbsFile; its result is uploaded by the
     * first branch of onActivityResult.
     */
    public static final int REQUEST_FILE_PICKER = 1;

    /**
     * Bundle keys: Builder writes them and onCreate reads them, so both sides must keep using the
     * same constants or onCreate silently falls back to its defaults.
     */
    private static final String APP_GROUP = "appGroup";

    private static final String ARGS_ADAPTER_APPLICATION_ID = "com.enterplorer.adapter.application.id";
    private static final String ARGS_ADAPTER_APPLICATION_START_URL = "com.enterplorer.adapter.application.start.url";
        private static final String ARGS_ALWAYS_AUTO_LOGIN = "com.enterplorer.aleays.auto.login";
    private static final String COM_ENTERPLORER_ADAPTER_APPLICATION_DESC = "com.enterplorer.adapter.application.desc";
    private static final String ARGS_APP_MENU = "com.enterplorer.app.menu";
    private static final String ARGS_DEVELOP_APP_MODEL = "com.enterplorer.develop.app.model";
    private static final String ARGS_DEFAULT_SUPPORT_TWO_WEB_VIEW = "com.enterplorer.default.support.2.web.view";
    private static final String ARGS_DEBUG_MODEL = "com.enterplorer.debug.model";
    private static final String ARGS_GLOBAL_RT = "com.enterplorer.global.rt";
    private static final String ARGS_COOKIE_ARRAY_LIST = "com.enterplorer.cookie.array.list";
    private static final String ARGS_WATER_MARK_CONFIG = "com.enterplorer.water.mark.config";
    private static final String ARGS_FILE_PREVIEW_CONFIG = "com.enterplorer.file.preview.config";
    private static final String ARGS_WPS_FILE_PREVIEW = "com.enterplorer.adapter.application.wps.file.preview";
    private static final String ARGS_WEB_VIEW_TEXT_ZOOM = "com.enterplorer.web.view.text.zoom";
    private static final String ARGS_HTTP_AUTHORIZATIONS = "com.enterplorer.web.view.http.authorizations";
    private static final String ARGS_URL_TOKEN_MODE_SSOS = "com.enterplorer.url.token.ssos";
    private static final String ARGS_REQUEST_HEADERS_MODE_SSOS = "com.enterplorer.request.headers.ssos";
    /**
     * Requested together when the page opens a file chooser; the photo or file menu appears only
     * if all three are granted.
     */
    private static final String[] MUST_PERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * When the start URL begins with this scheme, each new tab item gets the start URL's host as
     * its parent web view scope.
     */
    private static final String YSP_PROTOCOL = "enterplorer://";
    /**
     * Keys for copy permission and the pma values; the pma strings default to empty and are passed
     * unchanged into every TabItem.
     */
    private static final String ARGS_ADAPTER_APPLICATION_ISCAN_COPY = "args.adapter.application.iscan.copy";
    private static final String PMA_DOWNLOADURL = "pmaDownloadUrl";
    private static final String PMA_VERSION = "pmaversion";
    private static final String PMA_ID = "pmaid";
    private static final String USER_NAME = "user_name";
    private String pmaDownloadUrl = "";
    private String pmaVersion = "";
    private String pmaId = "";

    /**
     * Defaults to "BPM" in onCreate when the argument is missing.
     */
    private String appGroupName  ;

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so all
     * configuration travels in the arguments Bundle that Builder.build sets.
     */
    public TabFragment() {

    }

    /**
     * An activity that implements the listener wins; onCreate consults the parent fragment only
     * when this left the field null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mTabFragmentInteractionListener = (OnFragmentInteractionListener) context;
        }

    }

    /**
     * True before onViewCreated and after onDestroyView.
     */
    public boolean isViewDestroy() {
        return isViewDestroy;
    }

    /**
     * Reads every argument into fields and registers the connectivity receiver; onCreateView
     * depends on these fields, so it must run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Reset so that the first connected broadcast after registration is swallowed by
        // mNetChangeReceiver instead of being reported as a change.
        netStateFlag = true;

        Bundle bundle = getArguments();
        // A fragment made without Builder.build, or with null arguments, fails here at once.
        if (bundle == null) throw new RuntimeException("请传入配置信息");
        String adapterID = bundle.getString(ARGS_ADAPTER_APPLICATION_ID);
        // A non-empty adapter package ID takes precedence: the start URL is looked up from the SDK
        // profile and becomes "" when no match exists, and the plain start URL argument is then
        // ignored.
        if (!TextUtils.isEmpty(adapterID)) {
            mStartUrl = findStartUrlByAdapterPkgID(adapterID);
        }else{
            mStartUrl = bundle.getString(ARGS_ADAPTER_APPLICATION_START_URL);
        }
        mDesc = bundle.getString(COM_ENTERPLORER_ADAPTER_APPLICATION_DESC, "");
        mMenu = bundle.getString(ARGS_APP_MENU);
        // Defaults: two web views on, debug off, auto-login off, text zoom 100, copying allowed.
        isDefault2WebView = bundle.getBoolean(ARGS_DEFAULT_SUPPORT_TWO_WEB_VIEW, true);
        isDebugMode = bundle.getBoolean(ARGS_DEBUG_MODEL, false);
        mGlobalRTVersion = bundle.getString(ARGS_GLOBAL_RT);
        mCookieModels = bundle.getParcelableArrayList(ARGS_COOKIE_ARRAY_LIST);
        mWaterMarkConfig = bundle.getParcelable(ARGS_WATER_MARK_CONFIG);
        isAlwaysAutoLogin = bundle.getBoolean(ARGS_ALWAYS_AUTO_LOGIN, false);
        mFilePreviewConfig = bundle.getParcelable(ARGS_FILE_PREVIEW_CONFIG);
        mWpsPreviewConfig = bundle.getParcelable(ARGS_WPS_FILE_PREVIEW);
        mTextZoom = bundle.getInt(ARGS_WEB_VIEW_TEXT_ZOOM, 100);
        mHttpAuthModels = bundle.getParcelableArrayList(ARGS_HTTP_AUTHORIZATIONS);
        mUrlTokenSSOModels = bundle.getParcelableArrayList(ARGS_URL_TOKEN_MODE_SSOS);
        mRequestHeaderSSOModels = bundle.getParcelableArrayList(ARGS_REQUEST_HEADERS_MODE_SSOS);
        isCanCopy = bundle.getBoolean(ARGS_ADAPTER_APPLICATION_ISCAN_COPY, true);
        pmaDownloadUrl = bundle.getString(PMA_DOWNLOADURL, "");
        pmaVersion = bundle.getString(PMA_VERSION, "");
        pmaId = bundle.getString(PMA_ID, "");
        appGroupName = bundle.getString(APP_GROUP,"BPM");

        Fragment parentFragment = getParentFragment();

        // Parent fragment is only a fallback when the activity did not supply the listener.
        if (parentFragment != null && mTabFragmentInteractionListener == null) {
            if (parentFragment instanceof OnFragmentInteractionListener) {
                mTabFragmentInteractionListener = (OnFragmentInteractionListener) parentFragment;
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity context; onDestroy unregisters the same receiver instance,
        // and the two calls must stay paired.
        mContext.registerReceiver(mNetChangeReceiver, intentFilter);


    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached tree so open tab items and their page state survive a view rebuild.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_tab, container, false);
        mWaterMarkView = (WaterMarkView) mRootView.findViewById(R.id.water_mark_view);
        mImageView = (ImageView) mRootView.findViewById(R.id.image_back);
        image_back_rv = mRootView.findViewById(R.id.image_back_rv);
        title_tv = mRootView.findViewById(R.id.title_tv);
        // The back arrow and its bar stay hidden until a preview result in subscribeFilePreview
        // shows them.
        mImageView.setVisibility(View.GONE);
        image_back_rv.setVisibility(View.GONE);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabBack();
            }
        });
        initWaterMarkView();

        mWebViewContainer = (FrameLayout) mRootView.findViewById(R.id.fl_web_view_container);
        // The cast requires the container's parent in fragment_tab to be a FrameLayout.
        lp = (FrameLayout.LayoutParams) mWebViewContainer.getLayoutParams();
        lp.topMargin = 0;
        // The first tab item gets the same shared jsCallBack and fragment listener as every later
        // one; only it receives setCanCopy.
        TabItem tabItem = new TabItem(mContext, mStartUrl
                , mTextZoom, mDesc, pmaDownloadUrl, pmaVersion,appGroupName,  pmaId,this, jsCallBack);
        tabItem.setCanCopy(isCanCopy);
        mTabItems.add(tabItem);
        tabItem.loadView();
        tabItem.showLoading("程序加载中,请稍候...");
        mWebViewContainer.addView(tabItem.getTabContentView());
        return mRootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewDestroy = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroy = true;
    }

    private void initWaterMarkView() {
        if (mWaterMarkConfig != null) {
            mWaterMarkView.setVisibility(View.VISIBLE);
            mWaterMarkView.updateWaterMarkConfig(mWaterMarkConfig);
        } else {
            mWaterMarkView.setVisibility(View.GONE);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CameraUtil.getInstance().onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            //IHR
            case REQUEST_FILE_PICKER:
                // Without a pending page callback there is nobody to answer, so the result is
                // dropped.
                if (mUploadCallbackAboveL == null) {
                    return;
                }
                // dataUri stays null when the picker is cancelled or returns no intent.
                Uri dataUri = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    dataUri = intent.getData();
                }
                String path;
                // Any failure resolving the path, including a null dataUri, lands in the catch
                // below, which answers the page with an empty array so its chooser is released.
                try {
                    Log.d("dataUri：", dataUri.toString());
                    path = PathUtils.getPath(mContext, dataUri);
                    // With a readable path the upload runs in the background and answers the
                    // callback later; an empty path answers with an empty array at once.
                    if (!TextUtils.isEmpty(path)) {
                        showDialog("文件上传中...");
                        upIhrFile(path, dataUri);
                    } else if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                        mUploadCallbackAboveL = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mUploadCallbackAboveL != null) {
                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                        mUploadCallbackAboveL = null;
                    }
                }
                break;
            // Both chooser codes go to the top TabItem, which receives the request code to pick
            // the web view that asked.
            case FILE_CHOOSER_RESULT_CODE:
                openFileChooser(intent, requestCode);
                break;
            case FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE:
                openFileChooser(intent, requestCode);
                break;

            default:
                break;
        }
    }


    /**
     * Compresses one picked image with Luban and uploads the result through upIhrFile; the page
     * callback is answered by the size check below or by the upload.
     */
    private void imageLuban(String imagePath) {
        Luban.with(mContext)
                .load(imagePath)                                   // 传人要压缩的图片
                .ignoreBy(100)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // An empty path or a .gif is excluded from compression; Luban then passes
                        // the file through unchanged.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // Shown at the start of compression; the upload result or the size check
                        // dismisses it.
                        showDialog("文件上传中...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        long fileSize = file.length();
                        // A zero-length result skips the size check. Any other file is converted
                        // by FileSizeUtils with unit 3; a value above 5 rejects it, answers the
                        // page with an empty array and closes the dialog.
                        if (fileSize > 0) {
                            double doubleFileSize = FileSizeUtils.doubleFileSize(fileSize, 3);
                            if (doubleFileSize > 5) {
                                Toast.makeText(mContext, "文件上传失败：最大限制5M", Toast.LENGTH_SHORT).show();
                                if (mUploadCallbackAboveL != null) {
                                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                                    mUploadCallbackAboveL = null;
                                }
                                hideDialog();
                                return;
                            }
                        }

                        // The Uri built here is passed along, but the later answer to the page is
                        // derived from the copied file in IhrFileUpload.
                        Uri fileToUri = Uri.fromFile(file);
                        String path = file.getPath();
                        try {
                            if (!TextUtils.isEmpty(path)) {
                                upIhrFile(path, fileToUri);
                            } else if (mUploadCallbackAboveL != null) {
                                mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                                mUploadCallbackAboveL = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用

                    }

                }).launch();
    }

    /**
     * Only PHOTO_REQUEST results are handled here. A null intent means the camera wrote to
     * imageUri; otherwise clip data items are collected and a data string, if present, replaces
     * them. A cancelled result passes null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != PHOTO_REQUEST) return;
        if (mUploadCallbackAboveL == null) return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // The data string wins over clip data: two clip items plus a data string yield a
                // one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Answered exactly once, then cleared so no other path answers the same request.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * 上传文件  IHR
     *
     * @param filePath 文件在保存在本地目录
     * @param uri
     */
    private void upIhrFile(String filePath, Uri uri) {
        // Runs the upload off the main thread.
        new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                // Takes the name after the last slash: "/a/b/c.jpg" gives "c.jpg", and a path with
                // no slash gives the whole string, since lastIndexOf returns -1.
                int lastIndexOf = filePath.lastIndexOf("/");
                String substring = filePath.substring(lastIndexOf + 1, filePath.length());
                // The directory form field is "TL" when the current start URL contains
                // "askForLeave", otherwise "OT".
                String desDirectory = mStartUrl.contains("askForLeave") ? "TL" : "OT";
                IhrFileUpload(filePath, substring, desDirectory);
            }
        }).start();
    }

    //IHR文件上传
    private void IhrFileUpload(String filePath, String fileName, String desDirectory) {
        // Uploads the picked file as a multipart form with a "type" field and a "file" part. On
        // success it answers the page with a Uri for a timestamped copy in external storage, and
        // on any failure with an empty array and a toast.
        final SDKClient client = new SDKClient();
        File file = new File(filePath);
        // Prefixes the wall-clock milliseconds, e.g. "<millis>-c.jpg"; the same name is used for
        // the copy and for the uploaded part.
        String timeFile = System.currentTimeMillis() + "-" + fileName;
        String rroperName = Environment.getExternalStorageDirectory().getPath() + "/" + timeFile;
        // The copy is what the page later receives, while the request body below still streams the
        // original file.
        FileUtils.copyFile(filePath, rroperName);

        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data;charset=utf-8"))
                .addFormDataPart("type", desDirectory)
                .addFormDataPart("file", timeFile, requestFile)
                .build();
        OkHttpClient okHttpClient = client.okHttpClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://upload.example")
                .client(okHttpClient)
                .build();

        // Retrofit delivers these Android callbacks on the main thread, which lets them show
        // toasts and dismiss the dialog directly.
        retrofit.create(ServiceApi.class).ihrFileUpload(requestBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        int code = response.code();

                        // The dialog closes before the body is parsed, for success and failure
                        // alike.
                        hideDialog();
                        if (code == 200) {
                            ResponseBody body = response.body();
                            try {
                                String bodyString = body.string();
                                JSONObject jsonObject = new JSONObject(bodyString);
                                int codingCode = jsonObject.optInt("code");

                                // Success needs both HTTP 200 and a JSON "code" of 200.
                                if (codingCode == 200) {

                                    File file1 = new File(rroperName);
                                    Log.d("pageUrl", "---" + mStartUrl);
                                    Log.d("pageUrl", "---" + timeFile);
                                    Log.d("pageUrl", "---" + desDirectory);
                                    Uri uri = fileToUri(file1);
                                    if (mUploadCallbackAboveL != null) {
                                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
                                        mUploadCallbackAboveL = null;
                                    }

                                } else {
                                    if (mUploadCallbackAboveL != null) {
                                        mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                                        mUploadCallbackAboveL = null;
                                    }
                                    Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (mUploadCallbackAboveL != null) {
                                mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                                mUploadCallbackAboveL = null;
                            }
                            Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();

                        if (mUploadCallbackAboveL != null) {
                            mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                            mUploadCallbackAboveL = null;
                        }
                        hideDialog();
                    }
                });
    }

    private Uri fileToUri(File file) {
        if (file != null) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".FileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            return uri;
        }
        return null;
    }

    /**
     * Runs documentUrl on a new thread, because it does file I/O and builds the request.
     */
    private void IhrDownload(String filePath, String fileName, String fileType) {
        new Thread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                documentUrl(fileType, fileName, filePath);

            }
        }).start();
    }

    /**
     * Always reports false; jsCallBack.deleteFtpFile returns this value to the page.
     */
    private boolean deleteFtp(String fileName) {
        return false;
    }

    /**
     * Sends a local file to the document conversion server with the file type mapped by TypeDict,
     * and on errorcode 0 opens FilePreviewActivity with the returned viewUrl. Runs on the worker
     * thread from IhrDownload.
     */
    public void documentUrl(String fileType, String fileName, String filePath) {
        final SDKClient client = new SDKClient();
        Log.d("fileUrl", filePath);
        File file = new File(filePath);
        // This runs off the main thread, so the dialog and toast for a missing file are posted to
        // the main looper.
        if (!file.exists()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                    Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        RequestBody ihrFile = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data;charset=utf-8"))
                .addFormDataPart("convertType", TypeDict.fileType(fileType))
                .addFormDataPart("htmlTitle", fileName)
                .addFormDataPart("isShowTitle", "0")
                .addFormDataPart("showFooter", "0")
                .addFormDataPart("noCache", "1")
                .addFormDataPart("file", fileName, ihrFile)
                .build();
        OkHttpClient okHttpClient = client.okHttpClient();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://docs.example:8080")
                .client(okHttpClient)
                .build();
        retrofit.create(DocConvertApi.class).docServerOnline(requestBody).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        int code = response.code();
                        hideDialog();
                        if (code == 200) {
                            ResponseBody body = response.body();
                            try {
                                String bodyString = body.string();
                                JSONObject jsonObject = new JSONObject(bodyString);
                                String message = jsonObject.optString("message");
                                int errorcode = jsonObject.optInt("errorcode");

                                // errorcode 0 means converted; otherwise the server's message is
                                // shown.
                                if (errorcode == 0) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    String viewUrl = data.optString("viewUrl");
                                    Intent intent = new Intent(mContext, FilePreviewActivity.class);
                                    intent.putExtra("url", viewUrl);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mContext, response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        hideDialog();
                    }
                });

    }

    /**
     * Creates a new cancellable dialog on each call and keeps only that one for hideDialog.
     */
    private void showDialog(String msg) {
        previewDialog = new DocPreviewDialog(mContext);
        previewDialog.setMessage(msg).setCancleButton();
        previewDialog.show();
    }

    /**
     * Dismisses the most recent showDialog dialog; calling it when none was shown does nothing.
     */
    private void hideDialog() {
        if (previewDialog != null) {
            previewDialog.dismiss();
        }
    }

    /**
     * Starts a camera capture into a new JPEG in the external storage root, named from the calling
     * thread's running time in milliseconds. On Android N and later a FileProvider Uri replaces
     * the file Uri; the result returns under PHOTO_REQUEST.
     */
    public void camera() {
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + SystemClock.currentThreadTimeMillis() + ".jpg");
        imageUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //兼容android7.0 使用共享文件的形式
            imageUri = FileProvider.getUriForFile(getContext(), getActivity().getApplication().getPackageName() + ".FileProvider", file);
        }
        PhotoUtils.takePicture(getActivity(), imageUri, PHOTO_REQUEST);
    }

    /**
     * Matches the registerReceiver call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mNetChangeReceiver);
    }

    /**
     * Two-step lookup: the application whose appId equals the package ID gives a scope, and the
     * first manifest with that scope gives the start URL. Example: appId "x" with scope "s", and a
     * manifest with scope "s", returns that manifest's startURL.
     */
    private String findStartUrlByAdapterPkgID(String adapterPkgID) {
        EntityProfile entityProfile = XCloudSDKManager.getInstance().getEntityProfile();
        DataProfile.DataJSApps.IncrementalVersions incrementalVersions = entityProfile.dataProfile.dataJSApps.incrementalVersions;
        if (incrementalVersions != null) {
            List<DataProfile.DataJSApps.IncrementalVersions.Application> applications = incrementalVersions.applications;
            if (applications != null) {
                for (DataProfile.DataJSApps.IncrementalVersions.Application app : applications) {
                    if (app.appId.equals(adapterPkgID)) {
                        String scope = app.scope;
                        List<XCloudManifest> xCloudManifests = entityProfile.xCloudManifests;
                        if (xCloudManifests != null) {
                            for (XCloudManifest manifest : xCloudManifests) {
                                if (manifest.scope.equals(scope)) {
                                    return manifest.startURL;
                                }
                            }
                        }
                        // The first app with a matching ID decides: if no manifest has its scope,
                        // "" is returned without trying later apps.
                        return "";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Debug flag from the arguments, default false.
     */
    @Override
    public boolean isDebugMode() {
        return isDebugMode;
    }

    public String getStartURL() {
        return mStartUrl;
    }

    /**
     * whichWebView carries the request code that onActivityResult received.
     */
    public void openFileChooser(Intent intentReceived, int whichWebView) {
        TabItem tabItem = getTopTabItem();
        if (tabItem != null) {
            tabItem.chooseSystemFile(intentReceived, whichWebView);
        }

    }

    /**
     * Checks the network first and shows a toast instead of reloading when offline.
     */
    public void refresh() {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        TabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            topTabItem.refresh();
        }
    }

    /**
     * Moves the top item forward; does nothing when there is no item.
     */
    public void forward() {
        TabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            topTabItem.forward();
        }
    }

    /**
     * Leaves preview layout mode, then goes back according to the top item. An adapter page runs
     * its AndroidBack() script, another page uses native history, an item without a web view is
     * closed, and with no item the listener returns to the top level.
     */
    public void onTabBack() {
        /**
         * 文档预览
         */
        lp.topMargin = 0;
        mWebViewContainer.setPadding(0, 0, 0, 0);

        TabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            if (topTabItem.getEnterWebView() != null) {
                if (topTabItem.isAdapter()) {
                    loadJSApi("javascript:AndroidBack();");
                } else {
                    topTabItem.loadWebViewOriginBack();
                }
            } else {
                onCloseWindow(topTabItem);
            }
        } else {
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.backTop();
            }
        }
        // Runs after any pop, so the back arrow stays visible only while the new top item's URL
        // points at the document conversion host.
        if (!getTopItemOriginUrl().contains("docs.example")) {
            mImageView.setVisibility(View.GONE);
            image_back_rv.setVisibility(View.GONE);
        }
    }

    /**
     * Clears history on every item in the stack, not only the top one.
     */
    public void clearHistory() {
        for (TabItem tabItem : mTabItems) {
            tabItem.clearHistory();
        }
    }

    /**
     * Refreshes the snapshot from the top item only when isOpenWindowPre is true; otherwise it
     * returns the cached value, which is "" until a first refresh.
     */
    public String getTabAvatarName(boolean isOpenWindowPre) {
        if (isOpenWindowPre) {
            TabItem topTabItem = getTopTabItem();
            if (topTabItem != null) {
                mViewSnapshot = topTabItem.getSnapshot();
            }
        }
        return mViewSnapshot;
    }

    /**
     * Order matters: the item's view leaves the container and the stack before release, then the
     * new top is made visible again (openNewWebViewLoadUrl had set it INVISIBLE).
     */
    private void showPreviousTabItem(TabItem item, boolean isCallFromOnCloseWindow) {
        mWebViewContainer.removeView(item.getTabContentView());
        mTabItems.remove(item);
        item.release();
        TabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            topTabItem.getTabContentView().setVisibility(View.VISIBLE);
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.backPreWebView(isCallFromOnCloseWindow);
            }
        }
    }


    /**
     * Returns "" when the stack is empty.
     */
    public String getTopItemOriginUrl() {
        TabItem topTabItem = getTopTabItem();
        return topTabItem != null ? topTabItem.getOriginURL() : "";
    }

    /**
     * An empty stack is ignored, a single item hands back to the listener and stays open, and a
     * deeper stack pops the given item with the close-window flag false.
     */
    @Override
    public void tabItemBack(TabItem tabItem) {
        if (mTabItems.size() == 0) return;
        if (mTabItems.size() == 1) {
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.backTop();
            }
        } else {
            showPreviousTabItem(tabItem, false);
        }
    }


    /**
     * 获取JS注入
     */
    @Override
    public List<XCloudJsModel> getXCloudJsModels() {
        return xCloudJsModels;
    }

    /**
     * With one item or none, the fragment removes itself and runs the transaction at once, then
     * drops itself from TabManager before telling the listener. With more items, only the given
     * item is popped, reporting the close-window flag as true.
     */
    @Override
    public void onCloseWindow(TabItem tabItem) {
        if (mTabItems.size() <= 1) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) return;
            // commitAllowingStateLoss lets the removal go through even after the activity saved
            // its state.
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            TabManager.getInstance().removeView(this);
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.backTop();
            }
        } else {
            showPreviousTabItem(tabItem, true);
        }
    }

    /**
     * Going home is reported to the listener as exitRpaLogin.
     */
    @Override
    public void goHome() {
        if (mTabFragmentInteractionListener != null) {
            mTabFragmentInteractionListener.exitRpaLogin();
        }
    }

    /**
     * Time of the last SSO login, written by TabItem through updateLastSSOTime; 0 until then.
     */
    private long mLastSSOLoginTimeStamp = 0L;
    /**
     * True means the next connected broadcast is ignored; see mNetChangeReceiver.
     */
    private boolean netStateFlag = true;

    /**
     * Returning 0 when auto login is forced makes the last login look infinitely old to the
     * caller.
     */
    @Override
    public long optLastSSOTime() {
        if (isAlwaysAutoLogin) {
            return 0;
        }
        return mLastSSOLoginTimeStamp;
    }

    @Override
    public void updateLastSSOTime(long lastSSOTime) {
        this.mLastSSOLoginTimeStamp = lastSSOTime;
    }

    /**
     * Only the top item's progress is forwarded; a hidden item's progress is reported as 0 so it
     * cannot move the visible bar.
     */
    @Override
    public void updateProgress(TabItem sourceTabItem, int progress) {
        TabItem topTabItem = getTopTabItem();
        if (mTabFragmentInteractionListener != null) {
            if (sourceTabItem != null && topTabItem == sourceTabItem) {
                mTabFragmentInteractionListener.tabProgressChanged(progress);
            } else {
                mTabFragmentInteractionListener.tabProgressChanged(0);
            }
        }
    }

    /**
     * Generic any-type picker whose result returns under FILE_CHOOSER_RESULT_CODE.
     */
    @Override
    public void onOpenFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.file_chooser)), FILE_CHOOSER_RESULT_CODE);
    }


    /**
     * Same picker as onOpenFileChooser but under the other request code; returning true tells the
     * TabItem the request was taken.
     */
    @Override
    public boolean onShowFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, getString(R.string.file_chooser)), FACE_WEB_VIEW_FILE_CHOOSER_RESULT_CODE);
        return true;
    }


    /**
     * False when no listener is attached.
     */
    @Override
    public boolean shouldHandleNoMatcherUrlFromOpenWindow(String url) {
        return mTabFragmentInteractionListener != null && mTabFragmentInteractionListener.shouldHandleNoMatcherUrlFromOpenWindow(url);
    }


    /**
     * Null when no listener is attached.
     */
    @Override
    public AutoLoginModel getAutoLoginConfig(String url) {
        if (mTabFragmentInteractionListener != null) {
            return mTabFragmentInteractionListener.getAutoLoginModel(url);
        }
        return null;
    }

    /**
     * Returns the params of the first model whose non-empty host equals the given host exactly,
     * e.g. host "a.b" matches only a model with host "a.b"; "" when none matches or no list was
     * given.
     */
    @Override
    public String getUrlToken(String host) {
        if (mUrlTokenSSOModels != null) {
            for (UrlTokenSSOModel model : mUrlTokenSSOModels) {
                String host1 = model.getHost();
                if (TextUtils.isEmpty(host1)) {
                    continue;
                }
                if (host1.equals(host)) {
                    return model.getParams();
                }
            }
        }
        return "";
    }

    /**
     * May be null when the Builder never set it.
     */
    @Override
    public ArrayList<RequestHeaderSSOModel> getRequestHeaderSSOModels() {
        return mRequestHeaderSSOModels;
    }

    /**
     * A download whose URL equals the item's own origin URL means the item was opened only to
     * download, so it is removed first. Without file-preview config that goes through
     * onCloseWindow, which can remove the whole fragment. The download then goes to the external
     * listener if set, otherwise to the in-page preview.
     */
    @Override
    public void yspDownload(TabItem item, String url, XDownloadModel mXDownloadModel) {
        if (url.equals(item.getOriginURL())) {
            if (mFilePreviewConfig == null) {
                onCloseWindow(item);
            } else {
                showPreviousTabItem(item, false);
            }
        }
        if (enterDownloadListener != null) {
            enterDownloadListener.onDownload(url, mXDownloadModel);
        } else {
            currentPageDownload(mXDownloadModel);
        }
    }

    /**
     * Returns null when there is no listener or the fragment is not added.
     */
    @Override
    public Drawable showAdapterLoading(String msg) {
        if (mTabFragmentInteractionListener != null) {
            if (isAdded()) {
                return mTabFragmentInteractionListener.showAdapterLoading(msg);
            }
            return null;
        }
        return null;
    }

    /**
     * False when no listener is attached.
     */
    @Override
    public boolean hideAdapterLoading() {
        return mTabFragmentInteractionListener != null && mTabFragmentInteractionListener.hideAdapterLoading();
    }

    private void showTabItemLoading(String msg) {
        TabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            topTabItem.showLoading(msg);
        }
    }

    private void hideTabItemLoading() {
        TabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            topTabItem.hideLoading();
        }
    }

    /**
     * Releases every tab item, empties the stack and container, and releases the watermark's
     * drawing surface.
     */
    public void release() {
        for (TabItem item : mTabItems) {
            item.release();
        }
        mTabItems.clear();
        if (mWebViewContainer != null) mWebViewContainer.removeAllViews();

        if (mWaterMarkView != null) {
            SurfaceHolder holder = mWaterMarkView.getHolder();
            if(holder!=null) {
                Surface surface = holder.getSurface();
                if (surface != null) {
                    surface.release();
                }
            }
        }
    }


    /**
     * Appends a JS object to the injection list that tab items read through getXCloudJsModels.
     */
    public void addJavascriptInterface(Object object, String name) {
        xCloudJsModels.add(new XCloudJsModel(object, name));
    }

    /**
     * peekLast returns null for an empty stack, which every caller checks.
     */
    public TabItem getTopTabItem() {
        return mTabItems.peekLast();
    }

    /**
     * False when the stack is empty.
     */
    public boolean isTopWebViewAdapter() {
        TabItem topTabItem = getTopTabItem();
        return topTabItem != null ? topTabItem.isAdapter() : false;
    }

    /**
     * Returns "" only for an empty stack; the top item must have a web view otherwise.
     */
    public String getTopItemWebViewTitle() {
        TabItem topTabItem = getTopTabItem();
        return topTabItem != null ? topTabItem.getEnterWebView().getTitle() : "";
    }

    /**
     * Reads camera options from the page's JSON with defaults (quality 100, source "camera",
     * 500×500, save to album, back direction) and lets CameraUtil take the picture. The bitmap is
     * returned to the page as Base64 PNG.
     */
    @Override
    public void getPicture(String jsonString, JsCallback jsCallback) {

        // An empty string or invalid JSON starts nothing, and the callback is never called.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSCameraConfigModel cameraConfigModel = new JSCameraConfigModel();
                cameraConfigModel.setQuality(jsonObject.optInt("quality", 100));
                cameraConfigModel.setSourceType(JSCameraConfigModel.ImageSourceType.getType(jsonObject.optString("sourceType", "camera").toLowerCase()));
                cameraConfigModel.setTargetWidth(jsonObject.optInt("targetWidth", 500));
                cameraConfigModel.setTargetHeight(jsonObject.optInt("targetHeight", 500));
                cameraConfigModel.setSaveToPhotoAlbum(jsonObject.optBoolean("saveToPhotoAlbum", true));
                cameraConfigModel.setCameraDirection(jsonObject.optBoolean("cameraDirection", false));
                CameraUtil.getInstance().obtainPicture(TabFragment.this, cameraConfigModel, new CameraUtil.OnObtainPictureLisenter() {
                    @Override
                    public void obtainPicture(Bitmap bitmap) {
                        // A null bitmap ends the request without answering the page.
                        if (bitmap == null) {
                            return;
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // Base64.DEFAULT inserts line breaks into long output, so the page
                        // receives a wrapped string.
                        byte[] encode = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
                        String base64 = new String(encode);
                        jsCallback.onCallback(base64);
                        // The bitmap is recycled after encoding, so it must not be used after this
                        // callback.
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    //定位
    private PageLocationListener pageLocationListener;

    /**
     * Location requests from the page are forwarded here; with no listener set they are dropped.
     */
    public void setPageLocationListener(PageLocationListener pageLocationListener) {
        this.pageLocationListener = pageLocationListener;
    }

    @Override
    public void locationBegin(JsCallback jsCallback) {

        if (pageLocationListener != null)
            pageLocationListener.locationBegin(jsCallback);
    }


    private QRCodeDecoderListener qrCodeDecoderListener;

    /**
     * QR scan requests are forwarded here; with no listener set they are dropped.
     */
    public void setQRCodeDecoderListener(QRCodeDecoderListener qrCodeDecoderListener) {
        this.qrCodeDecoderListener = qrCodeDecoderListener;
    }

    @Override
    public void scanQRCode(JsCallback jsCallback) {
        if (qrCodeDecoderListener != null) {
            qrCodeDecoderListener.scanQRCode(jsCallback);

        }
    }

    /**
     * Set by interceptReturn.
     */
    private boolean mInterceptReturn = false;
    /**
     * One instance is shared by every TabItem this fragment creates; its methods act on the
     * fragment's fields and on the current top item.
     */
    private JsCallBack jsCallBack = new JsCallBack() {

        // Returns the first element of the stored BPM user info, or "" when there is none.
        @Override
        public String getBpmUserName() {
            String bpmuser_info_local[] = PTUtils.getBpmUserInfo(getActivity().getApplication());

            if (bpmuser_info_local!=null) {
                return bpmuser_info_local[0];
            } else {
                return "";
            }
        }

        // Returns the stored user ID in upper case; an empty ID shows a toast and returns "".
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public String getUserName() {
            String userName = PTUtils.getUserId(Objects.requireNonNull(getActivity()).getApplication());
            Log.d("userNmae","-----------------"+userName);
            if(TextUtils.isEmpty(userName)){
                Toast.makeText(mContext,"用户不存在",Toast.LENGTH_SHORT).show();
                return "";
            }else{
                return userName.toUpperCase();
            }
        }

        // Stores the page's callback first, so every branch below can answer it. Once all
        // permissions are granted, a popup offers camera or file; closing it answers null. A
        // denial answers an empty array and, when permanent, opens the settings dialog.
        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
            mUploadCallbackAboveL = filePathCallback;
            XXPermissions.with(mContext)
                    .permission(MUST_PERMISSION)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                showPhotoWindow.showEditPhotoWindow(getActivity());
                                showPhotoWindow.setShowPopupWindow(new showPhotoWindow.showPopupWindow() {
                                    @Override
                                    public void photo() {
                                        camera();
                                    }

                                    @Override
                                    public void file() {
                                        onShowTbsFile();
                                    }

                                    @Override
                                    public void dismiss() {
                                        if (mUploadCallbackAboveL != null) {
                                            mUploadCallbackAboveL.onReceiveValue(null);
                                            mUploadCallbackAboveL = null;
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (mUploadCallbackAboveL != null) {
                                mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                                mUploadCallbackAboveL = null;
                            }
                            if (never) {
                                getPermission(permissions, "相机和媒体文件权限未开启");
                            } else {
                                Toast.makeText(mContext, "权限未授权，无法打开相关功能", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

        // Previews a file in the external storage root by name. The canonical-path check returns
        // silently for names that resolve outside that root, such as "../x.pdf". The extension
        // after the last dot selects the conversion type, e.g. "a.docx" gives "docx", and a name
        // without a dot gives the whole name.
        @Override
        public void ftpFilePreview(String fileName) {
            String filePath = Environment.getExternalStorageDirectory().getPath()+"/" +fileName;
            try {
                String basePath = Environment.getExternalStorageDirectory().getCanonicalPath();
                // The trailing separator stops a sibling directory from passing the prefix test:
                // with root "/storage/emulated/0", the path "/storage/emulated/01/x" no longer
                // matches.
                if (!basePath.endsWith(File.separator)) {
                    basePath = basePath + File.separator;
                }
                if (!new File(filePath).getCanonicalPath().startsWith(basePath)) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            showDialog("正在加载...");
            int i = fileName.lastIndexOf(".");
            int length = fileName.length();
            String substring = fileName.substring(i + 1,length);
            IhrDownload(filePath, fileName,substring);
        }

        // Returns deleteFtp's result to the page.
        @Override
        public boolean deleteFtpFile(String fileName) {
            return deleteFtp(fileName);
        }

        // Traced through the condition: an empty mDesc sends the listener to the top level, and
        // any non-empty mDesc (with or without "IHR") makes the top item go back instead. Nothing
        // happens without a listener.
        @Override
        public void goBack() {
            if (mTabFragmentInteractionListener != null) {
                if (TextUtils.isEmpty(mDesc) && !mDesc.contains("IHR")) {
                    mTabFragmentInteractionListener.backTop();
                } else {
                    TabItem topTabItem = getTopTabItem();
                    if (topTabItem != null) {
                        topTabItem.goBackView();
                    }
                }
            }
        }

        // Both loading calls are posted to the UI thread, so the page may call them from any
        // thread.
        @Override
        public void showLoading() {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("窗口测试","--显示");
                    showTabItemLoading("程序加载中,请稍候...");
                }
            });
        }

        @Override
        public void hideLoading() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("窗口测试","--消失");
                    hideTabItemLoading();
                }
            });
        }

        // Shows an expiry toast and reports exitRpaLogin to the listener.
        @Override
        public void exitLogin() {
            Toast.makeText(mContext, "RPA登入过期,请重新进入", Toast.LENGTH_SHORT).show();
            if (mTabFragmentInteractionListener != null) {
                mTabFragmentInteractionListener.exitRpaLogin();
            }
        }

        // Returns a JSON object with the authKey, bdrcToken and subAccount values read through
        // PTUtils.
        @Override
        public String getLoginInfo() {
            String ztAuthkey = PTUtils.getZtAuthkey(getActivity().getApplication());
            String ztBdrctoken = PTUtils.getZtBdrctoken(getActivity().getApplication());
            String ztSubaccount = PTUtils.getZtSubaccount(getActivity().getApplication());
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("authKey",ztAuthkey);
            jsonObject.addProperty("bdrcToken",ztBdrctoken);
            jsonObject.addProperty("subAccount",ztSubaccount);
            return jsonObject.toString();
        }

        // Only changes mStartUrl; pages already open keep their URLs.
        @Override
        public void ihrMenuUrl(String menuUrl) {
            mStartUrl = menuUrl;
        }
    };

    /**
     * Its result comes back under REQUEST_FILE_PICKER and is uploaded by onActivityResult.
     */
    private void onShowTbsFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
    }


    /**
     * Null until setGestureDetector is called.
     */
    @Override
    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    @Override
    public String getMenu() {
        return mMenu;
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mTabFragmentInteractionListener != null) {
            mTabFragmentInteractionListener.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onCollectAdapterLog(String message) {
        if (mTabFragmentInteractionListener != null) {
            mTabFragmentInteractionListener.onCollectAdapterLog(message);
        }
    }



    @Override
    public void interceptReturn(boolean isReturn) {
        mInterceptReturn = isReturn;
    }

    private GestureDetector mGestureDetector;
    private EnterDownloadListener enterDownloadListener;

    public void setGestureDetector(GestureDetector mGestureDetector) {
        this.mGestureDetector = mGestureDetector;
    }

    /**
     * Previews a downloadable file. It picks the proxy host and port (or "" and 0), matches HTTP
     * auth by host and takes the extension after the last dot, e.g. "a.tar.gz" gives "gz" and
     * "report." gives "", which is rejected. Lower-case "ofd" and "epd" are rejected; otherwise
     * file-preview config wins over the second preview config, and with neither nothing starts.
     */
    private void currentPageDownload(XDownloadModel mXDownloadModel) {
        String host = "";
        int port = 0;
        ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();

        if (proxyConfig != null) {
            host = proxyConfig.mHost;
            port = proxyConfig.mPort;
        }
        HttpAuthModel httpAuthModel = findHttpAuthorization(mXDownloadModel.getUrl());
        String fileName = mXDownloadModel.getFileName();
        int positon = fileName.lastIndexOf(".");
        // 扩展名不含点
        String docType = fileName.substring(positon + 1);

        if (TextUtils.isEmpty(docType) || "ofd".equals(docType) || "epd".equals(docType)) {
            Toast.makeText(mContext, "移动端不支持的文件类型,请到PC下载", Toast.LENGTH_SHORT).show();
        } else {
            title_tv.setText(fileName);
            if (mFilePreviewConfig != null) {
                FilePreview filePreview = new FilePreview(mXDownloadModel, mFilePreviewConfig, host, port, httpAuthModel);
                subscribeFilePreview(filePreview.start(mContext.getApplicationContext()));
            } else if (mWpsPreviewConfig != null) {
                FilePreview filePreview = new FilePreview(mXDownloadModel, mWpsPreviewConfig, host, port, httpAuthModel);
                subscribeFilePreview(filePreview.start(mContext.getApplicationContext()));
            }
        }
    }

    /**
     * Pushes a new tab item for the URL on top of the stack; offline, only a toast is shown.
     */
    @Override
    public void openNewWebViewLoadUrl(String url) {
        if (!NetUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, getString(R.string.net_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        TabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            // INVISIBLE keeps the old item's layout and state while the new view covers it;
            // showPreviousTabItem makes it visible again.
            topTabItem.getTabContentView().setVisibility(View.INVISIBLE);
        }
        TabItem tabItem = new TabItem(mContext, url,
                mTextZoom, mDesc, pmaDownloadUrl, pmaVersion,appGroupName, pmaId,this, jsCallBack);
        if (mStartUrl.startsWith(YSP_PROTOCOL)) {
            tabItem.setParentWebViewScope(CommonUtils.getHost(mStartUrl));
        }

        tabItem.loadView();
        // Added to the stack before its view, so getTopTabItem already returns it when the view
        // appears.
        mTabItems.add(tabItem);
        mWebViewContainer.addView(tabItem.getTabContentView());
    }

    @Override
    public void onWebViewUrlChanged(String url, TabItem tabItem) {
        if (mTabFragmentInteractionListener != null) {
            mTabFragmentInteractionListener.webViewUrlChanged(url);
        }
    }

    /**
     * Read in onCreate and applied through setCanCopy to the TabItem created in onCreateView.
     */
    private boolean isCanCopy = true;


    /**
     * After storage permission, data containing "ftp" anywhere goes to the FTP conversion path.
     * Otherwise it is parsed as JSON: an extInfo of one of the two listed markers selects the
     * KingGrid route, and anything else is downloaded for preview. Invalid JSON does nothing.
     */
    @Override
    public void onOpenDocumentFile(String data) {
        XXPermissions.with(mContext)
                // 申请单个权限
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {

                            // A plain substring test on the whole string, so a JSON value that
                            // contains "ftp" also takes this route.
                            if (data.contains("ftp")) {
                                Flowable<String> flowable = downloadFtp(data);
                                subscribeFilePreview(flowable);
                            } else {

                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (jsonObject != null) {
                                    // 是否金格
                                    String extInfo = jsonObject.optString("extInfo");
                                    boolean isKingGrid = false;
                                    if (!TextUtils.isEmpty(extInfo) && ("JINGE".equals(extInfo) || "ZHONGJIAO".equals(extInfo))) {
                                        isKingGrid = true;
                                    }
                                    // The KingGrid route converts locally when file-preview config
                                    // exists, otherwise hands the raw data to the listener.
                                    if (isKingGrid) {
                                        if (mFilePreviewConfig != null) {
                                            String downloadUrl = jsonObject.optString("downloadUrl");
                                            kingGridDocPreview(downloadUrl, data);
                                        } else if (mTabFragmentInteractionListener != null) {
                                            mTabFragmentInteractionListener.kingGridFile(data);
                                        }
                                    } else {
                                        openDocumentDownload(jsonObject);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            getPermission(permissions, "媒体文件权限未开启");
                        } else {
                            Toast.makeText(mContext, "权限未授权，无法打开相关功能", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Builds a lazy Flowable: nothing runs until subscribeFilePreview subscribes on the I/O
     * scheduler. It downloads the FTP file, saves a copy, uploads it to the conversion server and
     * emits the viewUrl; every failure becomes Flowable.error, which subscribeFilePreview shows as
     * a toast.
     */
    private Flowable<String> downloadFtp(String data) {
        final SDKClient uploadSdkClient = new SDKClient();

        return Flowable.just(1)
                .flatMap(new Function<Integer, Publisher<Response<ResponseBody>>>() {
                    @Override
                    public Publisher<Response<ResponseBody>> apply(Integer integer) throws Exception {


                        JSONObject jsonObject = new JSONObject(data);
                        final String downloadUrl = jsonObject.optString("ftpDownloadUrl");
                        String uploadBaseUrl = "http://docs.example:8080/";
                        // The download base URL comes from the configured conversion server when
                        // set and is given exactly one trailing slash: "h:1" and "h:1/" both
                        // become "h:1/".
                        if (mFilePreviewConfig != null && !TextUtils.isEmpty(mFilePreviewConfig.getDocConvertServer())) {
                            String docConvertServer = mFilePreviewConfig.getDocConvertServer();
                            // Only one slash is cut before one is added back, so "h:1//" becomes
                            // "h:1//" again.
                            if (docConvertServer.endsWith("/")) {
                                uploadBaseUrl = docConvertServer.substring(0, docConvertServer.length() - 1) + "/";
                            } else {
                                uploadBaseUrl = docConvertServer + "/";
                            }
                        }
                        OkHttpClient client = uploadSdkClient.okHttpClient();
                        return new Retrofit.Builder()
                                .client(client)
                                .baseUrl(uploadBaseUrl)
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .build()
                                .create(DownloadApi.class).get(downloadUrl);
                    }
                })
                .flatMap(new Function<Response<ResponseBody>, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(Response<ResponseBody> response) throws Exception {
                        // A non-200 code or an empty body ends the chain with an XCloudException
                        // that carries the code.
                        int code = response.code();
                        if (code == 200 && response.body() != null) {
                            JSONObject jsonObject = new JSONObject(data);
                            final String fileName = jsonObject.optString("fileName");


                            // Posted to the view because this step runs on an I/O thread.
                            title_tv.post(new Runnable() {
                                @Override
                                public void run() {
                                    title_tv.setText("文件预览");
                                }
                            });
                            if (fileName.endsWith(".ofd") || fileName.endsWith(".epd")) {
                                return Flowable.error(new Throwable("移动端不支持的文件类型,请到PC查看"));
                            }
                            // The convertType code is chosen by extension checks in this order,
                            // and "0" stays for anything unmatched; the checks are case-sensitive.
                            String fileType = "0";
                            if (fileName.endsWith(".pdf")) {
                                fileType = "14";
                            } else if (fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".gif") || fileName.endsWith(".tif") || fileName.endsWith(".jpeg")) {
                                fileType = "23";
                            } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar") || fileName.endsWith(".tar") || fileName.endsWith(".7z")) {
                                fileType = "19";
                            }
                            // The whole body is read into memory once and used both for the local
                            // copy and for the upload.
                            byte[] bytes = response.body().bytes();
                            bytesToImageFile(bytes, fileName);
                            MediaType mediaType = MediaType.parse("application/octet-stream");
                            RequestBody ihrFile = RequestBody.create(mediaType, bytes);
                            MultipartBody multiPartBody = new MultipartBody.Builder()
                                    .setType(MediaType.parse("multipart/form-data;charset=utf-8"))
                                    .addFormDataPart("convertType", fileType)
                                    .addFormDataPart("htmlTitle", fileName)
                                    .addFormDataPart("isShowTitle", "0")
                                    .addFormDataPart("showFooter", "0")
                                    .addFormDataPart("noCache", "1")
                                    .addFormDataPart("file", fileName, ihrFile)//此处是文件上传的地方。
                                    .build();
                            Request request = new Request.Builder().url("http://docs.example:8080/composite/upload").post(multiPartBody).build();
                            // 使用OkHttpClient创建并执行这个request
                            okhttp3.Response reponse = uploadSdkClient.okHttpClient().newCall(request).execute();
                            JSONObject jsonObject2 = new JSONObject(reponse.body().string());
                            String message = jsonObject2.optString("message");
                            int errorcode = jsonObject2.optInt("errorcode");
                            // Same contract as documentUrl: errorcode 0 carries data.viewUrl,
                            // anything else becomes an error with the server message.
                            if (errorcode == 0) {
                                JSONObject data = jsonObject2.optJSONObject("data");
                                String viewUrl = data.optString("viewUrl");
                                Log.d("yongzhong","---------------"+viewUrl);
                                return Flowable.just(viewUrl);
                            } else {
                                return Flowable.error(new Throwable("预览失败:" + message));
                            }
                        } else {
                            return Flowable.error(new XCloudException("文件下载失败，错误状态码:" + code));
                        }
                    }
                });
    }


    /**
     * Writes the bytes under the external storage root, returning silently when the name resolves
     * outside it. Write errors are only printed, so the caller continues as if the save had
     * worked.
     */
    private void bytesToImageFile(byte[] bytes, String rootName) {
        try {
            File baseDir = Environment.getExternalStorageDirectory();
            File saveFile = new File(baseDir + "/" + rootName);
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            if (!saveFile.getCanonicalPath().startsWith(basePath)) {
                return;
            }
            FileOutputStream fos = new FileOutputStream(saveFile);
            fos.write(bytes, 0, bytes.length);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * From the arguments, default true.
     */
    @Override
    public boolean isOpen2WebView() {
        return isDefault2WebView;
    }

    /**
     * Delivers the event to the bottom item of the stack, not the visible top.
     */
    @Override
    public void postNativeEvent(NativeEventModel model) {
        TabItem item = mTabItems.get(0);
        if (item != null) {
            item.loadWebViewAction(model.getData());
        }
    }

    /**
     * The first configured host that equals the request's host gets its stored credentials and
     * true. Otherwise the listener decides, and the result is false when there is no listener.
     */
    @Override
    public boolean onEnterHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mHttpAuthModels != null) {
            for (HttpAuthModel model : mHttpAuthModels) {
                if (host.equals(model.getHost())) {
                    handler.proceed(model.getUserName(), model.getPassword());
                    return true;
                }
            }
        }
        return mTabFragmentInteractionListener != null && mTabFragmentInteractionListener.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public String getGlobalRTVersion() {
        return mGlobalRTVersion;
    }

    @Override
    public ArrayList<CookieModel> getCookieModels() {
        return mCookieModels;
    }

    /**
     * False when no listener is attached.
     */
    @Override
    public boolean shouldWebLoadUrlSelf(WebView view, String url) {
        return mTabFragmentInteractionListener != null && mTabFragmentInteractionListener.shouldInterceptWebViewShouldOverrideUrlLoadingMethod(view, url);
    }

    /**
     * Runs the script only in the top item; dropped for an empty stack.
     */
    public void loadJSApi(String jsContent) {
        TabItem topTabItem = getTopTabItem();
        if (topTabItem != null) {
            topTabItem.loadJsApi(jsContent);
        }
    }

    /**
     * Returns the first auth config whose host equals the URL's host; null when there is no list,
     * no host or no match.
     */
    private HttpAuthModel findHttpAuthorization(String url) {
        if (mHttpAuthModels != null) {
            String host = CommonUtils.getHost(url);
            if (!TextUtils.isEmpty(host)) {
                for (HttpAuthModel model : mHttpAuthModels) {
                    if (host.equals(model.getHost())) {
                        return model;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts a KingGrid conversion using the current proxy settings and the auth config matched to
     * the download URL, and shows it through subscribeFilePreview.
     */
    private void kingGridDocPreview(String downloadUrl, String data) {

        String host = "";
        int port = 0;
        ProxyChangeListener.ProxyConfig proxyConfig = ProxyChangeListener.getProxyConfig();
        if (proxyConfig != null) {
            host = proxyConfig.mHost;
            port = proxyConfig.mPort;
        }
        Flowable<String> flowable = new KingGridDocPreview(mContext, mFilePreviewConfig, data, host, port, findHttpAuthorization(downloadUrl)).start();
        subscribeFilePreview(flowable);
    }

    /**
     * Rejects docType values ".ofd", ".epd" and ".eml" (with the dot). Otherwise it builds an
     * XDownloadModel from the JSON with method default GET, the params array as a string and the
     * cookies of the top item's origin URL, then previews it through currentPageDownload.
     */
    private void openDocumentDownload(JSONObject jsonObject) {
        String downloadUrl = jsonObject.optString("downloadUrl");
        String docType = jsonObject.optString("docType", "");
        if (".ofd".equals(docType) || ".epd".equals(docType) || ".eml".equals(docType)) {
            Toast.makeText(mContext, "移动端不支持的文件类型,请到PC下载", Toast.LENGTH_SHORT).show();
        } else {
            String downloadMethod = jsonObject.optString("downloadType", "GET");
            JSONObject object = jsonObject.optJSONObject("downloadHttpHeaders");
            if (object != null) {
                object.optString("cookie", "");
            }
            JSONArray headerArray = jsonObject.optJSONArray("downloadHttpParams");
            String httpParams = "";
            if (headerArray != null) {
                httpParams = headerArray.toString();
            }
            String topItemOriginUrl = getTopItemOriginUrl();
            CookieManager cookieManager = CookieManager.getInstance();
            String cookie = cookieManager.getCookie(topItemOriginUrl);
            XDownloadModel mXDownloadModel = new XDownloadModel(downloadUrl, downloadMethod, cookie, "文档预览", httpParams, docType);
            currentPageDownload(mXDownloadModel);
        }
    }

    /**
     * Shows a cancellable dialog and runs the flowable on the I/O scheduler with results on the
     * main thread. A result turns on preview layout mode (back arrow, top margin and padding) and
     * forces the _ysp_forcepc=1 parameter. The URL then goes to the listener for external preview
     * or opens in a new tab item.
     */
    private void subscribeFilePreview(Flowable<String> flowable) {
        DocPreviewDialog docPreviewDialog = new DocPreviewDialog(mContext);
        // Cancel both closes the dialog and disposes the running preview, which stops further work
        // on it.
        docPreviewDialog.setOnCancelPreviewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                docPreviewDialog.dismiss();
                if (mDocPreviewDisposable != null && !mDocPreviewDisposable.isDisposed()) {
                    mDocPreviewDisposable.dispose();
                }
            }
        });
        docPreviewDialog.show();
        mDocPreviewDisposable = flowable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String url) throws Exception {


                        mImageView.setVisibility(View.VISIBLE);
                        image_back_rv.setVisibility(View.VISIBLE);
                        // These offsets make room for the back bar; onTabBack resets them to 0.
                        lp.topMargin = 80;
                        mWebViewContainer.setPadding(0, 40, 0, 0);
                        // Appends the flag with the correct separator: "/view?id=3" becomes
                        // "/view?id=3&_ysp_forcepc=1" and "/view" becomes "/view?_ysp_forcepc=1";
                        // a URL that already has the flag is left as it is.
                        if (!url.contains("_ysp_forcepc=1")) {
                            Uri uri = Uri.parse(url);
                            if (uri != null) {
                                Set<String> queryParameterNames = uri.getQueryParameterNames();
                                if (queryParameterNames != null && queryParameterNames.size() > 0) {
                                    url += "&_ysp_forcepc=1";
                                } else {
                                    url += "?_ysp_forcepc=1";
                                }
                            }
                        }
                        docPreviewDialog.dismiss();
                        // External preview needs file-preview config marked external and an
                        // attached listener; otherwise the URL opens in this fragment.
                        if (mFilePreviewConfig != null && mFilePreviewConfig.isExternalPreview() && mTabFragmentInteractionListener != null) {
                            mTabFragmentInteractionListener.filePreviewConvertResult(url);
                        } else {
                            openNewWebViewLoadUrl(url);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from any step of the chain end here, and their message is shown
                        // as a long toast.
                        docPreviewDialog.dismiss();
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Implemented by the host activity or parent fragment; the fragment calls it for navigation,
     * progress, authentication, loading UI and preview results.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the last tab item goes back or the fragment closes itself.
         */
        void backTop();

        /**
         * The flag is true when the pop came from onCloseWindow and false from tabItemBack or
         * yspDownload.
         */
        void backPreWebView(boolean closeWindow);

        /**
         * Receives 0 whenever the progress came from an item that is not on top.
         */
        void tabProgressChanged(int progress);

        boolean onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

        void kingGridFile(String data);

        AutoLoginModel getAutoLoginModel(String url);

        boolean shouldInterceptWebViewShouldOverrideUrlLoadingMethod(WebView view, String url);

        boolean shouldHandleNoMatcherUrlFromOpenWindow(String url);

        void webViewUrlChanged(String url);

        void exitRpaLogin();


        Drawable showAdapterLoading(String msg);

        boolean hideAdapterLoading();

        void onReceivedClientCertRequest(WebView view, ClientCertRequest request);


        /**
         * Receives the converted preview URL when external preview is configured.
         */
        void filePreviewConvertResult(String url);

        void onCollectAdapterLog(String message);
    }


    /**
     * Reports connectivity changes to the top item as (connected, wifi). The first connected event
     * after onCreate only clears netStateFlag; later connected events report (true, true) on Wi-Fi
     * or (true, false) otherwise, and loss reports (false, false). Nothing is sent when the stack
     * is empty.
     */
    private BroadcastReceiver mNetChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                TabItem topTabItem = getTopTabItem();
                if (topTabItem != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        if (info != null && info.isConnected() && info.isAvailable()) {
                            if (netStateFlag) {
                                netStateFlag = false;
                            } else {
                                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                    topTabItem.netChange(true, true);
                                } else {
                                    topTabItem.netChange(true, false);
                                }
                            }
                        } else {
                            topTabItem.netChange(false, false);
                        }
                    }
                }

            }
        }
    };

    /**
     * Collects arguments in a Bundle for build(); keys that are never set fall back to the
     * defaults in onCreate, and a non-empty adapter package ID overrides setUrl.
     */
    public static class Builder {
        protected Bundle bundle = new Bundle();

        public Builder setAppMenu(String menu) {
            bundle.putString(ARGS_APP_MENU, menu);
            return this;
        }

        public Builder setDefault2WebView(boolean default2WebView) {
            bundle.putBoolean(ARGS_DEFAULT_SUPPORT_TWO_WEB_VIEW, default2WebView);
            return this;
        }

        public Builder setDebugMode(boolean isDebugModel) {
            bundle.putBoolean(ARGS_DEBUG_MODEL, isDebugModel);
            return this;
        }

        public Builder setGlobalRuntime(String globalRt) {
            bundle.putString(ARGS_GLOBAL_RT, globalRt);
            return this;
        }

        public Builder setCookies(ArrayList<CookieModel> models) {
            bundle.putParcelableArrayList(ARGS_COOKIE_ARRAY_LIST, models);
            return this;
        }

        public Builder setAlwaysAutoLogin(boolean isAlwaysAutoLogin) {
            bundle.putBoolean(ARGS_ALWAYS_AUTO_LOGIN, isAlwaysAutoLogin);
            return this;
        }

        public Builder setWaterMark(WaterMarkConfig config) {
            bundle.putParcelable(ARGS_WATER_MARK_CONFIG, config);
            return this;
        }

        public Builder setFilePreview(FilePreviewConfig filePreviewConfig) {
            bundle.putParcelable(ARGS_FILE_PREVIEW_CONFIG, filePreviewConfig);
            return this;
        }

        public Builder setWPSPreview(WPSPreviewConfig wpsPreviewConfig) {
            bundle.putParcelable(ARGS_WPS_FILE_PREVIEW, wpsPreviewConfig);
            return this;
        }

        public Builder setTextZoom(int zoom) {
            bundle.putInt(ARGS_WEB_VIEW_TEXT_ZOOM, zoom);
            return this;
        }

        public Builder setHttpAuthorizations(ArrayList<HttpAuthModel> httpAuthModels) {
            bundle.putParcelableArrayList(ARGS_HTTP_AUTHORIZATIONS, httpAuthModels);
            return this;
        }

        public Builder setUrlTokenSSO(ArrayList<UrlTokenSSOModel> models) {
            bundle.putParcelableArrayList(ARGS_URL_TOKEN_MODE_SSOS, models);
            return this;
        }

        public Builder setRequestHeaderSSO(ArrayList<RequestHeaderSSOModel> models) {
            bundle.putParcelableArrayList(ARGS_REQUEST_HEADERS_MODE_SSOS, models);
            return this;
        }

        public Builder setAdapterPackageID(String adpaterPkgID) {
            bundle.putString(ARGS_ADAPTER_APPLICATION_ID, adpaterPkgID);
            return this;
        }

        public Builder setDesc(String desc) {
            bundle.putString(COM_ENTERPLORER_ADAPTER_APPLICATION_DESC, desc);
            return this;
        }

        public Builder setUrl(String url) {
            bundle.putString(ARGS_ADAPTER_APPLICATION_START_URL, url);
            return this;
        }

        public Builder setIsCanCopy(boolean isCopy) {
            bundle.putBoolean(ARGS_ADAPTER_APPLICATION_ISCAN_COPY, isCopy);
            return this;
        }


        public Builder setPmaDownlodUrl(String pmaDownlodUrl) {
            bundle.putString(PMA_DOWNLOADURL, pmaDownlodUrl);
            return this;
        }

        public Builder setPmaVersion(String pmaVersion) {
            bundle.putString(PMA_VERSION, pmaVersion);
            return this;
        }

        public Builder setPmaId(String pmaId) {
            bundle.putString(PMA_ID, pmaId);
            return this;
        }

        public Builder setAppGroupName(String appGroup){
            bundle.putString(APP_GROUP,appGroup);
            return this;
        }

        /**
         * Each call returns a new fragment carrying this builder's Bundle as arguments.
         */
        public TabFragment build() {
            TabFragment tabFragment = new TabFragment();
            tabFragment.setArguments(bundle);
            return tabFragment;
        }
    }

    private PermissionsDialog permissionsDialog;

    /**
     * Shows a dialog whose button opens the system permission settings for the given permissions.
     */
    public void getPermission(final List<String> permissions, String msg) {
        permissionsDialog = new PermissionsDialog(mContext, msg, new PermissionsDialog.PermissionBtnOnClickListener() {
            @Override
            public void onBtnClick() {
                permissionsDialog.dismiss();
                XXPermissions.startPermissionActivity(mContext, permissions);
            }
        });
        permissionsDialog.show();
    }

    /**
     * Resolves the captured image's path and compresses it, after which imageLuban uploads it; an
     * empty path answers the page with an empty array, and an exception only prints its stack
     * trace.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)

    public void setCameraUri(Uri dataUri){
        String path;
        try {
            path = PathUtils.getPath(mContext, dataUri);
            if(!TextUtils.isEmpty(path)){
            imageLuban(path);
            }else if (mUploadCallbackAboveL != null) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                mUploadCallbackAboveL = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
