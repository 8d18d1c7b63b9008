/*
 * Runs the full download against the local back-office server and checks what lands in the device
 * database: the device data with the current device and system user ids, departments with their
 * service days, smart-barcode prefixes and emblem templates. The first test downloads twice, so it
 * also covers a repeat over data that is already stored. The second test uses a wrong password and
 * expects all four tables to stay empty.
 */
package abs.ra.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerSBCHistoryDTO;
import abs.ra.dao.DepartmentDTO;
import abs.ra.dao.EmblemTemplateDTO;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.db.DatabaseHelper;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllDataWebServiceTest extends BackOfficeTestBase {

    /**
     * The device code, user and plant match what the base class set up; only the password varies,
     * so a wrong one can be tried. run waits for the task, so the result is complete when this
     * returns.
     */
    private MobileDeviceDataDTO download(String password) throws Exception {
        DownloadAllDataWebService task = new DownloadAllDataWebService(context);
        return run(task, task.createRequest("1.0", "PDA01", "driver", password, "P01"));
    }

    /**
     * Sorted so the assertions do not depend on the order in which the database returns rows.
     */
    private static List<String> prefixes() {
        return DatabaseHelper.getInstance().getCustomerSBCHistoryDBManager().queryForAll().stream()
                .map(CustomerSBCHistoryDTO::getFirstFiveCharOfSmartBarcode).sorted().collect(Collectors.toList());
    }

    @Test
    public void storesTheDeviceDataWithItsDepartmentsPrefixesAndTemplates() throws Exception {
        // Route days 0101010 are what the laundry department falls back to below, so they are set
        // apart from kitchen's own 1010100.
        storeRouteWithStop("0101010");

        assertEquals(ErrorCodesEnum.CODE_OK.getErrorCode(), download("secret").getErrorCode());

        // These values come from the server's answer, not from anything stored on the device
        // beforehand.
        assertEquals("9.9.3.0", RouteAssistantApp.getMobileDeviceData().getAbssoluteVersion());
        assertEquals(1, RouteAssistantApp.getCurrentMobileDeviceID());
        assertEquals(7, RouteAssistantApp.getCurrentSystemUserID());
        DepartmentDTO kitchen = DatabaseHelper.getInstance().getDepartmentDBMgr().queryForId(11L);
        DepartmentDTO laundry = DatabaseHelper.getInstance().getDepartmentDBMgr().queryForId(12L);
        assertTrue(kitchen.isActiveYn());
        assertEquals("1010100", kitchen.getServiceDays());
        // without service days of its own: the customer's route days, inactive
        assertFalse(laundry.isActiveYn());
        assertEquals("0101010", laundry.getServiceDays());
        assertEquals(1, laundry.getMobileDeviceData().getId());
        // Each prefix is the first five characters of a smart barcode from the server's history.
        assertEquals(List.of("AB123", "CD456"), prefixes());
        EmblemTemplateDTO logo = DatabaseHelper.getInstance().getEmblemTemplateDBMgr().queryForId(21L);
        assertEquals("EMB01", logo.getTemplateCode());
        assertTrue(logo.isActiveYN());
        assertFalse(DatabaseHelper.getInstance().getEmblemTemplateDBMgr().queryForId(22L).isActiveYN());

        // a second download adds only the prefixes not stored yet, case ignored
        Files.writeString(data.resolve("sbc-history.csv"), "5001;ab123\n5001;EF789\n", StandardOpenOption.APPEND);
        assertEquals(ErrorCodesEnum.CODE_OK.getErrorCode(), download("secret").getErrorCode());
        // The appended ab123 matches the stored AB123 when case is ignored, so only EF789 is new:
        // three prefixes, not four.
        assertEquals(List.of("AB123", "CD456", "EF789"), prefixes());
        // The repeat download does not duplicate departments: there are still the two from the
        // first.
        assertEquals(2, DatabaseHelper.getInstance().getDepartmentDBMgr().countOf());
        // the request carries the password: it is not written to the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("secret")));
    }

    @Test
    public void aWrongPasswordReturnsTheInvalidUserCodeAndStoresNothing() throws Exception {
        // The server rejects the login and the task reports it as an error code in its result
        // instead of ending with an exception.
        assertEquals(ErrorCodesEnum.CODE_LOGIN_INVALID_SYS_USER.getErrorCode(), download("wrong").getErrorCode());

        // Nothing from the rejected download is kept: no device data, departments, prefixes or
        // templates.
        assertEquals(0, DatabaseHelper.getInstance().getMobileDeviceDataDbManager().countOf());
        assertEquals(0, DatabaseHelper.getInstance().getDepartmentDBMgr().countOf());
        assertEquals(0, DatabaseHelper.getInstance().getCustomerSBCHistoryDBManager().countOf());
        assertEquals(0, DatabaseHelper.getInstance().getEmblemTemplateDBMgr().countOf());
    }
}
