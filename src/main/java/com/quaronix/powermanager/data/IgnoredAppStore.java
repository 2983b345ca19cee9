/*
 * Keeps a list of package names in a JSON file in the app's files directory, as an object whose
 * "data" array holds one object with a "package_name" key per app. The constructor creates that
 * file with an empty array when it is missing, so a load right after construction normally finds
 * valid JSON. Loading builds new IgnoredApp objects from the file, and saving rewrites the whole
 * file from the given list.
 */
package com.quaronix.powermanager.data;

import android.content.Context;

import com.quaronix.powermanager.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IgnoredAppStore {
    private Context context;
    private String filePath;

    public IgnoredAppStore(Context context) {
        this.context = context;

        filePath = AppUtils.getFilesDirPath(context) + File.separatorChar + "ignored_app.json";

        if (!AppUtils.fileExists(filePath)) {
            try {
                AppUtils.writeFile(filePath, "{\n" +
                        "  \"data\": []\n" +
                        "}\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every returned entry has selection false; a JSONException on any entry is printed, and the
     * entries parsed before it are returned.
     */
    public ArrayList<IgnoredApp> loadIgnoredApps() {

        ArrayList<IgnoredApp> returnArr = new ArrayList<IgnoredApp>();

        try {
            JSONObject jsonObject = new JSONObject(AppUtils.readFile(context, filePath));
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                String pkgName = json.getString("package_name");

                returnArr.add(new IgnoredApp(pkgName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnArr;
    }

    /**
     * Only package names are written, so selection flags are not saved; any exception is printed
     * and never reaches the caller.
     */
    public synchronized void saveIgnoredApps(ArrayList<IgnoredApp> ignoredApplications) {

        JSONObject jsonResult = null;
        JSONArray jsonArr = new JSONArray();
        try {
            for (IgnoredApp appProtoData : ignoredApplications) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("package_name", appProtoData.getPackageName());
                jsonArr.put(jsonObject);
            }

            jsonResult = new JSONObject();
            jsonResult.put("data", jsonArr);

            AppUtils.writeFile(filePath, jsonResult.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
