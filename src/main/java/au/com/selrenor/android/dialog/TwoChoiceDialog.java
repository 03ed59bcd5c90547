/*
 * Builds a two-button dialog with an optional HTML title and body from arguments set by
 * newInstance, and reports the choice to a Listener given through setListener. Arguments are
 * copied into fields when the dialog is built. The listener is held only in a field, so a
 * recreated fragment has none and its buttons just close the dialog.
 */
package au.com.selrenor.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.selrenor.android.R;

/**
 * Reusable dialog for 2 choices
 */

public class TwoChoiceDialog extends BaseDialogFragment {
	private String title;
	private String content;
	private int leftButtonText;
	private int rightButtonText;
	private Listener listener;

	/**
	 * The positive text resource is stored under "right" and the cancel text under "left".
	 * onCreateDialog reads them back the same way, so the "right" value labels the positive
	 * button.
	 */
	public static TwoChoiceDialog newInstance(final String title, final String content, final int onPositiveTextResId, final int onCancelTextResId) {
		TwoChoiceDialog dialog = new TwoChoiceDialog();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putInt("right", onPositiveTextResId);
		bundle.putInt("left", onCancelTextResId);

		dialog.setArguments(bundle);
		return dialog;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Listener getListener() {
		return listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if(args != null) {
			title = args.getString("title");
			content = args.getString("content");
			leftButtonText = args.getInt("left");
			rightButtonText = args.getInt("right");
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		@SuppressLint("InflateParams") View mainView = inflater.inflate(R.layout.dialog_two_choice, null, false);

		if(getContext() != null) {
			TextView txt = mainView.findViewById(R.id.dialog_title);
			// A null or empty title hides the title view. An empty body leaves the content view
			// showing whatever the layout gives it.
			if(!TextUtils.isEmpty(title)) {
				txt.setText(Html.fromHtml(title));
				txt.setVisibility(View.VISIBLE);
			} else {
				txt.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(content)) {
				txt = mainView.findViewById(R.id.dialog_content);
				txt.setText(Html.fromHtml(content));
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setPositiveButton(rightButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each button tells the listener, if one is set, and then dismisses the dialog.
				if(listener != null) {
					listener.onPositive();
				}
				dialog.dismiss();
			}
		}).setNegativeButton(leftButtonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null) {
					listener.onNegative();
				}
				dialog.dismiss();
			}
		}).setView(mainView);

		return builder.create();
	}

	public interface Listener {
		void onPositive();

		void onNegative();
	}
}
