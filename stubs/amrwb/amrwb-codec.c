/*
 * Stands in for the codec's native library "amrwb-codec" (JNI side of com.calvivia.android.codec.AmrWB),
 * built on Debian's AMR-WB encoder (libvo-amrwbenc) and decoder (libopencore-amrwb).
 *
 * PCM is 16-bit little-endian mono at 16 kHz, 320 samples (640 bytes) a frame. Encoded frames are in the
 * AMR-WB storage format: one header byte (frame type) and the speech bits, so a frame is
 * AmrWB.MODE_PARSE_BYTE[mode] bytes long. init() picks the bit-rate mode of the encoder; the last
 * argument of encode() is passed on as the encoder's DTX switch and that of decode() as the decoder's
 * bad-frame indicator (0 for both in normal use). Encoder and decoder states are shared by the process.
 */
#include <jni.h>
#include <string.h>

#include <vo-amrwbenc/enc_if.h>
#include <opencore-amrwb/dec_if.h>

#define PCM_FRAME_SAMPLES 320
#define PCM_FRAME_BYTES (PCM_FRAME_SAMPLES * 2)
#define MAX_ENCODED_FRAME 61

/* encoded frame size, header byte included, by frame type (the header's bits 3..6) */
static const int frame_bytes[16] = { 18, 24, 33, 37, 41, 47, 51, 59, 61, 6, 1, 1, 1, 1, 1, 1 };

static void *enc_state = NULL;
static void *dec_state = NULL;
static int enc_mode = 0;

static void release_states(void)
{
	if (enc_state != NULL) {
		E_IF_exit(enc_state);
		enc_state = NULL;
	}
	if (dec_state != NULL) {
		D_IF_exit(dec_state);
		dec_state = NULL;
	}
}

JNIEXPORT jint JNICALL Java_com_calvivia_android_codec_AmrWB_init(JNIEnv *env, jobject obj, jint option)
{
	release_states();
	enc_mode = option;
	enc_state = E_IF_init();
	dec_state = D_IF_init();
	if (enc_state == NULL || dec_state == NULL) {
		release_states();
		return -1;
	}
	return 0;
}

/* Encodes each whole 640-byte frame of lin[offset, offset + len); returns the bytes written to encoded. */
JNIEXPORT jint JNICALL Java_com_calvivia_android_codec_AmrWB_encode(JNIEnv *env, jobject obj, jbyteArray lin, jint offset, jint len, jbyteArray encoded, jint mode)
{
	short speech[PCM_FRAME_SAMPLES];
	unsigned char out[MAX_ENCODED_FRAME + 4];
	jint lin_len, enc_cap, pos, written = 0;
	jbyte *pcm, *enc;
	int i, n;

	if (enc_state == NULL)
		return -1;
	lin_len = (*env)->GetArrayLength(env, lin);
	enc_cap = (*env)->GetArrayLength(env, encoded);
	if (offset < 0 || len < 0 || offset > lin_len)
		return -1;
	if (len > lin_len - offset)
		len = lin_len - offset;

	pcm = (*env)->GetByteArrayElements(env, lin, NULL);
	enc = (*env)->GetByteArrayElements(env, encoded, NULL);
	for (pos = offset; pos + PCM_FRAME_BYTES <= offset + len; pos += PCM_FRAME_BYTES) {
		for (i = 0; i < PCM_FRAME_SAMPLES; i++)
			speech[i] = (short) (((unsigned char) pcm[pos + 2 * i]) | ((unsigned char) pcm[pos + 2 * i + 1] << 8));
		n = E_IF_encode(enc_state, enc_mode, speech, out, mode);
		if (n <= 0 || written + n > enc_cap)
			break;
		memcpy(enc + written, out, n);
		written += n;
	}
	(*env)->ReleaseByteArrayElements(env, encoded, enc, 0);
	(*env)->ReleaseByteArrayElements(env, lin, pcm, JNI_ABORT);
	return written;
}

/* Decodes the whole frames in encoded[encodedOffset, encodedOffset + length); returns the PCM bytes written to lin. */
JNIEXPORT jint JNICALL Java_com_calvivia_android_codec_AmrWB_decode(JNIEnv *env, jobject obj, jbyteArray encoded, jint encodedOffset, jint length, jbyteArray lin, jint mode)
{
	short synth[PCM_FRAME_SAMPLES];
	jint enc_len, lin_cap, pos, end, written = 0;
	jbyte *enc, *pcm;
	int i, size;

	if (dec_state == NULL)
		return -1;
	enc_len = (*env)->GetArrayLength(env, encoded);
	lin_cap = (*env)->GetArrayLength(env, lin);
	if (encodedOffset < 0 || length < 0 || encodedOffset > enc_len)
		return -1;
	end = encodedOffset + (length > enc_len - encodedOffset ? enc_len - encodedOffset : length);

	enc = (*env)->GetByteArrayElements(env, encoded, NULL);
	pcm = (*env)->GetByteArrayElements(env, lin, NULL);
	for (pos = encodedOffset; pos < end; pos += size) {
		size = frame_bytes[(((unsigned char) enc[pos]) >> 3) & 0x0F];
		if (pos + size > end || written + PCM_FRAME_BYTES > lin_cap)
			break;
		D_IF_decode(dec_state, (const unsigned char *) enc + pos, synth, mode);
		for (i = 0; i < PCM_FRAME_SAMPLES; i++) {
			pcm[written + 2 * i] = (jbyte) (synth[i] & 0xFF);
			pcm[written + 2 * i + 1] = (jbyte) ((synth[i] >> 8) & 0xFF);
		}
		written += PCM_FRAME_BYTES;
	}
	(*env)->ReleaseByteArrayElements(env, lin, pcm, 0);
	(*env)->ReleaseByteArrayElements(env, encoded, enc, JNI_ABORT);
	return written;
}

JNIEXPORT void JNICALL Java_com_calvivia_android_codec_AmrWB_close(JNIEnv *env, jobject obj)
{
	release_states();
}
