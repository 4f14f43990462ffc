/*
 * Opens the cast help screen from the pin screen's title-bar button, then checks the first
 * question row and the question passed on when that row is tapped. Each screen is built by hand
 * from the intent JobServer.nextStarted reads off the screen before it, and the row view comes
 * from the help list through JobServer.rowOf.
 */
package com.galvonex.cast.help;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.galvonex.cast.help.bean.QuestionHelpItem;
import com.galvonex.cast.pin.CastPinActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The casting help opens from the pin screen and answers a question. */
@RunWith(RobolectricTestRunner.class)
public class CastHelpActivityTest {

    @Test
    public void aHelpQuestionOpensItsAnswer() throws Exception {
        CastPinActivity pin = Robolectric.buildActivity(CastPinActivity.class).setup().get();
        ((TitleBar) pin.findViewById(R.id.titlebar)).getTopRightBtn().performClick();
        CastHelpActivity help = Robolectric.buildActivity(CastHelpActivity.class,
                JobServer.nextStarted(pin, CastHelpActivity.class)).setup().get();
        // The first row is compared with the cast_help_question_2 string, the same resource whose
        // id the tap passes on below.
        View first = JobServer.rowOf(help.findViewById(R.id.cast_act_help_rv), 0);
        assertEquals(help.getString(R.string.cast_help_question_2),
                ((TextView) first.findViewById(R.id.left_text)).getText().toString());
        first.performClick();
        QuestionHelpItem asked = (QuestionHelpItem) JobServer.nextStarted(help, CastHelpAnswerActivity.class)
                .getSerializableExtra("KEY_QUESTION");
        // The item carries the string resource id rather than resolved text, so it is compared
        // with R.string directly.
        assertEquals(R.string.cast_help_question_2, asked.getQuestion());
    }
}
