/*
 * Gathers device, SIM, account, app and build facts for the SDK's server calls and formats several
 * of them as URL query fragments. getURLOfDeviceDetails joins getDeviceId, getImsi and Build
 * fields into one "&key=value" string. getAuth_SDKVerParameters adds a fresh transaction ID with
 * an MD5 signature. getGoogleAdId stores the advertising ID in the shared static AdvertisingId,
 * reading it directly on a worker thread or through an AsyncTask from the main thread, so the
 * field can still be empty right after the call returns.
 */
package com.ma.trackingsdk.Utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ma.trackingsdk.GCM.RegistrationIntentService;
import com.ma.trackingsdk.MATracker;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utility {

    /**
     * This stays empty until getGoogleAdId completes. It is written on the background thread and
     * again in onPostExecute.
     */
    public static String AdvertisingId = "";

    //Get DeviceId
    public static String getDeviceId(Context context) {
        // ANDROID_ID is preferred. When it is null or empty, the value from
        // DeviceUuidFactory.getDeviceUuid is used instead, turned into a String by concatenation
        // with "".
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = "" + DeviceUuidFactory.getDeviceUuid();
        } else if (deviceId.isEmpty()) {
            deviceId = "" + DeviceUuidFactory.getDeviceUuid();
        }
        return deviceId;
    }

    public static String getPLMN(Context c) {
        String SimOpNumeric = null;
        try {
            TelephonyManager tel = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getSimOperator();
            // Encoding makes the SIM operator code safe to put in a query. If the telephony lookup
            // throws, the result is null rather than empty.
            SimOpNumeric = URLEncoder.encode(networkOperator);
        } catch (Exception e) {
            Logcat.e("error", e.toString());
        }
        return SimOpNumeric;
    }


    //Get Android_Version
    public static String getAndroidVersion(){
        return Build.VERSION.RELEASE;
    }
    //Get DeviceModel
    public static String getDeviceModel(){
        return Build.MODEL;
    }
    //Get Device_OS
    public static String getDeviceOS(){
        // Build.VERSION.SDK is the API level as text, for example "23", while getAndroidVersion
        // gives the release name.
        return Build.VERSION.SDK;
    }
    //Get DeviceType or Name
    public static String getDeviceType(){
        return Build.BRAND;
    }

    public static String getImsi(Context c) {
        String _imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId can throw SecurityException when the phone-state permission is
            // missing, or it can return null; both cases end as an empty string.
            _imsi = telephonyManager.getSubscriberId();
        } catch (Exception ex) {
        }
        return _imsi == null ? "" : _imsi;
    }


    public static String getURLOfDeviceDetails(Context c) {
        // Each piece starts with "&", so the result can be appended straight onto an existing
        // query.
        String deviceDetails = "";
        try {


            deviceDetails += "&board=" + URLEncoder.encode(Build.BOARD);

            deviceDetails += "&bootloader=" + URLEncoder.encode(Build.BOOTLOADER);


            deviceDetails += "&device=" + URLEncoder.encode(Build.DEVICE);

            deviceDetails += "&display=" + URLEncoder.encode(Build.DISPLAY);

            deviceDetails += "&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER);

            deviceDetails += "&product=" + URLEncoder.encode(Build.PRODUCT);

            deviceDetails += "&serial=" + URLEncoder.encode(Build.SERIAL);

            deviceDetails += "&deviceid=" + URLEncoder.encode(getDeviceId(c));

            deviceDetails += "&imsi=" + URLEncoder.encode(getImsi(c));

            deviceDetails += "&model=" + URLEncoder.encode(getDeviceModel());

            deviceDetails += "&os=" + URLEncoder.encode(getDeviceOS());

            deviceDetails += "&Platform=Android";

            // The token is appended without URL encoding, unlike the values around it.
            deviceDetails += "&AndroidHashKey=" + RegistrationIntentService.mToken;

            deviceDetails += "&packagename=" + URLEncoder.encode(c.getPackageName());
            
            PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);

            int version = pInfo.versionCode;
            String ver = pInfo.versionName;
            deviceDetails += "&versioncode=" + version;
            deviceDetails += "&versionname=" + URLEncoder.encode(ver);

        } catch (Exception ex) {
            Logcat.e("Error", ex.toString());
        }
        // If any step throws, the pieces appended before it are still returned, so the string can
        // stop part way through.
        return deviceDetails;
    }

    public static String getServiceId(Context c) {


        // The result is "" when the manifest has no meta-data, and null when meta-data exists but
        // lacks the key, since Bundle.getString returns null in that case.
        String serviceid = "";

        try {

            ApplicationInfo app = c.getPackageManager()
                    .getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
           if (app.metaData != null) {
               serviceid = app.metaData.getString("com.ma.ServiceId");
           }

        } catch (PackageManager.NameNotFoundException e) {
            Logcat.e("error", "" + e.toString());
        }

        return serviceid;
    }

    //Get Phone_Number
    public static String getPhoneNumber(Context c) {

        String mPhoneNumber = null;

        // try to get the number from an account name
        if (Utility.getViberPhoneNumberIfAvailalbe(c) != null) {

            // An account name that starts with "+" or "0" is preferred over the SIM line number;
            // the account lookup runs a second time when it finds one.
            mPhoneNumber = Utility.getViberPhoneNumberIfAvailalbe(c);

        }

        // mPhoneNumber != "" compares references, so for a null number the condition comes down to
        // the null check and the SIM line number is tried.
        if (mPhoneNumber == null && mPhoneNumber != "") {
            // otherwise try to get it via Sim
            TelephonyManager tMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

            mPhoneNumber = tMgr.getLine1Number();

            Logcat.e("phonenumber in method", "number:"+mPhoneNumber);

        }

        if ((mPhoneNumber != null) && !mPhoneNumber.isEmpty()) {
            // Strips an international prefix: "+15550100" becomes "15550100" and "0015550100" also
            // becomes "15550100", while a number with a single leading "0" is kept as it is.
            if (mPhoneNumber.startsWith("+")) {
                mPhoneNumber = mPhoneNumber.substring(1, mPhoneNumber.length());
            } else if (mPhoneNumber.startsWith("00")) {
                mPhoneNumber = mPhoneNumber.substring(2, mPhoneNumber.length());
            }

        } else {
            // Empty and missing numbers both come back as null.
            mPhoneNumber = null;
        }

        return mPhoneNumber;

    }

    public static String getViberPhoneNumberIfAvailalbe(Context c) {

        AccountManager am = AccountManager.get(c);

        // The first account name starting with "+" or "0" is returned; if there is none, the
        // result is null.
        Account[] accounts = am.getAccounts();

        String ret = null;

        for (Account ac : accounts) {

            if (ac.name != null) {
                if (ac.name.startsWith("+") || ac.name.startsWith("0")) {

                    ret = ac.name;

                    break;
                }
            }
        }

        return ret;
    }

    public static final String getMD5Hash(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. Each digest byte is masked with 0xFF and
            // padded to two hex digits, so byte -1 becomes "ff" and byte 10 becomes "0a".
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when MD5 is unavailable, and it gives an empty hash.
        return "";
    }

    public static String getAuth_SDKVerParameters() {


        // generate require values for talking with server
        String TransactionID = UUID.randomUUID().toString();
        // The signature covers CLIENT_GUID followed by the new transaction ID. The returned string
        // carries the transaction ID and the signature but not the GUID.
        String Hashed = MATracker.CLIENT_GUID + TransactionID;
        String HashSignatureGenerated = getMD5Hash(Hashed);
        // return the complete string of parameters

        return "&TransationID=" + TransactionID +
                "&HashSignature=" + HashSignatureGenerated +
                "&ClientKey=" + MATracker.CLIENT_KEY +
                "&sdkversion=" + MATracker.SDK_VERSION + "&TrackingSDK=8.023" +
                "&trackingsessionid=" + MATracker.sessionId +
                "&createdAt=" + System.currentTimeMillis();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service or no active network, the device counts as offline.
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }

        return false;
    }


    public static void getGoogleAdId(final Context context) {
        // The looper comparison picks the path: only a non-main thread reads the ID directly,
        // because the read can't run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // It's safe to do network I/O here
            Logcat.e("info", "GoogleAdId being read in the background");
            AdvertisingId = getPlayAdId(context);
            Logcat.e("info", "GoogleAdId read " + AdvertisingId);
        } else {
            Logcat.e("info", "GoogleAdId being read in the foreground");
            // you should call the method in AsyncTask to avoid NetworkOnMainThreadException
            AsyncTask<Context, Void, String> adTask = new AsyncTask<Context, Void, String>() {
                @Override
                protected String doInBackground(final Context... args) {
                    Context context = args[0];
                    // getPlayAdId can't be called in the main thread
                    final String adId = getPlayAdId(context);
                    Logcat.e("info", "GoogleAdId read " + adId);

                    // The field is set here on the worker thread and again with the same value in
                    // onPostExecute on the main thread.
                    AdvertisingId = adId;
                    return adId;
                }

                @Override
                protected void onPostExecute(String playAdiId) {
                    Logcat.e("gpsadid", "id->" + playAdiId);

                    AdvertisingId = playAdiId;

                }
            }.execute(context);
        }
    }



    public static String getPlayAdId(Context context) {
        return Reflection.getPlayAdId(context);
    }

}
