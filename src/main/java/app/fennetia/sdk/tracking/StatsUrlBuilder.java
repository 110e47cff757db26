/*
 * Builds request URLs: buildParams gathers app, device, user and campaign values into one shared
 * static query string, and each new StatsUrlBuilder joins the base URL, its own path and that
 * string. createUrlRequest then wraps the result in a UrlPinger for sending. buildParams must run
 * before builders are created, because the constructor copies params at that moment; builders made
 * earlier keep the old string, which may be empty.
 */
package app.fennetia.sdk.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mixerboxlabs.commonlib.LocaleUtils;

import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.AppPrefs;

public class StatsUrlBuilder {

    private static String baseUrl = "https://l.mixerbox.com/fennetia/";
    private StringBuilder urlBuilder;
    private static String params = "";

    public StatsUrlBuilder(String pathAndQuery) {
        urlBuilder = new StringBuilder(baseUrl + pathAndQuery + "?" + params);
    }

    private static String deviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer M with model "M X1" gives "M X1", and with
        // model "X1" also gives "M X1". The check is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static void buildParams(Context context) {
        StringBuilder paramsBuilder = new StringBuilder();
        String packageName = ViewUtils.getPackageName(context);
        paramsBuilder.append("app_package_name=" + packageName);
        String versionName;
        PackageInfo pInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            pInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "NULL";
        }
        paramsBuilder.append("&app_version=" + versionName);
        paramsBuilder.append("&sdk_version=" + ViewUtils.getSdkVersion());
        String country_code = AppPrefs.getCountryCode(context);
        // A stored country code wins; otherwise the device locale's country is used, upper-cased.
        if (country_code == null) {
            country_code = LocaleUtils.getCountry(context).toUpperCase();
        }
        paramsBuilder.append("&server=" + country_code);
        paramsBuilder.append("&group=" + ViewUtils.getGroup());
        paramsBuilder.append("&fennetia_id=" + AppPrefs.getUserId(context));
        // Integer division by 86400000 ms per day truncates, so an install made 36 hours ago gives
        // on_day 1.
        if (pInfo != null) {
            paramsBuilder.append("&install_time=" + Long.toString(pInfo.firstInstallTime));
            // days since install
            paramsBuilder.append("&on_day=" + (System.currentTimeMillis() - pInfo.firstInstallTime) / 86400000);
        }
        paramsBuilder.append("&init_mode=" + AppPrefs.getInitMode(context));
        paramsBuilder.append("&android_id=" + ViewUtils.getAndroidId(context));
        paramsBuilder.append("&model=" + deviceModel());
        paramsBuilder.append("&utm_campaign=" + AppPrefs.getCampaignName(context));
        paramsBuilder.append("&utm_source=" + AppPrefs.getSourceName(context));
        paramsBuilder.append("&utm_medium=" + AppPrefs.getMediumName(context));
        // Replacing the static string affects only builders created after this call.
        params = paramsBuilder.toString();
    }

    public UrlPinger createUrlRequest() {
        return new UrlPinger(urlBuilder.toString());
    }

}
