/*
 * Updates the signed-in user's city on the server; the execute arguments go as ciudad_id, then
 * usuario_id, in that order.
 */
package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * actualizar_usuario: the signed-in user's city.
 */
public class UpdateUserInfoTask extends WebServiceTask {

	public UpdateUserInfoTask(MultisActivity activity) {
		super(activity, "actualizar_usuario", "ciudad_id", "usuario_id");
	}
}
