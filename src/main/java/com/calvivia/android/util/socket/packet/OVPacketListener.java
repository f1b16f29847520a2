package com.calvivia.android.util.socket.packet;

/*
 * 간단한 설명 : 패킷 처리 결과를 전달받는 리스너
 */
public interface OVPacketListener {
	
	/**
	 * Socket에서 데이터를 읽어 패킷을 파싱했을 경우 호출 됨.
	 * @param packetNum 보낼때 사용했던 패킷의 Key값
	 * @param bodyData 파싱된 데이터.
	 */
	public void onDataRead(String packetNum, int packetSeq, String bodyData);
	
	// Socket으로 전송에 실패하였을때 도출 됨.
	public void onSendFail(String packetNum, int packetSeq);
	
	// Socket에서 Exception이 발생하였을때 도출 됨.
	public void onSocketException();

	// Connection을 시도한 이후 정상적으로 연결이 이루어졌을 때 도출.
	public void onConnectFinish();
}
