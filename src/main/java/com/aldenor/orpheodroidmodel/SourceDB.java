package com.aldenor.orpheodroidmodel;

/** The stored copy of an asset's source: the source's URI and the file that holds it. */
public class SourceDB {
    private final String uri;
    private final String filePath;

    public SourceDB(String uri, String filePath) {
        this.uri = uri;
        this.filePath = filePath;
    }

    public String getUri() {
        return uri;
    }

    public String getFilePath() {
        return filePath;
    }
}
