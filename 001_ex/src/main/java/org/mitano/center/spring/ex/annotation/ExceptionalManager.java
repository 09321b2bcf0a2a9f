/*
 * Decides which Throwable the interceptor throws in place of a sensitive exception.
 */
package org.mitano.center.spring.ex.annotation;

import java.lang.reflect.Method;

/***
 * 敏感异常管理器
 * 
 * 
 */
public interface ExceptionalManager
{
    Throwable processSensitiveException(int switchFlag, Throwable ex, Method m, Class claz);
}
