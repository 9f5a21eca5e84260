/*
 * One pack step; run does its work and returns a status.
 */
package com.melrivex.quicksilver.toolset.pack.common.runner;

public interface PackRunner {

	int run() throws Exception;
}
