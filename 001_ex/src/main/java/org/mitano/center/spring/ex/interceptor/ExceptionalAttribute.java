/*
 * Describes which exception types a method treats as sensitive or ignores, plus the switch flag
 * handed to the manager.
 */
package org.mitano.center.spring.ex.interceptor;

/***
 * 敏感异常
 * 
 * 
 */
public interface ExceptionalAttribute
{
    void setSensitiveException(Class[] sensitiveException);
    
    void setIgnoreException(Class[] ignoreException);

    Class[] getSensitiveException();
    
    Class[] getIgnoreException();

    int getSwitchFlag();

    void setSwitchFlag(int switchFlag);
}
