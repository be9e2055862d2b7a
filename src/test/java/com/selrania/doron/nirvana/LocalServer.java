package com.selrania.doron.nirvana;

import com.selnenix.shiftsdk.config.ShiftConfig;

import org.junit.rules.ExternalResource;

import java.util.List;

import server.GameServer;

/**
 * For one test, the game-server stand-in on a free port of this machine, with the game's posts
 * (EndPointTask) and the attribution SDK's reports (ShiftConfig) pointed at it.
 */
public class LocalServer extends ExternalResource {

    private GameServer server;
    private String endPointUrl;
    private String shiftUrl;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port.
        server = new GameServer(0);
        // The previous addresses are saved so after() can put them back for the next test.
        endPointUrl = EndPointTask.baseUrl;
        shiftUrl = ShiftConfig.Companion.getBaseUrl();
        EndPointTask.baseUrl = server.url();
        ShiftConfig.Companion.setBaseUrl(server.url());
        ShiftConfig.Companion.setDevelopment(true);
    }

    @Override
    protected void after() {
        EndPointTask.baseUrl = endPointUrl;
        ShiftConfig.Companion.setBaseUrl(shiftUrl);
        ShiftConfig.Companion.setDevelopment(false);
        // The server stops only after both clients point away from it.
        server.stop();
    }

    /**
     * Waits for the first post on the path and returns its body.
     */
    public String awaitBody(String path) throws Exception {
        // Waits.until returns once the condition holds; the list is then read again for the
        // result.
        Waits.until(() -> !server.bodies(path).isEmpty());
        return server.bodies(path).get(0);
    }

    /**
     * Waits for a request whose URI holds the text and returns the URI.
     */
    public String awaitRequest(String text) throws Exception {
        Waits.until(() -> server.requests().toString().contains(text));
        // Returns the first matching URI in request order.
        for (String uri : server.requests()) {
            if (uri.contains(text)) {
                return uri;
            }
        }
        return null;
    }

    /**
     * All bodies posted on the path so far, for tests that expect more than one.
     */
    public List<String> bodies(String path) {
        return server.bodies(path);
    }
}
