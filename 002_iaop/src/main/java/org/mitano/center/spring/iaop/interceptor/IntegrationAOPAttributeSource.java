/*
 * Looks up a method's integration-AOP attribute for a given target class.
 */
package org.mitano.center.spring.iaop.interceptor;

import java.lang.reflect.Method;

/**
 * 综合AOP属性
 */
public interface IntegrationAOPAttributeSource
{
    IntegrationAOPAttribute getIntegrationAOPAttribute(Method method, Class targetClass);
}
