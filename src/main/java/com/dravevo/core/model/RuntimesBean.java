package com.dravevo.core.model;

/**
 * One entry of "runtimes" in the runtime config. Only kept as a marker that a runtime was
 * granted; no field of it is read.
 */
public class RuntimesBean {
}
