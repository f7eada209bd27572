/*
 * Turns a reflected Method into the strings a JNI-style lookup takes: the declaring class with
 * slashes instead of dots, the plain method name, and a type descriptor. getDesc(Method) wraps the
 * parameter descriptors in parentheses and appends the return descriptor, and each type goes
 * through the private getDesc(Class), which picks a primitive letter, an array prefix or an L...;
 * object form.
 */
package com.zenvolix.lib.core.jnihook;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

@Keep
public class MethodUtils {


    /**
     * Example: java.util.Map is returned as java/util/Map; getName keeps the $ in nested class
     * names.
     */
    public static String getDeclaringClass(Method method) {
        return method.getDeclaringClass().getName().replace(".", "/");
    }

    /**
     * Example: long foo(String s, int[] a) gives (Ljava/lang/String;[I)J, and a method with no
     * parameters and a void return gives ()V.
     */
    public static String getDesc(Method member) {
        StringBuffer descriptor = new StringBuffer();

        descriptor.append("(");

        Class<?>[] parameters = member.getParameterTypes();
        for (int i = 0; i < parameters.length; i++) {
            descriptor.append(getDesc(parameters[i]));
        }
        descriptor.append(")");

        descriptor.append(getDesc(member.getReturnType()));
        return descriptor.toString();
    }

    public static String getMethodName(Method method) {
        return method.getName();
    }


    /**
     * Handles only the nine primitive types including void; any other class ends in the
     * IllegalStateException.
     */
    private static String getPrimitiveLetter(Class<?> type) {
        if (Integer.TYPE.equals(type)) {
            return "I";
        } else if (Void.TYPE.equals(type)) {
            return "V";
        } else if (Boolean.TYPE.equals(type)) {
            return "Z";
        } else if (Character.TYPE.equals(type)) {
            return "C";
        } else if (Byte.TYPE.equals(type)) {
            return "B";
        } else if (Short.TYPE.equals(type)) {
            return "S";
        } else if (Float.TYPE.equals(type)) {
            return "F";
        } else if (Long.TYPE.equals(type)) {
            return "J";
        } else if (Double.TYPE.equals(type)) {
            return "D";
        }
        throw new IllegalStateException("Type: " + type.getCanonicalName() + " is not a primitive type");
    }

    /**
     * Returns an internal name without the L and ; wrapping, which getDesc(Class) adds around it
     * for object types.
     */
    private static String getType(Class<?> type) {
        if (type.isArray()) {
            return "[" + getDesc(type.getComponentType());
        } else if (!type.isPrimitive()) {
            String clsName = type.getName();
            return clsName.replaceAll("\\.", "/");
        } else {
            return getPrimitiveLetter(type);
        }
    }


    private static String getDesc(Class<?> type) {
        String retValue;
        if (type.isPrimitive()) {
            retValue = getPrimitiveLetter(type);
        } else if (type.isArray()) {
            retValue = "[" + getDesc(type.getComponentType());
        } else {
            retValue = "L" + getType(type) + ";";
        }
        return retValue;
    }

}
