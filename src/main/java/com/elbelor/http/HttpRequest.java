/*
 * Sends blocking HTTP GET and POST requests with fixed headers and 15-second connect and read
 * timeouts, and returns the response body as a string. Neither method throws: a failure is printed
 * to standard error and the method returns whatever text was read so far, often empty. sendPost
 * also rewrites the body for some endpoints, and gives account checks a shorter timeout and a
 * sentinel result.
 */
package com.elbelor.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequest {
    /**
     * Milliseconds, so both connecting and each read may take up to 15 seconds.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;

    public static String sendGet(String baseUrl, String param) {
        StringBuilder resultBuilder = new StringBuilder();
        BufferedReader reader = null;

        try {
            // 拼接请求地址
            String requestUrl = baseUrl + "?" + param;
            URL url = new URL(requestUrl);

            // 初始化连接
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 建立连接并读取响应
            connection.connect();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with "\n" whatever line ending the server sent, and the last
                // one is dropped below, so "a\r\nb\r\n" becomes "a\nb".
                resultBuilder.append(line).append("\n");
            }
            // 删除最后一个换行符
            if (resultBuilder.length() > 0 && resultBuilder.charAt(resultBuilder.length() - 1) == '\n') {
                resultBuilder.deleteCharAt(resultBuilder.length() - 1);
            }
        } catch (Exception e) {
            System.err.println("发送 GET 请求出现异常！" + e.getMessage());
            e.printStackTrace();
        } finally {
            // 关闭资源
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return resultBuilder.toString();
    }


    public static String sendPost(String requestUrl, String requestParam) {
        StringBuilder responseBuilder = new StringBuilder();
        PrintWriter output = null;
        BufferedReader input = null;

        try {
            // 初始化连接
            URL reqUrl = new URL(requestUrl);
            URLConnection httpConn = reqUrl.openConnection();
            httpConn.setConnectTimeout(CONNECT_TIMEOUT);
            httpConn.setReadTimeout(READ_TIMEOUT);

            // 处理参数
            if (requestUrl.contains("goal") || requestUrl.contains("abo") || requestUrl.contains("plan")
                    || requestUrl.contains("result") || requestUrl.contains("think")) {
                // Percent-encodes %, + and & only between the first "{" and the last "}"; for
                // example, "d={a+b&c}" becomes "d={a%2Bb%26c}". "%" is replaced first so the
                // escapes added for + and & are not encoded again. Without a "}", the substring
                // call throws, and the catch below turns that into an empty or "isDelay" result.
                String prefix = requestParam.substring(0, requestParam.indexOf("{") + 1);
                String data = requestParam.substring(requestParam.indexOf("{") + 1, requestParam.lastIndexOf("}"));
                String suffix = requestParam.substring(requestParam.lastIndexOf("}"), requestParam.length());
                data = data.replace("%", "%25").replace("+", "%2B").replace("&", "%26");
                requestParam = prefix + data + suffix;
            }
            if (requestParam.contains("checkAccount")) {
                // Any body containing "checkAccount" gets two-second limits in place of the
                // 15-second ones.
                httpConn.setConnectTimeout(2000);
                httpConn.setReadTimeout(2000);
            }

            // 设置请求属性
            httpConn.setRequestProperty("accept", "*/*");
            httpConn.setRequestProperty("connection", "Keep-Alive");
            httpConn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 发送请求
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            // PrintWriter encodes with the platform default charset; flush sends the body before
            // the response is read.
            output = new PrintWriter(httpConn.getOutputStream());
            output.print(requestParam);
            output.flush();

            // 读取返回值
            input = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            String line;
            while ((line = input.readLine()) != null) {
                // Unlike sendGet, this joins lines with no separator.
                responseBuilder.append(line);
            }
        } catch (Exception e) {
            System.err.println("发送 POST 请求出现异常！" + e.getMessage());
            // 处理延时
            if (requestParam.contains("checkAccount")) {
                // The finally block still closes both streams before this sentinel is returned;
                // other requests fall through and return whatever was read.
                return "isDelay";
            }
        } finally {
            // 关闭流
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                System.err.println("关闭流出现异常！" + ex.getMessage());
                ex.printStackTrace();
            }
        }

        return responseBuilder.toString();
    }


}
