package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The 3D engine: the one object behind Game.engine, renderer, scene, sceneGraph, world,
 * orientation and sceneManager. It owns the Micro3D renderer, the scene controller with the
 * layers 0, 1 and 2 and the current camera. A frame: add(g) binds the Graphics and
 * sets the camera; the game hands over each node to be drawn in this frame (render, add,
 * addChild and remove are that one call); update() draws the layers in
 * order with the time; remove(g) releases the Graphics.
 */
public final class SceneManager {
    public final Renderer renderer = new Renderer();
    public final SceneController controller = new SceneController(renderer);
    private Camera camera;

    public SceneManager() {
        controller.addTimer();
        controller.addTimer();
        // A new camera looks down -z; it is turned to look along +z.
        Camera start = Camera.create(Game.screenWidth, Game.screenHeight, 1000, 10, 31768);
        start.rotateBy(0, 2048, 0);
        setCamera(start);
    }

    public final Camera getCamera() {
        return camera;
    }

    public final void setCamera(Camera camera) {
        this.camera = camera;
        // The controller gets the new camera as well, so the next frame is seen through it.
        controller.setScene(camera);
    }

    /** The node every frame's traversal starts from: the camera. */
    public final Camera getRoot() {
        return camera;
    }

    /** The camera's world transform: its translation is the camera's position. */
    public final Camera2 current() {
        // add() returns this same transform.
        return camera.getWorldTransform();
    }

    public final Camera2 add() {
        return current();
    }

    /** Queues node and what it holds for this frame's drawing, culled by the camera. */
    public final void render(SceneNode node) {
        // Nodes are drawn in the order they are attached during the frame.
        controller.attachNode(node);
    }

    public final void add(SceneNode node) {
        controller.attachNode(node);
    }

    public final void addChild(SceneNode node) {
        controller.attachNode(node);
    }

    public final void remove(SceneNode node) {
        // Like render, this queues the node for the frame and takes nothing out.
        controller.attachNode(node);
    }

    /** Queues the sky at the camera's position, never culled. */
    public final void drawBackground(RenderNode sky) {
        // The sky is moved to the camera every frame, so the camera never gets closer to it.
        sky.setPositionVector(camera.getWorldPosition());
        sky.setEnabled(true);
        // Rendered directly rather than attached, so the camera does not cull it.
        sky.render(camera, controller);
    }

    /** Starts a frame: binds g and sets the camera. */
    public final void add(Graphics g) {
        // Must come first in a frame. remove(g) must come after update().
        renderer.bindTo(g);
        controller.setScene(camera);
    }

    /** Draws layers 0, 1 and 2 in order, with the time in milliseconds. */
    public final void update() {
        // The absolute time drives the timers that draw layers 0, 1 and 2.
        controller.advanceTimers(System.currentTimeMillis());
    }

    /** Ends a frame: releases g. */
    public final void remove(Graphics g) {
        renderer.releaseFrom(g);
    }
}
