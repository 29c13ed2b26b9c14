/*
 * Holds the signed-in user's profile fields, OAuth token pair, saved cards, and current restaurant
 * and total as static fields shared by the whole app. The constructor and clear() both reset every
 * field to an empty string and give the card map a fresh empty instance. The application
 * constructs one at startup only to reset this state. Cards are added through setUserCreditCards,
 * keyed by each card's "id".
 */
package com.mivirel.android.limadelivery;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {

	private static String userPhone = "";
	private static String userId = "";
	private static String userName = "";
	private static String userDocument = "";
	private static String userEmail = "";
	private static String userCurrentGps = "";
	private static String userOAuthToken = "";
	private static String userOAuthTokenSecret = "";
	/**
	 * Keyed by card "id"; entries build up across setUserCreditCards calls until the constructor
	 * or clear swaps in a new map.
	 */
	private static HashMap<String, JSONObject> userCreditCards = new HashMap<String, JSONObject>();
	
	public static String getUserPhone() {
		return userPhone;
	}

	public static void setUserPhone(String userPhone) {
		UserSession.userPhone = userPhone;
	}

	/**
	 * Public, so these two can be changed directly as well as through their accessors.
	 */
	public static String currentRestaurant = "", currentTotal = "";

	/**
	 * Touches only static fields, so creating an instance is simply a reset.
	 */
	public UserSession() {
		userId = "";
		userName = "";
		userDocument = "";
		userEmail = "";
		userCurrentGps = "";
		userPhone = "";
		userOAuthToken = "";
		userOAuthTokenSecret = "";
		currentRestaurant = "";
		currentTotal = "";
		userCreditCards = new HashMap<String, JSONObject>();
	}

	public static String getUserId() {
		return userId;
	}

	public static void setUserId(String userId) {
		UserSession.userId = userId;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		UserSession.userName = userName;
	}

	public static String getUserDocument() {
		return userDocument;
	}

	public static void setUserDocument(String userDocument) {
		UserSession.userDocument = userDocument;
	}

	public static String getUserEmail() {
		return userEmail;
	}

	public static void setUserEmail(String userEmail) {
		UserSession.userEmail = userEmail;
	}

	public static String getUserCurrentGps() {
		return userCurrentGps;
	}

	public static void setUserCurrentGps(String userCurrentGps) {
		UserSession.userCurrentGps = userCurrentGps;
	}

	public static String getUserOAuthToken() {
		return userOAuthToken;
	}

	public static void setUserOAuthToken(String userOAuthToken) {
		UserSession.userOAuthToken = userOAuthToken;
	}

	public static String getUserOAuthTokenSecret() {
		return userOAuthTokenSecret;
	}

	public static void setUserOAuthTokenSecret(String userOAuthTokenSecret) {
		UserSession.userOAuthTokenSecret = userOAuthTokenSecret;
	}
	
	public static HashMap<String, JSONObject> getUserCreditCards() {
		return userCreditCards;
	}

	/**
	 * A null array leaves the map as it is. A later card with the same id replaces the earlier
	 * one, e.g. [{"id":"a"},{"id":"a","n":1}] leaves one entry holding the second object. An
	 * element with no "id" throws JSONException part way through, keeping the cards already added.
	 */
	public static void setUserCreditCards(JSONArray array) throws JSONException {
		
		if(array != null){
			int lenght = array.length();
			for (int i = 0; i < lenght; i++) {
				JSONObject jsonResp = array.getJSONObject(i);
				userCreditCards.put(jsonResp.getString("id"), jsonResp);
			}
		}		
	}	
	
	public static String getCurrentRestaurant() {
		return currentRestaurant;
	}

	public static void setCurrentRestaurant(String currentRestaurant) {
		UserSession.currentRestaurant = currentRestaurant;
	}

	public static String getCurrentTotal() {
		return currentTotal;
	}

	public static void setCurrentTotal(String currentTotal) {
		UserSession.currentTotal = currentTotal;
	}

	/**
	 * Swaps in a new map rather than emptying the old one, so a map fetched earlier by a caller
	 * keeps its cards.
	 */
	public static void clear() {
		UserSession.userId = "";
		UserSession.userName = "";
		UserSession.userDocument = "";
		UserSession.userEmail = "";
		UserSession.userCurrentGps = "";
		UserSession.userPhone = "";
		UserSession.userOAuthToken = "";
		UserSession.userOAuthTokenSecret = "";
		UserSession.currentRestaurant = "";
		UserSession.currentTotal = "";
		UserSession.userCreditCards = new HashMap<String, JSONObject>();
	}

}
