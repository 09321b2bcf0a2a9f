/*
 * Mutable holder for the settings parsed from one IntegrationAOP annotation. It only stores values
 * and applies no defaults beyond its field initialisers.
 */
package org.mitano.center.spring.iaop.interceptor;

public class DefaultIntegrationAOPAttribute
implements IntegrationAOPAttribute
{
    /**
     * The setter stores the passed array itself, without copying it.
     */
    private Class[] sensitiveException = null;

    private Class[] ignoreException = null;

    /**
     * Zero unless set; the parser copies the annotation's switchFlag, whose default is also 0.
     */
    private int switchFlag = 0;

    /**
     * Log and performance start false here, while the annotation defaults them to true; attributes
     * built by the parser carry the annotation's values.
     */
    private boolean log = false;

    private boolean performance = false;
    
    private boolean customize = false;
    
    /**
     * Null until set; an attribute from the parser holds an array, which is empty when no auth
     * values were given.
     */
    private String[] auth = null;
    
    private String lock = null;
    
    public DefaultIntegrationAOPAttribute()
    {
    }

    public void setSensitiveException(Class[] sensitiveException)
    {
        this.sensitiveException = sensitiveException;
    }

    public Class[] getSensitiveException()
    {
        return this.sensitiveException;
    }

    public int getSwitchFlag()
    {
        return this.switchFlag;
    }

    public void setSwitchFlag(int switchFlag)
    {
        this.switchFlag = switchFlag;
    }

    public Class[] getIgnoreException()
    {
        return this.ignoreException;
    }

    public void setIgnoreException(Class[] ignoreException)
    {
        this.ignoreException = ignoreException;
    }

    public boolean isLog()
    {
        return this.log;
    }

    public void setLog(boolean log)
    {
        this.log = log;
    }

    public boolean isPerformance()
    {
        return this.performance;
    }

    public void setPerformance(boolean performance)
    {
        this.performance = performance;
    }

    public boolean isCustomize()
    {
        return customize;
    }

    public void setCustomize(boolean customize)
    {
        this.customize = customize;
    }

    public String[] getAuth()
    {
        return auth;
    }

    public void setAuth(String[] auth)
    {
        this.auth = auth;
    }

    public String getLock()
    {
        return lock;
    }

    public void setLock(String lock)
    {
        this.lock = lock;
    }
}
