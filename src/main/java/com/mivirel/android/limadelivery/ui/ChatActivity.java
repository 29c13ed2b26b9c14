/*
 * Builds a chat controller for the order whose number arrives in the "numero_orden" extra,
 * connecting it in onCreate and disconnecting it in onDestroy. The activity is the controller's
 * listener, and each callback posts its view changes through runOnUiThread, so they apply on the
 * UI thread whatever thread calls it. The status line shows controller status or the agent's
 * typing state.
 */
package com.mivirel.android.limadelivery.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivirel.android.domiciliosbogota.domain.post_checkout.PostCheckoutInteractor;
import com.mivirel.android.domiciliosbogota.domain.session.SessionInteractor;
import com.mivirel.android.domiciliosbogota.domain.support.SupportInteractor;
import com.mivirel.android.domiciliosbogota.model.order.Order;
import com.mivirel.android.domiciliosbogota.ui.view.adapters.MessageAdapter;
import com.mivirel.android.domiciliosbogota.ui.view.chat.ChatListener;
import com.mivirel.android.domiciliosbogota.ui.view.chat.ClickDeliveryChatController;
import com.mivirel.android.domiciliosbogota.ui.view.chat.ClickDeliveryChatInteractor;
import com.mivirel.android.domiciliosbogota.ui.view.chat.Message;
import com.mivirel.android.limadelivery.AppConstants;
import com.mivirel.android.limadelivery.R;
import com.mivirel.android.limadelivery.util.EnumScreens;
import com.mivirel.android.limadelivery.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The support chat about one order: the conversation so far, the agent's messages as they come,
 * and the user's.
 */
@SuppressLint("NewApi")
public class ChatActivity extends MultisActivity implements ChatListener, View.OnClickListener {

	/**
	 * Created and connected in onCreate, then disconnected in onDestroy.
	 */
	private ClickDeliveryChatInteractor chat;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setTitle("");
		Util.gtmScreenViews(ChatActivity.this,
				EnumScreens.chat);
		Bundle extras = getIntent().getExtras();
		extras.getString("numero_orden");
		adapter = new MessageAdapter(this, R.layout.layout_item_chat_message_item, new ArrayList<Message>());
		((ListView) findViewById(R.id.list_chat_messages)).setAdapter(adapter);
		findViewById(R.id.but_chat_send).setOnClickListener(this);
		// Combines the chat URL, the session from preferences, the order from the extra and a
		// support interactor; the listener is set before connect() is called.
		chat = new ClickDeliveryChatController(AppConstants.URL_CHAT, new SessionInteractor(preferences),
				new PostCheckoutInteractor(new Order(extras.getString("numero_orden"))), new SupportInteractor());
		chat.setListener(this);
		chat.connect();
	}

	@Override
	protected void onDestroy() {
		chat.disconnect();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		EditText text = (EditText) findViewById(R.id.txt_chat_message);
		// Blank or whitespace-only input is ignored, and the trimmed text is what gets sent.
		if (text.getText().toString().trim().isEmpty()) {
			return;
		}
		Message message = chat.createLocalMessage(text.getText().toString().trim());
		// The message is listed locally before it is handed to the controller.
		adapter.addMessage(message);
		chat.sendMessage(message);
		text.setText("");
	}

	private void status(final String status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.text_chat_status)).setText(status);
			}
		});
	}

	@Override
	public void onStatusChanged(String status) {
		status(status);
	}

	@Override
	public void onMessageReceived(final Message message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.addMessage(message);
				// Every message received while the screen is open marks the messages as read.
				chat.markMessagesRead();
			}
		});
	}

	@Override
	public void onConversationReceived(final List<Message> messages) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A received conversation replaces everything listed, including messages added
				// locally.
				adapter.clear();
				adapter.addAll(messages);
			}
		});
	}

	@Override
	public void onAgentWriting() {
		status(getString(R.string.text_agent_writing));
	}

	@Override
	public void onAgentStopWriting() {
		// An empty string clears the status line when the agent stops typing.
		status("");
	}
}
