/*
 * Resolves the ExceptionalAttribute for a method called on a target class and caches the answer
 * per method and class pair. getExceptionalAttribute checks the cache first; on a miss,
 * computeExceptionalAttribute searches the most specific method, then its class, then the given
 * method and its class, asking the subclass hooks at each step. Misses are cached too, through a
 * sentinel, so each pair is searched at most once per instance.
 */
package org.mitano.center.spring.ex.interceptor;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.BridgeMethodResolver;
import org.springframework.core.JdkVersion;
import org.springframework.util.ClassUtils;
import org.springframework.util.ObjectUtils;

public abstract class AbstractExceptionalAttributeSource implements ExceptionalAttributeSource
{

    /**
     * Sentinel stored for pairs that have no attribute, because HashMap.get also returns null for
     * keys never computed.
     */
    private static final Object NULL_EXCEPTIONAL_ATTRIBUTE;

    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Guarded by synchronizing on the map itself; its keys come from getCacheKey.
     */
    final Map attributeCache = new HashMap();

    public AbstractExceptionalAttributeSource()
    {
    }

    public ExceptionalAttribute getExceptionalAttribute(Method method, Class targetClass)
    {
        Object cacheKey = getCacheKey(method, targetClass);
        // Lookup and computation both run under the lock, so concurrent first calls for one pair
        // compute only once, while calls for other pairs wait.
        synchronized (attributeCache)
        {
            Object cached = attributeCache.get(cacheKey);
            if (cached != null)
            {
                if (cached == NULL_EXCEPTIONAL_ATTRIBUTE)
                {
                    return null;
                } else
                {
                    return (ExceptionalAttribute) cached;
                }
            }

            ExceptionalAttribute attr = computeExceptionalAttribute(method, targetClass);
            if (attr == null)
            {
                attributeCache.put(cacheKey, NULL_EXCEPTIONAL_ATTRIBUTE);
            } else
            {
                if (logger.isDebugEnabled())
                {
                    logger.debug("Adding Exceptionalal method [" + method.getName() + "] with attribute [" + attr + "]");
                }
                attributeCache.put(cacheKey, attr);
            }
            return attr;
        }
    }

    /**
     * An overriding key must keep equals and hashCode consistent for the same method and class
     * pair, or cache hits are lost.
     */
    protected Object getCacheKey(Method method, Class targetClass)
    {
        return new DefaultCacheKey(method, targetClass);
    }

    private ExceptionalAttribute computeExceptionalAttribute(Method method, Class targetClass)
    {
        // With the default false, non-public methods are searched like public ones.
        if (allowPublicMethodsOnly() && !Modifier.isPublic(method.getModifiers()))
        {
            return null;
        } else
        {
            // Example: for Service.run invoked on ServiceImpl, the search order is
            // ServiceImpl.run, ServiceImpl, Service.run, then Service. The first non-null result
            // wins, so a method annotation beats its class annotation.
            Method specificMethod = ClassUtils.getMostSpecificMethod(method, targetClass);
            if (JdkVersion.isAtLeastJava15())
            {
                // Replaces a bridge method with the method it bridges, so the annotation on the
                // declared signature is found.
                specificMethod = BridgeMethodResolver.findBridgedMethod(specificMethod);
            }
            ExceptionalAttribute attr = findExceptionalAttribute(specificMethod);
            if (attr != null)
            {
                return attr;
            }
            attr = findExceptionalAttribute(specificMethod.getDeclaringClass());
            if (attr != null)
            {
                return attr;
            }
            // Only when the specific method differs, such as an interface method resolved to its
            // implementation, are the original method and its declaring type also checked.
            if (specificMethod != method)
            {
                attr = findExceptionalAttribute(method);
                if (attr != null)
                {
                    return attr;
                }
                attr = findExceptionalAttribute(method.getDeclaringClass());
                if (attr != null)
                {
                    return attr;
                }
            }
            return null;
        }
    }

    protected abstract ExceptionalAttribute findExceptionalAttribute(Method method);

    protected abstract ExceptionalAttribute findExceptionalAttribute(Class clazz);

    protected boolean allowPublicMethodsOnly()
    {
        return false;
    }

    static
    {
        NULL_EXCEPTIONAL_ATTRIBUTE = new Object();
    }

    private static class DefaultCacheKey
    {

        private final Method method;

        private final Class targetClass;

        public DefaultCacheKey(Method method, Class targetClass)
        {
            this.method = method;
            this.targetClass = targetClass;
        }

        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }
            if (!(other instanceof DefaultCacheKey))
            {
                return false;
            }
            DefaultCacheKey otherKey = (DefaultCacheKey) other;
            return (method.equals(otherKey.method) && ObjectUtils.nullSafeEquals(targetClass, otherKey.targetClass));
        }

        public int hashCode()
        {
            // Example: a method hash of 5 and a null target class give 5*29+0 = 145, and the null
            // case matches nullSafeEquals in equals.
            return method.hashCode() * 29 + (targetClass == null ? 0 : targetClass.hashCode());
        }
    }
}
