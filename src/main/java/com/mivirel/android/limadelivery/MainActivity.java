/*
 * Shared activity base. onCreate opens the "settings" and "push_settings" preferences and sets the
 * default custom action bar, so subclasses must call super.onCreate before they use them. The form
 * code finds, shows, hides, fills and validates component views through their tag, which must be
 * the component's own JSONObject. The builders here do not set that tag, so callers must.
 * Validation uses IS_FIRST so that a round focuses only its first error. saveInitialConfig writes
 * the city config and ids that AppModule's interactors later read from the same file.
 */
package com.mivirel.android.limadelivery;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.mivirel.android.limadelivery.ui.fragment.dialog.AddressChangedDeliveryDialog;
import com.mivirel.android.limadelivery.ui.fragment.dialog.FromWhereDoYouKnowUsDialog;
import com.mivirel.android.limadelivery.util.LogDelivery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base of every screen: the preferences, the action bar with its default custom view, and the
 * building, filling and checking of the server-driven forms (each component is a JSONObject
 * with id, name, type, placeholder, value, options, onclick, requerido, validacion; its view is
 * tagged with it).
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Null until onCreate has run.
	 */
	protected SharedPreferences preferences;
	protected SharedPreferences preferencesPush;
	/**
	 * Created once in onCreate for subclasses; saveInitialConfig opens its own editor instead.
	 */
	protected SharedPreferences.Editor preferencesEditor;
	/** Set before a round of validation, so only the first field in error takes the focus. */
	public boolean IS_FIRST = true;
	public boolean HAVE_COUPON = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same file and mode as AppModule, so both sets of screens share the city, user and config
		// values.
		preferences = getSharedPreferences("settings", MODE_PRIVATE);
		preferencesPush = getSharedPreferences("push_settings", MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		// Null when the theme has no framework action bar; the custom view is then skipped.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// setDisplayOptions replaces all flags, so the title and logo are hidden and only the
			// custom view and the up arrow show.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
			actionBar.setCustomView(R.layout.action_bar_default);
		}
	}

	/**
	 * Exposes the framework action bar, which is null under the same conditions as in onCreate.
	 */
	public ActionBar getActivityActionBar() {
		return getActionBar();
	}

	/**
	 * The failure is only logged; nothing retries it or shows it to the user.
	 */
	public void onConnectionFailed(ConnectionResult result) {
		LogDelivery.d("LOG DELIVERY", "connection failed: " + result);
	}

	// ---- the forms ----

	private static String label(JSONObject object) {
		// placeholder wins, then name, then empty text: a component with only "name":"email" is
		// labelled "email".
		return object.optString("placeholder", object.optString("name", ""));
	}

	/**
	 * Shared by the three text builders, which differ only in input type.
	 */
	private EditText buildEditText(LinearLayout.LayoutParams params, JSONObject object, String defValue, int inputType) {
		EditText edit = new EditText(this);
		edit.setLayoutParams(params);
		edit.setHint(label(object));
		edit.setSingleLine(true);
		edit.setInputType(inputType);
		// A non-empty defValue wins over the component's value: defValue "" with value "abc" shows
		// "abc".
		edit.setText(defValue.isEmpty() ? object.optString("value", "") : defValue);
		return edit;
	}

	public View buildInputText(LinearLayout.LayoutParams params, JSONObject object, String defValue) {
		return buildEditText(params, object, defValue, InputType.TYPE_CLASS_TEXT);
	}

	public View buildInputTextPassword(LinearLayout.LayoutParams params, JSONObject object, String defValue) {
		// The class bit must be combined with the variation, because a variation alone is not a
		// valid input type.
		return buildEditText(params, object, defValue, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public View buildInputDate(LinearLayout.LayoutParams params, JSONObject object, String defValue) {
		return buildEditText(params, object, defValue, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
	}

	public View buildTextView(LinearLayout.LayoutParams params, JSONObject object) {
		TextView text = new TextView(this);
		text.setLayoutParams(params);
		// Shows value when the component has one, otherwise the label.
		text.setText(object.optString("value", label(object)));
		return text;
	}

	/**
	 * A bare view that shows nothing; it only takes up a slot with the given layout params.
	 */
	public View buildHidden(LinearLayout.LayoutParams params, JSONObject object) {
		View hidden = new View(this);
		hidden.setLayoutParams(params);
		return hidden;
	}

	/**
	 * The components each onclick entry names (by "name"), keyed by the entry: the option label,
	 * or the button's or checkbox's own label.
	 */
	private HashMap<String, ArrayList<JSONObject>> boundComponents(JSONObject object, JSONArray objectArray) {
		// Maps each onclick key to the components whose name it lists. For example, onclick
		// {"Si":"phone,notes"} gives Si -> [phone, notes]. A name that matches nothing is dropped,
		// and a name shared by two components binds both.
		HashMap<String, ArrayList<JSONObject>> map = new HashMap<String, ArrayList<JSONObject>>();
		JSONObject onclick = object.optJSONObject("onclick");
		// No onclick gives an empty map, so the listeners built from it show and hide nothing.
		if (onclick == null) {
			return map;
		}
		for (Iterator<String> keys = onclick.keys(); keys.hasNext(); ) {
			String key = keys.next();
			ArrayList<JSONObject> bound = new ArrayList<JSONObject>();
			// Names are split on commas but not trimmed, so the list must have no spaces: "phone,
			// notes" would look for " notes".
			for (String name : onclick.optString(key).split(",")) {
				for (int i = 0; i < objectArray.length(); i++) {
					JSONObject other = objectArray.optJSONObject(i);
					if (other != null && name.equals(other.optString("name"))) {
						bound.add(other);
					}
				}
			}
			map.put(key, bound);
		}
		return map;
	}

	/** Hides every bound component, then shows those of the chosen entry. */
	private void showBound(HashMap<String, ArrayList<JSONObject>> map, String chosen, ViewGroup parent) {
		// Hiding every bound view first means a change of choice leaves only the new choice's
		// components shown; a component bound under two keys stays shown if the chosen key lists
		// it.
		for (ArrayList<JSONObject> list : map.values()) {
			for (JSONObject object : list) {
				// Matches only views tagged with these very objects, since JSONObject keeps
				// identity equality.
				View v = parent.findViewWithTag(object);
				if (v != null) {
					v.setVisibility(View.GONE);
				}
			}
		}
		// A null choice (a cleared group or an unchecked box), or a key with no entry, leaves all
		// bound components hidden.
		ArrayList<JSONObject> shown = chosen == null ? null : map.get(chosen);
		if (shown != null) {
			for (JSONObject object : shown) {
				View v = parent.findViewWithTag(object);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The map is built once, when the button is made, from the components in objectArray at that
	 * time.
	 */
	public View buildButton(LinearLayout.LayoutParams params, JSONObject object, String defValue, JSONArray objectArray, final ViewGroup parent) {
		final Button button = new Button(this);
		button.setLayoutParams(params);
		button.setText(label(object));
		final HashMap<String, ArrayList<JSONObject>> map = boundComponents(object, objectArray);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridable setEventButton, so a screen can replace the default
				// action.
				setEventButton(v, map, parent);
			}
		});
		return button;
	}

	/**
	 * What a form button does by default: show the components it names. Screens add their action.
	 */
	public void setEventButton(View v, HashMap<String, ArrayList<JSONObject>> mapObjectBoundToUIList, ViewGroup parent) {
		// Shows the components of every onclick key, whatever the key, and hides none, so repeated
		// taps keep them shown.
		for (ArrayList<JSONObject> list : mapObjectBoundToUIList.values()) {
			for (JSONObject object : list) {
				View bound = parent.findViewWithTag(object);
				if (bound != null) {
					bound.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Options map keys to labels. Each radio gets a generated id, which RadioGroup.check needs,
	 * and its key as tag, so searchUIComponentAndPutValueFromSearch can select it by key.
	 */
	public View buildRadio(LinearLayout.LayoutParams params, JSONObject object, JSONArray objectArray, final ViewGroup parent) {
		final RadioGroup group = new RadioGroup(this);
		group.setLayoutParams(params);
		JSONObject options = object.optJSONObject("options");
		String value = object.optString("value", "");
		if (options != null) {
			for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
				String key = keys.next();
				RadioButton radio = new RadioButton(this);
				radio.setId(View.generateViewId());
				radio.setText(options.optString(key));
				radio.setTag(key);
				group.addView(radio);
				// Preselects the option whose key equals the component's value; if none matches,
				// nothing is checked.
				if (key.equals(value)) {
					// This runs before the listener is set below, so the initial choice does not
					// show or hide any bound component.
					group.check(radio.getId());
				}
			}
		}
		final HashMap<String, ArrayList<JSONObject>> map = boundComponents(object, objectArray);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup g, int checkedId) {
				// When the group is cleared, checkedId is -1 and the lookup gives null.
				RadioButton checked = (RadioButton) g.findViewById(checkedId);
				// Bound components are looked up by the option's label, not its key: with options
				// {"1":"Yes"}, onclick must use "Yes".
				showBound(map, checked == null ? null : checked.getText().toString(), parent);
			}
		});
		return group;
	}

	public View buildCheckBox(LinearLayout.LayoutParams params, final JSONObject object, JSONArray objectArray, final ViewGroup parent) {
		CheckBox check = new CheckBox(this);
		check.setLayoutParams(params);
		check.setText(label(object));
		// Checked only when value is the text "1"; any other value, or none, starts unchecked.
		check.setChecked("1".equals(object.optString("value")));
		// The initial state is set before the listener, so, as with the radio group, it shows no
		// bound component.
		final HashMap<String, ArrayList<JSONObject>> map = boundComponents(object, objectArray);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Checking shows the components under the box's own label key; unchecking passes
				// null, which hides them all.
				showBound(map, isChecked ? label(object) : null, parent);
			}
		});
		return check;
	}

	/** The view of the form component whose id is the given one, or null. */
	private View findComponent(ViewGroup parent, String id) {
		// Depth-first search in child order for a view tagged with the component of that id; the
		// first match wins.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child.getTag() instanceof JSONObject && id.equals(((JSONObject) child.getTag()).optString("id"))) {
				return child;
			}
			// Does not descend into adapter views or radio groups, because their children are rows
			// or options, not form components; a radio group is matched by its own tag above.
			if (child instanceof ViewGroup && !(child instanceof AdapterView) && !(child instanceof RadioGroup)) {
				View found = findComponent((ViewGroup) child, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Fills the component whose id is key. An EditText gets the text, a spinner selects the item
	 * whose JSON id equals value, a radio group checks the option keyed value, and a checkbox is
	 * checked for "1". An unknown id or another view type changes nothing.
	 */
	public void searchUIComponentAndPutValueFromSearch(ViewGroup parent, String key, String value) {
		View view = findComponent(parent, key);
		if (view instanceof EditText) {
			((EditText) view).setText(value);
		} else if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			// The loop does not stop at the first match, so with duplicate ids the last matching
			// item ends up selected.
			for (int i = 0; i < spinner.getCount(); i++) {
				Object item = spinner.getItemAtPosition(i);
				if (item instanceof JSONObject && value.equals(((JSONObject) item).optString("id"))) {
					spinner.setSelection(i);
				}
			}
		} else if (view instanceof RadioGroup) {
			// Radio buttons carry their option key as tag (see buildRadio), so value must be a
			// key, not a label.
			View radio = view.findViewWithTag(value);
			if (radio != null) {
				((RadioGroup) view).check(radio.getId());
			}
		} else if (view instanceof CheckBox) {
			((CheckBox) view).setChecked("1".equals(value));
		}
	}

	/**
	 * Falls back to the caller's edit when the id is not found or names a view that is not an
	 * EditText.
	 */
	public EditText searchFieldTextByJsonTag(ViewGroup parent, String id, EditText edit) {
		View view = findComponent(parent, id);
		return view instanceof EditText ? (EditText) view : edit;
	}

	/**
	 * Only the first error of a round takes the focus. Callers must set IS_FIRST to true before
	 * each round, because nothing here resets it.
	 */
	public void setErrorEditText(EditText edit, String message) {
		edit.setError(message);
		if (IS_FIRST) {
			edit.requestFocus();
			IS_FIRST = false;
		}
	}

	/** A shown field must not be empty; a hidden one is not asked for. */
	public boolean validateEditText(EditText edit, String message) {
		// isShown is false when this view or any ancestor is not visible, or when the view is
		// detached, so hidden branches of the form pass. Text of only spaces counts as empty.
		if (edit.isShown() && edit.getText().toString().trim().isEmpty()) {
			setErrorEditText(edit, message);
			return false;
		}
		return true;
	}

	/** The shown text fields of the form, each with its component. */
	private void collectFields(ViewGroup parent, ArrayList<EditText> fields) {
		// Collects only visible, tagged EditTexts and descends only into visible groups, so fields
		// in hidden branches are never validated.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof EditText && child.getTag() instanceof JSONObject && child.getVisibility() == View.VISIBLE) {
				fields.add((EditText) child);
			} else if (child instanceof ViewGroup && child.getVisibility() == View.VISIBLE) {
				collectFields((ViewGroup) child, fields);
			}
		}
	}

	/** Every shown field the form requires ("requerido": 1) must be filled. */
	public boolean validateInputFillUI(LinearLayout form, String section) {
		// &= keeps checking after a failure, so every empty required field gets its error mark.
		// For three required fields with only the second empty, the result is false and only the
		// second is marked.
		boolean valid = true;
		ArrayList<EditText> fields = new ArrayList<EditText>();
		collectFields(form, fields);
		for (EditText field : fields) {
			// optInt also parses the text "1"; a missing requerido means the field is optional.
			if (((JSONObject) field.getTag()).optInt("requerido", 0) == 1) {
				valid &= validateEditText(field, getString(R.string.msg_required_field));
			}
		}
		return valid;
	}

	/** Every filled field with a pattern ("validacion") must match it. */
	public boolean validateInputFillUIChars(LinearLayout form, String section) {
		// The pattern must match the whole trimmed text, because String.matches anchors both ends:
		// with \d+, "12a" fails. Empty fields are skipped here, since required ones are
		// validateInputFillUI's job. A malformed pattern from the server makes matches throw.
		boolean valid = true;
		ArrayList<EditText> fields = new ArrayList<EditText>();
		collectFields(form, fields);
		for (EditText field : fields) {
			String pattern = ((JSONObject) field.getTag()).optString("validacion", "");
			String text = field.getText().toString().trim();
			if (!pattern.isEmpty() && !text.isEmpty() && !text.matches(pattern)) {
				setErrorEditText(field, getString(R.string.msg_invalid_field));
				valid = false;
			}
		}
		return valid;
	}

	// ---- navigation and messages ----

	public void goToCustomUrl(String url) {
		// Opens the URI in whatever app handles it; when no app does, startActivity throws and a
		// short toast is shown instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.text_resource_not_reached, Toast.LENGTH_SHORT).show();
		}
	}

	public void showTrivialMsg(final String url) {
		// Only layouts that include layout_update_app show the banner; in any other layout the
		// call does nothing.
		View banner = findViewById(R.id.layout_update_app);
		if (banner == null) {
			return;
		}
		banner.setVisibility(View.VISIBLE);
		((TextView) banner.findViewById(R.id.text_update_content)).setText(R.string.text_trivial_update);
		// The whole banner is the tap target and opens the given url.
		banner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCustomUrl(url);
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so the user must act in it. commitAllowingStateLoss lets it
	 * be added even after onSaveInstanceState, but it is then lost if the activity is restored.
	 */
	private void showRedirect(int type, String restaurantId) {
		AddressChangedDeliveryDialog dialog = AddressChangedDeliveryDialog.newInstance(type, "", "", restaurantId);
		dialog.setCancelable(false);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(dialog, "redirect");
		ft.commitAllowingStateLoss();
	}

	public void showPopupNavRedirectRestaurant(String establecimientoId) {
		showRedirect(AddressChangedDeliveryDialog.TYPE_REDIRECT_RESTAURANT, establecimientoId);
	}

	/**
	 * The list redirect passes empty text as the restaurant id.
	 */
	public void showPopupNavRedirectList() {
		showRedirect(AddressChangedDeliveryDialog.TYPE_REDIRECT_LIST, "");
	}

	public void popupWhereYouKnowUs(JSONObject survey) {
		// Shows nothing when the response has no data object.
		if (survey.optJSONObject("data") == null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(FromWhereDoYouKnowUsDialog.newInstance(survey), "survey");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Keeps the answer of cargar_app: the countries and cities for the pickers, the clock offset
	 * to the server, and the default city when none was chosen yet (or its fresh config).
	 */
	public void saveInitialConfig(JSONObject initialData) throws JSONException {
		// data must hold paises, ciudades and default. getJSONArray and getJSONObject throw
		// JSONException when any of them is missing. The preferences are committed only at the
		// end, so such a failure leaves them unchanged.
		JSONObject data = initialData.getJSONObject("data");
		SparseArray<JSONObject> countries = new SparseArray<JSONObject>();
		JSONArray countryArray = data.getJSONArray("paises");
		for (int i = 0; i < countryArray.length(); i++) {
			JSONObject country = countryArray.getJSONObject(i);
			// Adds resIdFlag, the id of the drawable named flag_ plus the codigo (for example,
			// codigo "co" gives flag_co), or 0 when no such drawable exists.
			country.put("resIdFlag", getResources().getIdentifier("flag_" + country.optString("codigo"), "drawable", getPackageName()));
			// Keyed by numeric id; a later country with the same id replaces the earlier one.
			countries.put(country.getInt("id"), country);
		}
		HashMap<String, SparseArray<JSONObject>> cities = new HashMap<String, SparseArray<JSONObject>>();
		JSONArray cityArray = data.getJSONArray("ciudades");
		for (int i = 0; i < cityArray.length(); i++) {
			JSONObject city = cityArray.getJSONObject(i);
			// Cities are grouped under pais_id as text (pais_id 5 becomes key "5"), while the
			// inner maps use numeric city ids.
			String countryId = city.getString("pais_id");
			if (!cities.containsKey(countryId)) {
				cities.put(countryId, new SparseArray<JSONObject>());
			}
			cities.get(countryId).put(city.getInt("id"), city);
		}
		// The cast requires the manifest's application class to be ClickDeliveryAplication.
		ClickDeliveryAplication app = (ClickDeliveryAplication) getApplicationContext();
		app.setListCountries(countries);
		app.setHashCities(cities);

		SharedPreferences.Editor editor = preferences.edit();
		if (initialData.has("timestamp")) {
			// Stores the server clock minus the device clock, in seconds: a server timestamp of
			// 1000 with a device time of 990 stores 10. The device milliseconds are divided by
			// 1000 to match.
			editor.putLong("difference", initialData.getLong("timestamp") - System.currentTimeMillis() / 1000);
		}
		JSONObject defaultCity = data.getJSONObject("default");
		String cityId = preferences.getString("CITY_ID", "");
		// The default city is saved only when no city has been chosen or the chosen one is the
		// default, so a user's other city keeps its stored config. For example, CITY_ID "3" with
		// default "1" writes nothing here.
		if (cityId.isEmpty() || cityId.equals(defaultCity.getString("id"))) {
			// JSON_INIT_CONFIG_CITY is where CommonSetUpInteractor reads the currency from.
			editor.putString("JSON_INIT_CONFIG_CITY", defaultCity.toString())
					.putString("CITY_ID", defaultCity.getString("id"))
					.putString("COUNTRY_ID", defaultCity.getString("pais_id"))
					.putString("CITY_NAME", defaultCity.optString("nombre"))
					.putString("domain", defaultCity.optString("domain"));
		}
		// commit writes at once and blocks. The clock difference is written even when the city
		// branch is skipped.
		editor.commit();
	}
}
