package com.zalrafen.json;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One request to the interface server: the client id, the request name and the body rows that
 * callers add to.
 */
public class JsonRequest {

	private String clientid = "";
	private String request = "";
	private ArrayList<HashMap<String, String>> bodylist = new ArrayList<HashMap<String, String>>();

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public ArrayList<HashMap<String, String>> getBodylist() {
		return bodylist;
	}
}
