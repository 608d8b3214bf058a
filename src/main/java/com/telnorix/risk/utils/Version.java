/*
 * Asks a remote SOAP 1.1 service for this project's info, identified by PROJECT_ID and
 * PROJECT_SERVER_TAG, and parses the "return" property of the reply into a JSONArray.
 * accessWebService performs the call and turns any failure into null, and getProjectInfo also
 * returns null when there is no reply, no "return" property or unparseable JSON.
 */
package com.telnorix.risk.utils;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Version {

	public static final String PROJECT_ID = "risk";

	public static String PROJECT_SERVER_TAG = "01";

	public static String PROJECT_VERSION_NUMBER = "1.7.0";

	public static final String PROJECT_NAME = "安Q";

	private static final String WEBSERVICE_UPDATE_URL = "http://updates.example:9988/axis2/services/RedXml";

	public static JSONArray getProjectInfo() {
		JSONArray returnJsonArray = null;
		try {
			SoapObject rpc = new SoapObject("http://ws.apache.org/axis2",
					"getProjectInfo");
			// The service reads the project id and server tag from the positional parameters
			// "can0" and "can1".
			rpc.addProperty("can0", PROJECT_ID);
			rpc.addProperty("can1", PROJECT_SERVER_TAG);
			SoapObject so = accessWebService(rpc, WEBSERVICE_UPDATE_URL);
			if (so != null) {
				Object ob = so.getProperty("return");
				if (ob != null) {
					// The "return" value is expected to be JSON array text; anything else throws
					// JSONException, which is caught below, so null is returned.
					returnJsonArray = new JSONArray(ob.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnJsonArray;

	}

	public static SoapObject accessWebService(SoapObject rpc, String serviceUrl) {

		SoapObject returnSo = null;

		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// dotNet false keeps ksoap2 from using .NET-style parameter namespaces.
			envelope.dotNet = false;
			// 5000 is the transport timeout in milliseconds.
			HttpTransportSE httpTransportSE = new HttpTransportSE(serviceUrl,
					5000);
			// An empty SOAPAction header is sent.
			httpTransportSE.call("", envelope);
			if (envelope.getResponse() != null) {
				// Any exception, whether network, timeout or a fault reply, is swallowed, so
				// callers see only null.
				returnSo = (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {}

		return returnSo;

	}

	public static boolean isShowHelp() {
		// Always false regardless of state.
		return false;
	}

}
