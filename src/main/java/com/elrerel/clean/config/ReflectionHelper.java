package com.elrerel.clean.config;

import java.lang.reflect.Method;

public class ReflectionHelper {

    /**
     * Looks up a declared, possibly hidden, method and makes it callable. Any failure throws.
     */
    public static Method findMethod(String className, String methodName, Class<?>... params)
            throws Exception {
        Method method = Class.forName(className).getDeclaredMethod(methodName, params);
        method.setAccessible(true);
        return method;
    }
}
