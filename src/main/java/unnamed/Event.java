package unnamed;

/**
 * A single action run through trigger().
 */
public abstract class Event {
    public abstract void trigger();
}
