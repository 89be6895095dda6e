package sharex;

/**
 * Maps a resource id the host names to the id it has in this process. The plug-in runs on the
 * host's resource table, so an id stands for itself.
 */
public final class ResourceMapper {
    private static final ResourceMapper INSTANCE = new ResourceMapper();

    public static ResourceMapper getInstance() {
        return INSTANCE;
    }

    public int getResourceId(int id) {
        return id;
    }
}
