package com.eldelor.pool;

/**
 * A factory interface specialized for keyed objects
 */
public interface KeyedPoolableObjectFactory {

    /**
     * Create an instance associated with the given "key"
     * @param key Object
     * @return Object
     * @exception Exception creating an instance of the specified key
     */
    public Object makeObject(Object key)
        throws Exception;

    /**
     * Destroys an instance no longer needed by the pool
     * @param key Object
     * @param obj Object
     * @exception Exception
     */
    public void destroyObject(Object key,Object obj)
        throws Exception;

    /**
     * How to determine if the instance can be recycled into the idle pool
     * @param key Object
     * @param obj Object
     * @return boolean
     */
    public boolean validateObject(Object key,Object obj);

    /**
     * Prepares the instance for being loaned out from the idle pool
     * @param key Object
     * @param obj Object
     * @exception Exception
     */
    public void activateObject(Object key,Object obj)
        throws Exception;

    /**
     * Prepares the instance for being returned to the idle pool
     * @param key Object
     * @param obj Object
     * @exception Exception
     */
    public void passivateObject(Object key,Object obj)
        throws Exception;

}
