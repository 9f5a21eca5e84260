package com.melrivex.common.advanced.transaction.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * runs the method under the transaction rule given by propagation (through TransactionInterceptor):
 * 0 join or begin (the default), 1 join if any, 2 require one, 3 always a new one, 4 run outside
 * any, 5 refuse one, 6 as 0<br>
 * Replacement of the maker's library, written for this project.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transaction {
	/**
	 * the propagation code (see the class comment)
	 */
	int propagation() default 0;

	/**
	 * the isolation level (a java.sql.Connection.TRANSACTION_* code), -1 for the data source's own
	 */
	int isolation() default -1;

	/**
	 * the timeout in seconds, -1 for none (not enforced)
	 */
	int timeout() default -1;
}
