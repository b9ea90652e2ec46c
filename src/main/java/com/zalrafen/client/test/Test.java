/*
 * Calls the version-update interface once with fixed arguments, then prints the returned code,
 * description and every body row to standard output.
 */
package com.zalrafen.client.test;

import com.qf365.quhb.interfaces.InterFaceTools;
import com.zalrafen.json.JsonResponse;

import java.util.HashMap;

public class Test {

	/**
	 * 更新版本次片信息
	 */
	public static void main(String[] args) throws Exception {
		JsonResponse jsonResponse = InterFaceTools.UPDATE_VERSION(
				"11111", "1.0", "A");
		//调用返回的JsonResponse类会有多中方法，getRet_code获取接口返回的RET_CODE，getRet_desp获取接口返回的 描述,getbodylist获取接口返回的body里面的所有内容。
		
		System.out.println(jsonResponse.getRet_code());
		System.out.println(jsonResponse.getRet_desp());
		// Each body row is a string-to-string map, printed with HashMap's toString, so key order
		// within a row is not fixed.
		for (HashMap<String, String> hashMap : jsonResponse.getBodylist()) {
			System.out.println(hashMap);
		}
	}

}
