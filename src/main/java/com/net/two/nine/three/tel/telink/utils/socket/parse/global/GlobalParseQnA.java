/*
 * Parses a QnA list response whose status sits in a nested result object instead of a top-level
 * ret_code. parse reads ref_code, count and total from result. Only when ref_code is 1 does it
 * turn each element of the top-level data array into a QnAInfo appended to list. retCode from the
 * base class is not touched, so callers check ref_code.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import com.net.two.nine.three.tel.telink.info.global.QnAInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GlobalParseQnA extends GlobalParse {

	public ArrayList<QnAInfo> list;

	public long count, total;
	/**
	 * Starts at 0, so a response without result or ref_code skips the data array.
	 */
	public long ref_code;

	public GlobalParseQnA() {
		list = new ArrayList<QnAInfo>();
	}

	public boolean parse(String parseData) {

		if (parseData != null && !parseData.equals("")) {
			JSONParser jParse = new JSONParser();
			try {
				JSONObject jObj = (JSONObject) jParse.parse(parseData.trim());

				if (jObj.containsKey("result")) {
					JSONObject result = (JSONObject) jObj.get("result");
					if (result.containsKey("ref_code")) {
						ref_code = (Long) result.get("ref_code");
					}
					if (result.containsKey("count")) {
						count = (long) result.get("count");
					}
					if (result.containsKey("total")) {
						total = (long) result.get("total");
					}

					if (ref_code == 1) {
						if (jObj.containsKey("data")) {

							JSONArray jArray = (JSONArray) jObj.get("data");

							for (int i = 0; i < jArray.size(); ++i) {
								JSONObject jSubObj = (JSONObject) jArray.get(i);
								QnAInfo qnaInfo = new QnAInfo();

								if (jSubObj.containsKey("idx")) {
									// idx and seq_no arrive as JSON strings and are parsed to int,
									// e.g. "15" gives 15; a non-numeric value throws, parse
									// returns false, and rows added before it stay in list.
									qnaInfo.index = Integer.parseInt((String) jSubObj.get("idx"));
								}
								if (jSubObj.containsKey("seq_no")) {
									qnaInfo.seqNo = Integer.parseInt((String) jSubObj.get("seq_no"));
								}
								if (jSubObj.containsKey("service_national_id")) {
									qnaInfo.countryCode = (String) jSubObj.get("service_national_id");
								}
								if (jSubObj.containsKey("user_nm")) {
									qnaInfo.writer = (String) jSubObj.get("user_nm");
								}
								if (jSubObj.containsKey("user_phone")) {
									qnaInfo.phone = (String) jSubObj.get("user_phone");
								}
								if (jSubObj.containsKey("user_title")) {
									qnaInfo.title = (String) jSubObj.get("user_title");
								}
								if (jSubObj.containsKey("r_cdate")) {
									qnaInfo.writeDate = (String) jSubObj.get("r_cdate");
								}
								list.add(qnaInfo);
							}
						}
					}
				}

				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
}
