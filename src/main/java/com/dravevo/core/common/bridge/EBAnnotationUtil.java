/*
 * Calls a bridge method by reflection, using an EBInjectModel that supplies the class name, method
 * name, parameter types and the target object (sample). The single instance is held in a nested
 * holder class, so it is created the first time getInstance is called. invoke returns true only
 * when the reflective call finished without throwing; every failure is caught and reported as
 * false.
 */
package com.dravevo.core.common.bridge;

import com.dravevo.core.common.bridge.inter.JsCallback;
import com.dravevo.core.common.bridge.model.EBInjectModel;

import java.lang.reflect.Method;

/**
 * 功能描述: 方法的反射工具类
 */
public class EBAnnotationUtil {

    private EBAnnotationUtil() {
    }

    public static EBAnnotationUtil getInstance() {
        return EBAnnotationUtilHolder.ebAnnotationUtil;
    }

    /**
     * 通过反射技术调用方法
     */
    public boolean invoke(EBInjectModel ebInjectModel, String data, JsCallback callback) {
        if (ebInjectModel == null) {
            return false;
        }
        boolean invoke = false;
        Class<?> userClass = null;
        try {
            // The class is found by name and the public method by its exact parameter types; if
            // either lookup fails, it throws and the result is false.
            userClass = Class.forName(ebInjectModel.getCanonicalName());
            final Method method;
            method = userClass.getMethod(ebInjectModel.getMethodName(),
                    ebInjectModel.getParameterTypes());
            if (method != null) {
                //判断是否有回调方法？
                if (contains(ebInjectModel.getParameterTypes(), JsCallback.class.getName())) {
                    method.invoke(ebInjectModel.getSample(), data, callback);
                } else {
                    //如果没有就不回调
                    method.invoke(ebInjectModel.getSample(), data);
                }
                invoke = true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            invoke = false;
        } catch (Throwable throwable) {
            invoke = false;
        }
        return invoke;
    }

    /**
     * Compares fully qualified class names; an empty array gives false.
     */
    private boolean contains(Class<?>[] classTypes, String value) {
        for (Class<?> classType : classTypes) {
            if (classType.getName().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static class EBAnnotationUtilHolder {
        private EBAnnotationUtilHolder() {
        }

        private static final EBAnnotationUtil ebAnnotationUtil = new EBAnnotationUtil();
    }
}
