package org.mitano.center.spring.iaop.annotation;

import java.lang.reflect.Method;

/**
 * The configuration looks this bean up as integrationAuthManager unless the XML attribute names
 * another.
 */
public interface IntegrationAuthManager
{
    /**
     * auth
     * 
     * @param method
     * @param authParam
     * @param args
     * @throws Exception
     */
    public void auth(Method method, String [] authParam, Object [] args) throws Exception;
}
