package com.net.two.nine.three.tel.telink.utils.socket.parse.renewal;

/**
 * 조회 및 등록 과 관련된 Parsing Class
 */
public abstract class Parse {

	/**
	 * 리턴코드.
	 * (1 = 성공, 음수값 = 실패)
	 * 
	 */
	public long retCode = -1;

	/**
	 * 해당 파싱 Data를 Parse한다.
	 *
	 * @param parseData String Data
	 * @return Parsing 성공 : true , 실패 : false
	 */
	public abstract boolean parse(String parseData);


	/**
	 * Returns -1 for null, blank or non-numeric input, so a real -1 cannot be told apart from a
	 * failure. " 5" is blank-checked trimmed but parsed untrimmed, so it also gives -1.
	 */
	protected int transStringToInteger(String value) {
		int result = -1;
		try {
			if (value != null) {
				if (!"".equals(value.trim())) {
					result = Integer.parseInt(value);
				}
			}
		} catch (Exception e) {
			//do nothing
		}

		return result;
	}

	/**
	 * Same -1 rules as transStringToInteger, for long values.
	 */
	protected long transStringToLong(String value) {
		long result = -1;
		try {
			if (value != null) {
				if (!"".equals(value.trim())) {
					result = Long.parseLong(value);
				}
			}
		} catch (Exception e) {
			//do nothing
		}

		return result;
	}
}
