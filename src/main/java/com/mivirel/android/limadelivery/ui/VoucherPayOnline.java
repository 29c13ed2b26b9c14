/*
 * Shows a payment voucher to the user inside a WebView. onCreate picks one of two loaders: by
 * default it renders the HTML passed in the intent extra "comprobante_pago"; with the test flag
 * set, it instead loads the voucher page for the extra "uuid" from the payments path on the city's
 * domain. Both loaders set the same layout, show the inherited progress dialog and keep the
 * WebView hidden. Both also register a WebChromeClient that reveals the view and dismisses the
 * dialog once progress first reaches 100. The screen view is reported to analytics after either
 * loader has run.
 */
package com.mivirel.android.limadelivery.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherPayOnline extends MultisActivity {

    /**
     * Set by whichever loader runs; the progress callbacks reveal this same view.
     */
    private WebView mWebView;
    /**
     * Built only by the URL loader; it stays empty when the HTML loader runs.
     */
    public String url = "";

    /**
     * Limits the reveal-and-dismiss step to one run per load, since progress can report 100 more
     * than once; each loader resets it before loading.
     */
    private boolean jsFinished = false;

    /**
     * Selects the URL loader when true; it starts false and nothing here changes it.
     */
    private boolean test = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(test) {
            loadVoucherInWebView();
        } else {
            loadVoucherHtmlInWebView();
        }
        Util.gtmScreenViews(VoucherPayOnline.this, EnumScreens.voucher_pay_online);
    }

    /**
     * Cargar el comprobante desde la URL de pagos
     */
    private void loadVoucherInWebView() {

        // Agregar el layout que muestra el comprobante
        setContentView(R.layout.activity_test);

        // Establecer el titulo de la actividad
        setTitle("");

        // Needs extras on the starting intent: getExtras() returns null when there are none, and
        // this call then throws.
        String uuid = getIntent().getExtras().getString("uuid");

        // Mostrar loading al cliente
        try {
            // mProgressDialog comes from MultisActivity; any failure in showing it is swallowed so
            // the page still loads.
            mProgressDialog.setMessage(getString(R.string.msg_loading));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
        }
        jsFinished = false;

        mWebView = (WebView) findViewById(R.id.web_view_voucher);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Kept hidden until the load completes, so only the loading dialog is seen in the
        // meantime.
        mWebView.setVisibility(View.GONE);

        List<NameValuePair> parametros = new ArrayList<NameValuePair>();
        parametros.add(new BasicNameValuePair("movil", "1"));
        // With its single pair this yields the query string "movil=1".
        String paramString = URLEncodedUtils.format(parametros, "UTF-8");

        try {
            // The domain comes from the JSON stored under "JSON_INIT_CONFIG_CITY"; optString
            // yields an empty domain when the key is absent. If the preference is missing or
            // empty, the parse throws and url keeps its earlier value, which is empty on first
            // use.
            url = "https://" + new JSONObject(preferences.getString("JSON_INIT_CONFIG_CITY", "")).optString("domain") + "/pagos/ver/" + uuid + "?" + paramString;
            LogDelivery.d("iarl", "pago pago " + url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogDelivery.d("LOG DELIVERY", "voucher activity newProgress " + newProgress);
                if (newProgress == 0) {
                    LogDelivery.d("LOG DELIVERY", "voucher activity page 0!!! " + System.currentTimeMillis());
                }
                // Acts on the first 100 of this load only; later 100s are ignored until a loader
                // resets jsFinished.
                if (newProgress == 100 && !jsFinished) {
                    LogDelivery.d("LOG DELIVERY", "voucher activity page loaded!!! " + System.currentTimeMillis());
                    LogDelivery.d("LOG DELIVERY", "voucher activity finish");
                    jsFinished = true;
                    // The view is revealed only together with dismissing the dialog.
                    if (mProgressDialog != null) {
                        mWebView.setVisibility(View.VISIBLE);
                        mProgressDialog.dismiss();
                    }
                }
            }
        });

        mWebView.loadUrl(url);
    }

    /**
     * Crear la vista que carga el html devuelto
     */
    private void loadVoucherHtmlInWebView() {

        // Agregar el layout que muestra el comprobante
        setContentView(R.layout.activity_test);

        // Establecer el titulo de la actividad
        setTitle("");

        // The HTML to render; the same extras requirement as for the uuid lookup applies.
        String comprobante = getIntent().getExtras().getString("comprobante_pago");

        // Mostrar loading al cliente
        try {
            mProgressDialog.setMessage(getString(R.string.msg_loading));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        } catch (Exception e) {
        }
        jsFinished = false;

        mWebView = (WebView) findViewById(R.id.web_view_voucher);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        mWebView.setVisibility(View.GONE);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogDelivery.d("LOG DELIVERY", "voucher activity newProgress " + newProgress);
                if (newProgress == 0) {
                    LogDelivery.d("LOG DELIVERY", "voucher activity page 0!!! " + System.currentTimeMillis());
                }
                if (newProgress == 100 && !jsFinished) {
                    LogDelivery.d("LOG DELIVERY", "voucher activity page loaded!!! " + System.currentTimeMillis());
                    LogDelivery.d("LOG DELIVERY", "voucher activity finish");
                    jsFinished = true;
                    if (mProgressDialog != null) {
                        mWebView.setVisibility(View.VISIBLE);
                        mProgressDialog.dismiss();
                    }
                }
            }
        });

        // Given with a base URL, the HTML is taken as it is: "#" and "%" need no escaping.
        mWebView.loadDataWithBaseURL(null, comprobante, "text/html", "UTF-8", null);
    }

}
