/*
 * Robolectric tests that post payloads through a.a().a to a local GsStatServer and read back what
 * the server received. setUp points ac.V at the server's exchange path and sets ac.c. It also
 * clears ac.N, ac.K, ac.L and ac.M, so each test starts with nothing stored from an earlier test.
 * The tests count server.exchanges to see when a new exchange took place.
 */
package com.getui.gs.ias.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.getui.GsStatServer;
import com.getui.gs.ias.core.ac;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsClientTest {
    private GsStatServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new GsStatServer();
        base = server.start();
        ac.V = base + "exchange";
        ac.c = "test-app";
        ac.N = 0;
        ac.K = null;
        ac.L = null;
        ac.M = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The reply is UTF-8 JSON whose received field echoes what the server got, so a match shows
     * the content survived the round trip intact.
     */
    private String post(String content) throws Exception {
        byte[] resp = a.a().a(base + "stat", content);
        return new JSONObject(new String(resp, "UTF-8")).getString("received");
    }

    @Test
    public void roundTrip() throws Exception {
        // Two posts, one of them non-ASCII text, must share a single exchange. After the first
        // post, ac.N must lie in the future in epoch milliseconds.
        assertEquals("{\"event\":\"start\"}", post("{\"event\":\"start\"}"));
        assertEquals(1, server.exchanges);
        assertEquals("test-app", server.lastAppId);
        assertTrue(ac.N > System.currentTimeMillis());
        assertEquals("统计", post("统计"));
        assertEquals(1, server.exchanges);
    }

    @Test
    public void expiredKeyIsExchangedAgain() throws Exception {
        // A negative lifetime leaves the stored expiry already in the past. The second post must
        // therefore cause a second exchange and end with a different ac.K.
        server.keyLifetime = -1000;
        post("one");
        String sid = ac.K;
        assertEquals("two", post("two"));
        assertEquals(2, server.exchanges);
        assertNotEquals(sid, ac.K);
    }

    @Test
    public void unknownSessionRetriesOnceAfterExchange() throws Exception {
        post("one");
        // Clearing the server's sessions makes the stored session unknown to it. The second post
        // must still succeed after exactly one more exchange.
        server.sessions.clear();
        assertEquals("two", post("two"));
        assertEquals(2, server.exchanges);
    }
}
