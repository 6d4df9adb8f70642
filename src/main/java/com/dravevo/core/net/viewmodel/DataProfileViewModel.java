/*
 * Keeps the local adapter packages in step with a device profile. Any adapter_info row whose appId
 * is not in the profile's incremental application list is deleted, together with its unpacked
 * folder under files/web/xcloud2json. The class also holds a helper that MD5-hashes a string to
 * hex.
 */
package com.dravevo.core.net.viewmodel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravevo.core.common.db.DBManager;
import com.dravevo.core.model.DataProfile;
import com.dravevo.core.model.ServerConfig;
import com.dravevo.core.utils.FileUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class DataProfileViewModel implements ViewModel {

    private Context mContext;
    private ServerConfig mServerConfig;

    public DataProfileViewModel(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public DataProfileViewModel(Context context, ServerConfig serverConfig) {
        this.mContext = context.getApplicationContext();
        this.mServerConfig = serverConfig;
    }

    /**
     * Returns early when the profile has no dataJSApps or no incremental versions. If applications
     * is null, nothing is deleted, but the transaction is still opened and committed. If it is
     * empty, every row with a non-empty appId counts as unused. Example: with rows for apps A and
     * B and a list of [A], B's row and the folder named by B's pac_name are removed.
     */
    public void deleteUselessAdapterPkg(DataProfile dataProfile) {
        DataProfile.DataJSApps dataJSApps = dataProfile.dataJSApps;
        if (null == dataJSApps) {
            return;
        }
        DataProfile.DataJSApps.IncrementalVersions incrementalVersions = dataJSApps.incrementalVersions;
        if (null == incrementalVersions) {
            return;
        }
        List<DataProfile.DataJSApps.IncrementalVersions.Application> adapterList = incrementalVersions.applications;
        String filePath = mContext.getFilesDir().getPath();
        DBManager dbManager = DBManager.getInstance();
        SQLiteDatabase sqLiteDatabase = dbManager.openDB(mContext);
        // The row deletions take place inside one transaction and become permanent only at
        // setTransactionSuccessful. The folder deletions are file operations and are not part of
        // that transaction.
        sqLiteDatabase.beginTransaction();
        if (null != adapterList) {
            List<String> dataAppIdList = new ArrayList<>();
            if (adapterList.size() > 0) {
                for (DataProfile.DataJSApps.IncrementalVersions.Application application:adapterList) {
                    dataAppIdList.add(application.appId);
                }
            }
            Cursor queryCursor = sqLiteDatabase.query("adapter_info", new String[]{"appId", "pac_name"}, null, null, null, null, null);
            while (queryCursor.moveToNext()) {
                String appId = queryCursor.getString(0);
                String scope = queryCursor.getString(1);
                // Rows with an empty appId are never deleted. A row with an empty pac_name loses
                // only its database entry, because no folder path can be built without a name.
                if (!TextUtils.isEmpty(appId)) {
                    if (!dataAppIdList.contains(appId)) {
                        sqLiteDatabase.delete("adapter_info", "appId=?", new String[]{appId});
                        if (!TextUtils.isEmpty(scope)) {
                            FileUtils.deletePathReal(filePath + File.separator + "web" + File.separator + "xcloud2json" + File.separator + scope);
                        }
                    }
                }
            }
            queryCursor.close();
        }
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
        dbManager.closeDB();
    }

    /**
     * Hex-encodes the MD5 of pwd's bytes, taken in the platform default charset, as two lowercase
     * digits per byte, which gives 32 characters. Returns "" for null or empty input, or when MD5
     * is not available.
     */
    private String md5(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return "";
        }
        try {

            MessageDigest instance = MessageDigest.getInstance("MD5");

            byte[] digest = instance.digest(pwd.getBytes());
            StringBuilder hexString = new StringBuilder();

            for (byte aDigest : digest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as
                // "ff" and not as a sign-extended value. A single digit such as "a" from 0x0a gets
                // a leading zero and becomes "0a".
                String hex = Integer.toHexString(0xFF & aDigest);
                if (hex.length() == 1) {
                    hexString.append("0").append(hex);
                } else {
                    hexString.append(hex);
                }
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
