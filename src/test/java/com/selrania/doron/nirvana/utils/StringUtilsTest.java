/*
 * Checks the text of an error report and the post that sends it. An exception without a cause
 * should leave the cause fields empty. A sent report should reach the error-report path with a
 * message that starts with a header and holds the stack trace.
 */
package com.selrania.doron.nirvana.utils;

import static org.junit.Assert.assertTrue;

import com.selrania.doron.nirvana.LocalServer;
import com.selrania.doron.nirvana.Waits;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Test
    public void theReportTextOfAnExceptionWithoutCause() {
        String text = StringUtils.getMessageforAppEmail(new IllegalStateException("no cause"));
        // An exception with no cause leaves both Cause and CauseMessage empty, with the message
        // between them.
        assertTrue(text, text.contains("Cause: \n\nMessage: no cause\n\nCauseMessage: \n\n"));
    }

    @Test
    public void sendExceptionToMailPostsTheStackTrace() throws Exception {
        StringUtils.sendExceptionToMail(new IllegalStateException("report me"));

        String path = "/api/community/error-report/";
        // Other reports may also reach this path, so the test waits until some body names this
        // exception. The loop then keeps the message from the last body that matches.
        Waits.until(() -> server.bodies(path).toString().contains("report me"));
        String message = "";
        for (String body : server.bodies(path)) {
            if (body.contains("report me")) {
                message = new JSONObject(body).getString("message");
            }
        }
        assertTrue(message, message.startsWith("ERROR EMAIL: \n"));
        // The exception is created inside this test class, so the first stack frame after its line
        // names this class.
        assertTrue(message, message.contains("java.lang.IllegalStateException: report me\n\tat "
                + StringUtilsTest.class.getName()));
    }
}
