/*
 * Common contract for transports: send a class path with JSON parameters, receive a JSON array.
 */
package com.telnorix.risk.webservices.network;

import org.json.JSONArray;

public interface INetworkComm {

    public JSONArray execute(String classPath, JSONArray paramJsonArray);
}
