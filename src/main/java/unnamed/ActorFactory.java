/*
 * Keeps a static registry of textures and geometries keyed by integer id, stored in parallel
 * arrays where index i in every array describes the same entry. Registering grows every array of
 * that kind by one, and a request scans the ids in order and builds the resource the first time it
 * is asked for. A texture request always returns the one cached handle. A geometry request returns
 * the cached instance the first time and copies of it afterwards. After releaseTextures empties
 * both caches, the next request builds a fresh resource.
 */
package unnamed;

public final class ActorFactory {

    /**
     * Parallel to textureCache, textureNames and textureLoaded. If an id is registered twice, only
     * the first entry is ever found, because lookups stop at the first match.
     */
    private static int[] textureIds;
    private static Event[] textureCache;
    private static String[] textureNames;
    private static boolean[] textureLoaded;
    /**
     * Parallel to the other geometry arrays. A geometryTypes value of -1 selects PlainGeometry.
     * geometryDefaults holds the texture id applied when the geometry is created, and that step is
     * skipped when the value is Integer.MIN_VALUE.
     */
    private static int[] geometryIds;
    private static RenderNode[] geometryResources;
    private static int[] geometryTypes;
    private static String[] geometryNames;
    private static boolean[] geometryLoaded;
    private static int[] geometryDefaults;

    static {
        // The registration table. Texture 0 is the effect atlas; model n is /data/models/n (.mbac,
        // and .mtra where it is animated), drawn with texture 0; the sky, 9991, has no model. The
        // models come in ranges, first and last: station, shots, ship hulls (ItemCatalog), rocks
        // and turrets, flare, debris and cargo, wormhole, explosion, mine, engine flames, bar
        // persons, bar decor, hangar scenery.
        addTexture(0, "/data/textures/effects");
        addPlaceholderGeometry(9991, "/data/models/9991", -1);
        // Even-length list of inclusive first and last pairs: 15,16 registers two ids and 18,18
        // registers only 18. The whole list gives 87 models, which follow 9991 at index 0.
        int[] models = { 15, 16, 18, 18, 6700, 6736, 6769, 6775, 6781, 6783, 6804, 6806, 9992, 9992, 9996,
                9996, 13064, 13065, 14224, 14232, 14240, 14245, 14250, 14264 };
        for (int i = 0; i < models.length; i += 2)
            for (int id = models[i]; id <= models[i + 1]; id++)
                addGeometry(id, "/data/models/" + id, 0, 0);
    }

    // Registers a texture; it is loaded on first request.
    public static void addTexture(int id, String filename) {
        // The first call creates one-slot arrays. Each later call copies every array into a new
        // one a slot longer, so registering n textures costs about n squared element copies.
        if (textureNames == null) {
            textureNames = new String[1];
            textureNames[0] = filename;
            textureCache = new Event[1];
            textureIds = new int[1];
            textureIds[0] = id;
            textureLoaded = new boolean[1];
            textureLoaded[0] = false;
        } else {
            String[] newNames = new String[textureNames.length + 1];
            System.arraycopy(textureNames, 0, newNames, 0, textureNames.length);
            newNames[textureNames.length] = filename;
            textureNames = newNames;

            Event[] newHandles = new Event[textureCache.length + 1];
            System.arraycopy(textureCache, 0, newHandles, 0, textureCache.length);
            textureCache = newHandles;

            int[] newIds = new int[textureIds.length + 1];
            System.arraycopy(textureIds, 0, newIds, 0, textureIds.length);
            newIds[textureIds.length] = id;
            textureIds = newIds;

            boolean[] newLoaded = new boolean[textureLoaded.length + 1];
            System.arraycopy(textureLoaded, 0, newLoaded, 0, textureLoaded.length);
            newLoaded[textureLoaded.length] = false;
            textureLoaded = newLoaded;
        }
    }

    /**
     * Same as addGeometry with texture 0. Passing -1 as the type makes getGeometry build a
     * PlainGeometry.
     */
    public static void addPlaceholderGeometry(int id, String name, int type) {
        addGeometry(id, name, type, 0);
    }

    // Registers a geometry; it is loaded on first request.
    public static void addGeometry(int id, String filename, int geomType, int textureId) {
        if (geometryNames == null) {
            geometryNames = new String[1];
            geometryNames[0] = filename;
            geometryTypes = new int[1];
            geometryTypes[0] = geomType;
            geometryResources = new RenderNode[1];
            geometryIds = new int[1];
            geometryIds[0] = id;
            geometryLoaded = new boolean[1];
            geometryLoaded[0] = false;
            geometryDefaults = new int[1];
            geometryDefaults[0] = textureId;
        } else {
            String[] newNames = new String[geometryNames.length + 1];
            System.arraycopy(geometryNames, 0, newNames, 0, geometryNames.length);
            newNames[geometryNames.length] = filename;
            geometryNames = newNames;

            int[] newTypes = new int[geometryTypes.length + 1];
            System.arraycopy(geometryTypes, 0, newTypes, 0, geometryTypes.length);
            newTypes[geometryTypes.length] = geomType;
            geometryTypes = newTypes;

            // Copied like the other arrays, but the new slot is left null so that getGeometry
            // creates the entry on first request.
            RenderNode[] newActors = new RenderNode[geometryResources.length + 1];
            System.arraycopy(geometryResources, 0, newActors, 0, geometryResources.length);
            geometryResources = newActors;

            int[] newIds = new int[geometryIds.length + 1];
            System.arraycopy(geometryIds, 0, newIds, 0, geometryIds.length);
            newIds[geometryIds.length] = id;
            geometryIds = newIds;

            boolean[] newLoaded = new boolean[geometryLoaded.length + 1];
            System.arraycopy(geometryLoaded, 0, newLoaded, 0, geometryLoaded.length);
            newLoaded[geometryLoaded.length] = false;
            geometryLoaded = newLoaded;

            int[] newDefaults = new int[geometryDefaults.length + 1];
            System.arraycopy(geometryDefaults, 0, newDefaults, 0, geometryDefaults.length);
            newDefaults[geometryDefaults.length] = textureId;
            geometryDefaults = newDefaults;
        }
    }

    /**
     * Marks the entry as requested and, on the first call, builds its TextureBank from the single
     * file name. Returns null for an id that was never registered.
     */
    public static Event getTexture(int id) {
        for (int idx = 0; idx < textureIds.length; ++idx) {
            if (id == textureIds[idx]) {
                textureLoaded[idx] = true;
                if (textureCache[idx] == null) {
                    textureCache[idx] = new TextureBank(new String[]{textureNames[idx]});
                }
                return textureCache[idx];
            }
        }
        return null;
    }

    /**
     * The first request builds the resource by type, applies its default texture through
     * getTexture and returns the cached instance itself. Every later request returns copy() of it,
     * so the first caller shares its object with the cache. An unknown id prints an error and
     * gives null.
     */
    public static RenderNode getGeometry(int id) {
        for (int idx = 0; idx < geometryIds.length; ++idx) {
            if (id == geometryIds[idx]) {
                geometryLoaded[idx] = true;
                if (geometryResources[idx] == null) {
                    if (geometryTypes[idx] == -1) {
                        geometryResources[idx] = new PlainGeometry(geometryIds[idx], geometryNames[idx]);
                    } else {
                        geometryResources[idx] = new FigureActor(geometryIds[idx], geometryNames[idx], geometryTypes[idx]);
                    }
                    // Every geometry registered in the static block defaults to texture 0, so
                    // creating any of them also creates that texture.
                    if (geometryResources[idx] != null && geometryDefaults[idx] != Integer.MIN_VALUE) {
                        geometryResources[idx].setTexture(getTexture(geometryDefaults[idx]));
                    }
                    return geometryResources[idx];
                } else {
                    return (RenderNode) geometryResources[idx].copy();
                }
            }
        }
        System.out.println("ERROR | AEResourceManager.getGeometryResource(" + id + ") not found !");
        return null;
    }

    /**
     * Geometries are released before textures. Each released slot is set to null, so a later
     * request recreates the resource instead of returning a released handle.
     */
    public static void releaseTextures() {
        releaseGeometries();
        for (int idx = 0; idx < textureCache.length; ++idx) {
            if (textureCache[idx] != null) {
                textureCache[idx].release();
                textureCache[idx] = null;
            }
        }
    }

    public static void releaseGeometries() {
        for (int idx = 0; idx < geometryResources.length; ++idx) {
            if (geometryResources[idx] != null) {
                geometryResources[idx].release();
                geometryResources[idx] = null;
            }
        }
    }

    /**
     * Gives each cached geometry a new Camera2 transform. Copies already handed out by getGeometry
     * are not touched, and slots that are empty or released are skipped.
     */
    public static void reloadGeometries() {
        for (int idx = 0; idx < geometryResources.length; ++idx) {
            if (geometryResources[idx] != null) {
                geometryResources[idx].setTransform(new Camera2());
            }
        }
    }
}
