/*
 * Static helpers for reaching the server whose base address is held in URL. connectWebService uses
 * a socket transport when Constant_NetWork.NETWORK is "s" in any case, and the SOAP transport
 * otherwise. The SQL helpers encrypt their statement and send it through connectWebService to
 * fixed remote class paths. accessWebService posts a SOAP 1.1 envelope and returns the response
 * body or null.
 */
package com.telnorix.risk.webservices;

import android.content.Context;
import android.util.Log;

import com.telnorix.risk.autoservice.Constant_NetWork;
import com.telnorix.risk.utils.UserInfo;
import com.telnorix.risk.webservices.network.INetworkComm;
import com.telnorix.risk.webservices.network.SocketComm;
import com.telnorix.risk.webservices.network.WebserviceComm;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServicesTools {

    private static UserInfo userinfo;
    public static String URL = "http://server.example";
    private static String TAG = WebServicesTools.class.getName();

    public static String getServiceIp(Context context) {
        String serviceIp = URL;
        userinfo = new UserInfo(context);
        if (serviceIp.length() > 0) {
            int index = serviceIp.indexOf(":", 5);
            if (index != -1) {
                serviceIp = serviceIp.substring(7, index);
            } else {
                serviceIp = serviceIp.substring(7, serviceIp.length());
            }
        }

        return serviceIp;
    }

    /**
     * Same host extraction as the Context overload, without loading user info.
     */
    public static String getServiceIp() {
        String serviceIp = "";
        if (URL.length() > 0) {
            int index = URL.indexOf(":", 5);
            if (index != -1) {
                serviceIp = URL.substring(7, index);
            } else {
                serviceIp = URL.substring(7, URL.length());
            }
        }

        return serviceIp;
    }

    /**
     * Whichever transport is chosen receives the Context before execute runs.
     */
    public static JSONArray connectWebService(String classPath, JSONArray paramJsonArray, Context context) {
        INetworkComm instance = new WebserviceComm();

        if (Constant_NetWork.NETWORK.equalsIgnoreCase("s")) {
            instance = new SocketComm();
            SocketComm comm = (SocketComm) instance;
            comm.setContext(context);
        } else {
            WebserviceComm comm = (WebserviceComm) instance;
            comm.setContext(context);
        }

        return instance.execute(classPath, paramJsonArray);
    }

    public static JSONArray connectWebService(String classPath, JSONArray paramJsonArray) {
        INetworkComm instance = new WebserviceComm();
        if (Constant_NetWork.NETWORK.equalsIgnoreCase("s")) {
            instance = new SocketComm();
        }

        return instance.execute(classPath, paramJsonArray);
    }

    /**
     * Uses an empty SOAPAction and a 5000 ms timeout; an exception is logged and gives null, as
     * does an envelope with no response.
     */
    public static SoapObject accessWebService(SoapObject rpc, String serviceUrl) {
        SoapObject returnSo = null;
        try {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // set output SOAP object
            envelope.dotNet = false;

            HttpTransportSE transport = new HttpTransportSE(serviceUrl, 5000);
            transport.call("", envelope);

            if (envelope.getResponse() != null) {
                returnSo = (SoapObject) envelope.bodyIn;
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
        return returnSo;
    }

    /**
     * The encrypted SQL is the only parameter; the server's array, possibly null, is returned
     * unchanged.
     */
    public static JSONArray executionSqlQuery(String sql) {
        JSONArray paramJsonArray = new JSONArray();
        paramJsonArray.put(EncryptionDecryption.encrypt(sql));

        return WebServicesTools.connectWebService(
                "com.wd.tools.ExecutionSqlQueryCuai", paramJsonArray);
    }

    /**
     * Parameters go in order: encrypted SQL, then the current user id. Returns the reply's first
     * integer, or -1 when the reply is null or its first element is not an int.
     */
    public static int executionSql(String sql, Context context) {
        int returnIndex = -1;
        try {
            String userId = new UserInfo(context).getUserid();
            JSONArray paramJsonArray = new JSONArray();
            paramJsonArray.put(EncryptionDecryption.encrypt(sql));
            paramJsonArray.put(userId);

            JSONArray returnJsonArray = WebServicesTools.connectWebService(
                    "com.wd.tools.ExecutionSqlCuai", paramJsonArray);
            if (returnJsonArray == null) {
                returnIndex = -1;
            } else {
                returnIndex = returnJsonArray.getInt(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnIndex;
    }
}
