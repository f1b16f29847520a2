/*
 * Java handle for native IConversationPatch. Factory.build creates one for a sampling rate, and
 * Factory.destroy releases it. start links a source conversation to a destination conversation,
 * and stop ends the patch.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.ByRef;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;
import com.minovex.instavoip.VoiceEngine;

@Platform(include="ive_api_ve_conversation_patch.h")
@Namespace("minovex::instavoip::ve")
@Name("IConversationPatch")
public class ConversationPatch extends Pointer {

	public static class Factory extends Pointer {

		/**
		 * Converts the public SamplingRate enum value with toCpp and passes it by reference to the
		 * private native overload.
		 */
		public static ConversationPatch build(final VoiceEngine.SamplingRate samplingRate) {
			return build(samplingRate.toCpp());
		}

		private static native ConversationPatch build(@ByRef final VoiceEngine._SamplingRate samplingRate);

		public static native void destroy(final ConversationPatch audioConversation);
	}

	public native void start(final AudioConversation conversationSrc, final AudioConversation conversationDst);

	public native void stop();

	protected ConversationPatch() {
	}
}
