/*
 * Read-write contract for per-method integration-AOP settings: exceptions treated as sensitive or
 * ignored, a switch flag, logging, performance and customize switches, auth parameters and a lock
 * id. The attribute source returns it, and the advisor's pointcut matches a method whenever one is
 * found.
 */
package org.mitano.center.spring.iaop.interceptor;

public interface IntegrationAOPAttribute
{
    /**
     * The Class arrays are raw; the annotation restricts their entries to Throwable subclasses.
     */
    void setSensitiveException(Class[] sensitiveException);

    void setIgnoreException(Class[] ignoreException);

    Class[] getSensitiveException();

    Class[] getIgnoreException();

    int getSwitchFlag();

    void setSwitchFlag(int switchFlag);

    /**
     * setLog
     * 
     * @param log
     */
    void setLog(boolean log);

    /**
     * isLog
     * 
     * @return
     */
    boolean isLog();

    /**
     * setPerformance
     * 
     * @param performance
     */
    void setPerformance(boolean performance);

    /**
     * isPerformance
     * 
     * @return
     */
    boolean isPerformance();
    
    /**
     * isCustomize
     * 
     * @return
     */
    boolean isCustomize();
    
    /**
     * setCustomize
     * 
     */
    void setCustomize(boolean customize);
    
    /**
     * 权限结构
     * 
     * @return
     */
    String [] getAuth();
    
    /**
     * 权限
     * 
     * @param auth
     */
    void setAuth(String [] auth);
    
    /**
     * lock
     * 
     * @return
     */
    String getLock();
    
    /**
     * lock
     * 
     */
    void setLock(String lock);
}
