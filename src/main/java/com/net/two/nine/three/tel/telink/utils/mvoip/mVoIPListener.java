/*
 * Declares mVoIPListener as a public interface that has no methods.
 */
package com.net.two.nine.three.tel.telink.utils.mvoip;

public interface mVoIPListener {
}
