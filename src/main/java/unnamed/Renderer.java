package unnamed;

import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

/**
 * One Graphics3D shared through a static field; building another Renderer replaces it for every
 * user.
 */
public final class Renderer extends Listener {
    public static Graphics3D graphics3D;

        public Renderer() { // erstellt die Engine-Instanz
        graphics3D = new Graphics3D();
    }

    public final void bindTo(Graphics graphics) { // Zum Hinzufügen fügt bind() die Grafiken des Spiels an den Graphics3D-Renderer (oben als graphics3D definiert) an.
        try {
            graphics3D.bind(graphics);
        } catch (Exception e) {
            // This release is outside the try, so its exceptions reach the caller.
            graphics3D.release(graphics);
        }

    }

    public final void flushFrame() {
        try {
            // Flush errors are dropped and that frame is lost.
            graphics3D.flush();
        } catch (Exception e) {
            ;
        }
    }

    /** The SceneController's call after each layer: what was drawn goes to the screen. */
    public final void onFrame() {
        flushFrame();
    }

    public final void releaseFrom(Graphics graphics) {
        try {
            graphics3D.release(graphics);
        } catch (Exception e) {
            ;
        }

    }
}
