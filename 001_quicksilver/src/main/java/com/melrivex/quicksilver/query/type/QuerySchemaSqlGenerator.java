/*
 * Contract for producing a ParamSql from a given ServiceContext and UUID.
 */
package com.melrivex.quicksilver.query.type;

import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

/**
 * Query Schema SQL generator.
 */
public interface QuerySchemaSqlGenerator {

	ParamSql generate(ServiceContext context, UUID id);
}
