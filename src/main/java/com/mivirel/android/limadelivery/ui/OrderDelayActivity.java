/*
 * Shows the result of an order from a notification: the "message" extra is parsed as JSON, and its
 * "alert" text and "estado_id" pick the texts, colours and image. Status "2" splits the alert
 * around a marker string into message and delay; "4" shows the rechazado image with "msg" as the
 * reason in red; any other status shows the confirmado image. On creation it reports an
 * "app.opened" event with the shop country and whether the screen came from a push, then a screen
 * view. The finish button and back both open HomeActivity with clear-top and close this screen.
 */
package com.mivirel.android.limadelivery.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivirel.android.limadelivery.ClickDeliveryAplication;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.LogDelivery;
import com.mivirel.android.limadelivery.util.Util;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDelayActivity extends MultisActivity implements  View.OnClickListener {

	private TextView labRazon, labResult, labDelay;
	private Button butFinish;

	private ActionBar actionBar;
	private ImageView imgResult;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_delay);
		actionBar = getActivityActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		labResult = (TextView) findViewById(R.id.lab_result);
		labRazon = (TextView) findViewById(R.id.lab_razon);
		labDelay = (TextView) findViewById(R.id.lab_delay);
		imgResult = (ImageView) findViewById(R.id.img_result);

		butFinish = (Button) findViewById(R.id.but_finish);
		butFinish.setOnClickListener(this);

		// Without extras the layout's own texts stay and the event is still sent.
		if(getIntent().getExtras() != null){
			try {
				JSONObject jObject = new JSONObject(getIntent().getExtras().getString("message"));
				LogDelivery.d("LOG DELIVERY", "notification message: "+jObject);
				// A missing key throws JSONException, caught below; views already set before the
				// failing key keep their new values.
				String result = jObject.getString("alert");
				labResult.setText(result);
				// Trimmed, so " 2 " also counts as status 2.
				if(jObject.getString("estado_id").trim().equals("2")){
					LogDelivery.d("LOG DELIVERY", "notification message: estado_id "+2);
					// Status 2 shows the alert up to the marker in green and the rest as the
					// delay.
					labResult.setText(getMesageString(result));
					labResult.setTextColor(getResources().getColor(R.color.light_green));
					labDelay. setText(getDelayString(result));
					labRazon.setVisibility(View.GONE);
				}else if(jObject.getString("estado_id").trim().equals("4")){
					LogDelivery.d("LOG DELIVERY", "notification message: estado_id "+4);
					imgResult.setImageResource(R.drawable.rechazado);
					labDelay.setVisibility(View.GONE);
					labRazon.setText(jObject.getString("msg"));
					labResult.setText(result+" : ");
					labResult.setTextColor(getResources().getColor(R.color.red));
				}else{
					imgResult.setImageResource(R.drawable.confirmado);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sendGtm();

	}

	private void sendGtm() {

		try{
			// COUNTRY_ID is parsed as an index into the country list; an empty or non-numeric
			// value or an index out of range throws and is caught, skipping the event.
			String shopCountry = ((ClickDeliveryAplication) getApplicationContext()).getListCountries()
					.get(Integer.valueOf(preferences.getString("COUNTRY_ID", "")).intValue()).getString("nombre");
			boolean isPush = false;
			// isPush stays false unless the intent has isPush set to true.
			if(getIntent().getExtras()!=null && getIntent().getExtras().getBoolean("isPush",false)){
				isPush = true;
				LogDelivery.d("IARL","PREFERENCE_IS_PUSH true");
			}else{
				LogDelivery.d("IARL","PREFERENCE_IS_PUSH false");
			}
			// source, campaign and medium are always sent as empty strings.
			Map<String, Object> map = DataLayer.mapOf("isCampaign", isPush, "source", "", "campaign", "", "medium",
					"", "shopCountry", shopCountry);
			Util.gtmSendEvent(this,"app.opened", map);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Outside the try, so the screen view is reported even when the event fails.
		Util.gtmScreenViews(this, EnumScreens.order_delay);
	}

	/**
	 * Returns the text after the marker, e.g. the marker "delay: " in "Order has delay: 20 min"
	 * gives "20 min". Without the marker there is no delay: "".
	 */
	public String getDelayString(String text){
		if (!text.contains(getString(R.string.text_server_order_delay))) return "";
		int textLength = text.length();
		int textTemp = 0;
		String delay = "";
		// Index just past the first marker: with marker "delay: " (7 characters) found at 10 in
		// "Order has delay: 20 min", this gives 17.
		textTemp = text.indexOf(getString(R.string.text_server_order_delay))
				+getString(R.string.text_server_order_delay).length();
		// toCharArray().length equals text.length(), so this is the tail from 17 on, "20 min".
		delay = text.substring(textTemp,text.toCharArray().length);

		return delay;
	}

	/**
	 * Returns the text up to and including the marker, e.g. "Order has delay: ". Without the
	 * marker, the whole text.
	 */
	public String getMesageString(String text){
		if (!text.contains(getString(R.string.text_server_order_delay))) return text;
		int textLength = text.length();
		int textTemp = 0;
		String delay = "";
		textTemp = text.indexOf(getString(R.string.text_server_order_delay))
				+getString(R.string.text_server_order_delay).length();
		// The same cut index as getDelayString, so substring(0, 17) gives "Order has delay: " and
		// the two results join back into the text.
		delay = text.substring(0,textTemp);
		return delay;
	}
	@Override
	public void onClick(View v) {
		// Only butFinish uses this listener, so any click goes home; clear-top removes activities
		// above an existing HomeActivity in the task.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(OrderDelayActivity.this, HomeActivity.class);
		startActivity(intent);
		this.finish();

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() already finishes this screen, and HomeActivity is then started as
		// the finish button does.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(OrderDelayActivity.this, HomeActivity.class);
		startActivity(intent);
		this.finish();
	}

}
