/*
 * Contract for an updatable object that also reports whether it is enabled.
 */
package unnamed;

public interface Controller
{
    void update();
    
    boolean isEnabled();
}
