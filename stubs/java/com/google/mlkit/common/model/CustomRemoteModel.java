// Stand-in for ML Kit's CustomRemoteModel (com.google.mlkit:common), which no registry here serves.
// A remote model that the app itself hosts; here it only has its name.
package com.google.mlkit.common.model;

public final class CustomRemoteModel extends RemoteModel {

    CustomRemoteModel(String modelName) {
        super(modelName);
    }
}
