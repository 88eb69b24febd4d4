package com.zennerel.worklist.definition;

import com.zennerel.util.MappedValue;

/**
 * Property bag class that describes a procedure
 */
public class ProcedureDef extends MappedValue
{
}
