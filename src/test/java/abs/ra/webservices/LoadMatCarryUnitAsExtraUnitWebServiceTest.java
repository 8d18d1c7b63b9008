/*
 * Asks the back-office server, through the task, whether a mat carry unit can be loaded as an
 * extra unit on route 101 and checks three answers: a known active unit with its details, an
 * unknown code and an inactive one. load is protected so the soap package's subclass can run this
 * same test through its own task.
 */
package abs.ra.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import abs.ra.dao.LoadMatCarryUnitAsExtraUnitResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadMatCarryUnitAsExtraUnitWebServiceTest extends BackOfficeTestBase {

    /** Runs this package's class; the soap package's test runs the same checks through its own. */
    protected LoadMatCarryUnitAsExtraUnitResponse load(String idCode) throws Exception {
        LoadMatCarryUnitAsExtraUnitWebService task = new LoadMatCarryUnitAsExtraUnitWebService(context, false);
        return run(task, task.createRequest("1.0", idCode, 101));
    }

    @Test
    public void answersAKnownActiveUnitOrWhyItCannotBeLoaded() throws Exception {
        LoadMatCarryUnitAsExtraUnitResponse unit = load("MCU0001");
        assertEquals(ErrorCodesEnum.CODE_OK.getErrorCode(), unit.getErrorCode());
        assertEquals(501, unit.getId());
        assertEquals("MCU0001", unit.getIdCode());
        assertEquals("Mat carry unit 1", unit.getDescription());
        assertEquals(101, unit.getRouteID());
        assertTrue(unit.isActive());

        // Unknown and inactive codes come back as error codes in the response rather than as
        // exceptions.
        assertEquals(ErrorCodesEnum.CODE_MCU_DOES_NOT_EXITS.getErrorCode(), load("MCU9999").getErrorCode());
        assertEquals(ErrorCodesEnum.CODE_MCU_INACTIVE.getErrorCode(), load("MCU0003").getErrorCode());
    }
}
