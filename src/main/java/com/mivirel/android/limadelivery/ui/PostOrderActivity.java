/*
 * Shows the order confirmation screen after an order is placed. It reads the order response, user
 * info and order data from the intent extras, then fills in the support agent's name, photo and
 * message, plus a tappable card voucher row when the response carries online payment info.
 * onCreate then reports the purchase to several analytics and marketing services, taking an
 * "order" or "reorder" path based on a stored flag, and may start the rating prompt chain and a
 * survey fetch. Task results come back through onResultTask, and dialog button callbacks chain the
 * like, review and feedback prompts. The fields parsed in onCreate (order response, store name,
 * city, currency, amount) are shared by requestAppBoyLogin, requestAppBoy, gtm and sendSurvey, so
 * those calls depend on that parsing having run first.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.appboy.Appboy;
import com.appboy.AppboyUser;
import com.appboy.models.outgoing.AppboyProperties;
import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.Order;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.task.CheckVersionTask;
import com.mivirel.android.limadelivery.task.GetSurveyItemsTask;
import com.mivirel.android.limadelivery.task.SendSurveyTask;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AlertDialogDelivery;
import com.mivirel.android.limadelivery.ui.fragment.dialog.FromWhereDoYouKnowUsDialog;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.RoundedTransformation;
import com.mivirel.android.limadelivery.util.TVSquaredCollector;
import com.mivirel.android.limadelivery.util.Util;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the finish button and the voucher row, as the survey
 * dialog's send callback, and as the alert dialog's button callback. The preferences and
 * preferencesPush objects used throughout are not declared here, so they are inherited from
 * MultisActivity.
 */
public class PostOrderActivity extends  MultisActivity implements View.OnClickListener, FromWhereDoYouKnowUsDialog.SendSurveyListener, AlertDialogDelivery.OnClickDialogDeliveryListener {

    private Button butFinish,playStoreButton;
    private TextView labSupporName, labMensaje, labSupporMsg, tvPayOnlineVoucher,tvPayOnlineVoucher2;
    private ImageView imageFotoSupport,ivPayOnlineVoucher;
    private RelativeLayout lPayOnlineVoucher;
    /**
     * Launch intent extras; stays null when the activity is started without any.
     */
    private Bundle extras;
    /**
     * Order creation response, unwrapped from its "hacer_pedido" wrapper when present; supplies
     * the support info and the "pedido_id" used by analytics and the survey.
     */
    private JSONObject orderResponse = null;
    /**
     * Set only when the response has "info_pago_online"; the voucher row's click handler reads its
     * uuid and receipt from here.
     */
    private JSONObject infoPago;
    private JSONObject newAddress;
    /**
     * Defaults to true when the extra is absent; gtm turns it into the transaction type
     * "acquisition" (true) or "reorder" (false).
     */
    private boolean from_guest;
    /**
     * Order amount as text, later passed to Float.parseFloat and new BigDecimal, so on those paths
     * it must hold a plain decimal number such as "25.50".
     */
    private String moneySpent = "";
    private String currency = "";
    private String nameStablishment = "";
    private String idStablishment = "";
    private String categoryStablishment = "";
    private String nameCity = "";
    /**
     * Stays "none" only when there are no extras at all; with extras but no "address_user" key it
     * becomes "none extras".
     */
    private String addressOrder = "none";

    /**
     * A new collector is built and assigned for each confirmed order in onCreate.
     */
    private TVSquaredCollector tracker;
    /**
     * Read only for its "Recibe" object's "forma_pago", which becomes the Appboy payment_method
     * property.
     */
    private JSONObject infoUsuario;
    /**
     * Order data whose "establecimiento" object supplies the store name and id.
     */
    private JSONObject datosPedido;
    private JSONObject cupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_order);


        butFinish = (Button) findViewById(R.id.but_finish_order);
        butFinish.setOnClickListener(this);

        labSupporName = (TextView) findViewById(R.id.lab_support_name);
        labMensaje = (TextView) findViewById(R.id.lab_mensaje);
        labSupporMsg = (TextView) findViewById(R.id.lab_support_msg);
        playStoreButton = (Button) findViewById(R.id.but_play_store);

        // commit() writes synchronously, so the search values are already empty before anything
        // below runs.
        preferences.edit().putString("VALUES_FROM_SEARCH","").commit();

        // Reports the order_confirmation screen view before any order data is parsed, so it is
        // sent even if parsing fails.
        Util.gtmScreenViews(PostOrderActivity.this, EnumScreens.order_confirmation);

        // The "do you like the app" prompt is shown when the counter is 1 or 4
        if (preferences.getBoolean("STILL_SHOW_POPUP", true)) {
            // Trace of the counter from a fresh install: the 1st confirmation stores 1 with no
            // dialog, the 2nd shows the prompt and stores 2, the 3rd and 4th store 3 and 4, the
            // 5th shows it and resets to 0, and the cycle repeats. Once STILL_SHOW_POPUP is false,
            // the counter is left untouched.
            if (preferences.getInt("COUNT_SHOW_POPUP", 0) == 0) {
                preferences.edit().putInt("COUNT_SHOW_POPUP", 1).commit();
            } else if(preferences.getInt("COUNT_SHOW_POPUP", 0) == 1) {
                // The "like" tag is what onClickOkButton and onClickCancelButton receive, and it
                // decides which follow-up prompt opens.
                AlertDialogDelivery alert = new AlertDialogDelivery(this);
                alert.setTxtMessage(R.string.text_popup_do_you_like_app);
                alert.setTxtBtnOk(R.string.text_popup_si);
                alert.setTxtBtnCancel(R.string.text_popup_no);
                alert.show(getSupportFragmentManager(), "like");
                int count = preferences.getInt("COUNT_SHOW_POPUP", 0);
                count++;
                preferences.edit().putInt("COUNT_SHOW_POPUP", count).commit();
            } else if(preferences.getInt("COUNT_SHOW_POPUP", 0) == 4) {
                AlertDialogDelivery alert = new AlertDialogDelivery(this);
                alert.setTxtMessage(R.string.text_popup_do_you_like_app);
                alert.setTxtBtnOk(R.string.text_popup_si);
                alert.setTxtBtnCancel(R.string.text_popup_no);
                alert.show(getSupportFragmentManager(), "like");
                preferences.edit().putInt("COUNT_SHOW_POPUP", 0).commit();
            } else {
                // Values 2 and 3 only advance toward the second prompt at 4.
                int count = preferences.getInt("COUNT_SHOW_POPUP", 0);
                count++;
                preferences.edit().putInt("COUNT_SHOW_POPUP", count).commit();
            }
        }

        // Opens the store URL from Util.getURLMarket with ACTION_VIEW, so the system chooses the
        // app that handles it.
        playStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Util.getURLMarket()));
                startActivity(browserIntent);
            }
        });

        lPayOnlineVoucher = (RelativeLayout) findViewById(R.id.layout_pay_online_voucher);
        tvPayOnlineVoucher = (TextView) findViewById(R.id.msg_pay_online_voucher1);
        ivPayOnlineVoucher = (ImageView) findViewById(R.id.lab_order_card);
        tvPayOnlineVoucher2 = (TextView) findViewById(R.id.msg_pay_online_voucher2);

        imageFotoSupport = (ImageView) findViewById(R.id.foto_support);

        // All order fields and order views are filled inside this block; without extras they keep
        // their defaults, and orderResponse stays null.
        if (getIntent().getExtras() != null) {
            extras = getIntent().getExtras();
            from_guest = extras.getBoolean("from_guest", true);
            moneySpent = extras.getString("money_spent");
            addressOrder = extras.getString("address_user","none extras");
            try {
                // Each of ORDER, infoUsuario and datosPedido must be a JSON object string. If any
                // fails to parse, the rest of the block (support views, voucher row and gtm) is
                // skipped via the catch below.
                orderResponse = new JSONObject(extras.getString("ORDER"));
                infoUsuario = new JSONObject(extras.getString("infoUsuario"));
                datosPedido = new JSONObject(extras.getString("datosPedido"));

                // Some responses nest the order under "hacer_pedido"; after unwrapping, the code
                // below reads the inner object.
                if( orderResponse.has("hacer_pedido") ){
                    orderResponse = orderResponse.getJSONObject("hacer_pedido");
                }

                nameStablishment = datosPedido.optJSONObject("establecimiento").optString("nombre");
                idStablishment = datosPedido.optJSONObject("establecimiento").optString("id");
                // Reads the categories extra, falling back to "no category" when it is absent.
                categoryStablishment = getIntent().getExtras().getString("categorias", "no category");
                // The city name comes from the application's city table: first the entry for the
                // stored COUNTRY_ID string, then the element for CITY_ID parsed to an Integer. A
                // non-numeric CITY_ID throws here.
                nameCity = ((ClickDeliveryAplication) getApplicationContext()).getHashCities().get(preferences.getString("COUNTRY_ID", "")).get(Integer.valueOf(preferences.getString("CITY_ID", ""))).getString("nombre");
                // Currency code comes from the cached city config's "Currency" object, or "" when
                // there is no "code".
                currency = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY","")).getJSONObject("Currency").optString("code","");

                labSupporName.setText(orderResponse.getJSONObject("soporte").getString("nombre"));
                labMensaje.setText(R.string.msg_order_delay);
                // Loads the agent photo with the rounding transform, showing the login placeholder
                // while loading and on error.
                Picasso.with(this).load(orderResponse.getJSONObject("soporte").getString("imagen"))
                        .transform(new RoundedTransformation(120, 0)).fit()
                        .placeholder(R.drawable.placeholder_login).error(R.drawable.placeholder_login)
                        .into(imageFotoSupport);

                // The brand's support message is HTML and is rendered to styled text before
                // display.
                labSupporMsg.setText(Html.fromHtml(Util.getSupportPostOrderBrand()));
                // Hidden by default; the row becomes visible and clickable only when the response
                // has online payment info.
                lPayOnlineVoucher.setVisibility(View.GONE);
                if (orderResponse.has("info_pago_online")) {
                    lPayOnlineVoucher.setOnClickListener(this);
                    infoPago = orderResponse.getJSONObject("info_pago_online");
                    lPayOnlineVoucher.setVisibility(View.VISIBLE);

                    // The card brand "marca" is matched ignoring case. For example, "visa" picks
                    // the visa drawable. An unrecognised brand such as "JCB" hides the icon and
                    // puts the brand name into the first message instead of the empty string.
                    String image = infoPago.optString("marca");
                    int img = R.drawable.tarjeta_icon;
                    tvPayOnlineVoucher.setText(getString(R.string.msg_pay_online_voucher1, ""));
                    tvPayOnlineVoucher2.setText(getString(R.string.msg_pay_online_voucher2, infoPago.optString("alias")));
                    if (image.compareToIgnoreCase("VISA") == 0)
                        img = R.drawable.visa;
                    else if (image.compareToIgnoreCase("MASTERCARD") == 0)
                        img = R.drawable.mastercard;
                    else if (image.compareToIgnoreCase("DINERS") == 0)
                        img = R.drawable.diners;
                    else if (image.compareToIgnoreCase("AMEX") == 0)
                        img = R.drawable.american;
                    else {
                        ivPayOnlineVoucher.setVisibility(View.GONE);
                        tvPayOnlineVoucher.setText(getString(R.string.msg_pay_online_voucher1, image));
                    }
                    // For the known brands this sets the matched logo; for an unknown brand the
                    // generic card icon is set on the already hidden view.
                    ivPayOnlineVoucher.setImageResource(img);
                }

                // Reached only when every parse above succeeded, so gtm sees the filled fields.
                gtm();
            } catch (JSONException e) {
                e.printStackTrace();
                // On failure, the screen keeps whatever views were set before the failing line.
                LogDelivery.e("IARL","Error line 242 PostOrderActivity in OnCreate method");
            }
        }
        ClickDeliveryAplication application = (ClickDeliveryAplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        // The whole analytics block sits inside this try. If the package lookup throws
        // NameNotFoundException, none of the order events below are sent.
        PackageInfo pInfo = new PackageInfo();
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            // An absent flag counts as a new user, so the "order" acquisition path is taken unless
            // the flag was stored as false.
            if (preferences.getBoolean("wasNewUserBeforeCheckOut",true)) {
                mTracker.setScreenName("SucessOrderGuest");
                // Sends the order to Adjust with the order id from extras, the stored user id, the
                // amount, currency, city id, push token and app name.
                Util.sendAppsAdjustData("order","rkqa8u", extras.getString("pedido_id"), preferences.getString("User", "0"), moneySpent, currency, preferences.getString("CITY_ID", ""), preferencesPush.getString("PUSH_TOKEN", ""), preferences.getString("APP_NAME", Util.getAppName()));
                Util.sendAppsFacebookData(this, "order", nameStablishment, moneySpent, currency, nameCity);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                // Identifies the user to Appboy before the registration event below is logged.
                requestAppBoyLogin();
                Appboy.getInstance(this).logCustomEvent("app_finish_registration");
                AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), Util.getIdConvertAdwordOrder(), Util.getIdAdwordOrder(), "0.00", false);
                try {

                    // Builds the TVSquared collector from resource values, records a visit,
                    // attaches the user's email, then records the order with its id and amount.
                    tracker = new TVSquaredCollector(this, Util.getTVSquredCollector(getResources()), Util.getTVSquredId(getResources()));
                    tracker.track();
                    tracker.setUserId(UserSession.getUserEmail());
                    tracker.track("order", "ANDROID", orderResponse.optString("pedido_id", ""), Float.parseFloat(moneySpent), "");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } else {
                // Returning-user path: the same services receive "reorder" events, and
                // requestAppBoy logs the purchase without switching the Appboy user.
                mTracker.setScreenName("SucessOrderRegistered");
                Util.sendAppsAdjustData("reorder","14a4k8",extras.getString("pedido_id"), preferences.getString("User", "0"), moneySpent, currency, preferences.getString("CITY_ID", ""), preferencesPush.getString("PUSH_TOKEN", ""), preferences.getString("APP_NAME", Util.getAppName()));
                Util.sendAppsFacebookData(this, "reorder",nameStablishment, moneySpent, currency, nameCity);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                requestAppBoy();
                AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), Util.getIdConvertAdwordReorder(), Util.getIdAdwordReorder(), "0.00", false);
                try{
                    // Exceptions here are caught broadly, so a failure in the collector or in
                    // parsing the amount does not stop onCreate.
                    tracker = new TVSquaredCollector(this, Util.getTVSquredCollector(getResources()), Util.getTVSquredId(getResources()));
                    tracker.track();
                    tracker.setUserId(UserSession.getUserEmail());
                    tracker.track("reorder", "ANDROID", orderResponse.optString("pedido_id", ""), Float.parseFloat(moneySpent), "");
                }catch (Exception e){

                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The flag is cleared before the task starts, so a given survey request is fetched only
        // once. The result comes back through onResultTask as "get_encuesta".
        if( preferences.getBoolean("SHOW_SURVEY", false) ){
            preferences.edit().putBoolean("SHOW_SURVEY", false ).commit();
            new GetSurveyItemsTask( this ).execute();
        }
        // Checks the app version for the stored city; the answer arrives in onResultTask as
        // "get_version".
        new CheckVersionTask(this).execute(preferences.getString("CITY_ID", ""), Util.getAppName());


        ((TextView) findViewById(R.id.text_name_avatar)).setText(preferences.getString("nombre", ""));

        // Loads the Facebook profile picture only when a Facebook user id is stored; otherwise the
        // layout's default avatar image stays.
        if( ! preferences.getString("facebook_userid", "").isEmpty() ){
            String urlImageFB = "http://graph.facebook.com/" + preferences.getString("facebook_userid", "") + "/picture?type=square&height=200&type=normal&width=200";
            Picasso.with(this).load(urlImageFB).transform(new RoundedTransformation(120, 0)).fit()
                    .placeholder(R.drawable.placeholder_login).error(R.drawable.placeholder_login)
                    .into((ImageView)findViewById(R.id.img_profile_avatar));
        }


        // Removes the stored plain address after the order is confirmed, at the end of onCreate.
        preferences.edit().remove("PLAIN_ADDRESS").commit();
    }

    /**
     * Used for new users. It switches Appboy to the session user, sets and flushes the profile
     * fields, marks the pre-Appboy attribute, registers the push token and logs the registration
     * start. It then logs the same purchase, events and attributes as requestAppBoy, except that
     * the phone attribute is given an "(ext)" prefix.
     */
    private void requestAppBoyLogin(){
        LogDelivery.d("LOG DELIVERY", "requestAppBoyLogin");

        // changeUser runs first so the profile fields, events and purchase below are attached to
        // this user.
        Appboy.getInstance(PostOrderActivity.this).changeUser(UserSession.getUserId());

        AppboyUser user = Appboy.getInstance(PostOrderActivity.this).getCurrentUser();
        user.setFirstName(UserSession.getUserName());
        user.setEmail(UserSession.getUserEmail());
        user.setPhoneNumber(UserSession.getUserPhone());
        Appboy.getInstance(PostOrderActivity.this).requestImmediateDataFlush();

        // Stores true and then reads it back with a true default, so the attribute sent is always
        // true.
        preferences.edit().putBoolean("app_pre_appboy_user",true).commit();
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_pre_appboy_user", preferences.getBoolean("app_pre_appboy_user", true));
        Appboy.getInstance(PostOrderActivity.this).logCustomEvent("app_start_registration");

        SharedPreferences pushSharedPreferences = getSharedPreferences("push_settings", MODE_PRIVATE);
        // The push token is read from the "push_settings" preferences file.
        Appboy.getInstance(PostOrderActivity.this).registerAppboyPushMessages(pushSharedPreferences.getString("PUSH_TOKEN", "123"));

        AppboyProperties properties = new AppboyProperties();
        properties.addProperty("first_user_name", UserSession.getUserName());
        properties.addProperty("address", addressOrder);
        properties.addProperty("restaurant", nameStablishment);
        properties.addProperty("city", nameCity);
        properties.addProperty("order_value", moneySpent);
        try {
            // When "Recibe" or "forma_pago" is missing, payment_method is left out and logging
            // continues.
            properties.addProperty("payment_method", infoUsuario.getJSONObject("Recibe").getString("forma_pago"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        properties.addProperty("phone_number", UserSession.getUserPhone());
        properties.addProperty("platform", "Android");
        // Logs the purchase under the order id and currency code. new BigDecimal throws if
        // moneySpent is null or not a number.
        Appboy.getInstance(PostOrderActivity.this).logPurchase(orderResponse.optString("pedido_id",""), currency, new BigDecimal(moneySpent), properties);
        Appboy.getInstance(PostOrderActivity.this).logCustomEvent("app_order");
        Appboy.getInstance(PostOrderActivity.this).logCustomEvent("app_ordered_city", new AppboyProperties().addProperty("city", nameCity));
        Appboy.getInstance(PostOrderActivity.this).logCustomEvent("app_ordered_restaurant", new AppboyProperties().addProperty("restaurant", nameStablishment));

        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_last_ordered_city", nameCity);
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_last_ordered_restaurant", nameStablishment);
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_last_ordered_restaurant_id", idStablishment);
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_last_ordered_cuisine", categoryStablishment);
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().unsetCustomUserAttribute("app_last_abandoned_cart_product_name");
        // Example: a session phone of 5551234 is stored as "(ext)5551234".
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_phone_number", ("(ext)" + UserSession.getUserPhone()));

        // Two-element array, city first and address second, stored as the delivery address
        // attribute.
        String[] dir =  {nameCity,addressOrder};

        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomAttributeArray("app_user_delivery_address", dir);
    }

    /**
     * Used for returning users. It logs the purchase, order events and last-order attributes on
     * the current Appboy user without calling changeUser, and stores the phone with no prefix.
     */
    private void requestAppBoy(){
        LogDelivery.d("LOG DELIVERY", "requestAppBoy");


        AppboyProperties properties = new AppboyProperties();
        properties.addProperty("first_user_name", UserSession.getUserName());
        properties.addProperty("address", addressOrder);
        properties.addProperty("restaurant", nameStablishment);
        properties.addProperty("city", nameCity);
        properties.addProperty("order_value", moneySpent);
        try{
            LogDelivery.d("IARL","iarl "+infoPago);
            // A missing payment method only drops that property; the error is logged and the
            // purchase is still sent.
            properties.addProperty("payment_method", infoUsuario.getJSONObject("Recibe").getString("forma_pago"));

        }catch (JSONException e){
            e.printStackTrace();
            LogDelivery.e("LOG DELIVERY", "IARL "+ e.getMessage());
        }
        properties.addProperty("phone_number", UserSession.getUserPhone());
        properties.addProperty("platform", "Android");
        Appboy.getInstance(PostOrderActivity.this).logPurchase(orderResponse.optString("pedido_id", ""), currency, new BigDecimal(moneySpent), properties);
        Appboy.getInstance(PostOrderActivity.this).logCustomEvent("app_order");
        Appboy.getInstance(PostOrderActivity.this).logCustomEvent("app_ordered_city", new AppboyProperties().addProperty("city", nameCity));
        Appboy.getInstance(PostOrderActivity.this).logCustomEvent("app_ordered_restaurant", new AppboyProperties().addProperty("restaurant", nameStablishment));
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_last_ordered_city", nameCity);
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_last_ordered_restaurant", nameStablishment);
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_last_ordered_restaurant_id", idStablishment);
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_last_ordered_cuisine", categoryStablishment);
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().unsetCustomUserAttribute("app_last_abandoned_cart_product_name");
        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomUserAttribute("app_phone_number", UserSession.getUserPhone());

        String[] dir =  {nameCity,addressOrder};

        Appboy.getInstance(PostOrderActivity.this).getCurrentUser().setCustomAttributeArray("app_user_delivery_address",dir);
    }


    /**
     * Pushes one "transaction" event to the Tag Manager data layer, built from the static Order
     * state plus the fields set in onCreate. Any exception while building it is caught and logged,
     * so the screen still loads.
     */
    private void gtm(){
        try {
            // The stored "gps" text is "lat,lon". For example, "-12.05,-77.04" splits into
            // "-12.05" and "-77.04".
            String[] latlongArray = Order.getAddress().optString("gps").split(",");
            // Country name comes from the application's country list, looked up by COUNTRY_ID
            // parsed to an Integer.
            String nameCountry = ((ClickDeliveryAplication)getApplicationContext()).getListCountries().get(Integer.valueOf(preferences.getString("COUNTRY_ID", ""))).getString("nombre");
            // These locals shadow the fields of the same names and are recomputed the same way
            // from preferences.
            String nameCity = ((ClickDeliveryAplication)getApplicationContext()).getHashCities().get(preferences.getString("COUNTRY_ID", "")).get(Integer.valueOf(preferences.getString("CITY_ID", ""))).getString("nombre");
            String currency = new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).getJSONObject("Currency").optString("code", "");
            String formaPago;

            // Cash-on-delivery orders carry a "pago_casa" object with their payment form; any
            // other order is labelled "pago online".
            if(Order.getInfoPago().has("pago_casa"))
                formaPago = Order.getInfoPago().optJSONObject("pago_casa").optString("forma_pago");
            else
                formaPago = "pago online";

            LogDelivery.d("iarl","iarl gtm transaction");
            LogDelivery.d("iarl", "iarl gtm transaction currency " + currency);
            DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
            // Nests location fields, the shop name, payment form, fixed pickup true and preorder
            // false, and the transaction type. Its ecommerce purchase carries the order id,
            // total_money as revenue, the store's "domicilio" as shipping, tax "0", the coupon
            // code and the product list.
            dataLayer.pushEvent("transaction", DataLayer.mapOf("locationAddress", addressOrder, "locationLat", latlongArray[0]!=null?latlongArray[0]:"", "locationLon", latlongArray[1]!=null?latlongArray[1]:"", "locationCity", nameCity, "locationArea", "", "locationCountry", nameCountry, "shopId", Order.getDelivery().optJSONObject("establecimiento").optString("nombre"), "orderPaymentMethod", formaPago, "orderPickup", true, "orderPreorder", false, "transactionType", (from_guest ? "acquisition" : "reorder"), "ecommerce", DataLayer.mapOf("currencyCode", currency, "purchase", DataLayer.mapOf("actionField", DataLayer.mapOf("id", orderResponse.optString("pedido_id",""), "revenue", Order.getDelivery().optDouble("total_money"), "shipping", Order.getDelivery().optJSONObject("establecimiento").optString("domicilio"), "tax", "0", "coupon", Order.getCoupon().optString("codigo")), "products", Order.getProducts()))));
        } catch (Exception e) {
            e.printStackTrace();
            LogDelivery.e("iarl","iarl gtm transaction");
        }
    }

    /**
     * Only the voucher row and the finish button are registered with this listener. The voucher
     * row opens VoucherPayOnline with the payment uuid and receipt ("" when absent); the finish
     * button goes home.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.layout_pay_online_voucher:
                Intent voucherIntent = new Intent(this, VoucherPayOnline.class);
                try {
                    voucherIntent.putExtra("uuid", infoPago.optString("uuid",""));
                    voucherIntent.putExtra("comprobante_pago", infoPago.optString("comprobante_pago",""));
                    startActivity(voucherIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it
                // are removed; finish() also ends this screen.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void sendSurvey(String idAnswer) {
        // The task receives its parameters in this order: user id ("0" when none is stored),
        // chosen answer id, order id.
        final String[] params = { preferences.getString("User", "0"), idAnswer, orderResponse.optString("pedido_id","") };
        new SendSurveyTask( this ).execute( params );
    }

    @Override
    public void onResultTask(Object result, String idWebService, int statusCode) {
        if( idWebService.equalsIgnoreCase( "get_encuesta" ) ){
            popupWhereYouKnowUs( (JSONObject)result );

        }else if( idWebService.equalsIgnoreCase( "get_version" ) ){
            onResultCheckVersion( (JSONObject)result, statusCode );
        }
    }

    /**
     * Paired with onPause so that Adjust and the Facebook event logger track this screen's
     * foreground time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Paired with onStop so that the Appboy session opens and closes with the screen's visibility.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Appboy.getInstance(this).openSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Appboy.getInstance(this).closeSession(this);
    }

    @Override
    public void onClickOkButton(String tag) {
        if( tag.compareTo("like") == 0){
            AlertDialogDelivery alert = new AlertDialogDelivery( this );
            alert.setTxtMessage( R.string.text_popup_do_you_review );
            alert.setTxtBtnOk( R.string.text_popup_si );
            alert.setTxtBtnCancel( R.string.text_popup_no );
            alert.setTxtBtnNeutral( R.string.text_popup_maybe_later );
            alert.show(getSupportFragmentManager(), "rate");
        }else if(tag.compareTo("feedback") == 0){
            feedbackAppListener();
        }else if(tag.compareTo("rate") == 0){
            rateAppListener();
        }

    }

    @Override
    public void onClickCancelButton(String tag) {
        if( tag.compareTo("like") == 0){
            AlertDialogDelivery alert = new AlertDialogDelivery( this );
            alert.setTxtMessage( R.string.text_popup_do_you_feedback );
            alert.setTxtBtnOk( R.string.text_popup_si );
            alert.setTxtBtnCancel( R.string.text_popup_no );
            alert.setTxtBtnNeutral( R.string.text_popup_maybe_later );
            alert.show(getSupportFragmentManager(), "feedback");
        }else if(tag.compareTo("feedback") == 0){
            noRateAppListener();
        }else if(tag.compareTo("rate") == 0){
            noRateAppListener();
        }
    }

    @Override
    public void onClickNeutralButton(String tag) {

    }
}
