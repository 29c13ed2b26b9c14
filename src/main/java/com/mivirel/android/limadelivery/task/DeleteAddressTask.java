package com.mivirel.android.limadelivery.task;

import android.content.SharedPreferences;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * eliminar_direccion: deletes one of the user's saved addresses (address id, user, city).
 */
public class DeleteAddressTask extends WebServiceTask {

	public DeleteAddressTask(MultisActivity activity, SharedPreferences preferences) {
		super(activity, "eliminar_direccion", "direccion_id", "usuario_id", "ciudad_id");
	}
}
