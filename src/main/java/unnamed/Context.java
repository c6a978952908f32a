package unnamed;

/** What the flight screen hands the ship with each update besides the path and the HUD events; the ship only keeps it. */
public final class Context {
}
