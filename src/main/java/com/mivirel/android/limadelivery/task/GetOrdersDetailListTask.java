/*
 * Requests the user's online payment history: the two execute arguments become usuario_id and
 * ciudad_id, and the screen gets the data array, or an empty one.
 */
package com.mivirel.android.limadelivery.task;

import android.content.SharedPreferences;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * historial_pagos: the user's online payments (a JSONArray).
 */
public class GetOrdersDetailListTask extends ListServiceTask {

	public GetOrdersDetailListTask(SharedPreferences preferences, MultisActivity activity) {
		super(activity, "historial_pagos", "usuario_id", "ciudad_id");
	}
}
