/*
 * SOAP transport behind INetworkComm. execute wraps the class path and serialized parameters in a
 * doAction request. It posts the request to URL plus the CallWebService path and parses the
 * reply's return property as a JSON array. A failed call, missing body, null return value or
 * unparsable text all end in a null result.
 */
package com.telnorix.risk.webservices.network;

import android.content.Context;
import android.util.Log;

import com.telnorix.risk.webservices.WebServicesTools;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebserviceComm implements INetworkComm {

    private static String TAG = WebserviceComm.class.getName();
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public JSONArray execute(String classPath, JSONArray paramJsonArray) {
        String serviceUrl = WebServicesTools.URL + "/services/CallWebService?wsdl";
        JSONArray jsonArray = null;

        try {
            SoapObject rpc = new SoapObject("http://ws.apache.org/axis2", "doAction");
            rpc.addProperty("classPath", classPath);
            // Null parameters are sent as a null jsonStr rather than an empty array.
            String paramStr = null;
            if (paramJsonArray != null) {
                paramStr = paramJsonArray.toString();
            }
            rpc.addProperty("jsonStr", paramStr);

            // A null here means the call failed or had no response, and the result stays null.
            SoapObject so = accessWebService(rpc, serviceUrl);
            if (so != null) {
                Object ob = so.getProperty("return");
                if (ob != null) {
                    jsonArray = new JSONArray(ob.toString());
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());

        }
        return jsonArray;
    }

    /**
     * Sends rpc as a SOAP 1.1 body with an empty SOAPAction and a 5000 ms timeout; errors are
     * logged and give null.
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
}
