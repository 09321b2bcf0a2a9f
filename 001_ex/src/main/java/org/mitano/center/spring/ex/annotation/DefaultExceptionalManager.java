package org.mitano.center.spring.ex.annotation;

public class DefaultExceptionalManager implements ExceptionalManager
{
    /**
     * Returns the exception it was given, so the interceptor throws the original exception.
     */
    public java.lang.Throwable processSensitiveException(int switchFlag, java.lang.Throwable ex, java.lang.reflect.Method method, java.lang.Class claz)
    {
        return ex;
    }
}
