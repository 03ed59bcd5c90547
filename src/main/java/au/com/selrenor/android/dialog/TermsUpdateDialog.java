/*
 * Shows a dialog that cannot be cancelled and asks the user to accept updated terms of use and
 * privacy policy. The two read buttons open the matching legal page in the host activity. Both
 * checkboxes must be ticked to enable continue, and continue posts the acceptance to the account
 * endpoint before closing. The view fields are filled in onCreateDialog and read later by the
 * checkbox and click callbacks, so those callbacks depend on the dialog having been built first.
 */
package au.com.selrenor.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import au.com.selrenor.android.App;
import au.com.selrenor.android.BaseActivity;
import au.com.selrenor.android.R;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.promo2.LegalLinksConfig;
import au.com.selrenor.android.net.request.JsonObjectRequest;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Display a dialog to display the update of terms of use and/or privacy policy
 */
public class TermsUpdateDialog extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Button continueButton;
	private CheckBox termsCheckBox;
	private CheckBox privacyCheckBox;

	/**
	 * Does nothing once the fragment is detached, because getActivity() is then null; the host
	 * must be a BaseActivity for the cast to work.
	 */
	private void openWebPage(final String appBarTitle, final String url, final int screenTitle) {
		if (getActivity() != null) {
			BaseActivity baseActivity = (BaseActivity) getActivity();
			baseActivity.showWebPage(appBarTitle, "", url, false, screenTitle);
		}
	}

	/**
	 * Sends a POST with no body, with cookies and device headers and without caching. A non-null
	 * JSON reply replaces the stored account data; a null reply leaves it unchanged.
	 */
	private void acceptUpdatedTerms() {
		String url = "https://api.app.example/v3/account/local/update/tos";
		JsonObjectRequest updateTermsReq = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					AccountManager.getInstance().updateAccount(response);
				}
			}
		}, null);

		updateTermsReq.setSendCookies(true);
		updateTermsReq.setSendDeviceHeaders(true);
		updateTermsReq.setShouldCache(false);
		App.getInstance().getRequestQueue().add(updateTermsReq);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and taps outside do not close the dialog, so only the cancel and continue
		// buttons end it.
		setCancelable(false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View mainView = getActivity().getLayoutInflater().inflate(R.layout.dialog_updated_terms_and_privacy, null);

		Button readTermsBtn = mainView.findViewById(R.id.terms_and_condition);

		readTermsBtn.setText(Html.fromHtml(getString(R.string.updated_terms_privacy_read_terms)));
		readTermsBtn.setOnClickListener(this);
		Button readPrivacyBtn = mainView.findViewById(R.id.privacy_policy);
		readPrivacyBtn.setText(Html.fromHtml(getString(R.string.updated_terms_privacy_read_privacy)));
		readPrivacyBtn.setOnClickListener(this);

		mainView.findViewById(R.id.cancel).setOnClickListener(this);
		continueButton = mainView.findViewById(R.id.continue_btn);
		continueButton.setOnClickListener(this);
		
		termsCheckBox = mainView.findViewById(R.id.check_terms);
		termsCheckBox.setOnCheckedChangeListener(this);
		privacyCheckBox = mainView.findViewById(R.id.check_privacy);
		privacyCheckBox.setOnCheckedChangeListener(this);

		builder.setView(mainView);

		return builder.create();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only changes made by a user press update the button, so checked states set from code,
		// such as restored view state, leave it as it is.
		if(buttonView.isPressed()) {
            continueButton.setEnabled(termsCheckBox.isChecked() && privacyCheckBox.isChecked());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.terms_and_condition: {
				openWebPage(getString(R.string.web_title_terms_of_services), LegalLinksConfig.Companion.getTermsUrl(), R.string.screen_terms_of_services);
				break;
			}

			case R.id.privacy_policy: {
				openWebPage(getString(R.string.web_title_privacy_policy), LegalLinksConfig.Companion.getPrivacyPolicyUrl(), R.string.screen_privacy_policy);
				break;
			}

			// The request is only queued here. Control then falls into the cancel case, so the
			// dialog closes at once without waiting for the reply.
			case R.id.continue_btn: {
				acceptUpdatedTerms();

				// fall through
			}

			case R.id.cancel: {
				dismiss();
				break;
			}
			default:
				break;
		}
	}
}
