package abs.ra.webservices;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeDeliveryPointImagesWebServiceTest extends BackOfficeTestBase {

    /** Runs this package's class; the soap package's test runs the same checks through its own. */
    protected String syncRoute(long routeId) throws Exception {
        SynchronizeDeliveryPointImagesWebService task = new SynchronizeDeliveryPointImagesWebService(context, false);
        return run(task, task.createRequest("1.0", routeId)).getErrorCode();
    }

    /** Syncs route 101: the device holds images 1 and 2, the stand-in 2 and 3. */
    private void syncRoute101(String serverVersion) throws Exception {
        storeDeviceWithImages1And2(serverVersion);
        assertEquals(ErrorCodesEnum.CODE_OK.getErrorCode(), syncRoute(101));
    }

    @Test
    public void addsTheImageTheDeviceLacksWithItsBytes() throws Exception {
        syncRoute101("9.9.3.0");
        assertDeviceImages(1L, 2L, 3L);
    }

    @Test
    public void theOlderSyncFormatAlsoRemovesTheImageTheServerNoLongerHolds() throws Exception {
        syncRoute101("9.8.0.0");
        assertDeviceImages(2L, 3L);
    }
}
