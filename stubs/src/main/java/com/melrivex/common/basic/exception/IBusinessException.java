package com.melrivex.common.basic.exception;

/**
 * marks an exception that reports a business rule broken by the user's input (as opposed to a
 * system failure)<br>
 * Replacement of the maker's library, written for this project.
 */
public interface IBusinessException {
}
