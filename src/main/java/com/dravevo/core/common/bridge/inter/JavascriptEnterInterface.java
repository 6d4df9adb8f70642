/*
 * Marks a method, kept at runtime for reflection, with the name script callers use to reach it,
 * which can differ from the Java method name.
 */
package com.dravevo.core.common.bridge.inter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能描述: 供js调用的方法标识处理
 */
@Retention(RetentionPolicy.RUNTIME)//运行时生效
@Target({ElementType.METHOD})//作用声明方法之上,不支持类,成员变量,形参参数列表中
public @interface JavascriptEnterInterface {
    String methodName();
}
