/*
 * Shows one order passed as a JSON string in the "order" extra, and sets views by its "estado_id":
 * "2" shows a confirmed state with a delay cut from the status text, "4" shows a rejection with
 * its reason, and "1" or "5" show a waiting message. When the order has a non-null
 * "comprobante_pago", a voucher row with a card-brand icon appears, and tapping it opens
 * VoucherPayOnline. The contact button opens ContactUsDialog filled from the same JSON. The
 * dialog's option callback comes back here to start a chat or a mail. The parsed message field is
 * shared by onCreate and every click handler that reads order values.
 */
package com.mivirel.android.limadelivery.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.ui.fragment.dialog.ContactUsDialog;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends MultisActivity implements View.OnClickListener,
        ContactUsDialog.ContactUsDialogListener {

    /**
     * Parsed order JSON, set only in onCreate when the intent has extras; the contact dialog,
     * voucher click and chat all read their values from it.
     */
    private JSONObject message;
    private TextView labDelay;
    private TextView labEstablecimiento;
    private TextView labLlegara;
    private TextView labRazon;
    private ActionBar actionBar;
    private ContactUsDialog contactUs;
    private TextView labResult;
    private TextView labRazonRechazo;
    private TextView textResult;
    private View lPayOnlineVoucher;
    private TextView tvPayOnlineVoucher;
    private TextView tvPayOnlineVoucher2;
    private ImageView ivPayOnlineVoucher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_details);
        actionBar = getActivityActionBar();

        labResult = (TextView) findViewById(R.id.lab_result);
        labDelay = (TextView) findViewById(R.id.lab_delay);
        labEstablecimiento = (TextView) findViewById(R.id.lab_establecimiento);
        labLlegara = (TextView) findViewById(R.id.lab_llegara);
        labRazon = (TextView) findViewById(R.id.lab_razon);
        labRazonRechazo = (TextView) findViewById(R.id.lab_razon_rechazo);
        lPayOnlineVoucher = findViewById(R.id.layout_pay_online_voucher);
        tvPayOnlineVoucher = (TextView) findViewById(R.id.msg_pay_online_voucher1);
        ivPayOnlineVoucher = (ImageView) findViewById(R.id.lab_order_card);
        tvPayOnlineVoucher2 = (TextView) findViewById(R.id.msg_pay_online_voucher2);
        textResult = (TextView) findViewById(R.id.txt_result);
        findViewById(R.id.but_contact_us).setOnClickListener(this);


        if (getIntent().getExtras() != null) {

            try {
                // A malformed string throws JSONException, caught at the end, which leaves every
                // view not yet touched in its layout state.
                message = new JSONObject(getIntent().getExtras().getString("order"));

                // getString throws when "estado" is missing, so a missing key skips every later
                // step, including the voucher row.
                String result = message.getString("estado");
                labResult.setText(result);

                // Confirmed order: the raw status is hidden and only its tail from the first digit
                // is shown as the delay, e.g. "Arrives in 30 min" has its first digit at index 11,
                // giving "30 min".
                if (message.getString("estado_id").trim().equals("2")) {
                    labResult.setVisibility(View.GONE);
                    labDelay.setText(getDelayString(result));
                    ((TextView)findViewById(R.id.txt_result)).setText(R.string.msg_order_confirmed);
                    ((TextView)findViewById(R.id.txt_result)).setTextColor(getApplication().getResources().getColor(R.color.light_green));
                    labEstablecimiento.setText(message.getString("establecimiento_nombre"));
                    labRazon.setVisibility(View.GONE);
                    labRazonRechazo.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.img_confirm_reject)).setImageResource(R.drawable.confirmado);

                }


                // The three status checks are separate ifs, but they test different values, so at
                // most one runs; any other estado_id leaves the layout's default visibility and
                // texts.
                if (message.getString("estado_id").trim().equals("4")) {
                    ((ImageView) findViewById(R.id.img_confirm_reject)).setImageResource(R.drawable.rechazado);
                    ((TextView)findViewById(R.id.txt_result)).setText(R.string.msg_order_reject);
                    ((TextView)findViewById(R.id.txt_result)).setTextColor(getApplication().getResources().getColor(R.color.red));
                    labDelay.setVisibility(View.GONE);
                    labEstablecimiento.setText(message.getString("establecimiento_nombre"));
                    labResult.setVisibility(View.GONE);
                    labLlegara.setVisibility(View.GONE);
                    // The rejection reason comes from "msg" and throws JSONException when that key
                    // is absent.
                    labRazonRechazo.setText(message.getString("msg"));
                }

                // Waiting orders reuse labResult for the waiting text, replacing the status text
                // set above, and hide every other detail view.
                if (message.getString("estado_id").trim().equals("1") || message.getString("estado_id").trim().equals("5")) { // ESPERANDO
                    findViewById(R.id.img_confirm_reject).setVisibility(View.GONE);
                    labResult.setText(R.string.msg_order_wait);
                    labDelay.setVisibility(View.GONE);
                    labEstablecimiento.setVisibility(View.GONE);
                    labRazon.setVisibility(View.GONE);
                    labRazonRechazo.setVisibility(View.GONE);
                    labLlegara.setVisibility(View.GONE);
                }


                // Both checks are needed because a key holding JSON null passes has() but carries
                // no voucher.
                if (message.has("comprobante_pago") && !message.isNull("comprobante_pago")) {

                    // Comprobante De pago
                    lPayOnlineVoucher.setVisibility(View.VISIBLE);
                    lPayOnlineVoucher.setOnClickListener(this);
                    // optString yields an empty string when "marca" is missing, which matches no
                    // brand and falls to the else branch.
                    String marcaTarjeta = message.optString("marca");

                    // Formats the text with an empty brand; only the unknown-brand branch below
                    // puts the brand name into it.
                    tvPayOnlineVoucher.setText(getString(R.string.msg_pay_online_voucher1, ""));
                    tvPayOnlineVoucher2.setText(getString(R.string.msg_pay_online_voucher2, message.optString("alias")));

                    int resImage = R.drawable.tarjeta_icon;
                    // compareToIgnoreCase returns 0 on a case-insensitive match, so "visa", "Visa"
                    // and "VISA" all pick the visa icon.
                    if (marcaTarjeta.compareToIgnoreCase("VISA") == 0) {
                        resImage = R.drawable.visa;
                    } else if (marcaTarjeta.compareToIgnoreCase("MASTERCARD") == 0) {
                        resImage = R.drawable.mastercard;
                    } else if (marcaTarjeta.compareToIgnoreCase("DINERS") == 0) {
                        resImage = R.drawable.diners;
                    } else if (marcaTarjeta.compareToIgnoreCase("AMEX") == 0) {
                        resImage = R.drawable.american;
                    } else {
                        // For an unknown brand the icon is hidden and the brand name is shown in
                        // the text instead, e.g. "Discover".
                        ivPayOnlineVoucher.setVisibility(View.GONE);
                        tvPayOnlineVoucher.setText(getString(R.string.msg_pay_online_voucher1, marcaTarjeta));

                    }
                    // Still runs for an unknown brand, putting the generic card icon on the now
                    // hidden view.
                    ivPayOnlineVoucher.setImageResource(resImage);

                } else {
                    lPayOnlineVoucher.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The screen view is reported even when the intent had no extras or parsing failed.
        Util.gtmScreenViews(this, EnumScreens.order_Detail);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity, and the call still returns the superclass result.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * indexStart starts at the length, so text with no digit returns an empty string: "abc" gives
     * "", and "in 45 min" gives "45 min".
     */
    public String getDelayString(String mesage) {
        int indexStart = mesage.length();
        for (int i = 0; i < mesage.toCharArray().length; i++) {
            if (Character.isDigit(mesage.charAt(i))) {
                indexStart = i;
                break;
            }
        }
        return mesage.substring(indexStart, mesage.toCharArray().length);
    }

    /**
     * Complement of getDelayString: returns the part before the first digit, e.g. "in 45 min"
     * gives "in ", and text with no digit comes back whole.
     */
    public String getMesageString(String mesage) {
        int indexStart = mesage.length();
        for (int i = 0; i < mesage.toCharArray().length; i++) {
            if (Character.isDigit(mesage.charAt(i))) {
                indexStart = i;
                break;
            }
        }
        return mesage.substring(0, indexStart);
    }

    /**
     * A new dialog is built on each tap, and optString turns any missing order key into an empty
     * argument instead of throwing.
     */
    private void onOpenDialogContactUs() {
        contactUs = new ContactUsDialog();
        Bundle args = new Bundle();
        args.putString("establecimiento_telefonos", message.optString("establecimiento_telefonos"));
        args.putString("pedido_id", message.optString("pedido_id"));
        args.putString("1", message.optString("1"));
        args.putString("numero_orden", message.optString("numero_orden"));
        args.putString("telefono_inbound", message.optString("telefono_inbound"));
        args.putString("correo_inbound", message.optString("correo_inbound"));
        args.putString("contactar_chat", message.optString("contactar_chat"));
        contactUs.setArguments(args);
        contactUs.show(getSupportFragmentManager(), "contactUs");
    }


    @Override
    public void onClick(View view) {

        // The voucher row only gets this listener when the order has a voucher, so its case runs
        // only for such orders.
        switch (view.getId()) {

            case R.id.but_contact_us:
                onOpenDialogContactUs();
                break;

            case R.id.layout_pay_online_voucher:
                Intent i = new Intent(this, VoucherPayOnline.class);
                try {
                    // Both values default to empty strings, so VoucherPayOnline always receives
                    // both extras.
                    String uuid = message.optString("uuid", "");
                    String voucher = message.optString("comprobante_pago", "");
                    i.putExtra("uuid", uuid);
                    i.putExtra("comprobante_pago", voucher);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /** The support chat about this order (its number comes from the contact dialog). */
    private void chat(String establecimiento_id) {
        // From onClickOptionListener, establecimiento_id holds the dialog's phone argument, and it
        // is sent on as "numero_orden".
        Intent chat = new Intent(this, ChatActivity.class);
        chat.putExtra("numero_orden", establecimiento_id);
        chat.putExtra("pedido_id", message.optString("pedido_id"));
        startActivity(chat);
    }

    /**
     * Passes the dialog's phone value as inbound and its support message as email to the inherited
     * contactMailListener.
     */
    private void mailDomicilios(String inbound, String email) {
        contactMailListener(inbound, email);
    }

    @Override
    public void onClickOptionListener(int idlayout, String phone, String support_message) {
        switch (idlayout) {

            case R.id.layout_call_center_mail:
                mailDomicilios(phone, support_message);
                break;

            case R.id.layout_chat:
                chat(phone);
                break;

            default:
                break;
        }
    }

}
