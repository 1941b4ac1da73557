/*
 * Wraps one HttpURLConnection for one request: the constructor parses the URL and opens the
 * connection at once, and every later method works on that same connection object. A caller runs
 * prepare and any setRequestProperty calls before connect or the first read, because
 * HttpURLConnection rejects these settings once connected. The body is then read through
 * readString, readBytes, readErrorBytes or getInputStream; the first three drain and close the
 * stream, while the last hands the open stream to the caller. Exceptions caught here are logged
 * rather than rethrown, so callers get empty results or a zero response code instead.
 */
package com.drarinor.network;

import android.util.Log;

import com.drarinor.network.config.NetworkInfo;
import com.drarinor.network.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 封装HttpUrlConnection类，不处理数据
 */
public class HttpConnection {
	
	private URL url = null;
	/**
	 * Stays null if the URL was malformed or opening failed.
	 */
	private HttpURLConnection connection = null;
	private String requestMethod;
	private int connectTimeout;
	private String version;
	private String keyVersion;
	private static final String TAG = "c";
	
	/**
	 * A malformed URL is only logged and leaves url null; openConnection then fails inside its own
	 * catch, so connection stays null.
	 */
	public HttpConnection(String requestMethod,String url, int connectTimeout,String keyVersion) {
		this.requestMethod  = requestMethod;
		this.connectTimeout = connectTimeout;
		this.keyVersion = keyVersion;
		// Read once here and sent later as the Version header by setDefaultHeaders.
		this.version = AppUtils.getVersionName(NetworkInfo.getContext());
		
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			Log.e(TAG, "", e);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		 
		openConnection();
		
	}
	/**
	 * create HttpURLConnection
	 */
	private void openConnection() {
		
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			Log.e(TAG, "", e);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
	}
	
	/**
	 * set request property
	 */
	public void setRequestProperty(String key, String value) {
		try {
			connection.setRequestProperty(key, value);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * connect to server
	 */
	public void connect() {
		
		try {
			// Optional, since getResponseCode, getInputStream and the read methods connect on
			// their own if needed.
			connection.connect();
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
		
	}
	
	/**
	 * get response code
	 */
	public int getResponseCode() {
		// Stays 0 when the request fails or the status cannot be read, so 0 means no HTTP status
		// was obtained.
		int responseCode = 0;
		
		try {
			responseCode = connection.getResponseCode();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
		return responseCode;
	}
	
	/*
	 * get httpurlconnection instance
	 */
	public HttpURLConnection getConnection() {
		
		// Gives access to settings this class does not wrap; any change applies to the same
		// request.
		return connection;
	}
	
	/**
	 * Http request method, such as GET,POST...
	 */
	public void setRequestMethod() {
		
		try {
			connection.setRequestMethod(requestMethod);
		} catch (ProtocolException e) {
			Log.e(TAG, "", e);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * set connect timeout
	 */
	public void setConnectTimeout() {
		
		try {
			connection.setConnectTimeout(connectTimeout);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
	}
	/**
	 * set http request property
	 */
	public void setDefaultHeaders() {
		
		try {
			connection.setRequestProperty("Accept",
					"image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");

			connection.setRequestProperty("Accept-Language", "zh-CN");
			
			connection.setRequestProperty("Charset", "UTF-8");
			
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/533.4 (KHTML, like Gecko) Chrome/5.0.375.126 Safari/533.4 ChromePlus/1.4.1.0)");
			connection.setRequestProperty("Connection", "Keep-Alive");
			// Key-Version and Version carry the values fixed at construction; every other default
			// header is a constant.
			connection.setRequestProperty("Key-Version", keyVersion);
			connection.setRequestProperty("Version", version);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
	}
	
	/**
	 * Get string data from server
	 */
	public String readString() {
		
		String xml = "";
		byte[] in = new byte[1024];
		int i;
		
		// The whole body is gathered in memory; 1024 is only the size of each read, not a limit on
		// the body.
		ByteArrayOutputStream osw = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			is = connection.getInputStream();
			if (is != null) {
				while ((i = is.read(in, 0, 1024)) != -1) {
					osw.write(in, 0, i);
				}
			} 
		}  catch (IOException e) {
			Log.e(TAG, "", e);
		} finally {
			closeStream(is);
		}
		// Decoded with the platform default charset; after a read error, the bytes that arrived
		// before it are returned, or an empty string if none did.
		xml = osw.toString();
		return xml;
	}
	
	/**
	 * get byte[] data from server
	 */
	public byte[] readBytes() {
		
		// Same loop as readString, but the raw bytes are returned undecoded, so binary bodies
		// survive.
		ByteArrayOutputStream osw = new ByteArrayOutputStream();
		
		byte[] in = new byte[1024];
		int i;
		
		InputStream is = null;
		try {
			is = connection.getInputStream();
			if (is != null) {
				while ((i = is.read(in, 0, 1024)) != -1) {
					osw.write(in, 0, i);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
		} finally {
			closeStream(is);
		}
		
		return osw.toByteArray();
	}
	

	
	/**
	 * Get byte[] data from server when error occured
	 */
	public byte[] readErrorBytes() {
		
		ByteArrayOutputStream osw = new ByteArrayOutputStream();
		
		byte[] in = new byte[1024];
		int i;
		
		InputStream is = null;
		try {
			is = connection.getErrorStream();
			// getErrorStream is null when the server sent no error body, and an empty array is
			// then returned.
			if (is != null) {
				while ((i = is.read(in, 0, 1024)) != -1) {
					osw.write(in, 0, i);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "", e);
		} finally {
			closeStream(is);
		}
		
		return osw.toByteArray();
	}
	
	
	/**
	 * get input stream
	 */
	public InputStream getInputStream() {
		
		// The returned stream is open and the caller must close it; it is null if opening failed.
		InputStream is = null;
		
		try {
			is = connection.getInputStream();
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}
		
		return is;
	}
	
	/**
	 * close a stream, logging any failure
	 */
	private static void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "", e);
			}
		}
	}
	
	/**
	 *  set basic property before connect
	 */
	public void prepare() {
		// All three settings must be applied while the connection is still unconnected, before
		// connect or any read.
		this.setRequestMethod();
		this.setConnectTimeout();
		this.setDefaultHeaders();
	}
}
