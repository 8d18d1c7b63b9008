/*
 * Sends routes 101 and 102 as exported for device PDA01 and user driver, then reads the file the
 * server wrote to check that both were recorded and that the password stayed out of the log.
 */
package abs.ra.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import abs.ra.dao.RouteDownloadedDTO;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MarkRoutesAsExportedWebServiceTest extends BackOfficeTestBase {

    @Test
    public void theServerRecordsBothRoutesAsExported() throws Exception {
        MarkRoutesAsExportedWebService task = new MarkRoutesAsExportedWebService(context);
        String answer = run(task, task.createRequest("1.0", "PDA01", "driver", "secret", "P01",
                List.of(new RouteDownloadedDTO(101L), new RouteDownloadedDTO(102L))));

        assertEquals(ErrorCodesEnum.CODE_OK.getErrorCode(), answer);
        List<String> exported = lines("exported-routes.csv");
        // Three lines for two routes: the test skips the first line and checks the next two in
        // sending order, looking only at their trailing device, user and route fields.
        assertEquals(3, exported.size());
        assertTrue(exported.get(1).endsWith(";PDA01;driver;101"));
        assertTrue(exported.get(2).endsWith(";PDA01;driver;102"));
        // the request carries the password: it is not written to the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("secret")));
    }
}
