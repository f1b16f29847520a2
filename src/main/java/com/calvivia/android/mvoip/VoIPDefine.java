/*
 * Maps the VoIP layer's network types, error codes and audio codecs to fixed integers, and
 * converts codec names to those integers. Each enum stores its number in a final field that
 * value() returns, so the numbers stay the same even if constants are reordered.
 */
package com.calvivia.android.mvoip;

public class VoIPDefine {
	/**
	 * Network kinds, numbered 0 to 3 in declaration order.
	 */
	public enum Network {
		// network type
		NETWORK_NONE(0),
		NETWORK_WIFE_MODE(1),
		NETWORK_3G_MODE(2),
		NETWORK_4G_MODE(3);

		private final int value;

		private Network(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	
	/**
	 * NORMAL is 1 and the other codes run from 100 to 108, so value() and ordinal() differ here.
	 */
	public enum Error {
		NORMAL(1),
		CONTEXT(100),
		MODULE(101),
		NETWORK(102),
		ACTIVATED(103),
		DEACTIVATED(104),
		OUTGOING(105),
		INCOMING(106),
		BUSY(107),
		NOTCALLING(108);
		
		private final int value;

		private Error(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Numbers follow declaration order up to SPEEX_UWB (29), then jump to 34 for DVI4_UWB, and
	 * nothing here uses 30 to 33; callers must use value(), not ordinal().
	 */
	public enum Codec {
		INVALID(0),

		// audio codec
		G711U(1),
		G711A(2),
		G722(3),
		G723_63(4),
		G723_53(5),
		G726_16(6),
		G726_24(7),
		G726_32(8),
		G726_40(9),
		G729(10),
		DVI4(11),
		DVI4_WB(12),
		TDVC(13),
		T38(14),
		GSM(15),
		SPEEX(16),
		SPEEX_FEC(17),
		SPEEX_WB(18),
		SPEEX_WB_FEC(19),
		ILBC30(20),
		TEL_EVENT(21),
		G722_1(22),
		G722_2(23),
		BV_32(24),
		BV_32_FEC(25),
		L16_PCM(26),
		L16_PCM_WB(27),
		L16_PCM_UWB(28),
		SPEEX_UWB(29),
		DVI4_UWB(34),
		G728(35),
		ILBC20(36),
		L16_PCM_CD(37),
		L16_PCM_LE(38),
		L16_PCM_LE_WB(39),
		L16_PCM_LE_UWB(40),
		L16_PCM_LE_CD(41),
		AAC_TCC(42),
		SILK_NB(43),
		SILK_WB(44),
		OPUS(45);

		private final int value;

		private Codec(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * Turns a codec name into its Codec number by exact, case-sensitive comparison against each
	 * constant's name in turn, and also accepts SILK-8 and SILK-16 as aliases for SILK_NB and
	 * SILK_WB. For example "SILK-16" gives 44, while "opus" matches nothing and gives INVALID's 0.
	 * A null name throws NullPointerException at the first equals call.
	 */
	public static int getCodecValue(String codec) {
		// audio code value get
		int value = 0;
		// Names are checked in Codec's declaration order and the first match wins; since the names
		// are distinct, at most one branch can match.
		if (codec.equals("G711U"))
			value = Codec.G711U.value();
		else if (codec.equals("G711A"))
			value = Codec.G711A.value();
		else if (codec.equals("G722"))
			value = Codec.G722.value();
		else if (codec.equals("G723_63"))
			value = Codec.G723_63.value();
		else if (codec.equals("G723_53"))
			value = Codec.G723_53.value();
		else if (codec.equals("G726_16"))
			value = Codec.G726_16.value();
		else if (codec.equals("G726_24"))
			value = Codec.G726_24.value();
		else if (codec.equals("G726_32"))
			value = Codec.G726_32.value();
		else if (codec.equals("G726_40"))
			value = Codec.G726_40.value();
		else if (codec.equals("G729"))
			value = Codec.G729.value();
		else if (codec.equals("DVI4"))
			value = Codec.DVI4.value();
		else if (codec.equals("DVI4_WB"))
			value = Codec.DVI4_WB.value();
		else if (codec.equals("TDVC"))
			value = Codec.TDVC.value();
		else if (codec.equals("T38"))
			value = Codec.T38.value();
		else if (codec.equals("GSM"))
			value = Codec.GSM.value();
		else if (codec.equals("SPEEX"))
			value = Codec.SPEEX.value();
		else if (codec.equals("SPEEX_FEC"))
			value = Codec.SPEEX_FEC.value();
		else if (codec.equals("SPEEX_WB"))
			value = Codec.SPEEX_WB.value();
		else if (codec.equals("SPEEX_WB_FEC"))
			value = Codec.SPEEX_WB_FEC.value();
		else if (codec.equals("ILBC30"))
			value = Codec.ILBC30.value();
		else if (codec.equals("TEL_EVENT"))
			value = Codec.TEL_EVENT.value();
		else if (codec.equals("G722_1"))
			value = Codec.G722_1.value();
		else if (codec.equals("G722_2"))
			value = Codec.G722_2.value();
		else if (codec.equals("BV_32"))
			value = Codec.BV_32.value();
		else if (codec.equals("BV_32_FEC"))
			value = Codec.BV_32_FEC.value();
		else if (codec.equals("L16_PCM"))
			value = Codec.L16_PCM.value();
		else if (codec.equals("L16_PCM_WB"))
			value = Codec.L16_PCM_WB.value();
		else if (codec.equals("L16_PCM_UWB"))
			value = Codec.L16_PCM_UWB.value();
		else if (codec.equals("SPEEX_UWB"))
			value = Codec.SPEEX_UWB.value();
		else if (codec.equals("DVI4_UWB"))
			value = Codec.DVI4_UWB.value();
		else if (codec.equals("G728"))
			value = Codec.G728.value();
		else if (codec.equals("ILBC20"))
			value = Codec.ILBC20.value();
		else if (codec.equals("L16_PCM_CD"))
			value = Codec.L16_PCM_CD.value();
		else if (codec.equals("L16_PCM_LE"))
			value = Codec.L16_PCM_LE.value();
		else if (codec.equals("L16_PCM_LE_WB"))
			value = Codec.L16_PCM_LE_WB.value();
		else if (codec.equals("L16_PCM_LE_UWB"))
			value = Codec.L16_PCM_LE_UWB.value();
		else if (codec.equals("L16_PCM_LE_CD"))
			value = Codec.L16_PCM_LE_CD.value();
		else if (codec.equals("AAC_TCC"))
			value = Codec.AAC_TCC.value();
		else if (codec.equals("SILK_NB") || codec.equals("SILK-8"))
			value = Codec.SILK_NB.value();
		else if (codec.equals("SILK_WB") || codec.equals("SILK-16"))
			value = Codec.SILK_WB.value();
		else if (codec.equals("OPUS"))
			value = Codec.OPUS.value();
		else
			value = Codec.INVALID.value();
		
		// 0 here means the name was not recognised, the same as Codec.INVALID.
		return value;
	}
}
