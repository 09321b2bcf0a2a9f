/*
 * Finds the integration-AOP attribute for a method as invoked on a target class, and caches the
 * answer per method and class pair, including a negative answer. Subclasses supply the two find
 * hooks. The lookup tries the most specific implementation method, then its declaring class, then
 * the given method and its declaring class.
 */
package org.mitano.center.spring.iaop.interceptor;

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

public abstract class AbstractIntegrationAOPAttributeSource
implements IntegrationAOPAttributeSource
{
    /**
     * Sentinel stored for pairs without an attribute, because a missing map entry must mean the
     * pair has not been computed yet.
     */
    private static final Object NULL_IAOP_ATTRIBUTE = new Object();

    protected final Log logger = LogFactory.getLog(getClass());

    final Map attributeCache = new HashMap();

    public AbstractIntegrationAOPAttributeSource()
    {
    }

    @Override
    public IntegrationAOPAttribute getIntegrationAOPAttribute(Method method, Class targetClass)
    {
        Object cacheKey = getCacheKey(method, targetClass);
        // The whole lookup, including computation, runs under this lock, so concurrent lookups
        // wait on each other.
        synchronized (this.attributeCache)
        {
            Object cached = this.attributeCache.get(cacheKey);
            if (cached != null)
            {
                if (cached == NULL_IAOP_ATTRIBUTE)
                {
                    return null;
                }
                return (IntegrationAOPAttribute)cached;
            }

            // Reached only on a cache miss. For example, the first call for an unannotated method
            // computes null and stores the sentinel, and later calls return null without parsing.
            IntegrationAOPAttribute attr = computeIntegrationAOPAttribute(method, targetClass);

            if (attr == null)
            {
                this.attributeCache.put(cacheKey, NULL_IAOP_ATTRIBUTE);
            }
            else
            {
                if (this.logger.isDebugEnabled())
                {
                    this.logger.debug("Adding IAOP method [" + method.getName() + "] with attribute [" + attr + "]");
                }

                this.attributeCache.put(cacheKey, attr);
            }
            return attr;
        }
    }

    protected Object getCacheKey(Method method, Class targetClass)
    {
        return new DefaultCacheKey(method, targetClass);
    }

    private IntegrationAOPAttribute computeIntegrationAOPAttribute(Method method, Class targetClass)
    {
        // Subclasses may limit attributes to public methods by overriding allowPublicMethodsOnly;
        // the default allows any method.
        if ((allowPublicMethodsOnly())
            && (!Modifier.isPublic(method.getModifiers())))
        {
            return null;
        }

        // Maps an interface method to the target class's implementation, so annotations on the
        // implementation take precedence.
        Method specificMethod = ClassUtils.getMostSpecificMethod(method, targetClass);

        if (JdkVersion.isAtLeastJava15())
        {
            // Replaces a bridge method with the generic method it stands for, so the annotations
            // declared on that method are found.
            specificMethod = BridgeMethodResolver.findBridgedMethod(specificMethod);
        }

        IntegrationAOPAttribute attr = findIntegrationAOPAttribute(specificMethod);

        if (attr != null)
        {
            return attr;
        }

        attr = findIntegrationAOPAttribute(specificMethod.getDeclaringClass());

        if (attr != null)
        {
            return attr;
        }

        // Only when resolution gave a different method, such as an interface method, are that
        // method and its declaring type tried last.
        if (specificMethod != method)
        {
            attr = findIntegrationAOPAttribute(method);

            if (attr != null)
            {
                return attr;
            }

            return findIntegrationAOPAttribute(method.getDeclaringClass());
        }
        return null;
    }

    protected abstract IntegrationAOPAttribute findIntegrationAOPAttribute(Method method);

    protected abstract IntegrationAOPAttribute findIntegrationAOPAttribute(Class clazz);

    protected boolean allowPublicMethodsOnly()
    {
        return false;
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
            DefaultCacheKey otherKey = (DefaultCacheKey)other;
            if ((this.method.equals(otherKey.method)) &&
                (ObjectUtils.nullSafeEquals(this.targetClass, otherKey.targetClass)))
            {
                return true;
            }
            return false;
        }

        public int hashCode()
        {
            // Combines both hashes with multiplier 29; a null target class contributes 0, which
            // matches the null-safe comparison in equals.
            return this.method.hashCode() * 29 + (this.targetClass != null ? this.targetClass.hashCode() : 0);
        }
    }
}
