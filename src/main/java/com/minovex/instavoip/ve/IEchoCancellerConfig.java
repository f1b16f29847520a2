/*
 * Opaque Java handle for the native IEchoCancellerConfig type. It declares no members beyond those
 * it inherits from Pointer.
 */
package com.minovex.instavoip.ve;

import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.annotation.Name;
import com.googlecode.javacpp.annotation.Namespace;
import com.googlecode.javacpp.annotation.Platform;

@Platform(include="ive_api_ve_echo_canceller.h")
@Namespace("minovex::instavoip::ve")
@Name("IEchoCancellerConfig")
public class IEchoCancellerConfig extends Pointer {
}
