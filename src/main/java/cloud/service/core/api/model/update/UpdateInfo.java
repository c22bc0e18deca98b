package cloud.service.core.api.model.update;

/**
 * Answer of the feedback update check.
 */
public class UpdateInfo {
    /**
     * "0" when there is a reply the user has not read yet.
     */
    public String result;
}
