package abs.ra.webservices.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.InvoiceDTO;
import abs.ra.dao.InvoiceLineDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.db.TransactionDBManager;
import abs.ra.util.Utils;
import abs.ra.webservices.BackOfficeTestBase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UploaderWorkerRestProcessTest extends BackOfficeTestBase {

    private static final byte[] SIGNATURE = {1, 2, 3, 4};
    private TransactionDBManager transactions;
    private StopDTO stop;

    @Before
    public void storeRouteWithTwoTransactions() throws Exception {
        transactions = DatabaseHelper.getInstance().getTransactionDBManager();
        stop = storeRouteWithStop("1010100");
        InvoiceDTO invoice = new InvoiceDTO();
        invoice.setId(31);
        DatabaseHelper.getInstance().getInvoiceDbMgr().create(invoice);
        InvoiceLineDTO line = new InvoiceLineDTO();
        line.setId(41);
        DatabaseHelper.getInstance().getInvoiceLineDbMgr().create(line);
        for (int type : new int[] {213, 212}) {
            TransactionDTO t = new TransactionDTO();
            t.setInvoiceDTO(type == 213 ? invoice : null);
            t.setInvoiceLineDTO(type == 213 ? line : null);
            t.setType(type);
            t.setStatus(1);
            t.setRouteDto(stop.getRouteDto());
            t.setStopDto(stop);
            t.setCreationTimestamp(20250301080000L);
            transactions.createOrUpdate(t);
        }
        // The signature is written by a separate update after both rows exist, filtered on type
        // 213, so only that transaction gets it.
        UpdateBuilder<TransactionDTO, Long> signature = transactions.updateBuilder();
        signature.updateColumnValue("imageSignature", SIGNATURE).where().eq("type", 213);
        signature.update();
    }

    /** Runs the job for the route as the app does and waits until it has ended the autosync. */
    private void upload() throws Exception {
        RouteDTO route = stop.getRouteDto();
        // The job is expected to clear this flag when it ends; it is set first so that upload can
        // wait on it.
        RouteAssistantApp.setUploadWithAutosyncInProgress(true);
        new UploaderWorkerRestProcess(context, route, transactions.getAllTransactionsForRoute(route.getId(), -1, 1), false,
                "Uploading", false, true, null).callUploadTransactionsRestWebService();
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
        // time so that callbacks the job posts there can run.
        for (int i = 0; i < 500 && RouteAssistantApp.isUploadWithAutosyncInProgress(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(RouteAssistantApp.isUploadWithAutosyncInProgress());
    }

    @Test
    public void sendsTheTransactionsAndMarksThemAndTheirStopExported() throws Exception {
        upload();

        List<String> stored = lines("uploaded-transactions.jsonl");
        assertEquals(2, stored.size());
        JsonObject first = JsonParser.parseString(stored.get(0)).getAsJsonObject().getAsJsonObject("transaction");
        assertEquals("213", first.get("type").getAsString());
        // The signed transaction carries its signature as Base64 in the is field, along with the
        // invoice and invoice line ids.
        assertEquals(Utils.encodeBase64(SIGNATURE), first.get("is").getAsString());
        assertEquals(31, first.get("ivdID").getAsLong());
        assertEquals(41, first.get("ildID").getAsLong());
        assertFalse(JsonParser.parseString(stored.get(1)).getAsJsonObject().getAsJsonObject("transaction").has("is"));
        // After a successful upload, every transaction goes from status 1 to 2 and gets an
        // exported timestamp, and the stop's sync status becomes 2 as well.
        for (TransactionDTO t : transactions.queryForAll()) {
            assertEquals(2, t.getStatus());
            assertNotNull(t.getExportedTimestamp());
        }
        assertEquals(2, DatabaseHelper.getInstance().getStopDbMgr().queryForId(stop.getId()).getSyncStatus());
    }

    @Test
    public void anHttpErrorOrAStoppedServerLeavesTheTransactionsUnexported() throws Exception {
        // the stand-in cannot store the upload and answers HTTP 500
        Files.createDirectory(data.resolve("uploaded-transactions.jsonl"));
        upload();
        // Stopping the server before the second run turns the failure into a connection error
        // instead of an HTTP status.
        server.stop(0);
        upload();

        // Neither failure may change the rows: the status stays 1 and no exported timestamp is
        // set.
        for (TransactionDTO t : transactions.queryForAll()) {
            assertEquals(1, t.getStatus());
            assertNull(t.getExportedTimestamp());
        }
    }
}
