/*
 * Checks that errors reach the content server's error-report page. The test starts a
 * StubContentServer on a free port and points the contentServer system property at it, then starts
 * the app. It polls the server's recorded reports for one whose "m" key names the expected method,
 * then checks the class ("c"), version ("v") and trace ("e") keys. The property is saved when the
 * test object is made and put back after the test.
 */
package com.valbevan.cashcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbevan.stubserver.StubContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Errors are reported to the error-report page (the content server stand-in) with class, version, method and trace. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    /**
     * Read when the test instance is built, before the test changes the property.
     */
    private final String savedServer = System.getProperty("contentServer");
    private StubContentServer server;

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("contentServer", savedServer);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 seconds), and returns the first report whose "m"
     * equals the method. Reports are sent asynchronously, so one check would be too early.
     */
    private Map<String, String> reportFrom(String method) throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            List<Map<String, String>> reports = server.getErrorReports();
            for (Map<String, String> report : reports) {
                if (method.equals(report.get("m"))) {
                    return report;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report from " + method);
    }

    @Test
    public void licenceRefusalAndCheckerErrorsAreReported() throws Exception {
        server = new StubContentServer();
        // Port 0 lets the system pick a free port. getBaseUrl then carries that port into the
        // property.
        server.start(0);
        System.setProperty("contentServer", server.getBaseUrl());

        DrawerRootActivity activity = TestApp.start();
        // the policy reports the refusal at start, with the version the launcher read from the package
        Map<String, String> refusal = reportFrom("processServerResponse");
        assertEquals("InADayServerManagedPolicy", refusal.get("c"));
        assertEquals("1.0", refusal.get("v"));

        // Calls the checker's callback directly with code 3. Its report names the activity passed
        // in as the class and starts its trace with the RuntimeException carrying that code.
        new InADayLicenseChecker(activity, new android.os.Handler()).applicationError(3);
        Map<String, String> checkerError = reportFrom("LicenseCheckerCallback.applicationError");
        assertEquals(DrawerRootActivity_.class.getName(), checkerError.get("c"));
        assertEquals("1.0", checkerError.get("v"));
        assertTrue(checkerError.get("e").startsWith("java.lang.RuntimeException: error code: 3"));
    }
}
