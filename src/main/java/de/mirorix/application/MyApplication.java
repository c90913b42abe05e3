/*
 * Keeps the application context in a static field on startup so that static helpers elsewhere can
 * read resources. On startup it also compares the installed version code with the stored one to
 * run a one-time step after updates. It builds the server URLs and the HTTP client, all of which
 * switch to a test server when AppProperties supplies testing server data. That data is split on
 * '/', with the first part used as the host and the next two as user name and password.
 */
package de.mirorix.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.saveoffline.FileDescription;

import java.io.File;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Use this class to access app-context or application-resources from all around the code.
 */
public class MyApplication extends Application {
    /**
     * Set only in onCreate. Every static helper below dereferences it, so each one needs onCreate
     * to have run first.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        checkIfUpdated();
    }

    /**
     * after app-update, store the new version code
     */
    private void checkIfUpdated() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int versionCode = packageInfo.versionCode;
            // Runs only when the installed code is higher than the stored one; an equal or lower
            // code leaves everything as it is.
            if (versionCode > Setting.app().getVersionCode()) {
                Log.d("MyApplication", "app was updated, clearing update-data to use new assets instead");

                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... params) {
                        // The blacklist call runs off the main thread, with the app's files
                        // directory and the four name prefixes.
                        FileDescription fileDescription = new FileDescription(MyApplication.this.getFilesDir());
                        fileDescription.addToBlacklist("oids-merkzettel", "details-", "dynamicmenus-", "fav-");
                        return null;
                    }

                    @Override
                    protected void onPostExecute(final Void result) {
                        // onPostExecute runs after the background work, so the new code is stored
                        // only once the blacklist step has finished. If the process ends before
                        // that, the next start repeats the step.
                        Setting.app().setVersionCode(versionCode);
                        Log.d("MyApplication", "cleared update-data and stored new version code: " + versionCode);
                    }
                };
                task.execute();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return context;
    }

    public static Resources getAppResources() {
        return context.getResources();
    }

    public static String getStringValue(int resId) {
        return context.getString(resId);
    }

    public static int getIntValue(int resId) {
        return context.getResources().getInteger(resId);
    }

    public static File getTracksDirectory() {
        final String saveDirectoryName = context.getResources().getString(R.string.save_directory_name);
        // The folder sits at the external storage root and is named after the save_directory_name
        // string plus " Tracks". For example, a name of "Maps" gives a folder called "Maps
        // Tracks".
        return new File(Environment.getExternalStorageDirectory(), saveDirectoryName + " Tracks");
    }

    /**
     * Returns a http-client and use credentials if basic-authentication is required.
     *
     * @return initialized DefaultHttpClient
     */
    public static DefaultHttpClient getHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        if (AppProperties.getTestingServerData() != null) {
            // Needs at least three '/'-separated parts. With fewer, reading the user name or
            // password throws ArrayIndexOutOfBoundsException.
            String[] dataArray = AppProperties.getTestingServerData().split("/");
            String authHost = dataArray[0];
            int portSeparator = authHost.indexOf(':');
            // The port is cut off because the credentials are scoped to any port on that host, so
            // host:8080 becomes just host.
            if (portSeparator >= 0) {
                authHost = authHost.substring(0, portSeparator);
            }
            httpClient.getCredentialsProvider().setCredentials(
                    new AuthScope(authHost, AuthScope.ANY_PORT),
                    new UsernamePasswordCredentials(dataArray[1], dataArray[2]));
        }
        return httpClient;
    }

    public static String getProjectHostUrl() {
        return getApiHostUrl() + "project/";
    }

    public static String getRegionHostUrl() {
        return getApiHostUrl() + "region/";
    }

    public static String getApiHostUrl() {
        // Plain HTTP. getSecureApiHostUrl builds the same path over HTTPS, and the project and
        // region URLs append their own segment to this one.
        return "http://" + getApiBaseHost() + "/api/";
    }

    public static String getSecureApiHostUrl() {
        return "https://" + getApiBaseHost() + "/api/";
    }

    public static String getPdfHostUrl() {
        return "http://" + getApiBaseHost() + "/itextpdf2/";
    }

    public static String getImageUrl() {
        if (AppProperties.getTestingServerData() == null) {
            return "http://img.static-cdn.example/img/";
        } else {
            return "http://" + getApiBaseHost() + "/img/";
        }
    }

    public static String getApiBaseHost() {
        // Unlike getHttpClient, this keeps any port from the first part of the testing data, so
        // the URLs target host:port exactly.
        return AppProperties.getTestingServerData() == null ? "www.tour-portal.example" : AppProperties.getTestingServerData().split("/")[0];
    }
}
