package abs.ra.webservices.rest;

import abs.ra.dao.rest.UploadRequestDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The back office's REST service; the path is the web service's path of the device preferences.
 */
public interface ApiRestService {

	@POST("{wsPath}/uploadRouteData")
	Call<String> uploadRouteData(@Path(value = "wsPath", encoded = true) String wsPath, @Body UploadRequestDTO request);
}
