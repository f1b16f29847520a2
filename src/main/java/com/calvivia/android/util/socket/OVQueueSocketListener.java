package com.calvivia.android.util.socket;

public interface OVQueueSocketListener {
	/**
	 * 데이터 읽기
	 * @description 데이터를 읽어서 리턴값으로 다음에 읽어들일 총 Byte Size, -1 => 소켓 읽기 오류 처리, 그 외 0 이하 => 읽기 완료
	 */
	public int onDataRead(byte[] readData, int offset, int size);
	
	/**
	 * Connect 되었을 경우 타는 이벤트
	 * @param isNewConnect 최초 접속인지 아니면 재접속인지 판별
	 */
	public void onConnectFinished(boolean isNewConnect);
	
	/**
	 * Socket을 읽다가 문제가 생겼을 경우 발생하는 이벤트
	 */
	public void onSocketReadException();
	
	/**
	 * Socket을 쓰다가 문제가 생겼을 경우 발생하는 이벤트
	 */
	public void onSocketSendException(OVQueueSocketMessage message);
}
