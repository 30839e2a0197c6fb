/*
 * Holds the app's single set of Retrofit services, all built against one base URL. init(Context)
 * must run before getInstance, which returns null until then. The JSON client's interceptor adds
 * common parameters (role, portalType, a random r, and location for checklogin) to GET queries or
 * POST bodies, and sends the stored JSESSIONID and app cookies. After each response it saves the
 * new session id and the app cookie from successful logins, and it clears login info when a
 * response reports an expired session. The upload client has only logging, so it adds no
 * parameters or cookies. The stream service shares the intercepted client but has no Gson
 * converter.
 */
package com.renvonor.common.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renvonor.model.BaseResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Http Api
 *
 */
public class HttpApi {

    /**
     * The host comes from the system property "priralix.host", with a built-in default. The
     * trailing slash lets Retrofit resolve relative endpoint paths.
     */
    private static final String baseUrl = "http://" + System.getProperty("priralix.host", "203.0.113.10") + "/";

    public static final String NETWORK_ERROR = "-10001";
	public static final String NETWORK_ERROR_MSG = "Network error!";

	public final static String SUCCESS = "000000";

	/**
	 * Session过期
	 */
	public static final String SESSION_EXPIRED = "900000";

	/**
	 * Replaced on every init call; the last context passed wins.
	 */
	private static HttpApi instance = null;
	private HttpService jsonService;
    private HttpService uploadService;
    private HttpService streamService;
	/**
	 * The interceptor reads device values (PhoneUtil) and stored cookies (SPUtil) through this
	 * context.
	 */
	private Context context;

	private HttpApi(Context c) {
		this.context = c;

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// bodies carry passwords and session data, so only request lines are logged
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

		// Logging is added first, so it prints each request before the second interceptor adds
		// parameters and cookies.
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(loggingInterceptor)
				.addInterceptor(
						new Interceptor() {
							@Override
							public Response intercept(Chain chain)
									throws IOException {
								Response response ;
								Request request = chain.request();
								HttpUrl oldUrl = request.url();
								// Upload URLs pass through untouched: no parameters, no cookies,
								// and no response handling.
								if (oldUrl.toString().contains("uploadfile")) {
									response = chain.proceed(chain.request());
								} else {
									Request.Builder builder = null;
									// On GET, the parameters go into the query through HttpUrl,
									// which encodes them.
									if ("GET".equalsIgnoreCase(request.method())) {
										HttpUrl newUrl;
										// Only checklogin also sends latitude and longitude.
										if (oldUrl.toString().contains("checklogin")) {
											newUrl = oldUrl
													.newBuilder()
													.addQueryParameter(
															"portalType",
															""
																	+ PhoneUtil.getPortalType(context))
													.addQueryParameter(
															"latitude",
															""
																	+ PhoneUtil.getLatitude(context))
													.addQueryParameter(
															"longitude",
															""
																	+ PhoneUtil.getLongitude(context))
													.addQueryParameter("r",
															"" + Math.random())
													.addQueryParameter("role", "1")
													.build();
										} else {
											newUrl = oldUrl
													.newBuilder()
													.addQueryParameter(
															"portalType",
															""
																	+ PhoneUtil.getPortalType(context))
													.addQueryParameter("r",
															"" + Math.random())
													.addQueryParameter("role", "1")
													.build();
										}
										// Keeps the original method and body; only the URL
										// changes.
										builder = request.newBuilder().url(newUrl)
												.method(request.method(), request.body());
									} else {
										// Every parameter string begins with "&", so an existing
										// form body "a=1" becomes
										// "a=1&role=1&portalType=…&r=0.42". Unlike the GET path,
										// these values are not URL-encoded.
										if (!oldUrl.toString().contains("subscribeopentalentbysms")) {
											RequestBody oldRb = request.body();
											// 取出已有的参数
											String commonParameter ;
											if (oldUrl.toString().contains("checklogin")) {
												commonParameter = "&role=1"
														+ "&portalType="
														+ PhoneUtil
														.getPortalType(context)
														+ "&latitude="
														+ PhoneUtil
														.getLatitude(context)
														+ "&longitude="
														+ PhoneUtil
														.getLongitude(context)
														+ "&r=" + Math.random();
											} else {
												commonParameter = "&role=1"
														+ "&portalType="
														+ PhoneUtil
														.getPortalType(context)
														+ "&r=" + Math.random();
											}
											// Copies the old body into a buffer and appends the
											// parameters. readUtf8 then drains it into a new body
											// with the same content type, sent as POST.
											Buffer bs = new Buffer();
											oldRb.writeTo(bs);
											bs.writeString(commonParameter, Charset.forName("UTF-8"));
											RequestBody rb = RequestBody.create(oldRb.contentType(), bs.readUtf8());
											builder = request.newBuilder().post(rb);
										}
									}

									// The Cookie header is "JSESSIONID=<id>" when an id is stored.
									// ";app=<value>" follows except on login and register URLs, so
									// with no stored id the header starts with ";app=".
									String finalCookieStr = "";
									String cookie = SPUtil.getJsessionId(context);
									if (org.apache.commons.lang3.StringUtils
											.isNotBlank(cookie)) {
										finalCookieStr = "JSESSIONID=" + cookie ;
									}

									String cookieApp = SPUtil.getCookieApp(context);
									boolean isLogin = isLogin(oldUrl.toString());
									if (!isLogin && org.apache.commons.lang3.StringUtils.isNotBlank(cookieApp)) {
										finalCookieStr += ";app=" + cookieApp;
									}

									// This endpoint keeps its original request untouched and gains
									// only the Cookie header.
									if (oldUrl.toString().contains("subscribeopentalentbysms")) {
										builder = request.newBuilder();
									}
									// addHeader keeps any Cookie header the request already had
									// and adds this one beside it.
									builder.addHeader("Cookie", finalCookieStr);
									response = chain.proceed(builder.build());
									// verifycode responses are returned without reading the body
									// or updating the session.
									if (!oldUrl.toString().contains("verifycode")) {
										MediaType contentType = response.body().contentType();
										// string() consumes the body, which is why a new body is
										// built from content further down.
										String content = response.body().string();

										try{
											if (StringUtils.isNotBlank(content)) {
												// After a successful login or register, the app
												// cookie is saved as "<userId>_<sessionId>", for
												// example id 42 and session abc give "42_abc".
												if (isLogin) {
													SimpResp<LoginResult> resp = new Gson().fromJson(content, new TypeToken<SimpResp<LoginResult>>(){}.getType());
													if (resp.isSucc()) {
                                                        SPUtil.saveCookieApp(context, resp.getRecord().getUserInfo().getId() + "_" + getSessionId(response));
                                                    }

												} else {
													// On an expired session, the stored login is cleared
													// and FCM talent subscriptions are dropped.
													BaseResp resp = new Gson().fromJson(content, BaseResp.class);
													if (resp.isSessionExpired()) {
														SPUtil.saveUserLoginInfo(context,null);
                                                        FCMUtil.unsubscribeTalents(context);
													}
												}
											}
										}catch(JsonSyntaxException e){
											// responses that don't match the expected JSON shape are passed on unchanged
										}

										// getSessionId falls back to the stored id when no
										// Set-Cookie carries one, so the stored value changes only
										// on a new id.
										String newId = getSessionId(response);
										if (StringUtils.isNotBlank(newId)) {
											SPUtil.saveJsessionId(context, newId);
										}

										// Rebuilt from the string read above, since the original
										// body can't be read again.
										ResponseBody body = ResponseBody.create(contentType, content);
										response = response.newBuilder().body(body).build();
									}
								}
								return response;
							}
						}).retryOnConnectionFailure(true)
        .connectTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(60L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .build();

		// The main service uses RxJava call adapters and Gson conversion over the intercepted
		// client.
		Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
				.client(client)
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		jsonService = retrofit.create(HttpService.class);

        // Same timeouts as the main client, but only logging, so uploads carry no added parameters
        // or cookies.
        OkHttpClient uploadClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .build();

		Retrofit uploadRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
				.client(uploadClient)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.build();

		uploadService = uploadRetrofit.create(HttpService.class);

        // With no converter factory, methods on this service can only use types Retrofit handles
        // on its own, such as ResponseBody.
        Retrofit streamRetrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        streamService = streamRetrofit.create(HttpService.class);
	}

    /**
     * Reads the last Set-Cookie header, defaulting to the stored id. "JSESSIONID=abc123; Path=/"
     * skips the 11 characters of "JSESSIONID=" and is cut at ";", giving "abc123".
     */
    private String getSessionId(Response response) {
        String cookieNew = response.header("Set-Cookie", SPUtil.getJsessionId(context));
        String newId;
        if (cookieNew.contains("JSESSIONID")) {
            newId = cookieNew.substring(cookieNew.indexOf("JSESSIONID") + 11);
            if (newId.contains(";")) {
                newId = newId.substring(0, newId.indexOf(";"));
            }
        } else {
            newId = SPUtil.getJsessionId(context);
        }
        return newId;
    }

	public static HttpApi getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new HttpApi(context);
	}

	public HttpService getService() {
		return jsonService;
	}

    public HttpService getStreamService(){return streamService;}

	public HttpService getUploadService() {
		return uploadService;
	}

	/**
	 * Matches login and register endpoints by substring. These requests don't send the app cookie,
	 * and their responses are parsed as login results.
	 */
	public static boolean isLogin(String reqUrl) {
		return reqUrl.contains("um/applogin") || reqUrl.contains("sns/applogin") ||reqUrl.contains("um/appregister");
	}

}
