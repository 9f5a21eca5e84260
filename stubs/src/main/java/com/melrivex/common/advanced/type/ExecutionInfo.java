package com.melrivex.common.advanced.type;

/**
 * what an execution listener is told about one execution (a SQL statement, a layer method...)<br>
 * Replacement of the maker's library, written for this project.
 */
public interface ExecutionInfo {
	/**
	 * the code under which executions of the same kind are counted together
	 */
	String getCode();
}
