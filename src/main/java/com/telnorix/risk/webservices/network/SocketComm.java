/*
 * Sends each request over a new TCP connection to the service host on port 9999. The request is
 * one newline-terminated JSON array holding the class path and the parameters as a string; one
 * line comes back and is parsed as a JSON array. Any failure is logged and yields null instead of
 * an exception.
 */
package com.telnorix.risk.webservices.network;

import android.content.Context;
import android.util.Log;

import com.telnorix.risk.webservices.WebServicesTools;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket 通信：向服务器发送一行 [classPath, jsonStr]，读回一行 JSON 数组
 */
public class SocketComm implements INetworkComm {

    private static String TAG = SocketComm.class.getName();
    private static final int PORT = 9999;
    private static final int TIME_OUT = 5000;
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public JSONArray execute(String classPath, JSONArray paramJsonArray) {
        JSONArray jsonArray = null;
        Socket socket = new Socket();
        try {
            // Connecting is limited to 5 seconds; setSoTimeout then bounds each read, so readLine
            // fails rather than blocking when the server stays silent.
            socket.connect(new InetSocketAddress(WebServicesTools.getServiceIp(), PORT), TIME_OUT);
            socket.setSoTimeout(TIME_OUT);

            JSONArray request = new JSONArray();
            request.put(classPath);
            // The parameters travel as JSON text inside the outer array, not as a nested array.
            request.put(paramJsonArray == null ? null : paramJsonArray.toString());
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            // The newline marks the end of the request for a server that reads lines.
            writer.write(request.toString() + "\n");
            writer.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String line = reader.readLine();
            // If the server closes without sending a line, the result stays null.
            if (line != null) {
                jsonArray = new JSONArray(line);
            }
        } catch (Exception ex) {
            Log.d(TAG, String.valueOf(ex.getMessage()));
        } finally {
            try {
                // Closed in finally, so the socket is released on every path, timeouts included.
                socket.close();
            } catch (Exception ex) {
                Log.d(TAG, String.valueOf(ex.getMessage()));
            }
        }
        return jsonArray;
    }
}
