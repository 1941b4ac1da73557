/*
 * Blocking HTTP calls over HttpURLConnection: a static byte fetch, an instance POST that adds
 * version and channel headers and stores cookies from the reply, an instance GET that builds a
 * query string, and a static JSON image upload whose address depends on a test flag. POST and
 * upload return a map keyed by KEY_CODE and KEY_DATA. It holds the HTTP code as text, the body
 * under KEY_DATA only for 200 (or an empty body for 900), and CODE_TIMEOUT when a socket timeout
 * is thrown. GET returns the body text, and fetchBytes returns bytes or null.
 */
package com.drarinor.network;

import android.text.TextUtils;
import android.util.Log;

import com.drarinor.network.config.NetworkInfo;
import com.drarinor.network.config.ServerConfig;
import com.drarinor.network.util.AppUtils;
import com.drarinor.network.utils.CloseUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联网帮助类
 */
public class HttpHelper {

    /**
     * 连接超时
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;

    /**
     * 读数据超时
     */
    private static final int READ_TIMEOUT_MS = 15000;

    /**
     * 日志tag
     */
    private static final String TAG = "CxyNetwork";

    /**
     * 包含响应码的key
     */
    public static final String KEY_CODE = "code";

    /**
     * 包含业务data信息的key
     */
    public static final String KEY_DATA = "data";

    /**
     * 超时的错误码
     */
    public static final String CODE_TIMEOUT = "4002";

    /**
     * 联网请求使用的header
     */
    private Map<String, String> requestHeaders = new HashMap<>();

    /**
     * Cookie name to value, filled by post from Set-Cookie headers; a later cookie with the same
     * name overwrites the earlier one.
     */
    private Map<String, String> cookies = new HashMap<>();

    /**
     * 请求图片流
     *
     * @param imgUrl 图片地址
     * @return 响应内容, 失败时为null
     */
    public static byte[] fetchBytes(String imgUrl) {
        // Stays null unless the code is 200 and readBytes succeeds; readBytes errors are logged,
        // not thrown.
        byte[] res = null;
        HttpConnection conn = new HttpConnection("GET", imgUrl, CONNECT_TIMEOUT_MS, "");
        conn.prepare();

        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            try {
                res = conn.readBytes();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        // Disconnect runs whatever the outcome, whenever a connection was opened.
        if (conn.getConnection() != null) {
            conn.getConnection().disconnect();
        }
        return res;
    }

    /**
     * 基于UrlConnection的发送post请求 保存返回的cookie
     *
     * @param strUrl 发送请求的URL
     * @return 所代表远程资源的响应结果
     */
    public Map<String, String> post(String strUrl, String postJson) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpURLConnection urlConnection = null;
        Map<String, String> result = new HashMap<>();
        try {
            // The bytes use the platform default charset.
            byte[] outBytes = postJson.getBytes();
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            urlConnection.setReadTimeout(READ_TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The body is sent with a text/html content type whatever postJson holds.
            urlConnection.setRequestProperty("content-type", "text/html");// 请求头
            urlConnection.setRequestMethod("POST");
            // 增加版本号和渠道header
            urlConnection.addRequestProperty("Version", AppUtils.getVersionName
                    (NetworkInfo.getContext()));
            urlConnection.addRequestProperty("Channel", AppUtils.getChannel
                    (NetworkInfo.getContext()));
            // 携带信息
            if (requestHeaders != null) {
                for (String key : requestHeaders.keySet()) {
                    urlConnection.addRequestProperty(key, requestHeaders.get(key));
                }
            }
            urlConnection.getOutputStream().write(outBytes, 0, outBytes.length);
            //flush并将字节写入到流中
            urlConnection.getOutputStream().flush();
            // The body must be written and the stream closed before getResponseCode, which sends
            // the request and waits for the reply.
            urlConnection.getOutputStream().close();
            int code = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                is = urlConnection.getInputStream();
                // Reads in 1 KB chunks until -1 so the whole body is collected before decoding;
                // new String also uses the platform default charset.
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, length);
                }
                // 这里处理返回的头文件信息
                Map<String, List<String>> headerMap = urlConnection.getHeaderFields();
                for (String skey : headerMap.keySet()) {
                    List<String> headerList = headerMap.get(skey);
                    for (int i = 0; i < headerList.size(); i++) {
                        String headerVal = headerList.get(i);
                        // 获取header里面的cookies值
                        if ("Set-Cookie".equals(skey)) {
                            String cookie = headerVal;
                            // Example: "sid=a=b; Path=/" keeps "sid=a=b", and the limit of 2
                            // splits it into the name sid and the value a=b; a cookie with no =
                            // stores an empty value.
                            cookie = cookie.split(";")[0]; // 分离 cookie K V
                            String[] strs = cookie.split("=", 2);
                            cookies.put(strs[0], strs.length > 1 ? strs[1] : "");
                        }
                    }
                }
                result.put(KEY_DATA, new String(baos.toByteArray()));
            } else if (900 == code) {
                result.put(KEY_DATA, "");
            }
            // The code is added last, so after any exception the map has no code unless the
            // exception was a socket timeout.
            result.put(KEY_CODE, code + "");
        } catch (Exception e) {
            Log.e(TAG, "", e);
            if (e instanceof SocketTimeoutException) {
                result.put(KEY_CODE, CODE_TIMEOUT);
            }
        } finally {
            // Each close is guarded separately, so a failure in one does not stop the others.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }


    public String get(String httpUrl, Map<String, String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(httpUrl);
        stringBuilder.append("?");
        // Keys and values are appended as given, without URL encoding, in the map's iteration
        // order. The last & is removed, so {a=1} gives url?a=1, while a null or empty map leaves a
        // trailing ?.
        if (map != null && map.size() != 0) {
            // 使用HashMap的entrySet()方法
            for (Map.Entry<String, String> entry : map.entrySet()) {
                stringBuilder.append(entry.getKey());
                stringBuilder.append("=");
                stringBuilder.append(entry.getValue());
                stringBuilder.append("&");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        // 向远程发起的请求的链接
        httpUrl = stringBuilder.toString();
        // 返回的数据
        StringBuilder data = new StringBuilder();
        // 发起链接的对象
        HttpURLConnection connection = null;
        // 接收返回数据的对象
        BufferedReader bufferedReader = null;
        try {
            // Opening the connection does not connect yet; getInputStream sends the GET.
            connection = (HttpURLConnection) new URL(httpUrl).openConnection();
            // 设置请求方式为get方式
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            bufferedReader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "utf-8"));
            String line;
            // 循环读多行
            while ((line = bufferedReader.readLine()) != null) {
                data.append(line);
            }
        } catch (IOException e) {
            // On an error, including a 4xx or 5xx reply that makes getInputStream throw, the text
            // read so far is returned, often empty.
            Log.e(TAG, "", e);
        } finally {
            CloseUtils.close(bufferedReader);
            if (connection != null)
                connection.disconnect();
        }
        // 返回已读到的数据, 失败时为空字符串
        return data.toString();
    }


    /**
     * 图片缓存数据统一上传方法
     *
     * @param img  原图内容
     * @param test 是否使用测试环境
     * @return 上传结果
     */
    public static Map<String, String> uploadImage(String img, boolean test) {
        // An empty thumbnail means the thumbnail field is left out of the body.
        return uploadImage(img, test, "");
    }

    /**
     * 图片缓存数据统一上传方法
     *
     * @param img       原图内容
     * @param test      是否使用测试环境
     * @param thumbnail 缩略图内容, 为空时不上传
     * @return 上传结果
     */
    public static Map<String, String> uploadImage(String img, boolean test, String thumbnail) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        HttpURLConnection urlConnection = null;

        Map<String, String> result = new HashMap<>();
        // Null or empty content returns an empty map without any request.
        if (TextUtils.isEmpty(img)) {
            return result;
        }
        Gson gSon = new Gson();
        // The JSON body holds the content, two fixed fields and the optional thumbnail.
        HashMap map = new HashMap<String, String>();
        map.put("content", img);
        map.put("bizType", "merapp");
        map.put("channel", "merapp_android");
        if (!TextUtils.isEmpty(thumbnail)) {
            map.put("thumbnail", thumbnail);
        }
        String jsonStr = gSon.toJson(map);
        byte[] outBytes = jsonStr.getBytes();
        try {
            // 正式环境 / 测试环境
            String urlPath = ServerConfig.getPictureServerUrl(test);
            URL url = new URL(urlPath);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            urlConnection.setReadTimeout(READ_TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Unlike post, this request sends a JSON content type, adds neither the version and
            // channel headers nor requestHeaders, and, being static, stores no cookies.
            urlConnection.setRequestProperty("content-type", "application/json");// 请求头
            urlConnection.setRequestMethod("POST");
            urlConnection.getOutputStream().write(outBytes, 0, outBytes.length);
            // flush并将字节写入到流中
            urlConnection.getOutputStream().flush();
            urlConnection.getOutputStream().close();
            int code = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                is = urlConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                    baos.write(buffer, 0, length);
                }
                result.put(KEY_DATA, new String(baos.toByteArray()));
            } else if (900 == code) {
                result.put(KEY_DATA, "");
            }
            result.put(KEY_CODE, code + "");
        } catch (Exception e) {
            Log.e(TAG, "", e);
            if (e instanceof SocketTimeoutException) {
                result.put(KEY_CODE, CODE_TIMEOUT);
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

}
