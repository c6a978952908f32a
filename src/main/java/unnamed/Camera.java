/*
 * Models a perspective camera as six frustum planes: fixed plane vectors in local space, rotated
 * into world space with a distance for each plane whenever the node's transform changes. classify
 * tests a bounding sphere against those planes for group culling. projectInside maps a world point
 * to pixel coordinates in the view. A look-at rig of target, offset and up rebuilds orientation
 * and position after each change.
 */
package unnamed;

public abstract class Camera extends Animation {
    private int nearLimit;
    private int farLimit;

    private Vector3D2[] planePoints;
    private Vector3D2[] transformedPlanes;
    private int[] planeDistances;
    private static Vector3D2 eye = new Vector3D2();
    private static Vector3D2 nearPoint = new Vector3D2();
    private static Vector3D2 farPoint = new Vector3D2();
    private int projectionY;
    private int projectionX;

    protected int viewWidth;
    protected int viewHeight;
    /** The look-at rig: the camera sits at target + offset and looks at target, with up above. */
    private Vector3D2 target = new Vector3D2();
    private Vector3D2 offset = new Vector3D2(0, 0, -4096);
    private Vector3D2 up = new Vector3D2(0, 4096, 0);

    protected Camera(int width, int height, int fov, int near, int far) {
        planePoints = new Vector3D2[6];
        transformedPlanes = new Vector3D2[6];
        for (int i = transformedPlanes.length - 1; i >= 0; i--) {
            transformedPlanes[i] = new Vector3D2();
        }
        // Planes 2 to 5 are left zero here; setProjection fills them in from the field of view.
        planeDistances = new int[6];
        // Planes 0 and 1 face opposite ways along z; their offsets come from nearLimit and
        // farLimit in setEnabled.
        planePoints[0] = new Vector3D2(0, 0, -4096);
        planePoints[1] = new Vector3D2(0, 0, 4096);
        planePoints[2] = new Vector3D2();
        planePoints[3] = new Vector3D2();
        planePoints[4] = new Vector3D2();
        planePoints[5] = new Vector3D2();
        viewWidth = width;
        viewHeight = height;
        setProjection(fov, near, far);
    }

    public final void setEnabled(boolean forceUpdate) {
        if (dirty || forceUpdate) {
            if (group != null) {
                worldTransform = group.worldTransform.multiply(localTransform, worldTransform);
            } else {
                worldTransform.set(localTransform);
            }
            transformedPlanes = worldTransform.transformAll(planePoints, transformedPlanes);
            eye = worldTransform.rotateVector(eye);
            nearPoint = worldTransform.inverseRotate(nearPoint);
            farPoint.copyFrom(nearPoint);
            nearPoint.scale(-nearLimit);
            farPoint.scale(-farLimit);
            nearPoint.add(eye);
            farPoint.add(eye);
            // Each plane's distance is the dot product of a point on that plane with the plane's
            // world-space vector. Planes 0 and 1 use the near and far points, and the four side
            // planes all pass through the eye.
            planeDistances[0] = nearPoint.dotFixed(transformedPlanes[0]);
            planeDistances[1] = farPoint.dotFixed(transformedPlanes[1]);
            planeDistances[2] = eye.dotFixed(transformedPlanes[2]);
            planeDistances[3] = eye.dotFixed(transformedPlanes[3]);
            planeDistances[4] = eye.dotFixed(transformedPlanes[4]);
            planeDistances[5] = eye.dotFixed(transformedPlanes[5]);
            dirty = false;
            needsRefresh = false;
        }
    }

    public void setProjection(int fov, int near, int far) {
        nearLimit = near;
        farLimit = far;
        // The side planes tilt by half the field of view, and projectionY is the ratio of its sine
        // to its cosine in the fixed point that the >> 12 shifts use. Example: width 240, height
        // 320 and sine equal to cosine give projectionY 4096, an aspect of (240 << 12) / 320 =
        // 3072, and projectionX 3072.
        int a = MathUtil.sin(fov >> 1);
        int b = MathUtil.cos(fov >> 1);
        planePoints[2].setComponents(b, 0, -a);
        planePoints[3].setComponents(-b, 0, -a);
        planePoints[4].setComponents(0, -b, -a);
        planePoints[5].setComponents(0, b, -a);
        projectionY = (a << 12) / b;
        projectionX = projectionY * ((viewWidth << 12) / viewHeight) >> 12;
    }

    public final void setProjection(int fov) {
        setProjection(fov, nearLimit, farLimit);
    }

    public final boolean projectInside(Vector3D2 point) {
        Vector3D2 projected = worldTransform.inverseTranslate(point);
        // The camera looks down -z, so a point whose z is above -nearLimit lies short of the near
        // limit and is rejected.
        if (projected.z > -nearLimit) {
            return false;
        }
        int scaledZ = projectionX * projected.z >> 12;
        int scaledY = projectionY * projected.z >> 12;
        if (scaledZ == 0 || scaledY == 0) {
            return false;
        }
        // The point's x and y are overwritten with pixel coordinates centred on the view. x is
        // negated because camera-space z, and so scaledZ, is negative here.
        projected.x = -((projected.x << 11) / scaledZ * viewWidth >> 12) + (viewWidth >> 1);
        projected.y = ((projected.y << 11) / scaledY * viewHeight >> 12) + (viewHeight >> 1);
        return projected.x >= 0 && projected.y >= 0 && projected.x < viewWidth && projected.y < viewHeight;
    }

    public final byte classify(Attributes attrs) {
        int dist;
        // The result starts as fully inside (2). A plane that the sphere crosses lowers it to 1,
        // and a plane that the sphere lies wholly behind returns 0 at once. Example with radius
        // 10: distance -15 returns 0, 5 marks a crossing, and 20 leaves the result unchanged.
        byte result = 2;
        for (int i = 5; i >= 0; --i) {
            dist = attrs.axis.dotFixed(transformedPlanes[i]) - planeDistances[i];
            if (dist < -attrs.radius) {
                return 0;
            }
            if (MathUtil.abs(dist) >= attrs.radius) continue;
            result = 1;
        }
        return result;
    }

    public final void setTarget(Vector3D2 target) {
        this.target.copyFrom(target);
        lookAt();
    }

    public final void setOffset(int x, int y, int z) {
        offset.setComponents(x, y, z);
        lookAt();
    }

    public final void setUp(Vector3D2 up) {
        this.up.copyFrom(up);
        lookAt();
    }

    private void lookAt() {
        // The camera looks down -z, so its z axis points from the target to the camera.
        Vector3D2 z = new Vector3D2(offset);
        z.normalize();
        Vector3D2 x = new Vector3D2(up);
        x.normalize();
        // up cross z gives the right axis, and z cross right then gives an up axis at right angles
        // to both.
        x = x.crossInto(z, new Vector3D2());
        x.normalize();
        setOrientation(x, z.crossInto(x, new Vector3D2()), z);
        setPosition(target.x + offset.x, target.y + offset.y, target.z + offset.z);
    }

    public final void update(Camera camera, SceneController controller) {
    }

    public final void render(Camera camera, SceneController controller) {
    }

    public static Camera create(int width, int height, int fov, int near, int far) {
        return new FigureHost(width, height, fov, near, far);
    }
}
