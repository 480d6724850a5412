package fr.evtara.journal.foliomodel;

public class PanoramaOverlay extends Overlay {
    // Constraints on translation of view
    public float upLimit = 0.0f;

    public float downLimit = 0.0f;

    public float leftLimit = 0.0f;

    public float rightLimit = 0.0f;

    // Initial rotation of view
    public float rotX = 0.0f;

    public float rotY = 0.0f;

    // Initial fov
    public float initialFieldOfView = 55.0f;

    // Limits on FOV
    public float minFieldOfView = 0.0f;

    public float maxFieldOfView = 100.0f;

    // If true, we use a rectilinear projection
    public boolean useRectilinearFieldOfView = false;

    /**
     * Both arrays have a fixed length of six, with every slot null at first.
     */
    public Asset portraitAssets[] = new Asset[6];

    public Asset landscapeAssets[] = new Asset[6];
    
    public PanoramaOverlay(String id) {
        super(id);
    }
}
