package abs.ra.dao;

/**
 * A route the device has downloaded, named by the back office's route id, as sent to
 * markRoutesAsExportedToPDA. No table.
 */
public class RouteDownloadedDTO {

    private final Long routeID;

    public RouteDownloadedDTO(Long routeID) {
        this.routeID = routeID;
    }

    public Long getRouteID() {
        return routeID;
    }
}
