/*
 * Sets up process-wide services when the app starts and keeps in-memory state that screens share
 * for the life of the process. onCreate stores the instance and sets fonts, then starts Apptimize,
 * Adjust and TagManager. It resets the static UserSession and Order state by constructing both,
 * reads the dev flag from the "push_settings" preferences, and finally starts an asynchronous Tag
 * Manager container load. Adjust reports attribution through onAttributionChanged, which replaces
 * the static attribution and hands off to Util. The remaining accessors get or replace whole
 * objects, with no copying.
 */
package com.mivirel.android.limadelivery;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.apptimize.Apptimize;
import com.mivirel.android.limadelivery.util.ContainerHolderSingleton;
import com.mivirel.android.limadelivery.util.FontsOverride;
import com.mivirel.android.limadelivery.util.InfoDispositivo;
import com.mivirel.android.limadelivery.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ClickDeliveryAplication extends MultiDexApplication
		implements OnAttributionChangedListener{

    /**
     * Set in onCreate from the "isDev" key of push_settings, so it is false when the key is
     * absent.
     */
    public static boolean isDevTest = false;
    /**
     * Static, so it lives as long as the process; each attribution callback replaces it.
     */
    public static AdjustAttribution mAttribution;
	String htmlWithJSString = "";
	boolean jumpFromSplashToRestaurantsList = false;
	public static String screenBreadCrumb;
	ArrayList<String> listArrayRestaurantsMixPanel = new ArrayList<>();
	ArrayList<String> listArrayCategoryMixPanel = new ArrayList<>();
	public static TagManager tagManager;

	public static InfoDispositivo infoDispositivo;

	/**
	 * Assigned in onCreate, so getInstance returns null before that runs.
	 */
	private static ClickDeliveryAplication instance;

	private Tracker mTracker;

	/**
	 * Created empty in onCreate; the setters swap in a whole new container rather than merging.
	 */
	SparseArray<JSONObject> listCountries;
	HashMap<String, SparseArray<JSONObject>> hashCities;

	// Enum used to identify the tracker that needs to be used for tracking.
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	@Override
	public void onAttributionChanged(AdjustAttribution attribution) {
		// Stored before calling Util, so code reached from that call already sees the new
		// attribution.
		mAttribution = attribution;

		Util.gtmFirstAppLaunchAfterInstall(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Loads the secondary dex files before onCreate, so classes outside the main dex can be
		// found during startup.
		MultiDex.install(this);
	}

	/**
	 * The running application, for code that has no context of its own at hand.
	 */
	public static ClickDeliveryAplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so code run by the later startup steps can already reach getInstance.
		instance = this;

		setFonts();

		Apptimize.setup(this, getString(R.string.application_token_apptimize));

		// Replaced only when null, so an attribution already received in this process is kept.
		if(mAttribution == null){
			mAttribution = new AdjustAttribution();
		}
		AdjustConfig config = new AdjustConfig(this, Util.getAdjustToken(getResources()), AdjustConfig.ENVIRONMENT_PRODUCTION);
		// Registered before Adjust.onCreate, so attribution changes are routed to
		// onAttributionChanged.
		config.setOnAttributionChangedListener(this);
		Adjust.onCreate(config);

		tagManager = TagManager.getInstance(this);
		tagManager.setVerboseLoggingEnabled(true);

		infoDispositivo = new InfoDispositivo(getApplicationContext());
		// The objects are discarded; their constructors exist to reset the static session and
		// order fields to empty values.
		new UserSession();
		new Order();

		screenBreadCrumb = "";

		listCountries = new SparseArray<>();
		hashCities = new HashMap<>();

		isDevTest = getPreferences().getBoolean("isDev", false);

		implementsGTM();

	}

	private void setFonts(){
		FontsOverride.setDefaultFont(this, "DEFAULT_BOLD", "fonts/Lato-Reg.ttf" );
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/Lato-Reg.ttf" );
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/Lato-RegIta.ttf" );
		FontsOverride.setDefaultFont(this, "SERIF", "fonts/Lato-Bol.ttf" );
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/Lato-Reg.ttf" );
	}

	/**
	 * Synchronized so two threads asking at once still create only one tracker, which is reused
	 * afterwards.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}

	public HashMap<String, SparseArray<JSONObject>> getHashCities() {
		return hashCities;
	}

	public void setHashCities(HashMap<String, SparseArray<JSONObject>> hashCities) {
		this.hashCities = hashCities;
	}

	public SparseArray<JSONObject> getListCountries() {
		return listCountries;
	}

	public void setListCountries(SparseArray<JSONObject> listCountries) {
		this.listCountries = listCountries;
	}

	public String getHtmlWithJSString() {
		return htmlWithJSString;
	}

	public void setHtmlWithJSString(String htmlWithJSString) {
		this.htmlWithJSString = htmlWithJSString;
	}

	public boolean isJumpFromSplashToRestaurantsList() {
		return jumpFromSplashToRestaurantsList;
	}

	public void setJumpFromSplashToRestaurantsList(
			boolean jumpFromSplashToRestaurantsList) {
		this.jumpFromSplashToRestaurantsList = jumpFromSplashToRestaurantsList;
	}

	public ArrayList<String> getListArrayRestaurantsMixPanel() {
		return listArrayRestaurantsMixPanel;
	}

	public void setListArrayRestaurantsMixPanel(ArrayList<String> listArrayRestaurantsMixPanel) {
		this.listArrayRestaurantsMixPanel = listArrayRestaurantsMixPanel;
	}

	public ArrayList<String> getListArrayCategoryMixPanel() {
		return listArrayCategoryMixPanel;
	}

	public void setListArrayCategoryMixPanel(ArrayList<String> listArrayCategoryMixPanel) {
		this.listArrayCategoryMixPanel = listArrayCategoryMixPanel;
	}

	/**
	 * Every preference this class reads comes from the private "push_settings" file.
	 */
	public SharedPreferences getPreferences(){
		return this.getApplicationContext().getSharedPreferences("push_settings", MODE_PRIVATE);
	}

	/**
	 * Requests the container and gets back a pending result; the callback runs when loading
	 * finishes or the wait ends.
	 */
	private void implementsGTM() {
		PendingResult<ContainerHolder> pending =
				tagManager.loadContainerPreferNonDefault(Util.gtmGetContainerId(this),
						Util.gtmGetResourseId());
		ResultCallback<ContainerHolder> callback = new ResultCallback<ContainerHolder>() {
			@Override
			public void onResult(ContainerHolder containerHolder) {
				// The holder is stored whether or not loading succeeded; a failed status is only
				// logged.
				ContainerHolderSingleton.setContainerHolder(containerHolder);
				containerHolder.getContainer();
				if (!containerHolder.getStatus().isSuccess()) {
					Log.e("CuteAnimals", "failure loading container");
				} else {
					ContainerHolderSingleton.setContainerHolder(containerHolder);
				}
			}
		};
		// The callback is given at most 2 seconds to receive a result.
		pending.setResultCallback(callback, 2, TimeUnit.SECONDS);
	}
}
