/*
 * Sends form-encoded POST requests to the central server URL and checks connectivity. Both post
 * methods put the request type in field t and the JSON body as text in field p. They use 15-second
 * connect and read timeouts and return the response body as a string. postRequest lets IO failures
 * propagate, while postRequestWithParams logs any exception and returns an empty string.
 */
package cn.xm.antrou.pad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求帮助方法类
 */
public final class NetUtils
{
	/**
	 * 报警中心地址; 系统属性antrou.centre.url可另行指定(如本机上的替身服务)
	 */
	public static String centreUrl = System.getProperty("antrou.centre.url",
			"http://www.alarm-center.example/azGuard/springmvc/mobile.do");

	/**
	 * 发送post请求
	 * 
	 * @param jsonObject
	 *            （p值）
	 * @param type
	 *            （t值）
	 * 
	 * @return
	 */
	public static String postRequest(JSONObject jsonObject, String type) throws IOException
	{

		// Connect and socket-read timeouts are 15000 ms each, so a silent server raises an
		// exception after 15 seconds of waiting.
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
		HttpConnectionParams.setSoTimeout(httpParameters, 15000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(centreUrl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("t", type));
		// For example, type "x" with {"a":1} sends t=x&p=%7B%22a%22%3A1%7D after URL encoding.
		params.add(new BasicNameValuePair("p", jsonObject.toString()));
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);

		httppost.setEntity(formEntity);
		httppost.setParams(httpParameters);
		String connRs = "";
		HttpResponse httpResponse = httpclient.execute(httppost);
		HttpEntity entity = httpResponse.getEntity();
		// EntityUtils decodes the body with the charset the response declares, or ISO-8859-1 if it
		// declares none.
		connRs = EntityUtils.toString(entity);
		return connRs;

	}

	/**
	 * 发送post请求
	 * 
	 * @param jsonObject
	 *            （p值）
	 * @param type
	 *            （t值）
	 * @param params
	 *            参数列表
	 * @return
	 */
	public static String postRequestWithParams(JSONObject jsonObject, String type, List<NameValuePair> params)
	{
		// Stays empty if anything fails, so callers get "" rather than an exception.
		String connRs = "";
		try
		{
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httppost = new HttpPost(centreUrl);
			// Appends t and p to the caller's list, so the list is changed and must be modifiable;
			// passing the same list twice sends t and p twice.
			params.add(new BasicNameValuePair("t", type));
			params.add(new BasicNameValuePair("p", jsonObject.toString()));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params);
			httppost.setEntity(formEntity);
			httppost.setParams(httpParameters);
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();
			connRs = EntityUtils.toString(entity);
		}
		catch (Exception e)
		{
			Log.e("ConnUtil", e.toString());
		}
		return connRs;

	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		// A null context counts as no network.
		if (context != null)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// No active network, or one not yet connected, returns false; otherwise the
			// availability flag decides.
			if (networkInfo == null || !networkInfo.isConnected())
				return false;
			else
			{
				return networkInfo.isAvailable();
			}
		}
		return false;
	}
}
