// Stand-in for ML Kit's RemoteModel (com.google.mlkit:common), which no registry here serves.
// A model that ML Kit would download; here it only has its name.
package com.google.mlkit.common.model;

import com.google.mlkit.common.sdkinternal.ModelType;
import com.google.mlkit.common.sdkinternal.model.BaseModel;

public abstract class RemoteModel {

    private final String modelName;
    private BaseModel baseModel;
    private ModelType modelType;

    protected RemoteModel(String modelName) {
        this.modelName = modelName;
    }

    protected RemoteModel(String modelName, BaseModel baseModel, ModelType modelType) {
        this.modelName = modelName;
        this.baseModel = baseModel;
        this.modelType = modelType;
    }

    public String getModelName() {
        return modelName;
    }
}
