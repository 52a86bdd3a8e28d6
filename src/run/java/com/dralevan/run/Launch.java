package com.dralevan.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: mvn -q test-compile exec:java runs AppSession (the app under Robolectric against the server stand-in). */
public class Launch {
    public static void main(String[] args) throws Exception {
        Result r = JUnitCore.runClasses(AppSession.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTestHeader() + ": " + f.getTrace());
        }
        // Robolectric leaves non-daemon threads that exec:java would wait for forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
