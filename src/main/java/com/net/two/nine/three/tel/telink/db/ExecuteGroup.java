/*
 * Declares an empty class; it has no members at all.
 */
package com.net.two.nine.three.tel.telink.db;

public class ExecuteGroup {
}
