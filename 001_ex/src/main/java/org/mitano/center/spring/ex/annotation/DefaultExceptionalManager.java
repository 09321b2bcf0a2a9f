package org.mitano.center.spring.ex.annotation;

public class DefaultExceptionalManager implements ExceptionalManager
{
    /**
     * Returns null for every flag, exception, method and class alike.
     */
    public java.lang.Throwable processSensitiveException(int switchFlag, java.lang.Throwable ex, java.lang.reflect.Method method, java.lang.Class claz)
    {
        return null;
    }
}
