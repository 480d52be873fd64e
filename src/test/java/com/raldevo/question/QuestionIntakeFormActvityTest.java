/*
 * Fills the question intake form with fixed birth details and a question, submits it, and checks
 * the payment intent that starts. It also reads back the order the backend stored through the
 * question details URL. Further tests check the 300-character limit with its live counter. They
 * also check that a form opened with only a "from" extra still validates the name field.
 */
package com.raldevo.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.raldevo.R;
import com.raldevo.TestBackend;
import com.raldevo.activities.OrderPaymentPage;
import com.raldevo.activities.QuestionIntakeFormActvity;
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

/** Birth details and a question → the order is made → the payment page. */
@RunWith(RobolectricTestRunner.class)
public class QuestionIntakeFormActvityTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Before
    public void login() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        QuestionTestSupport.india();
    }

    /** As the astrologer list opens it. */
    static QuestionIntakeFormActvity form() {
        // These extras match what the astrologer list sends from its row click, as
        // AstrologerListForQuestionTest checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QuestionIntakeFormActvity.class)
                .putExtra("consultant_id", 501L).putExtra("amount", 280.0)
                .putExtra("consultant_name", "Asha Verma").putExtra("language", "english");
        return Robolectric.buildActivity(QuestionIntakeFormActvity.class, i).setup().get();
    }

    /**
     * Fills every field the success test reads back. The gender radio is clicked, not set
     * directly, so that its click handling runs as it would for a user.
     */
    static void fill(QuestionIntakeFormActvity f, String question) {
        type(f, R.id.nameET, "Demo User");
        type(f, R.id.phoneET, "9876543210");
        f.findViewById(R.id.radioMale).performClick();
        // The date is typed as day-MonthName-year. The stored dob joins it to the birth time with
        // a comma, giving "01-January-1990,5:30 AM".
        type(f, R.id.dobET, "01-January-1990");
        type(f, R.id.TimeBirthET, "5:30 AM");
        type(f, R.id.city_name, "Pune");
        type(f, R.id.country_name, "India");
        type(f, R.id.questionET, question);
    }

    /**
     * setText fires the field's text watchers, which is how the character counter below gets
     * updated.
     */
    static void type(QuestionIntakeFormActvity f, int id, String text) {
        ((EditText) f.findViewById(id)).setText(text);
    }

    @Test
    public void askingMakesTheOrderForThePickedAstrologerAndOpensPayment() throws Exception {
        QuestionIntakeFormActvity f = form();
        fill(f, "Will I get a government job?");
        f.findViewById(R.id.registrationBtn).performClick();
        // The wait uses peek so the payment intent is still there for getNextStartedActivity.
        TestBackend.waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
        Intent pay = shadowOf(f).getNextStartedActivity();
        assertEquals(OrderPaymentPage.class.getName(), pay.getComponent().getClassName());
        assertEquals(AppConstants.FROM_QUESTION, pay.getIntExtra("from", 0));
        assertEquals(501, pay.getLongExtra("consultant_id", -1));
        assertEquals(280.0, pay.getDoubleExtra("amount", 0), 0);

        // The order id comes from the payment intent; if it were missing, the default -1 would be
        // looked up and the read would fail.
        JSONObject d = QuestionTestSupport.get(AppConstants.QUESTION_DETAILS_URL + "?qid=" + pay.getLongExtra("order_id", -1))
                .getJSONObject("data");
        assertEquals("Will I get a government job?", d.getString("question"));
        assertEquals("Asha Verma", d.getJSONObject("consultant").getString("firstname"));
        assertEquals("01-January-1990,5:30 AM", d.getString("dob"));
        assertEquals("+91", d.getString("countrycode"));
        // englishLanguageStatus is expected to be true because the form was opened with the
        // "english" language extra.
        assertTrue(d.getBoolean("englishLanguageStatus"));
        assertEquals("created", d.getString("status"));
    }

    @Test
    public void aQuestionOverThreeHundredCharactersIsRefused() {
        QuestionIntakeFormActvity f = form();
        // 301 characters is one over the limit. The counter still shows the real count over the
        // limit, and the submit is refused without starting the payment screen.
        fill(f, "x".repeat(301));
        assertEquals("301/300", ((android.widget.TextView) f.findViewById(R.id.comment_count)).getText().toString());
        f.findViewById(R.id.registrationBtn).performClick();
        TestBackend.waitFor(() -> "Your question is longer than 300 characters".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(f).getNextStartedActivity());
    }

    @Test
    public void openedWithoutLanguageItAsksForTheName() {
        // CategoriesInfoActivity passes only "from".
        QuestionIntakeFormActvity f = Robolectric.buildActivity(QuestionIntakeFormActvity.class,
                new Intent().putExtra("from", "career")).setup().get();
        // No field was typed, so the first check, the name, is the one that fails.
        f.findViewById(R.id.registrationBtn).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
    }
}
