/*
 * Wraps method calls and, for methods that have an ExceptionalAttribute, decides whether a thrown
 * exception is rethrown as is or handed to the ExceptionalManager. When it goes to the manager,
 * the Throwable the manager returns is thrown instead. The attribute source and the manager are
 * injected through setters, as the XML config does.
 */
package org.mitano.center.spring.ex.interceptor;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.mitano.center.spring.ex.annotation.ExceptionalManager;

/***
 * 基于MethodInterceptor的敏感异常过滤处理
 * 
 * 
 */
public class ExceptionalInterceptor implements MethodInterceptor, Serializable
{
    private ExceptionalManager exceptionalManager = null;

    private ExceptionalAttributeSource exceptionalAttributeSource = null;

    public Object invoke(MethodInvocation invocation)
        throws Throwable
    {
        // A null target passes a null class to the source, which the cache key accepts.
        Class targetClass = invocation.getThis() != null ? invocation.getThis().getClass() : null;
        ExceptionalAttribute attr = getExceptionalAttributeSource().getExceptionalAttribute(invocation.getMethod(),
                targetClass);
        // Methods without an attribute simply proceed, with no exception handling.
        if (attr != null)
        {
            try
            {
                return invocation.proceed();
            } catch (Throwable ex)
            {
                // The ignore check below runs first and needs an exact class match, so ignoring
                // IllegalArgumentException does not ignore NumberFormatException.
                Class[] sensitiveExceptions = attr.getSensitiveException();
                
                // 有一种例外不管里的
                if(equal(attr.getIgnoreException(), ex))
                {
                	throw ex;
                }
                
                // 表示需要过滤的异常
                if (contain(sensitiveExceptions, ex))
                {
                    // Reached when ex is an instance of a sensitive type, subclasses included.
                    // With the default RuntimeException, a NumberFormatException comes here, while
                    // a checked IOException is rethrown in the else branch. Whatever the manager
                    // returns is thrown in place of ex.
                    throw processException(attr.getSwitchFlag(), ex, invocation.getMethod(), targetClass);
                } else
                {
                    throw ex;
                }
            }
        }

        return invocation.proceed();
    }

    /**
     * True when ex is an instance of any listed type; an empty array matches nothing.
     */
    private boolean contain(Class[] sensitiveExceptions, Throwable ex)
    {
        Class temp = ex.getClass();
        for (Class item : sensitiveExceptions)
        {
            if (item.isAssignableFrom(temp))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares classes with ==, so subclasses of the listed types do not match.
     */
    private boolean equal(Class[] ignoreException, Throwable ex)
    {
        Class temp = ex.getClass();
        for (Class item : ignoreException)
        {
            if (item == temp)
            {
                return true;
            }
        }

        return false;
    }
    
    /***
     * 过滤敏感异常
     * 
     * @param ex
     * @param m
     * @param claz
     * @return
     */
    public Throwable processException(int switchFlag, Throwable ex, Method m, Class claz)
    {
        return exceptionalManager.processSensitiveException(switchFlag, ex, m, claz);
    }

    public ExceptionalManager getExceptionalManager()
    {
        return exceptionalManager;
    }

    public void setExceptionalManager(ExceptionalManager exceptionalManager)
    {
        this.exceptionalManager = exceptionalManager;
    }

    public ExceptionalAttributeSource getExceptionalAttributeSource()
    {
        return exceptionalAttributeSource;
    }

    public void setExceptionalAttributeSource(ExceptionalAttributeSource exceptionalAttributeSource)
    {
        this.exceptionalAttributeSource = exceptionalAttributeSource;
    }
}
