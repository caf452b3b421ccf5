/*
 * Holds one notification's ID, title, description, start and end date strings and content flag,
 * and turns a JSON array of such records into a list. Parsing copies only the keys that are
 * present, so a missing key leaves its field at null, 0 or false. Any parse error is logged and
 * stops the loop, and whatever was built up to that point is returned.
 */
package com.ma.trackingsdk.Objects;

import com.ma.trackingsdk.Utilities.Logcat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification {

    private static final String TAG = "Notification";
    /**
     * These fields are package-private, so other classes in this package can read or write them
     * without going through the accessors.
     */
    long mId;
    String mTitle;
    String mDescription;
    String mStartDate;
    String mEndDate;
    boolean mHasContent;

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public long getmId() {
        return mId;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmStartDate() {
        return mStartDate;
    }

    public void setmStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getmEndDate() {
        return mEndDate;
    }

    public void setmEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public boolean ismHasContent() {
        return mHasContent;
    }

    public void setmHasContent(boolean mHasContent) {
        this.mHasContent = mHasContent;
    }


    /**
     * The result is never null. A null or empty array gives an empty list, and a failure partway
     * returns the earlier items: with three records where the second has "ID":"abc", getInt throws
     * and the list holds only the first.
     */
    public static ArrayList<Notification> getNotificationListFromJSON(JSONArray jsonArray)
    {
        ArrayList<Notification> notificationArrayList = new ArrayList<Notification>();
        try
        {
            if(jsonArray != null)
            {
                if(jsonArray.length() > 0){
                    for(int i=0; i < jsonArray.length(); i++)
                    {
                        Logcat.e(TAG, "array length: " + jsonArray.length());
                        Notification notification = new Notification();
                        // getJSONObject throws if element i is not an object, which ends the whole
                        // loop through the catch below rather than skipping just that element.
                        JSONObject json = jsonArray.getJSONObject(i);
                        if(json != null)
                        {

                            if(json.has("ID")){
                                notification.setmId(json.getInt("ID"));
                            }

                            if(json.has("Title")){
                                notification.setmTitle(json.getString("Title"));
                            }

                            if(json.has("Description")){
                                notification.setmDescription(json.getString("Description"));
                            }

                            if(json.has("StartDate")){
                                notification.setmStartDate(json.getString("StartDate"));
                            }

                            if(json.has("EndDate")){
                                notification.setmEndDate(json.getString("EndDate"));
                            }

                            if(json.has("HasContent")){
                                notification.setmHasContent(json.getBoolean("HasContent"));
                            }

                            // Each element is added only after all its keys are read, so an
                            // element whose read fails never appears in the list half-filled.
                            notificationArrayList.add(notification);

                        }
                    }

                }
            }
        }
        catch(Exception e)
        {
            Logcat.e(TAG, "getNotificationJSON Exception: " + e.toString());
        }

        return notificationArrayList;
    }


}
