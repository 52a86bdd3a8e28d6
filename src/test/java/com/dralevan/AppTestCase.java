package com.dralevan;

import com.dralevan.network.RDConnectionManager;
import com.dralevan.run.AppSession;
import com.dralevan.server.ServerStandIn;
import com.dralevan.view.MainActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each test: a new app process (FreshApplication) against a server stand-in with fresh seed data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public abstract class AppTestCase {

    /** The seeded reporter of the server stand-in (stubs/server/data/users.xml). */
    public static final String REPORTER_EMAIL = "asha@reporter.example";
    public static final String REPORTER_PASSWORD = "reporter123";

    protected ServerStandIn server;

    @Before
    public void freshServer() {
        AppSession.startServer();
        ServerStandIn.start(AppSession.PORT).stop();
        server = ServerStandIn.start(AppSession.PORT);
    }

    /** A test class in another Robolectric sandbox has a server of its own on the same port. */
    @After
    public void stopServer() {
        server.stop();
    }

    /** The app started from the launcher, on MainActivity with the first tab's news. */
    protected MainActivity launch() {
        return AppSession.launch(new ArrayList<>());
    }

    /** The app started from the launcher and the seeded reporter signed in (as LoginActivity's password step does). */
    protected MainActivity launchAsReporter() {
        MainActivity main = launch();
        RDConnectionManager.getInstance().login(REPORTER_EMAIL, REPORTER_PASSWORD);
        AppSession.idleUntil(() -> RDConnectionManager.getInstance().isLoggedInUser(), 10000);
        return main;
    }
}
