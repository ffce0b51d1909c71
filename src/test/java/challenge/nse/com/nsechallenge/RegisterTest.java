/*
 * Walks both registration paths, student and non-student, from the main screen through an agent
 * payment step, the member form and the survey. The test then logs in with the password that the
 * survey's dialog gives. Other tests open the survey screens directly with built intents, to check
 * how answer lists become radio groups or text fields and which answers are posted. Further tests
 * check that the forms and the payment step refuse short fields, a missing agent, or an addMember
 * reply without a code. Registration state is read back through the server's showMyRegistration
 * call.
 */
package challenge.nse.com.nsechallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;

import challenge.nse.com.nsechallenge.common.CommonMethods;
import challenge.nse.com.nsechallenge.common.RegisterNSActivity;
import challenge.nse.com.nsechallenge.common.SurveyNSActivity;
import challenge.nse.com.nsechallenge.core.RegisteredAllActivity;
import challenge.nse.com.nsechallenge.core.SurveyFourActivity;
import challenge.nse.com.nsechallenge.core.SurveyThreeActivity;
import challenge.nse.com.nsechallenge.core.showSurveyActivity;
import challenge.nse.com.nsechallenge.core.showSurveyTwoActivity;
import challenge.nse.com.nsechallenge.login.RegisterOneActivity;
import challenge.nse.com.nsechallenge.login.RegisterTwoActivity;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends Screens {

    /** Pays through the first step's form, which shows the agents from the server. */
    private void pay(Activity first) {
        // The spinner's first entry comes from the agents the server sent, so this also proves
        // that the list loaded before the payment is made.
        assertEquals("AG01-Mary Achieng", ((Spinner) first.findViewById(R.id.spinnerAg)).getSelectedItem());
        type(first, R.id.loginaccount, "12345678");
        type(first, R.id.logincode, "QWE12345");
        // btnForgot is the button that submits this payment step.
        click(first, R.id.btnForgot);
    }

    private void fillForm(Activity form, String name, String cell) {
        type(form, R.id.loginName, name);
        type(form, R.id.loginCell, cell);
        type(form, R.id.loginEmail, "member@example.com");
        type(form, R.id.loginFaculty, "Commerce");
        type(form, R.id.loginTeamName, "Eagles");
        type(form, R.id.loginYOS, "3");
    }

    /** Answers the four questions, submits, and returns the password that the dialog gives. */
    private String answerSurvey(Activity survey) {
        ((RadioGroup) survey.findViewById(R.id.radioGroup)).check(0);
        ((RadioGroup) survey.findViewById(R.id.radioGroup2)).check(3);
        // The check fails early if the third answer field is not open for typing.
        assertEquals(View.VISIBLE, survey.findViewById(R.id.edit3).getVisibility());
        type(survey, R.id.edit3, "How prices move");
        type(survey, R.id.edit4, "Safaricom, it pays dividends");
        click(survey, R.id.go);
        // The password is six digits followed by a space inside the dialog message. The assertion
        // prints the whole message if it is not found.
        Matcher password = Pattern.compile("Use password: (\\d{6}) ").matcher(message());
        assertTrue(message(), password.find());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Closing the dialog with the negative button returns to the main screen.
        started(MainActivity.class);
        return password.group(1);
    }

    private JSONObject registration(String cell) throws Exception {
        // A cell with no registration yields an object whose errCode is "1", which assertRefused
        // relies on.
        return new JSONObject(ask("showMyRegistration", "cell", cell));
    }

    @Test
    public void studentRegistersAnswersTheSurveyAndCanLogIn() throws Exception {
        Activity main = open(MainActivity.class);
        click(main, "Register as a student");
        // follow checks that the student button started RegisterTwoActivity before the payment is
        // made on it.
        pay(follow(RegisterTwoActivity.class));

        Activity form = follow(RegisterActivity.class);
        assertEquals("UON-University of Nairobi", ((Spinner) form.findViewById(R.id.spinnerUni)).getSelectedItem());
        fillForm(form, "Alice Kamau", "0733444555");
        click(form, R.id.btnnext);
        Activity survey = follow(showSurveyActivity.class);
        // The member is already stored once the form is sent, before the survey is answered, and
        // the home screen has been started too.
        started(HomeActivity.class);
        assertEquals("Alice Kamau", registration("0733444555").getString("member_name"));

        String password = answerSurvey(survey);
        JSONObject member = registration("0733444555");
        // Answering the survey fills in the university, the faculty and the year of study on the
        // same record.
        assertEquals("University of Nairobi", member.getString("university_name"));
        assertEquals("Commerce", member.getString("faculty"));
        assertEquals("3", member.getString("yos"));
        // errCode "0" shows that the password from the dialog logs in, hashed with md5 as the app
        // does at login.
        assertEquals("0", new JSONObject(ask("login", "cell", "0733444555", "pass", CommonMethods.md5(password))).getString("errCode"));
    }

    @Test
    public void nonStudentRegistersThroughTheirOwnSurvey() throws Exception {
        Activity main = open(MainActivity.class);
        click(main, "Register as a non-student");
        pay(follow(RegisterOneActivity.class));

        Activity form = follow(RegisterNSActivity.class);
        // The non-student form uses spinnerUni for its first list and adds a second list,
        // spinnerOcc.
        assertEquals("047-Nairobi", ((Spinner) form.findViewById(R.id.spinnerUni)).getSelectedItem());
        assertEquals("ENG-Engineer", ((Spinner) form.findViewById(R.id.spinnerOcc)).getSelectedItem());
        fillForm(form, "Peter Kariuki", "0744555666");
        click(form, R.id.btnnext);
        Activity survey = follow(SurveyNSActivity.class);
        started(HomeActivity.class);
        assertEquals("Peter Kariuki", registration("0744555666").getString("member_name"));

        String password = answerSurvey(survey);
        // For a non-student, the entry chosen in the first list is stored as university_name.
        assertEquals("Nairobi", registration("0744555666").getString("university_name"));
        assertEquals("0", new JSONObject(ask("login", "cell", "0744555666", "pass", CommonMethods.md5(password))).getString("errCode"));
    }

    @Test
    public void surveyOpensOneQuestionAScreen() throws Exception {
        // The real questions are fetched so that the built intent uses the same answer lists the
        // server serves.
        JSONArray questions = new JSONArray(ask("showSurvey"));
        String[] lists = new String[4];
        for (int i = 0; i < 4; i++) lists[i] = questions.getJSONObject(i).getString("answer_list");
        Activity survey = survey(SurveyNSActivity.class, lists);
        // A first question with a two-entry list becomes a radio group of two buttons.
        assertEquals("2", String.valueOf(((RadioGroup) survey.findViewById(R.id.radioGroup)).getChildCount()));

        click(survey, getString(R.string.next_question));
        Activity second = follow(showSurveyTwoActivity.class);
        // Each later screen shows the server's question text, not the "Question N" put into the
        // first screen's intent.
        assertEquals(questions.getJSONObject(1).getString("question"), text(second, R.id.quiz_question));
        assertEquals(4, ((RadioGroup) second.findViewById(R.id.radioGroup)).getChildCount());

        click(second, getString(R.string.next_question));
        Activity third = follow(SurveyThreeActivity.class);
        assertEquals(questions.getJSONObject(2).getString("question"), text(third, R.id.quiz_question));
        // The third and fourth screens each show a text field, edit, for the answer.
        assertEquals(View.VISIBLE, third.findViewById(R.id.edit).getVisibility());

        click(third, getString(R.string.next_question));
        Activity fourth = follow(SurveyFourActivity.class);
        assertEquals(questions.getJSONObject(3).getString("question"), text(fourth, R.id.quiz_question));
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.edit).getVisibility());
    }

    /** Opens a survey screen on four questions with these answer lists. */
    private Activity survey(Class<? extends Activity> screen, String... lists) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < 4; i++) {
            // The first question's extras have no suffix and the others end in 2, 3 and 4, so the
            // keys run answer_list, answer_list2, answer_list3, answer_list4.
            String suffix = i == 0 ? "" : String.valueOf(i + 1);
            intent.putExtra("survey_id" + suffix, String.valueOf(i + 1));
            intent.putExtra("question" + suffix, "Question " + (i + 1));
            intent.putExtra("answer_list" + suffix, lists[i]);
        }
        return open(screen, intent);
    }

    @Test
    public void surveySendsChosenTypedAndMissingAnswers() throws Exception {
        // Switching to the recording server lets posted() read each addMember body.
        replyWith("addMember", "{}");
        // Each entry pairs a screen with the q1 it must post when no first-question button is
        // checked: empty for the non-student survey and "2" for the student one.
        Object[][] screens = {{SurveyNSActivity.class, ""}, {showSurveyActivity.class, "2"}};
        for (Object[] screen : screens) {
            Activity survey = survey((Class<? extends Activity>) screen[0], "'1','0'", "", "'Shares','Bonds'", "");
            // An empty answer list opens a text field instead of a radio group, as edit2 shows for
            // the second question.
            assertEquals(View.VISIBLE, survey.findViewById(R.id.edit2).getVisibility());
            type(survey, R.id.edit2, "A friend");
            ((RadioGroup) survey.findViewById(R.id.radioGroup3)).check(11);
            type(survey, R.id.edit4, "Safaricom");
            click(survey, R.id.go);
            Map<String, String> answers = posted("addMember");
            // The answers are posted as the form fields q1 to q4.
            assertEquals(screen[1], answers.get("q1"));
            assertEquals("A friend", answers.get("q2"));
            assertEquals("Bonds", answers.get("q3"));
            assertEquals("Safaricom", answers.get("q4"));

            // The first question's third button and the second question's first share the id 2.
            survey = survey((Class<? extends Activity>) screen[0], "'1','0','2'", "'Radio','Television'", "", "");
            ((RadioGroup) survey.findViewById(R.id.radioGroup2)).check(2);
            click(survey, R.id.go);
            assertEquals("Radio", posted("addMember").get("q2"));
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void registeredMembersAreListed() throws Exception {
        Activity form = open(RegisterActivity.class);
        click(form, "Registered members");
        Activity all = follow(RegisteredAllActivity.class);
        // The list shows the two members from the data file, in the order the server gives them.
        assertEquals(2, rows(all));
        assertEquals("Jane Wanjiru", text(row(all, 0), R.id.name));
        assertEquals("Lions", text(row(all, 1), R.id.team_name));
        // The university cell joins the name and the code with a hyphen.
        assertEquals("Nairobi-047", text(row(all, 1), R.id.university));
    }

    /** A refused form shows its toast, registers nobody and opens neither the survey nor the home screen. */
    private void assertRefused(String toast, String cell) throws Exception {
        assertTrue(ShadowToast.showedToast(toast));
        assertEquals("1", registration(cell).optString("errCode"));
        // Drains every start that the screen made, so a forbidden screen cannot hide behind an
        // allowed one.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(showSurveyActivity.class.getName(), next.getComponent().getClassName());
            assertNotEquals(SurveyNSActivity.class.getName(), next.getComponent().getClassName());
            assertNotEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void formsTakeAnAddMemberReplyWithoutACodeAsAFailure() throws Exception {
        // showUni is served so that the student form still has a university to send; every unnamed
        // call gets an empty reply.
        replyWith("addMember", "{}", "showUni", "[{\"university_code\":\"UON\",\"university_name\":\"University of Nairobi\"}]");
        for (Class<? extends Activity> screen : new Class[]{RegisterActivity.class, RegisterNSActivity.class}) {
            Activity form = open(screen);
            fillForm(form, "Alice Kamau", "0733444555");
            click(form, R.id.btnnext);
            // The form did post the member, so the refusal that follows comes from reading the
            // reply, not from failing to send.
            assertEquals("0733444555", posted("addMember").get("cell"));
            // Drains all started screens, so a home screen anywhere in the queue fails the test.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                assertNotEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void studentFormNeedsAFacultyOfSixCharacters() throws Exception {
        Activity form = open(RegisterActivity.class);
        fillForm(form, "Alice Kamau", "0733444555");
        // "Trade" has five characters, one short of the six the faculty needs, while "Commerce"
        // from fillForm has eight.
        type(form, R.id.loginFaculty, "Trade");
        click(form, R.id.btnnext);
        assertRefused("Enter appropriately all the required fields", "0733444555");
    }

    @Test
    public void nonStudentFormNeedsANameOfSixCharacters() throws Exception {
        Activity form = open(RegisterNSActivity.class);
        // "Peter" has five characters, under the six the name needs.
        fillForm(form, "Peter", "0744555666");
        click(form, R.id.btnnext);
        assertRefused("Enter appropriately all the required fields", "0744555666");
    }

    private void assertPaymentRefused(Class<? extends Activity> step, String code) {
        Activity first = open(step);
        type(first, R.id.loginaccount, "12345678");
        type(first, R.id.logincode, code);
        click(first, R.id.btnForgot);
        assertEquals("Enter appropriately all the required fields!", ShadowToast.getTextOfLatestToast());
        // No started screen means the form stayed on the payment step.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void paymentStepNeedsATransactionCodeOfFiveCharactersAndAnAgent() throws Exception {
        // "QWE1" has four characters, under the five the code needs.
        assertPaymentRefused(RegisterOneActivity.class, "QWE1");
        // With empty replies the agent list stays empty, so a valid code is still refused for lack
        // of an agent on both payment steps.
        replyWith();
        assertPaymentRefused(RegisterOneActivity.class, "QWE12345");
        assertPaymentRefused(RegisterTwoActivity.class, "QWE12345");
    }
}
