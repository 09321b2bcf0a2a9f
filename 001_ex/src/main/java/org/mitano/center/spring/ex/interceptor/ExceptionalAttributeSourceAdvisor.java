/*
 * Pairs the ExceptionalInterceptor, as advice, with a pointcut that matches a method only when the
 * interceptor's attribute source yields an attribute for it. The pointcut is an inner class that
 * reads the advisor's current interceptor on every check. Because of that, setting the interceptor
 * after construction, as the XML config does through a property, takes effect. With no interceptor
 * or no source, nothing matches.
 */
package org.mitano.center.spring.ex.interceptor;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.aopalliance.aop.Advice;
import org.springframework.aop.ClassFilter;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.StaticMethodMatcherPointcut;
import org.springframework.util.ObjectUtils;

/***
 * Advisor
 * 
 * 
 */
public class ExceptionalAttributeSourceAdvisor extends AbstractPointcutAdvisor
{

    private ExceptionalInterceptor exceptionalInterceptor = null;

    private final ExceptionalAttributeSourcePointcut pointcut = new ExceptionalAttributeSourcePointcut();

    public ExceptionalAttributeSourceAdvisor()
    {
    }

    public ExceptionalAttributeSourceAdvisor(ExceptionalInterceptor interceptor)
    {
        setExceptionalInterceptor(interceptor);
    }

    /**
     * Narrows which classes are considered before any method matching.
     */
    public void setClassFilter(ClassFilter classFilter)
    {
        pointcut.setClassFilter(classFilter);
    }

    /**
     * Null until an interceptor is set.
     */
    public Advice getAdvice()
    {
        return exceptionalInterceptor;
    }

    public Pointcut getPointcut()
    {
        return pointcut;
    }

    private class ExceptionalAttributeSourcePointcut extends StaticMethodMatcherPointcut implements Serializable
    {

        private ExceptionalAttributeSource getExceptionalAttributeSource()
        {
            return exceptionalInterceptor == null ? null : exceptionalInterceptor.getExceptionalAttributeSource();
        }

        public boolean matches(Method method, Class targetClass)
        {
            ExceptionalAttributeSource source = getExceptionalAttributeSource();
            // Each check goes through the source's cache, so a matched method's attribute is
            // already computed when the interceptor asks for it at call time.
            return source != null && source.getExceptionalAttribute(method, targetClass) != null;
        }

        public boolean equals(Object other)
        {
            if (this == other)
            {
                return true;
            }
            if (!(other instanceof ExceptionalAttributeSourcePointcut))
            {
                return false;
            } else
            {
                ExceptionalAttributeSourcePointcut otherPc = (ExceptionalAttributeSourcePointcut) other;
                // Two pointcuts are equal when their sources are equal, including when both
                // sources are null.
                return ObjectUtils.nullSafeEquals(getExceptionalAttributeSource(), otherPc.getExceptionalAttributeSource());
            }
        }

        public int hashCode()
        {
            // Constant per class, which stays consistent with equals because any two equal
            // pointcuts share this value.
            return ExceptionalAttributeSourcePointcut.class.hashCode();
        }

        public String toString()
        {
            return getClass().getName() + ": " + getExceptionalAttributeSource();
        }

    }

    public ExceptionalInterceptor getExceptionalInterceptor()
    {
        return exceptionalInterceptor;
    }

    public void setExceptionalInterceptor(ExceptionalInterceptor exceptionalInterceptor)
    {
        this.exceptionalInterceptor = exceptionalInterceptor;
    }
}
