/*
 * onCreate sets the OK result first, then takes one of two paths from the intent. Either a named
 * fragment replaces the hidden default panel, or the panel's title and text are overridden by
 * resource ids. onDone and back both simply finish.
 */
package au.com.selrenor.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * A generic success screen. With the "fragmentName" extra (a fragment class name, such as
 * media.LoadingDialogFragment) it shows that fragment, as a dialog when it is a DialogFragment;
 * otherwise it shows the "screenName" and "content" string resources as its title and text, or
 * the default texts when they are absent. The result is RESULT_OK however the screen ends.
 */
public class SuccessfullyActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_successfully;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so a back press returns OK, just as the done button does.
        setResult(RESULT_OK);

        String fragmentName = getIntent().getStringExtra("fragmentName");
        if (!TextUtils.isEmpty(fragmentName)) {
            findViewById(R.id.successfully_panel).setVisibility(View.GONE);
            // A recreated activity gets its fragment back from the fragment manager.
            if (savedInstanceState == null) {
                showFragment(fragmentName);
            }
        } else {
            // 0 means the extra is absent, so the layout's default text stays.
            int screenName = getIntent().getIntExtra("screenName", 0);
            int content = getIntent().getIntExtra("content", 0);
            if (screenName != 0) {
                ((TextView) findViewById(R.id.successfully_title)).setText(screenName);
            }
            if (content != 0) {
                ((TextView) findViewById(R.id.successfully_content)).setText(content);
            }
        }
    }

    private void showFragment(String fragmentName) {
        // FragmentFactory builds the fragment from its class name; the class needs a public
        // no-argument constructor, or instantiation throws.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), fragmentName);
        if (fragment instanceof DialogFragment) {
            DialogFragment dialog = (DialogFragment) fragment;
            // Not cancelable: back or an outside touch cannot dismiss the dialog, so it stays
            // until the fragment itself closes it.
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), fragmentName);
        } else {
            // The fragment name is also its tag, so it can be found again after recreation.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.successfully_container, fragment, fragmentName)
                    .commit();
        }
    }

    public void onDone(View view) {
        finish();
    }
}
