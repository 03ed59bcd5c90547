/*
 * Drives the profile tab and the screens it leads to under Robolectric against the rule's backend,
 * checking what each row starts, what reaches or comes back from the server, and what is handed to
 * the Intercom and Appboy clients. Most tests sign in through the backend, build one screen, act
 * on its views, then read the next started intent from the activity's shadow or re-read server
 * state with a direct request. The private helpers open the merchant list on its profile tab and
 * tap a row found by its shown text, idling the main looper so that work posted by the click runs
 * before the assertions.
 */
package au.com.selrenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import au.com.selrenor.android.bindings.ProfileItemBindingImpl;
import au.com.selrenor.android.data.AccountManager;
import au.com.selrenor.android.profile.EditNameActivity;
import au.com.selrenor.android.profile.FeedbackActivity;
import au.com.selrenor.android.profile.ReferFriendActivity;
import au.com.selrenor.android.profile.TransactionHistoryActivity;
import au.com.selrenor.android.profile.UpdateProfileActivity;
import au.com.selrenor.android.profile.UserPreferenceActivity;
import au.com.selrenor.android.profile.preference2.PreferenceCategory;

import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.Request;

import com.appboy.Appboy;

import io.intercom.android.sdk.Intercom;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * A JUnit rule field: JUnit builds a new test instance per test, so each test gets its own
     * backend; the tests use it to open screens and sign in, and use its static helpers to wait
     * and to send direct requests.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    /** The main screen on the profile tab. */
    private MerchantListActivity openProfileTab() {
        // The profile tab's menu id travels as the selectedTab extra; the account-details label is
        // then awaited so the rows exist before any test taps them.
        MerchantListActivity activity = backend.open(MerchantListActivity.class, new Intent().putExtra("selectedTab", R.id.merchant_list_profile));
        assertTrue(TestBackend.awaitText(activity.getWindow().getDecorView(), activity.getString(R.string.profile_account_details)));
        return activity;
    }

    /** Taps the profile row that shows the text. */
    private static void tapRow(Activity activity, int textRes) {
        // The label is the resource string as rendered by this activity, so matching follows the
        // active locale; a missing row fails on the non-null check instead of as a
        // NullPointerException on the click.
        View row = find(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull(row);
        // performClick returns true only when a click listener handled the click, so a row with no
        // listener fails here.
        assertTrue(row.performClick());
        // Runs work posted to the main thread, so activities started by the click are recorded
        // before the caller inspects the shadow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown text view whose text is the text. */
    private static View find(View view, String text) {
        // isShown rejects views that are hidden themselves or sit under a hidden ancestor, and the
        // text comparison is exact and case-sensitive.
        return TestBackend.find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
    }

    @Test
    public void aGuestSignsInAndTheProfileRowOpensItsScreen() {
        MerchantListActivity activity = openProfileTab();
        tapRow(activity, R.string.profile_transaction_history);
        // A guest's tap starts the login screen for a result instead of the history screen; once
        // RESULT_OK comes back, the activity goes on to the row's own screen.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StartLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The exact request code is asserted, so changing it in the activity breaks this test.
        assertEquals(20402, login.requestCode);
        // Signing in comes before the result is delivered, so the account is already signed in
        // when the activity handles that result.
        backend.signIn("guest@example.com", "secret123");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(TransactionHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatAndHelpCentreOpenIntercom() {
        MerchantListActivity activity = openProfileTab();
        tapRow(activity, R.string.profile_live_chat);
        tapRow(activity, R.string.profile_help_centre);
        List<Intercom.ScreenRequest> screens = Intercom.client().getScreenRequests();
        // Two taps give two requests in order, so the messenger is second to last and the help
        // centre last; indexing from the end ignores any earlier requests in the list.
        assertEquals(Intercom.Screen.MESSENGER, screens.get(screens.size() - 2).screen);
        assertEquals(Intercom.Screen.HELP_CENTER, screens.get(screens.size() - 1).screen);
    }

    @Test
    public void termsAndPrivacyOpenTheRemoteConfigPages() {
        MerchantListActivity activity = openProfileTab();
        tapRow(activity, R.string.profile_terms_of_service);
        // The whole data string is compared, so any change to the URL, even a trailing character,
        // fails the test.
        assertEquals("https://www.rewardsapp.example/legal/terms.html", shadowOf(activity).getNextStartedActivity().getDataString());
        tapRow(activity, R.string.profile_privacy_policy);
        assertEquals("https://www.rewardsapp.example/legal/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void accountDetailsShowTheAccountAndOpenItsEditors() {
        backend.signIn("details@example.com", "secret123");
        // Built directly instead of through the tab; setup() takes the activity through create,
        // start and resume.
        UpdateProfileActivity activity = Robolectric.buildActivity(UpdateProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateProfileActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        // The email is awaited because the account fills in after setup; once it shows, the name
        // is checked without waiting.
        assertTrue(TestBackend.awaitText(root, "details@example.com"));
        assertTrue(TestBackend.shows(root, "Ann Lee"));
        activity.findViewById(R.id.update_profile_name).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNameActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the shown name split into two extras: "Ann Lee" becomes "Ann" and "Lee".
        assertEquals("Ann", edit.getStringExtra("firstName"));
        assertEquals("Lee", edit.getStringExtra("lastName"));
        // The handler is called with a null view; only the intent it starts is checked.
        activity.onChangePassword(null);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewNameIsSavedOnTheServer() {
        backend.signIn("name@example.com", "secret123");
        EditNameActivity activity = Robolectric.buildActivity(EditNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditNameActivity.class).putExtra("firstName", "Ann").putExtra("lastName", "Lee"))
                .setup().get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.edit_name_first_name)).getText().toString());
        ((TextView) activity.findViewById(R.id.edit_name_first_name)).setText("Anna");
        // Triggers save through the options menu item, as a user tap on the action bar would.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_save));
        // Finishing marks that the save completed; a fresh sign-in response must then carry the
        // new name as well, so the change reached the server and not only the local account.
        assertTrue(TestBackend.await(null, activity::isFinishing));
        assertEquals("Anna", AccountManager.getInstance().getFirstName());
        assertEquals("Anna", backend.signIn("name@example.com", "secret123").optString("firstName"));
    }

    @Test
    public void changePasswordOpensTheResetPage() {
        backend.signIn("password@example.com", "secret123");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)).setup().get();
        // The reset page is started during setup with no user action, and the screen finishes
        // itself right away.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(ChangePasswordActivity.CHANGE_PASSWORD_URL, page.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNotificationToggleIsSavedOnTheServer() {
        backend.signIn("prefs@example.com", "secret123");
        // The current value is read from the server first, so the test holds whatever the backend
        // starts with; optBoolean gives false when the key is absent.
        boolean before = TestBackend.request(Request.Method.GET, PREFERENCES, null).optBoolean("push_whats_on");
        UserPreferenceActivity activity = Robolectric.buildActivity(UserPreferenceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserPreferenceActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.awaitText(root, "What's on"));
        View row = find(root, "What's on");
        while (row.getId() != R.id.layoutItemToggle) row = (View) row.getParent();
        SwitchCompat toggle = row.findViewById(R.id.item_switch);
        assertEquals(before, toggle.isChecked());
        row.performClick();
        // The flip is awaited rather than asserted at once, then the server is read again to
        // confirm the stored value flipped too.
        assertTrue(TestBackend.await(root, () -> toggle.isChecked() != before));
        assertEquals(!before, TestBackend.request(Request.Method.GET, PREFERENCES, null).optBoolean("push_whats_on"));
    }

    @Test
    public void referAFriendShowsTheCodeCopiesAndSharesIt() {
        // The referral code comes from the sign-in response, so the screen's shown code is checked
        // against the server's value.
        String code = backend.signIn("refer@example.com", "secret123").optString("referCode");
        ReferFriendActivity activity = Robolectric.buildActivity(ReferFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReferFriendActivity.class)).setup().get();
        assertFalse(code.isEmpty());
        TextView codeView = activity.findViewById(R.id.refer_friend_code);
        assertEquals(code, codeView.getText().toString());
        // Tapping the code copies it; the copied text is the first item of the primary clip.
        codeView.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        find(activity.getWindow().getDecorView(), activity.getString(R.string.refer_friend_share)).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser, and the actual share intent rides inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Branch's short link needs Branch's servers, which are out of reach here: the screen shares the
        // link it holds until Branch answers, and caches none.
        assertEquals("https://d.app.example", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", AccountManager.getInstance().getQrCodeLink());
    }

    @Test
    public void feedbackGoesThroughItsThreeStepsAndIsSubmitted() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class)).setup().get();
        // The next button stays disabled until a rating is set.
        Button next = activity.findViewById(ResourceIds.feedbackNext);
        assertFalse(next.isEnabled());
        ((RatingBar) activity.findViewById(R.id.feedback_rating_bar)).setRating(4);
        assertTrue(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the first step the label reads "Step 2/3", and the button is disabled again until
        // text is typed.
        assertEquals("Step 2/3", ((TextView) activity.findViewById(ResourceIds.feedbackStep)).getText().toString());
        assertFalse(next.isEnabled());
        ((EditText) activity.findViewById(R.id.feedback_text_input)).setText("More vegan places");
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On the last step the button turns into the complete label, and a third click submits and
        // finishes with no idle needed.
        assertEquals(activity.getString(R.string.complete), next.getText().toString());
        next.performClick();
        assertTrue(activity.isFinishing());
        // The submission is taken as the last custom event logged; the answers are stored as
        // strings, so a rating of 4 appears as "4".
        List<Appboy.CustomEvent> events = Appboy.getInstance(activity).getLoggedCustomEvents();
        Appboy.CustomEvent submitted = events.get(events.size() - 1);
        assertEquals("User Feedback Form Submitted", submitted.name);
        assertEquals("4", submitted.properties.getProperties().get("q1_answer"));
        assertEquals("More vegan places", submitted.properties.getProperties().get("q2_answer"));
    }

    /**
     * Preferences endpoint that the toggle test reads before and after the tap.
     */
    private static final String PREFERENCES = "https://api.example/v3/account/local/preferences";

    @Test
    public void aPreferenceHeaderBindsBeforeItsItemAndWithoutAnIcon() {
        // Bound with no binding component; the first executePendingBindings runs before any item
        // is set, so binding with a null item must not throw before the category is set and its
        // title filled.
        ProfileItemBindingImpl binding = new ProfileItemBindingImpl(null,
                LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_preference_category, null));
        binding.executePendingBindings();
        binding.setItem(new PreferenceCategory("Reminders", 0));
        binding.executePendingBindings();
        assertEquals("Reminders", binding.titleView.getText().toString());
    }
}
