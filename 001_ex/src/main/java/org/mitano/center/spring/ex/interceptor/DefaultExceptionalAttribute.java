/*
 * Plain mutable holder for one @Exceptional configuration. Arrays are stored and returned as the
 * same references. Until they are set, both arrays are null and switchFlag is 0.
 */
package org.mitano.center.spring.ex.interceptor;

/***
 * DefaultExceptionalAttribute
 * 
 * 
 */
public class DefaultExceptionalAttribute implements ExceptionalAttribute
{

    private Class[] sensitiveException = null;
    
    private Class[] ignoreException = null;

    /**
     * Passed unchanged to the ExceptionalManager; this class gives it no meaning.
     */
    private int switchFlag = 0;

    public void setSensitiveException(Class[] sensitiveException)
    {
        this.sensitiveException = sensitiveException;
    }

    public Class[] getSensitiveException()
    {
        return sensitiveException;
    }

    public int getSwitchFlag()
    {
        return switchFlag;
    }

    public void setSwitchFlag(int switchFlag)
    {
        this.switchFlag = switchFlag;
    }

	public Class[] getIgnoreException()
	{
		return ignoreException;
	}

	public void setIgnoreException(Class[] ignoreException)
	{
		this.ignoreException = ignoreException;
	}
    
}
