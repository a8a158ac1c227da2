/*
 * Holds one process-wide manager, created when the class loads, that owns a single
 * ImageCollectionState. Every caller of Instance().getImageCollectionState() therefore gets the
 * same object.
 */
package com.branevel;

public class ImageCollectionManger {
    private static final ImageCollectionManger instance = new ImageCollectionManger();
    private final ImageCollectionState imageCollectionState = new ImageCollectionState();

    public static ImageCollectionManger Instance() {
        return instance;
    }

    public ImageCollectionState getImageCollectionState() {
        return imageCollectionState;
    }
}
