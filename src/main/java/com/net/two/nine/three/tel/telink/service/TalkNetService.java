package com.net.two.nine.three.tel.telink.service;

/**
 * Has no members; NetServiceRestartReceiver starts it by class.
 */
public class TalkNetService {
}
