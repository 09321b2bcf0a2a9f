/*
 * Implements the example's integration hooks: it replaces a sensitive exception with a new
 * IllegalStateException named after the method, prints a line on entering and leaving, and hands
 * out lock objects. The locks map gives the same object for a repeated id.
 */
package org.mitano.center.spring.example;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.aopalliance.intercept.MethodInvocation;
import org.mitano.center.spring.iaop.annotation.IntegrationAOPManager;

/**
 * The example's IntegrationAOPManager: replaces sensitive exceptions, hands out one lock object
 * per lock id and prints the enter and leave hooks.
 */
public class ExampleAOPManager implements IntegrationAOPManager
{
    private final ConcurrentMap<String, Object> locks = new ConcurrentHashMap<String, Object>();

    public Throwable processSensitiveException(int switchFlag, Throwable ex, Method method, Class targetClass)
    {
        // E.g. count failing with "no letters in 123" becomes "count failed: no letters in 123";
        // the original is not attached as the cause.
        return new IllegalStateException(method.getName() + " failed: " + ex.getMessage());
    }

    public void enterMethod(int switchFlag, MethodInvocation invocation, Method method, Class targetClass)
    {
        System.out.println("  enter " + method.getName());
    }

    public void leaveMethod(int switchFlag, MethodInvocation invocation, Object result, Method method,
        Class targetClass)
    {
        System.out.println("  leave " + method.getName() + " with " + result);
    }

    public Object getLockObject(String id)
    {
        // putIfAbsent followed by get means concurrent first calls for one id both get the object
        // that was stored, never two different ones, and entries are never removed.
        locks.putIfAbsent(id, new Object());
        return locks.get(id);
    }
}
