package unnamed;

/** The name that the files of this package give to Game: the same static holder. */
public class Engine extends Game {
}
