package com.dravevo.core.model;

/**
 * A JavaScript object waiting to be added to the tab's WebViews under objName.
 */
public class XCloudJsModel {

    /**
     * objName is the JavaScript name under which the object is exposed to the page.
     */
    private Object object;
    private String objName;

    public XCloudJsModel(Object object, String objName) {
        this.object = object;
        this.objName = objName;
    }

    public Object getObject() {
        return object;
    }

    public String getObjName() {
        return objName;
    }
}
