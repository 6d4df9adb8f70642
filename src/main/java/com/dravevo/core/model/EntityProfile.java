/*
 * Pairs a DataProfile with a list of XCloudManifest objects, both set once through the constructor
 * and exposed as public fields.
 */
package com.dravevo.core.model;

import java.util.List;

public class EntityProfile {
    public DataProfile dataProfile;
    public List<XCloudManifest> xCloudManifests;

    public EntityProfile(DataProfile dataProfile, List<XCloudManifest> xCloudManifests) {
        this.dataProfile = dataProfile;
        this.xCloudManifests = xCloudManifests;
    }
}
