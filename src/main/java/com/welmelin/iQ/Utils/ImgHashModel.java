/*
 * Mutable holder pairing two int identifiers, hashId and imageId, exposed through getters and
 * setters with no further logic.
 */
package com.welmelin.iQ.Utils;

public class ImgHashModel {
    private int hashId;
    private int imageId;

    public int getHashId() {
        return hashId;
    }

    public void setHashId(int hashId) {
        this.hashId = hashId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
