/*
 * Plain record of an id, a name and two integers, copied from an Enemy's stageIndex, label, time
 * and capacity or given directly. It has no behaviour.
 */
package unnamed;

public final class Effect {
    public String name;
    public int width;
    public int height;
    public int id;

    public Effect(Enemy enemy) {
        this.id = enemy.stageIndex;
        this.name = enemy.label;
        this.width = enemy.time;
        this.height = enemy.capacity;
    }

    public Effect(int id, String filename, int initialEnergy, int maxEnergy) {
        this.id = id;
        this.name = filename;
        this.width = initialEnergy;
        this.height = maxEnergy;
    }
}
