/*
 * Parses one QnA entry, its question and its answer, into a single QnADetailInfo. The status is
 * ref_code inside the result object. When it is 1, the top-level data object is read: q_ keys fill
 * the question fields, including the next and previous sequence ids, and a_ keys fill the answer
 * fields. Unlike the list parser, data here is one object, not an array.
 */
package com.net.two.nine.three.tel.telink.utils.socket.parse.global;

import com.net.two.nine.three.tel.telink.info.global.QnADetailInfo;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class GlobalParseQnADetail extends GlobalParse {

	public long ref_code;

	/**
	 * Created in the constructor and filled in place, so a second parse overwrites only the fields
	 * present in the new response and keeps the rest.
	 */
	public QnADetailInfo qnaDetailInfo;

	public GlobalParseQnADetail() {
		qnaDetailInfo = new QnADetailInfo();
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

					if (ref_code == 1) {
						if (jObj.containsKey("data")) {

							// A data value that is an array rather than an object throws
							// ClassCastException, which parse turns into false.
							JSONObject data = (JSONObject) jObj.get("data");
							if (data.containsKey("q_seq_next")) {
								qnaDetailInfo.qSeqNextID = (String) data.get("q_seq_next");
							}
							if (data.containsKey("q_seq_pre")) {
								qnaDetailInfo.qSeqPrevID = (String) data.get("q_seq_pre");
							}
							if (data.containsKey("q_seq_no")) {
								qnaDetailInfo.qSeqID = (String) data.get("q_seq_no");
							}
							if (data.containsKey("q_service_national_id")) {
								qnaDetailInfo.qSerNationalID = (String) data.get("q_service_national_id");
							}
							if (data.containsKey("q_user_nm")) {
								qnaDetailInfo.qUserName = (String) data.get("q_user_nm");
							}
							if (data.containsKey("q_user_phone")) {
								qnaDetailInfo.qUserPhone = (String) data.get("q_user_phone");
							}
							if (data.containsKey("q_user_title")) {
								qnaDetailInfo.qUserTitle = (String) data.get("q_user_title");
							}
							if (data.containsKey("q_user_contents")) {
								qnaDetailInfo.qUserContents = (String) data.get("q_user_contents");
							}
							if (data.containsKey("q_r_cdate")) {
								qnaDetailInfo.qRcDate = (String) data.get("q_r_cdate");
							}
							
							// Answer fields are read independently of the question fields; a reply
							// without a_ keys leaves them at QnADetailInfo's defaults.
							if (data.containsKey("a_seq_no")) {
								qnaDetailInfo.aSeqID = (String) data.get("a_seq_no");
							}
							if (data.containsKey("a_status")) {
								qnaDetailInfo.aStatus = (String) data.get("a_status");
							}
							if (data.containsKey("a_user_title")) {
								qnaDetailInfo.aUserTitle = (String) data.get("a_user_title");
							}
							if (data.containsKey("a_user_contents")) {
								qnaDetailInfo.aUserContents = (String) data.get("a_user_contents");
							}
							if (data.containsKey("a_r_cdate")) {
								qnaDetailInfo.aRcDate = (String) data.get("a_r_cdate");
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
