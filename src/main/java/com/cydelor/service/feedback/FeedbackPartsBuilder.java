/*
 * Collects multipart form parts in call order into one list that build returns as is, so parts
 * added after build also appear in it. Every add method returns the builder, so calls can be
 * chained.
 */
package com.cydelor.service.feedback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds the multipart parts of a feedback upload: text fields, and image files by path.
 */
public class FeedbackPartsBuilder {
    private final List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();

    public static FeedbackPartsBuilder create() {
        return new FeedbackPartsBuilder();
    }

    /** A null value is sent as an empty field. */
    public FeedbackPartsBuilder addPart(String name, String value) {
        parts.add(MultipartBody.Part.createFormData(name, value == null ? "" : value));
        return this;
    }

    /** One file part per existing path. */
    public FeedbackPartsBuilder addPart(String name, List<String> paths) {
        if (paths == null) return this;
        for (String path : paths) {
            File file = new File(path);
            // Paths that do not name an existing regular file are skipped silently, so the upload
            // may carry fewer images than paths given.
            if (!file.isFile()) continue;
            parts.add(MultipartBody.Part.createFormData(name, file.getName(),
                    RequestBody.create(MediaType.parse("image/*"), file)));
        }
        return this;
    }

    public List<MultipartBody.Part> build() {
        return parts;
    }
}
