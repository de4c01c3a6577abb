package com.elderix.cotomoviesandtvinfo.cocomovies.freemovi.SONYCRACKE2019;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/**
 * Base of the tests that talk to the stub server: one server per test, with the networking stand-in pointed at it.
 */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startStubServer() throws Exception {
        server = Harness.startServer();
    }

    @After
    public void stopStubServer() {
        server.stop();
    }
}
