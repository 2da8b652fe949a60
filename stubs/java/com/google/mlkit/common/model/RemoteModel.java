// Stand-in for ML Kit's RemoteModel (com.google.mlkit:common), which no registry here serves.
// A model that ML Kit would download; here it only has its name.
package com.google.mlkit.common.model;

public abstract class RemoteModel {

    private final String modelName;

    protected RemoteModel(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() {
        return modelName;
    }
}
