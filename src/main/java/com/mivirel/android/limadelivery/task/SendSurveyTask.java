package com.mivirel.android.limadelivery.task;

import com.mivirel.android.limadelivery.ui.MultisActivity;

/**
 * enviar_encuesta: the user's answer to the survey, for an order.
 */
public class SendSurveyTask extends WebServiceTask {

	public SendSurveyTask(MultisActivity activity) {
		super(activity, "enviar_encuesta", "usuario_id", "respuesta_id", "pedido_id");
	}
}
