/*
 * Scripts the camera and scene for a level's opening and its set pieces. It passes control between
 * the Spring camera for staged shots and the CameraController for player-driven views by enabling
 * one and disabling the other. The constructor sets up the opening shot from GameState2's stage.
 * updateSequence must then be called every frame with the elapsed time. It moves a step counter
 * forward, and its transitions wait on the scene's TaskConditions. It returns true until the
 * script hands control back. Several branches read or clear static flags on LevelScene.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

public final class CameraDirector {
    private LevelScene state;
    /**
     * Position in the running stage's script. Each branch advances it only when it holds the
     * expected value, and nothing here lowers it.
     */
    private int step;
    /**
     * Returned by updateSequence. Only the constructor sets it true.
     */
    private boolean running;
    /**
     * Gates the timed part of updateSequence, including the stage 0 and 1 scripts. It goes false
     * at the 7000 handover, or at once when there is no world.
     */
    private boolean active;
    /**
     * Reported by isDone. Stages 0 and 1 set it at construction, other stages set it at the timed
     * handover, and reset clears it.
     */
    private boolean finished;
    private Spring camera;
    /**
     * Sum of dt values while active. Stage 0 uses it as the phase of the bobbing motion and clears
     * it at step 8.
     */
    private int timer;
    /**
     * Scratch vectors reused across frames. tmpPos is at times replaced by a vector returned from
     * another call rather than written in place.
     */
    private Vector3D2 tmpPos;
    private Vector3D2 targetPos;
    private Vector3D2 tmpVec;
    public boolean ready;
    private Notifier spawner;
    private Path levelState;
    private RenderNode effect;
    /**
     * Starts at the level's duration. When the stage 29 shot ends it becomes 180000, and a new
     * RequirementCheck is built from it.
     */
    public int timeLimit;
    public long elapsed;

    public CameraDirector(CameraController controller, Spring camera, LevelScene state, Notifier spawner, Path levelState) {
        this.tmpPos = new Vector3D2();
        this.targetPos = new Vector3D2();
        this.tmpVec = new Vector3D2();
        this.spawner = spawner;
        this.levelState = levelState;
        this.state = state;
        this.step = 0;
        this.running = true;
        this.active = true;
        this.finished = false;
        this.camera = camera;
        this.ready = false;
        this.timeLimit = state.getDuration();
        this.elapsed = 0L;
        // By default the Spring camera is on and the controller is off. The stage branches below
        // may change both.
        controller.setEnabled(false);
        camera.setEnabled(true);
        // With no world, the timed part of updateSequence never runs and there is nothing to place.
        if (state.getWorld() == null) {
            this.active = false;
            return;
        }
        // Stage 0 parks the world far along z with collisions ignored and both cameras off, and it
        // counts as finished at once. Its conditions in updateSequence drive the rest.
        if (GameState2.getStage() == 0) {
            spawner.enabled = false;
            levelState.locked = false;
            state.getWorld().setIgnoreCollisions(true);
            state.getWorld().setBraking(true);
            Game.engine.getCamera().setPosition(0, 0, 0);
            Game.engine.getCamera().setRotation(0, 1800, 0);
            this.finished = true;
            controller.setEnabled(false);
            camera.setEnabled(false);
            state.getWorld().setPosition(0, 0, 120000);
        } else if (GameState2.getStage() == 1) {
            spawner.enabled = false;
            levelState.locked = false;
            state.getWorld().model.setRotation(300, 300, 1000);
            state.getWorld().setIgnoreCollisions(true);
            state.getWorld().setBraking(true);
            state.getWorld().setPosition(0, 0, 0);
            state.getWorld().setCollectiblesEnabled(false);
            Game.engine.getCamera().setPosition(1500, 600, -3000);
            this.finished = true;
            camera.setEnabled(true);
            camera.setStart(state.getWorld().model);
        } else {
            // Picks a random offset. With a boss active, x and y fall in 500..999 with z 10000;
            // otherwise x is in 1000..2999 and y in 500..2499 with z 9000. Each sign then flips
            // with even odds, so a draw of 200 gives x 700 or -700.
            if (LevelScene.bossActive) {
                this.tmpPos.x = 500 + Game.random.nextInt(500);
                this.tmpPos.y = 500 + Game.random.nextInt(500);
                this.tmpPos.z = 10000;
            } else {
                this.tmpPos.x = 1000 + Game.random.nextInt(2000);
                this.tmpPos.y = 500 + Game.random.nextInt(2000);
                this.tmpPos.z = 9000;
            }
            if (Game.random.nextInt(2) == 0) {
                this.tmpPos.x = -this.tmpPos.x;
            }
            if (Game.random.nextInt(2) == 0) {
                this.tmpPos.y = -this.tmpPos.y;
            }
            Camera2 curve;
            (curve = new Camera2()).setBasis(state.getWorld().model.getScaleY());
            this.targetPos = curve.transformInto(this.tmpPos, this.targetPos);
            this.targetPos.add(state.getWorld().model.transformPoint(this.tmpPos));
            Game.engine.getCamera().setTarget(this.targetPos);
            controller.setCameraPos(this.targetPos);
            camera.setTarget(state.getWorld().model.getOrigin(), 2);
            // When the selected unit differs, or forceSpecial is set, fleet member 3 (which must
            // be an ImpactEffect) is armed and moved to the offset minus tmpVec, where tmpVec is
            // inverse-mapped and scaled by 8192. This happens only below stage 43, but
            // forceSpecial is cleared at any stage.
            if (GameState2.isSelectedUnitDifferent() || LevelScene.forceSpecial) {
                if (GameState2.getStage() < 43) {
                    this.tmpVec = state.getWorld().model.transformInverse(this.tmpVec);
                    this.tmpVec.scale(8192);
                    this.tmpPos.subtract(this.tmpVec);
                    ((ImpactEffect) state.getFleet()[3]).setTriggered(true);
                    state.getFleet()[3].onMove(this.tmpPos.x, this.tmpPos.y, this.tmpPos.z);
                    state.getFleet()[3].setActive(true);
                }
                LevelScene.forceSpecial = false;
            }
        }
        state.getWorld().setCameraLocked(false);
    }

    /**
     * Called once per frame. The active part advances the timer and the stage 0 and 1 scripts,
     * then hands over once the timer passes 7000. The stage 5 setup and the per-stage cases below
     * run even when inactive; the cases run only while the current action is ready and not
     * expired.
     */
    public final boolean updateSequence(int dt, CameraController controller) {
        TaskCondition[] sceneBox = this.state.getSounds();
        CarController scf = this.state.getWorld();
        Camera sceneCam = Game.engine.getCamera();
        Projectile[] scft = this.state.getUnits();
        if (this.active) {
            this.timer += dt;
            if (GameState2.getStage() == 0) {
                try {
                    // Any exception from the Nokia backlight call is ignored, so the script
                    // carries on where the device rejects it.
                    DeviceControl.setLights(0, 100);
                } catch (Exception e) {
                }
                // Until condition 1 is satisfied, the camera moves by dt >> 4 on y each frame, so
                // a dt of 48 moves it by 3. Units 0 and 1 are held in recovery meanwhile.
                if (!sceneBox[1].isSatisfied()) {
                    sceneCam.moveBy(0, dt >> 4, 0);
                    scft[0].startRecovery();
                    scft[1].startRecovery();
                } else {
                    if (this.step == 0) {
                        this.camera.setEnabled(true);
                        scf.setIgnoreCollisions(false);
                        scf.model.setRotation(0, 2048, 0);
                        sceneCam.setPosition(-1000, -500, 110000);
                        this.step = 1;
                    } else {
                        // The step checks below are separate ifs, not else-ifs. When several
                        // conditions are already latched, the script can therefore advance more
                        // than one step in a single frame.
                        int addVal;
                        if (this.step < 6) {
                            for (int k = 0; k < 2; ++k) {
                                // The sine of the running timer shifted right by 10 gives the
                                // vertical bob, so a sine value of 3072 moves each unit by 3. The
                                // bob stops once step 6 is reached.
                                addVal = MathUtil.sinFixed(this.timer) >> 10;
                                scft[k].transform.moveBy(0, addVal, 0);
                            }
                            scft[0].startRecovery();
                            scft[1].startRecovery();
                        }
                        if (sceneBox[2].isLatched() && this.step == 1) {
                            scf.setIgnoreCollisions(true);
                            this.camera.setStart(scft[0].transform);
                            sceneCam.setTarget(scft[0].getWorldPosition(this.tmpPos));
                            sceneCam.setOffset(1000, 700, 1500);
                            this.step = 2;
                        }
                        if (sceneBox[3].isLatched() && this.step == 2) {
                            this.camera.setStart(scft[1].transform);
                            sceneCam.setTarget(scft[1].getWorldPosition(this.tmpPos));
                            sceneCam.setOffset(-2300, 300, 200);
                            this.step = 3;
                        }
                        if (sceneBox[5].isLatched() && this.step == 3) {
                            scft[2].startIdle();
                            this.camera.setStart(scft[2].transform);
                            sceneCam.setTarget(scft[2].getWorldPosition(this.tmpPos));
                            sceneCam.setOffset(1000, 200, 6000);
                            this.step = 4;
                        }
                        if (sceneBox[6].isLatched() && this.step == 4) {
                            this.camera.setStart(scft[1].transform);
                            sceneCam.setTarget(scft[1].getWorldPosition(this.tmpPos));
                            sceneCam.setOffset(-1300, 300, 1700);
                            this.step = 5;
                        }
                        // Step 5 to 6 gives control to the player: the Spring camera goes off, the
                        // controller comes on and the world camera is locked.
                        if (sceneBox[7].isLatched() && this.step == 5) {
                            this.levelState.locked = true;
                            this.state.getWorld().setCameraLocked(true);
                            scf.setIgnoreCollisions(false);
                            this.camera.setStart(scf.model);
                            this.camera.setEnabled(false);
                            controller.setEnabled(true);
                            this.step = 6;
                            GameState2.setCounter(3);
                        }
                        // Step 6 to 7 clears running, so updateSequence returns false from here
                        // on. active stays true, so this branch is still evaluated on later
                        // frames.
                        if (sceneBox[8].isLatched() && this.step == 6) {
                            scft[0].startIdle();
                            scft[1].startIdle();
                            scft[2].startIdle();
                            ((Turret) scft[0]).setHighlight(true);
                            ((Turret) scft[1]).setHighlight(true);
                            scf.setBraking(false);
                            this.running = false;
                            this.step = 7;
                        }
                        // Unlike its neighbours, this transition waits on isSatisfied rather than
                        // isLatched. It also restarts the timer.
                        if (sceneBox[10].isSatisfied() && this.step == 7) {
                            this.state.getWorld().setCameraLocked(false);
                            this.levelState.locked = false;
                            scf.setBraking(true);
                            scf.vehicle.clearSlots();
                            controller.setEnabled(false);
                            this.camera.setEnabled(true);
                            this.camera.setStart(scf.model);
                            scf.model.setRotation(0, 2048, 0);
                            sceneCam.setTarget(scf.model.getPosition());
                            sceneCam.setOffset(1000, -200, -60000);
                            this.step = 8;
                            this.timer = 0;
                        }
                        if (sceneBox[12].isLatched() && this.step == 8) {
                            scf.setIgnoreCollisions(true);
                            this.step = 9;
                            scf.updateTrail();
                            this.state.startFade(3);
                            scf.setCollectiblesEnabled(false);
                        }
                        // Step 9 spins the model by dt >> 1 on all three axes each frame until
                        // condition 16 latches.
                        if (this.step == 9) {
                            scf.model.rotateBy(dt >> 1, dt >> 1, dt >> 1);
                            if (sceneBox[16].isLatched()) {
                                this.step = 10;
                            }
                        }
                        // Step 10 reapplies the camera target and offset every frame until
                        // condition 14 latches. That latch re-enables collectibles and moves to
                        // step 11.
                        if (this.step == 10) {
                            scf.setIgnoreCollisions(false);
                            sceneCam.setTarget(scf.model.getPosition());
                            sceneCam.setRotation(0, 0, 0);
                            sceneCam.setOffset(-1000, -700, -1500);
                            if (sceneBox[14].isLatched()) {
                                scf.setCollectiblesEnabled(true);
                                this.step = 11;
                                scf.model.setRotation(0, 0, 0);
                                sceneCam.setTarget(scf.model.getPosition());
                                sceneCam.setOffset(1000, 200, 15000);
                            }
                        }
                        // Checked on every frame whose step was not 0 on entry. It advances the
                        // stage, enters state 2 and returns at once, skipping the rest of this
                        // call.
                        if (sceneBox[21].isLatched()) {
                            GameState2.advanceStage();
                            Game.stateMachine.enter(Game.states[2]);
                            LevelScene.bossActive = false;
                            return false;
                        }
                    }
                }
            } else if (GameState2.getStage() == 1) {
                // Stage 1 turns the world each frame. While its world z is below -1800, unit 0 has
                // its angle set to dt >> 1; after that it must be a Turret, and it gets priority 5
                // and loses its highlight.
                scf.model.rotateBy(0, dt >> 3, 0);
                if (scft[0].getWorldPosition(this.tmpPos).z < -1800) {
                    scft[0].transform.setAngle(dt >> 1);
                } else {
                    ((Turret) scft[0]).priority = 5;
                    ((Turret) scft[0]).setHighlight(false);
                }
                if (sceneBox[2].isLatched()) {
                    Game.stateMachine.enter(Game.states[1]);
                    return false;
                }
            }
            // Timed handover for stages above 1. Once the timer passes 7000, the Spring camera
            // gives way to the chase camera, starting from the current camera position. Clearing
            // active makes this run only once.
            if (this.state.getWorld() != null && GameState2.getStage() > 1 && this.timer > 7000) {
                this.timer = 0;
                this.active = false;
                this.finished = true;
                this.camera.setEnabled(false);
                controller.setCameraPosition(sceneCam.getPosition());
                controller.setEnabled(true);
                setupChaseCamera(controller, this.state);
                this.running = false;
                this.state.getWorld().setCameraLocked(true);
                // Event 5 is posted only when a HUD unit exists and its name differs from the
                // selected unit.
                if (LevelScene.hud != null && !LevelScene.hud.sameNameAs(GameState2.getSelectedUnit())) {
                    this.spawner.post(5, this.state.getWorld());
                }
                LevelScene.bossActive = false;
                if (!LevelScene.enableFog) {
                    this.chooseTarget();
                }
            }
        }
        // Stage 5 places unit 0 relative to the track position. Setting step to 1 keeps this from
        // running again.
        if (GameState2.getStage() == 5) {
            if (this.step == 0) {
                this.tmpPos = scf.getTrackPosition();
                scft[0].onMove(this.tmpPos.x + 5000, this.tmpPos.y, this.tmpPos.z + 30000);
                scft[0].transform.rotateBy(0, 2048, 0);
                scft[0].startIdle();
                this.step = 1;
            }
        }
        if (GameState2.getCurrentAction().isReady() && !GameState2.getCurrentAction().isExpired()) {
            int addVal;
            switch (GameState2.getStage()) {
                case 14:
                    // Stage 14 stops the ship, switches to the Spring camera and sets the move
                    // speed of every type 8 unit to 0. From step 1 the offset z starts at 1000 and
                    // grows by dt each frame, so after three frames with dt 40 it is 1120.
                    if (sceneBox[1].isLatched() && this.step == 0) {
                        this.spawner.enabled = false;
                        this.levelState.locked = false;
                        this.state.startFade(4);
                        scf.setBraking(true);
                        scf.speedMultiplier = 0;
                        scf.vehicle.clearSlots();
                        controller.setEnabled(false);
                        this.camera.setEnabled(true);
                        this.camera.setStart(scf.model);
                        sceneCam.setTarget(scf.getTrackPosition());
                        sceneCam.setOffset(1000, 700, 1000);
                        this.tmpPos.z = 1000;
                        for (int i = 0; i < this.state.getUnits().length; ++i) {
                            if (this.state.getUnits()[i].type == 8) {
                                this.state.getUnits()[i].stage.setMoveSpeed(0);
                            }
                        }
                        this.step = 1;
                    } else if (this.step == 1) {
                        scf.model.rotateBy(0, dt >> 1, 0);
                        this.tmpPos.z += dt;
                        sceneCam.setOffset(1000, 700, this.tmpPos.z);
                    }
                    break;
                case 16:
                case 21:
                    if (sceneBox[0].isSatisfied() && this.step == 0) {
                        this.spawner.enabled = false;
                        this.levelState.locked = false;
                        scf.setBraking(true);
                        // Frames unit 0 through the controller, anchored with base offset 300,
                        // 400, 3500 and zero extra offset.
                        controller.setAnchor(this.state.getUnits()[0].transform);
                        this.tmpPos.setComponents(300, 400, 3500);
                        controller.setBaseOffset(this.tmpPos);
                        this.tmpPos.setComponents(0, 0, 0);
                        controller.setOffset(this.tmpPos);
                        this.step = 1;
                    } else {
                        // Stage 16 ends the shot when condition 1 latches. Stage 21 ends it on
                        // condition 0, the same condition whose satisfaction started it.
                        addVal = GameState2.getStage() == 16 ? 1 : 0;
                        if (sceneBox[addVal].isLatched() && this.step == 1) {
                            scf.setBraking(false);
                            this.spawner.enabled = true;
                            this.levelState.locked = true;
                            setupChaseCamera(controller, this.state);
                            this.step = 2;
                        }
                    }
                    break;
                case 24:
                    if (sceneBox[0].isSatisfied() && this.step == 0) {
                        this.spawner.enabled = false;
                        this.levelState.locked = false;
                        this.camera.setEnabled(true);
                        controller.setEnabled(false);
                        // Stage 24 gives the ship 9999999 energy and switches to the Spring
                        // camera. Fleet member 3 is moved to the ship-mapped tmpPos plus tmpVec,
                        // inverse-mapped and scaled by 40960. Every unit's group is cleared.
                        scf.vehicle.setEnergy(9999999);
                        scf.model.setRotation(0, 1024, 0);
                        scf.setBraking(true);
                        scf.vehicle.clearSlots();
                        this.camera.setStart(scf.model);
                        sceneCam.setTarget(scf.model.transformPoint(this.tmpPos));
                        sceneCam.setOffset(30500, 700, 1000);
                        this.tmpPos = scf.model.transformPoint(this.tmpPos);
                        this.tmpVec = scf.model.transformInverse(this.tmpVec);
                        this.tmpVec.scale(40960);
                        this.tmpPos.add(this.tmpVec);
                        this.state.getFleet()[3].onMove(this.tmpPos.x, this.tmpPos.y, this.tmpPos.z);
                        for (int i = 0; i < this.state.getUnits().length; ++i) {
                            this.state.getUnits()[i].stage.setGroup(null);
                        }
                        this.step = 1;
                    } else if (sceneBox[0].isLatched() && this.step == 1) {
                        ((ImpactEffect) this.state.getFleet()[3]).setTriggered(false);
                        this.state.getFleet()[3].setActive(true);
                        this.step = 2;
                    }
                    break;
                case 29:
                    if (sceneBox[0].isSatisfied() && this.step == 0) {
                        this.step = 1;
                        scf.vehicle.setActive(false);
                        this.levelState.locked = false;
                        this.spawner.enabled = false;
                        this.camera.setEnabled(true);
                        controller.setEnabled(false);
                        scf.setBraking(true);
                        this.camera.setStart(scf.model);
                        sceneCam.setTarget(scf.model.transformPoint(this.tmpPos));
                        // setUp receives the model scale times 16384 plus its bounds times 1024,
                        // summed in tmpPos.
                        this.tmpPos = scf.model.getScale();
                        this.tmpPos.scale(16384);
                        Vector3D2 bounds = scf.model.getBounds();
                        bounds.scale(1024);
                        this.tmpPos.add(bounds);
                        sceneCam.setUp(this.tmpPos);
                        // Geometry 18 comes from ActorFactory: the cached instance on the first
                        // request, a copy afterwards. It takes the ship's local transform and a
                        // scale of 768, and while set it advances by three times dt each frame.
                        this.effect = ActorFactory.getGeometry(18);
                        this.effect.setTransform(scf.model.getLocalTransform());
                        this.effect.setScale(768, 768, 768);
                    } else if (sceneBox[2].isLatched() && this.step == 1) {
                        this.step = 2;
                        this.spawner.enabled = true;
                        this.levelState.locked = true;
                        this.camera.setEnabled(false);
                        controller.setEnabled(true);
                        scf.setBraking(false);
                        scf.vehicle.setActive(true);
                        this.effect = null;
                        // Ending the stage 29 shot restarts the level timing with a 180000 limit
                        // and a fresh RequirementCheck built from it.
                        this.timeLimit = 180000;
                        this.elapsed = 0L;
                        this.state.spawnerA = new RequirementCheck(3, this.timeLimit, this.state);
                    }
                    if (this.effect != null) {
                        this.effect.advance(dt * 3);
                    }
                    break;
                case 40:
                    // Stage 40 marks unit 0 as type 1 and waits until its world z reaches fleet
                    // member 3's. Unit 0 must then be a ChaseActor; each frame it shifts by its z
                    // minus 200000 minus dt. Once z passes 500000, it is moved to z -200000 and
                    // its stage is applied with false.
                    if (this.step == 0) {
                        scft[0].type = 1;
                        this.step = 1;
                    } else if (this.step == 1 && scft[0].getWorldPosition(this.tmpVec).z >= ((ImpactEffect) this.state.getFleet()[3]).getWorldPosition(this.tmpPos).z) {
                        this.step = 2;
                    } else if (this.step == 2) {
                        ((ChaseActor) scft[0]).shiftZ(scft[0].getWorldPosition(this.tmpVec).z - 200000 - dt);
                        if (scft[0].getWorldPosition(this.tmpVec).z > 500000) {
                            scft[0].onMove(0, 0, -200000);
                            scft[0].applyStage(false);
                            this.step = 3;
                        }
                    }
                    break;
                case 41:
                    // Fires once, when unit 0's z rises above -10000. It sets priority 0 and a
                    // maximum energy of 9999999, and moves fleet member 3 to 5000, -40000, 10000.
                    if (this.step == 0 && scft[0].transform.getPositionZ() > -10000) {
                        this.step = 1;
                        scft[0].setPriority(0);
                        scft[0].stage.setMaxEnergy(9999999);
                        this.state.getFleet()[3].onMove(5000, -40000, 10000);
                    }
            }
        }
        // False once running has been cleared. The early returns above give false directly.
        return this.running;
    }

    /**
     * Renders the stage 29 effect while it is set. After that shot ends it is null and nothing is
     * drawn.
     */
    public final void releaseEffect() {
        if (this.effect != null) {
            Game.engine.render(this.effect);
        }
    }

    /**
     * Sets the timer to 7001, so the next active updateSequence call, which adds dt first, passes
     * the 7000 check. Stage 1 never reaches that check, and stage 0 is left unchanged.
     */
    public final void skipToEnd() {
        if (GameState2.getStage() > 0) {
            this.timer = 7001;
        }
    }

    /**
     * Clears only finished and the timer. step, active and running keep their values.
     */
    public final void reset() {
        this.finished = false;
        this.timer = 0;
    }

    public final boolean isDone() {
        return this.finished;
    }

    public final boolean isActive() {
        return this.active;
    }


    /**
     * Places the controller behind the world model with offset 0, 850, 0 and base offset 0, 700,
     * -2000, then unlocks it. Does nothing when there is no world.
     */
    public static void setupChaseCamera(CameraController controller, LevelScene state) {
        if (state.getWorld() != null) {
            controller.setAnchor(state.getWorld().model);
            controller.setOffset(new Vector3D2(0, 850, 0));
            controller.setBaseOffset(new Vector3D2(0, 700, -2000));
            controller.unlock();
        }
    }

    /**
     * Sets only the two offsets. The anchor and lock state stay as they were.
     */
    public static void setupIntroCamera(CameraController controller) {
        controller.setOffset(new Vector3D2(0, 300, 0));
        controller.setBaseOffset(new Vector3D2(0, 600, 3100));
    }

    /**
     * Chooses the world's target from the HUD unit. If the HUD unit has the selected unit's name,
     * it is cleared. Otherwise the target is, in order of preference: the track at the template's
     * index for the HUD unit's type, fleet member 1 if the template is current, or the track at a
     * non-negative slot index. If none applies, the target is unchanged.
     */
    public final void chooseTarget() {
        if (LevelScene.hud != null) {
            if (GameState2.getSelectedUnit().sameNameAs(LevelScene.hud)) {
                LevelScene.hud = null;
            } else {
                Avatar avatar = GameState2.getCurrentTemplate();
                Unit3 hudUnit = LevelScene.hud;
                int index;
                if (avatar.containsLink(hudUnit.getType())) {
                    this.state.getWorld().setTarget(this.state.getScene().getTracks()[GameState2.getCurrentTemplate().indexOf(LevelScene.hud.getType())]);
                } else if (GameState2.getCurrentTemplate().isCurrent()) {
                    this.state.getWorld().setTarget(this.state.getFleet()[1]);
                } else if ((index = GameState2.getCurrentTemplate().getSlotIndex()) >= 0) {
                    this.state.getWorld().setTarget(this.state.getScene().getTracks()[index]);
                }
            }
        }
    }
}
