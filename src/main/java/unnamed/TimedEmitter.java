/*
 * Sequences animated effects built from the same geometry. A count above 1 creates that many
 * staged emitters with rising start times, plus a final emitter; otherwise only the final emitter
 * exists. update adds up elapsed time and switches each staged emitter to loop mode 1 once its
 * start time has passed, enlarging the final emitter when the last one starts. isExpired reports
 * when the sequence has run 1000 past the last start, or 2000 for a single emitter.
 */
package unnamed;

public final class TimedEmitter {
    private RenderNode finalEmitter;
    /**
     * Time added up from update deltas; reset by reset and, in single mode, by placeAt.
     */
    private int elapsed;
    private RenderNode[] emitters;
    private int[] buffer;
    /**
     * Cumulative start time for each staged emitter, beginning at 0.
     */
    private int[] thresholds;

    public TimedEmitter(int count) {
        if (count > 1) {
            this.emitters = new RenderNode[count];
            this.thresholds = new int[this.emitters.length];
            for (int index = 0; index < this.emitters.length; index++) {
                this.emitters[index] = ActorFactory.getGeometry(9992);
                this.emitters[index].setFrameDuration(100);
                this.emitters[index].setFrameRange(1, 20);
                this.emitters[index].scaleBy(8192, 8192, 8192);
                this.emitters[index].setLayer(2);
                this.emitters[index].start();

                // each emitter fires one to two seconds after the previous one
                if (index == 0) {
                    this.thresholds[index] = 0;
                } else {
                    // For example, three emitters could get 0, 1400 and 2900, since each gap is
                    // 1000 to 1999.
                    this.thresholds[index] = this.thresholds[index - 1] + (Game.random.nextInt(1000) + 1000);
                }
            }
        }

        this.finalEmitter = ActorFactory.getGeometry(9992);
        this.finalEmitter.setFrameDuration(100);
        this.finalEmitter.setFrameRange(1, 20);
        this.finalEmitter.scaleBy(8192, 8192, 8192);
        this.finalEmitter.setLayer(2);
        this.finalEmitter.start();
    }

    public final void reset() {
        this.elapsed = 0;
    }

    /**
     * Enlarges the final emitter and raises its frame duration from 100 to 200.
     */
    public final void accelerate() {
        if (this.finalEmitter != null) {
            this.finalEmitter.scaleBy(32768, 32768, 32768);
            this.finalEmitter.setFrameDuration(200);
        }
    }

    /**
     * Releases only the staged emitters and leaves the final emitter alone; afterwards update and
     * isExpired take the single-emitter paths because emitters is null.
     */
    public final void dispose() {
        this.thresholds = null;
        this.buffer = null;

        if (this.emitters != null) {
            for (int i = 0; i < this.emitters.length; i++) {
                if (this.emitters[i] != null) {
                    this.emitters[i].release();
                }
            }
        }

        this.emitters = null;
    }

    /**
     * In single mode, placing also starts the final emitter looping and restarts the clock; in
     * staged mode it only moves the nodes.
     */
    public final void placeAt(int x, int y, int z) {
        if (this.emitters != null) {
            for (int index = 0; index < this.emitters.length; index++) {
                this.emitters[index].setPosition(x, y, z);
            }
            this.finalEmitter.setPosition(x, y, z);
            return;
        }

        this.finalEmitter.setPosition(x, y, z);
        this.finalEmitter.setLoopMode((byte) 1);
        this.elapsed = 0;
    }

    /**
     * False until a final emitter exists and has stopped playing.
     */
    public final boolean isFinished() {
        if (this.finalEmitter == null || this.finalEmitter.isPlaying()) {
            return false;
        }
        return true;
    }

    public final void update(long delta) {
        this.elapsed = (int) (this.elapsed + delta);

        if (this.emitters != null) {
            for (int i = 0; i < this.emitters.length; i++) {
                if (this.elapsed > this.thresholds[i]) {
                    if (i == this.emitters.length - 1) {
                        this.finalEmitter.scaleBy(16384, 16384, 16384);
                        this.finalEmitter.setLoopMode((byte) 1);
                    }
                    this.emitters[i].setLoopMode((byte) 1);
                }
            }
            return;
        }

        // Without staged emitters, update removes the final emitter from the scene graph.
        Game.sceneGraph.remove(this.finalEmitter);
    }

    public final boolean isExpired() {
        if (this.emitters != null) {
            // For example, start times ending at 2900 expire once elapsed exceeds 3900.
            if (this.elapsed > this.thresholds[this.thresholds.length - 1] + 1000) {
                return true;
            }
            return false;
        }

        if (this.elapsed > 2000) {
            return true;
        }
        return false;
    }
}
