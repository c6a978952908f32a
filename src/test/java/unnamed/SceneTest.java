package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import Main.Phone;

/** The 3D layer as the game drives it: the scene graph, the camera's culling and a frame of the engine. */
@RunWith(Phone.class)
public class SceneTest {
    /** A node that notes each draw, with the layer it was drawn on. */
    static final class Probe extends RenderNode {
        final Vector drawn;

        Probe(Vector drawn, int layer, int x, int y, int z) {
            this.drawn = drawn;
            this.scale = 100;
            setLayer(layer);
            setPosition(x, y, z);
        }

        public void draw() {
            drawn.addElement(new Integer(layer));
        }

        public SceneNode copy() {
            return null;
        }

        public void setTexture(Event texture) {
        }

        public void release() {
        }
    }

    static SceneManager engine;

    @BeforeClass
    public static void started() throws Exception {
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(Game.engine != null);
            }
        }, 5000));
        engine = Game.engine;
    }

    @Test
    public void worldTransformFollowsTheGroup() {
        ActorGroup ship = new ActorGroup();
        ship.setPosition(1000, 0, 0);
        ship.rotateBy(0, 1024, 0);
        Probe gun = new Probe(new Vector(), 0, 0, 0, 500);
        ship.addChild(gun);
        ship.setEnabled(false);
        // A quarter turn about y takes the child's +z offset to +x.
        assertEquals(1500, gun.getWorldTransform().getX());
        assertEquals(0, gun.getWorldTransform().getZ());
        ship.setPosition(0, 200, 0);
        ship.setEnabled(false);
        assertEquals(500, gun.getWorldTransform().getX());
        assertEquals(200, gun.getWorldTransform().getY());
    }

    @Test
    public void aNodeWithoutGroupKeepsItsPlaceWhenRefreshedAgain() {
        Probe rock = new Probe(new Vector(), 0, 0, 0, 3000);
        rock.setEnabled(true);
        rock.setEnabled(true);
        assertEquals(3000, rock.getWorldTransform().getZ());
    }

    @Test
    public void theCameraQueuesWhatIsInFrontOnly() {
        Vector drawn = new Vector();
        Camera camera = Camera.create(176, 208, 1000, 10, 31768);
        camera.rotateBy(0, 2048, 0);
        camera.setPosition(0, 500, -1000);
        SceneController controller = new SceneController(engine.renderer);
        controller.setScene(camera);
        Probe ahead = new Probe(drawn, 0, 0, 0, 4000), behind = new Probe(drawn, 0, 0, 0, -4000);
        // The group's bounds hold both, so it straddles the near plane and culls each child.
        ActorGroup group = new ActorGroup();
        group.addChild(ahead);
        group.addChild(behind);
        controller.attachNode(group);
        controller.runTimers();
        assertEquals(1, drawn.size());
        // Drawn from the camera's view: 5000 down its -z axis, 500 below it.
        assertEquals(-5000, ahead.transform.getZ());
        assertEquals(-500, ahead.transform.getY());
    }

    @Test
    public void aTrailIsPlacedFromTheCameraAnewEachFrame() {
        Camera camera = Camera.create(176, 208, 1000, 10, 31768);
        camera.rotateBy(0, 2048, 0);
        SceneController controller = new SceneController(engine.renderer);
        controller.setScene(camera);
        RenderNode trail = RenderNode.createSprite(0, 1, (byte) 2);
        trail.setPosition(0, 0, 4000);
        for (int frame = 0; frame < 2; frame++) {
            controller.attachNode(trail);
            // 4000 ahead of the camera is 4000 down its -z axis, each frame alike.
            assertEquals(-4000, trail.transform.getZ());
        }
    }

    @Test
    public void theChaseCameraKeepsUnitAxes() {
        // The flight's chase camera: behind and above the ship, aimed over it.
        ActorGroup ship = new ActorGroup();
        Camera camera = Camera.create(176, 208, 700, 100, 31768);
        CameraController controller = new CameraController(ship, camera);
        controller.setOffset(new Vector3D2(0, 850, 0));
        controller.setBaseOffset(new Vector3D2(0, 700, -2000));
        controller.update();
        assertEquals(4096, camera.inverseTransform(new Vector3D2()).length(), 8);
        assertEquals(4096, camera.getOrigin().length(), 8);
    }

    @Test
    public void aSpringAimedAlongTheDiagonalKeepsTheCameraLevel() {
        ActorGroup ship = new ActorGroup();
        NodeGroup rig = new NodeGroup();
        Camera camera = Camera.create(176, 208, 700, 100, 31768);
        rig.addChild(camera);
        camera.setPosition(1000, 0, 1000);
        new Spring(ship, camera).update();
        // The side axis lies level, at right angles to the way from the ship.
        Vector3D2 side = camera.inverseTransform(new Vector3D2());
        assertEquals(0, side.y);
        assertEquals(side.x, -side.z, 4);
    }

    @Test
    public void aHitBoxCollidesWithWhatItHolds() {
        HitBox box = new HitBox(1000, 0, 0, 0, 200, 0, 400, 400, 400);
        assertTrue(box.collides(1100, 300, 0));
        assertTrue(!box.collides(1100, -100, 0));
    }

    @Test
    public void aDelayedAnimationStartsLater() {
        // The wormhole's sparks, as ImpactEffect staggers them: 10 ms a frame, looping.
        RenderNode now = ActorFactory.getGeometry(6806), later = ActorFactory.getGeometry(6806);
        later.setDelay(400);
        RenderNode[] both = { now, later };
        for (int i = 0; i < 2; i++) {
            both[i].setFrameDuration(10);
            both[i].setLoopMode((byte) 2);
            both[i].tick(1000);
            both[i].tick(1200);
        }
        assertEquals(20, now.getCurrentFrame());
        assertEquals(0, later.getCurrentFrame());
        later.tick(1500);
        assertEquals(10, later.getCurrentFrame());
    }

    @Test
    public void aTextureIsFoundByItsId() {
        ActorFactory.addTexture(500, "/data/textures/spec");
        Event spec = ActorFactory.getTexture(500);
        assertTrue(spec != null && spec != ActorFactory.getTexture(0));
    }

    @Test
    public void aFrameDrawsTheLayersInOrderThroughTheRenderer() {
        Vector drawn = new Vector();
        Camera camera = Camera.create(176, 208, 1000, 10, 31768);
        camera.rotateBy(0, 2048, 0);
        Camera before = engine.getCamera();
        engine.setCamera(camera);
        RenderNode station = ActorFactory.getGeometry(15);
        station.setPosition(0, 0, 6000);
        station.setFrameRange(21, 79);
        station.setLoopMode((byte) 1);
        Graphics g = Image.createImage(176, 208).getGraphics();
        try {
            engine.add(g);
            engine.render(new Probe(drawn, 1, 0, 0, 2000));
            engine.remove(station);
            engine.add(new Probe(drawn, 0, 0, 0, 1000));
            engine.addChild(new Probe(drawn, 2, 0, 0, 3000));
            engine.update();
            engine.remove(g);
        } finally {
            engine.setCamera(before);
        }
        assertEquals("[0, 1, 2]", drawn.toString());
        assertEquals(21, station.getCurrentFrame());
        assertTrue(station.isPlaying());
    }
}
