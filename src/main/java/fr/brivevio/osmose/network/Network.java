/*
 * Sends JSON HTTP requests through one shared OkHttp client and turns each reply into a Response
 * holding an int code, the server's error string and a JSON payload. request is the blocking core,
 * and asyncRequest runs it in a BackgroundTask and hands the Response to a Callback. Static
 * helpers read the active connectivity, probe a host's port 80 and pick a local IP address.
 * StatusChanged carries an online flag for bus listeners, and the static isOnline field holds a
 * last known status that NetworkActivity refreshes on start.
 */
package fr.brivevio.osmose.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fr.brivevio.osmose.BackgroundTask;
import fr.brivevio.osmose.JsonParser;
import fr.brivevio.osmose.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Network {
	
	/**
	 * Last known connectivity, written by NetworkActivity.onStart from isOnline(Context); it
	 * shares its name with that method.
	 */
	public static boolean isOnline;

	public static final String SERVER_SETTING = "osmose.server";
	
	public static final String GET = "GET";
	public static final String POST = "POST";
	public static final String PUT = "PUT";
	public static final String DELETE = "DELETE";
	
	/**
	 * Shared instances returned for every IOException; their error field stays null because the
	 * int constructor never sets it.
	 */
	private static final Response NETWORK_ERROR = new Response(Response.NETWORK_ERROR, null);
	private static final Response OFFLINE_ERROR = new Response(Response.OFFLINE_ERROR, null);
	
	private static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
	
	/**
	 * One client reused by all requests; a call throws IOException if connecting takes over 6 s or
	 * a read waits over 8 s.
	 */
	private static final OkHttpClient httpClient =
			new OkHttpClient.Builder()
					.connectTimeout(6, TimeUnit.SECONDS)
					.readTimeout(8, TimeUnit.SECONDS)
					.build();
	
	/**
	 * Blocking call, so it must run off the Android main thread. A 500 status gives GENERIC_ERROR
	 * and closes the body unread, and an IOException gives the shared NETWORK_ERROR with null data.
	 */
	public static Response request(String method, String url, String data) {
		Log.msg("start of request");

		// The server setting, e.g. -Dosmose.server=http://127.0.0.1:8080, replaces the scheme and
		// host of every URL; unset, the URLs stay as written.
		String server = System.getProperty(SERVER_SETTING);
		if (server != null) {
			// The regex strips letters, "://" and everything up to the first slash, keeping path
			// and query; trim runs first so leading spaces cannot stop the ^ anchor from matching.
			url = server + url.trim().replaceFirst("^[a-zA-Z]+://[^/]+", "");
		}

		RequestBody body = null;
		
		// Only these three methods carry the JSON body; GET keeps a null body, which OkHttp's
		// method() requires for GET.
		if (POST.equals(method) || PUT.equals(method) || DELETE.equals(method)) {
			body = RequestBody.create(MEDIA_TYPE_JSON, data);
		}
		
		Request request = new Request.Builder()
				.url(url)
				.method(method, body)
				.cacheControl(CacheControl.FORCE_NETWORK)
				.addHeader("ReqUID", UUID.randomUUID().toString()) // unique id per request
				.build();
		Log.msg("request created");
		Response response;
		try {
			okhttp3.Response httpResponse = httpClient.newCall(request).execute();
			Log.msg("httpResponse created", httpResponse);
			// Other non-2xx statuses are not special-cased and still go through JSON parsing
			// below.
			if (httpResponse.code() == 500) {
				httpResponse.close();
				return new Response(Response.GENERIC_ERROR, null);
			}
			Log.msg("after httpResponse == 500");

			// The body is read fully as a string; an IOException while reading also ends in
			// NETWORK_ERROR.
			JSONObject content = JsonParser.parse(httpResponse.body().string());
			Log.msg("content", content);

			// isNull is true for an absent key as well as JSON null, so a reply without "error"
			// counts as success and keeps the whole object as data.
			if (content.isNull("error")) {
				response = new Response(Response.SUCCESS, content);
			} else {
				String error;
				// errorCode wins when both keys exist; e.g. {"error":"x","errorCode":"02626"}
				// gives CARD_REGISTRATION_ERROR.
				if (content.has("errorCode")) {
					error = content.optString("errorCode");
				} else {
					error = content.optString("error");
				}
				// With no data, the reply itself becomes the payload minus the two error keys;
				// errorCode, if present, is left in it.
				if (content.isNull("data")) {
					content.remove("error");
					content.remove("error_description");
					response =  new Response(error, content);
				} else {
					// An object under data is passed on directly; an array is wrapped as
					// {"data":[...]}, and any other value makes optJSONArray return null, which
					// put treats as removing the key, leaving an empty object.
					JSONObject dataRes = content.optJSONObject("data");
					if (dataRes == null) {
						dataRes = new JSONObject();
						try {
							dataRes.put("data", content.optJSONArray("data"));
						} catch (JSONException e) {
						}
					}
					response = new Response(error, dataRes);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			response = NETWORK_ERROR;
		}
		Log.msg("end of request");
		return response;
	}
	
	public static void asyncRequest(final String method, final String url, final String data, final Callback callback) {
		// callback runs inside the same background task right after request returns, not on the
		// caller's thread; a null callback discards the result.
		BackgroundTask.execute(() -> {
            Response response = request(method, url, data);
            if (callback != null)
                callback.call(response);
        });
	}
	
	public static boolean isOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network gives false.
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Reachability means a TCP connect to port 80 within 2 seconds; any failure, including an
	 * unresolvable name, returns false, and try-with-resources closes the socket on both paths.
	 */
	public static boolean checkReachability(final String ipToCheck) {
		boolean exists;
		try (Socket sock = new Socket()) {
			SocketAddress sockaddr = new InetSocketAddress(ipToCheck, 80);
			int timeoutMs = 2000;   // 2 seconds
			sock.connect(sockaddr, timeoutMs);
			exists = true;
		} catch(Exception e) {
			e.printStackTrace();
			exists = false;
		}
		return exists;
	}

	/**
	 * Returns the first non-loopback address of the wanted family, in interface enumeration order,
	 * or "" when none matches or enumeration throws.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						// Upper-casing only changes IPv6 hex digits; dotted IPv4 text is
						// unaffected.
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = IPV4_PATTERN.matcher(sAddr).matches();
						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								// E.g. "fe80::1%wlan0" becomes "FE80::1%WLAN0" and then "FE80::1".
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim);
							}
						}
					}
				}
			}
		} catch (Exception e) { e.printStackTrace(); }
		return "";
	}

	private static final Pattern IPV4_PATTERN = Pattern.compile(
			"^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");
	
	public interface Callback {
		void call(Response response);
	}
	
	/**
	 * code is always set, while error is only set by the String constructor, so int-coded
	 * responses carry a null error.
	 */
	public static class Response {
		
		public static final int OFFLINE_ERROR = 1;
		public static final int NETWORK_ERROR = 2;
		public static final int GENERIC_ERROR = 3;
		public static final int TOKEN_ERROR = 4;
		public static final int PASSWORD_ERROR = 5;
		public static final int EMAIL_ERROR = 6;
		public static final int BIRTHDATE_ERROR = 7;
		public static final int ADDRESS_ERROR = 8;
		public static final int ORDER_ERROR = 9;
		public static final int SMS_ERROR = 10;
		public static final int CODE_ERROR = 11;
		public static final int CARD_REGISTRATION_ERROR = 12;

		
		public static final int SUCCESS = 0;
		
		public final int code;
		public final JSONObject data;
		public String error;
		
		public Response(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}
		
		/**
		 * error must not be null, since a switch on a null String throws NullPointerException;
		 * request passes optString results, which are never null.
		 */
		public Response(String error, JSONObject data) {
			this.code = convert(error);
			this.error = error;
			this.data = data;
		}
		
		public boolean isValidWithData() {
			return code == Response.SUCCESS && data != null;
		}
		
		private int convert(String error) {
			// Exact, case-sensitive match; any unlisted string maps to GENERIC_ERROR, and an error
			// value of "OK" still counts as SUCCESS.
			switch(error){
				case "OK":
					return Response.SUCCESS;
				case "invalid_grant":
					return Response.TOKEN_ERROR;
				case "password":
					return Response.PASSWORD_ERROR;
				case "email":
					return Response.EMAIL_ERROR;
				case "birth_date" : 
					return Response.BIRTHDATE_ERROR;
				case "address":
					return Response.ADDRESS_ERROR;
				case "commande":
					return Response.ORDER_ERROR;
				case "sms":
					return Response.SMS_ERROR;
				case "code":
					return Response.CODE_ERROR;
				case "02626":
					return Response.CARD_REGISTRATION_ERROR;
				default:
					return Response.GENERIC_ERROR;
			}
		}
	}
	
	/**
	 * Bus event consumed by NetworkActivity.onEventMainThread.
	 */
	public static class StatusChanged {
		public final boolean isOnline;
		public StatusChanged(boolean isOnline) {
			this.isOnline = isOnline;
		}
	}
}
