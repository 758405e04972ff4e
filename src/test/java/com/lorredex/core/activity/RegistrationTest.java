/*
 * Exercises phone registration against the fake server exposed by Host. RegisterActivity sends the
 * typed number and the server records a code for it. ActivationActivity checks that code; on
 * success the number is stored in the default preferences, and MainActivity goes on to create an
 * installation and connect. `dialogText` reads the message of the latest alert for the refusal
 * cases, `activation` builds the activation screen with the extras registration passes, and
 * `installationOf` searches the server's installations by userId. Steps that depend on the server
 * are awaited with waitFor rather than asserted straight after a click.
 */
package com.lorredex.core.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.lorredex.Host;
import com.lorredex.citybankpush.R;
import com.lorredex.core.activity.registartion.ActivationActivity;
import com.lorredex.core.activity.registartion.RegisterActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends Host {

    /**
     * Finds dialog_text inside the custom view of the most recent AlertDialog; it assumes a dialog
     * has already been shown.
     */
    private static String dialogText() {
        return ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.dialog_text)).getText().toString();
    }

    @Test
    public void registerAsksForACodeAndOpensActivation() throws Exception {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.phoneEditText)).setText("\u06f0\u06f9\u06f1\u06f2\u06f1\u06f1\u06f1\u06f2\u06f2\u06f2\u06f3");
        register.findViewById(R.id.doneButton).performClick();
        waitFor(() -> register.isFinishing());
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("09121112223", next.getStringExtra("phoneNo"));
        // The server must have issued a five-character code for the normalised number.
        assertEquals(5, server().codeFor("09121112223").length());
    }

    @Test
    public void registerRefusesABadNumber() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.phoneEditText)).setText("9121112223");
        register.findViewById(R.id.doneButton).performClick();
        assertEquals(register.getString(R.string.invalid_phone_no), dialogText());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /**
     * Builds ActivationActivity directly with phoneNo and reRegister false, the same extras
     * registration sends, so a test can enter a code without reusing the intent RegisterActivity
     * started.
     */
    private ActivationActivity activation(String phone) {
        Intent intent = new Intent(app(), ActivationActivity.class).putExtra("phoneNo", phone).putExtra("reRegister", false);
        return Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
    }

    @Test
    public void activationStoresTheNumberRegistersAndConnects() throws Exception {
        final String phone = "09124445556";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.phoneEditText)).setText(phone);
        register.findViewById(R.id.doneButton).performClick();
        // Registration has to finish first so the server holds a code for this phone; the
        // activation screen is built only after that.
        waitFor(() -> server().codeFor(phone) != null);

        final ActivationActivity activation = activation(phone);
        ((TextView) activation.findViewById(R.id.codeEditText)).setText(server().codeFor(phone));
        activation.findViewById(R.id.doneButton).performClick();
        waitFor(() -> activation.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
        assertEquals(phone, PreferenceManager.getDefaultSharedPreferences(app()).getString("phone_no", null));

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The installation is looked up by userId "989124445556", which is the stored
        // "09124445556" with its leading zero replaced by 98. It is polled after MainActivity
        // starts.
        waitFor(() -> installationOf("989124445556") != null);
        JSONObject installation = installationOf("989124445556");
        assertEquals(APP_ID, installation.getString("appId"));
        List<Object> topics = new ArrayList<>();
        for (int i = 0; i < installation.getJSONArray("subscriptions").length(); i++) {
            topics.add(installation.getJSONArray("subscriptions").get(i));
        }
        // The subscriptions must include alert and the wildcard public/+ but not public/default.
        // topics.toString() is passed as the failure message, so a mismatch prints the actual
        // list.
        assertTrue(topics.toString(), topics.contains("alert") && topics.contains("public/+") && !topics.contains("public/default"));

        // The status image counts as connected once its background is a ColorDrawable in the
        // connected_statues colour; polling waits until the screen reports the connection.
        final int connected = main.getResources().getColor(R.color.connected_statues);
        waitFor(() -> {
            View status = main.findViewById(R.id.status_image);
            return status.getBackground() instanceof ColorDrawable && ((ColorDrawable) status.getBackground()).getColor() == connected;
        });
        assertNotNull(pushService());
    }

    @Test
    public void activationRefusesAWrongCode() throws Exception {
        final String phone = "09127778889";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextView) register.findViewById(R.id.phoneEditText)).setText(phone);
        register.findViewById(R.id.doneButton).performClick();
        waitFor(() -> server().codeFor(phone) != null);
        // Picks whichever of 11111 and 22222 differs from the issued code, so the entered code is
        // wrong whatever the server generated.
        String wrong = server().codeFor(phone).equals("11111") ? "22222" : "11111";

        final ActivationActivity activation = activation(phone);
        ((TextView) activation.findViewById(R.id.codeEditText)).setText(wrong);
        activation.findViewById(R.id.doneButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activation.getString(R.string.invalid_activation_code), dialogText());
        // A rejected code must leave phone_no unset in the default preferences.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("phone_no", null));
    }

    /**
     * Linear scan of server().installations that returns the first entry whose userId matches, or
     * null, so callers can poll until it exists.
     */
    private JSONObject installationOf(String userId) throws Exception {
        for (JSONObject each : server().installations.values()) {
            if (userId.equals(each.optString("userId"))) {
                return each;
            }
        }
        return null;
    }
}
