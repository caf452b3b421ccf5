package com.ma.trackingsdk.Objects;

public class Globals {
	// =======================================//
	//              Server APIs				  //
	// =======================================//

	/** The server auth url. */
	public static final String SERVER_AUTH_URL = "https://sdk-backend.example/API/Auth/Tracking/";
	
	/** The broadcast url. */
	public static final String BROADCAST_URL = SERVER_AUTH_URL + "Broadcast.aspx?";
	
	/** The notification url. */
	public static final String NOTIFICATION_URL = "http://sdk-backend.example/API/Notifications/GetNotifications.aspx?";
	
	/** The notification details url. */
	public static final String NOTIFICATION_DETAILS_URL = "http://sdk-backend.example/API/Notifications/ViewNotificationDetail.aspx?";

	/** The add to install url. */
	public static final String ADD_TO_INSTALL_URL = SERVER_AUTH_URL + "AddToInstalls.aspx?";
	
	/** The send event url. */
	public static final String SENDEVENT_URL = SERVER_AUTH_URL + "SendEvent.aspx?";
	
	/** The update hash key url. */
	public static final String UPDATE_HASH_KEY_URL = "https://sdk-backend.example/API/Notifications/UpdateHashKey.aspx?";

	/** The dump error api url. */
	public static final String DUMP_ERROR_API_URL = "https://trk.sdk-backend.example/mobibox/apis/dumperror-sdks?";



}
