/*
 * Drives the pre-login intake screen through Robolectric the way the free chat offer starts it.
 * open builds the offer activity, clicks its start button, takes the intent it fired, sets
 * isChatIntake on it and builds the intake from that intent. The helpers then click through the
 * form's steps, and tapFirst waits for lists filled from the test backend before tapping their
 * first row. Every test shares the "userdetail" preferences with the screens: it seeds values such
 * as the locale, saved details or an auth token before opening the screen, then reads back what
 * the screen stored. Backend effects are checked through BackendServer.state, and waitFor polls
 * for replies that arrive asynchronously.
 */
package com.raldevo.intake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.NewPhoneNumberLogin;
import com.raldevo.activities.intake.IntakePOWithoutLogin;
import com.raldevo.activities.intake.PoDummyScreenActivity;
import com.raldevo.utils.AppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The pre-login free chat intake, opened as the free chat offer opens it. */
@RunWith(RobolectricTestRunner.class)
public class IntakePOWithoutLoginTest {

    /**
     * Runs once for the class, before any test, so the backend is up before the first screen is
     * opened.
     */
    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    private SharedPreferences prefs;

    @Before
    public void prefs() {
        // This is the same preferences file the screens read and write. Values committed here
        // before open are what the intake sees when it is created, and values it saves are read
        // back through this handle.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userdetail", Context.MODE_PRIVATE);
    }

    /** "Start free chat" on the offer screen, then the screen it starts (chat unless told otherwise). */
    private static IntakePOWithoutLogin open(boolean chat) {
        // setup() takes the offer through create, start and resume, so its views exist for the
        // click below.
        PoDummyScreenActivity offer = Robolectric.buildActivity(PoDummyScreenActivity.class).setup().get();
        offer.findViewById(R.id.startFreeChat).performClick();
        // Pops the intent the offer started and overrides its isChatIntake extra, so open(false)
        // gives the call variant of the same start. The other extras the offer set stay as they
        // are.
        Intent i = shadowOf(offer).getNextStartedActivity().putExtra("isChatIntake", chat);
        return Robolectric.buildActivity(IntakePOWithoutLogin.class, i).setup().get();
    }

    private static void click(IntakePOWithoutLogin a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Submitting the name is what reveals the next step (a blank name keeps view2 hidden), so the
     * gender buttons are clicked only after btnSubmit1. femaleButton chooses the gender and
     * genderButton confirms it.
     */
    private static void nameAndGender(IntakePOWithoutLogin a, String name) {
        ((EditText) a.findViewById(R.id.nameInput)).setText(name);
        click(a, R.id.btnSubmit1);
        click(a, R.id.femaleButton);
        click(a, R.id.genderButton);
    }

    private static void tapFirst(IntakePOWithoutLogin a, int list) {
        RecyclerView r = a.findViewById(list);
        // The list is filled from a backend reply, so tapping before its adapter has items would
        // find no row.
        TestBackend.waitFor(() -> r.getAdapter() != null && r.getAdapter().getItemCount() > 0);
        // Measuring and laying out with explicit bounds gives the RecyclerView room to lay out its
        // rows. Only after this pass is getChildAt(0) the first row's view.
        r.measure(0, 0);
        r.layout(0, 0, 1000, 2000);
        r.getChildAt(0).performClick();
    }

    @Test
    public void detailsAndQuestionThenLogin() throws Exception {
        prefs.edit().putString("locale_code", "hi").commit(); // the locale with the marital and question steps
        IntakePOWithoutLogin a = open(true);
        nameAndGender(a, "Meera Rao");
        assertEquals(View.VISIBLE, a.findViewById(R.id.view3).getVisibility());
        click(a, R.id.dobButton);
        click(a, R.id.tobButton);
        assertEquals("Next", ((TextView) a.findViewById(R.id.nextButton)).getText().toString());
        click(a, R.id.nextButton);
        click(a, R.id.marriedCircle);
        click(a, R.id.maritalNextButton);
        tapFirst(a, R.id.questionsRecyclerView); // a tap moves on to the languages
        tapFirst(a, R.id.languageRecyclerView);
        click(a, R.id.languageNextButton);
        // The language step's next button asks for the notification permission. The test answers
        // the request itself with code 112 and a grant, after which the screen starts the login
        // screen.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(112, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewPhoneNumberLogin.class.getName(), next.getComponent().getClassName());
        // The default false means the check fails if the extra is missing.
        assertTrue(next.getBooleanExtra("withoutLogin", false));
        // The details are saved as one JSON string. The two-word name typed earlier is stored as
        // its first word, the gender in lower case, and dob in day-monthname-year form.
        JSONObject saved = new JSONObject(prefs.getString("user_intake_po_details", ""));
        assertEquals("Meera", saved.getString("name"));
        assertEquals("female", saved.getString("gender"));
        assertEquals("15-July-2000", saved.getString("dob"));
        // One tap on the first language row leaves "1" as the saved selection.
        assertEquals("1", prefs.getString("language_selected_ides", ""));
    }

    @Test
    public void emptyNameStaysOnTheFirstStep() {
        IntakePOWithoutLogin a = open(true);
        ((EditText) a.findViewById(R.id.nameInput)).setText("   ");
        // The name is only spaces, so it counts as empty: the screen toasts name_cannot_be_empty
        // and view2 stays GONE.
        click(a, R.id.btnSubmit1);
        assertEquals(a.getString(R.string.name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.view2).getVisibility());
    }

    /** Back submits the form (LoginlessIntakeRequest): it becomes the signed-in user's call intake, with the saved place. */
    @Test
    public void backSubmitsTheSavedDetails() throws Exception {
        // Logging in writes the new user's id into the same preferences, so the id is read only
        // after this call.
        TestBackend.login(RuntimeEnvironment.getApplication(), "po.intake@example.com");
        long id = prefs.getLong("id", -1);
        // These pre-saved details, including a place with coordinates, are what the screen loads
        // when it opens. Because open(false) makes this the call intake, the backend files it
        // under CALLING.
        prefs.edit().putString("user_intake_po_details", new JSONObject().put("name", "Ravi").put("gender", "Male")
                .put("dob", "01-March-1991").put("timeOfBirth", "07:30 AM").put("locationName", "Pune, Maharashtra, India")
                .put("locationLat", 18.52).put("locationLon", 73.85).toString()).commit();
        IntakePOWithoutLogin a = open(false);
        assertEquals("Pune, Maharashtra, India", ((TextView) a.findViewById(R.id.placeOfBirthText)).getText().toString());
        // Leaving by back submits the loaded details to the backend.
        a.getOnBackPressedDispatcher().onBackPressed();
        com.raldevo.stubserver.State st = com.raldevo.stubserver.BackendServer.state();
        // The key is "<user id>:CALLING". The submit is asynchronous, so the wait also checks the
        // saved name to be sure the stored intake is this test's.
        TestBackend.waitFor(() -> st.intakes.containsKey(id + ":CALLING")
                && st.intakes.get(id + ":CALLING").get("name").getAsString().equals("Ravi"));
        com.google.gson.JsonObject intake = st.intakes.get(id + ":CALLING");
        // The saved coordinates reach the backend unchanged, within 1e-9.
        assertEquals(18.52, intake.get("lat").getAsDouble(), 1e-9);
        assertEquals(73.85, intake.get("lon").getAsDouble(), 1e-9);
        // dob and timeOfBirth are joined with a comma into one dob field: a date D and a time T
        // become "D,T".
        assertEquals("01-March-1991,07:30 AM", intake.get("dob").getAsString());
    }

    /** The token check (LoginlessHeadersRequest): an ended session is logged out (back to the login screen). */
    @Test
    public void endedSessionIsLoggedOut() {
        TestBackend.login(RuntimeEnvironment.getApplication(), "po.session@example.com");
        // Replaces the valid token from login with one the backend treats as ended. The token
        // check on open then logs the user out, and because that check answers asynchronously the
        // test waits for the screen to finish.
        prefs.edit().putString(AppConstants.AUTH_TOKEN, "Bearer ended").commit();
        IntakePOWithoutLogin a = open(true);
        TestBackend.waitFor(a::isFinishing);
        assertFalse(prefs.getBoolean(AppConstants.IS_LOGGED_IN, false));
        assertEquals(a.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
    }
}
