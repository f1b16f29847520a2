/*
 * Declares a public class with an empty body, holding no state or behaviour.
 */
package com.net.two.nine.three.tel.telink.service;

public class WalkieTalkieService {
}
