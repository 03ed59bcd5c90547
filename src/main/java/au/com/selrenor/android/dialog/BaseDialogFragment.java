/*
 * Abstract base for the app's dialog fragments. It reports whether its dialog is on screen and
 * tells an optional listener about dismissal once the framework has handled it. It also keeps the
 * trace object passed in through the instrumentation interface.
 */
package au.com.selrenor.android.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BaseDialogFragment extends DialogFragment implements TraceFieldInterface {

    public Trace trace;
    private OnDismissListener dismissListener;

    /**
     * False both before the dialog exists and after it is torn down, because getDialog() is null
     * then.
     */
    public boolean isDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener runs only after super.onDismiss, so the framework's own dismissal work is
        // already done.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    interface OnDismissListener {
        void onDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this.trace = trace;
        } catch (Exception e) {
            //Empty catch statement
        }
    }
}
