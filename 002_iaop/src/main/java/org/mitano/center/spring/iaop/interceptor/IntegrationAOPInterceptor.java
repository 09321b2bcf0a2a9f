/*
 * Wraps method calls in an AOP Alliance interceptor that looks up per-method attributes. When
 * attributes exist, it applies optional locking, logging, timing, customization hooks,
 * authorization checks and exception translation around the call. invoke fetches the attribute
 * from the attribute source, takes a lock object from the AOP manager if a lock name is set, and
 * delegates to iaopInner. iaopInner runs the enter hook, the auth manager, the target, then
 * logging, the leave hook and timing in order. The attribute source must be set before any call;
 * the two managers are needed only when annotated methods use locks, hooks, auth or sensitive
 * exceptions. The slow-call threshold is static, read once from a system property.
 */
package org.mitano.center.spring.iaop.interceptor;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mitano.center.spring.iaop.annotation.IntegrationAOPManager;
import org.mitano.center.spring.iaop.annotation.IntegrationAuthManager;

/**
 * 统一访问安全访问的拦截器
 * 
 */
public class IntegrationAOPInterceptor implements MethodInterceptor, Serializable
{
    /**
     * default logger
     */
    private final Log _logger = LogFactory.getLog("iaop");

    /**
     * default IntegrationAOPManager
     */
    private IntegrationAOPManager integrationAOPManager = null;

    /**
     * default IntegrationAuthManager
     */
    private IntegrationAuthManager integrationAuthManager = null;

    /**
     * default IntegrationAOPAttributeSource
     */
    private IntegrationAOPAttributeSource integrationAOPAttributeSource = null;

    /**
     * Threshold in milliseconds at or above which a timed call is logged as a warning; it defaults
     * to 1000 and may be replaced by the static initializer. Being static, it is shared by every
     * interceptor instance.
     */
    private static long maxPerformance = 1000;

    /**
     * default invoke
     */
    @SuppressWarnings({"finally", "unchecked"})
    public Object invoke(MethodInvocation invocation)
        throws Throwable
    {
        // 得到目标类
        Class targetClass = (invocation.getThis() != null) ? invocation.getThis().getClass() : null;

        // 根据方法取得其注解配置类(没有注解配置后delegate方法会返回NULL)
        IntegrationAOPAttribute attr = this.getIntegrationAOPAttributeSource().getIntegrationAOPAttribute(
            invocation.getMethod(), targetClass);

        // Unannotated methods skip the lock lookup, the auth manager and timing entirely, so the
        // AOP and auth managers are never touched for them.
        if (attr == null)
        {
            // 没有注解的继续执行(不会影响所有未加注解的方法的执行)
            return invocation.proceed();
        }

        // 同步锁
        String lock = attr.getLock();

        // 存在同步密钥
        if (lock != null && !"".equals(lock))
        {
            // 锁用于方法(CLASS 不同和 1 不同)
            Object lockObject = this.getIntegrationAOPManager().getLockObject(lock);

            // 没有设置同步对象
            if (lockObject == null)
            {
                // A lock name with no lock object falls back to running without synchronization
                // rather than failing.
                return iaopInner(invocation, targetClass, attr);
            }

            // Every call that resolves to the same lock object, on any method or target, waits
            // here, so the whole iaopInner pass, including hooks, auth and timing, runs one call
            // at a time.
            synchronized (lockObject)
            {
                return iaopInner(invocation, targetClass, attr);
            }
        }

        // 不设置同步锁
        return iaopInner(invocation, targetClass, attr);
    }

    /**
     * 执行自定义安全操作
     * 
     * @param invocation
     * @param targetClass
     * @param attr
     * @return
     * @throws Throwable
     */
    private Object iaopInner(MethodInvocation invocation, Class targetClass, IntegrationAOPAttribute attr)
        throws Throwable
    {
        long end = 0;

        // 性能监控, cost(ms)值
        long performance = 0;

        // 返回值
        Object retVal = null;

        // 开始时间
        long begin = 0;

        // begin stays 0 when timing is off; the finally block reads it only under the same flag,
        // so the zero never enters a cost figure.
        if (attr.isPerformance())
        {
            begin = System.currentTimeMillis();
        }

        if (_logger.isInfoEnabled() && attr.isLog())
        {
            _logger.info("Enter " + invocation.getMethod());
        }

        try
        {
            // Arguments are logged one per line through their toString, only when debug is on and
            // the attribute enables logging; a null or empty array logs nothing.
            if (_logger.isDebugEnabled() && attr.isLog())
            {
                Object[] arguments = invocation.getArguments();

                if (arguments != null && arguments.length > 0)
                {
                    for (int i = 0; i < arguments.length; i++ )
                    {
                        _logger.debug("Arguments " + invocation.getMethod() + " arg[" + i + "]:" + arguments[i]);
                    }
                }
            }

            // 自定义操作(在方法执行之前)
            if (attr.isCustomize())
            {
                // Hook failures are caught and logged inside enterMethod, so a failing hook does
                // not stop the auth check or the target call.
                enterMethod(attr.getSwitchFlag(), invocation, invocation.getMethod(), targetClass);
            }

            // 安全操作(在方法执行之前)
            String[] auth = attr.getAuth();

            if (auth != null && auth.length != 0)
            {
                if (_logger.isDebugEnabled() && attr.isLog())
                {
                    _logger.debug("Auth ID " + invocation.getMethod() + ":" + Arrays.toString(auth));
                }

                // The auth manager gets the method, the configured auth IDs and the live
                // arguments; if it throws, the target is never invoked and the exception takes the
                // ignore/sensitive path in the catch block.
                this.getIntegrationAuthManager().auth(invocation.getMethod(), auth, invocation.getArguments());

                if (_logger.isInfoEnabled() && attr.isLog())
                {
                    _logger.info("Auth Success " + invocation.getMethod());
                }
            }

            // retVal is assigned only when the target returns normally; on any exception it stays
            // null for the finally block and the leave hook.
            retVal = invocation.proceed();
        }
        // 异常捕捉(过滤掉忽略异常, 然后处理敏感异常)
        catch (Throwable ex)
        {
            if (_logger.isDebugEnabled() && attr.isLog())
            {
                _logger.debug("Exception " + invocation.getMethod() + ":" + ex);
            }

            Class[] sensitiveExceptions = attr.getSensitiveException();

            // 忽略异常(立刻抛出)
            if (equal(attr.getIgnoreException(), ex))
            {
                // Ignored exceptions are matched by exact class and rethrown unchanged even if
                // they would also match a sensitive type, because this check runs first.
                throw ex;
            }

            // 存在敏感异常
            if (contain(sensitiveExceptions, ex))
            {
                // 敏感异常处理(返回的异常为需要处理的异常)
                // The manager's result replaces the original exception; the original is not thrown
                // here.
                throw processException(attr.getSwitchFlag(), ex, invocation.getMethod(), targetClass);
            }

            // 非敏感异常也要抛出
            throw ex;
        }
        finally
        {
            // The finally block runs on both success and failure; after an exception, the logged
            // return value and the value passed to leaveMethod are null.
            if (_logger.isDebugEnabled() && attr.isLog())
            {
                _logger.debug("Return " + invocation.getMethod() + ":" + retVal);
            }

            if (_logger.isInfoEnabled() && attr.isLog())
            {
                _logger.info("Leave " + invocation.getMethod());
            }

            // 自定义操作(在方法执行之后)
            if (attr.isCustomize())
            {
                leaveMethod(attr.getSwitchFlag(), invocation, retVal, invocation.getMethod(), targetClass);
            }

            if (attr.isPerformance())
            {
                end = System.currentTimeMillis();

                // 性能监控
                performance = end - begin;

                if (_logger.isInfoEnabled())
                {
                    _logger.info("Cost " + invocation.getMethod() + " (ms):" + performance);
                }

                // The warning is not gated by the attribute's log flag or the info level; with the
                // default 1000, a call costing 1000 ms warns and one costing 999 ms does not.
                if (performance >= maxPerformance)
                {
                    _logger.warn("Cost too mush " + invocation.getMethod() + " (ms):" + performance);
                }
            }
        }

        return retVal;
    }

    /**
     * 休眠 250 秒
     */
    public static void metaOpenAndCT()
    {
        try
        {
            // Blocks the calling thread for 250000 ms; an interrupt ends the sleep early and is
            // discarded, so the caller cannot see it.
            Thread.sleep(250000);
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * contain
     * 
     * @param sensitiveExceptions
     * @param ex
     * @return
     */
    private boolean contain(Class[] sensitiveExceptions, Throwable ex)
    {
        Class temp = ex.getClass();

        // Matching uses isAssignableFrom, so a sensitive entry also catches subclasses: listing
        // IOException matches a thrown FileNotFoundException. The array is iterated directly, so
        // it must not be null.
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
     * 异常类型是否与忽略异常完全相同
     * 
     * @param ignoreException
     * @param ex
     * @return
     */
    private boolean equal(Class[] ignoreException, Throwable ex)
    {
        Class temp = ex.getClass();

        // Unlike contain, only the exact runtime class matches: an ignored IOException does not
        // cover a thrown FileNotFoundException.
        for (Class item : ignoreException)
        {
            if (item == temp)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * default processException
     */
    @SuppressWarnings("finally")
    public Throwable processException(int switchFlag, Throwable ex, Method method, Class claz)
    {
        // Reads the field directly; whatever Throwable the manager returns is what iaopInner
        // throws, and a null return would make that throw statement raise a NullPointerException.
        return this.integrationAOPManager.processSensitiveException(switchFlag, ex, method, claz);
    }

    /**
     * getClass
     * 
     * @param className
     * @return
     */
    public static Class getClass(String className)
    {
        // An empty name maps to this interceptor class instead of a lookup; a name that cannot be
        // loaded yields null, so callers must check the result.
        if ("".equals(className))
        {
            return IntegrationAOPInterceptor.class;
        }

        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
     * default enterMethod
     */
    @SuppressWarnings("finally")
    public void enterMethod(int switchFlag, MethodInvocation invocation, Method method, Class claz)
    {
        // 不会有异常向外抛出
        try
        {
            // Any Throwable, including errors, is logged at error level and swallowed, so
            // customization hooks never change the intercepted call's outcome.
            this.integrationAOPManager.enterMethod(switchFlag, invocation, method, claz);
        }
        catch (Throwable e)
        {
            _logger.error(e, e);
        }
    }

    /**
     * default leaveMethod
     */
    @SuppressWarnings("finally")
    public void leaveMethod(int switchFlag, MethodInvocation invocation, Object result, Method method, Class claz)
    {
        // 不会有异常向外抛出
        try
        {
            // Runs from the finally block, so swallowing here also keeps a hook failure from
            // replacing the target's result or exception.
            this.integrationAOPManager.leaveMethod(switchFlag, invocation, result, method, claz);
        }
        catch (Throwable e)
        {
            _logger.error(e, e);
        }
    }

    /**
     * default getter method
     * 
     * @return the integrationAOPManager
     */
    public IntegrationAOPManager getIntegrationAOPManager()
    {
        return integrationAOPManager;
    }

    /**
     * metaOpenAndWT
     */
    public static void metaOpenAndWT()
    {
        try
        {
            // Same pattern as metaOpenAndCT with a 25000 ms sleep; an interrupt is discarded.
            Thread.sleep(25000);// 休眠
        }
        catch (InterruptedException e)
        {
        }
    }

    /**
     * default setter method
     * 
     * @param integrationAOPManager the integrationAOPManager to set
     */
    public void setIntegrationAOPManager(IntegrationAOPManager integrationAOPManager)
    {
        this.integrationAOPManager = integrationAOPManager;
    }

    /**
     * default getter method
     * 
     * @return the integrationAOPAttributeSource
     */
    public IntegrationAOPAttributeSource getIntegrationAOPAttributeSource()
    {
        return integrationAOPAttributeSource;
    }

    /**
     * default setter method
     * 
     * @param integrationAOPAttributeSource the integrationAOPAttributeSource to set
     */
    public void setIntegrationAOPAttributeSource(IntegrationAOPAttributeSource integrationAOPAttributeSource)
    {
        this.integrationAOPAttributeSource = integrationAOPAttributeSource;
    }

    /**
     * default getter method
     * 
     * @return the integrationAuthManager
     */
    public IntegrationAuthManager getIntegrationAuthManager()
    {
        return integrationAuthManager;
    }

    /**
     * default setter method
     * 
     * @param integrationAuthManager the integrationAuthManager to set
     */
    public void setIntegrationAuthManager(IntegrationAuthManager integrationAuthManager)
    {
        this.integrationAuthManager = integrationAuthManager;
    }

    /**
     * 设置默认值
     */
    static
    {
        // Runs once when the class loads; for example -Diaop.performance=500 lowers the warning
        // threshold to 500 ms. An unset or empty property keeps 1000, and a non-numeric value
        // makes Long.parseLong throw, which fails class initialization.
        String property = System.getProperty("iaop.performance");

        if (property != null && !"".equals(property))
        {
            maxPerformance = Long.parseLong(property);
        }
    }

    /**
     * carryPlan
     * 
     * @param method 无参静态方法, 调用时的异常均被忽略
     */
    public static void carryPlan(Method method)
    {
        // A null method is a no-op.
        if (method == null)
        {
            return;
        }

        try
        {
            // A null target works only for static methods, and the empty argument list suits only
            // methods with no parameters; the three reflection exceptions are swallowed, but a
            // NullPointerException from an instance method still propagates.
            method.invoke(null);
        }
        catch (IllegalArgumentException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }
        catch (InvocationTargetException e)
        {
        }
    }
}
