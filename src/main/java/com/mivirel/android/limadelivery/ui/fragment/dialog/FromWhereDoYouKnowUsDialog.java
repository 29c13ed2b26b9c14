package com.mivirel.android.limadelivery.ui.fragment.dialog;

import com.mivirel.android.domiciliosbogota.model.dto.post_delivery.poll.PollValues;
import com.mivirel.android.domiciliosbogota.ui.view.dialogs.PollDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The "how did you hear of us" survey: the poll dialog, with the survey's options (get_encuesta's
 * data.opciones) shared between its two columns; the chosen answer goes to the host's sendSurvey.
 */
public class FromWhereDoYouKnowUsDialog extends PollDialog implements PollDialog.PollSelected {

	public interface SendSurveyListener {
		void sendSurvey(String idAnswer);
	}

	public static FromWhereDoYouKnowUsDialog newInstance(JSONObject survey) {
		FromWhereDoYouKnowUsDialog dialog = new FromWhereDoYouKnowUsDialog();
		JSONArray options = survey.optJSONObject("data").optJSONArray("opciones");
		List<PollValues> first = new ArrayList<>();
		List<PollValues> second = new ArrayList<>();
		int half = (options.length() + 1) / 2;
		for (int i = 0; i < options.length(); i++) {
			JSONObject option = options.optJSONObject(i);
			(i < half ? first : second).add(new PollValues(option.optInt("id"), option.optString("nombre")));
		}
		dialog.setFirstValues(first);
		dialog.setSecondValues(second);
		dialog.setPollSelectedListener(dialog);
		return dialog;
	}

	@Override
	public void onPollSelected(int poll) {
		((SendSurveyListener) getActivity()).sendSurvey(String.valueOf(poll));
	}
}
