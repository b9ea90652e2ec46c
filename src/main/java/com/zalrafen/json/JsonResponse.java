package com.zalrafen.json;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One answer of the interface server: RET_CODE, RET_DESP and one map per BODY row.
 */
public class JsonResponse {

	private String ret_code;
	private String ret_desp;
	private ArrayList<HashMap<String, String>> bodylist = new ArrayList<HashMap<String, String>>();

	public JsonResponse(String ret_code, String ret_desp) {
		this.ret_code = ret_code;
		this.ret_desp = ret_desp;
	}

	public String getRet_code() {
		return ret_code;
	}

	public String getRet_desp() {
		return ret_desp;
	}

	public ArrayList<HashMap<String, String>> getBodylist() {
		return bodylist;
	}
}
