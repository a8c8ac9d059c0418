/*
 * A callback contract that receives an event of any type as an Object.
 */
package fenronor.mobility.internal;

public interface EventCallback
{
    void onEvent(final Object event);
}
