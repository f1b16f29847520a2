/*
 * Declares no fields or methods, so it holds no state.
 */
package com.net.two.nine.three.tel.telink.utils.socket.error;

public class ErrorMessageCreater {
}
