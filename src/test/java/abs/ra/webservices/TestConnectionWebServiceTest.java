/*
 * Checks that the connection test returns the OK code while the server runs, and that once the
 * server is stopped, run rethrows the ConnectException the task ended with.
 */
package abs.ra.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.ConnectException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestConnectionWebServiceTest extends BackOfficeTestBase {

    @Test
    public void answersTheServicesCodeOrHandsBackTheConnectionError() throws Exception {
        TestConnectionWebService task = new TestConnectionWebService(context);
        assertEquals(ErrorCodesEnum.CODE_OK.getErrorCode(), run(task, task.createRequest()));

        server.stop(0);
        // A new task for the second call, since the first one has already been executed.
        TestConnectionWebService again = new TestConnectionWebService(context);
        assertThrows(ConnectException.class, () -> run(again, again.createRequest()));
    }
}
