/*
 * Reruns the inherited image sync tests, with syncRoute running the soap package's task and
 * returning its error code.
 */
package abs.ra.webservices.soap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The same checks as for abs.ra.webservices' class, through this package's class. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizeDeliveryPointImagesWebServiceTest extends abs.ra.webservices.SynchronizeDeliveryPointImagesWebServiceTest {

    @Override
    protected String syncRoute(long routeId) throws Exception {
        SynchronizeDeliveryPointImagesWebService task = new SynchronizeDeliveryPointImagesWebService(context, false);
        return run(task, task.createRequest("1.0", routeId)).getErrorCode();
    }
}
