/*
 * Wraps the app's HTTP calls to its server and hands back the raw reply. Most methods build a
 * fresh Apache DefaultHttpClient with their own timeouts and send a GET, a form-encoded POST or an
 * XML POST. On status 200 they return the entity's InputStream, and otherwise null. doPost and
 * testPost instead return the body as a String and leave the static fields alone. The
 * stream-returning methods store their client in mClient and, on success, their stream in
 * mInputStream; clean() closes whatever those two fields last hold. Two private helpers turn
 * values into escaped XML, and getAllApps lists installed non-system packages.
 */
package com.prilalio.snowleopard.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Holds only static members, so the shared fields below are common to every caller in the process.
 */
public class Network {
	/**
	 * Base address for server endpoints; PATH2 holds the identical string, so either yields the
	 * same URLs.
	 */
	public static final String PATH = "http://app.service.example/snow_v3/";
	
	public static final String PATH2 = "http://app.service.example/snow_v3/";
	
	/**
	 * Client from the most recent stream-returning call; each such call replaces it with a new
	 * instance, and clean() shuts down only the one held here.
	 */
	public static DefaultHttpClient mClient;
	/**
	 * Content stream of the most recent status-200 response; failed calls leave it unchanged, so
	 * after a failure it can still point at an earlier response's stream, which clean() then
	 * closes.
	 */
	public static InputStream mInputStream;
	
	/**
	 * Issues a GET and returns the body stream for status 200, or null when the status differs or
	 * any exception is thrown. The caller must read the stream; its connection stays in use until
	 * the stream is consumed or closed, or until clean() shuts the client down.
	 */
	public static InputStream getResponse(String url) {
		Log.d("url", url);
		InputStream inputStream=null;
		HttpParams httpParameters;
		try {

			 // Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            int timeoutConnection = 30000;
            // A fresh parameter set per call, so these 30 s connect and 60 s read limits apply
            // only to this request.
            httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 60000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            mClient = new DefaultHttpClient(httpParameters);
            // Only spaces are percent-encoded: 'list.php?name=big cat' becomes
            // 'list.php?name=big%20cat'. Other characters that are illegal in a URI make HttpGet
            // throw, which ends in the null return.
            url=url.replace(" ", "%20");
            HttpGet getMethod = new HttpGet(url);
            HttpResponse response = mClient.execute(getMethod);
            StatusLine statusLine = response.getStatusLine();
            // Any status other than 200, including other 2xx codes such as 204, counts as failure;
            // abort drops the connection without reading the body.
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            	getMethod.abort();
            } else {
            	HttpEntity entry = response.getEntity();
                // Kept in the shared field as well as returned, so clean() can close it later.
                mInputStream = entry.getContent();
                
                inputStream=mInputStream;
            }
       
		} catch (Exception e) {
			// Every failure, including timeouts and unknown hosts, is only printed, so callers see
			// the same null as for a non-200 status.
			e.printStackTrace();
		}
		
		return inputStream;
	}
	/**
	 * Same GET flow as getResponse, but it allows 150 s for both connecting and reading and does
	 * not log the URL.
	 */
	public static InputStream getLongResponse(String url) {

		InputStream inputStream=null;
		HttpParams httpParameters;
		try {

			 // Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            int timeoutConnection = 150000;
            httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 150000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            mClient = new DefaultHttpClient(httpParameters);
            url=url.replace(" ", "%20");
            HttpGet getMethod = new HttpGet(url);
            HttpResponse response = mClient.execute(getMethod);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            	getMethod.abort();
            } else {
            	HttpEntity entry = response.getEntity();
                mInputStream = entry.getContent();
                
                inputStream=mInputStream;
            }
       
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream;
	}
	//加入车
	public static InputStream getPostResponse(String url,String username,String pwd,String objectId,String objectName,String objectType,String sim,String contacter,String contactTel, String remark) {
		// Posts a form with fixed field names; fun is always sent as 1 here. Returns the body
		// stream on status 200 and null otherwise, under the same shared-field rules as
		// getResponse.
		InputStream inputStream1=null;
		try {
			
			 // Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            HttpParams httpParameters;     	
            		
                    // Both limits are 10 s here, shorter than in the GET methods.
                    int timeoutConnection = 10000;
                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    mClient = new DefaultHttpClient(httpParameters);

                    HttpPost getMethod = new HttpPost(url);
                    // Pairs go into the body in the order they are added to this list.
                    List<NameValuePair> paramsitems = new ArrayList<NameValuePair>();
                    	 paramsitems.add(new BasicNameValuePair("UserName",username));
                    	 paramsitems.add(new BasicNameValuePair("pwd", pwd));
                    	 paramsitems.add(new BasicNameValuePair("fun",""+1));
                    	 paramsitems.add(new BasicNameValuePair("objectId",objectId));
                    	 paramsitems.add(new BasicNameValuePair("objectName",objectName));
                    	 paramsitems.add(new BasicNameValuePair("objectType",objectType));
                    	 paramsitems.add(new BasicNameValuePair("sim",sim));
                    	 paramsitems.add(new BasicNameValuePair("contacter",contacter));
                    	 paramsitems.add(new BasicNameValuePair("contactTel",contactTel));
                    	 paramsitems.add(new BasicNameValuePair("remark",remark));
                    	 
                     // Values are percent-encoded as UTF-8 in an application/x-www-form-urlencoded
                     // body, so a remark of 'a b&c' is sent as remark=a+b%26c.
                     getMethod.setEntity(new UrlEncodedFormEntity(paramsitems,HTTP.UTF_8));
                     HttpResponse response = mClient.execute(getMethod);
     		        
     		      
                     StatusLine statusLine = response.getStatusLine();
                     if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                     	getMethod.abort();
                     } else {
                     	HttpEntity entry = response.getEntity();
                         mInputStream = entry.getContent();
                         inputStream1=mInputStream;
                     }
                    
            
           
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream1;
	}
	//加入个人车
	public static InputStream getPostUserResponse(String url,String username,String pwd,String holdId,String userId,String contacter,String contactTel,String adress) {
		// Same POST flow with an 8 s connect and 10 s read limit. The password goes under the key
		// 'Pwd' with a capital P, where getPostResponse uses 'pwd', and the adress argument is
		// sent under 'address'; the server receives these keys exactly as written.
		InputStream inputStream1=null;
		try {
			
			 // Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            HttpParams httpParameters;     	
            		
                    int timeoutConnection = 8000;
                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    mClient = new DefaultHttpClient(httpParameters);

                    HttpPost getMethod = new HttpPost(url);
                    List<NameValuePair> paramsitems = new ArrayList<NameValuePair>();
                    	 paramsitems.add(new BasicNameValuePair("UserName",username));
                    	 paramsitems.add(new BasicNameValuePair("Pwd", pwd));
                    	 paramsitems.add(new BasicNameValuePair("fun",""+1));
                    	 paramsitems.add(new BasicNameValuePair("holdId",holdId));
                    	 paramsitems.add(new BasicNameValuePair("userId",userId));
                    	 paramsitems.add(new BasicNameValuePair("contacter",contacter));
                    	 paramsitems.add(new BasicNameValuePair("contactTel",contactTel));
                    	 paramsitems.add(new BasicNameValuePair("address",adress));
                    	 
                     getMethod.setEntity(new UrlEncodedFormEntity(paramsitems,HTTP.UTF_8));
                     HttpResponse response = mClient.execute(getMethod);
     		        
     		      
                     StatusLine statusLine = response.getStatusLine();
                     if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                     	getMethod.abort();
                     } else {
                     	HttpEntity entry = response.getEntity();
                         mInputStream = entry.getContent();
                         inputStream1=mInputStream;
                     }
                    
            
           
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream1;
	}
	
	//发送消息
	public static InputStream getPostSendMessage(String url,String objectId,String friendObjId,String str) {
		
		// Posts fun=1 with objectId, friendObjId and the message text str; this form carries no
		// user name or password.
		InputStream inputStream1=null;
		try {
			
			 // Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            HttpParams httpParameters;     	
            		
                    int timeoutConnection = 8000;
                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    mClient = new DefaultHttpClient(httpParameters);

                    HttpPost getMethod = new HttpPost(url);
                    List<NameValuePair> paramsitems = new ArrayList<NameValuePair>();
                    	 paramsitems.add(new BasicNameValuePair("fun",""+1));
                    	 paramsitems.add(new BasicNameValuePair("objectId",objectId));
                    	 paramsitems.add(new BasicNameValuePair("friendObjId",friendObjId));
                    	 paramsitems.add(new BasicNameValuePair("str",str));
                    	 
                     getMethod.setEntity(new UrlEncodedFormEntity(paramsitems,HTTP.UTF_8));
                     HttpResponse response = mClient.execute(getMethod);
     		      
                     StatusLine statusLine = response.getStatusLine();
                     if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                     	getMethod.abort();
                     } else {
                     	HttpEntity entry = response.getEntity();
                         mInputStream = entry.getContent();
                         inputStream1=mInputStream;
                     }
                    
            
           
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream1;
	}

	//提交OBD修改
		/**
		@param ControlAlarm:布防撤防
		@param SpeedThreshold:限速阈值
		@param ObjectId
		@param VoltageThreshold:低压阈值
		@param UpSwitch:定制上传开关
		@param UpInterval: 上传间隔
		@param TravelMileage:行程里程
		@param VehicleType:车辆类型    
		@param Emission:排量
		*/
	public static InputStream updatePostOBDResponse(String url, String ControlAlarm, String SpeedThreshold, String ObjectId, String VoltageThreshold,
			String UpSwitch, String UpInterval, String TravelMileage, String VehicleType, String Emission) {

		// Sends the OBD settings as a form with fun=1, using a 15 s connect and 10 s read limit.
		// The pairs go out in the order listed below, which differs from the order of the method's
		// parameters.
		InputStream inputStream1=null;
		try {
			
			HttpParams httpParameters;
                    int timeoutConnection = 15000;
                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    mClient = new DefaultHttpClient(httpParameters);

                    HttpPost getMethod = new HttpPost(url);
                    List<NameValuePair> paramsitems = new ArrayList<NameValuePair>();
                 	 paramsitems.add(new BasicNameValuePair("fun",""+1));

                 	 paramsitems.add(new BasicNameValuePair("ObjectId",ObjectId));
                 	 paramsitems.add(new BasicNameValuePair("SpeedThreshold",SpeedThreshold));
					 paramsitems.add(new BasicNameValuePair("VoltageThreshold",VoltageThreshold));
					 paramsitems.add(new BasicNameValuePair("TravelMileage",TravelMileage));
					 paramsitems.add(new BasicNameValuePair("VehicleType",VehicleType));
					 paramsitems.add(new BasicNameValuePair("Emission",Emission));
					 paramsitems.add(new BasicNameValuePair("ControlAlarm",ControlAlarm));
					 paramsitems.add(new BasicNameValuePair("UpSwitch",UpSwitch));
					 paramsitems.add(new BasicNameValuePair("UpInterval",UpInterval));
                 	 
                     getMethod.setEntity(new UrlEncodedFormEntity(paramsitems,HTTP.UTF_8));
                     HttpResponse response = mClient.execute(getMethod);
                     
                     
    
	 		      
                     StatusLine statusLine = response.getStatusLine();
                     if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                     	getMethod.abort();
                     } else {
                     	HttpEntity entry = response.getEntity();
                         mInputStream = entry.getContent();
                         inputStream1=mInputStream;
                     }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream1;
	}
	

	//取消关闭OBD指令
	public static InputStream CanselGZPostOBDResponse(String url,String ObjectId) {
		
		// The form holds only fun=2 and ObjectId; apart from the missing settings, the value of
		// fun is what sets it apart from updatePostOBDResponse's fun=1.
		InputStream inputStream1=null;
		try {
			
			 // Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            HttpParams httpParameters;     	
            		
                    int timeoutConnection = 15000;
                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 10000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    mClient = new DefaultHttpClient(httpParameters);

                    HttpPost getMethod = new HttpPost(url);
                    List<NameValuePair> paramsitems = new ArrayList<NameValuePair>();
                 	 paramsitems.add(new BasicNameValuePair("fun",""+2));

                 	 paramsitems.add(new BasicNameValuePair("ObjectId",ObjectId));
                 	
                 	 
                     getMethod.setEntity(new UrlEncodedFormEntity(paramsitems,HTTP.UTF_8));
                     HttpResponse response = mClient.execute(getMethod);
                     
     		        
     		      
                     StatusLine statusLine = response.getStatusLine();
                     if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                     	getMethod.abort();
                     } else {
                     	HttpEntity entry = response.getEntity();
                         mInputStream = entry.getContent();
                         
                         inputStream1=mInputStream;
                     }
                    
            
           
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream1;
	}
	
	
	
	
	/**
	 * 获取解析流
	 * @param url
	 * @param paramsitems
	 * @return
	 */
	public static InputStream postResponse(String url, HashMap<String, Object> paramsitems) {
		// Generic form POST built from a map, with 15 s for both timeouts and the same return and
		// shared-field rules as the other stream methods.
		InputStream inputStream1=null;
		try {
			
			 // Set the timeout in milliseconds until a connection is established.
            //The default value is zero, that means the timeout is not used.
            HttpParams httpParameters;     	
            		
                    int timeoutConnection = 15000;
                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    // in milliseconds which is the timeout for waiting for data.
                    int timeoutSocket = 15000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    mClient = new DefaultHttpClient(httpParameters);

                    HttpPost getMethod = new HttpPost(url);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    
                    // A null or empty map yields an empty form body rather than an error. Entries
                    // with null values are skipped and other values are sent through toString(),
                    // so {id=7, name=null} sends just id=7.
                    if (paramsitems != null && paramsitems.size() > 0) {
                    	// HashMap iteration order is unspecified, so the field order in the body
                    	// can differ from insertion order.
                    	for (String key : paramsitems.keySet()) {
                    		
							if (paramsitems.get(key) != null) {
								params.add(new BasicNameValuePair(key, paramsitems.get(key).toString()));
							}
						}
                    }
                    
                     getMethod.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
                     
                     HttpResponse response = mClient.execute(getMethod);
                    
                     StatusLine statusLine = response.getStatusLine();
                     if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                     	getMethod.abort();
                     } else {
                     	HttpEntity entry = response.getEntity();
                         mInputStream = entry.getContent();
                         inputStream1=mInputStream;
                     }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream1;
	}
	
	
	/**
	 * Serializes the map into an XML document and posts it as text/xml, returning the body stream
	 * on status 200 and null otherwise.
	 */
	public static InputStream postResponseByXML(String url, HashMap<String, Object> paramsitems) {

		InputStream inputStream1=null;
		// Runs before the try block, so a null map throws NullPointerException to the caller
		// instead of producing a null return.
		String xmlRequestInfo = parseXmlFromeMap(paramsitems);

		try {
			HttpParams httpParameters;     	
            		
                    int timeoutConnection = 15000;
                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    // Set the default socket timeout (SO_TIMEOUT)
                    int timeoutSocket = 15000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    mClient = new DefaultHttpClient(httpParameters);

                    HttpPost postMethod = new HttpPost(url);
                    
                    // The charset named in this header matches the UTF-8 used to encode the entity
                    // below.
                    postMethod.setHeader("Content-Type", "text/xml; charset=utf-8");//设定请求头
					  
					postMethod.setEntity(new StringEntity(xmlRequestInfo, "UTF-8"));
                    
					HttpResponse response = mClient.execute(postMethod);
                    
                     StatusLine statusLine = response.getStatusLine();
                     if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                    	 postMethod.abort();
                     } else {
                     	HttpEntity entry = response.getEntity();
                         mInputStream = entry.getContent();
                         inputStream1=mInputStream;
                     }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream1;
	}
	
	
	/**
	 * Posts a caller-built XML string unchanged. Unlike postResponseByXML, it adds no declaration
	 * and escapes nothing, so the caller must supply well-formed XML.
	 */
	public static InputStream postRequestCommitByXML(String url,String xmlRequestInfo) {

		InputStream inputStream1=null;
		try {
			HttpParams httpParameters; 
			int timeoutConnection = 15000;
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			int timeoutSocket = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			mClient = new DefaultHttpClient(httpParameters);
			
			HttpPost postMethod = new HttpPost(url);
					    
			postMethod.setHeader("Content-Type", "text/xml; charset=utf-8");//设定请求头
					  
			postMethod.setEntity(new StringEntity(xmlRequestInfo, "UTF-8"));
					
			HttpResponse response = mClient.execute(postMethod);
			
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
                postMethod.abort();
            } else {
            	HttpEntity entry = response.getEntity();
                mInputStream = entry.getContent();
                inputStream1=mInputStream;
            }
						
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return inputStream1;
	}
	
	/**
	 * Uses the older commons-httpclient API with a 15 s timeout, so it neither reads nor changes
	 * mClient or mInputStream and needs no clean() call. It returns the whole body as a String on
	 * status 200, and null for any other status or on HttpException or IOException.
	 */
	public static String doPost(String url, HashMap<String, String> params) {
		
		HttpClientParams httpParams = new HttpClientParams();
        HttpClient client = new HttpClient();
        client.setTimeout(15000);
        client.setParams(httpParams);
        HttpMethod method = null;
        String rspText = null;
        method = new PostMethod(url);
        if(params != null){
            HttpMethodParams methedParams = new HttpMethodParams();
            for(Map.Entry<String, String> entry : params.entrySet()){
                ((PostMethod) method).addParameter(entry.getKey(), entry.getValue());
            }
            // The parameter object is freshly created and left empty, so the method runs with
            // default HttpMethodParams; the form fields were already attached with addParameter
            // above.
            method.setParams(methedParams);
        }
        try {
            client.executeMethod(method);
            // HttpStatus here is the HttpCore class; its SC_OK is 200, the same code the older
            // client reports.
            if(method.getStatusCode() == HttpStatus.SC_OK){
                rspText = method.getResponseBodyAsString();
            }
        } catch (HttpException e) {
             
        } catch (IOException e) {
             
        }finally{
            // Runs on both success and failure, returning the connection after the body has
            // already been copied into rspText.
            method.releaseConnection();
        }
        return rspText;
    }
	
	/**
	 * Closes the last successful response stream and shuts down the latest client, releasing its
	 * connections. Call it only after the stream is fully read, because shutting down the manager
	 * cuts off unread data. Streams from earlier calls are not reached, and mInputStream keeps its
	 * reference after closing.
	 */
	public static void clean() {
		try {
			if (mInputStream != null)
				mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
			mClient = null;
		}
	}

	/**
	 * 获取本机所有app
	 * @param context
	 * @return
	 */
	public static List<PackageInfo> getAllApps(Context context) {
		// Builds a new list of the installed packages whose application is not flagged as a system
		// app.
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		// 获取手机内所有应用
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			// FLAG_SYSTEM is a single bit, so the masked value is either 0 or that bit, and '<= 0'
			// keeps only packages where it is 0.
			PackageInfo pak = paklist.get(i);
			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				// customs applications
				apps.add(pak);
			}
		}
		return apps;
	}
	
	/**
	 * post
	 * @param urlStr
	 * @return
	 */
    public static String testPost(String urlStr,String username,String passwd,String logintype,String objectid,String VehPosFlag,String VehConditionFlag,String VehExamineFlag)
    {
        // Posts a hand-built XML payload over a plain URLConnection and returns only the first
        // line of the reply. An empty string means no line came back, or that a
        // MalformedURLException or IOException occurred. Does not use the shared client fields.
        try
        {
            URL url=new URL(urlStr);
            URLConnection con=url.openConnection();  
            
            // Enabling output makes the request a POST once the body is written.
            con.setDoOutput(true);
            con.setRequestProperty("Pragma", "no-cache");  
            con.setRequestProperty("Cache-Control", "no-cache");  
            con.setRequestProperty("Content-Type", "text/xml");  
            // An OutputStreamWriter without a charset uses the platform default encoding, and the
            // Content-Type header above names no charset.
            OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
            String xmlInfo = getXmlInfo(username,passwd,logintype,objectid,VehPosFlag,VehConditionFlag,VehExamineFlag);
            System.out.println("urlStr=" + urlStr);  
            out.write(xmlInfo);
            out.flush();  
            out.close();  
            String line = "";
            // getInputStream sends the request and waits for the reply; for an HTTP error status
            // it throws IOException, which ends in the empty-string return.
            BufferedReader ins = new BufferedReader(new InputStreamReader( 
                    con.getInputStream()));
            // Only this first line is kept; any further lines of the reply are discarded when the
            // reader is closed.
            line = ins.readLine();
            ins.close();
            if(line != null)
            {
                return line;
            }
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
         return "";
    }
    /**
     * Concatenates one escaped element per argument inside an <xml> root, with no XML declaration;
     * the five-space prefixes end up as literal text between elements. For example, a username of
     * 'a&b' becomes <username>a&amp;b</username>, and a null argument becomes the text null.
     */
    private static String getXmlInfo(String username, String passwd,
			String logintype, String objectid, String VehPosFlag,
			String VehConditionFlag, String VehExamineFlag) {
    	String usernameXml = "     <username>"+ escapeXml(username) + "</username>";
    	String passwdXml = "     <passwd>"+ escapeXml(passwd) + "</passwd>";
    	String logintypeXml = "     <logintype>"+ escapeXml(logintype) + "</logintype>";
    	String objectidXml = "     <objectid>"+ escapeXml(objectid) + "</objectid>";
    	String vehPosFlagXml = "     <VehPosFlag>"+ escapeXml(VehPosFlag) + "</VehPosFlag>";
    	String vehConditionFlagXml = "     <VehConditionFlag>"+ escapeXml(VehConditionFlag) + "</VehConditionFlag>";
    	String vehExamineFlagXml = "     <VehExamineFlag>"+ escapeXml(VehExamineFlag) + "</VehExamineFlag>";
    	return "<xml>" + usernameXml + passwdXml +logintypeXml +
    			objectidXml +vehPosFlagXml+vehConditionFlagXml+vehExamineFlagXml+
    			"</xml>";
	}
    
    
	/**
	 * Emits a UTF-8 declaration, then one element per map key inside <xml>. Keys are used as tag
	 * names verbatim, so they must already be valid XML names, while values are escaped. For
	 * example, {id=7} gives the declaration followed by <xml><id>7</id></xml>, and a null value is
	 * written as the text null. A null map throws at keySet.
	 */
	private static String parseXmlFromeMap(HashMap<String, Object> params) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<xml>");
		Set<String> keys = params.keySet();
		for (String key : keys) {
			sb.append("<"+key+">" + escapeXml(params.get(key)) + "</"+key+">");
		}
		sb.append("</xml>");		
		return sb.toString();
	}

	/**
	 * Replaces & first so the ampersands added by &lt; and &gt; are not escaped again: 'a<b&c'
	 * becomes 'a&lt;b&amp;c'. Quotes pass through unchanged, and String.valueOf turns null into
	 * the text null.
	 */
	private static String escapeXml(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
