package com.mivirel.android.limadelivery.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.Util;

@SuppressLint("NewApi")
public class ChatActivity extends MultisActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Clears the bar title.
		setTitle("");
		// Reports this screen as the chat screen.
		Util.gtmScreenViews(ChatActivity.this,
				EnumScreens.chat);
		Bundle extras = getIntent().getExtras();
		extras.getString("numero_orden");
	}

}
