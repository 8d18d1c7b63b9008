package abs.ra.webservices.rest;

import abs.ra.RouteAssistantApp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Makes the REST service for the web-service address of the device preferences: the answers are
 * plain text, the request bodies JSON.
 */
public final class RetrofitClient {

	private RetrofitClient() {
	}

	public static ApiRestService getApiRestService() {
		return new Retrofit.Builder()
				.baseUrl(RouteAssistantApp.getDevicePreferences().getWsUrl())
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build()
				.create(ApiRestService.class);
	}
}
