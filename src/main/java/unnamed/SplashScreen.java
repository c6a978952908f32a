/*
 * Runs a loading screen on its own thread. start picks a success or failure title and a random tip
 * and launches the loop. run redraws the title, logo and tip about every 10 ms. stop ends the loop
 * and waits for the thread.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashScreen implements Runnable {

    private GameCanvas canvas;
    private Thread thread;
    private volatile boolean running;


    private String[] lines;
    private String title;
    private long now, lastTime;
    private static String subtitle = "";

    public SplashScreen() {
        running = false;
        // The logo is kept in a static field, so getLogo returns null until a SplashScreen has
        // been constructed.
        logo = ImageLoader.loadReversedImage("/data/interface/logo.png", true);
    }

    public static Image getLogo() {
        return logo;
    }

    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        while (running && !Engine.stopped) {
            Util.beginFrame();
            TextRenderer.drawText(title, Engine.screenWidth / 2 - TextRenderer.textWidth(title, 0) / 2, Engine.screenHeight / 2 - TextRenderer.lineHeight() / 2 - 10, 0);
            TextRenderer.drawText(subtitle, Engine.screenWidth / 2 - TextRenderer.textWidth(title, 0) / 2, Engine.screenHeight / 2 - TextRenderer.lineHeight() * 2 - 10, 0);
            Engine.graphics.drawImage(logo, Engine.screenWidth >> 1, 10, 17);
            // The tip box is drawn only when a scene is set and that scene is not sceneStates[3].
            if (Engine.sceneController != null && Engine.sceneController.getScene() != null &&
                    Engine.sceneController.getScene() != Engine.sceneStates[3]) {
                drawTip();
            }
            now = System.currentTimeMillis();
            // Shifts GameState2.startTime forward by each frame's wall-clock time, so time
            // measured from it does not advance while this screen runs.
            GameState2.startTime += now - lastTime;
            lastTime = now;
            if (canvas != null) {
                canvas.flushGraphics();
            }
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
                running = false;
            }
        }
    }

    public final void drawTip() {
        // The box grows by 10 pixels for each line of the tip.
        Util.fillRect(10, Engine.screenHeight - 10 * lines.length - 32, Engine.screenWidth - 20, 10 * lines.length + 20);
        Util.drawTitledFrame(Engine.catalog.getString(276), 10, Engine.screenHeight - 10 * lines.length - 34, Engine.screenWidth - 20, 10 * lines.length + 24, false);
        TextRenderer.drawLines(lines, 17, Engine.screenHeight - 10 * lines.length - 18, 1);
    }

    /**
     * Must be called after start, since it joins the thread that start creates.
     */
    public final void stop() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
        }
    }

    public final void start(boolean success) {
        lastTime = System.currentTimeMillis();
        ++GameState2.endTime;
        title = Engine.catalog.getString(success ? 213 : 214);
        int i = Engine.random.nextInt(LanguageStrings.tipIds.length);
        lines = TextRenderer.wrapLines(Engine.catalog.getString(LanguageStrings.tipIds[i]), Engine.screenWidth - 34);
        running = true;
        (thread = new Thread(this)).start();
    }

    private static Image logo;
}
