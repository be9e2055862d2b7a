package com.selrania.doron.nirvana;

/**
 * Posts an error report to the game's server.
 */
public class EmailEndPointTask extends EndPointTask {

    public EmailEndPointTask(String message) {
        // Gson serialises ErrorReport's field, so the JSON key the server receives is "message".
        super("api/community/error-report/", new ErrorReport(message));
    }

    static class ErrorReport {
        String message;

        ErrorReport(String message) {
            this.message = message;
        }
    }
}
