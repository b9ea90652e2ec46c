/*
 * Builds named requests for a remote JSON service, sends each one through Client.getResponse and
 * returns the response it gives back. Every method sets the caller's client id and a request name
 * spelled exactly like the method's own name. Methods that take extra arguments put them, as
 * strings, into one HashMap that becomes the only entry in the request's body list. The methods
 * share no state and need no call order, and any exception from building or sending is passed on
 * to the caller.
 */
package com.qf365.quhb.interfaces;

import com.zalrafen.client.Client;
import com.zalrafen.json.JsonRequest;
import com.zalrafen.json.JsonResponse;

import java.util.HashMap;

public class InterFaceTools {

	public static JsonResponse QUERY_MOKUAI_TITLE(String clientid)
			throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("QUERY_MOKUAI_TITLE");
		return Client.getResponse(request);
	}

	public static JsonResponse QUERY_MOKUAI_LIST(String clientid,
			String mokuai, int page, int pagesize) throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("QUERY_MOKUAI_LIST");
		HashMap<String, String> body = new HashMap<String, String>();
		// The module value goes under the same QMOKUAI key that QUERY_MOKUAI uses. It is stored
		// unchanged, and HashMap also keeps a null value.
		body.put("QMOKUAI", mokuai);
		// The page numbers are sent as decimal text, so page 2 with pagesize 20 gives "2" and
		// "20". No range check is made, so zero or negative values are sent as they are.
		body.put("PAGE", String.valueOf(page));
		body.put("PAGESIZE", String.valueOf(pagesize));
		request.getBodylist().add(body);
		return Client.getResponse(request);
	}

	public static JsonResponse SEARCH_MOKUAI_LIST(String clientid,
			String keywords, int page, int pagesize) throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("SEARCH_MOKUAI_LIST");
		HashMap<String, String> body = new HashMap<String, String>();
		// The keywords are sent unchanged under KEYS, with no trimming or splitting.
		body.put("KEYS", keywords);
		body.put("PAGE", String.valueOf(page));
		body.put("PAGESIZE", String.valueOf(pagesize));
		request.getBodylist().add(body);
		return Client.getResponse(request);
	}

	public static JsonResponse QUERY_QIYEXINXI(String clientid)
			throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("QUERY_QIYEXINXI");
		return Client.getResponse(request);
	}

	public static JsonResponse QUERY_SMS(String clientid) throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("QUERY_SMS");
		return Client.getResponse(request);
	}

	public static JsonResponse QUERY_TUISONG(String clientid) throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("QUERY_TUISONG");
		return Client.getResponse(request);
	}

	public static JsonResponse UPDATE_VERSION(String clientid, String version,
			String qtype) throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("UPDATE_VERSION");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("VERSION", version);
		body.put("QTYPE", qtype);
		request.getBodylist().add(body);
		return Client.getResponse(request);
	}

	public static JsonResponse CONTACT_US(String clientid) throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("CONTACT_US");
		return Client.getResponse(request);
	}

	public static JsonResponse QUERY_MOKUAI(String clientid, String mokuai,
			long qid) throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("QUERY_MOKUAI");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("QMOKUAI", mokuai);
		// The long id is turned into plain decimal text, so 42L is sent as "42".
		body.put("QID", String.valueOf(qid));
		request.getBodylist().add(body);
		return Client.getResponse(request);
	}

	public static JsonResponse USER_FEEDBACK(String clientid, String content)
			throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("USER_FEEDBACK");
		HashMap<String, String> body = new HashMap<String, String>();
		body.put("QCONTENT", content);
		request.getBodylist().add(body);
		return Client.getResponse(request);
	}

	public static JsonResponse QUERY_DESP(String clientid) throws Exception {
		JsonRequest request = new JsonRequest();
		request.setClientid(clientid);
		request.setRequest("QUERY_DESP");
		// Unlike QUERY_SMS and the other methods without arguments, this method adds an empty map.
		// Its body list therefore holds one entry with no keys instead of no entries.
		HashMap<String, String> body = new HashMap<String, String>();
		request.getBodylist().add(body);
		return Client.getResponse(request);
	}

}
