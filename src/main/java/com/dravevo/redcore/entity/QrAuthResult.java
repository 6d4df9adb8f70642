/*
 * Declares a class with no fields or methods, usable only as a type.
 */
package com.dravevo.redcore.entity;

public class QrAuthResult {
}
