package fenronor.mobility.internal;

public interface EventCallback2
{

    /**
     * Carries the record together with any number of related events; callers may pass none.
     */
    public void notify(UserStateRecord uploadRequest, Object... events);

}
