/*
 * Empty Serializable type with no fields or methods.
 */
package com.tallatix.im.main.fragment.shoucang.bean;

import java.io.Serializable;

public class URLBean implements Serializable {
}
