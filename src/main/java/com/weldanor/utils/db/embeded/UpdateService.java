package com.weldanor.utils.db.embeded;

/**
 * Holder of the callback type that screens use to hand a result back (e.g. a fragment to open).
 */
public class UpdateService
{
    public interface Callback<T>
    {
        void callback(T returnValue);
    }
}
