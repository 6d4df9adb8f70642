/*
 * Holds one Java method exposed to JavaScript: the class name, method name and parameter types
 * identify the method for reflection, and sample is the object it is invoked on.
 */
package com.dravevo.core.common.bridge.model;

/**
 * 功能描述: JS 可调用的 Java 方法，按类名、方法名、参数类型和调用对象保存，供反射调用
 */
public class EBInjectModel {

    private String canonicalName;
    private String methodName;
    /**
     * The array is stored as passed and returned as is, so the caller and this model share it.
     */
    private Class<?>[] parameterTypes;
    private Object sample;

    public EBInjectModel(String canonicalName, String methodName, Class[] parameterTypes, Object sample) {
        this.canonicalName = canonicalName;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
        this.sample = sample;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public String getMethodName() {
        return methodName;
    }

    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }

    public Object getSample() {
        return sample;
    }
}
