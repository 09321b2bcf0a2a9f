/*
 * Spring advisor that pairs the integration interceptor with a static pointcut. The pointcut
 * matches a method only when the interceptor's attribute source finds an attribute for it. Because
 * the pointcut reads the interceptor at match time, the interceptor must be set before proxies are
 * built; with none set, nothing matches and the advice is null.
 */
package org.mitano.center.spring.iaop.interceptor;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.aopalliance.aop.Advice;
import org.springframework.aop.ClassFilter;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.util.ObjectUtils;

public class IntegrationAOPAttributeSourceAdvisor
extends AbstractPointcutAdvisor
{
    private IntegrationAOPInterceptor integrationAOPInterceptor = null;

    /**
     * Final and created together with the advisor, so getPointcut always returns this same
     * instance.
     */
    private final IntegrationAOPAttributeSourcePointcut pointcut = new IntegrationAOPAttributeSourcePointcut();

    public IntegrationAOPAttributeSourceAdvisor()
    {
    }

    public IntegrationAOPAttributeSourceAdvisor(IntegrationAOPInterceptor interceptor)
    {
        setIntegrationAOPInterceptor(interceptor);
    }

    /**
     * Narrows which classes are considered before the method match runs.
     */
    public void setClassFilter(ClassFilter classFilter)
    {
        this.pointcut.setClassFilter(classFilter);
    }

    public Advice getAdvice()
    {
        return this.integrationAOPInterceptor;
    }

    public Pointcut getPointcut()
    {
        return this.pointcut;
    }

    public IntegrationAOPInterceptor getIntegrationAOPInterceptor()
    {
        return this.integrationAOPInterceptor;
    }

    public void setIntegrationAOPInterceptor(IntegrationAOPInterceptor integrationAOPInterceptor)
    {
        this.integrationAOPInterceptor = integrationAOPInterceptor;
    }

    private class IntegrationAOPAttributeSourcePointcut extends StaticMethodMatcherPointcut
    implements Serializable
    {
        private IntegrationAOPAttributeSourcePointcut()
        {
        }

        private IntegrationAOPAttributeSource getIntegrationAOPAttributeSource()
        {
            // Reads the outer advisor's current interceptor on every call, so replacing the
            // interceptor changes what the pointcut sees.
            return IntegrationAOPAttributeSourceAdvisor.this.integrationAOPInterceptor != null ?
                IntegrationAOPAttributeSourceAdvisor.this.integrationAOPInterceptor.getIntegrationAOPAttributeSource()
                : null;
        }

        public boolean matches(Method method, Class targetClass)
        {
            IntegrationAOPAttributeSource source = getIntegrationAOPAttributeSource();
            // Matching triggers the source's cached lookup, so each method and target class pair
            // is computed only once.
            if ((source != null) && (source.getIntegrationAOPAttribute(method, targetClass) != null))
            {
                return true;
            }
            return false;
        }

        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }
            if (!(other instanceof IntegrationAOPAttributeSourcePointcut))
            {
                return false;
            }
            IntegrationAOPAttributeSourcePointcut otherPc = (IntegrationAOPAttributeSourcePointcut)other;
            // Two pointcuts are equal when their sources are equal, including when both sources
            // are null.
            return ObjectUtils.nullSafeEquals(getIntegrationAOPAttributeSource(),
                otherPc.getIntegrationAOPAttributeSource());
        }

        public int hashCode()
        {
            // A constant hash keeps equal pointcuts consistent, because the source can change
            // after construction.
            return IntegrationAOPAttributeSourcePointcut.class.hashCode();
        }

        public String toString()
        {
            return getClass().getName() + ": " + getIntegrationAOPAttributeSource();
        }
    }
}
