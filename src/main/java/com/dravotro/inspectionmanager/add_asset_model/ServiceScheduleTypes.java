package com.dravotro.inspectionmanager.add_asset_model;

/**
 * One entry of ServiceScheduleTypesList. Guid "1" is a period schedule, "2" and "4" take a
 * calendar date and "3" has no schedule.
 */
public class ServiceScheduleTypes {

    private String guid;
    private String name;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }
}
