/*
 * Finds the ExceptionalAttribute for a method on a target class, or null.
 */
package org.mitano.center.spring.ex.interceptor;

import java.lang.reflect.Method;

/***
 * 敏感异常属性源
 * 
 * 
 */
public interface ExceptionalAttributeSource
{
    ExceptionalAttribute getExceptionalAttribute(Method method, Class targetClass);
}
