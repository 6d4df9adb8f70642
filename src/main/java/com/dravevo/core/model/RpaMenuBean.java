package com.dravevo.core.model;

/**
 * Reply of internalMenu/queryBMPMenuByUserRole. Nothing reads its content.
 */
public class RpaMenuBean {
}
