package com.dralevan;

import com.dralevan.run.AppSession;
import com.dralevan.server.ServerStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each test: a new app process (FreshApplication) against a server stand-in with fresh seed data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public abstract class AppTestCase {

    protected ServerStandIn server;

    @Before
    public void freshServer() {
        AppSession.startServer();
        ServerStandIn.start(AppSession.PORT).stop();
        server = ServerStandIn.start(AppSession.PORT);
    }
}
