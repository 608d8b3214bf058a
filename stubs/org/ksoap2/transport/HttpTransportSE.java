/*
 * Stand-in for the ksoap2-android library (org.ksoap2.transport.HttpTransportSE), written for this
 * project. POSTs the envelope to the URL with a SOAPAction header and parses the reply into it.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		if (soapAction == null) {
			soapAction = "\"\"";
		}
		byte[] request = envelope.createRequestData();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// This stub sends the SOAPAction header and a text/xml Content-Type for every envelope
			// version, unlike ksoap2, which for SOAP 1.2 envelopes leaves out SOAPAction and sends
			// application/soap+xml.
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();

			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			// A 500 normally carries a SOAP Fault, which parse throws with its faultstring.
			envelope.parse(new ByteArrayInputStream(reply.toByteArray()));
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
		} finally {
			connection.disconnect();
		}
	}
}
