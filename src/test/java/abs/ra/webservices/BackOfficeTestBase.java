package abs.ra.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import abs.ra.RouteAssistantApp;
import abs.ra.dao.CustomerDTO;
import abs.ra.dao.DeliveryPointDTO;
import abs.ra.dao.DeliveryPointImageDTO;
import abs.ra.dao.DevicePreferences;
import abs.ra.dao.MobileDeviceDataDTO;
import abs.ra.dao.RouteDTO;
import abs.ra.dao.StopDTO;
import abs.ra.db.DatabaseHelper;
import abs.ra.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the back-office stand-in on a copy of its data for each test and points the device's
 * web-service setting at it, logged in as the stand-in's user "driver".
 */
public abstract class BackOfficeTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Path data;
    protected HttpServer server;
    protected Context context;

    @Before
    public void startBackOffice() throws Exception {
        context = RuntimeEnvironment.getApplication();
        data = tmp.newFolder("data").toPath();
        Path source = Paths.get("stubs/backoffice/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target);
            }
        }
        server = backoffice.BackOfficeServer.start(0, data);
        DatabaseHelper.getInstance().getDevicePreferencesDBManager().createOrUpdate(new DevicePreferences("PDA01", "P01",
                "http://localhost:" + server.getAddress().getPort() + "/", "absws4mobile/ABSWS4Mobile"));
        RouteAssistantApp.setCurrentUserName("driver");
        RouteAssistantApp.setCurrentPassword("secret");
    }

    @After
    public void stopBackOffice() {
        server.stop(0);
    }

    /** Runs the task as the app does and waits for its result, or the exception it ended with. */
    protected static <R> R run(AbstractProgressableAsyncTask<SoapObject, R> task, SoapObject request) throws Exception {
        task.execute(request);
        try {
            return task.get();
        } finally {
            ShadowLooper.idleMainLooper();
        }
    }

    /** The lines of a file the stand-in wrote (none when it wrote nothing). */
    protected List<String> lines(String file) throws IOException {
        Path f = data.resolve(file);
        return Files.exists(f) ? Files.readAllLines(f) : Collections.emptyList();
    }

    /** A route (original id 101) with a stop of customer 5001. */
    protected static StopDTO storeRouteWithStop(String customerRouteDays) {
        CustomerDTO customer = new CustomerDTO(5001);
        customer.setRouteDays(customerRouteDays);
        DatabaseHelper.getInstance().getCustomerDBManager().createOrUpdate(customer);
        RouteDTO route = new RouteDTO();
        route.setOriginalRouteID(101);
        DatabaseHelper.getInstance().getRouteDbMgr().createOrUpdate(route);
        StopDTO stop = new StopDTO();
        stop.setOriginalID(9001);
        stop.setCustomerID(5001);
        stop.setRouteDto(route);
        DatabaseHelper.getInstance().getStopDbMgr().createOrUpdate(stop);
        return stop;
    }

    /**
     * J10's device: the data of a server of the given version, route 101 with delivery point 301
     * holding images 1 and 2 (the stand-in holds 2 and 3 for that route).
     */
    protected static void storeDeviceWithImages1And2(String serverVersion) {
        MobileDeviceDataDTO mdd = new MobileDeviceDataDTO(1);
        mdd.setMobileDeviceCode("PDA01");
        mdd.setPlantCode("P01");
        mdd.setAbssoluteVersion(serverVersion);
        DatabaseHelper.getInstance().getMobileDeviceDataDbManager().createOrUpdate(mdd);
        storeRouteWithStop("1010100");
        DeliveryPointDTO dp = new DeliveryPointDTO(301);
        dp.setCustomerID(5001);
        DatabaseHelper.getInstance().getDeliveryPointDBManager().createOrUpdate(dp);
        String[] names = {"front.jpg", "entrance.jpg"};
        for (int i = 1; i <= 2; i++) {
            DeliveryPointImageDTO image = new DeliveryPointImageDTO();
            image.setDeliveryPointImageId(i);
            image.setDeliveryPoint(dp);
            image.setImageName(names[i - 1]);
            image.setImage(new byte[] {(byte) i});
            image.setMobileDeviceData(mdd);
            DatabaseHelper.getInstance().getDeliveryPointImageDBManager().createOrUpdate(image);
        }
    }

    /** The device holds exactly these server image ids, image 3 with the stand-in's bytes of it. */
    protected void assertDeviceImages(Long... ids) throws IOException {
        TreeMap<Long, DeliveryPointImageDTO> images = new TreeMap<>();
        for (DeliveryPointImageDTO i : DatabaseHelper.getInstance().getDeliveryPointImageDBManager().queryForAll()) {
            images.put(i.getDeliveryPointImageId(), i);
        }
        assertEquals(Arrays.asList(ids), new ArrayList<>(images.keySet()));
        assertArrayEquals(Files.readAllBytes(data.resolve("images/backdoor.jpg")), images.get(3L).getImage());
        assertEquals("Back door", images.get(3L).getDescription());
    }
}
