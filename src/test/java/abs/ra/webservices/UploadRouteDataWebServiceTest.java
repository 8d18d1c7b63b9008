/*
 * Uploads a route's ready transactions and checks the copy of each that the server stored; a
 * stopped server must make run throw a ConnectException. The main test stores four transactions on
 * one stop of route 101: two that should be sent (types 213 and 212, status 1) and two that should
 * not (type 0, and a status 2 one).
 */
package abs.ra.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import abs.ra.dao.StopDTO;
import abs.ra.dao.TransactionDTO;
import abs.ra.db.DatabaseHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ConnectException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadRouteDataWebServiceTest extends BackOfficeTestBase {

    /**
     * Links the transaction to the stop's route with server route id 101 and to the stop's server
     * id 9001. The timestamp adds the type, so type 213 gives 20250301080213 and type 212 gives
     * 20250301080212.
     */
    private static TransactionDTO storeTransaction(StopDTO stop, int type, int status) {
        TransactionDTO t = new TransactionDTO();
        t.setType(type);
        t.setStatus(status);
        t.setRouteDto(stop.getRouteDto());
        t.setRouteID(101L);
        t.setStopDto(stop);
        t.setStopID(stop.getOriginalID());
        t.setCreationTimestamp(20250301080000L + type);
        DatabaseHelper.getInstance().getTransactionDBManager().createOrUpdate(t);
        return t;
    }

    @Test
    public void sendsTheRoutesReadyTransactionsWithATypeAndTheServerStoresThem() throws Exception {
        StopDTO stop = storeRouteWithStop("1010100");
        TransactionDTO pickUp = storeTransaction(stop, 213, 1);
        // Expected to be left out: per the test name, only transactions with a type are sent, and
        // type 0 counts as none.
        storeTransaction(stop, 0, 1);
        TransactionDTO other = storeTransaction(stop, 212, 1);
        storeTransaction(stop, 213, 2); // exported already
        long routeDtoId = stop.getRouteDto().getId();

        UploadRouteDataWebService task = new UploadRouteDataWebService(context, false);
        String answer = run(task, task.createRequest("7", "5001", "101", "9001", "1.0", routeDtoId));

        assertEquals(ErrorCodesEnum.CODE_OK.getErrorCode(), answer);
        List<String> stored = lines("uploaded-transactions.jsonl");
        assertEquals(2, stored.size());
        TransactionDTO[] sent = {pickUp, other};
        // Lines follow the order the transactions were stored, type 213 first and then 212; each
        // carries the route and stop both as device database ids (rdID, sdID) and as server ids
        // (rID 101, sID 9001).
        for (int i = 0; i < 2; i++) {
            JsonObject t = JsonParser.parseString(stored.get(i)).getAsJsonObject().getAsJsonObject("transaction");
            assertEquals(String.valueOf(sent[i].getId()), t.get("tID").getAsString());
            assertEquals(String.valueOf(sent[i].getType()), t.get("type").getAsString());
            assertEquals(String.valueOf(routeDtoId), t.get("rdID").getAsString());
            assertEquals("101", t.get("rID").getAsString());
            assertEquals(String.valueOf(stop.getId()), t.get("sdID").getAsString());
            assertEquals("9001", t.get("sID").getAsString());
            assertEquals(String.valueOf(sent[i].getCreationTimestamp()), t.get("cs").getAsString());
        }
    }

    @Test
    public void aStoppedServerHandsTheConnectionErrorBack() throws Exception {
        server.stop(0);
        UploadRouteDataWebService task = new UploadRouteDataWebService(context, false);
        // No route is stored in this test, so -1 only completes the request; the call fails on
        // connecting.
        SoapObject request = task.createRequest("7", "5001", "101", "9001", "1.0", -1);
        assertThrows(ConnectException.class, () -> run(task, request));
    }
}
