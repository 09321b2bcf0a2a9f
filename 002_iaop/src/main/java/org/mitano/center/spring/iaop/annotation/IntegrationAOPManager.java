package org.mitano.center.spring.iaop.annotation;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInvocation;

/**
 * 综合AOP控制处理器
 */
public interface IntegrationAOPManager
{
    /**
     * 处理敏感异常
     * 
     * @param switchFlag
     * @param ex
     * @param method
     * @param targetClass
     * @return Throwable
     */
    public Throwable processSensitiveException(int switchFlag, Throwable ex, Method method, Class targetClass);

    /**
     * 进入方法
     * 
     * @param switchFlag
     * @param invocation
     * @param method
     * @param targetClass
     */
    public void enterMethod(int switchFlag, MethodInvocation invocation, Method method, Class targetClass);

    /**
     * leaveMethod
     * 
     * @param switchFlag
     * @param invocation
     * @param result
     * @param method
     * @param targetClass
     */
    public void leaveMethod(int switchFlag, MethodInvocation invocation, Object result, Method method, Class targetClass);
    
    /**
     * 通过id 获取指定锁对象
     * 
     * @param id
     * @return
     */
    public Object getLockObject(String id);
}
