package standin;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-ins for the app's servers on the .example hosts, one dispatch on the request path
 * (StandInNetwork routes the hosts here):
 * - content, the app's backend (a small working replacement): CheckVersion.aspx;
 * - billing, the operator billing service (a plain stand-in that answers unpaid): GetSettings,
 *   GetPaymentInfo, PaymentActions, LookUP, ParsePincode, GoogleWalletCallBack, UnsubWay;
 * - tracking, the ad and attribution service (a plain stand-in): AddToInstalls, Broadcast,
 *   SendEvent, UpdateHashKey, dumperror-sdks, GetNotifications, ViewNotificationDetail.
 * The APIs under /API/Auth/ answer Error 100 to a request without its HashSignature, an unknown
 * path a JSON answer without Error. Each request answered is kept, for the start to print and for
 * a test to read. Only a test's own call changes the settings below; the purchase stays unpaid
 * otherwise.
 */
public final class StandInServers {

    /** One request answered: over https or not, host, path, its query parameters (decoded) and the answer. */
    public static final class Request {
        public final boolean secure;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final String answer;

        Request(boolean secure, String host, String path, Map<String, String> params, String answer) {
            this.secure = secure;
            this.host = host;
            this.path = path;
            this.params = params;
            this.answer = answer;
        }

        @Override
        public String toString() {
            return host + path + " " + params;
        }
    }

    private static final String NOTIFICATION_THEME = "{\"Background-Color\":\"#FAFAFA\",\"Panel-Background-Color\":\"#FFFFFF\","
            + "\"Title\":{\"Font-Size\":\"18\",\"Font-Color\":\"#6A1B9A\",\"Font-Family\":\"sans-serif\","
            + "\"Background-Color\":\"#F3E5F5\"},"
            + "\"Description\":{\"Font-Size\":\"14\",\"Font-Color\":\"#212121\",\"Font-Family\":\"sans-serif\"}}";
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private static final Map<String, int[]> versions = new HashMap<>();
    private static final Set<String> unservedCountries = new HashSet<>();
    private static final Map<String, Integer> lookupStatus = new HashMap<>();
    private static final Map<String, String> pincodes = new HashMap<>();
    private static final Random random = new Random();
    private static String userCountryCode = "ES";
    private static String billingMode = "DCB";
    private static boolean freeLink;
    private static boolean autoPincodeVerification;
    private static boolean paid;
    private static JSONArray notifications = new JSONArray();
    private static String notificationTheme = NOTIFICATION_THEME;

    private StandInServers() {
    }

    /** Back to the defaults: nothing asked, version 1 not forced, unpaid, every number unsubscribed. */
    public static synchronized void reset() {
        requests.clear();
        versions.clear();
        unservedCountries.clear();
        lookupStatus.clear();
        pincodes.clear();
        userCountryCode = "ES";
        billingMode = "DCB";
        freeLink = false;
        autoPincodeVerification = false;
        paid = false;
        notifications = new JSONArray();
        notificationTheme = NOTIFICATION_THEME;
    }

    /** The requests answered so far, oldest first. */
    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests whose path ends with the given name, oldest first. */
    public static List<Request> requests(String name) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.endsWith(name)) {
                found.add(request);
            }
        }
        return found;
    }

    public static synchronized void setVersion(String serviceId, int currentVersion, boolean forceUpdate) {
        versions.put(serviceId, new int[] {currentVersion, forceUpdate ? 1 : 0});
    }

    public static synchronized void setUserCountryCode(String countryCode) {
        userCountryCode = countryCode;
    }

    public static synchronized void setUnserved(String countryCode) {
        unservedCountries.add(countryCode);
    }

    public static synchronized void setBillingMode(String mode) {
        billingMode = mode;
    }

    public static synchronized void setFreeLink(boolean show) {
        freeLink = show;
    }

    public static synchronized void setAutoPincodeVerification(boolean verify) {
        autoPincodeVerification = verify;
    }

    /** Makes the stand-in billing charge the user: the test's own call, never the app's. */
    public static synchronized void setPaid(boolean charged) {
        paid = charged;
    }

    /** 0 subscribed, 1 no credit, 2 expired, 3 unsubscribed (the default). */
    public static synchronized void setLookupStatus(String msisdn, int status) {
        lookupStatus.put(msisdn, status);
    }

    /** The code that SendPincode made for a number (the text of the operator's SMS). */
    public static synchronized String pincodeFor(String msisdn) {
        return pincodes.get(msisdn);
    }

    public static synchronized void setNotifications(JSONArray list) {
        notifications = list;
    }

    /** The theme that GetNotifications answers with; null: none. */
    public static synchronized void setNotificationTheme(String theme) {
        notificationTheme = theme;
    }

    /** The answer to one request. */
    public static synchronized String answer(boolean secure, String host, String path, String rawQuery) {
        Map<String, String> params = parse(rawQuery);
        String answer = respond(path, params);
        requests.add(new Request(secure, host, path, params, answer));
        return answer;
    }

    private static String respond(String path, Map<String, String> params) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (path.contains("/API/Auth/") && !params.containsKey("HashSignature")) {
                return new JSONObject().put("Error", 100).put("Result", "Authentication failed").toString();
            }
            switch (name) {
                case "CheckVersion.aspx":
                    int[] version = versions.containsKey(params.get("IDService"))
                            ? versions.get(params.get("IDService")) : new int[] {1, 0};
                    return ok().put("currentVer", version[0]).put("isForceUpdate", version[1] == 1).toString();
                case "GetSettings.aspx":
                    return settings(params).toString();
                case "GetPaymentInfo.aspx":
                    return paymentInfo(params).toString();
                case "PaymentActions.aspx":
                    return paymentAction(params).toString();
                case "LookUP.aspx":
                    Integer status = lookupStatus.get(params.get("MSISDN"));
                    int s = status == null ? 3 : status;
                    String[] descriptions = {"Active", "No credit", "Expired", "Unsubscribed"};
                    return ok().put("Result", new JSONObject().put("Status", s).put("Description", descriptions[s]))
                            .toString();
                case "ParsePincode":
                    return ok().put("Result", nonNull(params.get("message")).replaceAll("\\D", "")).toString();
                case "UnsubWay.aspx":
                    return "<html><body><p>To unsubscribe from service " + params.get("serviceid")
                            + ", send STOP to 1234.</p></body></html>";
                case "GetNotifications.aspx":
                    return ok().put("Result", new JSONObject().put("Notifications", notifications)
                            .put("Theme", notificationTheme == null ? null : new JSONObject(notificationTheme))
                            .put("NoNotification", "You have no notifications.")).toString();
                case "ViewNotificationDetail.aspx":
                    return "<html><body><h1>Notification " + params.get("ID") + "</h1></body></html>";
                case "AddToInstalls.aspx":
                case "Broadcast.aspx":
                case "SendEvent.aspx":
                case "UpdateHashKey.aspx":
                case "dumperror-sdks":
                case "GoogleWalletCallBack.aspx":
                    return ok().put("Result", "OK").toString();
                default:
                    return new JSONObject().put("Result", "Unknown request").toString();
            }
        } catch (JSONException e) {
            return "{\"Error\":1,\"Result\":\"" + e.getMessage() + "\"}";
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Error", 0);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    private static String corrected(String msisdn) {
        msisdn = nonNull(msisdn);
        return msisdn.startsWith("+") ? msisdn.substring(1) : msisdn.startsWith("00") ? msisdn.substring(2) : msisdn;
    }

    private static JSONObject settings(Map<String, String> params) throws JSONException {
        JSONObject settings = new JSONObject()
                .put("UserCountryCode", userCountryCode)
                .put("Disclaimer", "Subscribe to <b>service " + params.get("serviceid") + "</b>.")
                .put("ChargingDisclaimer", "The service costs 1 EUR a week, charged to your phone bill.")
                .put("VcodeDisclaimer", "Enter the code that we sent you by SMS.")
                .put("VcodeChargingDisclaimer", "By verifying you accept to be charged 1 EUR a week.")
                .put("Unsubway", java.net.URLEncoder.encode("<p>Send STOP to 1234, or dial #123# at 0% cost, to unsubscribe.</p>", java.nio.charset.StandardCharsets.UTF_8))
                .put("IDSDKVendor", "1");
        String link = "{\"Show\":true,\"Text\":\"%s\",\"Font-Color\":\"#1565C0\"}";
        JSONObject theme = new JSONObject("{\"Font-Family\":\"sans-serif\","
                + "\"Background\":{\"Type\":1,\"Color\":\"#FAFAFA\"},"
                + "\"Panel\":{\"Type\":1,\"Color\":\"#FFFFFF\"},"
                + "\"Header\":{\"Font-Size\":\"20\",\"Font-Color\":\"#FFFFFF\",\"Background-Color\":\"#6A1B9A\","
                + "\"OTP\":{\"Text\":\"Join Valledor Fashion\"},\"VCODE\":{\"Text\":\"Enter your code\"}},"
                + "\"TextBox\":{\"Font-Color\":\"#212121\",\"OTP\":{\"Text\":\"Your phone number\"},"
                + "\"VCODE\":{\"Text\":\"Code\"}},"
                + "\"Button\":{\"Type\":1,\"Font-Color\":\"#FFFFFF\",\"Background-Color\":\"#6A1B9A\","
                + "\"OTP\":{\"Text\":\"Subscribe\"},\"VCODE\":{\"Text\":\"Verify\"}},"
                + "\"FreeLink\":{\"Show\":" + freeLink + ",\"Text\":\"Continue for free\",\"Font-Color\":\"#1565C0\"},"
                + "\"AskCodeAgain\":" + String.format(link, "Send the code again") + ","
                + "\"TermsAndConditions\":" + String.format(link, "Terms and conditions") + ","
                + "\"PrivacyPolicies\":" + String.format(link, "Privacy policy") + "}");
        JSONObject texts = new JSONObject().put("Welcome", "Welcome").put("PleaseWait", "Please wait...")
                .put("SelectCountry", "Select your country").put("FailedSub", "The subscription failed.");
        return ok().put("Settings", settings).put("ThemeNew", theme).put("SDKTexts", texts)
                .put("CorrectedNumber", corrected(params.get("msisdn")));
    }

    private static JSONObject paymentInfo(Map<String, String> params) throws JSONException {
        JSONArray details = new JSONArray();
        if (!unservedCountries.contains(params.get("country"))) {
            details.put(new JSONObject()
                    .put("PLMN", nonNull(params.get("PLMN")))
                    .put("Mobile", corrected(params.get("Mobile")))
                    .put("PINCODE_SenderID", "1234")
                    .put("SMS_OptIn_Short_code", "1234")
                    .put("SMS_OptOut_Short_code", "1235")
                    .put("Keyword", "FASHION")
                    .put("BillingMode", billingMode)
                    .put("ItemID", "fashion_weekly")
                    .put("AutoPinCodeDetection", true)
                    .put("AutoPinCodeVerification", autoPincodeVerification));
        }
        return ok().put("PaymentDetails", details);
    }

    private static JSONObject paymentAction(Map<String, String> params) throws JSONException {
        String msisdn = corrected(params.get("msisdn"));
        if ("SendPincode".equals(params.get("action"))) {
            if (Integer.valueOf(0).equals(lookupStatus.get(msisdn))) {
                return ok().put("AlreadySubscribed", true).put("Result", "Already subscribed");
            }
            pincodes.put(msisdn, String.format("%04d", random.nextInt(10000)));
            return ok().put("Result", "The code was sent by SMS");
        }
        if ("VerifyPincode".equals(params.get("action"))) {
            String code = pincodes.get(msisdn);
            if (code == null || !code.equals(params.get("pincode"))) {
                return new JSONObject().put("Error", 2).put("Result", "Wrong code");
            }
            if (!paid) {
                return new JSONObject().put("Error", 3).put("Result", "Your balance could not be charged");
            }
            lookupStatus.put(msisdn, 0);
            return ok().put("Result", "Subscribed");
        }
        return new JSONObject().put("Error", 1).put("Result", "Unknown action");
    }

    /** The query's parameters, decoded; the first of a repeated name wins. */
    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // kept as sent
            }
            if (!params.containsKey(key)) {
                params.put(key, value);
            }
        }
        return params;
    }
}
