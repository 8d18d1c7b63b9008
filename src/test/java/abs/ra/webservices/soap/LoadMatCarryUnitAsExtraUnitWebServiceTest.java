/*
 * Reruns the inherited mat carry unit checks, with load building and running the soap package's
 * task, which takes the same request arguments.
 */
package abs.ra.webservices.soap;

import abs.ra.dao.LoadMatCarryUnitAsExtraUnitResponse;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The same checks as for abs.ra.webservices' class, through this package's class. */
@RunWith(RobolectricTestRunner.class)
public class LoadMatCarryUnitAsExtraUnitWebServiceTest extends abs.ra.webservices.LoadMatCarryUnitAsExtraUnitWebServiceTest {

    @Override
    protected LoadMatCarryUnitAsExtraUnitResponse load(String idCode) throws Exception {
        LoadMatCarryUnitAsExtraUnitWebService task = new LoadMatCarryUnitAsExtraUnitWebService(context, false);
        return run(task, task.createRequest("1.0", idCode, 101));
    }
}
