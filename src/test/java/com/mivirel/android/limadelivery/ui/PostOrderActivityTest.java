/*
 * Robolectric tests of the screen shown after an order is placed, run against the local server
 * that the Backend rule provides. Each test builds a fresh PostOrderActivity from the same
 * confirmation intent, which setUp makes with CheckoutGuestActivityTest.orderPayingCash from that
 * test's cart(). The tests check three things: the survey dialog posts its answer with the order's
 * id, a critical version level yields a dialog that cannot be cancelled, and the like and rate
 * prompts end in a store intent and a stored flag.
 */
package com.mivirel.android.limadelivery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivirel.android.limadelivery.Backend;
import com.mivirel.android.limadelivery.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostOrderActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Intent confirmation;

    @Before
    public void setUp() throws Exception {
        backend.launch();
        // The confirmation carries a pedido_id extra, which the survey test compares with the id
        // the server recorded for the answer.
        confirmation = CheckoutGuestActivityTest.orderPayingCash(CheckoutGuestActivityTest.cart());
    }

    @Test
    public void confirmationAsksTheSurveyAndSendsTheAnswer() throws Exception {
        PostOrderActivity post = Robolectric.buildActivity(PostOrderActivity.class, confirmation).setup().get();
        assertEquals("Lucía", ((TextView) post.findViewById(R.id.lab_support_name)).getText().toString());
        // The survey is found by its fragment tag "survey". Backend.await is used because the test
        // cannot rely on the dialog being added by the time setup() returns.
        DialogFragment survey = Backend.await(() -> (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("survey"));
        // Checking the second button in the second column is what yields answer id "4" in the
        // server's record below.
        RadioGroup second = survey.getView().findViewById(R.id.radio_group_second_column);
        ((RadioButton) second.getChildAt(1)).setChecked(true);
        survey.getView().findViewById(R.id.btn_send_poll).performClick();
        // The test waits until the server holds exactly one answer, so the reads that follow see
        // the posted request and not an empty list.
        Backend.await(() -> backend.server.backend().surveyAnswers().length() == 1);
        assertEquals("4", backend.server.backend().surveyAnswers().getJSONObject(0).getString("respuesta_id"));
        assertEquals(confirmation.getStringExtra("pedido_id"), backend.server.backend().surveyAnswers().getJSONObject(0).getString("pedido_id"));

        // Finishing the order starts HomeActivity as the next activity.
        post.findViewById(R.id.but_finish_order).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void criticalUpdateBlocksTheConfirmation() throws Exception {
        // The server's version data is edited before the activity is built, so the version check
        // made during setup sees level "critical".
        backend.server.backend().data().getJSONObject("version").put("version", "2.7.0").put("level", "critical");
        PostOrderActivity post = Robolectric.buildActivity(PostOrderActivity.class, confirmation).setup().get();
        DialogFragment critical = Backend.await(() -> (DialogFragment) post.getSupportFragmentManager().findFragmentByTag("showCriticalMsg"));
        // The critical dialog cannot be dismissed, and that is what blocks the rest of the
        // confirmation.
        assertFalse(critical.isCancelable());
    }

    @Test
    public void rateTheAppPromptLeadsToTheStore() throws Exception {
        // With COUNT_SHOW_POPUP at 1 and SHOW_SURVEY false stored before start, the activity shows
        // the "like" prompt instead of the survey.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt("COUNT_SHOW_POPUP", 1).putBoolean("SHOW_SURVEY", false).commit();
        PostOrderActivity post = Robolectric.buildActivity(PostOrderActivity.class, confirmation).setup().get();
        Backend.idle();
        // The positive button of "like" leads to "rate", and the positive button of "rate" starts
        // the store intent. Backend.idle() runs after each click so the next dialog exists before
        // it is looked up.
        for (String tag : new String[]{"like", "rate"}) {
            DialogFragment dialog = (DialogFragment) post.getSupportFragmentManager().findFragmentByTag(tag);
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.idle();
        }
        Intent store = shadowOf(post).getNextStartedActivity();
        assertEquals("market://details?id=com.mivirel.android.limadelivery", store.getDataString());
        // The default of true makes this check fail if STILL_SHOW_POPUP was never written as
        // false.
        assertEquals(false, post.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("STILL_SHOW_POPUP", true));
    }
}
