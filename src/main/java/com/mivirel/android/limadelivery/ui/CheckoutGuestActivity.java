/*
 * Runs the guest checkout screen: it collects personal data, a delivery address, a payment method
 * and an optional coupon, checks them, and sends one request that creates the account and places
 * the order together. onCreate reads the order extras and shows the total. The first onResume
 * fades out the loading view, and the end of that fade builds the form from JSON configuration
 * stored in preferences. The send button leads through a waitReponse guard and the validation
 * chain to sendOrderFinish, which either builds the payload at once or first re-checks the address
 * location and coverage. Replies from background tasks come back through onResultTask by
 * web-service name; on success the new user is stored in preferences and UserSession and
 * PostOrderActivity opens.
 */
package com.mivirel.android.limadelivery.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.UserSession;
import com.mivirel.android.limadelivery.task.AddCouponTask;
import com.mivirel.android.limadelivery.task.AtomicOrderGuestTask;
import com.mivirel.android.limadelivery.task.GetCoverageRestaurantBasedGPSTask;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AccountLoginDialog;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AlertDialogDelivery;
import com.mivirel.android.limadelivery.util.AppStatus;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.DataLayer;

import io.card.payment.CreditCard;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, spinner selection, animation ends, the terms
 * checkbox and alert-dialog buttons, so each handler below branches on a view id or an animation
 * instance.
 */
@SuppressWarnings("deprecation")
public class CheckoutGuestActivity extends LoginActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, Animation.AnimationListener,
        CompoundButton.OnCheckedChangeListener,
        AlertDialogDelivery.OnClickDialogDeliveryListener {

    private Button butSendOrder;
    private SharedPreferences preferences, preferencesPush;
    private TextView labTotalOrder, labSubTotalOrder, labDiscount;
    private Bundle bundle;
    private View lSubtotal, lDiscount;
    private Spinner spinAddressName;
    /**
     * Comes from the "id_establecimiento" extra; empty when the activity starts without extras. It
     * is sent with the coverage check, the establishment payload and the coupon order context.
     */
    String restaurantID = "";
    /**
     * Holds the RSA-encrypted password when encryption works, otherwise the typed text;
     * encryptedPass is set true only after a successful encryption, and both values are written to
     * preferences after a successful order.
     */
    String passEncrypt = "";
    boolean encryptedPass = false;
    /**
     * Set when the coupon button starts an address location check, so onResultValidCheckGpsAgain
     * sends the coupon request instead of a coverage check; it is cleared there.
     */
    private boolean isCoupon = false;

    /**
     * True for takeout orders: the address form is hidden and an empty address object is sent.
     */
    private boolean isWithoutDelivery = false;
    Animation animLoadingFadeOut, animContentFadeIn;

    /**
     * Limits the loading fade-out, and so the form build in onAnimationEnd, to the first onResume.
     */
    private boolean firstStart = true;
    /**
     * Starts true and follows the terms checkbox; mainValidate rejects the order while it is
     * false.
     */
    private boolean termsAccepted = true;
    /**
     * Guard against sending twice: set when the send button is handled, and cleared by
     * onResultTask, onActivityResult, a failed validation or a JSON error while building the
     * payload.
     */
    private boolean waitReponse = false;
    /**
     * Last location picked on the map, as "lat,lng".
     */
    private String latLong = "";
    /**
     * Payload parts built by sameValuesFromSearchWithCheckoutSuccess; they stay null until that
     * runs and are forwarded to PostOrderActivity after success.
     */
    private JSONObject infoUsuario, infoPedido, user, cupon, establishment,
            address, delivery;
    /**
     * The "Currency" object of the city configuration, used for every money string; an empty
     * object when the configuration cannot be parsed.
     */
    private JSONObject objectCurrency;
    /**
     * Set by setEventButton only when the coupon field has text; the coupon methods expect it to
     * be assigned before they run.
     */
    private Button btnCoupon;
    private EditText etCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_guest);

        Util.gtmScreenViews(this, EnumScreens.checkout);

        // Keeps the soft keyboard closed when the screen opens, even though the form holds many
        // text fields.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Initialize UI items
        initializeItems();

        findViewById(R.id.but_login).setOnClickListener(this);
        // initializeItems must run first: it sets the preference fields read a few lines below and
        // the button and animation fields used here.
        butSendOrder.setOnClickListener(this);
        // These listeners drive the load sequence: the end of each fade is handled in
        // onAnimationEnd.
        animLoadingFadeOut.setAnimationListener(this);
        animContentFadeIn.setAnimationListener(this);

        ((CheckBox) findViewById(R.id.check_box_terms))
                .setOnCheckedChangeListener(this);

        // Verify if the extras bundle is empty or not
        if (getIntent().getExtras() != null) {

            bundle = getIntent().getExtras();

            // getBoolean returns false when "takeout" is missing, so the default is a delivery
            // order.
            isWithoutDelivery = bundle.getBoolean("takeout");

            restaurantID = bundle
                    .getString("id_establecimiento");
            // adding payment options
            String methods[] = bundle.getString("metodos_de_pago").split(",");
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, methods);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // A missing "JSON_INIT_CONFIG_CITY" preference gives an empty string, which fails to
            // parse; a config without "Currency" also throws, and both cases fall back to an empty
            // currency object.
            JSONObject config = null;
            try {
                config = new JSONObject(preferences.getString(
                        "JSON_INIT_CONFIG_CITY", ""));
                objectCurrency = config.getJSONObject("Currency");
            } catch (JSONException e) {
                objectCurrency = new JSONObject();
                e.printStackTrace();
            }

            // Set subtotal and total
            labTotalOrder.setText(Util.doubleToMoneyString(
                    bundle.getDouble("total"),
                    objectCurrency));
            // Kept as a string in the session, for example a total of 25.5 becomes "25.5"; coupon
            // handling later replaces it with the discounted or restored total.
            UserSession.setCurrentTotal(bundle
                    .getDouble("total") + "");
            // Google Tag Manager
            gtmCheckout(bundle.getDouble("total"));
        }

        eventsAnalytic();

        findViewById(R.id.text_terms_link).setOnClickListener(this);
        findViewById(R.id.text_policy_data).setOnClickListener(this);

        // Hide the data and purchase information until is loaded from server at
        // least one time
        findViewById(R.id.scroll_all_data_guest).setVisibility(View.INVISIBLE);

        // Custom color checkbox
        ((CheckBox) findViewById(R.id.check_box_terms))
                .setButtonDrawable(R.drawable.custom_checkbox);

    }

    /**
     * Initialize UI items for quicker access
     */
    private void initializeItems() {
        // Two preference files are used: "settings" holds configuration, location and session
        // values, and "push_settings" holds only the push token read for the receiver data.
        preferences = getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        preferencesPush = getSharedPreferences(
                "push_settings", Context.MODE_PRIVATE);

        labTotalOrder = (TextView) findViewById(R.id.total);
        labSubTotalOrder = (TextView) findViewById(R.id.subtotal);
        labDiscount = (TextView) findViewById(R.id.discount);

        lSubtotal = findViewById(R.id.ln_subtotal);
        lDiscount = findViewById(R.id.ln_discount);

        butSendOrder = (Button) findViewById(R.id.but_send_order);
        spinAddressName = (Spinner) findViewById(R.id.spin_address_name);
        // The spinner's last entry means "custom name", and onItemSelected shows the name field
        // for it.
        spinAddressName.setOnItemSelectedListener(this);

        // Standard platform fade animations; onCreate sets this activity as their listener.
        this.animLoadingFadeOut = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        this.animContentFadeIn = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in);

    }

    /**
     * Send data to google analytics api.
     */
    private void eventsAnalytic() {

        // The default tracker comes from the application object, so the activity's Application
        // must be ClickDeliveryAplication or the cast fails.
        Tracker t = ((ClickDeliveryAplication) getApplication())
                .getDefaultTracker();

        // The screen name is set on the tracker before sending, so the screen-view hit carries
        // "CheckoutGuest".
        t.setScreenName("CheckoutGuest");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Later resumes, for example after returning from the map or the card scanner, do not run
        // the fade again, so the form is built once only.
        if (firstStart) {
            findViewById(R.id.progress_guest_checkout).startAnimation(
                    animLoadingFadeOut);
            firstStart = false;
        }

    }

    /**
     * Builds the payment, address and additional-data sections from JSON stored in preferences;
     * called once, when the loading fade ends. Any JSONException, such as a missing or unparsable
     * preference, shows an error toast and closes the screen.
     */
    private void loadDataFromServerToUI() {

        try {
            JSONObject objectInputAddress = new JSONObject(
                    preferences.getString("JSON_INIT_CONFIG_CITY", ""));
            LogDelivery.d("LOG DELIVERY", "objectInputAddress: "
                    + objectInputAddress.toString());

            // The card-scan button is wired only here, after the payment section exists; its
            // result comes back under request code 1126.
            findViewById(R.id.but_card_io).setOnClickListener(this);

            // PAYMENT METHOD
            if (preferences.getBoolean("pago_online", false)
                    && preferences.getBoolean("pago_casa", false)) {
                findViewById(R.id.rgpay).setVisibility(View.VISIBLE);
                findViewById(R.id.radioButtonPago1).setOnClickListener(this);
                findViewById(R.id.radioButtonPago2).setOnClickListener(this);
                activatePayHome(findViewById(R.id.layout_build_order_guest));

            } else {
                if (preferences.getBoolean("pago_online", false)) {
                    activatePayOnline(findViewById(R.id.layout_build_order_guest));

                    findViewById(R.id.rgpay).setVisibility(View.GONE);
                } else if (preferences.getBoolean("pago_casa",
                        false)) {
                    activatePayHome(findViewById(R.id.layout_build_order_guest));

                    findViewById(R.id.rgpay).setVisibility(View.GONE);
                }
            }

            // Load address information
            if (!isWithoutDelivery) {
                loadInputAddressInUI(objectInputAddress
                                .getJSONArray("estructura_direccion"),
                        (LinearLayout) findViewById(R.id.layout_address_build_order_guest),
                        "checkout");

                findViewById(R.id.layout_components_how_to_save)
                        .setVisibility(View.VISIBLE);
                findViewById(R.id.txt_food_truck).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layout_components_how_to_save).setVisibility(
                        View.GONE);
                findViewById(R.id.txt_food_truck).setVisibility(View.VISIBLE);
            }

            // Load additional data and fill if user information was entered
            JSONArray objectInputAdditionalData = new JSONArray(
                    preferences.getString(
                            "JSON_CONFIG_RESTAURANT_CHECKOUT", ""));
            LogDelivery.d("LOG DELIVERY", "objectInputAdditionalData: "
                    + objectInputAdditionalData.toString());

            // Must run before loadInputAddressInUI below, because it writes the saved document
            // number into the same JSON that the inputs are built from.
            setDefaultDocument(objectInputAdditionalData);

            loadInputAddressInUI(objectInputAdditionalData,
                    (LinearLayout) findViewById(R.id.layout_additional_data),
                    "checkout");

            // Load the previous captured user data
            fillPreviousDataInComponents((LinearLayout) findViewById(R.id.layout_address_build_order_guest));

        } catch (JSONException e) {

            e.printStackTrace();

            Toast.makeText(this,
                    R.string.msg_error_loading_delivery, Toast.LENGTH_SHORT)
                    .show();

            finish();

        }

    }

    /**
     * Writes the session's document number as the "value" under sections.movil.checkout of every
     * entry whose id is "cedula", changing the passed array in place. An empty session document
     * changes nothing; an entry without an id reads as "no" and is skipped; a JSON error in one
     * entry is logged and the loop goes on.
     */
    private void setDefaultDocument(JSONArray objectInputAdditionalData) {
        if (!UserSession.getUserDocument().isEmpty()) {

            for (int i = 0; i < objectInputAdditionalData.length(); i++) {
                try {
                    JSONObject array = objectInputAdditionalData
                            .getJSONObject(i);

                    if (array.optString("id", "no").equals(
                            "cedula")) {
                        JSONObject o = array
                                .getJSONObject("sections")
                                .getJSONObject("movil")
                                .getJSONObject("checkout");

                        o.put("value", UserSession.getUserDocument());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A progress dialog still showing when the activity is destroyed is cancelled here, so it
        // does not stay attached to a window that no longer exists.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow just closes the screen; the item is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each of the five personal fields is checked without stopping at the first empty one, so
     * every empty field gets its error mark in one pass; only emptiness is tested here, and format
     * checks come in mainValidate.
     */
    public boolean personalInfoformIsComplete() {
        boolean resultValidate = true;

        if (((EditText) findViewById(R.id.txt_name)).getText().toString()
                .isEmpty()) {
            setErrorEditText((EditText) findViewById(R.id.txt_name),
                    getString(R.string.msg_type_address_data_continue));
            resultValidate = false;
        }

        if (((EditText) findViewById(R.id.txt_lastname)).getText().toString()
                .isEmpty()) {
            setErrorEditText((EditText) findViewById(R.id.txt_lastname),
                    getString(R.string.msg_type_address_data_continue));
            resultValidate = false;
        }

        if (((EditText) findViewById(R.id.txt_email)).getText().toString()
                .isEmpty()) {
            setErrorEditText((EditText) findViewById(R.id.txt_email),
                    getString(R.string.msg_type_address_data_continue));
            resultValidate = false;
        }

        if (((EditText) findViewById(R.id.txt_password)).getText().toString()
                .isEmpty()) {
            setErrorEditText((EditText) findViewById(R.id.txt_password),
                    getString(R.string.msg_type_address_data_continue));
            resultValidate = false;
        }

        if (((EditText) findViewById(R.id.txt_confirm_password)).getText()
                .toString().isEmpty()) {
            setErrorEditText((EditText) findViewById(R.id.txt_confirm_password),
                    getString(R.string.msg_type_address_data_continue));
            resultValidate = false;
        }

        return resultValidate;
    }

    private String getName() {
        // Joins first and last name with a space, for example "Ana" and "Ruiz" give "Ana Ruiz";
        // two empty fields give a single space.
        return ((EditText) findViewById(R.id.txt_name)).getText() + " "
                + ((EditText) findViewById(R.id.txt_lastname)).getText();
    }

    private String getNewAddressName() {

        // The last spinner position means a custom name typed in txt_addres_name; any other
        // position uses the spinner label. With three entries, position 2 reads the text field.
        return (spinAddressName.getSelectedItemPosition() == spinAddressName
                .getCount() - 1) ? ((EditText) findViewById(R.id.txt_addres_name))
                .getText().toString() : (spinAddressName.getSelectedItem())
                .toString();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedView,
                               int position, long id) {
        // Uses the same last-position rule as getNewAddressName to show and focus the custom name
        // field, or hide it.
        if (position == spinAddressName.getCount() - 1) {
            findViewById(R.id.txt_addres_name).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_addres_name).requestFocus();
        } else {
            findViewById(R.id.txt_addres_name).setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private boolean isValidPassword() {

        boolean isValid;

        // An exact, case-sensitive comparison; on a mismatch the error mark goes on the password
        // field, not on the confirmation. Two empty fields count as equal here, but
        // personalInfoformIsComplete already flags them.
        if ((((EditText) findViewById(R.id.txt_password)).getText().toString()
                .compareTo(((EditText) findViewById(R.id.txt_confirm_password))
                        .getText().toString())) == 0) {
            isValid = true;
        } else {
            isValid = false;

            setErrorEditText((EditText) findViewById(R.id.txt_password),
                    getString(R.string.msg_password_not_match));

        }

        return isValid;

    }

    /**
     * Returns true only when the network is up and every check passes. The required-field checks
     * for address, personal data and payment always run, so all missing fields are marked at once;
     * the character checks and mainValidate run only after those pass.
     */
    public boolean validateBuildAndSendOrderOptimizedGuest() {
        // Resets the inherited IS_FIRST flag before the validation helpers run.
        IS_FIRST = true;

        boolean isValid = true;

        // Validate if internet connection is available
        if (AppStatus.isNetworkAvailable(this)) {

            if (!validateInputFillUI(
                    (LinearLayout) findViewById(R.id.layout_address_build_order_guest),
                    "checkout")) {
                isValid = false;
            }

            if (!personalInfoformIsComplete()) {
                isValid = false;
            }

            if (!validateInputFillUI(
                    (LinearLayout) findViewById(R.id.layout_build_order_guest),
                    "checkout")) {
                isValid = false;
            }

            // Validate that the data entered has coherence
            if (!isValid
                    || !validateInputFillUIChars(
                    (LinearLayout) findViewById(R.id.layout_address_build_order_guest),
                    "checkout")) {
                isValid = false;
            }

            // mainValidate, which may show the terms toast, is reached only when every earlier
            // check and the payment-layout character check passed.
            if (isValid
                    && validateInputFillUIChars(
                    (LinearLayout) findViewById(R.id.layout_build_order_guest),
                    "checkout")) {
                isValid = mainValidate();
            } else {
                isValid = false;
            }

            if (isValid
                    && validateInputFillUIChars(
                    (LinearLayout) findViewById(R.id.layout_build_order_guest),
                    "checkout")) {
                isValid = mainValidate();
            } else {
                isValid = false;
            }

            // The custom address name is checked last, and only when everything else is valid.
            if (!isValid
                    || !validateEditText(
                    (EditText) findViewById(R.id.txt_addres_name),
                    getString(R.string.place_holder_other_address))) {
                isValid = false;
            }

        } else {

            isValid = false;
        }

        return isValid;
    }

    /**
     * Checks payment data against the parent of the order layout and the extras, then the email
     * format, then the password match; each check runs even after an earlier one fails, so all
     * their errors show together.
     */
    private boolean mainValidate() {
        final String LINE = "mainValidate";
        LogDelivery.d("LOG DELIVERY", "iarl " + LINE);
        boolean isValid = true;

        View layoutBuildOrder = findViewById(R.id.layout_build_order_guest);
        ViewGroup rootView = (ViewGroup) layoutBuildOrder.getParent();

        // The payment check needs the extras bundle; it receives null when the activity started
        // without extras.
        if (!validatePay(rootView, bundle)) {
            isValid = false;
        }

        // validate email address
        if (!validateEmail((EditText) findViewById(R.id.txt_email))) {
            isValid = false;
        }

        // validating password
        if (!isValidPassword()) {
            isValid = false;
        }

        // The terms toast appears only when everything else is valid, so it does not cover field
        // errors.
        if (isValid && !termsAccepted) {
            Toast.makeText(this, R.string.msg_must_accept_terms,
                    Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        return isValid;

    }

    /**
     * Called only after validation passed; the progress dialog stays up until a task result, or a
     * build error, dismisses it.
     */
    public void sendOrderFinish() {

        mProgressDialog.setMessage(getString(R.string.msg_doing_atomic_delivery));

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        // Takeout skips the address comparison. For delivery, a typed address that matches the
        // stored search values is sent directly; a different one first goes through a new location
        // and coverage check.
        if (isWithoutDelivery) {
            sameValuesFromSearchWithCheckoutSuccess();
        } else {
            // Validate if is the same address
            if (sameValuesFromSearchWithCheckout((LinearLayout) findViewById(R.id.layout_address_build_order_guest))) {
                sameValuesFromSearchWithCheckoutSuccess();
            } else {
                sameValuesFromSearchWithCheckoutFail();
            }
        }

    }

    /**
     * Builds the receiver, payment, establishment, order, address, user, delivery and coupon
     * objects, stores them in Order and starts AtomicOrderGuestTask. A JSONException anywhere, for
     * example a missing "forma_pago" or bad "ITEMS" JSON, dismisses the progress dialog, clears
     * waitReponse and shows a validation toast.
     */
    private void sameValuesFromSearchWithCheckoutSuccess() {
        ViewGroup layoutBuildOrderOnline;
        LinearLayout layoutPayInUse;
        try {

            // Receiver data comes from the full name, the additional-data fields and the push
            // token; the last argument tells the builder whether this is a takeout order.
            infoUsuario = Util.buildInfoUsuario(getName(),
                    (LinearLayout) findViewById(R.id.layout_additional_data),
                    preferencesPush.getString("PUSH_TOKEN", ""), "",
                    "", null, this.isWithoutDelivery);

            // The visible payment section decides the branch; isShown is true only when the view
            // and all its ancestors are visible.
            if (findViewById(R.id.layout_pay_online).isShown()) {
                layoutBuildOrderOnline = (LinearLayout) findViewById(R.id.layout_build_online_pay);
                layoutPayInUse = (LinearLayout) layoutBuildOrderOnline;

            } else {
                layoutPayInUse = (LinearLayout) findViewById(R.id.layout_pay_home);
            }
            JSONObject infoPagoContent = null;
            JSONObject infoPago = new JSONObject();

            // A reference comparison: only the online layout found above can match, so the else
            // branch covers pay-at-home.
            if (layoutPayInUse == findViewById(R.id.layout_build_online_pay)) {
                infoPagoContent = Util.buildDataToSend(layoutPayInUse,
                        new JSONObject(), false);

                // For online payment, the receiver object is adjusted with the collected card
                // fields before it is sent.
                setAgainInfoUsuarioForPayOnline(
                        infoUsuario.getJSONObject("Recibe"), infoPagoContent);

                // The installment count is the spinner's text item as selected, stored under
                // "numero_cuotas".
                String numDues = (String) ((Spinner) findViewById(R.id.num_cuotas))
                        .getSelectedItem();
                infoPagoContent.put("numero_cuotas", numDues);

                infoPago.put("pago_online", infoPagoContent);

            } else {
                infoPagoContent = Util.buildDataToSend(layoutPayInUse,
                        new JSONObject(), false);

                // For pay-at-home, the chosen "forma_pago" is also copied into the receiver
                // object; getString throws when the field was not collected, which leads to the
                // catch below.
                String forma_pago = infoPagoContent.getString("forma_pago");

                infoPago.put(
                        "pago_casa",
                        Util.buildDataToSend(layoutPayInUse, new JSONObject(),
                                false));

                infoUsuario.getJSONObject("Recibe").put("forma_pago", forma_pago);
            }

            // Extras supply the establishment id, name, delivery fee ("domicilio"), formatted
            // total, items and subtotal; the items are reshaped by prepareItemsToSend and the
            // comment field is added.
            establishment = Util.buildAtomicEstablishment(restaurantID,
                    bundle.getString("nombre_establecimiento"),
                    bundle.getDouble("domicilio"),
                    Util.doubleToMoneyString(
                            bundle.getDouble("total"),
                            objectCurrency),
                    prepareItemsToSend(new JSONArray(bundle
                            .getString("ITEMS"))),
                    ((EditText) findViewById(R.id.txt_comments_new_address))
                            .getText().toString(),
                    bundle.getDouble("subtotal"));

            infoPedido = Util.buildAtomicInfoPedido(establishment,
                    bundle.getDouble("total"),
                    bundle.getDouble("subtotal"),
                    bundle.getInt("ITEMS_COUNT"), "0", Util
                            .doubleToMoneyString(bundle
                                            .getDouble("total"),
                                    objectCurrency));

            // for takeout enviar address vacio
            if (!this.isWithoutDelivery) {
                address = Util
                        .buildAtomicAddress(
                                preferences.getString(
                                        "gps", ""),
                                getNewAddressName(),
                                (LinearLayout) findViewById(R.id.layout_address_build_order_guest));
            } else {
                address = new JSONObject();
            }


            try {
                // The password is encrypted with the RSA public key in the api4.pem asset; any
                // exception, such as a missing asset or a cipher error, leaves the typed text in
                // passEncrypt.
                passEncrypt = ((EditText) findViewById(R.id.txt_password))
                        .getText().toString();
                passEncrypt = Util.encryptStringRSA(passEncrypt,
                        getApplicationContext().getAssets().open("api4.pem"));
                encryptedPass = true;

            } catch (Exception ex) {
                passEncrypt = ((EditText) findViewById(R.id.txt_password))
                        .getText().toString();
            }

            user = Util.buildAtomicUser(getName(),
                    (((EditText) findViewById(R.id.txt_email)).getText())
                            .toString(), passEncrypt,
                    preferences.getString("CITY_ID", ""));

            // The delivery wraps the receiver and order info; the payment block is attached to it
            // afterwards.
            delivery = Util.buildAtomicDelivery(infoUsuario, infoPedido, this);
            delivery.put("info_pago", infoPago);

            // JSONObject coupon
            cupon = new JSONObject();
            // HAVE_COUPON is the inherited flag that updateOrderAddCoupon sets. With a coupon, the
            // code is sent together with the order context (user id, default "0", establishment,
            // city, location); without one, an empty coupon object still goes to Order.
            if (HAVE_COUPON) {
                JSONObject order = new JSONObject();

                cupon.put("codigo", etCoupon.getText().toString());

                order.put("usuario_id", preferences.getString("User", "0"));
                order.put("establecimiento_id", restaurantID);
                order.put("ciudad_id",
                        preferences.getString("CITY_ID", ""));
                order.put("latlong",
                        preferences.getString("gps", ""));

                cupon.put("pedido", order);
                LogDelivery.d("LOG DELIVERY", "c u pon cupon " + cupon);

                delivery.put("cupon", cupon);

            } else {
                LogDelivery.d("LOG DELIVERY: ", address.toString());
                LogDelivery.d("LOG DELIVERY", "no cupon no cupon " + cupon);

            }

            // The parts are kept in the static Order holder as well as in this activity's fields.
            com.mivirel.android.limadelivery.Order.setAddress(address);
            com.mivirel.android.limadelivery.Order
                    .setIsWithoutDelivery(isWithoutDelivery);
            com.mivirel.android.limadelivery.Order.setUser(user);
            // Only the "info_pedido" part of the delivery is kept; getJSONObject throws if the
            // builder left it out, which leads to the catch below.
            com.mivirel.android.limadelivery.Order
                    .setDelivery(delivery.getJSONObject("info_pedido"));
            com.mivirel.android.limadelivery.Order.setCoupon(cupon);
            com.mivirel.android.limadelivery.Order.setInfoPago(infoPago);

            AtomicOrderGuestTask reqExecuteBook = new AtomicOrderGuestTask(
                    this, isWithoutDelivery);
            // The task receives four strings in this order: address, user, delivery and city id.
            reqExecuteBook
                    .execute(address.toString(), user.toString(),
                            delivery.toString(),
                            preferences.getString("CITY_ID", ""));

        } catch (JSONException e) {

            LogDelivery.e("Error in atomic delivery Guest", e.getMessage());

            e.printStackTrace();
            mProgressDialog.dismiss();
            waitReponse = false;
            Toast.makeText(this, R.string.msg_validate_data, Toast.LENGTH_SHORT).show();
        }

    }

    private void sameValuesFromSearchWithCheckoutFail() {
        LogDelivery.d("LOG DELIVERY",
                "different address, running GPS validation again");

        // A typed address that differs from the search values goes through the inherited
        // checkGPSAgain; its outcome comes back through the public location callbacks below.
        checkGPSAgain(findViewById(R.id.layout_address_build_order_guest));
    }

    public void goToMapSearch() {
        Intent intent = new Intent(this, MapForLocationActivity.class);

        // Request code 16 is matched in onActivityResult, which reads the "map_result_search"
        // extra.
        startActivityForResult(intent, 16);
    }

    /**
     * Receives a new location for the typed address and saves it; with isCoupon set, the coupon
     * request runs and the flag is cleared, otherwise a coverage check runs for the restaurant,
     * city and new location.
     */
    public void onResultValidCheckGpsAgain(String locationGPS) {
        LogDelivery.d("LOG DELIVERY", "locationGPS again! " + locationGPS);

        // Change LatLong to new GPS values
        overwriteDataInputAddress(locationGPS);

        if (isCoupon) {
            addcoupon();
            isCoupon = false;
        } else {
            // Validate coverage again with new address GPS values
            GetCoverageRestaurantBasedGPSTask reqCoverageValidation = new GetCoverageRestaurantBasedGPSTask(
                    this);

            reqCoverageValidation.execute(restaurantID,
                    preferences.getString("CITY_ID", ""),
                    locationGPS);
        }

    }

    /**
     * Overwrite lat long and address because they have changed
     */
    private void overwriteDataInputAddress(String locationGPS) {

        try {
            // commit writes synchronously, so the new location and the NEW_ADDRESS flag are stored
            // before the next step reads them; DELIVERY_ADDRESS is cleared because the old text no
            // longer matches the location.
            preferences
                    .edit()
                    .putString("gps", locationGPS)
                    .putString("DELIVERY_ADDRESS", "")
                    .putBoolean("NEW_ADDRESS", true)
                    .commit();

            JSONObject objectValues = new JSONObject();

            // A snapshot of the address inputs becomes the stored search values, so the next
            // comparison in sendOrderFinish is made against what the user typed now.
            objectValues = Util.buildDataToSend(
                    (LinearLayout) findViewById(R.id.layout_address_build_order_guest),
                    objectValues, true);

            preferences
                    .edit()
                    .putString("VALUES_FROM_SEARCH",
                            objectValues.toString()).commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onClickSendOrder() {

        // A second tap while a request is pending is ignored. On success the flag stays set until
        // a task result or an activity result clears it; a failed validation clears it at once.
        if (!waitReponse) {
            waitReponse = true;

            // Proccess the data
            if (validateBuildAndSendOrderOptimizedGuest()) {

                sendOrderFinish();

            } else {

                Toast.makeText(this, R.string.msg_validate_data,
                        Toast.LENGTH_SHORT).show();

                waitReponse = false;

            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.but_login:
                onOpenDialogLogin();
                break;
            case R.id.radioButtonPago1:
                // Radio button 1 selects pay-at-home and radio button 2 selects online payment,
                // matching how loadDataFromServerToUI wires them.
                activatePayHome(findViewById(R.id.layout_build_order_guest));
                break;
            case R.id.radioButtonPago2:
                activatePayOnline(findViewById(R.id.layout_build_order_guest));
                break;

            case R.id.but_card_io:
                onScanPress();
                break;
            case R.id.text_terms_link:
                goToTerms();
                break;

            case R.id.text_policy_data:
                goToPolicy();
                break;

            case R.id.but_send_order:
                onClickSendOrder();
                break;

            default:
                break;

        }

    }

    private void onOpenDialogLogin() {
        // The dialog is kept in the inherited loginDialog field and shown under the tag "login"; a
        // login screen view is then recorded.
        loginDialog = new AccountLoginDialog();
        loginDialog.show(getSupportFragmentManager(), "login");

        Util.gtmScreenViews(this, EnumScreens.login);
    }

    /**
     * Copies id, total and details and renames nombre to name, descripcion to desc and CATEGORY to
     * category; a missing key throws. Each detail extra loses "precio" and has "nombre" renamed to
     * "name", so {"nombre":"Queso","precio":2} becomes {"name":"Queso"}. These changes are made on
     * the input's own details array.
     */
    public JSONArray prepareItemsToSend(JSONArray items) throws JSONException {

        JSONArray result = new JSONArray();

        for (int i = 0; i < items.length(); i++) {

            JSONObject item = new JSONObject();
            item.put("id", items.getJSONObject(i).get("id"));
            item.put("name", items.getJSONObject(i).get("nombre"));
            item.put("desc", items.getJSONObject(i).get("descripcion"));
            item.put("total", items.getJSONObject(i).get("total"));
            item.put("category", items.getJSONObject(i).get("CATEGORY"));

            // Modify details
            JSONArray details = items.getJSONObject(i).getJSONArray("details");

            for (int j = 0; j < details.length(); j++) {

                for (int k = 0; k < details.getJSONObject(j).getJSONArray(
                        "extras").length(); k++) {

                    // Price is dropped first, then the name is read before "nombre" is removed;
                    // reading it after the removal would throw.
                    details.getJSONObject(j).getJSONArray("extras")
                            .getJSONObject(k).remove("precio");
                    String name = details.getJSONObject(j)
                            .getJSONArray("extras").getJSONObject(k)
                            .getString("nombre");
                    details.getJSONObject(j).getJSONArray("extras")
                            .getJSONObject(k).remove("nombre");
                    details.getJSONObject(j).getJSONArray("extras")
                            .getJSONObject(k).put("name", name);

                }

            }
            item.put("details", details);

            result.put(item);
        }

        return result;

    }

    /**
     * Receiver object built from the stored user name and push token; without pedirDocumento,
     * "cedula" is sent as an empty string.
     */
    public JSONObject getRecibeJson(boolean pedirDocumento) throws JSONException {

        JSONObject result = new JSONObject();

        result.put("nombre",
                preferences.getString("nombre", ""));
        result.put("pushToken",
                preferencesPush.getString("PUSH_TOKEN", ""));

        if (pedirDocumento) {
            result.put("cedula", "documento test".toString().trim());
        } else {
            result.put("cedula", "");
        }

        return result;

    }

    @Override
    public void onResultTask(Object object, String webservice, int result) {
        super.onResultTask(object, webservice, result);

        // Routes by web-service name; only the coupon reply dismisses the progress dialog here,
        // because the order handler dismisses it itself.
        if (webservice.compareTo("pedido_atomico") == 0) {
            onResultSuccessAtomicRegister((JSONObject) object, result);
        } else if (webservice.compareTo("validar_cobertura") == 0) {
            onResultCoverageRestaurant((JSONObject) object, result);
        } else if (webservice.compareTo("aplicar_cupon") == 0) {
            updateOrderAddCoupon((JSONObject) object, result);
            mProgressDialog.dismiss();
        }

        // Cleared after any reply, whatever the service name, so the send button works again.
        waitReponse = false;
    }

    private void onResultSuccessAtomicRegister(JSONObject responseOrder,
                                               int result) {

        // 0 means the server refused the order and 1 means success; any other code falls through
        // to the shared dismissal at the end.
        switch (result) {
            // Error
            case 0:

                // google tag manager result error
                Util.gtmRegister(this, false, "email");
                try {

                    // The server's "msg" is shown when present; if showing the dialog throws, a
                    // generic dialog is tried, and if that also throws, a toast is the last
                    // resort.
                    if (responseOrder.has("msg")) {
                        Util.showAlertErrorDialog(this,
                                responseOrder.getString("msg"));
                    } else {
                        Util.showAlertErrorDialog(
                                this,
                                getResources()
                                        .getText(
                                                R.string.text_error_user_create)
                                        .toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        Util.showAlertErrorDialog(
                                this,
                                getResources()
                                        .getText(
                                                R.string.text_error_user_create)
                                        .toString());
                    } catch (Exception e1) {
                        Toast.makeText(this,
                                R.string.text_error_user_create,
                                Toast.LENGTH_LONG).show();
                    }

                }

                break;

            // Success
            case 1:

                Util.gtmRegister(this, true, "email");
                try {

                    // The created user sits in "crear_usuario.User"; a null "documento" is stored
                    // as an empty string. getString throws if id, nombre, email or celular is
                    // missing, and the catch then only logs, with no navigation.
                    JSONObject crearUsuarioResult = responseOrder
                            .getJSONObject("crear_usuario");

                    String document = "";
                    if (!crearUsuarioResult.getJSONObject("User")
                            .isNull("documento")) {
                        document = crearUsuarioResult.getJSONObject("User")
                                .getString("documento");
                    }

                    // The guest becomes a signed-in user: ids, profile fields and the
                    // authorization token are saved, IS_GUEST is cleared and the forced-login
                    // counters are set, all in one commit.
                    preferences
                            .edit()
                            .putString("User",
                                    crearUsuarioResult.getJSONObject("User")
                                            .getString("id"))
                            .putString("nombre",
                                    crearUsuarioResult.getJSONObject("User")
                                            .getString("nombre"))
                            .putBoolean("IS_GUEST", false)
                            .putString("authorization_token", crearUsuarioResult.optString("authorization_token"))
                            .putString("documento", document)
                            .putString(
                                    "email",
                                    crearUsuarioResult.getJSONObject("User")
                                            .getString("email"))
                            .putString(
                                    "celular",
                                    crearUsuarioResult.getJSONObject("User")
                                            .getString("celular"))
                            .putBoolean("ALREADY_FORCED_LOGOUT", true)
                            .putInt("COUNT_SHOW_FORCED_LOGIN", 3).commit();

                    // The session mirrors the stored values; here email and phone use optString,
                    // so their absence does not throw at this point.
                    UserSession.setUserId(crearUsuarioResult
                            .getJSONObject("User").getString("id"));
                    UserSession.setUserName(crearUsuarioResult.getJSONObject(
                            "User").getString("nombre"));
                    UserSession.setUserDocument(document);
                    UserSession.setUserEmail(crearUsuarioResult.getJSONObject(
                            "User").optString("email", ""));
                    UserSession.setUserPhone(crearUsuarioResult.getJSONObject(
                            "User").optString("celular", ""));

                    // The follow-up screen gets the server response plus every payload part built
                    // for the order, so it can show and track the order without rebuilding it.
                    Intent intent = new Intent(this, PostOrderActivity.class);

                    intent.putExtra("ORDER", responseOrder.toString());
                    intent.putExtra("from_guest", true);// Make sure to set the
                    // from guest to true
                    intent.putExtra(
                            "money_spent",
                            String.valueOf(bundle
                                    .getDouble("total")));
                    intent.putExtra("pedido_id",
                            responseOrder.optString("pedido_id"));
                    intent.putExtra("categorias",
                            bundle.getString("categorias", "no category"));
                    intent.putExtra("address_user", preferences.getString(
                            "PLAIN_ADDRESS", ""));

                    intent.putExtra("infoUsuario", infoUsuario.toString());
                    intent.putExtra("datosPedido", infoPedido.toString());

                    intent.putExtra("establishment", establishment.toString());
                    intent.putExtra("datosPaddressedido", address.toString());
                    intent.putExtra("user", user.toString());
                    intent.putExtra("delivery", delivery.toString());

                    // finish does not end this method, so the preference writes below still run
                    // after the next screen was started.
                    startActivity(intent);
                    setResult(RESULT_OK);
                    finish();

                    // Remembers the location and city used for this order, the password as it was
                    // sent with its encryption flag, and asks for a survey.
                    preferences
                            .edit()
                            .putString("LATEST_GPS_USED",
                                    preferences.getString(
                                            "gps", ""))
                            .putString(
                                    "LATEST_CITY_ID_USED",
                                    preferences.getString(
                                            "CITY_ID", ""))
                            .putString("PASS_ENCRYPT", passEncrypt)
                            .putBoolean("PASS_IS_ENCRYPT", encryptedPass)
                            .putBoolean("SHOW_SURVEY", true).commit();

                } catch (JSONException e) {
                    LogDelivery.d("LOG DELIVERY",
                            "Error saving in preferences from AtomicRegister");
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }

        if (mProgressDialog != null) {

            mProgressDialog.dismiss();

        }
        waitReponse = false;
    }

    /**
     * Reads geometry.location from a map search result into "lat,lng", for example lat -12.05 and
     * lng -77.04 give "-12.05,-77.04", saves it as the address location and runs a coverage check.
     * Unlike onResultValidCheckGpsAgain, this path never sends a coupon request.
     */
    private void onResultCheckAgainGPSFromMap(JSONObject object) {

        try {

            JSONObject objectGeo = object.getJSONObject("geometry")
                    .getJSONObject("location");

            latLong = objectGeo.getString("lat") + ","
                    + objectGeo.getString("lng");

            overwriteDataInputAddress(latLong);

            GetCoverageRestaurantBasedGPSTask reqCoverageValidation = new GetCoverageRestaurantBasedGPSTask(
                    this);

            reqCoverageValidation.execute(restaurantID,
                    preferences.getString("CITY_ID", ""),
                    latLong);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the terms checkbox is handled; termsAccepted follows its checked state.
        switch (buttonView.getId()) {

            case R.id.check_box_terms:
                if (isChecked) {
                    termsAccepted = true;
                } else {
                    termsAccepted = false;
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The fade-in animation does not change visibility, so the scroll view, hidden in
        // onCreate, is made visible when the fade-in ends so it stays shown.
        if (animation == this.animContentFadeIn) {
            findViewById(R.id.scroll_all_data_guest).setVisibility(View.VISIBLE);
        } else if (animation == this.animLoadingFadeOut) {

            // The form is built while the content is still hidden; the progress view is then
            // removed and the fade-in starts.
            loadDataFromServerToUI();
            findViewById(R.id.progress_guest_checkout).setVisibility(View.GONE);
            findViewById(R.id.scroll_all_data_guest).startAnimation(
                    animContentFadeIn);

            ((ScrollView) findViewById(R.id.scroll_all_data_guest))
                    .post(new Runnable() {

                        @Override
                        public void run() {
                            ((ScrollView) findViewById(R.id.scroll_all_data_guest))
                                    .fullScroll(ScrollView.FOCUS_UP);
                        }
                    });
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared for any returning screen, which also unlocks the send button after the map or
        // the card scanner.
        waitReponse = false;

        // The card scanner result is handled for any result code; scanCardIo handles a missing
        // scan result as a cancel. Other requests count only with RESULT_OK.
        if (requestCode == 1126) {
            scanCardIo(data);
        } else if (resultCode == RESULT_OK) {

            try {

                switch (requestCode) {

                    // Search again map
                    case 16:
                        // The map screen returns its place as a JSON string; a parse failure is
                        // only logged.
                        onResultCheckAgainGPSFromMap(new JSONObject(
                                data.getStringExtra("map_result_search")));
                        break;

                    default:
                        break;
                }

            } catch (JSONException e) {

                e.printStackTrace();

            }

        }

    }

    // -----------------------------------------------------------------
    // -----------------------------------------------------------------
    // EVENTOS DE DIALOGO...
    // -----------------------------------------------------------------
    // -----------------------------------------------------------------

    @Override
    public void onClickOkButton(String tag) {
    }

    @Override
    public void onClickCancelButton(String tag) {
    }

    @Override
    public void onClickNeutralButton(String tag) {
    }

    // -----------------------------------------------------------------
    // -----------------------------------------------------------------
    // COUPON...
    // -----------------------------------------------------------------
    // -----------------------------------------------------------------

    private void addcoupon() {

        // Builds the same order info as the checkout payload, in local variables that shadow the
        // fields, so the stored order parts stay untouched. The coupon request gets the code, user
        // id (default "0"), the "establecimiento_id" extra, city, location, the order info and an
        // empty last argument.
        try {
            JSONObject establishment = Util.buildAtomicEstablishment(
                    restaurantID,
                    bundle.getString("nombre_establecimiento"),
                    bundle.getDouble("domicilio"),
                    Util.doubleToMoneyString(
                            bundle.getDouble("total"),
                            objectCurrency),
                    prepareItemsToSend(new JSONArray(bundle
                            .getString("ITEMS"))),
                    ((EditText) findViewById(R.id.txt_comments_new_address))
                            .getText().toString(),
                    bundle.getDouble("subtotal"));

            JSONObject infoPedido = Util.buildAtomicInfoPedido(establishment,
                    bundle.getDouble("total"),
                    bundle.getDouble("subtotal"),
                    bundle.getInt("ITEMS_COUNT"), "0", Util
                            .doubleToMoneyString(bundle
                                            .getDouble("total"),
                                    objectCurrency));

            AddCouponTask reqCoupon = new AddCouponTask(this, null);
            reqCoupon.execute(etCoupon.getText().toString(),
                    preferences.getString("User", "0"),
                    bundle.getString("establecimiento_id"),
                    preferences.getString("CITY_ID", ""),
                    preferences.getString("gps", ""),
                    infoPedido.toString(), "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the coupon. With one applied, removal happens only on this screen: totals, labels,
     * button, product list and messages go back to the no-coupon state. Without one, the address
     * must be complete; then isCoupon is set and the location check runs, and its callback sends
     * the coupon request.
     */
    private void doOrderAddCoupon() {

        if (HAVE_COUPON) {
            HAVE_COUPON = false;
            btnCoupon.setText(getString(R.string.btn_add_coupon));
            btnCoupon.setBackgroundResource(R.drawable.selector_but_new_green);
            // A coupon without discount never filled the subtotal, so the total stays as it is.
            if (labSubTotalOrder.length() > 0) {
                // For example, a subtotal of 30 with a total of 25 after discount puts 30 back as
                // the total, both on screen and in the session.
                labTotalOrder.setText(labSubTotalOrder.getText().toString());
                UserSession.setCurrentTotal(labSubTotalOrder.getText() + "");
            }
            labSubTotalOrder.setText("");
            labDiscount.setText("");

            lSubtotal.setVisibility(View.GONE);
            lDiscount.setVisibility(View.GONE);

            // The field is editable again, so a different code can be entered.
            etCoupon.setEnabled(true);
            delProductsCoupon();
            findViewById(R.id.coupon_ok).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.response_coupon))
                    .setText("se ha eliminado el cupon");

            Toast.makeText(this, "se ha eliminado el cupon", Toast.LENGTH_LONG)
                    .show();
        } else {

            if (validateInputFillUI(
                    (LinearLayout) findViewById(R.id.layout_address_build_order_guest),
                    "checkout")) {

                isCoupon = true;
                checkGPSAgain(findViewById(R.id.layout_address_build_order_guest));
            } else {
                Toast.makeText(this,
                        "Es necesario agregar la direccion" + "",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs after the inherited handling of a form button. Every JSON object bound to the form is
     * looked up by tag as an EditText in parent; a non-empty field makes the clicked button and
     * that field the coupon pair and toggles the coupon, and an empty one shows a short toast,
     * since duration 0 is LENGTH_SHORT.
     */
    @Override
    public void setEventButton(View v,
                               HashMap<String, ArrayList<JSONObject>> mapObjectBoundToUIList,
                               ViewGroup parent) {
        super.setEventButton(v, mapObjectBoundToUIList, parent);

        LogDelivery.d("LOG DELIVERY", "View " + v.getTag().toString());
        Collection<ArrayList<JSONObject>> values = mapObjectBoundToUIList
                .values();
        for (ArrayList<JSONObject> array : values) {

            for (JSONObject object : array) {

                if (!((EditText) parent.findViewWithTag(object)).getText()
                        .toString().isEmpty()) {
                    btnCoupon = (Button) v;
                    etCoupon = (EditText) parent.findViewWithTag(object);
                    doOrderAddCoupon();
                } else {
                    Toast.makeText(this, "completa el campo del cupon ", 0)
                            .show();
                }
            }
        }
    }

    private void addProductsCoupon(JSONArray dataProduct)
            throws JSONException, ParseException {

        // Shows the coupon product block and adds one row per product with its name and its
        // formatted value; rows are appended, and only delProductsCoupon clears them.
        LinearLayout ll = ((LinearLayout) findViewById(R.id.products_coupon));
        ll.setVisibility(View.VISIBLE);

        TextView tvtp = ((TextView) findViewById(R.id.title_product_coupon));
        tvtp.setVisibility(View.VISIBLE);

        LinearLayout listPr = (LinearLayout) findViewById(R.id.list_products_coupon);
        for (int i = 0; i < dataProduct.length(); i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.product_coupon_row, null);
            ((TextView) view.findViewById(R.id.lab_product_name_coupon))
                    .setText(dataProduct.getJSONObject(i).getString("nombre"));
            ((TextView) view.findViewById(R.id.lab_product_value_coupon))
                    .setText(Util.doubleToMoneyString(dataProduct
                            .getJSONObject(i).getString("valor"), objectCurrency));
            listPr.addView(view);
        }

    }

    private void delProductsCoupon() {
        // Hides the coupon product block and removes every row, so a later coupon starts with an
        // empty list.
        LinearLayout ll = ((LinearLayout) findViewById(R.id.products_coupon));
        ll.setVisibility(View.GONE);

        TextView tvtp = ((TextView) findViewById(R.id.title_product_coupon));
        tvtp.setVisibility(View.GONE);

        LinearLayout listPr = (LinearLayout) findViewById(R.id.list_products_coupon);
        listPr.removeAllViews();
    }

    private void updateOrderAddCoupon(JSONObject response, int result) {

        // 1 means the coupon was accepted. HAVE_COUPON is set even when the discount is "0" or
        // missing; then the totals stay as they are and only the button and messages change.
        if (result == 1) {

            HAVE_COUPON = true;

            try {
                JSONObject data = response.getJSONObject("data");

                // With a discount, the total shows "new_value", the subtotal "old_value" and the
                // discount with a leading minus; the session total becomes the new value, so
                // removing the coupon later can restore the subtotal.
                if (!data.optString("discount", "0")
                        .equalsIgnoreCase("0")) {
                    lSubtotal.setVisibility(View.VISIBLE);
                    lDiscount.setVisibility(View.VISIBLE);

                    labTotalOrder.setText(Util.doubleToMoneyString(
                            data.optString("new_value"), objectCurrency));
                    UserSession
                            .setCurrentTotal(data.optString("new_value") + "");
                    labSubTotalOrder.setText(Util.doubleToMoneyString(
                            data.optString("old_value"), objectCurrency));
                    labDiscount.setText(" - " + Util.doubleToMoneyString(
                            data.optString("discount"), objectCurrency));

                }

                // The button turns into a red delete button and the code field is locked, so the
                // next press of this button removes the coupon.
                btnCoupon.setText(getString(R.string.btn_delete_coupon));
                btnCoupon.setBackgroundColor(getResources().getColor(R.color.red));
                etCoupon.setEnabled(false);
                findViewById(R.id.coupon_ok).setVisibility(View.VISIBLE);

                if (data.has("productos")
                        && data.getJSONArray("productos").length() > 0) {
                    addProductsCoupon(data.getJSONArray("productos"));
                }
                ((TextView) findViewById(R.id.response_coupon))
                        .setText(getString(R.string.msg_add_coupon_success));
                Toast.makeText(this,
                        getString(R.string.msg_add_coupon_success),
                        Toast.LENGTH_LONG).show();
                // GTM
                String[] latlong = preferences
                        .getString("gps", "").split(",");

                // The city is looked up by country id in the application's city map, then by the
                // city id parsed as an integer; an empty id throws NumberFormatException.
                String nameCity = ((ClickDeliveryAplication) getApplicationContext())
                        .getHashCities().get(preferences.getString(
                        "COUNTRY_ID", ""))
                        .get(Integer
                                .valueOf(preferences.getString(
                                        "CITY_ID", "")))
                        .getString("nombre");
                String nameCountry = ((ClickDeliveryAplication) getApplicationContext())
                        .getListCountries().get(
                                Integer.valueOf(preferences.getString(
                                        "COUNTRY_ID", ""))).getString("nombre");

                JSONObject objectConfig = new JSONObject(preferences.getString(
                        "JSON_INIT_CONFIG_CITY", ""));
                String currency = objectConfig.getJSONObject("Currency")
                        .optString("code", "");

                // The redeem event carries location, city, country, shop, currency code, the total
                // label's text and the coupon code, with an empty coupon value.
                Map<String, Object> dataCoupon = DataLayer
                        .mapOf("locationAddress",
                                getIntent().getExtras().getString(
                                        "address", ""),
                                "locationLat", (latlong[0] != null ? latlong[0]
                                        : ""), "locationLon",
                                (latlong[1] != null ? latlong[1] : ""),
                                "locationCity", nameCity, "locationCountry",

                                nameCountry, "shopId",
                                bundle.getString("establecimiento_id"),
                                "currencyCode", currency, "cartValue",
                                labTotalOrder.getText(), "coupon",
                                etCoupon.getText().toString(), "couponValue",
                                ""

                        );
                Util.gtmRedeemCoupon(this, dataCoupon, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // On refusal, every coupon display is reset and the server's "message" is shown on
            // screen and in a toast.
            HAVE_COUPON = false;
            labSubTotalOrder.setText("");
            labDiscount.setText("");

            lSubtotal.setVisibility(View.GONE);
            lDiscount.setVisibility(View.GONE);

            etCoupon.setEnabled(true);
            btnCoupon.setText(getString(R.string.btn_add_coupon));
            btnCoupon
                    .setBackgroundResource(R.drawable.selector_but_new_green);
            delProductsCoupon();
            findViewById(R.id.coupon_ok).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.response_coupon)).setText(response
                    .optString("message"));
            Toast.makeText(
                    this,
                    "No se ha podido agregar cupon. "
                            + response.optString("message"), Toast.LENGTH_LONG)
                    .show();
            // GTM
            try {
                // Same event data as the success branch, with a fixed address placeholder and the
                // failure flag; an exception here is swallowed without logging.
                String[] latlong = preferences
                        .getString("gps", "").split(",");
                String nameCity = ((ClickDeliveryAplication) getApplicationContext())
                        .getHashCities().get(preferences.getString(
                        "COUNTRY_ID", ""))
                        .get(Integer.valueOf(preferences.getString("CITY_ID",
                                "")))
                        .getString("nombre");
                String nameCountry = ((ClickDeliveryAplication) getApplicationContext())
                        .getListCountries().get(
                                Integer.valueOf(preferences.getString(
                                        "COUNTRY_ID", ""))).getString("nombre");
                JSONObject objectConfig = new JSONObject(preferences.getString(
                        "JSON_INIT_CONFIG_CITY", ""));
                String currency = objectConfig.getJSONObject("Currency")
                        .optString("code", "");

                Map<String, Object> dataCoupon = DataLayer
                        .mapOf("locationAddress", "<locationAddress>",
                                "locationLat", (latlong[0] != null ? latlong[0]
                                        : ""), "locationLon",
                                (latlong[1] != null ? latlong[1] : ""),
                                "locationCity", nameCity, "locationCountry",

                                nameCountry, "shopId",
                                bundle.getString("establecimiento_id"),
                                "currencyCode", currency, "cartValue",
                                labTotalOrder.getText(), "coupon",
                                etCoupon.getText().toString(), "couponValue",
                                ""

                        );
                Util.gtmRedeemCoupon(this, dataCoupon, false);
            } catch (Exception e) {
            }
        }
    }

    // -----------------------------------------------------------------
    // -----------------------------------------------------------------
    // CARD IO...
    // -----------------------------------------------------------------
    // -----------------------------------------------------------------

    private void scanCardIo(Intent data) {

        String resultDisplayStr = "";
        if ((data != null)
                && (data.hasExtra("io.card.payment.scanResult"))) {
            CreditCard scanResult = data
                    .getParcelableExtra("io.card.payment.scanResult");

            // Never log a raw card number. Avoid displaying it, but if
            // necessary use getFormattedCardNumber()
            resultDisplayStr = "Card Number: " + scanResult.getRedactedCardNumber()
                    + "\n";
            addValueCard(findViewById(R.id.layout_build_online_pay),
                    scanResult.cardNumber);

            // The expiry month is 1-based and Calendar's is 0-based, so it is shifted down by one;
            // formatting then gives "MM/yyyy", for example month 7 becomes "07/" followed by the
            // four-digit year. An invalid expiry clears the field.
            if (scanResult.isExpiryValid()) {
                resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth
                        + "/" + scanResult.expiryYear + "\n";

                int year = scanResult.expiryYear;
                int month = scanResult.expiryMonth;

                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month - 1, 1);

                java.util.Date d = new Date();
                d.setYear(year);

                // Android's DateFormat.format is static; here it is called through an instance and
                // appended to an empty string to make a String from the returned CharSequence.
                DateFormat dateFormat = new DateFormat();
                String dateEnd = dateFormat.format("MM/yyyy", calendar) + "";
                addExpirationDateCard(
                        findViewById(R.id.layout_build_online_pay), dateEnd);

            } else {
                addExpirationDateCard(
                        findViewById(R.id.layout_build_online_pay), "");
            }

            // Only the length of the CVV reaches the log text.
            if (scanResult.cvv != null) {
                // Never log or display a CVV
                resultDisplayStr += "CVV has " + scanResult.cvv.length()
                        + " digits.\n";

            }

            if (scanResult.postalCode != null) {
                resultDisplayStr += "Postal Code: " + scanResult.postalCode
                        + "\n";
            }
        } else {
            // No data or no scan-result extra counts as a cancelled scan, and the user sees a
            // toast.
            resultDisplayStr = "Scan was canceled.";
            Toast.makeText(this, resultDisplayStr, Toast.LENGTH_LONG).show();
        }

        LogDelivery.d("IARL", resultDisplayStr);
    }

    /**
     * Sends a "checkout.loaded" event with location, city, country, shop, currency and cart total.
     * Any failure is caught and logged, so the event is simply not sent: an empty stored location,
     * an empty or unknown city or country id, a missing "Currency" or missing extras all end here.
     */
    private void gtmCheckout(double total) {

        try {

            // A location stored as "lat,lng" splits into two parts; an empty value splits into one
            // part, and reading the second part throws inside the try.
            String[] latlongArray = preferences.getString(
                    "gps", "").split(",");

            String nameCountry = ((ClickDeliveryAplication) getApplicationContext())
                    .getListCountries().get(
                            Integer.valueOf(preferences.getString(
                                    "COUNTRY_ID", "")))
                    .getString("nombre");

            String nameCity = ((ClickDeliveryAplication) getApplicationContext())
                    .getHashCities().get(preferences.getString(
                    "COUNTRY_ID", ""))
                    .get(Integer.valueOf(preferences.getString(
                            "CITY_ID", "")))
                    .getString("nombre");

            JSONObject objectConfig = new JSONObject(preferences.getString(
                    "JSON_INIT_CONFIG_CITY", ""));
            String currency = objectConfig.getJSONObject("Currency").optString(
                    "code", "");

            // getIntent().getExtras() is null when the activity started without extras, which also
            // ends in the catch; onCreate calls this method only when extras exist.
            Map<String, Object> data = DataLayer.mapOf("locationAddress",
                    getIntent().getExtras().getString(
                            "address", ""), "locationLat",
                    (latlongArray[0] != null ? latlongArray[0] : ""),
                    "locationLon", (latlongArray[1] != null ? latlongArray[1]
                            : ""), "locationCity", nameCity, "locationCountry",
                    nameCountry, "shopId", restaurantID, "currencyCode",
                    currency, "cartValue", total);
            Util.gtmSendEvent(this, "checkout.loaded", data);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
